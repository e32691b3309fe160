/*
 * Subclass whose onCreate runs an empty init_ before the base application startup.
 */
package com.talmefen.tvatv.mobile;

public final class TvatvApplication_
    extends TvatvApplication
{


    public void onCreate() {
        init_();
            super.onCreate();
    }

    private void init_() {
    }

}
