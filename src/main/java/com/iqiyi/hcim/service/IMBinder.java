package com.iqiyi.hcim.service;

import android.os.Binder;

import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseNotice;

/**
 * What IMService hands to its callers in the same process.
 */
public class IMBinder extends Binder {

    private ImNewFeatureCallback imNewFeatureCallback;

    public void setImNewFeatureCallback(ImNewFeatureCallback callback) {
        this.imNewFeatureCallback = callback;
    }

    /**
     * Gets what arrives on the connection besides messages.
     */
    public interface ImNewFeatureCallback {
        boolean onNoticeReceive(BaseNotice notice);

        boolean onCommandReceive(BaseCommand command);

        void onErrorReceive(BaseError error);

        void onMessageAckReceive(String messageId);
    }
}
