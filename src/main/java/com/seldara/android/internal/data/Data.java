package com.seldara.android.internal.data;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.io.File;

/**
 * The SDK's data types share one Moshi, which also stores files by their path.
 */
public final class Data {

  private static final Moshi moshi = new Moshi.Builder().add(new FileAdapter()).build();

  private Data() {}

  public static Moshi getMoshi() {
    return moshi;
  }

  public interface StateChangeListener {
    void onStateChanged(int previous, int state);
  }

  static final class FileAdapter {
    @ToJson
    String toJson(File file) {
      return file.getPath();
    }

    @FromJson
    File fromJson(String path) {
      return new File(path);
    }
  }
}
