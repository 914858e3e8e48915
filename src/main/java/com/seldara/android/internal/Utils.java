/*
 * Static helpers for the SDK: writing files through Okio, closing quietly, making cache folders,
 * checking threads and handing work to the main thread.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class Utils {

  private Utils() {}

  public static void writeToFile(Source source, File file) throws IOException {
    // try-with-resources closes the sink, and so flushes it, even if writeAll throws. The source
    // is left open for the caller.
    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
      sink.writeAll(source);
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {}
    }
  }

  /**
   * A folder under the app's cache dir, made when missing.
   */
  public static File getCacheDir(Context context, String name) {
    File dir = new File(context.getCacheDir(), name);
    // mkdirs runs only when the folder is missing. A failure is only logged, so the returned File
    // may not exist.
    if (!dir.isDirectory() && !dir.mkdirs()) {
      SdkCore.log("Could not create " + dir);
    }
    return dir;
  }

  public static void assertWorkerThread() {
    // This compares loopers, so any thread other than the main one passes, including one without a
    // Looper.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Must not be called on the main thread");
    }
  }

  /**
   * Always posts, even from the main thread, so the runnable runs after the caller returns.
   */
  public static void runOnMainThread(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
