/*
 * A directional pad made of image buttons around a central OK button. Every constructor inflates
 * combo_dpad1, binds the five buttons and the background, and registers this view as their click
 * listener. onLayout positions the children itself, scaling a 300-unit design square to the
 * smaller side of the view and centering it. The OK button goes in the middle, with four arrows in
 * a ring around it. Clicks are mapped from view ids to the OK/LEFT/UP/RIGHT/DOWN codes and passed
 * to the DPadListener, if one is set.
 */
package com.talmefen.tvatv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talmefen.tvatv.remote.R;

/*
 * 用图片做的 Dpad, 中间一个 OK 键
 * */
public class TvaDpadView extends FrameLayout implements android.view.View.OnClickListener {

	/**
	 * Codes delivered to DPadListener.onClick; they identify the button, not any platform key
	 * code.
	 */
	public static  final  int OK = 0;
	public static final int LEFT = 1;
	public static final int UP = 2;
	public static final int RIGHT = 3; 
	public static final int DOWN = 4;



	ImageButton btOk;
	ImageButton btLeft;
	ImageButton btRight;
	ImageButton btUp;
	ImageButton btDown;
	ImageView imgBg;


	/**
	 * Null until setDpadListener is called; clicks before that are dropped.
	 */
	DPadListener dPadListener;

	public TvaDpadView(Context context) {
		super(context);
		init();
	}

	public TvaDpadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TvaDpadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		inflate(getContext(), R.layout.combo_dpad1, this);
		// Inflating in the constructor means the children exist before the first layout pass,
		// which onLayout depends on.
		afterSetContentView_();
	}

	public void setDpadListener(DPadListener dPadListener) {
		this.dPadListener = dPadListener;
	}
	
	
	void afterSetContentView_() {
		btOk = ((ImageButton) findViewById(R.id.bt_ok));
		btLeft = ((ImageButton) findViewById(R.id.bt_left));
		btRight = ((ImageButton) findViewById(R.id.bt_right));
		btUp = ((ImageButton) findViewById(R.id.bt_up));
		btDown = ((ImageButton) findViewById(R.id.bt_down));
		imgBg = ((ImageView) findViewById(R.id.img_bg));

		btOk.setOnClickListener(this);
		btLeft.setOnClickListener(this);
		btRight.setOnClickListener(this);
		btUp.setOnClickListener(this);
		btDown.setOnClickListener(this);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// For a 600x400 view: baseSize = 400, okSize = 230 * 400 / 300 = 306, and arroSize = 125 *
		// 400 / 300 = 166, with integer division truncating.
		final int viewWidth = r-l ,	viewHeight = b-t  ;
		final int baseWidth = 300; //背景图的base
		final int okDiaSize = 230;
		final int arrowDiaSize = 125;
		int baseSize = viewWidth>viewHeight?viewHeight:viewWidth;
		 int okSize =  okDiaSize * baseSize / baseWidth ;
		 int arroSize = arrowDiaSize * baseSize / baseWidth;
		int padding = (okSize-arroSize) /2 ;
		int x,y;
		//整个的背景, 大
		imgBg.measure(MeasureSpec.makeMeasureSpec(baseSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(baseSize, MeasureSpec.EXACTLY));
		// Centers the background square: x = (600 - 400) / 2 = 100, y = 0.
		x = (viewWidth-baseSize ) / 2;					
		y = (viewHeight-baseSize) /2 ;
		imgBg.layout(x, y, x+baseSize, y+baseSize);
		
		 //中间 ok
		btOk.measure(MeasureSpec.makeMeasureSpec(arroSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(arroSize, MeasureSpec.EXACTLY));
		//以view为中心, 放置ok按钮
		x = (viewWidth-arroSize ) / 2;
		// The OK button is sized by arroSize, not okSize. In the example it spans 217..383 by
		// 117..283.
		y = (viewHeight-arroSize) /2 ;
		btOk.layout(x, y, x+arroSize, y+arroSize);

		//箭头的大小
		 x = (viewWidth-okSize) / 2;					
		 // Origin of the okSize ring square: x = (600 - 306) / 2 = 147, y = (400 - 306) / 2 = 47.
		 // Each arrow is arrSize = (306 - 166) / 2 = 70 square.
		 y = (viewHeight-okSize) /2 ;
		int arrSize = (okSize - arroSize) /2;

		btLeft.measure(MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY));
		btRight.measure(MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY));
		btUp.measure(MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY));
		btDown.measure(MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY));
		// Recomputed to center each arrow along its side of the ring: (306 - 70) / 2 = 118. The
		// left arrow then spans 147..217 by 165..235, meeting the OK button's left edge.
		padding = (okSize - arrSize) /2;
		btLeft.layout(x, y+padding, x+arrSize, y+padding+arrSize);
		btRight.layout(x+okSize-arrSize, y+padding, x+okSize, y+padding+arrSize);
		btUp.layout(x+padding, y, x+padding+arrSize, y+arrSize);
		btDown.layout(x+padding, y+okSize-arrSize, x+padding+arrSize, y+okSize);

		

	}

	
	@Override
	public void onClick(View v) {
		// Clicks are ignored without a listener, and ids other than the five buttons are ignored
		// too.
		if(dPadListener != null){
			if(v.getId() == R.id.bt_ok){
				dPadListener.onClick(OK);
			}
			else if(v.getId() == R.id.bt_left){
				dPadListener.onClick(LEFT);

			}
			else if(v.getId() == R.id.bt_right){
				dPadListener.onClick(RIGHT);

			}
			else if(v.getId() == R.id.bt_up){
				dPadListener.onClick(UP);
			}
			else if(v.getId() == R.id.bt_down){
				dPadListener.onClick(DOWN);
			}


		}
	}
	
	
	public static interface DPadListener{
		void onClick(int key);

	}


}
