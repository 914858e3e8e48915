package com.seldara.android.internal;

/**
 * Creates its value once, on the first get, from the argument of that call, and keeps it.
 */
public class LazyLoader<T, A> {

  public interface Factory<T, A> {
    T create(A argument);
  }

  private final Factory<T, A> factory;
  private volatile T value;

  public LazyLoader(Factory<T, A> factory) {
    this.factory = factory;
  }

  public T get(A argument) {
    if (value == null) {
      synchronized (this) {
        if (value == null) {
          value = factory.create(argument);
        }
      }
    }

    return value;
  }
}
