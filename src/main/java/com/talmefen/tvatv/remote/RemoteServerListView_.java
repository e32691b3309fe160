/*
 * Routes updateConnectServer and updateServerList through a Handler on the thread that built the
 * view. Observer callbacks from background threads therefore change the adapter only on that
 * thread. The build factories create the view in code and call onFinishInflate once themselves.
 */
package com.talmefen.tvatv.remote;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.talmefen.yaokong.communication.Proxy;

import java.util.Collection;

public final class RemoteServerListView_
        extends RemoteServerListView {

    /**
     * Makes afterSetContentView_ run only once, even if both build and inflation reach
     * onFinishInflate.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;
    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the view.
     */
    private Handler handler_ = new Handler();

    public RemoteServerListView_(Context context) {
        super(context);
        init_();
    }

    public RemoteServerListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {	
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * For views created in code: onFinishInflate is called here because no layout inflation will
     * call it.
     */
    public static RemoteServerListView build(Context context) {
        RemoteServerListView_ view_ = new RemoteServerListView_(context);
        view_.onFinishInflate();
        return view_;
    }

    public static RemoteServerListView build(Context context, AttributeSet attrs) {
    	RemoteServerListView_ view_ = new RemoteServerListView_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void updateConnectServer(final String selected,final String wantSelect) {
        // Posted, so the base method runs later on the handler's thread and its runtime exceptions
        // are only logged.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteServerListView_.super.updateConnectServer(selected, wantSelect);
                } catch (RuntimeException e) {
                    Log.e("RemoteServerListView_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
    
    @Override
    public void updateServerList(final Collection<Proxy.ServerInfo> list) {
        // The base method copies the collection only when the runnable runs, so the caller must
        // not change it in the meantime.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteServerListView_.super.updateServerList(list);
                } catch (RuntimeException e) {
                    Log.e("RemoteServerListView_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
