package com.seldara.android.internal.offerwall;

import com.seldara.android.internal.SdkCore;
import com.seldara.android.internal.data.Redirect;
import com.seldara.android.internal.network.ApiClient;

import java.util.Collections;

/**
 * Follows one offer wall session: its opening and closing, the user leaving it for a link, the
 * rewards it pays and its sound setting.
 */
final class OfferWallController {

  interface ProgressListener {
    void onProgress(int progressInPercent);
  }

  private final ApiClient client;
  private final String sessionId;
  private final ProgressListener progressListener;

  OfferWallController(ApiClient client, String sessionId, ProgressListener progressListener) {
    this.client = client;
    this.sessionId = sessionId;
    this.progressListener = progressListener;
  }

  /** A session starts with none of its offers done. */
  void onOpened() {
    SdkCore.log("Offer wall session " + sessionId + " opened");
    progressListener.onProgress(0);
  }

  void onClosed() {
    SdkCore.log("Offer wall session " + sessionId + " closed");
  }

  void onLeave() {
    SdkCore.log("Offer wall session " + sessionId + " left for a link");
  }

  /** A paid offer is done: the reward goes on to the app. */
  void onReward(Redirect.Reward reward) {
    SdkCore.getInstance().onReward(reward.amount);
    progressListener.onProgress(100);
  }

  /** The wall page takes its sound setting from the URL that it is opened with. */
  void setSoundEnabled(boolean enabled) {
    client.addExtraParams(Collections.singletonMap("sound", Boolean.toString(enabled)));
  }
}
