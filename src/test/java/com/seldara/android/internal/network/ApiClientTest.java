/*
 * Robolectric tests of the query parameters and User-Agent header that ApiClient adds to its
 * requests, sent through its service to a MockWebServer at /api/. sendEvent queues one response,
 * sends an "opened" event and returns the URL the server received. The advertising id comes from
 * the AdvertisingIdClient test double, which gives tracking as limited unless a test clears
 * limitAdTracking.
 */
package com.seldara.android.internal.network;

import static org.junit.Assert.*;

import android.content.Context;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiClient client = new ApiClient(context, server.url("/api/").toString());

    @After
    public void tearDown() throws Exception {
        // limitAdTracking is static, so it is set back to true here to stop one test's value from
        // leaking into the next.
        AdvertisingIdClient.limitAdTracking = true;
        server.shutdown();
    }

    private HttpUrl sendEvent() throws Exception {
        server.enqueue(new MockResponse());
        client.getService().sendEvent("opened").execute();
        return server.takeRequest().getRequestUrl();
    }

    @Test
    public void requestsToTheBaseUrlCarryTheDeviceParametersAndUserAgentOthersDoNot() throws Exception {
        HttpUrl url = sendEvent();
        assertEquals("/api/event", url.encodedPath());
        assertEquals("opened", url.queryParameter("event"));
        assertEquals("1", url.queryParameter("appid"));
        assertEquals("Android", url.queryParameter("platform"));
        assertEquals("com.evrinex.earncashonline", url.queryParameter("pkd_id"));
        assertEquals("3", url.queryParameter("pkg_rev"));
        assertEquals("3", url.queryParameter("app_version"));
        // The double's default of limited tracking gives "false" here and no gaid at all.
        assertEquals("false", url.queryParameter("ad_tracking_enabled"));
        assertNull(url.queryParameter("gaid"));
        // A second event must carry the same seldara_uid, so the id is kept between requests.
        assertEquals(url.queryParameter("seldara_uid"), sendEvent().queryParameter("seldara_uid"));
        String userAgent = WebSettings.getDefaultUserAgent(context);

        server.enqueue(new MockResponse());
        client.getService().reportOfferWallOpened().execute();
        RecordedRequest opened = server.takeRequest();
        assertEquals(userAgent, opened.getHeader("User-Agent"));
        assertEquals("1", opened.getRequestUrl().queryParameter("appid"));

        server.enqueue(new MockResponse());
        // This URL lies outside the /api/ base, so the request must carry no query and not the
        // WebView user agent.
        client.getService().download(server.url("/files/b.mp4").toString()).execute();
        RecordedRequest other = server.takeRequest();
        assertNull(other.getRequestUrl().query());
        assertNotEquals(userAgent, other.getHeader("User-Agent"));
    }

    @Test
    public void theAdvertisingIdIsSentOnlyWithTrackingEnabled() throws Exception {
        AdvertisingIdClient.limitAdTracking = false;
        HttpUrl url = sendEvent();
        assertEquals("true", url.queryParameter("ad_tracking_enabled"));
        assertEquals("gaid-1", url.queryParameter("gaid"));
    }

    @Test
    public void extraParamsGoOnEveryRequestAndOverrideTheStandardOnes() throws Exception {
        // setExtraParams replaces the standard platform value, and addExtraParams adds sound on
        // top of it.
        client.setExtraParams(Collections.singletonMap("platform", "Test"));
        client.addExtraParams(Collections.singletonMap("sound", "false"));
        HttpUrl url = sendEvent();
        assertEquals("Test", url.queryParameter("platform"));
        assertEquals("false", url.queryParameter("sound"));
    }
}
