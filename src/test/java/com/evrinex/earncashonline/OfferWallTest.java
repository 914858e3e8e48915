package com.evrinex.earncashonline;

import static com.evrinex.earncashonline.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldara.android.internal.SdkCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Only new states are recorded, in order; the previous state passed to the listener is not
     * kept.
     */
    private final List<Integer> states = new ArrayList<>();
    private com.seldara.android.internal.offerwall.OfferWall wall;
    private MainActivity main;

    @Before
    public void setUp() {
        // MockWebServer answers each request with the next queued reply, so up to five SDK
        // requests get an empty response.
        for (int i = 0; i < 5; i++) server.enqueue(new MockResponse());
        setting("com.seldara.android.apiUrl", server.url("/api/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Starts the app from the launcher and records the wall's states from there on. */
    private void startApp() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        wall = SdkCore.getInstance().getOfferWall();
        // The listener is added after create but before start and resume, so the states recorded
        // start from the wall's first loading.
        wall.setStateListener(new com.seldara.android.internal.offerwall.OfferWall.StateListener() {
            @Override
            public void onStateChanged(int previous, int state) {
                states.add(state);
            }

            @Override
            public void onProgress(int progressInPercent) {
            }
        });
        main = controller.start().resume().visible().get();
        SdkCore.executor.submit(() -> {}).get(); // the wall URL is built off the main thread
        idle();
    }

    private OfferWall openWall() throws Exception {
        return start(tap(main, R.id.superofferwall));
    }

    private static WebView webView(OfferWall host) {
        // The host screen's content view holds the wall's WebView as its first child.
        return (WebView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean follow(OfferWall host, String link) {
        WebView webView = webView(host);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // This calls the client directly, without the WebView loading anything. The return value
        // tells whether the wall took over the link.
        boolean taken = client.shouldOverrideUrlLoading(webView, link);
        idle();
        return taken;
    }

    private static String redirect(String json) {
        // The JSON is base64url-encoded after the scheme, so the wall decodes an action from the
        // link.
        return "seldara://" + ByteString.encodeUtf8(json).base64Url();
    }

    @Test
    public void theWallLoadsOnStartAndOpensWithItsUrlFromTheSuperOfferwallCard() throws Exception {
        startApp();
        // A normal start records 1 and then 6. The tests below change only the last of these
        // states.
        assertEquals(List.of(1, 6), states);

        OfferWall host = openWall();
        HttpUrl url = HttpUrl.get(shadowOf(webView(host)).getLastLoadedUrl());
        // With the query removed, the loaded URL must be the server's /api/wall path. The
        // remaining parameters are then checked one by one.
        assertEquals(server.url("/api/wall"), url.newBuilder().query(null).build());
        // The salt must be 10 characters, each an uppercase letter or a digit.
        assertTrue(url.queryParameter("salt").matches("[A-Z0-9]{10}"));
        assertEquals("sdk", url.queryParameter("location"));
        assertEquals("1", url.queryParameter("appid"));
        assertEquals("com.evrinex.earncashonline", url.queryParameter("pkd_id"));
        RecordedRequest opened = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/offerwall/opened", opened.getRequestUrl().encodedPath());
    }

    @Test
    public void withoutNetworkTheWallIsInError() throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        startApp();
        // With no active network, the second state is -2 instead of 6.
        assertEquals(List.of(1, -2), states);
    }

    @Test
    public void aLostConnectionIsAnErrorUntilItReturns() throws Exception {
        startApp();
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        wall.onDisconnected();
        idle();
        assertEquals(-2, wall.getState());
        // Losing the connection moves the wall to -2 with this error. Calling onConnected once the
        // network returns brings it back to 6.
        assertEquals("No internet connectivity", wall.getError().getMessage());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        wall.onConnected();
        idle();
        assertEquals(List.of(1, 6, -2, 6), states);
    }

    @Test
    public void aDisabledWallStaysClosed() throws Exception {
        setting("com.seldara.android.offerWallEnabled", false);
        startApp();
        // With the wall turned off in the settings, the second state is -1.
        assertEquals(List.of(1, -1), states);
    }

    @Test
    public void browserAndAppStoreLinksOpenAndTheAppStoreOneIsReported() throws Exception {
        startApp();
        OfferWall host = openWall();
        // Taking the opening request first means the next takeRequest returns the appstore link's
        // event report.
        server.takeRequest(5, TimeUnit.SECONDS); // the opening

        assertTrue(follow(host, redirect("{\"action\":\"browser\",\"url\":\"https://offers.example/1\"}")));
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://offers.example/1", browser.getDataString());

        follow(host, redirect("{\"action\":\"appstore\",\"url\":\"market://details?id=game\",\"event\":\"install_game\"}"));
        assertEquals("market://details?id=game", shadowOf(host).getNextStartedActivity().getDataString());
        RecordedRequest event = server.takeRequest(5, TimeUnit.SECONDS);
        // The report's event query parameter matches the event field of the link's JSON.
        assertEquals("install_game", event.getRequestUrl().queryParameter("event"));
    }

    @Test
    public void aRewardIsCreditedToTheWalletAndUnknownOrBrokenLinksAreIgnored() throws Exception {
        startApp();
        OfferWall host = openWall();
        follow(host, redirect("{\"action\":\"reward\",\"amount\":\"75\"}"));
        // A reward of 75 takes the wallet from 1200 to 1275.
        assertEquals("1275", value("Users/user1/walletcoin"));
        assertEquals("Rewards added", ShadowToast.getTextOfLatestToast());

        follow(host, redirect("{\"action\":\"jackpot\",\"amount\":\"1000\"}"));
        follow(host, "seldara://" + ByteString.encodeUtf8("{not json").base64Url());
        follow(host, "seldara://not.base64");
        // None of the unknown action, the bad JSON or the bad base64 started a screen, and the
        // wallet stays at 1275.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("1275", value("Users/user1/walletcoin"));
    }

    /** A failed load of the page itself, or of one of its images. */
    private static void failLoad(WebView webView, boolean page) {
        // WebResourceRequest is an interface, so a dynamic proxy stands in for it. Only
        // isForMainFrame and getUrl return values; every other method returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(OfferWallTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "isForMainFrame" -> page;
                    case "getUrl" -> Uri.parse(page ? "https://offers.example/wall" : "https://offers.example/logo.png");
                    default -> null;
                });
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
        idle();
    }

    @Test
    public void aFailedImageLeavesTheWallOpenAndAFailedPageClosesIt() throws Exception {
        startApp();
        OfferWall host = openWall();
        failLoad(webView(host), false);
        assertFalse(host.isFinishing());
        failLoad(webView(host), true);
        // An error in an image leaves the host running, but an error in the main frame finishes
        // it.
        assertTrue(host.isFinishing());
    }

    @Test
    public void theCloseLinkClosesTheWallAndLinksAreNoLongerTakenOver() throws Exception {
        startApp();
        OfferWall host = openWall();
        assertTrue(follow(host, "seldara://close"));
        assertTrue(host.isFinishing());
        // Once the close link has finished the screen, the wall no longer takes over links, and an
        // ordinary https link starts nothing.
        assertFalse(follow(host, "https://offers.example/2"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
