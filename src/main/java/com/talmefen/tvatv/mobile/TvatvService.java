/*
 * Background service that keeps up to ten reminder items in a map keyed by string. It shows a
 * system alert when an item's deadline comes near. The map is saved to a JSON file on destroy and
 * read back on start. After injection the service loads the file and starts a Timer that, every 30
 * seconds, pops due items and drops stale ones. Clients add and remove items through the binder,
 * which delegates to the same synchronized methods.
 */
package com.talmefen.tvatv.mobile;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EService;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.talmefen.tvatv.remote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EService
public class TvatvService extends Service implements IReservationManager {

	static int MAX = 10;
	
	private static final String TAG = TvatvService.class.getSimpleName();
	private static final long PERIOR_CHECKING = 30*1000;
	/**
	 * 45000 ms is one check period plus half of one, so a deadline falls inside the ±45 s window
	 * on at least one 30 s tick.
	 */
	private static final long TIMER_RANGE = PERIOR_CHECKING + (PERIOR_CHECKING >> 1);
	@Bean
	SystemAlertDialog dlg;
	@SystemService
	NotificationManager nm;
	Timer t;
	HashMap<String, ItemInfo> map = new HashMap<String, ItemInfo>();
	private boolean bChecking = false;
	
	@AfterInject
	protected void ready() {
		disserilize(map);
		Log.v(TAG, "remmeber >>>" + map.toString());
		t = new Timer();
		t.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// bChecking skips a tick while a previous check is still marked as running.
				if (!bChecking) {
					checkingBook();
					clearDeadBook();
				}
			}
		}, 0, PERIOR_CHECKING);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.v(TAG, "destroy");
		t.cancel();
		dlg.hide();
		serilize(map);
		super.onDestroy();
	}

	private void disserilize(HashMap<String, ItemInfo> map2) {
		// Only the first line of the file is parsed, as a JSON array of item objects written by
		// serilize.
		File f = new File("/data/data/" + getPackageName() + "/yuyue/yuyue.json");
		if (!f.exists()) {
			Log.v(TAG, "No yuyue file");
			return;
		}
		try {
			List<String> str = IOUtils.readLines(new FileInputStream(f));
			if (str == null || str.size() <= 0)
				return;
			String jss = str.get(0);
			try {
				JSONArray jsa = new JSONArray(jss);
				int n = jsa.length();
				for (int i = 0; i < n; ) {
					JSONObject jso = jsa.getJSONObject(i++);
					String key = jso.optString("key");
					ItemInfo info = new ItemInfo();
					info.url = jso.optString("url");
					info.title = jso.optString("title");
					info.content = jso.optString("content");
					info.type = jso.optInt("type");
					// delay and deadline use getLong, so an entry without them throws
					// JSONException and stops the loop; items read before that entry stay in the
					// map.
					info.delay = jso.getLong("delay");
					info.deadline = jso.getLong("deadline");
					synchronized (map2) {
						map2.put(key, info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void serilize(HashMap<String, ItemInfo> map2) {
		JSONArray jsa = new JSONArray();
		int i = 0;
		for (String key : map2.keySet()) {
			JSONObject js1 = new JSONObject();
			try {
				js1.putOpt("key", key);
				ItemInfo info = map2.get(key);
				js1.putOpt("url", info.url);
				js1.putOpt("content", info.content);
				js1.putOpt("title", info.title);
				js1.putOpt("type", info.type);
				js1.putOpt("delay", info.delay);
				js1.putOpt("deadline", info.deadline);		
				jsa.put(i++, js1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Written as a single line, which matches the first-line read in disserilize.
		String str = jsa.toString();
		Log.v(TAG, "To save>>>" + str);
		File dir = new File("/data/data/" + getPackageName() + "/yuyue");
		if (!dir.exists())
			dir.mkdirs();
		File f = new File(dir, "yuyue.json");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			IOUtils.write(str, new FileOutputStream(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return new MyBinder();
	}
	
	private void checkingBook() {
		bChecking = true;
		long now = System.currentTimeMillis();
		Set<String> keyset = null;
		Set<String> removekeyset = new HashSet<String>();
		synchronized (map) {
			keyset = map.keySet();
			for (String key : keyset) {
				ItemInfo info = map.get(key);
				if (info != null) {
					// With now at 100000, a deadline of 130000 differs by 30000, which is under
					// 45000, so it pops; a deadline of 160000 waits for a later tick.
					if (Math.abs(info.deadline - now) < TIMER_RANGE) {
						removekeyset.add(key);
						popBookInfo(map, key, info);
					}
				}
			}
			// Removal happens after the loop because removing from map while iterating its keySet
			// would throw ConcurrentModificationException; each due item is therefore shown only
			// once.
			for (String key : removekeyset)
				map.remove(key);
		}	
		bChecking = false;
	}
	
	private void popBookInfo(final HashMap<String, ItemInfo> map2, final String key, final ItemInfo info) {
		showPopDlg(info);
	}

	@UiThread
	protected void showPopDlg(ItemInfo info) {
		dlg.setTitle(info.title);
		dlg.setMessage(info.content);
		String ok = getString(info.type == ItemInfo.PLAY_URL ? R.string.play : R.string.open);
		dlg.setButton1(ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				if (info.type == ItemInfo.PLAY_URL)
					it.setDataAndType(Uri.parse(info.url), "video/*");
				else
					it.setData(Uri.parse(info.url));
				// NEW_TASK is required when a Service context starts an activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
		});
		String no = getString(android.R.string.cancel);
		dlg.setButton2(no, null);
		// The reminder stays up for 60 seconds unless a button is pressed.
		dlg.show(60 * 1000);
	}

	private void clearDeadBook() {
		bChecking = true;
		long now = System.currentTimeMillis();
		synchronized (map) {
			Set<String> removekeyset = new HashSet<String>();
			Set<String> keyset = map.keySet();
			for (String key : keyset) {
				ItemInfo info = map.get(key);
				if (info != null) {
					// Drops items whose deadline passed more than 45 s ago without being popped,
					// such as ones loaded from file long after their time; a deadline 60000 ms old
					// is removed.
					if (now - info.deadline > TIMER_RANGE) {
						removekeyset.add(key);
					}
				}
			}
			for (String key : removekeyset)
				map.remove(key);
		}
			bChecking = false;
	}
	
	public class MyBinder extends Binder implements IReservationManager {

		@Override
		public int addItem(String key, ItemInfo info) {
			return TvatvService.this.addItem(key, info);
		}

		@Override
		public int removeItem(String key) {
			return TvatvService.this.removeItem(key);
		}
	}

	@Override
	public int addItem(String key, ItemInfo info) {
		int ret = 1;
		synchronized (map) {
			// Refuses with -1 once MAX (10) items are stored; a key already present leaves the map
			// unchanged and still returns 1.
			if (map.size() >= MAX)
				return -1;
			else {
				if (!map.containsKey(key)) {
					map.put(key, info);
					Log.v(TAG, "map size="+map.size());
					ret = map.containsKey(key) ? 1 : 0;
				}
			}
		}
		return ret;
	}

	@Override
	public int removeItem(String key) {
		int ret = -1;
		synchronized (map) {
			// Returns -1 for an empty map and for a key that is not present, and 1 after a
			// successful removal.
			if (map.size() == 0)
				return -1;
			else {
				if (map.containsKey(key)) {
					map.remove(key);
					Log.v(TAG, "map size="+map.size());
					ret = map.containsKey(key) ? 0 : 1;
				}
			}
		}
		return ret;
	}
}
