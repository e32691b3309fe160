/*
 * Copies an app asset, a local file URI or a web address into a named file inside a folder,
 * creating the folder first when it is missing. The prefix of the source path picks the branch.
 * Each branch streams everything with IOUtils.copy, then closes both streams in a finally block.
 */
package com.prisavo.tools.net;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class DownloadeUtil {

	public static void download(Context context,String sourcePath,String fileFolder , String fileName,Boolean isAutoDownload) throws IOException{
		Log.d("Downloader",  "Downloading "+sourcePath+" into "+fileFolder+"/"+fileName);
		File dir = new File(fileFolder);
		if(!dir.exists()){
			Log.d("Downloader", "directory "+fileFolder+" created");
			dir.mkdirs();
		}
		File f = new File(fileFolder, fileName);

		// An existing target is kept only when isAutoDownload is false; true always overwrites it.
		if(isAutoDownload==false&&f.exists()){
			Log.d("DownloaderPlugin","File already exist,we don't overwrite it!");
			return;
		}

		FileOutputStream fos = new FileOutputStream(f);
		
		if(sourcePath.startsWith("file:///android_asset/")){//assets 中的文件
			sourcePath = sourcePath.substring("file:///android_asset/".length());
			InputStream ins = context.getAssets().open(sourcePath);
			try{
				IOUtils.copy(ins, fos);
			}finally{
				fos.close();
				ins.close();
			}
		}else if(sourcePath.startsWith("file://")){//file://具体目录
			InputStream ins = new FileInputStream(new File(URI.create(sourcePath)));
			try{
				IOUtils.copy(ins, fos);
			}finally{
				fos.close();
				ins.close();
			}
		}else{//url 直接下载文件
			// Any other source is fetched with a plain GET; an HTTP error status makes
			// getInputStream throw an IOException, which reaches the caller.
			URL url = new URL(sourcePath);
			HttpURLConnection ucon = (HttpURLConnection)url.openConnection();

			ucon.setRequestMethod("GET"); 
			ucon.setDoOutput(false); 
			ucon.connect(); 
			Log.d("Downloader",  "Download start");
			//读取到剩余内容
			InputStream ins = ucon.getInputStream();
			try{
				IOUtils.copy(ins, fos);
			}finally{
				fos.close();
				ins.close();
			}
		}
	}
}
