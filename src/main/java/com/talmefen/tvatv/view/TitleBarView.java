/*
 * A title bar frame layout whose image and text children are bound from a layout resource by the
 * annotation processor. The attribute constructor reads optional resource ids, with -1 meaning not
 * given, and onSubViewsReady applies the given ones once the children exist. When the bar is
 * attached to a window, it sets its own height to 7% of the screen's longer side. It also sizes
 * the title text and tiles the split line from that height.
 */
package com.talmefen.tvatv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.talmefen.tvatv.remote.R;

@EViewGroup(resName="title_bar1")
public class TitleBarView extends FrameLayout {

	@ViewById(resName="bt_left")
	ImageView btLeft;	
	@ViewById(resName="bt_right")
	ImageView btRight;	
	@ViewById(resName="img_split")
	ImageView imgSplit;	
	@ViewById(resName="txt_title")
	TextView txtTitle;	
	
	/**
	 * -1 is the default passed to getResourceId, so it marks an attribute that was absent from
	 * XML.
	 */
	int bgLeft = -1;
	int bgRight = -1;
	int bgSplit = -1;
	int textLeft = -1;
	int textTitle = -1;
	int textRight = -1;
	
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs != null){
			TypedArray typedArray  = context.obtainStyledAttributes(attrs,R.styleable.TitleBarView);
			
			bgLeft = typedArray.getResourceId(R.styleable.TitleBarView_bgLeft, -1);
			bgRight = typedArray.getResourceId(R.styleable.TitleBarView_bgRight, -1);
			bgSplit = typedArray.getResourceId(R.styleable.TitleBarView_bgSplit, -1);
			
			textLeft = typedArray.getResourceId(R.styleable.TitleBarView_textLeft, -1);
			textRight = typedArray.getResourceId(R.styleable.TitleBarView_textRight, -1);
			textTitle = typedArray.getResourceId(R.styleable.TitleBarView_textTitle, -1);
			
			// Recycling returns the TypedArray to the system; it must not be read after this.
			typedArray.recycle();
		}
	}
	
	public TitleBarView(Context context) {
		// With no attributes, every id stays -1 and onSubViewsReady leaves the children as the
		// layout defines them.
		super(context, null);
	}

	public ImageView getLeftButton() {
		return btLeft;
	}

	public ImageView  getRightButton() {
		return btRight;
	}

	public TextView getTitleText() {
		return txtTitle;
	}
	
	@AfterViews
	void onSubViewsReady(){
		if(bgLeft != -1){
		 btLeft.setBackgroundResource(bgLeft);
		}
		
		if(bgRight != -1){
		 btRight.setBackgroundResource(bgRight);
		}
		
		if(textTitle != -1){
			txtTitle.setText(textTitle);
		}
		
		if(bgSplit != -1){
			imgSplit.setImageResource(bgSplit);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		
		
		//头的高度取屏幕长边
		int h;
		int wi = dm.widthPixels;
		int hi = dm.heightPixels;
		// Taking the longer side keeps the bar the same height in portrait and landscape. For
		// example, on 1080x1920 h becomes 1920, and ceil(1920 * 0.07) = ceil(134.4) = 135.
		h = wi>hi?wi:hi;
		//7% 
		h = (int) Math.ceil(h * 0.07);
		// Relies on a parent having already given this view layout params; setLayoutParams then
		// requests a new layout with the new height.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = h;
		setLayoutParams(params);
		
		BitmapDrawable dsp =(BitmapDrawable)getContext().getResources().getDrawable( R.drawable.bottom_line);
		// Repeats the line image horizontally and clamps it vertically, so it stretches across the
		// full width without tiling downward.
		dsp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		// Attachment normally follows inflation, so this drawable replaces any image set from
		// bgSplit in onSubViewsReady.
		imgSplit.setImageDrawable(dsp);
		
		
		
		// Size in raw pixels, e.g. 135 * 0.40 = 54px for the title.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,  h * 0.40f);
		
		
		super.onAttachedToWindow();
	}
	
	private void setBtsize(Button bt, int h){
		
		ViewGroup.LayoutParams params = bt.getLayoutParams();
		if(bt.getText().toString().equals("")){
			//没有字, 高按h定, 宽按 90:50 的比例
			params.height = (int) Math.ceil(h * 0.70);
			// For h = 135, height is ceil(94.5) = 95 and width is 95 * 90 / 50 = 171, with integer
			// division.
			params.width = params.height * 90 / 50;
		}
		else{
			//有字, 只定高, 宽由内容决定
			params.height = (int) Math.ceil(h * 0.70);
		}
		bt.setLayoutParams(params);
		//字体大小也按h定
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX,  h * 0.30f);
	}

}
