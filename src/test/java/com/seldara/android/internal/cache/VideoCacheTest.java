/*
 * Robolectric tests of VideoCache against a MockWebServer whose bodies echo their request paths,
 * so a downloaded file's content shows which URL filled it. Each ad has video, playable and
 * companion URLs on that server. The cache is only called through SdkCore.executor, and the test
 * blocks until each call is done. The tests check the file contents, reuse of files already on
 * disk, deletion of older videos, a freshness window kept as a timestamp in the "videos"
 * preferences, and a new cache restoring the state of the old one.
 */
package com.seldara.android.internal.cache;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldara.android.internal.SdkCore;
import com.seldara.android.internal.data.CachedVideo;
import com.seldara.android.internal.data.VideoAd;
import com.seldara.android.internal.network.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final ApiClient client = new ApiClient(context, server.url("/api/").toString());
    /**
     * The third argument matches the preferences name that prefs() opens, and the tests read
     * "videos_timestamp" from those preferences.
     */
    private final VideoCache cache = new VideoCache(context, client, "videos");

    {
        // Every file holds its own path; a path under /missing/ is not found.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // encodedPath leaves out the query, so a signed URL still gets just its path as
                // the body.
                return path.startsWith("/missing/") ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(path);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * For ad("a") the bodies are "/a.mp4", "/a.html" and "/a.png".
     */
    private VideoAd ad(String name) {
        VideoAd ad = new VideoAd();
        ad.videoUrl = server.url("/" + name + ".mp4").toString();
        ad.playableUrl = server.url("/" + name + ".html").toString();
        ad.companionUrl = server.url("/" + name + ".png").toString();
        ad.ad = new VideoAd.Ad();
        return ad;
    }

    /** The cache works off the main thread only. */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        // get() blocks the test thread until the task is done. An exception thrown by the work
        // comes back wrapped in ExecutionException.
        return SdkCore.executor.submit(work).get();
    }

    private CachedVideo get(VideoAd ad) throws Exception {
        return onWorker(() -> cache.getVideo(ad));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("videos", Context.MODE_PRIVATE);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void downloadsTheVideoPlayableAndCompanion() throws Exception {
        VideoAd ad = ad("a");
        CachedVideo cached = get(ad);
        assertEquals("/a.mp4", read(cached.videoFile));
        assertEquals("/a.html", read(cached.playableFile));
        assertEquals("/a.png", read(cached.companionFile));
        assertTrue(ad.isDownloaded());
        assertEquals(cached.videoFile, ad.file);
        assertSame(cached, onWorker(cache::getCurrentVideo));
        assertTrue(onWorker(cache::isFresh));
    }

    @Test
    public void aVideoWithALongSignedUrlIsCachedToo() throws Exception {
        VideoAd ad = ad("a");
        // Sixteen characters repeated twelve times make a 192-character signature. Only the path
        // ends up in the body, so the file must still read "/a.mp4".
        ad.videoUrl = server.url("/a.mp4?signature=" + "0123456789abcdef".repeat(12)).toString();
        assertEquals("/a.mp4", read(get(ad).videoFile));
    }

    @Test
    public void aFailedDownloadReturnsNullAndKeepsTheCurrentVideoAndItsFreshness() throws Exception {
        assertFalse(onWorker(cache::isFresh));
        CachedVideo first = get(ad("a"));
        long timestamp = prefs().getLong("videos_timestamp", 0);
        VideoAd broken = ad("b");
        // The companion now gets a 404, while the video and playable downloads still succeed.
        broken.companionUrl = server.url("/missing/b.png").toString();
        // The 5 ms pause means a timestamp rewritten by the failed call would differ from the
        // saved one.
        Thread.sleep(5);

        assertNull(get(broken));
        assertSame(first, onWorker(cache::getCurrentVideo));
        assertEquals(timestamp, prefs().getLong("videos_timestamp", 0));
    }

    @Test
    public void aFileAlreadyOnDiskIsNotFetchedAgain() throws Exception {
        get(ad("a"));
        // One request each for the video, playable and companion. The second call must make none.
        assertEquals(3, server.getRequestCount());
        assertNotNull(get(ad("a")));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void theThirdVideoDeletesTheFirstOnesFilesUnlessItSharesThem() throws Exception {
        CachedVideo a = get(ad("a"));
        CachedVideo b = get(ad("b"));
        get(ad("c"));
        // After a third video is cached, every file of the first one is gone, while the second
        // one's video stays.
        assertFalse(a.videoFile.exists() || a.playableFile.exists() || a.companionFile.exists());
        assertTrue(b.videoFile.exists());

        VideoAd d = ad("d");
        // d reuses b's companion URL, so both ads point at the same companion download.
        d.companionUrl = b.video.companionUrl;
        get(d);
        assertTrue(b.videoFile.exists() && b.companionFile.exists());
    }

    @Test
    public void videosStayFreshForThirtyMinutes() throws Exception {
        get(ad("a"));
        // 29 minutes ago is inside the 30-minute window and 31 minutes ago is outside it. The
        // exact 30-minute boundary is not tested.
        prefs().edit().putLong("videos_timestamp", System.currentTimeMillis() - 29 * 60_000).commit();
        assertTrue(onWorker(cache::isFresh));
        prefs().edit().putLong("videos_timestamp", System.currentTimeMillis() - 31 * 60_000).commit();
        assertFalse(onWorker(cache::isFresh));
    }

    @Test
    public void aRestartedCacheRestoresBothVideos() throws Exception {
        CachedVideo a = get(ad("a"));
        get(ad("b"));

        // A new cache over the same context and name must take its state from what the old one
        // stored.
        VideoCache restarted = new VideoCache(context, client, "videos");
        CachedVideo current = onWorker(restarted::getCurrentVideo);
        assertEquals(ad("b").videoUrl, current.video.videoUrl);
        assertTrue(current.video.isDownloaded());

        onWorker(() -> restarted.getVideo(ad("c")));
        // Caching c removes a's files, so the restarted cache must know about a as well as b.
        assertFalse(a.videoFile.exists());
    }
}
