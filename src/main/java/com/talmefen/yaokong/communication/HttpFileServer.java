/*
 * Serves one local directory over HTTP on port 8080 through NanoHTTPD and builds URLs for files
 * under it. If the root is missing, not a directory or unreadable, start returns early and leaves
 * server null, so stop does nothing.
 */
package com.talmefen.yaokong.communication;

import com.talmefen.util.NanoHTTPD;

import java.io.File;
import java.io.IOException;

public class HttpFileServer {
	
	NanoHTTPD server;
	int port = 8080;	
	/*
	 * 对外提供文件的根目录
	 */
	String rootPath;
	public HttpFileServer(String rootPath){
		this.rootPath = rootPath;
	}
	public void start(){
		File rootPathFileNode =new File(rootPath);		
		if(!rootPathFileNode.exists() || !rootPathFileNode.isDirectory() ||!rootPathFileNode.canRead()){
			return ;
		}
		try {
			server =new NanoHTTPD(port,rootPathFileNode);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void stop(){
		if(server != null){
			server.stop();
		}	
	}
	/**
	 * 获取实际的完整的文件URL
	 * @param f 实际的文件
	 * @return 文件的URL，不在根目录下时返回null
	 */
	public String getFileHttpUrl(String ip,File f){
		 
		String p= f.getAbsolutePath();
		// 查找失败返回-1
		if( p.indexOf(rootPath) == -1){
			return null;
		}
		
		return String.format("http://%s:%d/%s",ip,port,p.substring(rootPath.length()+1));
	}
	
	
	
}
