/*
 * Configures WebViews and adjusts their zoom. The FormatWebView overloads apply settings; TV mode
 * and the two-argument form also size the initial scale from the display through
 * getInitScaleValue, which caches the result in a static field shared by all callers. The
 * remaining methods change the zoom directly, several of them by reflection on private WebView
 * members. A missing member or a failed call is only printed, so on platforms without that member
 * these methods do nothing.
 */
package com.prisavo.tools.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewSettingUtil {

	
	private static final String Tag = "jiapeng_webview";
	private static final boolean DEBUG = false;
	
	
	
	
	/**
	 * Same as the full overload with TV mode off, so no initial scale or zoom setting is applied.
	 */
	public static void FormatWebView(Activity context, WebView webView, WebViewClient vc,WebChromeClient cc, boolean disablePic){
		FormatWebView(context, webView, vc, cc, disablePic,false);
	}
	
	public static void FormatWebView(Activity context, WebView webView, WebViewClient vc,WebChromeClient cc, boolean disablePic,boolean isTv) {
		WebSettings webSettings = webView.getSettings();
		
		// TV mode recomputes the initial scale from the current display and turns zooming off.
		if(isTv){
			webView.setInitialScale(getInitScaleValue(context,true));
			settingDefaultZoom(context, webSettings);
		}
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(vc);
		webView.setWebChromeClient(cc);
		
		// Only images loaded from the network are blocked.
		if (disablePic) {
			webSettings.setBlockNetworkImage(true);
		}
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLightTouchEnabled(true);
		
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setPluginsEnabled(true);
	}
	/**
	 * 不多做过多了设置的初始化页面
	 */
	public static void FormatWebView(Activity context, WebView webView) {
		WebSettings webSettings = webView.getSettings();

		// Recomputes the scale on every call, replacing the shared cached value.
		webView.setInitialScale(getInitScaleValue(context,true));
		
		settingDefaultZoom(context, webSettings);
	}
	/**
	 * webView 设置默认缩放大小
	 * @param context
	 * @param webSettings
	 */
	private static void settingDefaultZoom(Activity context,WebSettings webSettings){
		// Zoom controls and zoom support are both turned off, so the user cannot change the scale
		// the caller set.
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		
		DisplayMetrics dm = new DisplayMetrics();       
		context.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int densityDpi = dm.densityDpi;


		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	}
	
	/**
	 * 取得webView 的初始缩放大小，默认为100
	 * @param context
	 * @param needCalculationAgain
	 * @return
	 */
	public static int getInitScaleValue(Activity context , boolean needCalculationAgain){
		// With needCalculationAgain false the cached value is returned, which is 100 until a
		// recalculation happens.
		if(needCalculationAgain){
			DisplayMetrics dm = new DisplayMetrics();       
			context.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			float webViewWidth;
			float webViewHeight;
			float screenScale;
			webViewWidth= dm.widthPixels;
			webViewHeight = dm.heightPixels;
			// The display is fitted to a 1280x720 reference at 100: a screen wider than 16:9
			// scales by height/72, otherwise by width/128. For example, at 2560x1080, 17280 <
			// 23040, so the scale is 1080/72 = 15 and the result is 150; 1920x1080 is exactly
			// 16:9, takes the width branch, 1920/128 = 15, also 150.
			if(webViewHeight*16<webViewWidth*9){
				screenScale = webViewHeight/72;
			}else{
				screenScale = webViewWidth/128;
			}
			Log.d("jiapeng_screen", "scale:"+screenScale);
			scale_value = (int)(screenScale*10);
		}
		return scale_value;
	}
	
	/**
	 * Cached initial scale shared by every caller; only getInitScaleValue writes it.
	 */
	private static int scale_value = 100;
	
	
	
	//========================================Scale
	@Deprecated
	public static void  resetWebViewInitScale(Activity context ,WebView webView,boolean calculateSacaleAgain){
		// Zooms in by seven successive zoomIn steps from the current scale.
		Log.d("jiapeng", "aaaa");
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
	}
	
	@Deprecated
	public static void resetWebViewInitScale(WebView webView,float scale){
		
	        try {
	        	// Calls the private zoomWithPreview(float, boolean) with true; any reflection
	        	// failure is printed, not thrown.
	        	Method zoomMethod =  WebView.class.getDeclaredMethod("zoomWithPreview",float.class, boolean.class);
	        	zoomMethod.setAccessible(true);
	        	zoomMethod.invoke(webView,scale, true);
	        
	        } catch (SecurityException e) {
					e.printStackTrace();
			}catch (IllegalArgumentException e) {
					e.printStackTrace();
			}catch (NoSuchMethodException e) {
					e.printStackTrace();
			}catch (IllegalAccessException e) {
					e.printStackTrace();
			} catch (InvocationTargetException e) {
					e.printStackTrace();
			}
		
	}
	public static void setScale(WebView webView,float scale_value){
	  // Zero or negative scales are ignored.
	  if(scale_value>0){
		try {
			Log.d("jiapeng_scale", " start Scale Value "+webView.getScale());
			
			 // Writes the private mActualScale field directly; getScale is logged before and after
			 // to show the change.
			 Field actualScaleField = WebView.class.getDeclaredField("mActualScale");
			 actualScaleField.setAccessible(true);
			 actualScaleField.setFloat(webView, scale_value);
			 
			 Log.d("jiapeng_scale", " End Scale Value "+webView.getScale());
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	  }
	}
	
	
	//通过反射直接修改 web view的scale的值
	public static void setNewZoomScale(WebView view,float new_scale,boolean updateTextWrapScale,boolean force){
		Log.d("jiapeng_scale","setNewZoomScale");
		try {
			// Invokes the private setNewZoomScale(float, boolean, boolean) with the caller's
			// arguments; failures are only printed.
			Method setNewZoomScaleMethod =  WebView.class.getDeclaredMethod("setNewZoomScale",float.class,boolean.class,boolean.class);
			setNewZoomScaleMethod.setAccessible(true);
			setNewZoomScaleMethod.invoke(view, new_scale,updateTextWrapScale,force);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
	
}
