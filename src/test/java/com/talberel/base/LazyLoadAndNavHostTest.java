/*
 * Runs under Robolectric against a fresh FragmentActivity built in setUp, whose support
 * FragmentManager hosts every fragment the tests add. The Lazy page counts its lazyLoadData calls,
 * so the first two tests can check how many loads a mix of visibility hints, detach and attach
 * yields. The last test nests one NavHostFragment in another and follows a back press down to the
 * innermost back stack.
 */
package com.talberel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talberel.corelib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LazyLoadAndNavHostTest {

    /**
     * Any layout that inflates will do here; loads counts the lazyLoadData calls.
     */
    public static class Lazy extends BaseLazyLoadFragment {
        int loads;

        @Override
        public int getLayoutId() {
            return com.mm.android.commonlib.R.layout.item_location_select_dialog;
        }

        @Override
        public void lazyLoadData() {
            loads++;
        }
    }

    private FragmentManager fm;

    @Before
    public void setUp() {
        fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void lazyLoadRunsOncePerViewWhenTheViewIsThereAndThePageVisible() {
        Lazy page = new Lazy();
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(0, page.loads);
        page.setUserVisibleHint(true);
        page.setUserVisibleHint(false);
        // With the view present, the hints true, false, true load once, not twice.
        page.setUserVisibleHint(true);
        assertEquals(1, page.loads);

        fm.beginTransaction().detach(page).commitNow();
        // Detach and attach build a new view; the test expects no load until the next visible
        // hint, which takes the count to 2.
        fm.beginTransaction().attach(page).commitNow();
        assertEquals(1, page.loads);
        page.setUserVisibleHint(true);
        assertEquals(2, page.loads);
    }

    @Test
    public void lazyLoadWhenVisibilityComesBeforeTheView() {
        Lazy page = new Lazy();
        page.setUserVisibleHint(true);
        assertEquals(0, page.loads);
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(1, page.loads);
    }

    @Test
    public void navHostUsesTheDefaultContainerAndLetsChildrenHandleBackFirst() {
        NavHostFragment outer = new NavHostFragment();
        fm.beginTransaction().add(android.R.id.content, outer).commitNow();
        assertEquals(R.id.nav_host_fragment_container, outer.requireView().getId());

        NavHostFragment inner = new NavHostFragment();
        outer.getChildFragmentManager().beginTransaction().add(R.id.nav_host_fragment_container, inner).commitNow();
        inner.getChildFragmentManager().beginTransaction()
                .add(R.id.nav_host_fragment_container, new Lazy()).addToBackStack(null).commit();
        // The back stack commit is asynchronous, so the main looper is idled to run it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(outer.handleBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inner.getChildFragmentManager().getFragments().isEmpty());
        // The first press popped the inner host's only entry, so the second press finds nothing to
        // pop anywhere.
        assertFalse(outer.handleBackPressed());
    }
}
