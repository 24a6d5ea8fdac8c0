package com.bumptech.glide.util.pool;

/**
 * 池化对象的状态记录：是否已被回收进池中（FactoryPools 的池在 release 时置为 true，acquire 时置为 false）。
 */
public class StateVerifier {
  volatile boolean isRecycled;

  public void setRecycled(boolean isRecycled) {
    this.isRecycled = isRecycled;
  }
}
