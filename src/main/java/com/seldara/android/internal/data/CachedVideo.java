package com.seldara.android.internal.data;

import android.content.SharedPreferences;

import com.squareup.moshi.JsonAdapter;

import java.io.File;
import java.io.IOException;

/**
 * A VideoAd with its three cached files. An absent playable or companion is a File with an empty
 * path.
 */
public final class CachedVideo {

  private static final JsonAdapter<CachedVideo> adapter = Data.getMoshi().adapter(CachedVideo.class);

  public final VideoAd video;
  public final File videoFile;
  public final File playableFile;
  public final File companionFile;

  public CachedVideo(VideoAd video, File videoFile, File playableFile, File companionFile) {
    this.video = video;
    this.videoFile = videoFile;
    this.playableFile = playableFile;
    this.companionFile = companionFile;
    video.file = videoFile;
  }

  public void save(SharedPreferences prefs, String key) {
    prefs.edit().putString(key, adapter.toJson(this)).apply();
  }

  /**
   * @return The video saved under key, or null when there is none or it can't be read.
   */
  public static CachedVideo load(SharedPreferences prefs, String key) {
    String json = prefs.getString(key, null);
    if (json == null) {
      return null;
    }
    try {
      return adapter.fromJson(json);
    } catch (IOException | RuntimeException e) {
      return null;
    }
  }

  private File[] files() {
    return new File[] {videoFile, playableFile, companionFile};
  }

  public boolean sharesFilesWith(CachedVideo other) {
    for (File file : files()) {
      for (File otherFile : other.files()) {
        if (!file.getPath().isEmpty() && file.equals(otherFile)) {
          return true;
        }
      }
    }
    return false;
  }

  public void deleteFiles() {
    for (File file : files()) {
      if (!file.getPath().isEmpty()) {
        file.delete();
      }
    }
  }
}
