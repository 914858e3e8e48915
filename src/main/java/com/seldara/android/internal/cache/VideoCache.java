/*
 * Downloads a video ad's video file, then its optional playable and companion files, into a
 * "video-cache" directory, and records the result in SharedPreferences. Each file is named by a
 * hash of its URL, so a file already on disk is reused. getVideo builds a CachedVideo only when
 * every needed file is on disk. It then moves the current entry into a previous slot, deletes the
 * files of the entry that slot held unless the new entry shares them, and stamps a timestamp.
 * isFresh compares that timestamp with a 30-minute lifetime, and getCurrentVideo lazily restores
 * both slots from preferences.
 */
package com.seldara.android.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.URLUtil;

import androidx.annotation.WorkerThread;

import com.seldara.android.internal.SdkCore;
import com.seldara.android.internal.Utils;
import com.seldara.android.internal.data.CachedVideo;
import com.seldara.android.internal.data.VideoAd;
import com.seldara.android.internal.network.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.ByteString;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Caches video files locally along with their companion files.
 */
@WorkerThread
public final class VideoCache {

    /**
     * Lifetime that isFresh adds to the stored timestamp: 30 × 60 000 = 1 800 000 ms.
     */
    private final static long cacheLifetime = TimeUnit.MINUTES.toMillis(30); // 30m

    private final Context context;
    private final ApiClient api;
    private final String prefsName;
    /**
     * All three keys are prefixed with the cache name, which also names the preferences file, so
     * caches with different names keep separate entries.
     */
    private final String videoKey, oldVideoKey, timestampKey;
    /**
     * In-memory copies of the two persisted slots; they stay null until getVideo fills them or
     * getCurrentVideo loads them.
     */
    private CachedVideo currentVideo, previousVideo;

    public VideoCache(Context context, ApiClient api, String name) {
        this.context = context.getApplicationContext();
        this.api = api;
        this.prefsName = name;
        videoKey = prefsName + "_video";
        oldVideoKey = prefsName + "_video_old";
        timestampKey = prefsName + "_timestamp";
    }

    /**
     * URL-safe Base64 of the full URL's SHA-256 with no padding or line breaks, then '_' and the
     * guessed file name. The same URL always maps to the same file, so a file already on disk is
     * reused, and a long signed URL still gives a name that fits the file system.
     */
    private static String encodeFileName(String url) {
        String name = URLUtil.guessFileName(url, null, null);
        return Base64.encodeToString(ByteString.encodeUtf8(url).sha256().toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + '_' + name;
    }

    /**
     * Returns true at once for an existing file without any network call. Otherwise it downloads
     * synchronously on the calling thread, and an IOException leaves response null so it takes the
     * same false path as a non-success status.
     */
    private boolean cacheFile(String url, File file) {
        if (file.exists())
            return true;

        Call<ResponseBody> call = api.getService().download(url);
        Response<ResponseBody> response = null;
        try {
            response = call.execute();
        } catch (IOException ignored) {}

        if (response == null || !response.isSuccessful()) {
            SdkCore.log("Could not fetch " + url);
            return false;
        }

        // The source is closed in the finally block whether or not the write succeeds.
        BufferedSource source = response.body().source();
        try {
            Utils.writeToFile(source, file);
        } catch (IOException e) {
            SdkCore.logError("Could not cache videoAd", e);
            return false;
        } finally {
            Utils.closeQuietly(source);
        }
        return true;
    }

    private SharedPreferences getPreferences() {
        Utils.assertWorkerThread();
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Each step runs only if the one before succeeded, so one failed download returns null and
     * leaves both slots, the preferences and the timestamp untouched.
     */
    public CachedVideo getVideo(VideoAd videoAd) {
        CachedVideo newAd;
        {
            String encodedVideoUrl = encodeFileName(videoAd.videoUrl);
            File videoFile = new File(Utils.getCacheDir(this.context, "video-cache"), encodedVideoUrl);
            boolean videoCached = this.cacheFile(videoAd.videoUrl, videoFile);
            newAd = null;

            if (videoCached) {

                String encodedPlayableUrl;
                File playableFile;
                boolean playableCached;
                if (videoAd.hasPlayable()) {
                    encodedPlayableUrl = encodeFileName(videoAd.playableUrl);
                    playableFile = new File(Utils.getCacheDir(this.context, "video-cache"), encodedPlayableUrl);
                    playableCached = this.cacheFile(videoAd.playableUrl, playableFile);
                } else {
                    // No playable to cache.
                    playableCached = true;
                    // A placeholder File stands for an absent playable, so CachedVideo always
                    // receives a File rather than null.
                    encodedPlayableUrl = "";
                    playableFile = new File(encodedPlayableUrl);
                }

                if (playableCached) {
                    String encodedCompanionUrl;
                    File companionFile;
                    boolean companionCached;
                    if (videoAd.hasCompanion()) {
                        encodedCompanionUrl = encodeFileName(videoAd.companionUrl);
                        companionFile = new File(Utils.getCacheDir(this.context, "video-cache"), encodedCompanionUrl);
                        companionCached = this.cacheFile(videoAd.companionUrl, companionFile);
                    } else {
                        // No companion file to cache.
                        companionCached = true;
                        encodedCompanionUrl = "";
                        companionFile = new File(encodedCompanionUrl);
                    }

                    if (companionCached)
                        newAd = new CachedVideo(videoAd, videoFile, playableFile, companionFile);
                }
            }
        }
        // Example with current A, previous P and new N: N is saved under videoKey, P's files are
        // deleted unless shared with N, the old key is cleared, A becomes previous and is saved
        // under oldVideoKey, and N becomes current. At most two entries stay on disk.
        if (newAd != null) {
            SharedPreferences prefs = this.getPreferences();
            newAd.save(prefs, this.videoKey);
            if (this.previousVideo != null) {
                if (!this.previousVideo.sharesFilesWith(newAd))
                    this.previousVideo.deleteFiles();
                this.getPreferences().edit()
                        .remove(oldVideoKey)
                        .apply();
            }
            this.previousVideo = this.currentVideo;
            if (this.previousVideo != null)
                this.previousVideo.save(this.getPreferences(), this.oldVideoKey);

            this.currentVideo = newAd;
            // The timestamp is written only after a complete download, which is what isFresh
            // measures.
            prefs.edit()
                    .putLong(this.timestampKey, System.currentTimeMillis())
                    .apply();
        }
        return newAd;
    }

    public boolean isFresh() {
        SharedPreferences prefs = this.getPreferences();
        // A missing timestamp reads as 0, so a cache that has never been filled is not fresh.
        return prefs.getLong(this.timestampKey, 0) + cacheLifetime > System.currentTimeMillis();
    }

    /**
     * Both slots are loaded, so the next getVideo can delete the previous entry's files even after
     * a restart.
     */
    public CachedVideo getCurrentVideo() {
        if (this.currentVideo == null)
            this.currentVideo = CachedVideo.load(this.getPreferences(), this.videoKey);

        if (this.previousVideo == null)
            this.previousVideo = CachedVideo.load(this.getPreferences(), oldVideoKey);

        return currentVideo;
    }
}
