/*
 * Plays a downloaded video ad full-screen, counting down its remaining time in a label and a
 * progress bar, then hands over to an end-card screen when the video completes or is skipped.
 * start launches it with the ad parcelled in the intent. onCreate wires the views only when the
 * file is downloaded. onResume seeks to the saved offset, starts playback, schedules the exit
 * button and starts the countdown loop. onPause records the offset and clears every pending
 * callback on the shared handler, so onResume must post both again.
 */
package com.seldara.android.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.seldara.android.R;
import com.seldara.android.internal.data.VideoAd;

import java.util.concurrent.TimeUnit;

public final class VideoPlayerActivity extends BaseActivity {

  /**
   * Main-thread handler shared by the countdown loop and the delayed exit-button reveal;
   * stopProgressUpdates clears both at once.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private TextView durationText;
  private View exitButton;
  /**
   * Playback offset in milliseconds, captured on pause and carried across recreation through the
   * saved state; zero marks a fresh start.
   */
  private int position;
  private ProgressBar progressBar;
  private VideoAd video;
  private VideoView videoView;

  private void exit() {
    videoView.stopPlayback();
    finish();
  }

  public static void start(Context context, VideoAd video) {
    Intent intent = new Intent(context, VideoPlayerActivity.class);
    intent.putExtra("video", video);

    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, since
    // there is no existing task to join.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    context.startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // Back presses are ignored while the video is showing.
  }

  private void onVideoCompleted(MediaPlayer mediaPlayer) {
    showEndCard();
  }

  private void onSkipClicked(View view) {
    showEndCard();
  }

  /**
   * Shared by completion and skip: it reports the finish to SdkCore, opens the end card with the
   * same ad and finishes, so the player does not stay underneath.
   */
  private void showEndCard() {
    SdkCore.getInstance().onVideoFinished(video.ad);
    EndCardActivity.start(this, this.video);
    finish();
  }

  private void setProgressMax(MediaPlayer mediaPlayer) {
    // The max is the duration in milliseconds, and the loop sets progress to the remaining
    // milliseconds, so the bar drains toward zero.
    progressBar.setMax(mediaPlayer.getDuration());
  }

  private void onExitClicked(View view) {
    exit();
  }

  private void addSkipButton() {
    ViewGroup root = findViewById(R.id.content);
    View skipButton = getLayoutInflater().inflate(R.layout.com_seldara_skip_button, root, false);
    skipButton.setOnClickListener(this::onSkipClicked);
    root.addView(skipButton);
  }

  private void startProgressUpdates() {
    // Before the first layout the bar can measure 0×0, which would make length zero and the
    // division below fail; the one-shot listener removes itself and retries once sizes exist.
    if (progressBar.getWidth() == 0 || progressBar.getHeight() == 0) {
      progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          startProgressUpdates();
        }
      });
      return;
    }

    // Spread the video duration over the progress bar's circumference, updating at most every 16 ms.
    double diagonal = Math.hypot(progressBar.getWidth(), progressBar.getHeight());
    int length = (int) (diagonal * Math.PI);
    // Example: a 100×100 px bar gives a diagonal of about 141.4 and a length of 444; a 30000 ms
    // video gives 30000/444 = 67 ms, while a 5000 ms video gives 11, raised to the 16 ms floor
    // (1000/60 in integer math).
    int period = Math.max(videoView.getDuration() / length, 1000 / 60 /* FPS */);

    new Runnable() {
      @SuppressLint("SetTextI18n")
      @Override
      public void run() {
        int duration = videoView.getDuration();
        duration -= videoView.getCurrentPosition();
        // Seconds are truncated, so 4999 ms remaining shows 4.
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
        durationText.setText(Integer.toString(seconds));
        progressBar.setProgress(duration);
        handler.postDelayed(this, period);
      }
    }.run();
  }

  private void stopProgressUpdates() {
    handler.removeCallbacksAndMessages(null);
  }

  private void showExitButton() {
    // getLayoutDirection exists only from API 17, so older devices are treated as left-to-right;
    // the button slides in from the right in LTR and from the left in RTL.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || getResources().getConfiguration().getLayoutDirection()
      != View.LAYOUT_DIRECTION_RTL) {
      exitButton.startAnimation(AnimationUtils.makeInAnimation(this, false /* fromLeft. */));
    } else {
      exitButton.startAnimation(AnimationUtils.makeInAnimation(this, true /* fromLeft. */));
    }

    exitButton.setVisibility(View.VISIBLE);
  }

  private void showSkipButtonOnUiThread() {
    // The config is read on the executor, and the view is then added through runOnUiThread because
    // views may only change on the main thread.
    if (SdkConfig.get(this).skipButtonEnabled) {
      runOnUiThread(this::addSkipButton);
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View decor = getWindow().getDecorView();
    // Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly
    // before they hide again.
    decor.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
        View.SYSTEM_UI_FLAG_FULLSCREEN |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    );
    setContentView(R.layout.com_seldara_activity_video_player);
    exitButton = findViewById(R.id.exit_button);
    exitButton.setVisibility(View.INVISIBLE);
    exitButton.setOnClickListener(this::onExitClicked);

    video = getIntent().getParcelableExtra("video");

    if (video.isDownloaded()) {
      durationText = findViewById(R.id.duration_text);
      progressBar = findViewById(R.id.progress);
      videoView = findViewById(R.id.video);
      videoView.setVideoURI(Uri.fromFile(video.file));
      videoView.setOnPreparedListener(this::setProgressMax);
      videoView.setOnCompletionListener(this::onVideoCompleted);
      SdkCore.executor.submit(this::showSkipButtonOnUiThread);
    } else {
      finish();
    }
  }

  @Override
  protected void onPause() {
    // Captured before pausing, because this field is what onSaveInstanceState stores and what
    // onResume seeks back to.
    position = videoView.getCurrentPosition();
    super.onPause();
    videoView.pause();
    stopProgressUpdates();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs before onResume, so the restored offset is in place when playback resumes.
    position = savedInstanceState.getInt("position", 0);
  }

  @Override
  protected void onResume() {
    // Only a start at offset zero reports the video as started; a resume at a later offset skips
    // the report.
    if (position == 0) {
      SdkCore.getInstance().onVideoStarted(video.ad);
    }

    videoView.seekTo(position);
    super.onResume();

    int showExitButtonTime = video.ad.exitButtonDelay * 1000; // Milliseconds

    // A negative exitButtonDelay keeps the button hidden for the whole video.
    if (showExitButtonTime >= 0) {
      // Example: with a 5 s delay, resuming at 3200 ms reveals the button after 1800 ms; resuming
      // at 6000 ms makes the delay negative and shows it at once, with no animation.
      int delay = showExitButtonTime - position;
      if (delay <= 0) {
        exitButton.setVisibility(View.VISIBLE);
      } else {
        handler.postDelayed(this::showExitButton, delay);
      }
    }

    videoView.start();
    startProgressUpdates();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("position", position);
  }
}
