/*
 * Runs one job that takes a String on AsyncTask's thread pool, with an optional ProgressDialog
 * shown while it runs. Each static start overload builds a fresh private instance holding the
 * context, message, param and callback, then executes that instance's single AsyncTask. The dialog
 * appears before the work starts, and Callback.onBackground runs off the main thread. The dialog
 * is then dismissed before onPostExecute receives the boolean outcome on the main thread.
 */
package com.iqiyi.hcim.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步任务辅助类, 加载前显示转圈的进度对话框
 * 
 * 适合一些简单的短时的业务逻辑
 */
public class ProgressTask {

    /**
     * 在任务的不同阶段被回调
     */
    public static interface Callback {

        /** 在异步任务中，耗时操作。运行在子线程，不可执行主线程操作 */
        Boolean onBackground(String param);

        /** 在异步任务的耗时操作执行完成后，向主线程发送结果信息 */
        void onPostExecute(Context context, boolean success);
    }

    /**
     * 开启异步任务
     * 
     * @param context 必要，必须使用Activity，不能使用Application
     * @param resId 必要，进度对话框的信息用的文本资源
     * @param param 异步任务的参数，在onBackground的时候传给回调
     * @param callback 异步任务的回调
     */
    public static void start(Context context, int resId, String param, Callback callback) {
        final ProgressTask task = new ProgressTask(context, context.getString(resId), param, callback);
        task.start();
    }

    /**
     * 开启异步任务
     * 
     * @param context 必要，必须使用Activity，不能使用Application
     * @param message 必要，进度对话框的信息文字
     * @param param 异步任务的参数，在onBackground的时候传给回调
     * @param callback 异步任务的回调
     */
    public static void start(Context context, String message, String param, Callback callback) {
        final ProgressTask task = new ProgressTask(context, message, param, callback);
        task.start();
    }

    /**
     * 开启异步任务，不需要等待对话框
     * 
     * @param context 必要
     * @param param 异步任务的参数，在onBackground的时候传给回调
     * @param callback 异步任务的回调
     */
    public static void start(Context context, String param, Callback callback) {
        final ProgressTask task = new ProgressTask(context, null, param, callback);
        task.start();
    }

    /**
     * The anonymous task reads the enclosing instance's fields when each phase runs, after the
     * constructor has set them. An AsyncTask can execute only once, which is why each start
     * overload creates a new ProgressTask.
     */
    private AsyncTask<Void, Void, Boolean> mAsyncTask = new AsyncTask<Void, Void, Boolean>() {

        @Override
        protected void onPreExecute() {// 第一步
            // A null message, as passed by the three-argument start, skips the dialog entirely.
            dialog = message != null ? ProgressDialog.show(context, "", message) : null;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {// 第二步
            return callback.onBackground(param);
        }

        @Override
        protected void onPostExecute(Boolean result) {// 第三步
            if (dialog != null)
                dialog.dismiss();

           // A null result from onBackground counts as failure. Checking for null first avoids the
           // NullPointerException that unboxing null would throw.
           boolean rlt = result != null && result == true;

            callback.onPostExecute(context, rlt);
        }
    };

    private ProgressDialog dialog;
    private Context context;
    private String message;
    private Callback callback;
    private String param;

    private ProgressTask(Context context, String message, String param, Callback callback) {
        this.context = context;
        this.message = message;
        this.param = param;
        this.callback = callback;
    }

    private void start() {
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of queuing on
        // AsyncTask's serial default executor.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
