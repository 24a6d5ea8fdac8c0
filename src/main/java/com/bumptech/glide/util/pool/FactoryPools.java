package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility classes for creating {@link Pools.Pool} instances with {@link Factory Factories} for
 * creating the items in the pool and optional {@link Resetter Resetters} for resetting the state
 * of the items before they are re-added to the pool.
 */
public final class FactoryPools {

  /**
   * 创建指定容量的pool
   */
  @NonNull
  public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, @NonNull Factory<T> factory) {
    // SynchronizedPool 内部会通过synchronized进行同步
    return build(new Pools.SynchronizedPool<T>(size), factory);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> threadSafeList() {
    // Up to 20 lists are kept in the pool. When the pool is empty, acquire still succeeds by
    // creating a new list, so 20 is not a limit on how many lists can exist.
    return threadSafeList(/*size=*/ 20);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
    return build(new Pools.SynchronizedPool<List<T>>(size),
            new Factory<List<T>>() {
              @NonNull
              @Override
              public List<T> create() {
                return new ArrayList<T>();
              }
            },
            new Resetter<List<T>>() {
              @Override
              public void reset(@NonNull List<T> object) {
                // Clearing on release means every list taken from the pool starts empty, whether
                // it was reused or newly created.
                object.clear();
              }
            });
  }

  @NonNull
  private static <T extends Poolable> Pools.Pool<T> build(
          @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
    // Poolable items are given the shared no-op resetter, so any state they keep must be
    // handled by the item itself.
    return build(pool, factory, FactoryPools.<T>emptyResetter());
  }

  @NonNull
  private static <T> Pools.Pool<T> build(
          @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new FactoryPool<T>(pool, factory, resetter);
  }

  /**
   * 内部还是指定的pool，在factory和resetter是额外的操作
   */
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Resetter<T> resetter;
    private final Factory<T> factory;
    private final Pools.Pool<T> pool;

    FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // The pool returns null when it holds nothing, and the factory fills the gap, so callers still get
      // an object.
      if (result == null) {
        // 如果缓存池中没有可用对象，则创建一个新的
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // 获取到了这个对象，说明在缓存池没有了
      if (result instanceof Poolable) {
        // 标记对象状态为非回收状态
        ((Poolable) result).getVerifier().setRecycled(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The flag is set and the resetter runs before the instance reaches the pool. The return value is
      // the pool's own, which is false when the pool is full and the instance is dropped.
      if (instance instanceof Poolable) {
        // 标记对象状态为回收状态
        ((Poolable) instance).getVerifier().setRecycled(true /*isRecycled*/);
      }
      // 重置这个对象状态
      resetter.reset(instance);
      // 尝试把这个对象缓存，存放的pool中存放的容量超过指定，则不释放
      return pool.release(instance);
    }
  }

  @NonNull
  private static <T> Resetter<T> emptyResetter() {
    // The unchecked cast holds because this resetter never reads its argument, so one instance
    // serves every T.
    return (Resetter<T>) EMPTY_RESETTER;
  }

  /**
   * 创造者，用于创建新对象　
   *
   * @param <T> The type of object to be pooled.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * Resets poolable objects before they are put in the pool.
   * 重置者，用于重置这个对象的状态
   *
   * @param <T> The type of object to reset.
   */
  public interface Resetter<T> {
    void reset(@NonNull T object);
  }

  /**
   * An interface that can be used with {@link Factory} and {@link Resetter} to not have to use a
   * separate {@link Resetter}.
   */
  public interface Poolable {
    @NonNull
    StateVerifier getVerifier();
  }

  private static final Resetter<Object> EMPTY_RESETTER =
          new Resetter<Object>() {
            @Override
            public void reset(@NonNull Object object) {
              // Do nothing.
            }
          };
}
