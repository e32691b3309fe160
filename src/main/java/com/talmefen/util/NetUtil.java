package com.talmefen.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's own address on the Wi-Fi network.
 */
public class NetUtil {
	Context context;

	public NetUtil(Context context) {
		this.context = context;
	}

	/**
	 * The Wi-Fi IPv4 address as a dotted string; WifiInfo keeps it with the first byte lowest.
	 */
	public String getLocalIp() {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
