/*
 * Runs an Android bound service that uploads local files as multipart form posts and tracks each
 * upload as a task keyed by an MD5 of its remote URL, local path and params. addTask stores a
 * TaskInfo and an UploadTaskRun under that key; the run shrinks oversized images, builds the form
 * and starts the upload, and its listener writes progress and state back into the shared TaskInfo.
 * Each state change goes out through three observables that clients reach via MyBinder: task
 * count, the live task map, and per-task changes. Delete, pause and clearIdles look tasks up in
 * the two maps, which must stay in step.
 */
package com.talmefen.tvatv.mobile;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.EService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.talmefen.tvatv.mobile.ITaskManager.TaskCountChangedObservable;
import com.talmefen.tvatv.mobile.ITaskManager.TaskInfo;
import com.talmefen.tvatv.mobile.ITaskManager.TaskListObservable;
import com.talmefen.tvatv.mobile.ITaskManager.TaskStatChangedObservable;
import com.talmefen.tvatv.mobile.util.DataParser;
import com.talmefen.util.DEBUG;
import com.talmefen.util.HttpFormDataUploadUtil;
import org.cybergarage.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpException;
import org.json.JSONObject;

@EService
public class UploadTaskService extends Service {
	
	private static final String TAG = UploadTaskService.class.getSimpleName();
	/**
	 * Holds lowercase extensions only; start() lowercases the file extension before the lookup, so
	 * "PNG" also matches.
	 */
	static HashSet<String> ImgExt = new HashSet<String>();
	static {
		ImgExt.add("jpg");
		ImgExt.add("jpeg");
		ImgExt.add("png");
		ImgExt.add("gif");
	}
	
	/**
	 * taskInfos and taskRuns share the same keys; every add and delete updates both so a run can
	 * always be found for a listed task.
	 */
	HashMap<String,TaskInfo> taskInfos = new HashMap<String,TaskInfo>();
	HashMap<String,UploadTaskRun> taskRuns = new HashMap<String,UploadTaskRun>();
	TaskCountChangedObservable taskCountChangedObservable = new TaskCountChangedObservable();
	TaskListObservable taskListObservable = new TaskListObservable();
	TaskStatChangedObservable taskStatChangedObservable = new TaskStatChangedObservable();
	
	class UploadTaskRun {
		
		TaskInfo taskInfo;
		HttpFormDataUploadUtil upload;
		
		public void start(){
			

			// f stays the original file; f0 becomes the compressed temp copy when one is made, and
			// that copy is what gets uploaded.
			File f = new File(taskInfo.localUrl);
			String ext = FilenameUtils.getExtension(f.getName()).toLowerCase();
			File f0 = f;
			File f1 = null;
			if(ImgExt.contains(ext)){//图片要压缩
				try{
					BitmapFactory.Options options = new BitmapFactory.Options();
					// 仅读取原始图的宽，高。不加载原始图像
					options.inJustDecodeBounds = true;
					// With inJustDecodeBounds set, decodeFile only fills outWidth/outHeight, so
					// the size check costs no pixel memory.
					BitmapFactory.decodeFile(f0.getAbsolutePath(), options);
					int bw = 1280;
					int bh = 720;
					int oh = options.outHeight;
					int ow = options.outWidth;
					DEBUG.d("Image compress", "src={"+ow+","+oh+"}");
					// Scale by the tighter of the two ratios so both sides fit within 1280x720;
					// e.g. 4000x3000 gives sh=0.24, sw=0.32, s=0.24, 1/s≈4.17, sample size 4.
					if(oh>bh || ow>bw){
						float sh = bh / (oh*1.0f);
						float sw = bw / (ow*1.0f);
						float s = (sh > sw) ? sw : sh;
						int sss = Math.round(1 / s);
						DEBUG.d("Image compress", "scale=" + s + ", SampleSize=" + sss);
						options.inSampleSize = sss;// 按采样率缩小图像
						options.inJustDecodeBounds = false;
						Bitmap bb = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
						f1 = new File(getCacheDir(),"tmp"+System.currentTimeMillis()+"."+ext);
						if(!f1.exists()){
							f1.createNewFile();
						}
						FileOutputStream out = new FileOutputStream(f1);
						try{
							// Output is always JPEG at quality 75, whatever the extension in the
							// temp file name.
							bb.compress(Bitmap.CompressFormat.JPEG, 75, out);
						}finally{
							out.close();
						}
						DEBUG.i("Image compress", "result = " + bb.getWidth() + "x" + bb.getHeight());
						f0=f1;
					}else{
						f1 = f0;
					}
				}catch(Exception e){
					e.printStackTrace();
					toast("文件上传出现错误：文件错误");
					taskInfo.stat = TaskInfo.ERROR;//失败
					sendTaskInfoChanged(taskInfo);
					return;
				}				
			}
			
			// Final copy so the listener can delete the temp file after completion.
			final File f2 = f0;
			
			upload = new HttpFormDataUploadUtil(taskInfo.remoteUrl);
			for(String k:taskInfo.params.keySet()){
				String v = taskInfo.params.get(k);
				upload.addKeyValueFormDat(new HttpFormDataUploadUtil.KeyValueFormData(k,v));
			}
			String name = taskInfo.fileParams.get("name");
			String filename = taskInfo.fileParams.get("filename");
			upload.addFileFormData(new HttpFormDataUploadUtil.FileFormData(name,filename,taskInfo.fileType,f2));
			upload.setUploadListener(new HttpFormDataUploadUtil.UploadListener() {
				
				@Override
				public void onPercentChanged(int percent,long totalSize,long size) {
					DEBUG.d(TAG, "uploading="+percent+"%");
					
					taskInfo.percent = percent;
					taskInfo.totalSize = totalSize;
					taskInfo.size = size;
					sendTaskInfoChanged(taskInfo);
				}
				
				@Override
				public void onCompleted(String result) {
					taskInfo.percent = 100;
					sendTaskInfoChanged(taskInfo);
					
					DEBUG.d(TAG,"Upload Result:\n"+result);
					
					// Success requires returncode "1"; any other value or a parse failure marks
					// the task FAIL rather than ERROR.
					String json = DataParser.getReturnCodes(result);
					try{
						JSONObject j = new JSONObject(json);
						String rr = j.optString("returncode", "");
						if(rr == null || !rr.equals("1")){
							taskInfo.stat = TaskInfo.FAIL;//失败
							sendTaskInfoChanged(taskInfo);
						}else{
							taskInfo.percent = 100;
							taskInfo.stat = TaskInfo.STOP;//完成
							sendTaskInfoChanged(taskInfo);
						}
					}catch (Exception e) {
						taskInfo.stat = TaskInfo.FAIL;//失败
						sendTaskInfoChanged(taskInfo);
					}
					// Recounted after the state change, because a task leaving UPLOADING no longer
					// counts as active.
					taskCountChangedObservable.count = getUploadingTaskCount();
					taskCountChangedObservable.notifyObservers();
					// Deletes only a temp copy; when no compression happened f2 is the user's file
					// and is kept.
					if(!f2.getAbsolutePath().equals(taskInfo.localUrl)){
						f2.delete();
					}
				}
				
				@Override
				public void onError(Exception e) {
					if(e instanceof IOException){
						toast("文件上传出现错误：文件错误");
					}else if(e instanceof HttpException){
						toast("文件上传出现错误：网络错误");
					}else{
						toast("文件上传出现错误：未知错误");
					}
					taskInfo.stat = TaskInfo.ERROR;//错误
					sendTaskInfoChanged(taskInfo);
				}

				@Override
				public void onPause() {
					taskInfo.stat = TaskInfo.PAUSE;//暂停
					sendTaskInfoChanged(taskInfo);
				}

				@Override
				public void onResume() {
					taskInfo.stat = TaskInfo.UPLOADING;//uploading
					sendTaskInfoChanged(taskInfo);
				}
			});
			// Checks the original file; if it is missing nothing starts and the task keeps
			// whatever stat it had. totalSize is set from the original length and later replaced
			// by the listener's totalSize.
			if(f.exists()){
				taskInfo.totalSize = f.length();
				sendTaskInfoChanged(taskInfo);
				taskInfo.stat = TaskInfo.UPLOADING;//uploading
				sendTaskInfoChanged(taskInfo);
				upload.start();
			}
			
		}
		
		public void pause(){
			DEBUG.d(TAG, "pause");
			if(upload!=null){
				upload.pause();
			}else{
				DEBUG.d(TAG, "null upload");
			}
		}
		
		public void resume(){
			DEBUG.d(TAG, "goon");
			if(upload!=null){
				upload.resume();
			}else{
				DEBUG.d(TAG, "null upload");
			}
		}
		
		public void stop(){
			if(upload!=null){
				upload.stop();
			}
		}
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		DEBUG.d(TAG, "onCreate");
		taskListObservable.list = taskInfos;
		taskListObservable.notifyObservers();
	}
	
	int addTask(TaskInfo task){

		// The key depends on the params' string form; adding the same URL, path and params again
		// overwrites both map entries under the same key.
		String key = MD5Util.getMD5Str(task.remoteUrl+task.localUrl+task.params);
		UploadTaskRun run = new UploadTaskRun();
		run.taskInfo= task;
		DEBUG.i(TAG,"Add: key="+key+",info="+task.toString());
		task.key = key;
		taskInfos.put(key, task);
		taskRuns.put(key, run);
		run.start();
		// Returns the total number of tasks, not only the active ones.
		int n =  taskInfos.size(); 
		taskCountChangedObservable.count = getUploadingTaskCount();
		taskCountChangedObservable.notifyObservers();
		taskListObservable.list = taskInfos;
		taskListObservable.notifyObservers();
		return n;
	}
	
	int deleteTask(String key){
		int n = 0;
		// Unknown keys change nothing and just return the current size.
		if(!taskInfos.containsKey(key)){n = taskInfos.size(); return n;}
		DEBUG.i(TAG,"Delete: key="+key);
		UploadTaskRun run = taskRuns.get(key);
		if(run!=null){
			// Stops the transfer before the entry is dropped, so no listener keeps reporting for a
			// removed key.
			run.stop();
		}
		taskInfos.remove(key);
		taskRuns.remove(key);
		n = taskInfos.size();
		taskCountChangedObservable.count = getUploadingTaskCount();
		taskCountChangedObservable.notifyObservers();
		taskListObservable.list = taskInfos;
		taskListObservable.notifyObservers();
		
		return n;
	}
	
	int deleteTask(TaskInfo task){
		// Recomputes the key with the same formula as addTask; a TaskInfo whose URLs or params
		// changed since it was added will not be found.
		String key = MD5Util.getMD5Str(task.remoteUrl+task.localUrl+task.params);
		return deleteTask(key);
		
	}
	
	/**
	 * Deletes the task whose thumb_id is given; an unknown one changes nothing.
	 */
	int deleteTask(int thumb_id){
		for(TaskInfo info:taskInfos.values()){
			// Returning inside the loop ends the iteration before deleteTask(String) modifies the
			// map.
			if(info.thumb_id==thumb_id) return deleteTask(info.key);
		}
		return taskInfos.size();
	}
	
	int pauseTask(int thumb_id){
		for(TaskInfo info:taskInfos.values()){
			if(info.thumb_id==thumb_id) return pauseTask(info.key);
		}
		return taskInfos.size();
	}
	
	int pauseTask(TaskInfo task){

		String key = MD5Util.getMD5Str(task.remoteUrl+task.localUrl+task.params);
		return pauseTask(key);
	}
	
	/**
	 * Toggles: a paused task is resumed, an uploading one paused, any other state is ignored; stat
	 * itself is updated by the listener's onPause/onResume, not here.
	 */
	int pauseTask(String key){
		int n = 0;
		if(!taskInfos.containsKey(key)){n = taskInfos.size(); return n;}
		DEBUG.i(TAG,"Pause: key="+key);
		UploadTaskRun run = taskRuns.get(key);
		if(run!=null){
			if(run.taskInfo.stat==TaskInfo.PAUSE){//暂停中
				DEBUG.i(TAG,"goon="+key);
				run.resume();
			}else if(run.taskInfo.stat==TaskInfo.UPLOADING){//上传中
				DEBUG.i(TAG,"pause="+key);
				run.pause();
			}
		}
		n = taskInfos.size();
		
		
		return n;
	}
	
	/**
	 * All tasks share one observable, so key and info are overwritten on each call and observers
	 * must read them during notification.
	 */
	void sendTaskInfoChanged(TaskInfo info){
		taskStatChangedObservable.key = info.key;
		taskStatChangedObservable.info = info;
		taskStatChangedObservable.notifyObservers();
	}
	
	/**
	 * AndroidAnnotations' generated service runs this on the main thread, so upload callbacks can
	 * call it.
	 */
	@UiThread
	void toast(String s){
		DEBUG.d(TAG, "toast="+s);
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();		
	}
	
	/**
	 * Thin delegate exposing the service methods; the int index overloads are passed through as
	 * thumb_id.
	 */
	class MyBinder extends Binder implements ITaskManager{
		@Override
		public int addTask(TaskInfo task) {
			return UploadTaskService.this.addTask(task);
		}
		@Override
		public int deleteTask(TaskInfo task) {
			return UploadTaskService.this.deleteTask(task);
		}
		@Override
		public int deleteTask(String key) {
			return UploadTaskService.this.deleteTask(key);
		}
		
		@Override
		public int deleteTask(int index) {
			return UploadTaskService.this.deleteTask(index);
		}
		@Override
		public int pauseTask(TaskInfo task) {
			return UploadTaskService.this.pauseTask(task);
		}
		@Override
		public int pauseTask(String key) {
			return UploadTaskService.this.pauseTask(key);
		}
		
		@Override
		public int pauseTask(int index) {
			return UploadTaskService.this.pauseTask(index);
		}
		@Override
		public TaskCountChangedObservable getTaskCountChangedObservable() {
			return taskCountChangedObservable;
		}
		@Override
		public TaskListObservable getTaskListObservable() {
			return taskListObservable;
		}
	
		@Override
		public TaskStatChangedObservable getTaskStatChangedObservable() {
			return taskStatChangedObservable;
		}	
		@Override
		public void clearIdles() {
			UploadTaskService.this.clearIdles();
		}
		@Override
		public void addUnmanagedTask(TaskInfo task) {
			UploadTaskService.this.addUnmanagedTask(task);
		}
		
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but all of them act on the same service maps and
		// observables.
		return new MyBinder();
	}

	
	/**
	 * Fire-and-forget upload: no key, no map entry, no compression and no state events, only
	 * toasts for the outcome.
	 */
	void addUnmanagedTask(TaskInfo task){
		final File f = new File(task.localUrl);

		HttpFormDataUploadUtil upload = new HttpFormDataUploadUtil(task.remoteUrl);
		for(String k:task.params.keySet()){
			String v = task.params.get(k);
			upload.addKeyValueFormDat(new HttpFormDataUploadUtil.KeyValueFormData(k,v));
		}
		String name = task.fileParams.get("name");
		String filename = task.fileParams.get("filename");
		upload.addFileFormData(new HttpFormDataUploadUtil.FileFormData(name,filename,task.fileType,f));
		upload.setUploadListener(new HttpFormDataUploadUtil.UploadListener() {
			
			@Override
			public void onPercentChanged(int percent,long totalSize,long size) {
				DEBUG.d(TAG, "UnmanagedTask uploading="+percent+"%");
			}
			
			@Override
			public void onCompleted(String result) {
				DEBUG.d(TAG,"UnmanagedTask Upload Result:\n"+result);
				String json = DataParser.getReturnCodes(result);
				try{
					JSONObject j = new JSONObject(json);
					String rr = j.optString("returncode", "");
					
					if(rr == null || !rr.equals("1")){
						toast("上传失败");
					}else{
						toast("上传成功");
					}
				}catch (Exception e) {
					toast("上传失败");
				}
				// The local file is removed after any completed response, success or not; onError
				// leaves it in place.
				f.delete();
			}
			
			@Override
			public void onError(Exception e) {
				if(e instanceof IOException){
					toast("文件上传出现错误：文件错误");
				}else if(e instanceof HttpException){
					toast("文件上传出现错误：网络错误");
				}else{
					toast("文件上传出现错误：未知错误");
				}
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onResume() {
			}
		});
		if(f.exists()){
			upload.start();
		}
	}
	void clearIdles(){
		// Keys are gathered first because deleteTask removes from taskInfos, which cannot change
		// while it is being iterated.
		Set<String> need_clear = new HashSet<String>();
		for(String k:taskInfos.keySet()){
			TaskInfo info = taskInfos.get(k);
			if(info.stat!=TaskInfo.PAUSE&&info.stat!=TaskInfo.UPLOADING){
				//清理
				need_clear.add(k);
			}
		}
		
		for(String k:need_clear){
			deleteTask(k);
		}
	}
	
	int getUploadingTaskCount(){
		int n = 0;
		for(String k:taskInfos.keySet()){
			TaskInfo info = taskInfos.get(k);
			// Paused tasks count as active alongside uploading ones, matching what clearIdles
			// keeps.
			if(info.stat==TaskInfo.PAUSE||info.stat==TaskInfo.UPLOADING){
				n++;
			}
		}
		return n;
	}

}
