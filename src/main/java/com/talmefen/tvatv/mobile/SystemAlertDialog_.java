/*
 * Subclass that builds the dialog for a given Context, fills in the WindowManager and context
 * fields, and then runs onReady. Its show and hide overrides post the base behaviour to a Handler
 * bound to the thread that created the instance. Calls from the Timer thread or a button listener
 * therefore change the window on that thread. Runtime errors raised there are logged, not thrown.
 */
package com.talmefen.tvatv.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public final class SystemAlertDialog_
    extends SystemAlertDialog
{

    private Context context_;
    private Handler handler_ = new Handler();

    private SystemAlertDialog_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!((context_ instanceof Activity))) {
            return;
        } else {
            return;
        }
    }

    /**
     * Works only when the context is an Activity; any other context fails the cast.
     */
    public View findViewById(int id) {
        android.app.Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity _act = (Activity) context_;
        }
        // wm and context must be set before onReady, which inflates the view with context and
        // later adds it through wm.
        wm = ((WindowManager) context_ .getSystemService(Context.WINDOW_SERVICE));
        context = context_;
        onReady();
    }

    public static SystemAlertDialog_ getInstance_(Context context) {
        return new SystemAlertDialog_(context);
    }

    /**
     * Removes the overlay if it is shown, then reruns init_, so a new view is inflated for the new
     * context.
     */
    public void rebind(Context context) {
        // Calls the base hide directly instead of posting it, so the old view is detached before
        // init_ replaces it.
        super.hide();
        context_ = context;
        init_();
    }



	@Override
	public void show(final int timerout) {
	    handler_.post(new Runnable() {

	        public void run() {
	            try {
		            SystemAlertDialog_.super.show(timerout);
	            } catch (RuntimeException e) {
	                Log.e(SystemAlertDialog_.class.getSimpleName(), "A runtime exception was thrown while executing code in a runnable", e);
	            }
	        }

	    });
	}

	@Override
	public void hide() {
	    handler_.post(new Runnable() {

	        public void run() {
	            try {
	                SystemAlertDialog_.super.hide();
	            } catch (RuntimeException e) {
	                Log.e(SystemAlertDialog_.class.getSimpleName(), "A runtime exception was thrown while executing code in a runnable", e);
	            }
	        }

	    });

	}

}
