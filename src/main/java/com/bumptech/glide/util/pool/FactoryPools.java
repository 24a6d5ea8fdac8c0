package com.bumptech.glide.r.l;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility classes for creating {@link Pools.Pool} instances with {@link d_2 Factories} for
 * creating the items in the pool and optional {@link g Resetters} for resetting the state
 * of the items before they are re-added to the pool.
 */
public final class a_2 {

  /**
   * 创建指定容量的pool
   */
  @NonNull
  public static <T extends f_2> Pools.Pool<T> d(int size, @NonNull d_2<T> factory) {
    // SynchronizedPool 内部会通过synchronized进行同步
    return a(new Pools.SynchronizedPool<T>(size), factory);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> e() {
    // Up to 20 lists are kept in the pool. When the pool is empty, acquire still succeeds by
    // creating a new list, so 20 is not a limit on how many lists can exist.
    return f(/*size=*/ 20);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> f(int size) {
    return b(new Pools.SynchronizedPool<List<T>>(size),
            new d_2<List<T>>() {
              @NonNull
              @Override
              public List<T> a() {
                return new ArrayList<T>();
              }
            },
            new g<List<T>>() {
              @Override
              public void a(@NonNull List<T> object) {
                // Clearing on release means every list taken from the pool starts empty, whether
                // it was reused or newly created.
                object.clear();
              }
            });
  }

  @NonNull
  private static <T extends f_2> Pools.Pool<T> a(
          @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory) {
    // Items of type f_2 are given the shared no-op resetter, so any state they keep must be
    // handled by the item itself.
    return b(pool, factory, a_2.<T>c());
  }

  @NonNull
  private static <T> Pools.Pool<T> b(
          @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory, @NonNull g<T> resetter) {
    return new e_2<T>(pool, factory, resetter);
  }

  /**
   * 内部还是指定的pool，在factory和resetter是额外的操作
   */
  private static final class e_2<T> implements Pools.Pool<T> {
    private final g<T> b;
    private final d_2<T> a;
    private final Pools.Pool<T> c;

    e_2(@NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory, @NonNull g<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      T result = c.acquire();
      // c returns null when it holds nothing, and the factory fills the gap, so callers still get
      // an object.
      if (result == null) {
        // 如果缓存池中没有可用对象，则创建一个新的
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // 获取到了这个对象，说明在缓存池没有了
      if (result instanceof f_2) {
        // 标记对象状态为非回收状态
        ((f_2) result).l().b(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The flag is set and the resetter runs before the instance reaches c. The return value is
      // c's own, which is false when the pool is full and the instance is dropped.
      if (instance instanceof f_2) {
        // 标记对象状态为回收状态
        ((f_2) instance).l().b(true /*isRecycled*/);
      }
      // 重置这个对象状态
      b.a(instance);
      // 尝试把这个对象缓存，存放的pool中存放的容量超过指定，则不释放
      return c.release(instance);
    }
  }

  @NonNull
  private static <T> g<T> c() {
    // The unchecked cast holds because this resetter never reads its argument, so one instance
    // serves every T.
    return (g<T>) a;
  }

  /**
   * 创造者，用于创建新对象　
   *
   * @param <T> The type of object to be pooled.
   */
  public interface d_2<T> {
    T a();
  }

  /**
   * Resets poolable objects before they are put in the pool.
   * 重置者，用于重置这个对象的状态
   *
   * @param <T> The type of object to reset.
   */
  public interface g<T> {
    void a(@NonNull T object);
  }

  /**
   * An interface that can be used with {@link d_2} and {@link g} to not have to use a
   * separate {@link g}.
   */
  public interface f_2 {
    @NonNull
    c_2 l();
  }

  private static final g<Object> a =
          new g<Object>() {
            @Override
            public void a(@NonNull Object object) {
              // Do nothing.
            }
          };
}
