/*
 * Tracks network connectivity through one monitor per process, obtained from getInstance, and
 * passes connect and disconnect callbacks on to registered listeners. The connectivity broadcast
 * receiver is registered on the application context only while listeners exist: the first
 * addListener registers it, and removing the last listener unregisters it.
 */
package com.seldara.android.internal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seldara.android.internal.SingletonHolder;

import java.util.ArrayList;
import java.util.List;

public final class ConnectivityMonitor {

  private final static SingletonHolder<ConnectivityMonitor, Context> instance = new SingletonHolder<>(ConnectivityMonitor::new);
  private final Context appContext;
  private final ConnectivityManager connectivityManager;
  /**
   * Duplicates are allowed: a listener added twice is notified twice and needs two removals before
   * the list can empty.
   */
  private final List<ConnectivityListener> listeners = new ArrayList<>();
  private final ConnectivityReceiver receiver = new ConnectivityReceiver();

  private ConnectivityMonitor(Context context) {
    appContext = context.getApplicationContext();
    connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public static ConnectivityMonitor getInstance(Context context) {
    return instance.get(context);
  }

  public void addListener(ConnectivityListener listener) {
    if (listeners.isEmpty()) {
      appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    listeners.add(listener);
  }

  public boolean isNetworkConnected() {
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();

    return info != null && info.isConnected();
  }

  public void removeListener(ConnectivityListener listener) {
    // Removing a listener that was never added leaves the receiver registered as it was.
    if (listeners.remove(listener)) {
      if (listeners.isEmpty()) {
        appContext.unregisterReceiver(receiver);
      }
    }
  }

  public interface ConnectivityListener {
    void onConnected();
    void onDisconnected();
  }

  private final class ConnectivityReceiver extends BroadcastReceiver {
    
    private ConnectivityReceiver() {}

    public void onReceive(Context context, Intent intent) {
      NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

      if (networkInfo != null) {
        // The current state is queried again for that network type, rather than relying on the
        // snapshot carried in the broadcast.
        networkInfo = connectivityManager.getNetworkInfo(networkInfo.getType());
      }

      boolean connected = networkInfo != null && networkInfo.isConnected();

      // Each broadcast notifies every listener, even when the state has not changed since the
      // previous one.
      for (ConnectivityListener listener : listeners) {
        if (connected) {
          listener.onConnected();
        } else {
          listener.onDisconnected();
        }
      }
    }
  }
}
