/*
 * Drives a web-based offer wall. It holds a random session id and builds the wall URL on a
 * background executor. An integer state is posted to a StateListener on the main thread. Each open
 * builds a WebView whose navigations are intercepted. Links with the "seldara" scheme either close
 * the wall or carry a Base64 JSON redirect, which is parsed into a browser, app-store or reward
 * action and passed to the listener and the controller. Lifecycle and connectivity callbacks move
 * the state between loading, loaded and error. open attaches a listener and reports the opening;
 * detachListener or a close link releases it.
 */
package com.seldara.android.internal.offerwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorInt;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.seldara.android.internal.AppLifecycle;
import com.seldara.android.internal.SdkConfig;
import com.seldara.android.internal.SdkCore;
import com.seldara.android.internal.Utils;
import com.seldara.android.internal.data.Data;
import com.seldara.android.internal.data.Redirect;
import com.seldara.android.internal.network.ApiClient;
import com.seldara.android.internal.network.ConnectivityMonitor;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class OfferWall implements ConnectivityMonitor.ConnectivityListener, AppLifecycle.Listener {

    private final String sessionId;
    private final Context context;
    private final ConnectivityMonitor connectivityMonitor;
    private final ApiClient client;
    @ColorInt
    private int backgroundColor;
    private final OfferWallController controller;

    /**
     * Written on the executor thread by fetchUrl and refreshUrl and read on the main thread by
     * createWebView.
     */
    private volatile String url;
    private int state = 0;
    private com.seldara.android.Error error;
    private StateListener stateListener;
    private OfferWallListener listener;
    /**
     * The report call from the latest open, kept so a later open can cancel it.
     */
    private Call<Void> pendingCall;

    @WorkerThread
    private static String generateSessionId() {
        // Ten symbols drawn from a 36-symbol alphabet give 36^10 (about 3.7 × 10^15) possible ids.
        final char[] chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 10; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public OfferWall(Context ctx, ApiClient client) {
        context = ctx.getApplicationContext();
        this.client = client;
        connectivityMonitor = ConnectivityMonitor.getInstance(ctx);
        sessionId = generateSessionId();
        // The controller reports numeric progress back through notifyProgress.
        controller = new OfferWallController(client, sessionId, this::notifyProgress);
    }

    public int getState() {
        return state;
    }

    public com.seldara.android.Error getError() {
        return error;
    }

    private static com.seldara.android.Error noInternetError() {
        return com.seldara.android.Error.withMessage("No internet connectivity");
    }

    /**
     * Only state 5 turns into error -2 with the description; in any state the attached listener is
     * told to close, but it stays attached.
     */
    private void handleError(String description) {
        if (state == 5) {
            error = com.seldara.android.Error.withMessage(description);
            postState(-2);
        }
        if (listener != null)
            listener.onClose();
    }

    /**
     * Ignores the percentage; while a listener is attached it posts state 5. Numeric progress
     * reaches the StateListener through the controller.
     */
    private void handleProgress(int newProgress) {
        if (listener != null)
            postState(5);
    }

    /**
     * Runs on the executor from the first onStart. The forced refresh starts from the loading
     * state, so it falls to the default branch and posts 6 or -2 by connectivity.
     */
    private void fetchUrl() {
        SdkConfig config = SdkConfig.get(context);
        if (config.offerWallEnabled) {
            url = client.buildWallUrl(sessionId);
            refreshState(true);
        } else
            postState(-1);
    }

    /**
     * Records the new state and notifies only while a StateListener is set; with none, the state
     * stays unchanged.
     */
    private void setState(int state) {
        if (stateListener != null) {
            int prev = this.state;
            this.state = state;
            stateListener.onStateChanged(prev, state);
        }
    }

    private void notifyProgress(int progress) {
        if (stateListener != null)
            stateListener.onProgress(progress);
    }

    @AnyThread
    private void postState(int state) {
        // The field changes only when the posted runnable runs, so code that reads state right
        // after postState still sees the old value.
        Utils.runOnMainThread(() -> setState(state));
    }

    @AnyThread
    private void refreshState(boolean forced) {
        // Example: an error (-2) becomes loaded (6) on reconnect, and loaded becomes an error on
        // disconnect. Any other state changes only when forced.
        boolean isConnected = connectivityMonitor.isNetworkConnected();
        switch (state) {
            case -2: // Error; recover once connected again
                if (isConnected)
                    postState(6);
                break;
            case 6: // Loaded
                if (!isConnected) {
                    error = noInternetError();
                    postState(-2);
                }
                break;
            default:
                if (forced)
                    postState(isConnected ? 6 : -2);
        }
    }

    /**
     * Turns a flat string map into a concrete Redirect chosen by its "action" value; a missing or
     * unknown action yields null, which handleRedirect ignores.
     */
    public static final class OfferWallJsonAdapter {

        @FromJson
        Redirect fromJson(Map<String, String> data) throws IOException {
            Redirect redirect;
            Moshi moshi = new Moshi.Builder().build();
            String action = data.get("action");
            redirect = null;
            if (action != null) {
                Class<? extends Redirect> type;
                switch (action) {
                    case "reward":
                        type = Redirect.Reward.class;
                        break;
                    case "browser":
                        type = Redirect.Browser.class;
                        break;
                    case "appstore":
                        type = Redirect.AppStore.class;
                        break;
                    default:
                        return null; // Unknown redirect type; ignore.
                }
                // The map is written back to JSON so Moshi can parse it as the chosen subtype.
                String json = moshi.adapter(Map.class).toJson(data);
                redirect = moshi.adapter(type).fromJson(json);
            }
            return redirect;
        }

        @ToJson
        String toJson(Redirect payload) {
            throw new JsonDataException("Converting OfferWall to json is not supported");
        }
    }

    @MainThread
    private void handleRedirect(String data) {
        // The data is the host of a seldara link, URI-decoded, then Base64-decoded into JSON.
        data = Uri.decode(data);
        Redirect redirect = null;
        try {
            // A host that is not Base64 decodes to null and is logged below as unparseable.
            String json = ByteString.decodeBase64(data).utf8();
            Moshi m = new Moshi.Builder().add(new OfferWallJsonAdapter()).build();
            JsonAdapter<Redirect> adapter = m.adapter(Redirect.class);
            redirect = adapter.fromJson(json);
        } catch (IOException | RuntimeException e) {
            SdkCore.logError("Unable to parse " + data, e);
        }
        // Browser and app-store redirects call controller.onLeave before handing off, and the
        // app-store one also reports its event. A reward goes only to the controller, and nothing
        // happens without a listener.
        if (redirect != null && listener != null) {
            if (redirect instanceof Redirect.Browser) {
                Redirect.Browser browser = (Redirect.Browser) redirect;
                controller.onLeave();
                listener.onOpenUri(Uri.parse(browser.url));
            } else if (redirect instanceof Redirect.AppStore) {
                Redirect.AppStore appStore = (Redirect.AppStore) redirect;
                controller.onLeave();
                listener.onOpenUrl(appStore.url);
                client.reportEvent(appStore.event);
            } else if (redirect instanceof Redirect.Reward) {
                Redirect.Reward reward = (Redirect.Reward) redirect;
                controller.onReward(reward);
            } else
                SdkCore.log("Unknown SeldaRa redirect");
        }
    }

    @MainThread
    private boolean handleUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        OfferWallListener listener = this.listener;
        boolean cont = true;
        if ("seldara".equals(uri.getScheme())) {
            String host = uri.getHost();
            if (host != null)
                switch (host) {
                    // Closing also detaches the listener, which closes the controller and forces a
                    // state refresh.
                    case "close":
                        if (listener != null) {
                            listener.onClose();
                            detachListener(listener);
                        }
                        break;
                    default:
                        handleRedirect(host);
                        break;
                }
        } else {
            cont = listener != null;
            if (cont)
                listener.onOpenUri(uri);
        }
        return cont;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @MainThread
    private WebView createWebView() {
        // A new WebView is built for each open, so setBackgroundColor takes effect only on a later
        // open.
        final WebView webView = new WebView(context);
        webView.setBackgroundColor(backgroundColor);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                handleProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a page that finishes while in state 5 is marked loaded.
                if (state == 5)
                    postState(6); // loaded
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older callback with no frame information, so any error is treated as a page
                // error.
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleError(description);
            }


            @RequiresApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed image or script leaves the page up; only the page itself failing is an error.
                if (request.isForMainFrame())
                    handleError(error.getDescription().toString());
            }

            @RequiresApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The two overrides cover both callback forms and route them through handleUrl.
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
                return handleUrl(sUrl);
            }
        });

        webView.loadUrl(url);
        return webView;
    }

    /**
     * Opens the offer wall.
     *
     * @param listener the listener
     * @return webview
     */
    @MainThread
    @NonNull
    WebView open(OfferWallListener listener) {
        // Only an open with no listener attached counts as a new opening: it notifies the
        // controller and replaces any earlier report call. A repeated open just swaps the listener
        // and builds a new WebView.
        if (this.listener == null) {
            controller.onOpened();
            if (pendingCall != null) {
                pendingCall.cancel();
                pendingCall = null;
            }
            pendingCall = this.client.getService().reportOfferWallOpened();
            pendingCall.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    pendingCall = null;
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // A cancelled report fails after a newer one has taken its place.
                    if (pendingCall == call)
                        pendingCall = null;
                }
            });
        }
        this.listener = listener;
        return createWebView();
    }

    @MainThread
    void detachListener(OfferWallListener listener) {
        // A listener that is no longer attached is ignored, so a late close from an old view
        // cannot detach the current one.
        if (this.listener == listener) {
            this.listener = null;
            controller.onClosed();
            refreshState(true);
        }
    }

    public void setBackgroundColor(@ColorInt int color) {
        backgroundColor = color;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setSoundEnabled(boolean enabled) {
        controller.setSoundEnabled(enabled);
    }

    /**
     * Does the following steps:
     * 1. On first start, posts the loading state and starts fetching url
     * 2. Otherwise refreshes the state
     * 3. Starts monitoring network connectivity state
     */
    @MainThread
    @Override
    public void onStart() {
        // The first start moves 0 to loading (1) and fetches the URL off the main thread; later
        // starts only refresh without forcing.
        if (state == 0) {
            postState(1);
            SdkCore.executor.submit(this::fetchUrl);
        } else
            refreshState(false);
        // Paired with the removal in onStop, so connectivity changes only refresh the state
        // between start and stop.
        connectivityMonitor.addListener(this);
    }

    /**
     * Stops listening to network connectivity state
     */
    @Override
    public void onStop() {
        connectivityMonitor.removeListener(this);
    }

    public interface OfferWallListener {
        void onOpenUri(Uri uri);

        void onOpenUrl(String url);

        void onClose();
    }

    @Override
    public void onConnected() {
        refreshState(false);
    }

    @Override
    public void onDisconnected() {
        refreshState(false);
    }

    @MainThread
    public void refreshUrl() {
        // Skipped while loading (1) or disabled (-1). The rebuilt URL is used only by the next
        // WebView that createWebView builds.
        if (state != 1 && state != -1)
            SdkCore.executor.submit(new Runnable() {
                @Override
                public void run() {
                    url = client.buildWallUrl(sessionId);
                }
            });
    }

    public interface StateListener extends Data.StateChangeListener {
        void onProgress(int progressInPercent);
    }
}
