/*
 * Popup window that lists devices as radio buttons so the user can pick one. The constructor
 * inflates the layout, puts in a placeholder text saying no device can be connected, and sets up
 * the window. refresh later rebuilds the group from the list given to the constructor. That list
 * is kept by reference, so entries the caller adds show up on the next refresh. Choices reach
 * callers through the listener set on the radio group.
 */
package com.talmefen.player.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmefen.player.R;

import java.util.List;

import org.cybergarage.upnp.Device;

public class DevicePopupWindow extends PopupWindow {
    private View mMenuView;
    private Context mContext;
    private RadioGroup rg;
    private List<Device> devices;

    public DevicePopupWindow(Context context, List devs) {
        super();
        this.mContext = context;
        this.devices = devs;
	    LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mMenuView = inflater.inflate(R.layout.pop_devices, null);
        rg = (RadioGroup) mMenuView.findViewById(R.id.rg_devices);
        TextView tv = new TextView(mContext);
        tv.setText("无可连接的设备");
        tv.setTextColor(mContext.getResources().getColor(R.color.black_overlay));
        tv.setTextSize(14);
        RadioGroup.LayoutParams l = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 70);
        l.setMargins(20, 10, 0, 0);
        tv.setLayoutParams(l);
        rg.addView(tv);
        // show only sets the content, size and touch behavior; it does not put the window on
        // screen.
        show();
    }

    public void refresh() {
        // Everything is removed, the placeholder included, before one button is added per device;
        // with an empty list the group stays blank instead of showing the placeholder again.
        rg.removeAllViews();
	    for (int i = 0; i < devices.size(); i++) {
	        Device dev = devices.get(i);
		    RadioButton rb = new RadioButton(mContext);
		    // The tag holds the device key, so a change listener can map the checked button back
		    // to its device.
		    rb.setTag(dev.getDeviceKey());
		    rb.setText(dev.getFriendlyName());
		    rb.setButtonDrawable(R.drawable.check_box_blue);
	        rb.setTextColor(mContext.getResources().getColor(R.color.black_overlay));
	        rb.setTextSize(14);
	        RadioGroup.LayoutParams l = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 70);
		    l.setMargins(20, 0, 0, 0);
	        rb.setLayoutParams(l);
	        rg.addView(rb);
	    }
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener){
        rg.setOnCheckedChangeListener(listener);
    }

    public void removeChecked(){
        rg.clearCheck();
    }

	public void show() {
		this.setContentView(mMenuView);
        // Fixed width of 500 pixels; the height follows the content.
        this.setWidth(500);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
		this.setOutsideTouchable(true);

		// A non-null background is set together with outside touch so that taps outside the window
		// dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
    }
}
