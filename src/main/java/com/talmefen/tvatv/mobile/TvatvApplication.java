/*
 * Application object that loads config.xml into a map at startup and starts the remote,
 * reservation and upload services. It keeps the binder each service hands back once an activity
 * binds to it. Each get*ServiceBinder call builds a ServiceConnection that stores the bound object
 * in a field and passes it to an optional listener. That connection is wrapped in a ServiceBinder,
 * which the activity binds and unbinds. The object also holds a stack of IRunCodeOnResume entries
 * with push, pop and peek access.
 */
package com.talmefen.tvatv.mobile;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.googlecode.androidannotations.annotations.EApplication;
import com.talmefen.tvatv.mobile.util.ScreencapUtil;
import com.talmefen.tvatv.remote.IRemoteClientService;
import com.talmefen.tvatv.remote.RemoteService_;
import com.talmefen.util.ConfigParser;
import com.talmefen.util.DEBUG;

import java.util.Map;
import java.util.Stack;

@EApplication
public class TvatvApplication extends Application {
	private static final String TAG = TvatvApplication.class.getSimpleName();
	/**
	 * pop and peek throw EmptyStackException when the stack is empty, unlike
	 * getSecondTopRunCodeOnResume.
	 */
	private Stack<IRunCodeOnResume> sRunCodeOnResume = new Stack<IRunCodeOnResume>();

	public Stack<IRunCodeOnResume> getRunCodeOnResumeStack() {
		return sRunCodeOnResume;
	}

	public void pushRunCodeOnResume(IRunCodeOnResume activity) {
		sRunCodeOnResume.push(activity);
	}

	public IRunCodeOnResume popRunCodeOnResume() {
		return sRunCodeOnResume.pop();
	}

	public IRunCodeOnResume getTopRunCodeOnResume() {
		return sRunCodeOnResume.peek();
	}

	public IRunCodeOnResume getSecondTopRunCodeOnResume() {
		// With entries [A, B, C], n is 3 and elementAt(1) returns B, the entry just below the top;
		// fewer than two entries give null.
		int n = sRunCodeOnResume.size();
		if (n >= 2)
			return sRunCodeOnResume.elementAt(n-2);
		else
			return null;		
	}
	
	public int getRunCodeOnResumeCount() {
		return sRunCodeOnResume.size();
	}
	
	private Map<String, String> cfgMap;
	ITaskManager taskManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		ConfigParser cfgParser = new ConfigParser(this);
		cfgMap = cfgParser.getConfig("config.xml");
		screencap = new ScreencapUtil(this);
		startRemotService();
		startTvaService();
		UploadTaskService_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
	}

	private void startRemotService() {
		RemoteService_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
	}

	private void startTvaService() {
		TvatvService_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
	}
	
	private IReservationManager bookingService;
	IRemoteClientService remoteService = null; 
	ScreencapUtil screencap;
	
	public IReservationManager getBookingService() {
		return bookingService;
	}
	
	public IRemoteClientService getRemoteService() {
		return remoteService;
	}
	
	public Map<String, String> getCfgMap() {
		return cfgMap;
	}
	
	private String baseUrl = "";
	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public ScreencapUtil getScreencap() {
		return screencap;
	}
	
	public ServiceBinder getRemoteServiceBinder(Activity activity,
			final OnServiceBindListener getter) {
		final ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				DEBUG.i(TAG, "Remote Service Disconnected");
				// On disconnect the listener receives null, while remoteService keeps its last
				// value.
				if (getter != null)
					getter.onGetTarget(null);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DEBUG.i(TAG, "Remote Service Connected");
				// Cached so getRemoteService can return it after the connection; it stays null
				// until the first connect.
				remoteService = (IRemoteClientService) service;
				if (getter != null)
					getter.onGetTarget(remoteService);
			}
		};
		Intent it = RemoteService_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get();
		return new ServiceBinder(activity, conn, it);
	}

	public ServiceBinder getTvaServiceBinder(Activity activity,
			final OnServiceBindListener getter) {
		final ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				DEBUG.i(TAG, "Tva Service Disconnected");
				if (getter != null)
					getter.onGetTarget(null);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DEBUG.i(TAG, "Tva Service Connected");
				bookingService = (IReservationManager) service;
				if (getter != null)
					getter.onGetTarget(bookingService);
			}
		};
		// Unlike the remote binder, this intent is built from the application context and has no
		// extra flags.
		Intent it = TvatvService_.intent(this).get();
		return new ServiceBinder(activity, conn, it);
	}
	
	public ITaskManager getTaskManager() {
		return taskManager;
	}
	
	public ServiceBinder getTaskServiceBinder(Activity activity,
			final OnServiceBindListener getter) {
		final ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				DEBUG.i(TAG, "TaskManager  Disconnected");
				if (getter != null)
					getter.onGetTarget(null);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DEBUG.i(TAG, "TaskManager  Connected");
				taskManager = (ITaskManager) service;
				// clearIdles runs on every connect, before the listener sees the task manager.
				taskManager.clearIdles();
				if (getter != null)
					getter.onGetTarget(taskManager);
			}
		};
		Intent it = UploadTaskService_.intent(this).get();
		return new ServiceBinder(activity, conn, it);
	}

	/**
	 * Receives the bound service object, or null on disconnect; the caller casts it to the
	 * interface it asked for.
	 */
	public interface OnServiceBindListener {
		void onGetTarget(Object target);
	}

	/**
	 * Pairs one activity, connection and intent so that bind and unbind each take effect once per
	 * change of state.
	 */
	public class ServiceBinder {
		Activity activity;
		ServiceConnection conn;
		Intent intent;
		boolean bBinded = false;

		public ServiceBinder(Activity activity,
				ServiceConnection conn, Intent intent) {
			this.activity = activity;
			this.conn = conn;
			this.intent = intent;
		}

		public void bind() {
			// Exceptions from bindService are logged, and bBinded is set afterwards either way.
			if (!bBinded) {
				try {
					activity.bindService(intent, conn, Service.BIND_AUTO_CREATE);
				}catch (Exception e) {
					Log.w("TALMEFEN","meet a bind services error, TODO fix it later : " + e.getLocalizedMessage());
				}
				bBinded = true;
			}
		}

		public void unbind() {
			// Unbinds only when bind ran, so calling unbind twice or before bind does nothing.
			if (bBinded) {
				activity.unbindService(conn);
				bBinded = false;
			}
		}
	}
}
