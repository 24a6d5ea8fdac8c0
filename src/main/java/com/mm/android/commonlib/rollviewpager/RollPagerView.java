/*
 * RelativeLayout holding a ViewPager that fills it and an optional 20 dp page indicator pinned to
 * the bottom. Positions reported by the pager are folded into the real page range with modulo. The
 * real count comes from LoopPagerAdapter.getRealCount when that adapter is used, and from getCount
 * otherwise. The indicator is set up again whenever the adapter, the indicator or the adapter's
 * data changes.
 */
package com.mm.android.commonlib.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mm.android.commonlib.rollviewpager.adapter.LoopPagerAdapter;

/**
 * 承载 ViewPager 的轮播控件，底部显示跟随翻页的指示器。
 */
public class RollPagerView extends RelativeLayout {

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private PageHint hintView;
    // 指示器居中 (0: 左对齐, 1: 居中, 2: 右对齐)
    private static final int HINT_GRAVITY = 1;

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // A generated id lets the ViewPager save and restore its state.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int count = getRealCount();
                if (hintView != null && count > 0) {
                    // Example: with 3 real pages in a looping adapter, pager position 7 shows as
                    // indicator 1.
                    hintView.setCurrent(position % count);
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 观察者先于 ViewPager 注册，LoopPagerAdapter 借此在首次布局前移到中间位置。
     */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setupHint();
            }
        });
        viewPager.setAdapter(adapter);
        // Registering the observer does not fire it, so the first setup is done here directly.
        setupHint();
    }

    /**
     * hint must be a View as well as a PageHint; the casts throw otherwise. Passing null only
     * removes the current indicator.
     */
    public void setHintView(PageHint hint) {
        if (hintView != null) {
            removeView((View) hintView);
        }
        hintView = hint;
        if (hint == null) {
            return;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 20));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView((View) hint, lp);
        setupHint();
    }

    private int getRealCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
    }

    private void setupHint() {
        // Nothing can be set up until both an adapter and an indicator exist. Whichever of
        // setAdapter or setHintView comes second completes the setup.
        if (hintView == null || adapter == null) {
            return;
        }
        int count = getRealCount();
        hintView.setup(count, HINT_GRAVITY);
        // With zero pages the indicator is set up empty and no current page is set, which avoids a
        // modulo by zero.
        if (count > 0) {
            hintView.setCurrent(viewPager.getCurrentItem() % count);
        }
    }
}
