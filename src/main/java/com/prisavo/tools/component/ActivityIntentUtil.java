/*
 * Starts activities from a package name, a package and class pair, an Activity class or a ready
 * Intent. Every overload builds an Intent and passes it to the Intent-taking form of its own
 * family. That form returns early on a null Intent, asks the PackageManager whether any activity
 * resolves it, and only then starts it. The instance goTo methods use the Context given at
 * construction and return nothing, while the static startActivity methods report success as a
 * boolean. The startActivityForResult methods take an Activity so the result comes back to it, and
 * two helpers only build Intents.
 */
package com.prisavo.tools.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * 类Activity Intent
 * 此工具类提供了活动的方便调用
 * 	使用示例：
 * 		ActivityIntentUtil sac = new ActivityIntentUtil(context);
 * 		sac.goTo("packageName");
 * 		sac.goTo("packageName","classpathName");
 * 		sac.goTo(Intent)
 * 		sac.goTo(classname)
 * @see 	Intent
 * @see		PackageManager
 * @see		Activity
 */
public class ActivityIntentUtil {
	private static final String TAG = "ActivityIntentUtil";  
	/**
	 * Context used by every goTo call; whether it is an Activity decides if the NEW_TASK flag is
	 * set.
	 */
	private Context _mCon = null;
	
    public ActivityIntentUtil(Context _mCon){
    	this._mCon = _mCon;
    }
    
    /**
     * 通过包名来跳转
     * 程序默认将activity作为第一项服务activity
     * 如果这种模式没有作为第一项服务activity，可以使用下面的 goTo(String,String) 方法来调用
     * @param packageName 要跳转到的包名
     */
    public void goTo(String packageName) {
        PackageManager pm = _mCon.getPackageManager();
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher entry; goTo(Intent) then logs and returns without starting anything.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        goTo(intent);
    }
    
    /**
     * 通过包名（类名）来跳转
     * @param packageName 要跳转到的包名
     * @param className  要跳转到的类名
     */
    public void goTo(String packageName,String className) {
    	// An explicit component Intent; nothing checks here that the class exists, the resolve
    	// step in goTo(Intent) does that.
    	Intent intent = new Intent().setComponent(new ComponentName(packageName,className));
        goTo(intent);
    }
    
    
    /**
     * 通过已知类名来跳转
     * @param cls  要跳转到的类名
     */
	public void goTo(Class<Activity> cls) {
		Intent intent = new Intent(_mCon, cls);
		goTo(intent);
	}
    
    /**
     * 通过现有的Intent来跳转
     * @param intent 一个现成的Intent
     */
    public void goTo(Intent intent) {

		if (intent == null) {
			Log.e(TAG, "intent is null ");
			return;
		}
        //非Activity的Context启动activity需要新任务标志
    	if (!(_mCon instanceof Activity))
    	{
    		// setFlags overwrites rather than adds, so flags already on a passed-in Intent are
    		// replaced by NEW_TASK alone.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    	
    	// Resolving first means a missing target is only logged, instead of startActivity throwing
    	// ActivityNotFoundException.
    	if(_mCon.getPackageManager().resolveActivity(intent, 0) != null)
    	{
			_mCon.startActivity(intent);
    	}
		else
		{
			Log.i("kaixin", "goto 跳转到本地工程时不成功，可能工程并不存在！");
		}
    }
	
	
	/**
     * 通过包名来跳转
     * 程序默认将activity作为第一项服务activity
     * 如果这种模式没有作为第一项服务activity，可以使用下面的 startActivity(Context,String,String) 方法来调用
     * @param packageName 要跳转到的包名
     */
    public static boolean startActivity(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return startActivity(context,intent);
    }
    
    /**
     * 通过包名（类名）来跳转
     * @param packageName 要跳转到的包名
     * @param className  要跳转到的类名
     */
    public static boolean startActivity(Context context, String packageName, String className) {
    	Intent intent = new Intent().setComponent(new ComponentName(packageName,className));
        return startActivity(context,intent);
    }
    
    
    /**
     * 通过已知类名来跳转
     * @param cls  要跳转到的类名
     */
	public static boolean startActivity(Context context, Class<Activity> cls) {
		Intent intent = new Intent(context, cls);
		return startActivity(context,intent);
	}
    
    /**
     * 通过现有的Intent来跳转
     * @param intent 一个现成的Intent
     */
    public static boolean startActivity(Context context, Intent intent) {
    	// Stays false on a null or unresolved intent; becomes true only after startActivity has
    	// been called.
    	boolean retval = false;
		if (intent == null) {
			Log.e(TAG, "intent is null ");
			retval = false;
		}
    	else
    	{
    		if (!(context instanceof Activity))
        	{
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	}
    	
    		if(context.getPackageManager().resolveActivity(intent, 0) != null)
    		{
    			context.startActivity(intent);
    			retval = true;
    		}
    		else
    		{
    			Log.i("kaixin", "goto 跳转到本地工程时不成功，可能工程并不存在！");
    			retval = false;
    		}
    	}
        
        return retval;
    }
    
    /**
     * 通过包名来跳转
     * 程序默认将activity作为第一项服务activity
     * 如果这种模式没有作为第一项服务activity，可以使用下面的 startActivityForResult(Activity,String,String,int) 方法来调用
     * @param packageName 要跳转到的包名
     */
    public static boolean startActivityForResult(Activity context, String packageName, int requestCode) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return startActivityForResult(context,intent,requestCode);
    }
    
    /**
     * 通过包名（类名）来跳转
     * @param packageName 要跳转到的包名
     * @param className  要跳转到的类名
     */
    public static boolean startActivityForResult(Activity context, String packageName, String className, int requestCode) {
    	Intent intent = new Intent().setComponent(new ComponentName(packageName,className));
        return startActivityForResult(context,intent,requestCode);
    }
    
    
    /**
     * 通过已知类名来跳转
     * @param cls  要跳转到的类名
     */
	public static boolean startActivityForResult(Activity context, Class<Activity> cls, int requestCode) {
		Intent intent = new Intent(context, cls);
		return startActivityForResult(context,intent,requestCode);
	}
    
    /**
     * 通过现有的Intent来跳转
     * @param intent 一个现成的Intent
     */
    public static boolean startActivityForResult(Activity context, Intent intent, int requestCode) {
    	boolean retval = false;
    	if (intent == null) {
    		Log.e(TAG, "intent is null ");
    		return retval;
    	}
    	// No NEW_TASK flag is added here: the caller is an Activity, and the result for
    	// requestCode is delivered back to it.
    	if(context.getPackageManager().resolveActivity(intent, 0) != null)
		{
			context.startActivityForResult(intent, requestCode);
			retval = true;
		}
		else
		{
			Log.i("kaixin", "goto 跳转到本地工程时不成功，可能工程并不存在！");
			retval = false;
		}
        
        return retval;
    }
    
    
    
    public static Intent createIntent(String packageName, String className)
    {
    	// Builds the same explicit Intent the package-and-class overloads use, for callers who
    	// want to add extras before starting it.
    	return new Intent().setComponent(new ComponentName(packageName, className));
    }
    
    
    /**
     * 得到一个调用系统播放工具的intent
     * @param videoAddr 视频路径
     * @return intent
     */
    public static Intent getPlayerIntent(String videoAddr)
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.addCategory("android.intent.category.DEFAULT");
    	intent.setDataAndType(Uri.parse(videoAddr),"video/*");
    	return intent;
    }
}
