/*
 * Lets a ViewPager scroll endlessly over a small set of pages. It reports Integer.MAX_VALUE pages
 * and maps each pager position to a real index by taking it modulo getRealCount(). Subclasses give
 * the real count and build the page views. Built views are cached by real index and reused when
 * they are detached. When the pager sits at item 0 on attach or after a data change, reflection
 * moves its current item near the middle, so the user can swipe both ways.
 */
package com.mm.android.commonlib.rollviewpager.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mm.android.commonlib.rollviewpager.RollPagerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 循环滚动的Adapter，类似于BaseAdapter，不同是getVIew()不是实时创建的。
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    private ArrayList<View> cachedViews;
    private RollPagerView rollPagerView;

    public LoopPagerAdapter(RollPagerView rollPagerView) {
        this.rollPagerView = rollPagerView;
        this.cachedViews = new ArrayList<>();
    }

    /**
     * Returns a cached view whose tag equals realPosition and that has no parent. A view that is
     * still attached, such as the same real page shown at two pager positions, is skipped, and a
     * new view is built and cached instead.
     */
    private View obtainView(ViewGroup parent, int realPosition) {
        for (View view : cachedViews) {
            if ((int) view.getTag() == realPosition && view.getParent() == null) {
                return view;
            }
        }
        View view = createView(parent, realPosition);
        view.setTag(realPosition);
        cachedViews.add(view);
        return view;
    }

    /**
     * 当前显示的Item为第一条时，poll到中间位置
     */
    private void resetToMiddle() {
        if (rollPagerView.getViewPager().getCurrentItem() == 0 && getRealCount() > 0) {
            // Rounds half of MAX_VALUE down to a multiple of the real count, so the middle item
            // maps to real index 0. For 4 pages, 1073741823 minus 3 gives 1073741820.
            final int item = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % getRealCount();
            setCurrentItemField(item);
        }
    }

    /**
     * 通过反射设置mCurItem
     * @param item item值
     */
    private void setCurrentItemField(int item) {
        try {
            // Writing mCurItem directly moves the pager without a scroll or page-change callbacks.
            // If the field can't be found or set, the trace is printed and the item stays where it
            // was.
            Field field = ViewPager.class.getDeclaredField("mCurItem");
            field.setAccessible(true);
            field.set(rollPagerView.getViewPager(), item);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public abstract int getRealCount();

    public abstract View createView(ViewGroup parent, int realPosition);

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged, so no view built from old data is kept.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Deprecated
    @Override
    public final int getCount() {
        // 有条目时返回极大值以实现循环滚动
        return getRealCount() <= 0 ? getRealCount() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = obtainView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared so the rebuilt pages come from fresh createView calls. The position
        // is reset before super, so the rebuild happens at the middle.
        cachedViews.clear();
        resetToMiddle();
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The pager registers its observer when this adapter is set on it, so this is where a
        // fresh pager at item 0 is first moved to the middle.
        resetToMiddle();
    }
}
