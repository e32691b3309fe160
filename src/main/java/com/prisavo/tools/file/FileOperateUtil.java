/*
 * Copies the app's own assets out of its installed package file into a private app directory and
 * reports where they landed. The moveAssetsFiles2Data and moveSpecificAssetsFiles2Data methods
 * take the package path from ApplicationInfo.sourceDir and call Extract or ExtractSpecifixFiles.
 * Those open the package as a zip and write each non-directory entry under assets, or
 * assets/<path>, beneath the folder from getDir(packageName). They return the target folder path,
 * or null after an I/O error, and the progress forms then fire finish followed by success or
 * failure. The root path getters derive the html, native and cache folder paths from that same
 * base and cache them statically.
 */
package com.prisavo.tools.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.prisavo.tools.IOperaterFinishedNotice;
import com.prisavo.tools.IOperaterProgressNotice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * <pre>
 * 类FileOperateUtil
 * 本地文件放在： /data/data/包名/app_包名/assets
 * 此工具提供了将资源文件夹assets下的文件拷贝进
 * /data/data/包名/app_包名/assets下
 * 
 * 		app_包名 目录
 * 			assets 目录
 * 				html 目录
 * 				native 目录
 * 				cache 目录
 * </pre>
 */

public class FileOperateUtil {
	private static final boolean DEBUG = true;
	private static final String TAG = "FileOperateUtil";
	private Context mCon = null;
	/**
	 * Static caches filled by the getters on first use; they outlive any one instance and are kept
	 * for the life of the process.
	 */
	private static String rootPath = null;
	private static String rootNativePath = null;
	private static String rootHtmlPath = null;
	private static String rootCachePath=null;
	/**
	 * Single shared instance; only the Context passed on the first getFileOperateUtil call is
	 * kept, and later arguments are not used.
	 */
	private static FileOperateUtil myUtil = null;

	/**
	 * 记录 类日志
	 * @param value
	 */
	private static void log(String value){
		if(DEBUG){
			Log.d(TAG, value);
		}
	}

	private FileOperateUtil(Context _mCon){
		this.mCon = _mCon;
	}
	
	public static FileOperateUtil getFileOperateUtil(Context _mCon){
		if(myUtil==null){
			myUtil = new FileOperateUtil(_mCon);
		}
		return myUtil;
	}
	
	/**
	 * 得到SDcard路径
	 * @return SDcard路径
	 */
	public String getSdcardPath()
	{
		return Environment.getExternalStorageDirectory().toString();
	}
	
	/**
	 * 
	 * 移动assets目录下所有的文件到程序内部生成的/data/data/包名/app_包名/assets目录下
	 * 
	 * @param isForceMove 是否强制移动
	 * @return
	 */
	public String moveAssetsFiles2Data(boolean isForceMove)
	{
		// Passes callbacks with empty bodies so the progress form does the work with nobody
		// listening.
		return moveAssetsFiles2Data(isForceMove, new IOperaterProgressNotice(){
			@Override
			public void onOperaterFinish() {
			}

			@Override
			public void onOperaterSuccess() {
			}

			@Override
			public void onOperaterFailure() {
			}
			
		});
	}
	
	/**
	 * 移动assets目录下所有的文件到程序内部生成的/data/data/包名/app_包名/assets目录下
	 * @param isForceMove 是否强制移动
	 * @param notices
	 * @return 
	 * @deprecated 请使用 
	 * moveAssetsFiles2Data(boolean isForceMove, IOperaterProgressNotice notices)
	 */
	@Deprecated
	public String moveAssetsFiles2Data(boolean isForceMove, IOperaterFinishedNotice notices)
	{
		ApplicationInfo info = mCon.getApplicationInfo();
    	// sourceDir is the installed package file, a zip whose asset entries have names beginning
    	// with assets/.
    	String resultPath = Extract(info.sourceDir, mCon.getPackageName(),isForceMove); 
    	if(notices!=null)
    	{
    		notices.onOperaterFinish();
    	}
    	return resultPath;
	}
	
	/**
	 * 移动assets目录下所有的文件到程序内部生成的/data/data/包名/app_包名/assets目录下
	 * @param isForceMove 是否强制移动
	 * @param notices
	 * @return 
	 */
	public String moveAssetsFiles2Data(boolean isForceMove, IOperaterProgressNotice notices)
	{
		ApplicationInfo info = mCon.getApplicationInfo();
    	String resultPath = Extract(info.sourceDir, mCon.getPackageName(),isForceMove); 
    	if(notices!=null)
    	{
    		notices.onOperaterFinish();
    		// Finish always fires first, then exactly one of success or failure.
    		reportResult(resultPath, notices);
    	}
    	return resultPath;
	}
	
	/**
	 * 移动assets某个目录下的文件到程序内部生成的/data/data/包名/app_包名/assets目录下
	 * 
	 * @param isForceMove 是否强制移动
	 * @param path 默认从assets目录下去找
	 * @return
	 */
	public String moveSpecificAssetsFiles2Data(boolean isForceMove, String path)
	{
		return moveSpecificAssetsFiles2Data(isForceMove, path ,new IOperaterProgressNotice(){
			@Override
			public void onOperaterFinish() {
			}

			@Override
			public void onOperaterSuccess() {
			}

			@Override
			public void onOperaterFailure() {
			}
			
		});
	}
	
	/**
	 * 移动assets某个目录下的文件到程序内部生成的/data/data/包名/app_包名/assets目录下
	 * @param isForceMove 是否强制移动
	 * @param path 默认从assets目录下去找
	 * @param notices
	 * @return 
	 */
	public String moveSpecificAssetsFiles2Data(boolean isForceMove, String path, IOperaterFinishedNotice notices)
	{
		ApplicationInfo info = mCon.getApplicationInfo();
    	String resultPath = ExtractSpecifixFiles(info.sourceDir, mCon.getPackageName(),path, isForceMove); 
    	if(notices!=null)
    	{
    		notices.onOperaterFinish();
    	}
    	return resultPath;
	}
	
	/**
	 * 移动assets某个目录下的文件到程序内部生成的/data/data/包名/app_包名/assets目录下
	 * @param isForceMove 是否强制移动
	 * @param path 默认从assets目录下去找
	 * @param notices
	 * @return 
	 */
	public String moveSpecificAssetsFiles2Data(boolean isForceMove, String path, IOperaterProgressNotice notices)
	{
		ApplicationInfo info = mCon.getApplicationInfo();
    	String resultPath = ExtractSpecifixFiles(info.sourceDir, mCon.getPackageName(),path, isForceMove); 
    	if(notices!=null)
    	{
    		notices.onOperaterFinish();
    		reportResult(resultPath, notices);
    	}
    	return resultPath;
	}

	/**
	 * 报告移动成功（目标文件或目录已在）或失败
	 */
	private static void reportResult(String resultPath, IOperaterProgressNotice notices)
	{
		// Success means a path came back and exists on disk, which also holds when extraction was
		// skipped because the folder was already there.
		if(resultPath!=null && new File(resultPath).exists())
		{
			notices.onOperaterSuccess();
		}
		else
		{
			notices.onOperaterFailure();
		}
	}
	
	
	/**
     * 从源文件解压到目标文件资源目录
     * @param sourceFile 压缩文件名
     * @param packageName 包名
     * @param isForceMove 是否强制移动
     */
    @Deprecated
    public String Extract(String sourceFile, String packageName,boolean isForceMove){
        String targetPath = null;
        String sourcePath = "assets";
        // getDir creates the folder if needed and names it app_ followed by packageName, so the
        // target becomes app_<package>/assets.
        File cacheDir = mCon.getDir(packageName,Context.MODE_PRIVATE);
        targetPath = cacheDir.getAbsolutePath() + "/" + sourcePath;
        File sourcePathFile = new File(targetPath);
        // Unless forced, an existing target folder is taken as already filled and its path is
        // returned without opening the zip.
        if(!sourcePathFile.exists() || isForceMove)
        {
        	try {
        		// Only the top folder is made here; deeper folders are made per file further down.
        		sourcePathFile.mkdir();
        		    
                ZipFile zipFile = new ZipFile(sourceFile);
                Enumeration<?> emu = zipFile.entries();
                while(emu.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)emu.nextElement();
                    String ename = entry.getName();
                    // Entry names are relative to the zip root, so this prefix test keeps only
                    // asset entries such as assets/html/index.html.
                    if (ename.startsWith(sourcePath)) {
	                    //目录无需单独处理，其下的文件还会被迭代到，父目录在写文件时建立。  
	                    if (entry.isDirectory()) {  
	                        continue;  
	                    }
	                    
	                    File destFile = new File(cacheDir+"/"+ename);	    	   
	                    System.out.println("destFile:"+destFile.getAbsolutePath());   
	                    File destinationParent = destFile.getParentFile();    
	                    //create the parent directory structure if needed 
	                    if (!destinationParent.exists()) {    
	                        destinationParent.mkdirs();    
	                    }   
	                    BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry), BUFFER);
	                    int currentByte;    
	                    // establish buffer for writing file    
	                    byte data[] = new byte[BUFFER];    
	                    // write the current file to disk    
	                    FileOutputStream fos = new FileOutputStream(destFile);    
	                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);    
	                      
	                    // read and write until last byte is encountered    
	                    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {    
	                        dest.write(data, 0, currentByte);    
	                    }    
	                    dest.flush();    
	                    dest.close();    
	                    is.close();
                    }
                }
            }
            catch(IOException e) {
            	// Any I/O error, even one partway through, makes the method return null, while
            	// files already written stay on disk.
            	targetPath = null;
                e.printStackTrace();
            } 
        }
        
        return targetPath;
    }
    
	/**
     * 从源文件解压到目标文件资源目录
     * @param sourceFile 压缩文件名
     * @param packageName 包名
     * @param path 默认从assets目录下去找
     * @param isForceMove 是否强制移动
     */
    @Deprecated
    public String ExtractSpecifixFiles(String sourceFile, String packageName, String path, boolean isForceMove){
        String targetPath = null;
        String sourcePath = "assets";
        // path is joined under assets, e.g. html gives assets/html, which serves both as the zip
        // name prefix and as the folder under app_<package>.
        sourcePath  = sourcePath+"/"+path;
        
        File cacheDir = mCon.getDir(packageName,Context.MODE_PRIVATE);
        
        targetPath = cacheDir.getAbsolutePath() + "/" + sourcePath;
        File sourcePathFile = new File(targetPath);
        if(!sourcePathFile.exists()||isForceMove)
        {
        	try {
        		sourcePathFile.mkdir();
        		    
                ZipFile zipFile = new ZipFile(sourceFile);
                Enumeration<?> emu = zipFile.entries();
                while(emu.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)emu.nextElement();
                    String ename = entry.getName();
                    if (ename.startsWith(sourcePath)) {
        
	                    //目录无需单独处理，其下的文件还会被迭代到，父目录在写文件时建立。
	                    if (entry.isDirectory()) {
	                        continue;
	                    }
		                File destFile = new File(cacheDir+"/"+ename);
		                File destinationParent = destFile.getParentFile();    
		                //create the parent directory structure if needed 
		                if (!destinationParent.exists()) {    
		                    destinationParent.mkdirs();    
		                }   
		                BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry), BUFFER);
		                int currentByte;    
		                // establish buffer for writing file    
		                byte data[] = new byte[BUFFER];    
		                // write the current file to disk    
		                FileOutputStream fos = new FileOutputStream(destFile);    
		                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);    
		                  
		                // read and write until last byte is encountered    
		                while ((currentByte = is.read(data, 0, BUFFER)) != -1) {    
		                    dest.write(data, 0, currentByte);    
		                }    
		                dest.flush();    
		                dest.close();    
		                is.close();
                    }
                }
            }
            catch(IOException e) {
            	targetPath = null;
                e.printStackTrace();
            } 
        }
        return targetPath;
    }
    
    /**
     * Size in bytes of the read array and of both buffered stream buffers used when copying
     * entries.
     */
    private final int BUFFER = 8192;

    
    @Deprecated
    public String Extract(String sourceFile, String packageName){
    	// Without a force flag, an existing target folder is kept as it is.
    	return Extract(sourceFile, packageName,false);
    }
    
    @Deprecated
    public String Extract(boolean isOverWriter){
    	ApplicationInfo info = mCon.getApplicationInfo();
    	return Extract(info.sourceDir, mCon.getPackageName());
    }
    
    
    /**
     * 将assets下的文件拷贝到程序的files目录
     * @param context
     * @param sourceFileName assets下的文件名
     * @param targetFileName 目标文件名
     */
	@Deprecated
	public static void moveFile2Data(Context context, String sourceFileName, String targetFileName)
	{
		try {
        	// openFileOutput writes into the app's files directory and replaces any file of that
        	// name; sourceFileName is a path relative to assets.
        	FileOutputStream data_fouts = context.openFileOutput(targetFileName,Context.MODE_PRIVATE);
        	InputStream asset_ins = context.getAssets().open(sourceFileName);
        	
        	// Exceptions are printed and not rethrown, so the caller gets no sign that the copy
        	// failed.
        	IOUtils.copy(asset_ins, data_fouts);
        	
        	asset_ins.close();
        	data_fouts.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读出文件内容
	 * @param path
	 * @return
	 */
	@Deprecated
	public static String readFile(String path)
	{
	   FileInputStream fileIS= null;
	   StringBuilder text = new StringBuilder();
	   try {
		   fileIS = new FileInputStream(path);
           
		  String line;
		  // Lines are decoded with the default charset and each one, the last included, gets a
		  // newline, so a file without a trailing newline gains one.
		  BufferedReader br = new BufferedReader(new InputStreamReader(fileIS));
		  while ((line = br.readLine()) != null) {
		      text.append(line);
		      text.append('\n');
		  }
	   } catch (IOException e) {
	
	   }
	   // On an I/O error the text read so far is returned; a path that cannot be opened yields an
	   // empty string.
	   return text.toString();
	}

	public String getRootPath() {
		if(rootPath==null){
			// The app_<packageName>/assets folder that Extract fills.
			rootPath =mCon.getDir(mCon.getPackageName(),Context.MODE_PRIVATE).getAbsolutePath()+"/assets";
		}
		return rootPath;
	}

	public String getRootCachePath() {
		if(rootCachePath==null){
			// Derived from getRootPath, e.g. app_<package>/assets/cache; the folder itself is not
			// created here, and the same holds for native and html.
			rootCachePath =getRootPath()+"/cache";
		}
		return rootCachePath;
	}

	public String getRootNativePath() {
		if(rootNativePath==null){
			rootNativePath = getRootPath()+"/native";
		}
		return rootNativePath;
	}

	public String getRootHtmlPath() {
		if(rootHtmlPath==null){
			rootHtmlPath = getRootPath()+"/html";
		}
		return rootHtmlPath;
	}
}
