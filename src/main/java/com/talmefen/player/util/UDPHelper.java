package com.talmefen.player.util;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Observable;

/**
 * Receives the phone's voice-input datagrams (UTF-8 text) on PORT and hands each text to the
 * observers.
 */
public class UDPHelper extends Observable implements Runnable {
	private static final String TAG = UDPHelper.class.getSimpleName();
	public static final int PORT = 8989;
	private final WifiManager wifiManager;
	/**
	 * Volatile because stop() reads it from another thread.
	 */
	private volatile DatagramSocket socket;

	public UDPHelper(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	@Override
	public void run() {
		// Held while receiving so Wi-Fi does not filter out multicast datagrams. It is released in
		// finally.
		WifiManager.MulticastLock lock = wifiManager.createMulticastLock(TAG);
		lock.acquire();
		try {
			socket = new DatagramSocket(PORT);
			// One buffer serves every packet, and datagrams longer than 4096 bytes are cut to fit.
			byte[] buf = new byte[4096];
			while (!Thread.currentThread().isInterrupted()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				// Decodes only the received length, so bytes left over from a longer earlier
				// packet are not read.
				String msg = new String(p.getData(), 0, p.getLength(), "UTF-8");
				// Without setChanged, notifyObservers does nothing. Observers run on this thread
				// before the next receive.
				setChanged();
				notifyObservers(msg);
			}
		} catch (IOException e) {
			Log.e(TAG, "receive failed", e);
		} finally {
			if (socket != null) socket.close();
			lock.release();
		}
	}

	/** Closes the socket, which ends run(); interrupt its thread too, for a run() that has not made it yet. */
	public void stop() {
		DatagramSocket s = socket;
		if (s != null) s.close();
	}
}
