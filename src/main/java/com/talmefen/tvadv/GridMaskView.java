/*
 * Custom view that draws a black grid of equal cells over its whole area, dividing both width and
 * height into gridCount parts. onLayout records the size, and onDraw uses it.
 */
package com.talmefen.tvadv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridMaskView  extends View {
    private int gridCount = 3;
    private int gridSide = 100;
    private int strokeColor = Color.BLACK;
    /**
     * Both start at 1 so a draw before the first layout still has a non-zero size.
     */
    int w = 1, h = 1;

    public static final int MODE_CONST_COUNT = 0;
    public  static final int MODE_CONST_SIDE = 1;

    public GridMaskView(Context context) {
        super(context);
    }

    public GridMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getGridCount() {
        return gridCount;
    }

    public void setGridCount(int gridCount) {
        // Counts below 1 are raised to 1, which also keeps the divisions in onDraw away from zero.
        if (gridCount < 1)
            gridCount = 1;
        this.gridCount = gridCount;
    }

    public int getGridSide() {
        return gridSide;
    }

    public void setGridSide(int gridSide) {
        // Sides below 10 are raised to 10.
        if (gridSide < 10)
            gridSide = 10;
        this.gridSide = gridSide;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.w = right - left;
        this.h = bottom - top;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint p = new Paint();
        p.setColor(strokeColor);
        p.setStrokeWidth(1);
        // Cell sizes are floats, and each line position is truncated to an int. The loops run
        // gridCount+1 times so both edges are drawn: width 90 with 3 cells gives lines at 0, 30,
        // 60 and 90.
        float gw = (w * 1.0f) / gridCount;
        float gh = (h * 1.0f) / gridCount;
        for (int i = 0; i <= gridCount; ++i) {
            int x = (int) (i * gw);
            canvas.drawLine(x, 0, x, h, p);
        }
        for (int i = 0; i <= gridCount; ++i) {
            int y = (int) (i * gh);
            canvas.drawLine(0, y, w, y, p);
        }
    }
}
