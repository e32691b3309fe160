/*
 * Subclass of UploadTaskService whose toast is posted to handler_, so a call from any thread runs
 * the parent toast on the thread that created the service; a builder starts it.
 */
package com.talmefen.tvatv.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * Posts toast to handler_, so it runs on the thread that created the service.
 */
public final class UploadTaskService_
    extends UploadTaskService
{

    /**
     * Bound at construction to the creating thread's looper.
     */
    private Handler handler_ = new Handler();

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void toast(final String s) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // RuntimeExceptions from the parent toast are logged and dropped, so they
                    // never reach the looper.
                    UploadTaskService_.super.toast(s);
                } catch (RuntimeException e) {
                    Log.e("UploadTaskService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The intent names this subclass, so the started service is the one whose toast posts.
            intent_ = new Intent(context, UploadTaskService_.class);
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
