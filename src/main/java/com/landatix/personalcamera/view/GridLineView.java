/*
 * Draws a rule-of-thirds overlay: two vertical and two horizontal semi-transparent white lines, 2
 * dp thick, that split the view into nine equal cells.
 */
package com.landatix.personalcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 九宫格辅助线
 */
public class GridLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0xAA, 0xFF, 0xFF, 0xFF));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        for (int i = 1; i < 3; i++) {
            // For a view 900 px wide, i = 1 and 2 give x = 300 and 600. Float division keeps the
            // lines at exact thirds when a size is not divisible by 3.
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
        }
    }
}
