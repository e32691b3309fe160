/*
 * Describes an upload task manager. TaskInfo records one transfer's URLs, state, progress and form
 * parameters. Three Observable subclasses let callers watch the task count, one task's state, or
 * the whole task map. Tasks can be deleted or paused by thumbnail id, by TaskInfo or by key. The
 * application calls clearIdles right after the service binds. Each observable holds
 * package-private fields that the implementer sets before calling notifyObservers.
 */
package com.talmefen.tvatv.mobile;

import java.util.Map;
import java.util.Observable;

public interface ITaskManager {
	static class TaskInfo {
		public static final int UPLOADING = 0;
		public static final int ERROR = -1;
		public static final int FAIL = ERROR - 1;
		public static final int PAUSE = 1;
		public static final int STOP = PAUSE + 1;
		

		public String key = "";
		public String remoteUrl = "";
		public String localUrl = "";
		// 0 is uploading, -1 is error, -2 is fail uploaded, 1 is pausing, 2 is stopped
		public int stat = UPLOADING; 
		public int percent = 0;
		public long size = 0;
		public long totalSize = 0;
		public Map<String, String> params;
		public Map<String, String> fileParams;
		public String fileType;
		public String thumb_type = "";
		public int thumb_id;

		@Override
		public String toString() {
			return "TaskInfo [key=" + key + ", remoteUrl=" + remoteUrl
					+ ", localUrl=" + localUrl + ", stat=" + stat
					+ ", percent=" + percent + ", size=" + size
					+ ", totalSize=" + totalSize + ", params=" + params
					+ ", fileParams=" + fileParams + ", fileType=" + fileType
					+ "]";
		}
	}
	
	static class TaskCountChangedObservable extends Observable {
		int count;
		
		public int getCount() {
			return count;
		}

		/**
		 * Sets the changed flag first, because java.util.Observable.notifyObservers otherwise
		 * returns without calling any observer; the other two observables do the same.
		 */
		@Override
		public void notifyObservers() {
			setChanged();
			super.notifyObservers();
		}
	}
	
	static class TaskStatChangedObservable extends Observable {
		/**
		 * Key and info of the task whose state changed, filled in before each notification.
		 */
		String key;
		TaskInfo info;
		public String getKey() {
			return key;
		}
		public TaskInfo getInfo() {
			return info;
		}
		@Override 
		public void notifyObservers() {
			setChanged();
			super.notifyObservers();
		}
	}
	
	static class TaskListObservable extends Observable {
		Map<String, TaskInfo> list;
		public Map<String, TaskInfo> getList() {
			return list;
		}
		@Override 
		public void notifyObservers() {
			setChanged();
			super.notifyObservers();
		}
	}

	int addTask(TaskInfo info);
	void addUnmanagedTask(TaskInfo info); //立即上传，但不记录进任务列表
	int deleteTask(int thumb_id);
	int deleteTask(TaskInfo info);
	int deleteTask(String key);
	int pauseTask(int thumb_id);
	int pauseTask(TaskInfo info);
	int pauseTask(String key);
	void clearIdles();
	TaskCountChangedObservable getTaskCountChangedObservable();
	TaskStatChangedObservable getTaskStatChangedObservable();
	TaskListObservable getTaskListObservable();
}
