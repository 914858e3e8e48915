/*
 * Robolectric tests of the video ad player screen. Each test builds VideoPlayerActivity from an
 * intent that carries a VideoAd whose file sits in the cache dir, then drives the player's
 * lifecycle and the main looper's clock. What the player reported is read back from a
 * MockWebServer that the SDK's API URL points at. setUp queues the responses, sets that URL and
 * writes the video file before any player is built. play then waits for background work and idles
 * the looper, so the screen has settled before assertions run.
 */
package com.seldara.android.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.evrinex.earncashonline.TestSupport;
import com.seldara.android.R;
import com.seldara.android.internal.data.VideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final VideoAd video = new VideoAd();

    @Before
    public void setUp() throws Exception {
        // Five empty 200 responses are queued, more than the two events the tests expect, so every
        // report the player sends gets an answer.
        for (int i = 0; i < 5; i++) server.enqueue(new MockResponse());
        // The API URL setting points at the mock server, so event reports land there and
        // reportedEvents can read them back.
        TestSupport.setting("com.seldara.android.apiUrl", server.url("/api/").toString());
        SdkCore.create(RuntimeEnvironment.getApplication());
        video.videoUrl = "https://ads.example/a.mp4";
        video.companionUrl = "https://ads.example/a.html";
        video.ad = new VideoAd.Ad();
        // The tests show this is in seconds: the exit button is still hidden at 4900 ms and
        // visible at 5000 ms.
        video.ad.exitButtonDelay = 5;
        video.ad.startEvent = "start";
        video.ad.finishEvent = "finish";
        video.file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4");
        // Writing three bytes makes the file exist. aVideoThatIsNotDownloadedCloses deletes it to
        // get the other case.
        Files.write(video.file.toPath(), new byte[] {1, 2, 3});
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * setup() runs create, start and resume, restoring savedState when one is given. The
     * controller is returned so tests can pause and resume the same player.
     */
    private ActivityController<VideoPlayerActivity> play(Bundle savedState) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video", video);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent);
        controller = savedState == null ? controller.setup() : controller.setup(savedState);
        SdkCore.executor.submit(() -> {}).get(); // the skip button's config read
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Takes requests until none arrives within one second, so each call waits at least that long.
     * A request without an event parameter adds null.
     */
    private List<String> reportedEvents() throws InterruptedException {
        List<String> events = new ArrayList<>();
        for (RecordedRequest request; (request = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            events.add(request.getRequestUrl().queryParameter("event"));
        }
        return events;
    }

    /**
     * Finds the button by its text under the content view, and gives null when the player shows no
     * skip button.
     */
    private static View skipButton(VideoPlayerActivity player) {
        ArrayList<View> found = new ArrayList<>();
        player.findViewById(R.id.content).findViewsWithText(found, "Skip", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void aVideoThatIsNotDownloadedCloses() {
        video.file.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video", video);
        // Only create() runs, so the check proves the player already finishes in onCreate when its
        // file is missing.
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void theExitButtonShowsAfterTheDelayOrAtOnceWhenResumedPastIt() throws Exception {
        VideoPlayerActivity player = play(null).get();
        View exit = player.findViewById(R.id.exit_button);
        // At 4900 ms the 5 s delay has not passed yet. The next 100 ms brings the clock to exactly
        // 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.INVISIBLE, exit.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertTrue(player.isFinishing());

        Bundle saved = new Bundle();
        // A saved position of 6000 ms is past the 5000 ms delay, so the button must be visible at
        // once, without advancing the clock.
        saved.putInt("position", 6000);
        assertEquals(View.VISIBLE, play(saved).get().findViewById(R.id.exit_button).getVisibility());
    }

    @Test
    public void theStartIsReportedOnceAndCompletionOpensTheEndCardAndReportsTheFinish() throws Exception {
        ActivityController<VideoPlayerActivity> controller = play(null);
        VideoView videoView = controller.get().findViewById(R.id.video);
        // Seeking to 3000 ms and then pausing and resuming simulates a resume part way through.
        // The final event list still holds a single start.
        videoView.seekTo(3000); // played for a while
        controller.pause().resume();
        // The skip button setting is not enabled in this test, so no skip button is expected.
        assertNull(skipButton(controller.get()));

        // Robolectric plays no media, so completion is triggered by calling the registered
        // listener directly.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        Intent endCard = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EndCardActivity.class.getName(), endCard.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        assertEquals(List.of("start", "finish"), reportedEvents());
    }

    @Test
    public void theSkipButtonShowsWhenTheConfigEnablesItAndOpensTheEndCard() throws Exception {
        // Set before play, so the config read that play waits for already sees it.
        TestSupport.setting("com.seldara.android.skipButtonEnabled", true);
        VideoPlayerActivity player = play(null).get();
        skipButton(player).performClick();
        Intent endCard = shadowOf(player).getNextStartedActivity();
        // The end card gets the same video as a parcelable extra, checked through its companion
        // URL.
        VideoAd shown = endCard.getParcelableExtra("video");
        assertEquals(video.companionUrl, shown.companionUrl);
        assertEquals(List.of("start", "finish"), reportedEvents());

        EndCardActivity card = Robolectric.buildActivity(EndCardActivity.class, endCard).setup().get();
        ArrayList<View> close = new ArrayList<>();
        // The Close control is found by its text anywhere in the end card's window.
        card.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(card.isFinishing());
    }
}
