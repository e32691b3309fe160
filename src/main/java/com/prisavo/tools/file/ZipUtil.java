/*
 * Unpacks a zip file on disk into a target folder, recreating its folders and files, and returns
 * true only when every entry was processed without an I/O error. Entry names come from a
 * ZipInputStream read over the file, while each file's bytes are read from a ZipFile opened on the
 * same file. Any entry whose path would resolve outside the target folder is skipped.
 */
package com.prisavo.tools.file;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 压缩解压工具类ZipUtil，使用文件流的方式来进行
 */
public class ZipUtil {
	private static final String TAG = "ZIP";
	
    /**   
     * 解压缩一个文件   
     *   
     * @param zipFile      压缩文件   
     * @param saveFile     解压缩的目标目录   
     * @return 解压成功返回true，否则返回false   
     */   
    public static boolean unzip(File zipFile, File saveFile){
        // Both public forms end in the private overload taking a File and a folder path.
        return unzip(zipFile,saveFile.getAbsolutePath());
    }   
    
    public static boolean unzip(String zipFilePath , String folderPath) {
    	File zipFile = new File(zipFilePath);
    	return unzip(zipFile,folderPath);
    }
    
    private static boolean unzip(File zipFile,String folderPath){
    	Log.d(TAG," unzip start time: "+System.currentTimeMillis());
    	boolean retrunResult = false;
        //如果zipFile不存在，直接返回
    	if(!zipFile.exists()){
    		retrunResult = false;
			System.err.println("Zip File is't exists!");
    	}
    	else
    	{
    		ZipFile zf;
			try {
				zf = new ZipFile(zipFile);
				ZipInputStream  inZip =  new  ZipInputStream (new  FileInputStream(zipFile)) ;  
		        ZipEntry zipEntry =  null ;  
		        while  ((zipEntry = inZip.getNextEntry()) !=  null ) {  
		            String zipEntryName = zipEntry.getName();
		            
		            String childzipFile= folderPath+"/"+zipEntryName;
		            File savechildzipFile = new File(childzipFile);
		            // isInside compares canonical paths, so an entry name such as ../x that climbs
		            // out of folderPath is logged and skipped instead of written.
		            if (!isInside(new File(folderPath), savechildzipFile)) {
		                Log.w(TAG, "skip entry outside target folder: " + zipEntryName);
		                continue;
		            }
		            if  (zipEntry.isDirectory()) {    
		                //获取部件的文件夹名   
		                System. out .println( "正在创建解压目录 - "  + zipEntryName);
		                
		                if (!savechildzipFile.exists()){    
		                	savechildzipFile.mkdirs();    
		                }

		            }  
		            else {
		            	System. out .println( "正在创建解压文件 - "  + zipEntryName);
		            	
		            	String curLevel;
		            	// The parent folder is cut from the joined path, so a file gets its
		            	// folders even when no folder entry came before it.
		            	curLevel = childzipFile.substring(0, childzipFile.lastIndexOf("/"));
		                
		            	File curLevelFile = new File(curLevel);
		            	if(!curLevelFile.exists()){
		            		curLevelFile.mkdirs();    
		                }
		            	if(!savechildzipFile.exists())
		        		{
		            		savechildzipFile.createNewFile();
		        		}
		        		
	            		
		        		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savechildzipFile));

		        	    // Bytes are read through the ZipFile by entry rather than from inZip; both
		        	    // handles stay open until the loop ends.
		        	    BufferedInputStream bi = new BufferedInputStream(zf.getInputStream(zipEntry));
		        	    byte readContent[] = new byte[1024];
		        		int readCount = bi.read(readContent);

		        	    while (-1 != readCount) {
		        	    	bos.write(readContent, 0, readCount);
		        	        readCount = bi.read(readContent);
		        	    }

		        	    bos.close();
		        	    bi.close();
		            }
		        }  
		        inZip.close();
		        zf.close();
		        Log.d(TAG, "unzip end time:" + System.currentTimeMillis());
		        retrunResult = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				retrunResult = false;
			} catch (IOException e) {
				e.printStackTrace();
				retrunResult = false;
			}
        }
		// False when the zip is missing or any I/O error occurs; files written before the error
		// remain on disk.
		return retrunResult;
    }

    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator stops a sibling with a longer name from matching: base /data/out
        // accepts /data/out/a but rejects /data/outer/a.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
