/*
 * An Android bound service that owns one Client and at most one live Client.Connection, and
 * exposes connect, disconnect and getClient through a Binder that forwards each call to the
 * service. After injection, onReady creates the client if there is none and registers the service
 * as an observer of the client's status observable. Each status change then goes through update
 * into toastError. Only one connection is kept at a time, because connect ends the current one
 * before creating a new one. onDestroy disconnects, unregisters the observer and drops the client,
 * in that order.
 */
package com.talmefen.tvatv.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.EService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.talmefen.yaokong.communication.Client;
import com.talmefen.yaokong.communication.Proxy;

import java.util.Observable;
import java.util.Observer;


@EService
public class RemoteService extends Service
implements IRemoteClientService, Observer
{
	private static final String TAG = RemoteService.class.getSimpleName();


	//需要一个Controller, 里面处理所有的网络
	Client client;			/*当前对象*/
	
	Client.Connection connection;		/*当前存在的Connection*/


	/**
	 * Must run before any status change is expected, since registering here is the only way
	 * updates reach update().
	 */
	@AfterInject
	void onReady(){
		if(client == null){
			client = new Client(this);
		}
		client.getClientStatusObservable().addObserver(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A fresh binder per bind holds no state of its own, so every bound client acts on this
		// service's shared client and connection fields.
		return new MyBinder();
	}


	@Override
	public Client getClient() {
		return client;
	}


	/**
	 * Status codes other than the four errors below produce no toast. It is posted to the UI thread
	 * because observer updates may arrive from a network thread.
	 */
	@UiThread
	void toastError(int errStat){
		String msg = null;
		 if(errStat == Client.ERR_UnknownHost){
				msg = getString(R.string.err_no_rute_to_host);		
		}
		else if(errStat == Client.ERR_IO){
			msg = getString(R.string.err_io);			
		}
		else if(errStat == Client.ERR_PORT_BIND){
			msg = getString(R.string.err_address_port_already_use);
		}
		else if(errStat == Client.ERR_UNKOWN){
			msg = getString(R.string.err_unkown);
		}
		 
		 if(msg != null){
			 Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		 }
	}

	@Override
	public void connect(Proxy.ServerInfo serverInfo) {
		//先断开..
		if(connection != null){
			connection.end();
		}
		if(client != null){
			// createConnect may return null, in which case the old connection has already been
			// ended and the field ends up null, so nothing is started.
			connection = client.createConnect(serverInfo.ip);
			if(null!=connection){
				connection.setTargetServerName(serverInfo.deviceName);
				connection.start();
			}
		}
		
	}


	
	@Override
	public void onDestroy() {
		// Ends the connection while the client still exists, then removes the observer so a later
		// status change cannot call into a destroyed service.
		disconnect();
		if(client != null){
			client.getClientStatusObservable().deleteObserver(this);
			
			client = null;
		}
		super.onDestroy();
	}
	

	@Override
	public void disconnect() {
		if(connection != null){
			connection.end();
			// Clearing the field makes a second disconnect, such as the one in onDestroy, a no-op.
			connection = null;
		}
	}


	@Override
	public void update(Observable observable, Object aData) {
		// Observables of other types are ignored; only the status code is forwarded, and aData is
		// not used.
		if(observable instanceof Client.ClientStatusObservable){
			Client.ClientStatusObservable obs = (Client.ClientStatusObservable) observable;
			toastError(obs.getStat());
		}
	}

	//Binder
	public class MyBinder extends Binder implements IRemoteClientService{

		@Override
		public Client getClient() {
			return RemoteService.this.getClient();
		}


		@Override
		public void connect(Proxy.ServerInfo serverInfo) {
			RemoteService.this.connect(serverInfo);
		}


		@Override
		public void disconnect() {
			RemoteService.this.disconnect();
		}
		
	}
	


}
