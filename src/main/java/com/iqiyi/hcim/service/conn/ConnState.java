/*
 * Tracks the IM login connection state as one integer persisted through HCPrefUtils: 6000 INIT,
 * 6001 VALID, 6002 INVALID and 6003 READY, as named by getStateContent. The singleton needs
 * initConnState first; without a context every read reports 6000 and every write is dropped.
 * Login, logout, ping and socket callbacks move the state and send in-app broadcasts through
 * BroadcastUtils. Login success, login rejection and logout also notify the single registered
 * ConnStateListener. Network loss, socket errors and ping failure only demote 6001 to 6002.
 */
package com.iqiyi.hcim.service.conn;

import android.content.Context;
import android.os.SystemClock;

import com.iqiyi.hcim.core.im.HCReceiver;
import com.iqiyi.hcim.core.im.HCSender;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.UserEntity;
import com.iqiyi.hcim.manager.HeartbeatState;
import com.iqiyi.hcim.manager.IMPingBackManager;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.utils.BroadcastUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.NumUtils;

public enum ConnState implements ConnStateInterface {
    INSTANCE;

    /**
     * Application context from initConnState; while null, state reads return 6000 and state writes
     * are ignored.
     */
    private Context context;
    /**
     * Only one listener is kept; each setConnStateListener call replaces the previous one, and
     * null turns notifications off.
     */
    private ConnStateListener listener;

    /**
     * The first non-null context passed is kept, and later calls leave it unchanged.
     */
    public static void initConnState(Context appContext) {
        if (INSTANCE.context == null) {
            INSTANCE.context = appContext;
        }
    }

    public static ConnState getInstance() {
        return INSTANCE;
    }

    /**
     * Maps the four known codes to names and anything else to its decimal text, e.g. 6004 gives
     * "6004".
     */
    public static String getStateContent(int state) {
        String stateString;
        switch (state) {
            case 6000:
                stateString = "INIT";
                break;
            case 6001:
                stateString = "VALID";
                break;
            case 6002:
                stateString = "INVALID";
                break;
            case 6003:
                stateString = "READY";
                break;
            default:
                stateString = "" + state;
                break;
        }

        return stateString;
    }

    /**
     * Reads the persisted value on every call instead of caching it, so a value written by
     * setConnState is seen at once; an unset value reads as 6000.
     */
    public int getConnState() {
        return context == null ? 6000 : HCPrefUtils.getConnState(context);
    }

    public void setConnState(int state) {
        if (context != null) {
            HCPrefUtils.setConnState(context, state);
        }
    }

    public void setConnStateListener(ConnStateListener connStateListener) {
        listener = connStateListener;
    }

    public boolean isInitState() {
        return getConnState() == 6000;
    }

    public boolean isValidState() {
        return getConnState() == 6001;
    }

    public boolean isInvalidState() {
        return getConnState() == 6002;
    }

    /**
     * True for 6003 (READY) and for any code outside the three listed, e.g. 7000.
     */
    public boolean isOtherState() {
        int connState = getConnState();
        return connState != 6000 && connState != 6001 && connState != 6002;
    }

    /**
     * Only a 6001 state drops to 6002; INIT, INVALID and READY are left unchanged.
     */
    public void setInvalid() {
        int state = getState();
        if (state == 6001) {
            setConnState(6002);
        }
    }

    @Override
    public int getState() {
        return getConnState();
    }

    /**
     * Publishes the account to UserEntity (userID is 0 when the account is not a number), persists
     * credentials and device info, and stamps the connect start time with elapsedRealtime. It then
     * starts pingback, receiver, sender queue and heartbeat before setting 6001, so that setup has
     * run on this thread before the broadcast and listener fire.
     */
    @Override
    public void onLoginSuccess(ImLoginInfo imLoginInfo, ImDevice device) {
        QuillHelper.write("ConnState onLoginSuccess");
        String account = imLoginInfo.getAccount();
        UserEntity.uid = account;
        UserEntity.userID = NumUtils.parseLong(account);

        HCPrefUtils.setUid(context, account);
        HCPrefUtils.setAuthToken(context, imLoginInfo.getToken());
        HCPrefUtils.setQimExtra(context, imLoginInfo.getExtra());

        HCPrefUtils.setResource(context, device.getPlatform());
        HCPrefUtils.setDeviceName(context, device.getDeviceName());

        HCPrefUtils.setConnectStartTime(context, SystemClock.elapsedRealtime());

        IMPingBackManager.getInstance().init(account);
        HCReceiver.INSTANCE.initReceiver();
        HCSender.INSTANCE.initMessageQueue();
        HeartbeatState.onLoginSuccess();

        setConnState(6001);
        BroadcastUtils.sendTo(context, "com.iqiyi.hotchat.user.login");

        if (listener != null) {
            listener.onLoginSuccess(imLoginInfo, device);
        }
    }

    /**
     * Moves INIT, VALID or READY to INVALID and broadcasts the timeout; a state already at 6002,
     * or any other code, changes nothing and sends no broadcast.
     */
    @Override
    public void onLoginTimeout() {
        QuillHelper.write("ConnState onLoginTimeout");
        int state = getState();
        switch (state) {
            case 6000:
            case 6001:
            case 6003:
                setConnState(6002);
                BroadcastUtils.sendTo(context, "com.iqiyi.hotchat.user.login.timeout");
                break;

            case 6002:
                break;
        }
    }

    /**
     * Resets to INIT and blanks the stored uid and token, but unlike onLogout leaves
     * UserEntity.uid and userID as they were.
     */
    @Override
    public void onLoginIncorrect() {
        QuillHelper.write("ConnState onLoginIncorrect");
        setConnState(6000);
        HCPrefUtils.setUid(context, "");
        HCPrefUtils.setAuthToken(context, "");
        BroadcastUtils.sendTo(context, "com.iqiyi.hotchat.user.login.incorrect");

        if (listener != null) {
            listener.onLoginIncorrect();
        }
    }

    /**
     * Also clears the in-memory UserEntity identity, so code reading it afterwards sees an empty
     * uid and id 0.
     */
    @Override
    public void onLogout() {
        QuillHelper.write("ConnState onLogout");
        setConnState(6000);
        UserEntity.uid = "";
        UserEntity.userID = 0L;
        HCPrefUtils.setUid(context, "");
        HCPrefUtils.setAuthToken(context, "");
        BroadcastUtils.sendTo(context, "com.iqiyi.hotchat.user.logout");

        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Marks 6001 and sends the same login broadcast as onLoginSuccess, but skips credential
     * storage, subsystem setup and the listener.
     */
    @Override
    public void onAlreadyLoggedIn() {
        QuillHelper.write("ConnState onAlreadyLoggedIn");
        setConnState(6001);
        BroadcastUtils.sendTo(context, "com.iqiyi.hotchat.user.login");
    }

    /**
     * The state only changes from 6001; the ping-timeout broadcast is sent whatever the state, as
     * long as a context exists.
     */
    @Override
    public void onPingFailure() {
        QuillHelper.write("ConnState onPingFailure");
        int state = getState();
        switch (state) {
            case 6001:
                setConnState(6002);
                break;
            case 6000:
            case 6002:
                break;
        }

        if (context != null) {
            BroadcastUtils.sendTo(context, "com.iqiyi.hotchat.connect.ping.timeout");
        }
    }

    @Override
    public void onPingSuccess() {
        QuillHelper.write("ConnState onPingSuccess");
        if (context != null) {
            BroadcastUtils.sendTo(context, "com.iqiyi.hotchat.connect.ping.success");
        }
    }

    /**
     * Same 6001-to-6002 demotion as onPingFailure, but with no broadcast.
     */
    @Override
    public void onNetworkDisconnected() {
        QuillHelper.write("ConnState onNetworkDisconnected");
        int state = getState();
        switch (state) {
            case 6001:
                setConnState(6002);
                break;
            case 6000:
            case 6002:
                break;
        }
    }

    @Override
    public void onSocketClosedOnError() {
        QuillHelper.write("ConnState onSocketClosedOnError");
        int state = getState();
        switch (state) {
            case 6001:
                setConnState(6002);
                break;
            case 6000:
            case 6002:
                break;
        }
    }

    /**
     * Receives only login success, login rejection and logout; timeouts, pings and disconnects
     * reach other code by broadcast or not at all.
     */
    public interface ConnStateListener {
        void onLoginSuccess(ImLoginInfo imLoginInfo, ImDevice device);

        void onLoginIncorrect();

        void onLogout();
    }
}
