package com.seldara.android.internal.offerwall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.seldara.android.internal.BaseActivity;
import com.seldara.android.internal.SdkCore;

/**
 * The screen that hosts the offer wall's WebView. Links leave for their app; the wall's close
 * link finishes the screen.
 */
public class OfferWallActivity extends BaseActivity implements OfferWall.OfferWallListener {

  private OfferWall offerWall;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    offerWall = SdkCore.getInstance().getOfferWall();
    setContentView(offerWall.open(this));
  }

  @Override
  public void onOpenUri(Uri uri) {
    startActivity(new Intent(Intent.ACTION_VIEW, uri));
  }

  @Override
  public void onOpenUrl(String url) {
    onOpenUri(Uri.parse(url));
  }

  @Override
  public void onClose() {
    finish();
  }

  @Override
  protected void onDestroy() {
    offerWall.detachListener(this);
    super.onDestroy();
  }
}
