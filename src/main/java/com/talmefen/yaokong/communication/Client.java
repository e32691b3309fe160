/*
 * Discovers remote servers by listening for UDP broadcasts, and opens TCP connections to them.
 * Received server entries are kept in a map keyed by sender IP, each stamped with its arrival
 * time, and a cleanup timer drops stale ones. startListenServer starts both timers and
 * endListenServer stops them. createConnect returns an unstarted Connection; its start() opens the
 * streams, the reader thread and the heartbeat. Status codes, server-list changes and connection
 * changes reach callers only through the three Observable objects returned by the getters.
 */
package com.talmefen.yaokong.communication;

import android.content.Context;
import android.util.Log;

import com.talmefen.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Client
{
	private static final String TAG = "Remoter Client";
	private static final int PORT_SEND_VER_1 = 30002;
	private static final int LISTEN_PORT = Server.PORT_BROADCAST;
	private static final int PORT_SEND = Server.PORT_RECEIVE;
	/**
	 * Milliseconds used both as the period of the listen and cleanup timers and as the age after
	 * which a silent server is dropped.
	 */
	public static final int DEF_SERVER_LOSS = 10000;
	public static final int DEF_TCP_CONNECT_HEART_BEAT = 5000;// TCP连接的心跳包发包间隔
	
	/**
	 * Status codes published through clientStatusObservable: LISTEN_OK is positive and the errors
	 * are negative.
	 */
	public static  final int LISTEN_OK =1;
	public static  final int ERR_PORT_BIND =-1;
	public static  final int ERR_UNKOWN= -2;
	public static  final int ERR_IO = -11;
	public static  final int ERR_UnknownHost = -10;
	/**
	 * Starts at 0, which matches no code, so the first status is always published.
	 */
	private int lastStat = 0 ;
	
	private Context context;
	private Timer tListenServer = null;
	private Timer tClear = null;
	/**
	 * Keyed by sender IP, so a new broadcast from the same server replaces its entry and refreshes
	 * its time.
	 */
	private HashMap<String ,Proxy.ServerInfo> mapServers = new HashMap<String, Proxy.ServerInfo>();
	Set<String> serverKeys;
	private boolean bsearchRunning = false;// 线程是否正在运行
	private boolean listenThreadRunning = true;// 线程是否需要停止
	/**
	 * Runs on the tListenServer Timer thread and blocks there in its receive loop, so the next
	 * scheduled tick runs only after this loop returns, for example after a bind failure.
	 */
	private Runnable searchServerRun = new Runnable() {
		
		@Override
		public void run() {
			// Guards against a second concurrent run, which would fail to bind the same port.
			if (bsearchRunning) {
				return;
			}
			bsearchRunning = true;
			DatagramSocket recv = null;
			try {
				recv = new DatagramSocket(LISTEN_PORT);
				Log.v(TAG, "Start udp listen thread");
				sendClientStat(LISTEN_OK);
				notifyServerListChange();
				
				while (listenThreadRunning == true) {
					try {
						// receive truncates datagrams longer than 256 bytes to this buffer.
						byte[] buf = new byte[256];
						DatagramPacket p= new DatagramPacket(buf, buf.length);
						recv.receive(p);
						String msg = new String (p.getData(),0,p.getLength());
						String ip = p.getAddress().getHostAddress();
						Proxy.ServerInfo o = Proxy.parseBroadcastMsg(msg);
						// Messages that parseBroadcastMsg cannot parse yield null and are skipped.
						if (o==null) continue ;
						// 客户端提示将有个线程定时检测
						if ( o.version == 2) {
							o.ip = ip;
							o.time = System.currentTimeMillis();
							synchronized (mapServers) {
								mapServers.put(o.ip, o);
							}
							notifyServerListChange();
						}
					} catch (IOException ioe) {
						// nothing
					}
				}
			} catch (SocketException se) {
				se.printStackTrace();
				// BindException means the port is already taken and maps to ERR_PORT_BIND; any
				// other socket error maps to ERR_UNKOWN.
				if (se instanceof BindException) {
					// port in use
					sendClientStat(ERR_PORT_BIND);
				} else {
					sendClientStat(ERR_UNKOWN);
				}
			} finally {
				if (recv !=null)recv.close();  
			}
			Log.v(TAG, "udp listen finished");
			// Clearing the flag lets a later timer tick start a fresh loop.
			bsearchRunning = false;
		}
	};

	private ServerListChangedObservable  serverListChangedObservable = new ServerListChangedObservable();
	private ClientStatusObservable clientStatusObservable = new ClientStatusObservable();
	private TcpConnectionChangedObservable tcpConnectedObservable=new TcpConnectionChangedObservable();
	
	public Client(Context context) {
		this.context = context;
	}

	@Override
	protected void finalize() throws Throwable {
		endListenServer();
		super.finalize();
	}
	
	/**
	 * Returns null after publishing ERR_UnknownHost or ERR_IO on failure; on success the
	 * Connection must still be started before send works.
	 */
	public Connection createConnect(String serverIp) {
		Socket socket = null;
		try {
			socket = new Socket(InetAddress.getByName(serverIp), PORT_SEND);

		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			sendClientStat(ERR_UnknownHost);
		} catch (IOException e) {
			e.printStackTrace();
			sendClientStat(ERR_IO);
		}

		return socket == null ? null : new Connection(socket);

	}
	/**
	 * Binds local port PORT_SEND_VER_1 and sends to that same port on ip; returns false on any
	 * socket, lookup or IO error, including when that local port is already bound.
	 */
	public boolean sendUdpMsg(String ip, String msg) {
		DatagramSocket udp = null;
		try {
			udp = new DatagramSocket(PORT_SEND_VER_1);
			byte[] data = msg.getBytes();
			
			InetAddress inet = InetAddress.getByName(ip);
			DatagramPacket p = new DatagramPacket(data, data.length, inet,
					PORT_SEND_VER_1);
			udp.send(p);
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (udp != null)
				udp.close();
		}
	}
	public class ClientStatusObservable extends Observable {
		int stat;

		public int getStat() {
			return stat;
		}

		public void notifyChanged() {
			super.setChanged();
			super.notifyObservers();
		}
	};
	private void sendClientStat(int stat) {
		// 重复的 LISTEN_OK 不再通知
		if (lastStat != stat || lastStat!=LISTEN_OK) {
			lastStat = stat;
			clientStatusObservable.stat = stat;
			clientStatusObservable.notifyChanged();
		}
	}

	/**
	 * Sets the flag first so a restart after endListenServer keeps the loop running; each timer is
	 * created only if absent, so repeated calls add none.
	 */
	public void startListenServer() {
		listenThreadRunning = true;
		
		if (tListenServer == null) {
			tListenServer = new Timer();
			tListenServer.schedule(new TimerTask() {
				@Override
				public void run() {
					searchServerRun.run();
				}
			}, 0, DEF_SERVER_LOSS);
		}
		if (tClear == null) {
			tClear = new Timer();
			tClear.schedule(new TimerTask() {
				@Override
				public void run() {
					clearDeadItem();
				}
			}, 0, DEF_SERVER_LOSS);
		}
	}

	/**
	 * Nulls the timers so startListenServer can create them again; a loop blocked in receive exits
	 * only after its next packet arrives.
	 */
	public void endListenServer() {
		if (tListenServer != null) {
			listenThreadRunning = false;
			tListenServer.cancel();
			tListenServer = null;
		}
		if (tClear != null) {
			tClear.cancel();
			tClear = null;
		}
	}

	/**
	 * HashMap.values() is a live view, not a snapshot.
	 */
	private Collection<Proxy.ServerInfo> getServersList() {
		synchronized (mapServers) {
			return mapServers.values();
		}
	};

	/**
	 * Collects keys first and removes them afterwards, since removing while iterating values()
	 * would throw ConcurrentModificationException. Example: time 1000 and now 12000 give 11000 >
	 * 10000, so the entry is dropped. Observers are notified on every run, even when nothing was
	 * removed.
	 */
	private void clearDeadItem() {
		HashSet<String> need_clear = new HashSet<String>();
		long now = System.currentTimeMillis();
		for (Proxy.ServerInfo one : mapServers.values()) {
			if (Math.abs(now - one.time) > DEF_SERVER_LOSS) {
				need_clear.add(one.ip);
				Log.v(TAG, "clearDeadItem@" + one.ip);
			}
		}
		for (String one : need_clear) {
			mapServers.remove(one);
		}
		notifyServerListChange();
	}

	public boolean hasServerIp(String ip) {
		return mapServers.containsKey(ip);
	}

	public String getLocalIp() {
		NetUtil ut = new NetUtil(context);
		return ut.getLocalIp();
	}
	/**
	 * Observers read the refreshed collection through getList inside their update call.
	 */
	protected void notifyServerListChange() {
		serverListChangedObservable.list = getServersList();
		serverListChangedObservable.notifyChanged();
	}
	public ServerListChangedObservable getServerListChangedObservable() {
		return serverListChangedObservable;
	}

	public ClientStatusObservable getClientStatusObservable() {
		return clientStatusObservable;
	}

	public TcpConnectionChangedObservable getTcpConnectionChangedObservable() {
		return tcpConnectedObservable;
	}
	public class ServerListChangedObservable extends Observable {
		Collection<Proxy.ServerInfo> list;

		public Collection<Proxy.ServerInfo> getList() {
			return list;
		}

		public void notifyChanged() {
			super.setChanged();
			super.notifyObservers();
		}
	};

	/**
	 * TCP 连接情况监视器
	 */
	public  class TcpConnectionChangedObservable extends Observable
	{
		/**
		 * Written by Connection.run: set when a connection's reader starts, and cleared when that
		 * same connection ends.
		 */
		Connection connection;
		String targetIp;

		public Connection getConnection(){
			return connection;
		}
		public String getTargetIp(){
			return targetIp;
		}
		public void notifyChanged(){
			super.setChanged();
			super.notifyObservers();
		}
	}




	/**
	 * TCP 客户端连接
	 */
	public class Connection implements Runnable
	{		
		Socket socket;
		private InputStream is;
		private OutputStream os;
		String targetServerName ="";
		
		public String getTargetServerName() {
			return targetServerName;
		}
		public void setTargetServerName(String targetServerName) {
			this.targetServerName = targetServerName;
		}

		/**
		 * bStarted guards start, end and send; running stops the reader loop and the heartbeat.
		 */
		private boolean bStarted = false;
		boolean running = false;
		Timer heartBeat = null;
		
		public Connection(Socket socket)
		{
			this.socket = socket;
		}

		
		public String getServerIp(){
			return socket.getInetAddress().getHostAddress();
		}


		@Override
		public void run()
		{
			// is stays null unless start() opened the streams, so the thread does nothing and
			// notifies no one.
			if (is != null)
			{
				String ip = socket.getInetAddress().getHostAddress();
				tcpConnectedObservable.targetIp = ip;
				tcpConnectedObservable.connection = this;
				
				tcpConnectedObservable.notifyChanged();
				Log.v(TAG, "connect started");
				try
				{
					// 读空输入直到连接关闭
					while( running && is.read() != -1 )
					{
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				running = false;
				Log.v(TAG, "connect ended");
				
				// While this is still the current connection, clearing both fields before notifying
				// tells observers the connection is gone; a newer connection is left as it is.
				if (tcpConnectedObservable.connection == this)
				{
					tcpConnectedObservable.targetIp = null;
					tcpConnectedObservable.connection = null;
					
					tcpConnectedObservable.notifyChanged();
				}
			}
		}
		/**
		 * 开始线程、开始心跳
		 */
		public void start()
		{
			// A second start call does nothing.
			if(bStarted)
				return ;
			
			running = true;
			try
			{
				//直接在这里造流
				os = socket.getOutputStream();
				is = socket.getInputStream();
				new Thread(this).start();
			}
			catch (IOException e)
			{
				running = false;
				e.printStackTrace();
				
				// 发IO异常
				sendClientStat(ERR_IO);
				return ;
			}
			
			// Sends "1\n" immediately and then every DEF_TCP_CONNECT_HEART_BEAT ms; it locks os
			// like send does, so heartbeat and data lines never interleave, and write errors are
			// only printed.
			heartBeat = new Timer();
			heartBeat.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					if( os != null && running)
						synchronized (os)
						{
							try
							{	
								os.write("1\n".getBytes());
								os.flush();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
				}
			}, 0, DEF_TCP_CONNECT_HEART_BEAT);
			
			bStarted = true;
		}
		
		/**
		 * 结束线程、结束心跳
		 */
		public void end()
		{
			// running is cleared even when the connection was never started; closing the socket
			// unblocks the reader in run, which then clears and notifies tcpConnectedObservable.
			running = false;
			if( bStarted == false)
				return;

			try
			{
				heartBeat.cancel();
				os.close();
				socket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			bStarted = false;
		}

		/**
		 * Appends a newline to data and returns true only after the write and flush succeed;
		 * before start, after end, or on an IO error it returns false.
		 */
		public boolean send(String data)
		{
			boolean bRet = false;

			if(bStarted && os != null && running )
			{

				synchronized (os)
				{
					try
					{
						os.write((data+"\n").getBytes());
						os.flush();
						bRet = true;
						Log.d(TAG, "Client send >>>>" + data);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
				}
				
			}
			
			return bRet;
		}
	}
}
