/*
 * A volume rocker: an up button and a down button over a background image, inflated from
 * combo_vol_up_down in every constructor. onLayout fits a 218x418 design rectangle into the view,
 * keeping its aspect ratio, and centers it. It then places square buttons as wide as that
 * rectangle at its top and bottom. Clicks on the two button ids become VOL_UP or VOL_DOWN for a
 * VolListener, if one is set.
 */
package com.talmefen.tvatv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talmefen.tvatv.remote.R;

public class VolUpDownView extends FrameLayout implements android.view.View.OnClickListener{

	public static final int VOL_UP = 1;
	public static final int VOL_DOWN = 2;

	Button btUp;
	Button btDown;
	ImageView imgBg;

/**
 * Null until setVolListener is called; clicks are dropped until then.
 */
VolListener volListener;



public VolUpDownView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
}

public VolUpDownView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init();
}

public VolUpDownView(Context context) {
	super(context);
	init();
}

public void setVolListener(VolListener volListener) {
	this.volListener = volListener;
}

private void init(){
	inflate(getContext(), R.layout.combo_vol_up_down, this);
	afterInflate();
}

private void afterInflate() {
	btUp = ((Button) findViewById(R.id.bt_vol_up));
	btDown = ((Button) findViewById(R.id.bt_vol_down));
	imgBg = ((ImageView) findViewById(R.id.img_bg));
	btUp.setOnClickListener(this);
	btDown.setOnClickListener(this);
	
	
}


@Override
public void onClick(View v) {
	if(volListener != null){
		if(v.getId() == R.id.bt_vol_up){
			volListener.onClick(VOL_UP);
		}
		else  if(v.getId() == R.id.bt_vol_down){
			volListener.onClick(VOL_DOWN);

		}
		

		
	}
}

@Override
protected void onLayout(boolean changed, int l, int t, int r, int b) {
	 imgBg.getDrawable();
	 int oriWidth = 218;
	 int oriHeight = 418;
	 int realWidth = r-l;
	 int realHeight = b-t;
	 float scalew = realWidth * 1.0f / oriWidth;
	 float scaleh = realHeight * 1.0f / oriHeight;
	 // The smaller scale makes the rectangle fit both ways. For a 436x1000 view, scalew = 2.0 and
	 // scaleh ≈ 2.39, so scale = 2.0, giving width 436, height 836, x = 0 and y = (1000 - 836) / 2
	 // = 82.
	 float scale = scalew > scaleh ? scaleh : scalew;
	 int width = (int) (scale * oriWidth);
	 int height = (int) (scale * oriHeight);
	 int x  = (realWidth- width)/2;
	 int y  = (realHeight- height)/2;
	 
	 imgBg.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	 imgBg.layout(x, y, x+width, y+height);
	 // Both buttons are measured width by width. In the example, up spans y 82..518 and down spans
	 // y + 836 - 436 = 482..918.
	 int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	 btUp.measure(spec,spec);
		btUp.layout(x, y, x+width, y+width);
	 btDown.measure(spec, spec);
		btDown.layout(x, y + height-width , x+width, y+height);
}

public static interface VolListener{
	void onClick(int key);
}

}
