/*
 * Reads the four SDK settings from the application's manifest meta-data each time get is called.
 * If the lookup fails or the app has no meta-data, an empty bundle is used, so appId is 0, apiUrl
 * is null and both flags are false.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings, read from the app manifest's meta-data.
 */
public final class SdkConfig {

  public final int appId;
  public final String apiUrl;
  public final boolean skipButtonEnabled;
  public final boolean offerWallEnabled;

  private SdkConfig(Bundle metaData) {
    // getInt returns 0 when the key is missing or holds another type.
    appId = metaData.getInt("com.seldara.android.appId");
    apiUrl = metaData.getString("com.seldara.android.apiUrl");
    skipButtonEnabled = metaData.getBoolean("com.seldara.android.skipButtonEnabled");
    offerWallEnabled = metaData.getBoolean("com.seldara.android.offerWallEnabled");
  }

  public static SdkConfig get(Context context) {
    Bundle metaData = null;
    try {
      metaData = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
      SdkCore.logError("Could not read the SDK settings", e);
    }
    return new SdkConfig(metaData != null ? metaData : Bundle.EMPTY);
  }
}
