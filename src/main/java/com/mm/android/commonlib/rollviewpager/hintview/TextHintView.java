/*
 * Shows the current page as white text in the form position/total instead of dots.
 */
package com.mm.android.commonlib.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.mm.android.commonlib.rollviewpager.PageHint;

/**
 * 文字指示器
 */
public class TextHintView extends TextView implements PageHint {

    private int pageCount;

    public TextHintView(Context context) {
        super(context);
    }

    @Override
    public void setup(int count, int hintGravity) {
        this.pageCount = count;
        this.setTextColor(Color.WHITE);
        // 0: 左对齐, 1: 居中, 2: 右对齐
        switch (hintGravity) {
            case 0:
                this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                this.setGravity(Gravity.CENTER);
                break;
            case 2:
                this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
        }
        setCurrent(0);
    }

    @Override
    public void setCurrent(int position) {
        // Turns the zero-based position into a one-based one with no range check, so position 2 of
        // 5 reads "3/5". pageCount is 0 until setup() runs.
        this.setText((position + 1) + "/" + pageCount);
    }

    public TextHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
