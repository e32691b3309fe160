/*
 * Ties each business to an app package name, several sharing com.qiyi.video. toString gives the
 * lower-case constant name, except DANMU and FANGYING, which override it. nameOf maps a string
 * back and never throws.
 */
package com.iqiyi.hcim.constants;

public enum Business {
    /** 业务类型 **/
    PAOPAO("com.qiyi.video"),
    HOTCHAT("com.iqiyi.hotchat"),
    TOUTIAO("com.iqiyi.toutiao"),
    QIXIU("com.iqiyi.qixiu"),
    ITALK("com.qiyi.qim"),
    MIHO("com.iqiyi.miho"),

    APM("com.qiyi.video"),
    CMC("com.iqiyi.acg"),
    TVGUO("tv.tvguo.androidphone"),

    DANMU("com.qiyi.video") {
        @Override
        public String toString() {
            return "dm";
        }
    },

    FANGYING("com.qiyi.video") {
        @Override
        public String toString() {
            return "fyt";
        }
    };

    private final String mPackageName;

    Business(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    @Deprecated
    public String realName() {
        return toString();
    }

    /**
     * Upper-cases the name for valueOf and falls back to PAOPAO on null or unknown input. The
     * overridden names don't round-trip: nameOf("dm") looks up DM and returns PAOPAO.
     */
    public static Business nameOf(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (Exception e) {
            return PAOPAO;
        }
    }
}
