/*
 * Schedules and sends keep-alive pings for a connection and adapts the ping period to how the
 * connection behaves. Each constant is one state: pingImple sends a ping and, in SEC_ACTIVE,
 * EXPLORE and STABLE, counts results to move to another state, while getPeriodSeconds gives the
 * delay the caller should wait before the next ping. External events (network loss, unlocks,
 * screen off, messages, login) queue a state change on a lazily created single-thread executor.
 * State, counters and periods are static and shared by all constants, and every change to them
 * happens under STATE_LOCK.
 */
package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCLogin;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public enum HeartbeatState {

    /**
     * Pings at the fixed MIN_HEART period and never leaves this state on its own; only the event
     * methods move it elsewhere.
     */
    ACTIVE {
        @Override
        public void pingImple() {
            sendPingPacket();
        }
    },

    SEC_ACTIVE {
        @Override
        public void pingImple() {
            // The success counter is not reset on failure, so any three successes in this state
            // move it to EXPLORE, even if failures come in between.
            boolean pingSuccess = sendPingPacket();
            if (pingSuccess) {
                secActiveSuccessCount++;
            }

            if (secActiveSuccessCount >= 3) {
                updateState(EXPLORE);
            }
        }
    },

    EXPLORE {
        @Override
        public void pingImple() {
            boolean pingSuccess = sendPingPacket();
            if (pingSuccess) {
                // Lengthens the period by 180 s for each success: 180, 360, 540 and so on.
                exploreCurrentHeart += HEART_STEP;
            } else {
                exploreFailureCount++;
            }

            // Five failures in total, not necessarily in a row, end the exploration.
            boolean shouldSwitchState = exploreFailureCount >= 5;
            // After the sixth success the period is 180 + 6 × 180 = 1260 s, which is over 1200, so
            // it is clamped to 1140 s (19 minutes) and the state ends.
            if (exploreCurrentHeart > TimeUnit.MINUTES.toSeconds(20)) {
                exploreCurrentHeart = TimeUnit.MINUTES.toSeconds(19);
                shouldSwitchState = true;
            }

            if (shouldSwitchState) {
                // Must run before updateState, because clearRecord resets exploreCurrentHeart to
                // MIN_HEART. Example: a 1140 s clamp gives a stable period of 1130 s, while five
                // failures at 540 s give 530 s.
                stableHeart = exploreCurrentHeart - 10;

                updateState(STABLE);
            }
        }

        @Override
        public long getPeriodSeconds() {
            return exploreCurrentHeart;
        }
    },

    STABLE {
        @Override
        public void pingImple() {
            boolean pingSuccess = sendPingPacket();
            if (pingSuccess) {
                // Resetting on success means only five failures in a row send the state back to
                // EXPLORE, where the period starts again at 180 s.
                stableFailureCount = 0;
            } else {
                stableFailureCount++;
            }

            if (stableFailureCount >= 5) {

                updateState(EXPLORE);

            }
        }

        @Override
        public long getPeriodSeconds() {
            return stableHeart;
        }
    },

    /**
     * Still pings at MIN_HEART after network loss; each failed ping goes through the recovery in
     * onPingFailure.
     */
    IDLE {
        @Override
        public void pingImple() {
            sendPingPacket();
        }
    };

    public void ping() {
        // Holds the same lock as the event tasks so a ping's counter updates and transitions
        // cannot interleave with a queued state change.
        synchronized (STATE_LOCK) {
            pingImple();
        }
    }

    abstract void pingImple();

    /**
     * ACTIVE, SEC_ACTIVE and IDLE use this 180 s period; EXPLORE and STABLE override it.
     */
    public long getPeriodSeconds() {
        return MIN_HEART;
    }

    public static HeartbeatState getState() {
        return state;
    }

    /**
     * The listener is called from updateState while STATE_LOCK is held, on the event thread or on
     * the thread calling ping().
     */
    public static void setOnStateChangedListener(HeartbeatCallback listener) {
        HeartbeatState.listener = listener;
    }

    /**
     * Network lost: switch to IDLE.
     */
    public static void onNetworkDisconnected() {
        // Queued rather than run inline, so the change is applied on the event thread in
        // submission order with the other events.
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onNetworkDisconnected.");
                    updateState(IDLE);

                }
            }
        });
    }


    /**
     * Unlocked in foreground: switch to ACTIVE.
     */
    public static void onForegroundUnlock() {
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onForegroundUnlock.");
                    switch (state) {
                        case SEC_ACTIVE:
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                            updateState(ACTIVE);
                            break;
                        default:
                            break;
                    }

                }
            }
        });
    }

    /**
     * Unlocked in background: SEC_ACTIVE goes to ACTIVE, others go to SEC_ACTIVE.
     */
    public static void onBackgroundUnlock() {
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onBackgroundUnlock.");
                    switch (state) {
                        case SEC_ACTIVE:
                            updateState(ACTIVE);
                            break;
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                            updateState(SEC_ACTIVE);
                            break;
                        default:
                            break;
                    }

                }
            }
        });
    }

    /**
     * Screen off: ACTIVE goes to SEC_ACTIVE.
     */
    public static void onScreenOff() {
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onScreenOff.");
                    switch (state) {
                        case ACTIVE:
                            updateState(SEC_ACTIVE);
                            break;
                        default:
                            break;
                    }

                }
            }
        });
    }

    /**
     * Message received: EXPLORE/STABLE go to SEC_ACTIVE.
     */
    public static void onMessageReceived() {
        // Pre-check so that no task is queued in other states; the switch inside re-checks under
        // the lock because the state may change before the task runs.
        if (EXPLORE.equals(state) || STABLE.equals(state)) {
            getEventThread().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (STATE_LOCK) {
                        L.d("HeartbeatState onMessageReceived.");
                        switch (state) {
                            case EXPLORE:
                            case STABLE:
                                updateState(SEC_ACTIVE);
                                break;
                            default:
                                break;
                        }

                    }
                }
            });
        }
    }

    /**
     * Login success: IDLE goes to ACTIVE or SEC_ACTIVE depending on foreground state.
     */
    public static void onLoginSuccess() {
        getEventThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (STATE_LOCK) {
                    L.d("HeartbeatState onLoginSuccess.");
                    switch (state) {
                        case IDLE:
                            updateIdleState();
                            break;
                        default:
                            break;
                    }

                }
            }

            private void updateIdleState() {
                // Chooses between ACTIVE and SEC_ACTIVE by whether the app is in the foreground
                // when the task runs, not when login succeeded.
                if (HCTools.isRunningForeground(HCSDK.INSTANCE.getSDKContext())) {
                    updateState(ACTIVE);
                } else {
                    updateState(SEC_ACTIVE);
                }
            }
        });
    }

    private static final long MIN_HEART = TimeUnit.MINUTES.toSeconds(3);
    /**
     * Equal to MIN_HEART: 180 s per step.
     */
    private static final long HEART_STEP = TimeUnit.SECONDS.toSeconds(180);
    private static final Object STATE_LOCK = new Object();
    /**
     * Created on first use by getEventThread.
     */
    private static ExecutorService eventThread;
    private static int secActiveSuccessCount;
    private static int exploreFailureCount;
    private static int stableFailureCount;
    /**
     * Not cleared by clearRecord, so it counts every ping sent since the class was loaded.
     */
    private static int pingCount;

    // Current heartbeat period in EXPLORE, in seconds
    private static long exploreCurrentHeart = MIN_HEART;
    // Heartbeat period in STABLE, in seconds
    private static long stableHeart;

    /**
     * Initial state, before any event arrives.
     */
    private static HeartbeatState state = ACTIVE;
    private static HeartbeatCallback listener;

    public interface HeartbeatCallback {

        void onStateChanged(HeartbeatState state);
    }

    public static boolean sendPingPacket() {
        boolean pingSuccess = false;
        int connState = ConnState.getInstance().getState();
        // Pre-increment, so the first ping logs and counts as 1.
        QuillHelper.write(String.format("Ping send, @%s, [%s][%s](%s)", Thread.currentThread().getName(),
                ConnState.getStateContent(connState),
                state, ++pingCount));
        switch (connState) {
            // In this connection state a socket ping is sent only when keep-alive is configured;
            // otherwise the ping is counted as successful without sending anything.
            case 6000:
                // Only ping the socket when keep-alive is required
                boolean alwaysKeepAlive = HCSDK.INSTANCE.getConfig().isAlwaysKeepAlive();
                pingSuccess = !alwaysKeepAlive || Connector.INSTANCE.ping();
                break;
            case 6001:
                pingSuccess = Connector.INSTANCE.pingIm();
                break;
            // Any other connection state counts as a failed ping and triggers recovery.
            default:
                pingSuccess = false;
        }

        if (pingSuccess) {
            onPingSuccess();
        } else {
            onPingFailure();
        }
        return pingSuccess;
    }

    private static void onPingFailure() {
        // The failure is reported first, so the isInitState and isInvalidState checks see the
        // state that this failure leaves.
        ConnState.getInstance().onPingFailure();
        if (ConnState.getInstance().isInitState()) {
            Connector.INSTANCE.connectSocket();
        }

        if (ConnState.getInstance().isInvalidState()) {
            HCLogin.getInstance().asyncRestart();
        }
    }

    private static void onPingSuccess() {
        ConnState.getInstance().onPingSuccess();
    }

    private static void clearRecord() {
        exploreCurrentHeart = MIN_HEART;
        secActiveSuccessCount = 0;
        exploreFailureCount = 0;
        stableFailureCount = 0;
    }

    private static void updateState(HeartbeatState newState) {
        // Re-entering the current state is a no-op, so counters and exploreCurrentHeart are kept;
        // any real transition clears them before the listener is told.
        if (state != newState) {
            L.d("HeartbeatState updateState: " + newState);
            clearRecord();
            state = newState;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }

    }

    private static ExecutorService getEventThread() {
        if (eventThread == null) {
            eventThread = Executors.newSingleThreadExecutor();
        }
        return eventThread;
    }

    public static int getPingCount() {
        return pingCount;
    }
}
