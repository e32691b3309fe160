/*
 * Reports which business the SDK is configured for, mapping the configured business name to a
 * Business value, with one instance built on first use through a holder class.
 */
package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCSDK;

public final class BizManager {

    private BizManager() {

    }

    public static BizManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static BizManager INSTANCE = new BizManager();
    }

    public Business currentBiz() {
        // Nothing is cached, so isHotchat and isPaopao each read the config again through this
        // call.
        return Business.nameOf(HCSDK.INSTANCE.getConfig().getBusiness());
    }

    public boolean isHotchat() {
        return Business.HOTCHAT.equals(currentBiz());
    }

    public boolean isPaopao() {
        return Business.PAOPAO.equals(currentBiz());
    }

}
