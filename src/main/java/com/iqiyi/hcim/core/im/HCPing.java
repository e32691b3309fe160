/*
 * Runs the IM heartbeat as a singleton. When the configured resource is "tv" it pings every 5
 * seconds. Otherwise it pings at the period reported by HeartbeatState and reschedules when that
 * period changes, either through the state-change callback registered at construction or when a
 * tick notices the change. Each regular tick pings, records the heartbeat time and runs side tasks
 * chosen by the ping count. One-off pings go through a cached thread pool. Nothing repeats until
 * startPingTask is called.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.manager.HeartbeatState;
import com.iqiyi.hcim.manager.PingbackStore;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.StandardTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public enum HCPing implements HeartbeatState.HeartbeatCallback {

    INSTANCE;

    /**
     * Created lazily; it has no cancel handle, so cancelAndRestart never touches this loop.
     */
    private ScheduledExecutorService stableHeartbeatExecutor;
    private ScheduledExecutorService dynamicHeartbeatExecutor;
    private ExecutorService instantHeartbeatExecutor;

    /**
     * Raised by ping-count checks and cleared in the same handleOther call after the task runs.
     */
    private boolean needSyncTime;
    private boolean needCheckDuration;

    /**
     * Period the dynamic loop was last scheduled with; each tick compares it against
     * HeartbeatState.
     */
    private long lastHeartbeatPeriod;
    private Runnable dynamicCommand;
    /**
     * Handle of the current dynamic schedule, cancelled before a new one is created so the old
     * rate stops.
     */
    private ScheduledFuture<?> scheduledFuture;

    HCPing() {
        // Registered before any loop exists; cancelAndRestart does nothing until the dynamic
        // executor and command are set, so early callbacks and the tv mode schedule nothing.
        HeartbeatState.setOnStateChangedListener(this);
    }

    @Deprecated
    public void sendHeartbeat() {
        sendOnChildThread();
    }

    public void sendOnChildThread() {
        getInstantHeartbeatExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HeartbeatState.sendPingPacket();
            }
        });
    }

    public void sendHeartbeat(Context context) {
        try {
            // Any Throwable is logged and swallowed, so a failing ping does not escape a scheduled
            // task, which would stop its later runs.
            HeartbeatState.getState().ping();
            HCPrefUtils.setLastHeartbeatTime(context, SystemClock.elapsedRealtime());
        } catch (Throwable e) {
            L.e("HCPing sendHeartbeat", e);
        }
    }

    public void checkActive(final Context context) {
        getInstantHeartbeatExecutor().execute(new Runnable() {
            @Override
            public void run() {
                L.d("HCPing checkActive.");

                // Pings only while the app is in the foreground and the screen is on.
                if (HCTools.isRunningForeground(context) && HCTools.isScreenOn(context)) {
                    HeartbeatState.sendPingPacket();
                }
            }
        });
    }

    public void startPingTask() {
        try {
            Context context = HCSDK.INSTANCE.getSDKContext();
            // A previous start recorded under 2 seconds ago makes this call return without
            // recording a new time and without starting any loop.
            if (isDaemonCrazy(context)) {
                L.d("HCPing startPingTask, crazy daemon...");
                return;
            }

            // If this block throws, the error is logged and a loop is still started below.
            HCPrefUtils.setLastServiceCreateTime(context, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            L.e("HCPing startPingTask", e);
        }

        HCConfig config = HCSDK.INSTANCE.getConfig();
        String platform = config.getResource();
        // The tv loop ignores HeartbeatState's period; the other platforms start the dynamic loop
        // after 5 seconds.
        if ("tv".equals(platform)) {
            startStableHeartbeatThread(5, 5);
        } else {
            startDynamicHeartbeatThread(5);
        }
    }

    private void startStableHeartbeatThread(long initialTime, long period) {
        if (stableHeartbeatExecutor == null) {
            L.d("HCPing startDynamicHeartbeatThread, new executor.");
            stableHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "stable-heartbeat");
                }
            });
        }

        stableHeartbeatExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendHeartbeat(HCSDK.INSTANCE.getSDKContext());
                handleOther();
            }
        }, initialTime, period, TimeUnit.SECONDS);
    }

    @Override
    public void onStateChanged(HeartbeatState state) {
        // Restarts immediately, with delay 0, at the new state's period.
        cancelAndRestart(0, state.getPeriodSeconds());
    }

    public void checkConnState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int connState = ConnState.getInstance().getState();
                switch (connState) {
                    // Only this connection state triggers a relogin; the heartbeat time is
                    // recorded in every case.
                    case 6002:
                        HCLogin.getInstance().relogin(null);
                }
                HCPrefUtils.setLastHeartbeatTime(HCSDK.getInstance().getSDKContext(), SystemClock.elapsedRealtime());
            }
        }).start();
    }

    private void handleOther() {
        Context context = HCSDK.INSTANCE.getSDKContext();

        // The side tasks are keyed off the count's divisibility: a count of 55 is divisible by 5
        // and 11, so it uploads pingbacks and syncs time, and a count of 0 would trigger all four.
        int pingCount = HeartbeatState.getPingCount();
        //batch upload
        if (pingCount % 5 == 0) {
            PingbackStore.INSTANCE.batchUpload();
        }

        if (pingCount % 11 == 0) {
            needSyncTime = true;
        }

        if (pingCount % 19 == 0) {
            checkOtherBusiness(context);
        }

        if (pingCount % 23 == 0) {
            needCheckDuration = true;
        }

        if (needSyncTime) {
            StandardTimeUtils.sync(context);
            needSyncTime = false;
        }

        if (needCheckDuration) {
            checkConnDuration(context);
            needCheckDuration = false;
        }
    }

    /**
     * Each installed app of the three listed whose service is not running gets a start intent
     * addressed to its package; a failure is logged so the remaining apps are still tried.
     */
    public void checkOtherBusiness(Context context) {
        List<Business> bizList = new ArrayList<>();
        bizList.add(Business.PAOPAO);
        bizList.add(Business.HOTCHAT);
        bizList.add(Business.TOUTIAO);

        for (Business it : bizList) {
            String packageName = it.getPackageName();
            if (HCTools.isInstalled(context, packageName) && !HCTools.isServiceRunning(context, packageName)) {
                try {
                    Intent intent = new Intent("com.iqiyi.hcim.service.im.start");
                    intent.setPackage(packageName);
                    context.startService(intent);
                } catch (Exception e) {
                    L.w(e);
                }
            }
        }
    }

    private void checkConnDuration(Context context) {
        if (HCTools.isRunningForeground(context)) {
            L.d("HCPing checkConnDuration, isRunningForeground, return.");

        } else {
            long startTime = HCPrefUtils.getConnectStartTime(context);
            long currentTime = SystemClock.elapsedRealtime();
            // Reconnects when the connection is at least a day old or its start time lies ahead of
            // the current clock. Example: start 1,000 ms, now 86,401,000 ms gives a difference of
            // 86,400,000 ms, one full day, so it reconnects. Skipped entirely in the foreground.
            if (currentTime - startTime < 0 || currentTime - startTime >= TimeUnit.DAYS.toMillis(1)) {
                //reconnect
                L.d("HCPing checkConnDuration, will reconnect.");
                Connector.INSTANCE.disconnect();
                HCLogin.INSTANCE.asyncRestart();
            }
        }
    }

    private boolean isDaemonCrazy(Context context) {
        long lastServiceCreateTime = HCPrefUtils.getLastServiceCreateTime(context);
        long timeDiff = SystemClock.elapsedRealtime() - lastServiceCreateTime;
        // True only for a difference in the range from 0 up to 2,000 ms. Example: stored 10,000,
        // now 11,500 gives 1,500, so it returns true. A negative difference returns false.
        return timeDiff < TimeUnit.SECONDS.toMillis(2) && timeDiff >= 0;
    }

    private ExecutorService getInstantHeartbeatExecutor() {
        if (instantHeartbeatExecutor == null) {
            L.d("HCPing getInstantHeartbeatExecutor, new executor.");
            instantHeartbeatExecutor = Executors.newCachedThreadPool();
        }
        return instantHeartbeatExecutor;
    }

    private void startDynamicHeartbeatThread(long initialDelay) {
        if (dynamicHeartbeatExecutor == null) {
            L.d("HCPing startDynamicHeartbeatThread, new executor.");
            dynamicHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "dynamic-heartbeat");
                }
            });
        }

        // Seeded with the current period so the first tick does not see a change.
        lastHeartbeatPeriod = HeartbeatState.getState().getPeriodSeconds();

        dynamicCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    HeartbeatState currentState = HeartbeatState.getState();

                    // A tick that sees a new period reschedules instead of pinging; the new
                    // schedule's delay of 0 makes the ping run at once at the new rate.
                    if (lastHeartbeatPeriod != currentState.getPeriodSeconds()) {
                        // 心跳状态发生变化，根据变化后的状态修改心跳间隔
                        lastHeartbeatPeriod = currentState.getPeriodSeconds();
                        cancelAndRestart(0, currentState.getPeriodSeconds());

                    } else {
                        Context context = HCSDK.INSTANCE.getSDKContext();
                        sendHeartbeat(context);
                        handleOther();
                    }

                } catch (Exception e) {
                    L.e("HCPing startHeartbeatLoop", e);
                }
            }
        };

        // The first schedule waits initialDelay seconds.
        cancelAndRestart(initialDelay, lastHeartbeatPeriod);
    }

    private void cancelAndRestart(long initialTime, long period) {
        // A period of zero or less is ignored and any existing schedule keeps running.
        if (period > 0) {

            if (scheduledFuture != null) {
                scheduledFuture.cancel(false);
            }

            if (dynamicHeartbeatExecutor != null && dynamicCommand != null) {
                scheduledFuture = dynamicHeartbeatExecutor.scheduleAtFixedRate(dynamicCommand,
                        initialTime, period, TimeUnit.SECONDS);
            }
        }
    }
}
