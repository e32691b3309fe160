/*
 * Runs a LAN remote-control endpoint: one timer sends a UDP announcement to the local subnet every
 * second, and another starts a TCP listener on PORT_RECEIVE that gives each accepted client its
 * own reader thread. Reader threads treat the line "1" as a heartbeat, pass any other line to the
 * TcpMsgListener and answer "1". The client and processor maps, both keyed by client IP, are
 * shared by the listener, the reader threads and endReceive, and each map is locked by its own
 * synchronized blocks. Status codes, connection events and client-list changes go out through
 * three Observables that callers get from the getters.
 */
package com.talmefen.yaokong.communication;

import android.content.Context;
import android.util.Log;

import com.talmefen.util.NetUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

public class Server {
	private static final String TAG = "Remoter Server";
	private Context context;
	private NetUtil netUtil;
	/**
	 * Used both as the local bind port and as the destination port of each announcement.
	 */
	public static int PORT_BROADCAST = 30003;
	public static int PORT_RECEIVE = 30004;
	public static final int DEF_UDP_BROADCAST_HEART_BEAT = 1000;
	/**
	 * Period in ms of the listener timer; a tick that arrives while a listener is still accepting
	 * returns at once.
	 */
	public static final int DEF_TCP_LISTEN_RESTART = 30000;
	/**
	 * Milliseconds used both as the socket read timeout and as the largest allowed gap between
	 * heartbeats.
	 */
	public static final int DEF_TCP_LOSS = 10000; 

	/**
	 * Values passed through ServerStatusObservable; every error code is negative.
	 */
	public static final int STAT_OK						= 1;
	public static final int STAT_ERR_PORT_BIND_FAIL = -1;
	public static final int STAT_ERR_UNKOWN					= -2;
	public static final int STAT_ERR_IO					= -3;
	public static final int STAT_ERR_NO_NETWORK					= -4;
	
	/**
	 * Event codes sent together with a client or local IP through ServerEventObservable.
	 */
	public static final int ENT_NETWORK_CHANGED 						= 1;
	public static final int ENT_CONNECTION_ADD							= 2;
	public static final int ENT_CONNECTION_LOSS							= 3;
	
	public Server(Context ctx) {
		context = ctx;
		netUtil = new NetUtil(context);
	}

	private Timer tReceiver = null;
	private boolean bReceiveRunning = false;
	/**
	 * Cleared by endReceive so that the accept loop ends.
	 */
	private boolean bReceivelooping = true;

	/**
	 * Keyed by host address only, so a second connection from the same IP replaces the earlier
	 * entry.
	 */
	private HashMap<String, ConnectedClientInfo> mapClients = new HashMap<String, ConnectedClientInfo>();
	private HashMap<String, RequestProcessor> mapRequestProcessor = new HashMap<String, RequestProcessor>();
	private ServerSocket serverSocket = null;

	public static class ConnectedClientInfo {
		public ConnectedClientInfo() {
		}

		public ConnectedClientInfo(String aip, int aport) {
			ip = aip;
			port = aport;
		}

		public String ip;
		public int port;

		@Override
		public boolean equals(Object obj) {
			boolean ret = false;
			if (obj instanceof ConnectedClientInfo) {
				ConnectedClientInfo c = (ConnectedClientInfo) obj;
				// Equal only when both ip and port match.
				ret = c.ip.equals(ip) && c.port == port ? true : false;
			}
			return ret;
		}

		@Override
		public String toString() {
			return "ConnectedClient[" + ip + ":" + port + "]";
		}
	};

	/**
	 * Each run clears old state, binds the port and accepts until an IOException occurs;
	 * endReceive closes serverSocket, so accept throws and the run ends through the catch with
	 * STAT_ERR_IO.
	 */
	private Runnable receiveRun = new Runnable() {
		public void run() {
			if(bReceiveRunning) return;
			bReceiveRunning = true;

			Log.i(TAG, "Start TCP listen thread.");
			try {
				synchronized(mapClients){
					mapClients.clear();
				}
				clearRequestProcessors();
				// 监听端⼝
				serverSocket = new ServerSocket(PORT_RECEIVE);
				sendServerStat(STAT_OK);
				while(bReceivelooping){
					// Blocks until a client connects.
					Socket clientsocket = serverSocket.accept();
					String ipkey = clientsocket.getInetAddress().getHostAddress();
					int port = clientsocket.getPort();
					ConnectedClientInfo info = new ConnectedClientInfo(ipkey, port);
					synchronized(mapClients){
						mapClients.put(ipkey, info);
					}
					Log.i(TAG, "TCP receive: "+ipkey+" connected.");
					RequestProcessor reqproc = new RequestProcessor(ipkey, clientsocket);
					synchronized(mapRequestProcessor){
						mapRequestProcessor.put(ipkey, reqproc);
					}
					reqproc.start();
					// Publishes the map's values view, not a copy.
					sendClientList(mapClients.values());
				}
			} catch (IOException e) {
				e.printStackTrace();
				sendServerStat(STAT_ERR_IO);
			}
			finally{
				if(serverSocket!=null){
					try {
						serverSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reset so that a later timer tick can bind and listen again.
			bReceiveRunning = false;
			Log.v(TAG, "End TCP listen thread.");
		}
	};
	
	public void setTcpMsgListener(TcpMsgListener listener){
		tcpMsgListener = listener;
	}

	/**
	 * Does nothing while a timer exists. The first tick runs at once, then one every 30000 ms, so
	 * a listener that failed, for example on a busy port, is retried about 30 s later.
	 */
	public void startReceive() {
		if (tReceiver != null) return;
		tReceiver = new Timer();
		bReceivelooping = true;
		tReceiver.schedule(new TimerTask() {
			public void run() {
				receiveRun.run();
			}
		}, 0, DEF_TCP_LISTEN_RESTART);
	}

	/**
	 * The processors are stopped and the loop flag cleared before the socket is closed, so the
	 * closing does not lead to a new accept.
	 */
	public void endReceive() {
		if (tReceiver != null) {
			synchronized(mapClients){
				mapClients.clear();
			}
			clearRequestProcessors();
			bReceivelooping = false;
			tReceiver.cancel();
			tReceiver = null;
			try {
				if(serverSocket!=null) serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * stop closes each socket, so its blocked readLine throws and its thread ends; the later
	 * removeDeadedRequestProcessor call then finds the maps already cleared.
	 */
	private void clearRequestProcessors(){
		synchronized(mapRequestProcessor){
			if(mapRequestProcessor.size()>0){
				for(RequestProcessor one : mapRequestProcessor.values()){
					one.stop();
				}
				mapRequestProcessor.clear();
			}
		}
		sendClientList(mapClients.values());
	}
	
	/**
	 * HashMap.values is a view, so the returned collection keeps changing as clients connect and
	 * leave.
	 */
	public Collection<ConnectedClientInfo> getConnectedClients(){
		synchronized(mapClients){
			return mapClients.values();
		}
	}
	
	/**
	 * Removes the entries of an ended processor only; a newer connection from the same address keeps
	 * its own.
	 */
	private void removeDeadedRequestProcessor(String ipkey, RequestProcessor reqproc){
		synchronized(mapRequestProcessor){
			if(mapRequestProcessor.get(ipkey)==reqproc){
				mapRequestProcessor.remove(ipkey);
			}
		}
		synchronized(mapClients){
			if(new ConnectedClientInfo(ipkey, reqproc.socket.getPort()).equals(mapClients.get(ipkey))){
				mapClients.remove(ipkey);
			}
		}
		sendClientList(mapClients.values());
	}

	/**
	 * Serves one accepted socket on its own thread, which start launches; stop or a failed read
	 * ends it.
	 */
	class RequestProcessor implements Runnable {
		public RequestProcessor(String ipKey, Socket sock){
			socket = sock;
			// Field initializers have already run, so th is null here and a thread is created
			// every time.
			if(th==null){
				th = new Thread(this);
			}
			key = ipKey;
		}
		private String key = "";
		private Thread th = null;
		private Socket socket;
		private boolean running = true;
		
		public void start(){
			th.start();
		}
		
		/**
		 * Closing the socket unblocks readLine with an exception, which ends run even while it
		 * waits for input.
		 */
		public void stop(){
			running = false;
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void run() {
			// Ends at once if the listener has stopped between accept and start.
			if(!bReceiveRunning||socket==null||!socket.isConnected()){
				removeDeadedRequestProcessor(key, this);
				return;
			}
			running = true;
			InetAddress address = socket.getInetAddress();
			String from_ip = address.getHostAddress();
			Log.v(TAG, "New client connected @ "+address.toString());
			sendEvent(ENT_CONNECTION_ADD, from_ip);
			BufferedReader in = null;
			PrintWriter out = null;
			try {
				// A client silent for DEF_TCP_LOSS ends readLine with a timeout.
				socket.setSoTimeout(DEF_TCP_LOSS);
				InputStream nis = socket.getInputStream();
				in = new BufferedReader(new InputStreamReader(nis));
				out = new PrintWriter(socket.getOutputStream(), true);
				// Time of the last heartbeat; other messages do not update it.
				long last_head_set_time = System.currentTimeMillis();
				while (running) {
					String msg = in.readLine();
					if(msg==null) break;
					if(msg.equals("1")){ // heart beat
						long cur_time = System.currentTimeMillis();
						// Example: heartbeats at 0 ms and 12000 ms give a gap of 12000, which is
						// over 10000, so the loop ends.
						if(cur_time - last_head_set_time > DEF_TCP_LOSS){
							Log.v(TAG, "Client conection loss @"+from_ip);
							running = false;
						}
						last_head_set_time = cur_time;
						continue;
					}

					if(tcpMsgListener!=null){
						tcpMsgListener.onReceived(from_ip, msg);
					}
					// Every line that is not a heartbeat is acknowledged with "1".
					out.println("1");
					out.flush();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			finally{
				// Errors raised while closing are ignored.
				try{
					if(in!=null)in.close();
					if(out!=null)out.close();
				}
				catch(Exception e3){
				}
			}
			Log.v(TAG, "TCP client disconnected @ "+(address==null ? "null" : address.toString()));
			// Sent on every exit after setup, including a read timeout, end of stream and stop().
			sendEvent(ENT_CONNECTION_LOSS, from_ip);
			removeDeadedRequestProcessor(key, this);
		}
	}

	private Timer tBroadcast = null;
	private boolean broadcastRunning = false;
	/**
	 * Holds the last address reported, so ENT_NETWORK_CHANGED fires only when the IP changes,
	 * apart from a missing IP, which is reported on every tick.
	 */
	String lastIp = null;
	/**
	 * Each tick binds a new DatagramSocket to PORT_BROADCAST, sends one packet and closes it; the
	 * broadcastRunning flag skips a tick while the previous one still runs.
	 */
	private Runnable broadcastRun = new Runnable() {
		@Override
		public void run() {
			if(broadcastRunning)return;
			broadcastRunning = true;
			
			String ip = getLocalIp();
			if(ip==null){
				sendEvent(ENT_NETWORK_CHANGED, "");
				lastIp = "";
			}
			else if(!ip.equals(lastIp)){
				sendEvent(ENT_NETWORK_CHANGED, ip==null?"":ip);
				lastIp = (ip==null?"":ip);
			}
			
			// An empty string comes from getLocalIp when there is no NetUtil.
			if(ip==null||ip.equals("")){
				broadcastRunning = false;
				sendServerStat(STAT_ERR_NO_NETWORK);
				return;
			}

			DatagramSocket server = null;
			try {
				server = new DatagramSocket(PORT_BROADCAST);
				int loc = ip.lastIndexOf(".");
				displayName = "TVA_TV@"+ip.substring(loc+1);
				// subnet broadcast address: last octet replaced by 255
				String bcIp = ip.substring(0, loc+1) + "255";
				
				InetAddress broadcastAddress = InetAddress.getByName(bcIp);
				String msg = Proxy.generateBroadcastMsg(getMacNumber(), getDisplayName());
				// Encoded with the platform default charset.
				byte[] data = msg.getBytes();
				DatagramPacket packet = new DatagramPacket(data, data.length, broadcastAddress,
						PORT_BROADCAST);
				server.send(packet);
				sendServerStat(STAT_OK);
			} catch (SocketException e) {
				e.printStackTrace();
				// BindException is the SocketException raised when the port is already taken.
				if(e instanceof BindException){
					sendServerStat(STAT_ERR_PORT_BIND_FAIL);
				}
				else{
					sendServerStat(STAT_ERR_UNKOWN);
				}
			} catch (IOException e) {
				e.printStackTrace();
				sendServerStat(STAT_ERR_IO);
			}
			finally{
				if(server!=null) server.close();
			}
			broadcastRunning = false;
		}
	};

	/**
	 * Does nothing while a timer exists; the first tick runs at once, then one every 1000 ms.
	 */
	public void startBroadcast() {
		if (tBroadcast != null) return;
		tBroadcast = new Timer();
		tBroadcast.schedule(new TimerTask() {
			public void run() {
				broadcastRun.run();
			}
		}, 0, DEF_UDP_BROADCAST_HEART_BEAT);
	}

	public void endBroadcast() {
		if (tBroadcast != null) {
			// Stops later ticks; a tick already running finishes.
			tBroadcast.cancel();
			tBroadcast = null;
		}
	}

	/**
	 * "12345678" until setMacNumber is called.
	 */
	public String getMacNumber() {
		return macNumber;
	}

	public String getLocalIp() {
		return netUtil != null ? netUtil.getLocalIp() : "";
	}

	private String macNumber = "12345678";

	public void setMacNumber(String macNumber) {
		this.macNumber = macNumber;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	private String displayName = "Talmefen";

	public String getDisplayName() {
		return displayName;
	}
	
	boolean ok = false;
	
	ServerStatusObservable serverStatusObservable = new ServerStatusObservable();
	ServerEventObservable serverEventObservable = new ServerEventObservable();
	ConnectedClientListObservable connectedClientListObservable = new ConnectedClientListObservable();
	
	/**
	 * Each of these helpers overwrites fields of a single shared observable and then notifies;
	 * observers run on the calling timer or client thread and read the values through the getters.
	 */
	private void sendServerStat(int stat){
		serverStatusObservable.stat = stat;
		serverStatusObservable.notifyChange();
	}
	
	private void sendEvent(int evt, String ip){
		serverEventObservable.event = evt;
		serverEventObservable.targetIp = ip;
		serverEventObservable.notifyChange();
	}
	
	private void sendClientList(Collection<ConnectedClientInfo> clients){
		connectedClientListObservable.list = clients;
		connectedClientListObservable.notifyChange();
	}
	
	public class ServerStatusObservable extends Observable{
		String serverIp = "";
		int stat;
		public int getStat(){
			return stat;
		}
		public String getServerIp(){
			return serverIp;
		}
		public void notifyChange(){
			// setChanged must come first, because notifyObservers does nothing unless the
			// observable is marked changed.
			super.setChanged();
			super.notifyObservers();
		}
	}
	
	public class ServerEventObservable extends Observable{
		String targetIp = "";
		int event;
		public int getEvent(){
			return event;
		}
		public String getTargetIp(){
			return targetIp;
		}
		public void notifyChange(){
			this.setChanged();
			this.notifyObservers();
		}
	}
	
	public class ConnectedClientListObservable extends Observable{
		Collection<ConnectedClientInfo> list; 
		public Collection<ConnectedClientInfo> getList(){
			return list;
		}
		public void notifyChange(){
			this.setChanged();
			this.notifyObservers();
		}
	}
	
	public ServerStatusObservable getServerStatusObservable(){
		return serverStatusObservable;
	}
	
	public ServerEventObservable getServerEventObservable(){
		return serverEventObservable;
	}
	public ConnectedClientListObservable getConnectedClientListObservable(){
		return connectedClientListObservable;
	}
	
	/**
	 * Called on the client's reader thread once for each line that is not a heartbeat, before the
	 * "1" reply is sent.
	 */
	public static interface TcpMsgListener{
		public void onReceived(String ipfrom, String msg);
	}
	TcpMsgListener tcpMsgListener;
}
