/*
 * Wraps DevicesActivity with its injected setup. onCreate copies the pushUrl and pushJson extras
 * into fields and sets app before super.onCreate, then sets the remote_devices_2 layout. Every
 * setContentView variant then binds titleBar2 and lsDevices, hooks item clicks to onSelectDevice
 * and calls onViewsReady. connectServer runs on a background executor, and a static builder makes
 * intents carrying both extras.
 */
package com.talmefen.tvatv.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.talmefen.tvatv.mobile.TvatvApplication;
import com.talmefen.tvatv.view.TitleBarView;
import com.talmefen.yaokong.communication.Proxy;

/**
 * Injects the extras and the application before super.onCreate, sets remote_devices_2, binds the
 * views and the item click, then calls onViewsReady.
 */
public final class DevicesActivity_
        extends DevicesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras and app are in place before super.onCreate, so DevicesActivity's onCreate can
        // read them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView below, which binds the views and calls
        // onViewsReady.
        setContentView(R.layout.remote_devices_2);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        app = ((TvatvApplication) getApplication());
    }

    /**
     * Runs after each setContentView, looking views up in the layout just set; a layout without
     * ls_devices gets no click listener, yet onViewsReady still runs.
     */
    private void afterSetContentView_() {
        titleBar2 = ((TitleBarView) findViewById(R.id.titleBar2));
        lsDevices = ((RemoteServerListView) findViewById(R.id.ls_devices));
        if (lsDevices != null) {
            lsDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's item at the clicked position must be a Proxy.ServerInfo, or
                    // the cast throws ClassCastException.
                    onSelectDevice(((Proxy.ServerInfo) parent.getAdapter().getItem(position)));
                }
            });
        }
        onViewsReady();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // With no extras, pushUrl and pushJson keep the values they already had.
        if (extras_ != null) {
            if (extras_.containsKey("pushUrl")) {
                try {
                    // A non-String value is logged and skipped; a key mapped to null sets the
                    // field to null.
                    pushUrl = ((String) extras_.get("pushUrl"));
                } catch (ClassCastException e) {
                    Log.e("DevicesActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("pushJson")) {
                try {
                    pushJson = ((String) extras_.get("pushJson"));
                } catch (ClassCastException e) {
                    Log.e("DevicesActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced; keys missing from the new intent
        // leave the old values.
        injectExtras_();
    }

    @Override
    public void connectServer(final Proxy.ServerInfo server) {
        // Returns at once; the connect happens off the calling thread and failures show only as a
        // log line.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // super here reaches DevicesActivity's connectServer, not this override, so
                    // the task doesn't post itself again.
                    DevicesActivity_.super.connectServer(server);
                } catch (RuntimeException e) {
                    Log.e("DevicesActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Explicit intent for this subclass, so the launched activity gets the injection.
            intent_ = new Intent(context, DevicesActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public IntentBuilder_ pushUrl(String pushUrl) {
            // The key must match the one injectExtras_ reads.
            intent_.putExtra("pushUrl", pushUrl);
            return this;
        }

        public IntentBuilder_ pushJson(String pushJson) {
            intent_.putExtra("pushJson", pushJson);
            return this;
        }

    }

}
