/*
 * Remote-control screen that turns d-pad, volume, button and touch-pad input into protocol packets
 * sent over the client's current TCP connection. After the views are ready it asks the application
 * for a service binder. Once the service arrives it starts server discovery, observes connection
 * changes and shows the linked server in the title. Every send runs on a background thread and
 * looks up the connection at send time. Button and flip-panel handlers first check for a missing
 * connection and open the device list instead. onDestroy ends the connection, stops discovery,
 * unbinds and drops the observer.
 */
package com.talmefen.tvatv.remote;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.talmefen.tvatv.mobile.TvatvApplication;
import com.talmefen.tvatv.view.TitleBarView;
import com.talmefen.tvatv.view.TvaDpadView;
import com.talmefen.tvatv.view.VolUpDownView;
import com.talmefen.yaokong.communication.Client;
import com.talmefen.yaokong.communication.Proxy;

import java.util.Observable;
import java.util.Observer;

@EActivity(resName = "remote")
public class RemoteActivity extends Activity implements Observer {
    /**
     * These constants are the values of the page extra, which is used directly as the index of the
     * flip-panel child shown first.
     */
    public static final int FUN_MAIN = 0;
    public static final int FUN_VOL = 1;
    public static final int FUN_TOUCH = 2;
    private static final String TAG = RemoteActivity.class.getSimpleName();
    @App
    TvatvApplication app;
    @ViewById(resName = "titleBar2")
    TitleBarView titleBar2;
    TextView txtTitle;
    @ViewById(resName = "combo_vol")
    VolUpDownView volCtrl;
    @ViewById(resName = "tvaDpadView1")
    TvaDpadView dpad;
    @ViewById(resName = "flip_panel")
    ViewFlipper flipPanel;
    @ViewById(resName = "seek_sensitivity")
    SeekBar seekSensitivity;
    /**
     * Keeps FUN_MAIN when the starting intent carries no page extra.
     */
    @Extra
    int page = FUN_MAIN;
    private float lastX;
    private float lastY;
    private boolean isMoving = false;
    IRemoteClientService remoteServ;

    @AfterInject
    void onExtraDataReady() {
        Log.v(TAG, "page=" + page);
    }

    @AfterViews
    void onViewsReady() {
        titleBar2.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar2.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDevices();
            }
        });
        txtTitle = titleBar2.getTitleText();
        // client and remoteServ are set only inside the binder's callback, so onResume and
        // showDeviceWhenDisconnect check client before using it.
        bindTalmefenRemoteMobileService();

        flipPanel.setDisplayedChild(page);

        initVolControllerView();
        initDpadView();
    }

    @UiThread
    void updateCurrentConnect(Client.Connection connection) {
        if (connection != null) {
            String name = connection.getTargetServerName();
            String str = getString(R.string.tv_server_linked, name);
            txtTitle.setText(str);
        } else {
            txtTitle.setText(R.string.no_tv_server);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // client is null until the service callback has run. Otherwise the title is refreshed,
        // because the connection may have changed while another screen, such as the device list,
        // was in front.
        if (client != null) {
            updateCurrentConnect(client.getTcpConnectionChangedObservable()
                    .getConnection());
        }
    }

    /**
     * Touch-pad gestures: a down sends mouse-down at the raw screen position, each scroll step
     * sends mouse-move to the latest position together with lmd, and the other gestures send
     * nothing. onDown returns true so that onTouchPanel returns true for the down event and the
     * panel keeps receiving the rest of the gesture.
     */
    GestureDetector.OnGestureListener gdl = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            sendRemoteComplexKey(new Proxy.MouseDownData((int) e.getRawX(), (int) e.getRawY()));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // The packet carries the absolute screen position of e2, not the distance deltas the
            // detector supplies.
            sendRemoteComplexKey(new Proxy.MouseMoveData(e2.getRawX(), e2.getRawY(), lmd));
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };
    GestureDetector pgd = new GestureDetector(gdl);
    boolean is_loc_init = false;
    /**
     * Passed unchanged with every mouse-move packet; nothing in this class modifies it.
     */
    int lmd = 5;

    @Touch(resName = "lay_touch_panel")
    boolean onTouchPanel(MotionEvent me) {
        // An up event is sent as mouse-up and returns before reaching pgd, so pgd never sees
        // ACTION_UP from this panel. Every other action goes to pgd.
        int action = me.getAction();
        seekSensitivity.getProgress();
        Log.v(TAG, "onTouch");
        if (action == MotionEvent.ACTION_UP) {
            sendRemoteComplexKey(new Proxy.MouseUpData((int) me.getRawX(), (int) me.getRawY()));
            return true;
        }
        return pgd.onTouchEvent(me);
    }

    /**
     * Wraps one key code in Proxy.Data and runs on a background thread. The connection is read at
     * send time, so a key pressed while disconnected is only logged.
     */
    @Background
    void sendRemoteKey(int keycode) {
        Client.Connection conn = client.getTcpConnectionChangedObservable()
                .getConnection();
        if (conn != null) {
            conn.send(Proxy.genrate(new Proxy.Data(keycode)));
        } else {
            Log.v(TAG, "No connection");
        }
    }

    /**
     * Same path as sendRemoteKey, but for payloads the caller has already built, such as the mouse
     * down, move and up data from the touch handlers.
     */
    @Background
    void sendRemoteComplexKey(Proxy.Data data) {
        Client.Connection conn = client.getTcpConnectionChangedObservable()
                .getConnection();
        if (conn != null) {
            conn.send(Proxy.genrate(data));
        } else {
            Log.v(TAG, "No connection");
        }
    }

    // Key codes below are the remote protocol's own codes, not Android KeyEvent codes.
    void initVolControllerView() {
        // Every press first checks the connection. When there is none, the device list opens and
        // no key is sent.
        volCtrl.setVolListener(new VolUpDownView.VolListener() {
            @Override
            public void onClick(int buttonId) {
                if (showDeviceWhenDisconnect())
                    return;

                // Any other id sends nothing.
                switch (buttonId) {
                    case VolUpDownView.VOL_UP:
                        sendRemoteKey(Proxy.BASIC_VOL_UP);
                        break;
                    case VolUpDownView.VOL_DOWN:
                        sendRemoteKey(Proxy.BASIC_VOL_DOWN);
                        break;
                }
            }
        });
    }

    void initDpadView() {
        // Maps the five d-pad regions to protocol keys after the same connection check; unmatched
        // ids fall through the switch without sending.
        dpad.setDpadListener(new TvaDpadView.DPadListener() {
            @Override
            public void onClick(int buttonId) {
                if (showDeviceWhenDisconnect())
                    return;

                switch (buttonId) {
                    case TvaDpadView.OK:
                        sendRemoteKey(Proxy.BASIC_OK);
                        break;
                    case TvaDpadView.LEFT:
                        sendRemoteKey(Proxy.BASIC_LEFT);
                        break;
                    case TvaDpadView.UP:
                        sendRemoteKey(Proxy.BASIC_UP);
                        break;
                    case TvaDpadView.RIGHT:
                        sendRemoteKey(Proxy.BASIC_RIGHT);
                        break;
                    case TvaDpadView.DOWN:
                        sendRemoteKey(Proxy.BASIC_DOWM);
                        break;
                }
            }
        });
    }

    @Click(resName = {"bt_back", "bt_menu", "bt_home", "bt_remote_mute", "bt_left_mouse", "bt_right_mouse"})
    void onClickSimpleKey(View v) {
        if (showDeviceWhenDisconnect())
            return;

        // The back and right-mouse buttons both send back.
        if (v.getId() == R.id.bt_back || v.getId() == R.id.bt_right_mouse) {
            sendRemoteKey(Proxy.BASIC_BACK);
        } else if (v.getId() == R.id.bt_menu) {
            sendRemoteKey(Proxy.BASIC_MENU);
        } else if (v.getId() == R.id.bt_home) {
            sendRemoteKey(Proxy.BASIC_HOME);
        } else if (v.getId() == R.id.bt_remote_mute) {
            sendRemoteKey(Proxy.BASIC_MUTE);
        } else if (v.getId() == R.id.bt_left_mouse) {
            // The left mouse button sends the touch-click code as a single key, not a mouse
            // down/up pair.
            sendRemoteKey(Proxy.TOUCH_CLICK);
        }
    }

    /**
     * Returns true only when a client exists but has no current connection. In that case it also
     * opens the device list, where CLEAR_TOP removes any activities above an existing device-list
     * entry in the task. With no client it only logs and returns false, so callers go on to send.
     */
    boolean showDeviceWhenDisconnect() {
        boolean isDisconnect = false;

        if (client == null) {
            Log.v("Test", "No remote  client object");
        } else if (client != null
                && client.getTcpConnectionChangedObservable().getConnection() == null) {
            isDisconnect = true;
            DevicesActivity_.intent(RemoteActivity.this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
        return isDisconnect;
    }

    @Click(resName = {"bt_fliper1", "bt_fliper2_next"})
    void onFlipNextPage() {
        flipPanel.setOutAnimation(this, R.anim.push_up_out);
        flipPanel.setInAnimation(this, R.anim.push_up_in);
        flipPanel.showNext();
    }

    @Click(resName = {"bt_fliper3_prev", "bt_fliper2_prev"})
    void onFlipPrevPage() {
        flipPanel.setOutAnimation(this, R.anim.push_down_out);
        flipPanel.setInAnimation(this, R.anim.push_down_in);
        flipPanel.showPrevious();
    }

    /**
     * Recognises vertical flings on the flip panel to change page and reacts only in onFling.
     * onDown returns true so the rest of the gesture keeps arriving.
     */
    GestureDetector gd = new GestureDetector(new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            float dx = Math.abs(velocityX);
            float dy = Math.abs(velocityY);

            // Flips only for a mainly vertical fling: vertical speed more than twice the
            // horizontal, and horizontal speed above 20. Example: velocityX 30 and velocityY -100
            // give dy 100 > 60 and dx 30 > 20, and the negative (upward) speed shows the next
            // page. With velocityX 0 nothing flips.
            if (dy > 2 * dx && dx > 20) {
                if (velocityY > 0)
                    onFlipPrevPage();
                else
                    onFlipNextPage();
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    });

    @Touch(resName = "flip_panel")
    boolean onTouchFliper(MotionEvent me) {
        // While disconnected, the touch is consumed and the device list opened instead of passing
        // the event to gd.
        if (showDeviceWhenDisconnect())
            return true;

        return gd.onTouchEvent(me);
    }

    TvatvApplication.ServiceBinder remoteBinder = null;

    protected void remoteReady() {

    }

    /**
     * Returns whether the application produced a binder; bind is called only then. The listener's
     * onGetTarget does the real setup: it keeps the service, starts server discovery, stores the
     * client, observes its connection changes and refreshes the title.
     */
    boolean bindTalmefenRemoteMobileService() {
        remoteBinder = app.getRemoteServiceBinder(this,
                new TvatvApplication.OnServiceBindListener() {

                    @Override
                    public void onGetTarget(Object target) {
                        remoteServ = (IRemoteClientService) target;

                        Client cl = remoteServ.getClient();

                        if (cl != null) {

                            // Server discovery is started here and stopped in
                            // unbindTalmefenRemoteMobileService.
                            cl.startListenServer();

                            client = remoteServ.getClient();
                            // thisActivity is used here because inside the anonymous listener
                            // "this" refers to the listener, not the activity.
                            client.getTcpConnectionChangedObservable().addObserver(
                                    thisActivity);
                            updateCurrentConnect(client.getTcpConnectionChangedObservable()
                                    .getConnection());
                        } else {
                            Log.v(TAG, "No client");
                        }
                    }
                });

        if (remoteBinder != null) {
            remoteBinder.bind();
        }

        return remoteBinder != null;
    }

    /**
     * Teardown order is: end any live connection, stop discovery, then unbind, and all three run
     * only when the service and its client exist. The observer is removed separately, keyed on the
     * stored client field.
     */
    void unbindTalmefenRemoteMobileService() {
        if (remoteServ != null) {
            if (remoteServ.getClient() != null) {
                Client.Connection conn = remoteServ.getClient()
                        .getTcpConnectionChangedObservable().getConnection();
                if (conn != null) {
                    conn.end();
                }

                Client cl = remoteServ.getClient();
                if (cl != null) {
                    cl.endListenServer();
                }

                if (remoteBinder != null) {
                    remoteBinder.unbind();
                }
            }
        }

        if (client != null) {
            client.getTcpConnectionChangedObservable().deleteObserver(this);
        }
    }

    void onClickDevices() {
        // Same navigation as showDeviceWhenDisconnect, but with no connection check; it is reached
        // from the title bar's right button.
        DevicesActivity_.intent(RemoteActivity.this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        unbindTalmefenRemoteMobileService();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The animation is applied after finish so the closing screen slides out to the right;
        // DevicesActivity uses the same pair.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Holds the activity so that anonymous listeners can register it as an Observer. It is
     * initialised with the instance, before any callback can run.
     */
    final RemoteActivity thisActivity = this;

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof Client.TcpConnectionChangedObservable) {
            Client.TcpConnectionChangedObservable obs = (Client.TcpConnectionChangedObservable) observable;
            updateCurrentConnect(obs.getConnection());
        }
    }

    /**
     * Set only in the service bind callback and null until that runs. Its connection observable is
     * the one this activity joins on bind and leaves on unbind.
     */
    Client client;
}
