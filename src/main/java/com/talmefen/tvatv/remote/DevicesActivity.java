/*
 * Shows the remote-control servers known to the application's remote service and connects to the
 * one the user taps. On view setup it gets the service from the application, fills the list from
 * the client's server-list observable, and registers the list as an observer of both server-list
 * and connection changes. onDestroy removes those observers. A tap marks the row and hands the
 * server to the service on a background thread, recording its ip in connected_ip. onResume
 * re-reads the connection's target ip so the marked row follows connections made while another
 * screen was in front.
 */
package com.talmefen.tvatv.remote;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.talmefen.tvatv.mobile.TvatvApplication;
import com.talmefen.tvatv.view.TitleBarView;
import com.talmefen.yaokong.communication.Client;
import com.talmefen.yaokong.communication.Proxy;

@EActivity(resName = "remote_devices_2")
public class DevicesActivity extends Activity {
	/**
	 * Static, so shared by every instance. It is written on the background connect thread only
	 * after remoteServ.connect returns, and is null until the first connection attempt.
	 */
	static public String connected_ip;

	private static final String TAG = DevicesActivity.class.getSimpleName();

	@ViewById(resName = "titleBar2")
	TitleBarView titleBar2;

	@App
	TvatvApplication app;

	@ViewById(resName = "ls_devices")
	RemoteServerListView lsDevices;

	TextView txtTitle;
	IRemoteClientService remoteServ;

	@Extra
	String pushUrl = "";

	@Extra
	String pushJson = "";

	Client client;

	@AfterViews
	void onViewsReady() {
		// The right button has no action on this screen, so it is hidden; the left button closes
		// the screen.
		titleBar2.getRightButton().setVisibility(View.GONE);
		titleBar2.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		txtTitle = titleBar2.getTitleText();
		bindTalmefenRemoteMobileService();
		// This check comes after binding because binding is what fills the list. With no service,
		// or no known servers, the list is hidden but keeps its layout space (INVISIBLE, not
		// GONE).
		if (lsDevices.getDataCount() == 0) {
			lsDevices.setVisibility(View.INVISIBLE);
		} else {
			lsDevices.setVisibility(View.VISIBLE);
		}
	}

	@ItemClick(resName = "ls_devices")
	void onSelectDevice(Proxy.ServerInfo data) {
		// The tapped ip goes in the second argument, while binding and onResume pass the
		// connection's target ip as the first argument.
		lsDevices.setSelectedData(null, data.ip);
		connectServer(data);
	}

	@Background
	void connectServer(Proxy.ServerInfo server) {
		// Runs on a background thread because of @Background. When no service was found at bind
		// time, the tap does nothing and connected_ip keeps its old value.
		if (remoteServ != null) {
			remoteServ.connect(server);
			connected_ip = server.ip;
		}
	}

	/**
	 * Returns whether the application supplied a service. Client and observers are set up only in
	 * that case, so client stays null otherwise, and unbind and onResume then skip their work.
	 */
	boolean bindTalmefenRemoteMobileService() {
		remoteServ = app.getRemoteService();
		if (remoteServ != null) {
			client = remoteServ.getClient();

			// The list view observes both server-list and TCP-connection changes, so it must be
			// removed in unbindTalmefenRemoteMobileService or it stays registered after this activity
			// is gone.
			client.getServerListChangedObservable().addObserver(lsDevices);
			lsDevices.setData(client.getServerListChangedObservable().getList());
			client.getTcpConnectionChangedObservable().addObserver(lsDevices);
			lsDevices.setSelectedData(client
					.getTcpConnectionChangedObservable().getTargetIp(), null);
		}

		return remoteServ != null;
	}

	void unbindTalmefenRemoteMobileService() {
		if (client != null) {
			client.getServerListChangedObservable().deleteObserver(lsDevices);
			client.getTcpConnectionChangedObservable().deleteObserver(lsDevices);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (client != null) {
			lsDevices.setSelectedData(client
					.getTcpConnectionChangedObservable().getTargetIp(), null);
		}
	}

	@Override
	protected void onDestroy() {
		unbindTalmefenRemoteMobileService();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
