package com.seldara.android.internal;

/**
 * A LazyLoader under the name its callers use for a process-wide single instance.
 */
public final class SingletonHolder<T, A> extends LazyLoader<T, A> {

  public SingletonHolder(Factory<T, A> factory) {
    super(factory);
  }
}
