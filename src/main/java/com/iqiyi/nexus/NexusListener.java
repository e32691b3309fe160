package com.iqiyi.nexus;

/**
 * Told when a connection closes, fails or reconnects.
 */
public interface NexusListener {

    void connectionClosed();

    void connectionClosedOnError(Throwable e);

    /**
     * Seconds left before the next reconnect attempt.
     */
    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
