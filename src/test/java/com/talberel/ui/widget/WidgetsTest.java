/*
 * Tests two custom widgets on the application context. The progress bar test mixes setAnimProgress
 * with a direct setProgress to show that a value equal to the last animated target is dropped,
 * even after the bar has moved. The pager test gives CustomViewPager a two-page adapter and feeds
 * it one ACTION_DOWN before and after setScrollable(true).
 */
package com.talberel.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void progressBarIgnoresARepeatedValue() {
        AnimatorCompatProgressBar bar =
                new AnimatorCompatProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setAnimProgress(40);
        assertEquals(40, bar.getProgress());
        bar.setProgress(10);
        // 40 repeats the last animated value, so the bar stays at the 10 set directly.
        bar.setAnimProgress(40);
        assertEquals(10, bar.getProgress());
        bar.setAnimProgress(60);
        assertEquals(60, bar.getProgress());
    }

    @Test
    public void viewPagerSwipesOnlyWhenScrollable() {
        CustomViewPager pager = new CustomViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Not scrollable by default: the down event is neither intercepted nor consumed.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setScrollable(true);
        assertTrue(pager.onTouchEvent(down));
    }
}
