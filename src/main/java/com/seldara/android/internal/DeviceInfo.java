/*
 * Holds the application context and facts about the app package and the screen. A process-wide
 * LazyLoader builds it from whichever Context first calls get, and later calls ignore their
 * argument. The constructor reads the package info and display metrics. If the package lookup
 * fails, it is logged and packageRevision and appVersion stay null. The getters query settings,
 * time zone and telephony each time they are called.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.TimeZone;

/**
 * The device and app facts sent with every API request. The fixed ones are read once per process;
 * the device name, time zone and carrier are read on each call, since they can change.
 */
public final class DeviceInfo {

  /**
   * Shared by every caller of get.
   */
  private static final LazyLoader<DeviceInfo, Context> instance = new LazyLoader<>(DeviceInfo::new);

  public final String packageName;
  public final String packageRevision;
  public final String appVersion;
  public final int displayWidth;
  public final int displayHeight;
  public final float displayDensity;
  private final Context appContext;

  private DeviceInfo(Context context) {
    // Only the application context is kept, so an activity passed to get is not held on to.
    appContext = context.getApplicationContext();
    packageName = appContext.getPackageName();
    PackageInfo packageInfo = null;
    try {
      packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      SdkCore.logError("Could not read the package info", e);
    }
    // versionCode as text; for example, 12 becomes "12".
    packageRevision = packageInfo != null ? Integer.toString(packageInfo.versionCode) : null;
    appVersion = packageInfo != null ? packageInfo.versionName : null;
    // The metrics are read once, so width and height stay as first read even if the screen rotates
    // later.
    DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
    displayWidth = metrics.widthPixels;
    displayHeight = metrics.heightPixels;
    displayDensity = metrics.density;
  }

  public static DeviceInfo get(Context context) {
    return instance.get(context);
  }

  public String getDeviceName() {
    String name = Settings.Global.getString(appContext.getContentResolver(), Settings.Global.DEVICE_NAME);
    // Falls back to the model name when no device name is set.
    return name != null ? name : Build.MODEL;
  }

  public String getTimezone() {
    return TimeZone.getDefault().getID();
  }

  public String getCarrierName() {
    TelephonyManager telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    // Null only when the telephony service is unavailable.
    return telephony != null ? telephony.getNetworkOperatorName() : null;
  }
}
