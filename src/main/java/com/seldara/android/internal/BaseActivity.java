/*
 * Makes each SDK screen full screen with no title bar.
 */
package com.seldara.android.internal;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * The base of the SDK's screens: full screen, no title.
 */
public abstract class BaseActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature has to come before setContentView, which subclasses call after this
    // returns.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
  }
}
