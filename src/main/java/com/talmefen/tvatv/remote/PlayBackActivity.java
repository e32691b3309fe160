/*
 * Shows four playback buttons and, on a click, sends the matching Proxy play code to the TV over
 * the TCP connection held by the application's remote service. Sending happens on a background
 * executor; if the service, its client or its connection is missing, the press is only logged.
 * finish adds a slide-out animation, and a static builder starts the activity.
 */
package com.talmefen.tvatv.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.talmefen.tvatv.mobile.TvatvApplication;
import com.talmefen.yaokong.communication.Client;
import com.talmefen.yaokong.communication.Proxy;

/**
 * The playback pad: next, previous, fast forward and rewind, sent to the connected TV.
 */
public class PlayBackActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PlayBackActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback);
		findViewById(R.id.bt_play_prev).setOnClickListener(this);
		findViewById(R.id.bt_play_next).setOnClickListener(this);
		findViewById(R.id.bt_play_fr).setOnClickListener(this);
		findViewById(R.id.bt_play_ff).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than the four buttons fall through and send nothing.
		int id = v.getId();
		if (id == R.id.bt_play_prev) {
			sendPlayKey(Proxy.PLAY_PREV);
		} else if (id == R.id.bt_play_next) {
			sendPlayKey(Proxy.PLAY_NEXT);
		} else if (id == R.id.bt_play_fr) {
			sendPlayKey(Proxy.PLAY_FAST_RETURN);
		} else if (id == R.id.bt_play_ff) {
			sendPlayKey(Proxy.PLAY_FAST_FORWARD);
		}
	}

	/**
	 * Sends off the UI thread on the connection the remote service holds; with none, nothing goes.
	 */
	void sendPlayKey(final int type) {
		IRemoteClientService serv = ((TvatvApplication) getApplication()).getRemoteService();
		// Short-circuits: a null service or null client yields no connection without further
		// calls.
		final Client.Connection conn = serv == null || serv.getClient() == null ? null
				: serv.getClient().getTcpConnectionChangedObservable().getConnection();
		if (conn == null) {
			Log.v(TAG, "No connection");
			return;
		}
		// conn is taken on the calling thread, so the task sends on the connection current at the
		// click even if it changes later.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The code is wrapped in a Proxy.Data and encoded by genrate before sending.
				conn.send(Proxy.genrate(new Proxy.Data(type)));
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit uses push_right_in and push_right_out instead of
		// the default transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, PlayBackActivity.class);
		}

		public IntentBuilder_ flags(int flags) {
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}
	}
}
