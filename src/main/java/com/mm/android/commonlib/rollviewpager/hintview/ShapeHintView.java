/*
 * Shows one dot per page in a horizontal LinearLayout and marks the current page. setup() must run
 * first. It rebuilds the dots and asks the subclass once for the selected and normal drawables,
 * which all dots then share. setCurrent() then swaps backgrounds between the previously selected
 * dot and the new one.
 */
package com.mm.android.commonlib.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.commonlib.rollviewpager.PageHint;

/**
 * 用shape实现的指示器
 */
public abstract class ShapeHintView extends LinearLayout implements PageHint {
    private int count = 0;          //指示器的个数
    private int currentIndex = 0;   //当前选中的位置
    private ImageView[] dots;       //盛放指示器的数组

    private Drawable selectedDrawable;
    private Drawable normalDrawable;

    public ShapeHintView(Context context) {
        super(context);
    }

    @Override
    public void setup(int count, int hintGravity) {
        removeAllViews();
        currentIndex = 0;
        this.setOrientation(HORIZONTAL);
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
        this.count = count;
        dots = new ImageView[count];
        selectedDrawable = createSelectedDrawable();
        normalDrawable = createNormalDrawable();
        for (int i = 0; i < count; i++) {
            //循环加入指示点
            dots[i] = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            //设置间距
            lp.setMargins(10, 0, 10, 0);
            dots[i].setLayoutParams(lp);
            dots[i].setBackgroundDrawable(normalDrawable);
            addView(dots[i]);//dots线性布局添加一个dot
        }

        setCurrent(0);//设置选中位置
    }

    /**
     * 设置某个位置被选中
     *
     * @param position
     */

    @Override
    public void setCurrent(int position) {
        // Positions outside 0..count-1 are ignored. Before setup() count is 0, so every call
        // returns here. With 3 dots, setCurrent(3) changes nothing.
        if (position < 0 || position > count - 1) {
            return;
        }
        //从选中状态变为非选中状态
        dots[currentIndex].setBackgroundDrawable(normalDrawable);
        //设置新状态为选中状态
        dots[position].setBackgroundDrawable(selectedDrawable);
        currentIndex = position;
    }

    public ShapeHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract Drawable createSelectedDrawable();

    public abstract Drawable createNormalDrawable();
}
