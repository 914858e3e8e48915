/*
 * Supplies two device identifiers: the Google Play services advertising ID and tracking opt-out,
 * read through reflection, and a random UUID kept in shared preferences. A reflection failure or a
 * missing Play services class leaves the wrapper empty, which reads as tracking limited and a null
 * ID instead of throwing. The Play services lookups are annotated for worker threads.
 */
package com.seldara.android.internal.network;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.seldara.android.internal.LazyLoader;
import com.seldara.android.internal.SdkCore;

import java.util.UUID;

/**
 * Provides access to a device-specific advertising ID.
 */
public final class AdvertisingIdProvider {

  /**
   * The factory ignores its argument and uses appContext; the version-check skip is applied right
   * before each lookup.
   */
  private final LazyLoader<GmsAdvertisingReflection.AdvertisingInfo, Context> infoLoader = new LazyLoader<>(new LazyLoader.Factory<GmsAdvertisingReflection.AdvertisingInfo, Context>() {
    @Override
    public GmsAdvertisingReflection.AdvertisingInfo create(Context context) {
      GmsAdvertisingReflection.setSkipGmsVersionCheck(true);
      return GmsAdvertisingReflection.getAdvertisingInfo(appContext);
    }
  });
  private final Context appContext;
  private String cachedId;

  public AdvertisingIdProvider(Context context) {
    this.appContext = context.getApplicationContext();
  }

  /**
   * @return True if tracking is explicitly enabled. Returns false when disabled, or on failure,
   *     or when the Google Play services are unavailable.
   */
  @WorkerThread
  boolean isTrackingEnabled() {
    // A failed lookup, or one without Play services, reports tracking as limited, so this returns
    // false.
    return !infoLoader.get(appContext).isAdTrackingLimited();
  }

  /**
   * Get the device's GAID.
   *
   * @return The GAID, or null if it could not be retrieved.
   * @see #isTrackingEnabled()
   */
  @WorkerThread
  String getAdvertisingId() {
    return infoLoader.get(appContext).getId();
  }

  @WorkerThread
  synchronized String getOrCreateId() {
    // Synchronized so concurrent first calls cannot create two different UUIDs; later calls return
    // cachedId without reading preferences.
    if (cachedId == null) {
      SharedPreferences prefs = appContext.getSharedPreferences("com.seldara.android.preferences", Context.MODE_PRIVATE);
      String id = prefs.getString("advertising_id", null);

      if (id == null) {
        // Generated once and persisted, so the same ID is reported across app restarts; apply
        // writes asynchronously, while cachedId already holds the value.
        id = UUID.randomUUID().toString();
        prefs.edit().putString("advertising_id", id).apply();
      }

      cachedId = id;
    }

    return cachedId;
  }

  /**
   * Accesses the Google Play services advertising ID client through reflection, so that
   * the SDK keeps working when Google Play services are not available.
   */
  private static final class GmsAdvertisingReflection {

    private static final Class gmsClientClass;

    static {
      Class c;
      try {
        // Looked up once at class initialisation; null when the ads-identifier class is not on the
        // classpath, which sends every method below to its fallback.
        c = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
      } catch (ClassNotFoundException ignored) {
        c = null;
      }

      gmsClientClass = c;
    }

    @NonNull
    static AdvertisingInfo getAdvertisingInfo(Context context) {
      Object info = null;
      if (gmsClientClass != null) {
        try {
          // This is a static method, hence the null receiver; on any failure info stays null and
          // the wrapper returns defaults.
          info = gmsClientClass.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        } catch (Exception e) {
          SdkCore.logError("Could not getAdvertisingIdInfo", e);
        }
      }

      return new AdvertisingInfo(info);
    }

    static void setSkipGmsVersionCheck(boolean flag) {
      if (gmsClientClass != null) {
        try {
          // Boolean.TYPE matches a primitive boolean parameter, which getMethod would not find
          // through Boolean.class.
          gmsClientClass.getMethod("setShouldSkipGmsCoreVersionCheck", Boolean.TYPE).invoke(null, flag);
        } catch (Exception e) {
          SdkCore.logError("Could not setShouldSkipGmsCoreVersionCheck", e);
        }
      }
    }

    private static final class AdvertisingInfo {

      private final Object info;

      private AdvertisingInfo(Object info) {
        this.info = info;
      }

      boolean isAdTrackingLimited() {
        if (info != null) {
          try {
            return (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
          } catch (Exception ignored) {}
        }

        return true;
      }

      public String getId() {
        if (info != null) {
          try {
            return (String) info.getClass().getMethod("getId").invoke(info);
          } catch (Exception ignored) {}
        }

        return null;
      }
    }
  }
}
