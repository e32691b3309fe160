package com.iqiyi.hcim.service;

import android.os.Binder;

import com.iqiyi.hcim.core.im.HCReceiver;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;

/**
 * What IMService hands to its callers in the same process. Setting an ImNewFeatureCallback makes
 * the binder the receiver's listener (HCReceiver.build), so notices, commands, errors and message
 * acks reach the callback; a message has no place there and is acked only.
 */
public class IMBinder extends Binder implements HCReceiver.OnReceiveListener {

    /**
     * This field is null until setImNewFeatureCallback runs, and the receiver calls this binder
     * only after that.
     */
    private ImNewFeatureCallback imNewFeatureCallback;

    public void setImNewFeatureCallback(ImNewFeatureCallback callback) {
        // The field is set before build registers the binder, so the first callback already finds
        // it.
        this.imNewFeatureCallback = callback;
        // Calling the setter again replaces the callback and registers the same binder again.
        HCReceiver.INSTANCE.build(this);
    }

    @Override
    public boolean onMessageReceive(BaseMessage baseMessage) {
        // Messages stop here and never reach the callback; every one returns true. Their acks
        // still arrive through onMessageACKReceive.
        return true;
    }

    @Override
    public boolean onNoticeReceive(BaseNotice baseNotice) {
        // The callback's answer is returned to the receiver unchanged.
        return imNewFeatureCallback.onNoticeReceive(baseNotice);
    }

    @Override
    public boolean onCommandReceive(BaseCommand baseCommand) {
        return imNewFeatureCallback.onCommandReceive(baseCommand);
    }

    @Override
    public void onErrorReceive(BaseError error) {
        imNewFeatureCallback.onErrorReceive(error);
    }

    @Override
    public void onMessageACKReceive(String messageId) {
        imNewFeatureCallback.onMessageAckReceive(messageId);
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
