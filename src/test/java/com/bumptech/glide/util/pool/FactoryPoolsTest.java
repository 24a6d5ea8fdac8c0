/*
 * Robolectric tests of FactoryPools. List pools hand back the same list emptied. Poolable items
 * are flagged as recycled on release and unflagged on acquire. A full pool refuses a release and
 * creates a fresh object on the next acquire.
 */
package com.bumptech.glide.util.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    /**
     * Minimal poolable whose verifier the tests read directly.
     */
    static class Item implements FactoryPools.Poolable {
        final StateVerifier state = new StateVerifier();

        @Override
        public StateVerifier getVerifier() {
            return state;
        }
    }

    @Test
    public void listPoolHandsOutEmptyListsAndReusesThem() {
        Pools.Pool<List<String>> pool = FactoryPools.threadSafeList();
        List<String> list = pool.acquire();
        list.add("a");
        // true means the pool accepted the list.
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        // The same list comes back with its earlier content removed.
        assertTrue(again.isEmpty());
    }

    @Test
    public void poolableItemsAreFlaggedOnReleaseAndClearedOnAcquire() {
        Pools.Pool<Item> pool = FactoryPools.threadSafe(2, Item::new);
        Item item = pool.acquire();
        assertFalse(item.state.isRecycled);
        assertTrue(pool.release(item));
        assertTrue(item.state.isRecycled);
        assertSame(item, pool.acquire());
        assertFalse(item.state.isRecycled);
    }

    @Test
    public void fullPoolDropsARelease() {
        // Capacity one: the first release fills the pool, and the second is refused.
        Pools.Pool<List<Integer>> pool = FactoryPools.threadSafeList(1);
        List<Integer> first = pool.acquire();
        List<Integer> second = pool.acquire();
        assertNotSame(first, second);
        assertTrue(pool.release(first));
        assertFalse(pool.release(second));
        assertSame(first, pool.acquire());
        // second was not kept, so after first is taken again the pool builds a new list.
        assertNotSame(second, pool.acquire());
    }
}
