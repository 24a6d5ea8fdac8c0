/*
 * Checks that RollPagerView with a three-page LoopPagerAdapter starts near the middle of the int
 * range at real position 0, wraps both backward and forward, reuses page views instead of creating
 * one per adapter position, and keeps a dot hint and a text hint in step with the current page.
 */
package com.mm.android.commonlib.rollviewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mm.android.commonlib.rollviewpager.adapter.LoopPagerAdapter;
import com.mm.android.commonlib.rollviewpager.hintview.ColorPointHintView;
import com.mm.android.commonlib.rollviewpager.hintview.TextHintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RollPagerViewTest {
    /**
     * Counts createView calls, so the test can tell whether moving pages made new views.
     */
    private int created;

    private class Pages extends LoopPagerAdapter {
        Pages(RollPagerView view) {
            super(view);
        }

        @Override
        public int getRealCount() {
            return 3;
        }

        @Override
        public View createView(ViewGroup parent, int realPosition) {
            created++;
            TextView text = new TextView(parent.getContext());
            text.setText("page " + realPosition);
            return text;
        }
    }

    @Test
    public void loopsBothWaysFromTheMiddleReusingViewsAndTheHintFollows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RollPagerView roll = new RollPagerView(activity);
        activity.setContentView(roll);
        ColorPointHintView dots = new ColorPointHintView(activity, Color.RED, Color.GRAY);
        roll.setHintView(dots);
        roll.setAdapter(new Pages(roll));
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = roll.getViewPager();
        // Integer.MAX_VALUE / 2 is 1073741823, and 1073741823 % 3 is 0, so middle is 1073741823,
        // which maps to real position 0.
        int middle = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % 3;
        assertEquals(middle, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        assertEquals(Color.RED, dotColor(dots, 0));

        // One step back from middle wraps to real position 2, so dot 2 turns red and dot 0 turns
        // grey.
        pager.setCurrentItem(middle - 1, false);
        assertEquals(Color.RED, dotColor(dots, 2));
        assertEquals(Color.GRAY, dotColor(dots, 0));

        // middle+4 is real position 1; middle+7 and middle+10 land on real position 1 again, and
        // an unchanged count proves no new views were made.
        pager.setCurrentItem(middle + 4, false);
        assertEquals(Color.RED, dotColor(dots, 1));
        int made = created;
        pager.setCurrentItem(middle + 7, false);
        pager.setCurrentItem(middle + 10, false);
        assertEquals(made, created);

        TextHintView text = new TextHintView(activity);
        roll.setHintView(text);
        // The hint set now shows the current real position 1 as the 1-based "2/3"; middle+5 is
        // real position 2, shown as "3/3".
        assertEquals("2/3", text.getText().toString());
        pager.setCurrentItem(middle + 5, false);
        assertEquals("3/3", text.getText().toString());
    }

    private static int dotColor(ViewGroup dots, int index) {
        // Reads the fill colour of the dot's GradientDrawable background.
        return ((GradientDrawable) dots.getChildAt(index).getBackground()).getColor().getDefaultColor();
    }
}
