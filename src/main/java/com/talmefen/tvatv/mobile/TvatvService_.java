/*
 * Wires TvatvService's dependencies: on create it fills the notification manager and the
 * SystemAlertDialog_ instance and calls ready(), all before super.onCreate runs. showPopDlg is
 * deferred through a Handler to the thread that built the service, and a static builder makes the
 * intent that starts it.
 */
package com.talmefen.tvatv.mobile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * Fills the @Bean and @SystemService fields, then runs the @AfterInject method; showPopDlg is
 * posted to handler_.
 */
public final class TvatvService_
    extends TvatvService
{

    /**
     * Made with the field, so it binds to the looper of the thread constructing the service.
     */
    private Handler handler_ = new Handler();

    private void init_() {
        nm = ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE));
        dlg = SystemAlertDialog_.getInstance_(this);
        // ready runs after both fields are set, so it can use them.
        ready();
    }

    @Override
    public void onCreate() {
        // Injection comes first so TvatvService's onCreate already sees nm and dlg.
        init_();
        super.onCreate();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void showPopDlg(final ItemInfo info) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs the parent's real showPopDlg; a RuntimeException is logged instead of
                    // reaching the looper.
                    TvatvService_.super.showPopDlg(info);
                } catch (RuntimeException e) {
                    Log.e("TvatvService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Builds an explicit intent for this subclass; start passes it to startService.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TvatvService_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startService(intent_);
        }

    }

}
