/*
 * Shows a two-button alert as a system overlay window that does not depend on any activity.
 * onReady inflates the layout once and wraps both buttons, so a press runs the caller's listener
 * and then hides the overlay. show copies the current title, message and button texts into the
 * views, attaches the view to the WindowManager, and starts a timer that hides it again.
 * alertAttached tracks whether the view is in the window, so show and hide each add or remove it
 * at most once.
 */
package com.talmefen.tvatv.mobile;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.talmefen.tvatv.remote.R;

import java.util.Timer;
import java.util.TimerTask;

@EBean
public class SystemAlertDialog {
	@RootContext
	Context context;
    @SystemService
    WindowManager wm;
    WindowManager.LayoutParams wmParams;
    View alert;
    TextView t_title;
    TextView t_content;
    Button btOk;
    Button btNo;
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getButton1Text() {
		return button1Text;
	}

	public void setButton1Text(String button1Text) {
		this.button1Text = button1Text;
	}

	public String getButton2Text() {
		return button2Text;
	}

	public void setButton2Text(String button2Text) {
		this.button2Text = button2Text;
	}

	String title = "";
	String message = "";
	String button1Text = "";
	String button2Text = "";
	View.OnClickListener button1Listener;
	View.OnClickListener button2Listener;
	
	/**
	 * True only while the view is added to the WindowManager; it guards against adding the same
	 * view twice or removing one that is not attached.
	 */
	boolean alertAttached = false;
	
    public void setButton1(String title, View.OnClickListener click) {
    	this.button1Text = title;
    	this.button1Listener = click;
    }

    public void setButton2(String title, View.OnClickListener click) {
    	this.button2Text = title;
    	this.button2Listener = click;
    }

    
    @AfterInject
    void onReady() {
        // The view is inflated once per onReady, so text set later reaches the screen only when
        // show copies the fields into the views.
        alert = View.inflate(context, R.layout.dlg_alert, null); 
        t_title = (TextView)alert.findViewById(R.id.txt_title);
        t_content = (TextView)alert.findViewById(R.id.txt_content);
        btOk = (Button)alert.findViewById(R.id.bt_ok);
        btNo = (Button)alert.findViewById(R.id.bt_no);
        t_title.setText(title);
        t_content.setText(message);
        btOk.setText(button1Text);
        btNo.setText(button2Text);
        
        btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (button1Listener != null)
					button1Listener.onClick(v);
				hide();
			}
		});
        btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (button2Listener != null)
					button2Listener.onClick(v);
				hide();
			}
		});
        
        wmParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT lets the window appear over other apps, which is how a background
        // service can display it.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN; 
        // Margins are fractions of the screen: two tenths of its width and of its height.
        wmParams.horizontalMargin = 2 / 10f;
        wmParams.verticalMargin = 2 / 10f;
    }
    
    void show() {
    	// The default timeout is 10000 ms, that is 10 seconds.
    	show(10000);
    }
    
    @UiThread
    void show(int timerout) {
    	t_title.setText(title);
        t_content.setText(message);
        btOk.setText(button1Text);
        btNo.setText(button2Text);
        if(!alertAttached && alert != null) {
            wm.addView(alert, wmParams);
            alertAttached = true;
        }
        // Each call starts its own Timer. Its task hides the overlay once after timerout
        // milliseconds, for example 60000 for a one-minute prompt, and then cancels that Timer so
        // its thread ends.
        Timer t  = new Timer();
        t.schedule(new TimerTask() {

			@Override
			public void run() {
				hide();
				t.cancel();
			}
        	
        }, timerout);
    }
    
    @UiThread
    void hide() {
        if(alertAttached && alert != null) {
            wm.removeView(alert);
            alertAttached = false;
        }    	
    }
}
