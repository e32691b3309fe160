/*
 * Subclass of RemoteService that runs onReady before the parent's onCreate and posts toastError to
 * handler_, so an error toast requested from any thread runs on the thread that created the
 * service; a builder starts it.
 */
package com.talmefen.tvatv.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * Runs the @AfterInject method on create and posts toastError to handler_.
 */
public final class RemoteService_
    extends RemoteService
{

    /**
     * Bound at construction to the creating thread's looper.
     */
    private Handler handler_ = new Handler();

    private void init_() {
        onReady();
    }

    @Override
    public void onCreate() {
        // onReady runs first, so it can't rely on anything the parent's onCreate sets up.
        init_();
        super.onCreate();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void toastError(final int errStat) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // errStat passes through unchanged; a RuntimeException is logged instead of
                    // thrown on the handler's thread.
                    RemoteService_.super.toastError(errStat);
                } catch (RuntimeException e) {
                    Log.e("RemoteService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, RemoteService_.class);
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
