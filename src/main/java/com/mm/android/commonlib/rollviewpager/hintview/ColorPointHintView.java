/*
 * Gives ShapeHintView round indicator dots in two colours chosen by the caller, one for the
 * selected page and one for the rest.
 */
package com.mm.android.commonlib.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.mm.android.commonlib.rollviewpager.DisplayUtil;

/**
 * 点坐标的指示器
 */
public class ColorPointHintView extends ShapeHintView {

    private int selectedColor;
    private int normalColor;

    public ColorPointHintView(Context context, int selectedColor, int normalColor) {
        super(context);
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
    }

    @Override
    public Drawable createSelectedDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(selectedColor);
        // A 4dp corner radius on an 8dp square turns the dot into a circle. The normal drawable
        // below has the same shape and size and differs only in colour.
        shape.setCornerRadius(DisplayUtil.dip2px(getContext(), 4.0f));
        shape.setSize(DisplayUtil.dip2px(getContext(), 8.0f), DisplayUtil.dip2px(getContext(), 8.0f));
        return shape;
    }

    @Override
    public Drawable createNormalDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(normalColor);
        shape.setCornerRadius(DisplayUtil.dip2px(getContext(), 4.0f));
        shape.setSize(DisplayUtil.dip2px(getContext(), 8.0f), DisplayUtil.dip2px(getContext(), 8.0f));
        return shape;
    }

}
