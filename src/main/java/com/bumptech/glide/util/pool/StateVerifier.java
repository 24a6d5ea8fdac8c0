package com.bumptech.glide.r.l;

/**
 * 池化对象的状态记录：是否已被回收进池中（a_2 的池在 release 时置为 true，acquire 时置为 false）。
 */
public class c_2 {
  volatile boolean a;

  public void b(boolean isRecycled) {
    this.a = isRecycled;
  }
}
