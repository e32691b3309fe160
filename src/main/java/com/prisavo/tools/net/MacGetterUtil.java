/*
 * Reads a device MAC address in one of two ways: by running a native getmac tool and returning its
 * console output, or by asking the Wi-Fi service. getMacInSocket returns null when the tool cannot
 * be found or its output cannot be read; getWifiMac returns null when there is no connection info.
 */
package com.prisavo.tools.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MacGetterUtil {
	
	public static String getMacInSocket(Context context){
		String mac = null;
		FileOperateUtil myUtil =FileOperateUtil.getFileOperateUtil(context);
		
		// The tool lives under the native root path. If it is absent it is copied from assets, and
		// execute permission is granted only right after that copy.
		File mac_tool = new File(myUtil.getRootNativePath()+"/getmac");
		if(!mac_tool.exists()){
			myUtil.moveSpecificAssetsFiles2Data(true, "native/getmac");
			if(!mac_tool.exists()){
				Log.e("mac", "file "+"/assets/native/getmac"+" isn't exist!");
				return mac;
			}else{
				CommandExecutor.changeFilesMode(mac_tool, "777");
			}
		}
		try {
			String command = mac_tool.getAbsolutePath();
			System.out.println(command);
			InputStream ins = CommandExecutor.getCommandConsoleWithBlock(command);
			// The whole console output is returned as read, without trimming; an I/O failure
			// leaves the result null.
			mac = IOUtils.toString(ins);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mac;
	}
	
	public static String getAMac(){
		return null;
	}
    /**获取wifi模块的地址*/
	public static String getWifiMac(Context context){
		System.out.println("getWifiMac");
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wInfo = wifi.getConnectionInfo();
		if(wInfo==null){
			return null;
		}else{
			return wInfo.getMacAddress();
		}
	}

}
