package com.seldara.android.internal;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.seldara.android.internal.data.VideoAd;
import com.seldara.android.internal.network.ApiClient;
import com.seldara.android.internal.offerwall.OfferWall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's core: created once when the app starts, it builds the API client and the offer wall,
 * which follows the app's start and stop.
 */
public final class SdkCore {

  private static final String TAG = "Seldara";

  /** The SDK's one background thread. */
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();

  private static volatile SdkCore instance;

  private final Context appContext;
  private final ApiClient client;
  private final OfferWall offerWall;
  private RewardListener rewardListener;

  /** Takes the rewards that the offer wall pays. */
  public interface RewardListener {
    void onReward(int amount);
  }

  private SdkCore(Context appContext) {
    this.appContext = appContext;
    client = new ApiClient(appContext, SdkConfig.get(appContext).apiUrl);
    // reportEvent needs the service to exist.
    client.getService();
    offerWall = new OfferWall(appContext, client);
    offerWall.setStateListener(new OfferWall.StateListener() {
      @Override
      public void onStateChanged(int previous, int state) {
        log("Offer wall state " + previous + " -> " + state);
      }

      @Override
      public void onProgress(int progressInPercent) {
        log("Offer wall progress " + progressInPercent + "%");
      }
    });
    new AppLifecycle((Application) appContext).addListener(offerWall);
  }

  /** Creates the core for this application, once. */
  public static synchronized void create(Context context) {
    Context appContext = context.getApplicationContext();
    if (instance == null || instance.appContext != appContext) {
      instance = new SdkCore(appContext);
    }
  }

  public static SdkCore getInstance() {
    return instance;
  }

  public OfferWall getOfferWall() {
    return offerWall;
  }

  public void setRewardListener(RewardListener rewardListener) {
    this.rewardListener = rewardListener;
  }

  /** Hands a reward that the offer wall paid on to the app. */
  public void onReward(int amount) {
    if (rewardListener != null) {
      rewardListener.onReward(amount);
    }
  }

  public void onVideoStarted(VideoAd.Ad ad) {
    client.reportEvent(ad.startEvent);
  }

  public void onVideoFinished(VideoAd.Ad ad) {
    client.reportEvent(ad.finishEvent);
  }

  public static void log(String message) {
    Log.d(TAG, message);
  }

  public static void logError(String message, Throwable error) {
    Log.e(TAG, message, error);
  }
}
