/*
 * Shows a video's end card. start puts the parcelled VideoAd into the intent. onCreate builds a
 * WebView with the playable URL if there is one, else the companion URL, and lays a Close button
 * over its top end corner that finishes the activity.
 */
package com.seldara.android.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.seldara.android.internal.data.VideoAd;

/**
 * Shown after a video: its playable, else its companion, in a WebView, with a close button.
 */
public final class EndCardActivity extends BaseActivity {

  public static void start(Context context, VideoAd video) {
    Intent intent = new Intent(context, EndCardActivity.class);
    intent.putExtra("video", video);
    // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; without it, startActivity
    // throws.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    VideoAd video = getIntent().getParcelableExtra("video");
    FrameLayout root = new FrameLayout(this);
    WebView webView = new WebView(this);
    // hasPlayable treats an empty string as absent. The companion URL is taken as it is, and if it
    // is null the WebView stays blank.
    String url = video.hasPlayable() ? video.playableUrl : video.companionUrl;
    if (url != null) {
      webView.loadUrl(url);
    }
    // The WebView is added first so the button added after it draws on top.
    root.addView(webView);
    Button close = new Button(this);
    close.setText("Close");
    close.setOnClickListener(view -> finish());
    root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    setContentView(root);
  }
}
