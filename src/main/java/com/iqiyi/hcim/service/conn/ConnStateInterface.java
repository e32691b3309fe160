/*
 * Declares the events that move the connection state (login outcomes, logout, ping results,
 * network loss and socket errors) and getState, which reports the current state as an int.
 */
package com.iqiyi.hcim.service.conn;

import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;

/**
 * The connection events that move the connection state.
 */
public interface ConnStateInterface {

    int getState();

    void onLoginSuccess(ImLoginInfo imLoginInfo, ImDevice device);

    void onLoginTimeout();

    void onLoginIncorrect();

    void onLogout();

    void onAlreadyLoggedIn();

    void onPingFailure();

    void onPingSuccess();

    void onNetworkDisconnected();

    void onSocketClosedOnError();
}
