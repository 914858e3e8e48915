/*
 * Keeps one counter of started activities for the whole application. It registers itself for
 * lifecycle callbacks in its constructor, and only the started and stopped callbacks change the
 * counter. Listeners are notified in the order they were added, on the change from zero to one and
 * from one to zero.
 */
package com.seldara.android.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the app comes to the foreground (its first started activity) and when
 * it leaves it (its last stopped activity).
 */
public final class AppLifecycle implements Application.ActivityLifecycleCallbacks {

  public interface Listener {
    void onStart();

    void onStop();
  }

  private final List<Listener> listeners = new ArrayList<>();
  private int startedActivities;

  public AppLifecycle(Application application) {
    application.registerActivityLifecycleCallbacks(this);
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Post-increment compares the old value, so going from 0 to 1 notifies and going from 1 to 2
    // does not.
    if (startedActivities++ == 0) {
      for (Listener listener : listeners) {
        listener.onStart();
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    // Pre-decrement compares the new value, so going from 1 to 0 notifies. When the user switches
    // activities, the new one starts before the old one stops, so the count stays above zero.
    if (--startedActivities == 0) {
      for (Listener listener : listeners) {
        listener.onStop();
      }
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityResumed(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {}
}
