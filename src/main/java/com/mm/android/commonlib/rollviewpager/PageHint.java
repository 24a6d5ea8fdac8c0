package com.mm.android.commonlib.rollviewpager;

/**
 * 页码指示器：RollPagerView 按真实页数 setup，翻页时 setCurrent。
 */
public interface PageHint {
    /**
     * @param count       真实页数
     * @param hintGravity 0: 左对齐, 1: 居中, 2: 右对齐
     */
    void setup(int count, int hintGravity);

    void setCurrent(int position);
}
