/*
 * Builds the Retrofit service for ad API calls and attaches a shared set of device, app and
 * identifier query parameters to every request aimed at the base URL. getService creates the
 * client once, with an OkHttp interceptor that rewrites matching requests through addQueryParams
 * and sets the User-Agent. buildWallUrl applies the same parameters to a wall page URL. Extra
 * parameters can be added at any time; each change installs a fresh map behind a volatile field,
 * so a request being built keeps the map it started with.
 */
package com.seldara.android.internal.network;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.WorkerThread;

import com.seldara.android.internal.DeviceInfo;
import com.seldara.android.internal.SdkConfig;
import com.seldara.android.internal.SingletonHolder;
import com.seldara.android.internal.data.Data;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class ApiClient {
    private final String baseUrl;
    private final AdvertisingIdProvider advertisingId;
    private final Context appContext;
    /**
     * Replaced as a whole and not mutated in place by this class, so readers can iterate it
     * without locking.
     */
    private volatile Map<String, String> extraParams;
    /**
     * Volatile for the double-checked creation in getService.
     */
    private volatile ApiService service;

    public ApiClient(Context context, String baseUrl) {
        this.appContext = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.advertisingId = new AdvertisingIdProvider(context);
    }

    @WorkerThread
    private HttpUrl.Builder addQueryParams(HttpUrl.Builder builder) {
        SdkConfig config = SdkConfig.get(appContext);
        DeviceInfo deviceInfo = DeviceInfo.get(appContext);
        // This queries Play services, which is why the method is worker-thread only.
        boolean trackingEnabled = advertisingId.isTrackingEnabled();

        // The GAID is sent only when tracking is enabled; seldara_uid and the tracking flag are
        // always sent.
        if (trackingEnabled) {
            builder.setQueryParameter("gaid", advertisingId.getAdvertisingId());
        }

        builder.setQueryParameter("ad_tracking_enabled", Boolean.toString(trackingEnabled));
        builder.setQueryParameter("seldara_uid", advertisingId.getOrCreateId());
        // setQueryParameter replaces every existing value for a name, so a parameter already in
        // the URL is overwritten, not duplicated.
        builder.setQueryParameter("appid", Integer.toString(config.appId))
             .setQueryParameter("platform", "Android")
             .setQueryParameter("sdk_type", "Android")
             .setQueryParameter("osversion", Build.VERSION.RELEASE)
             .setQueryParameter("device", Build.MODEL)
             .setQueryParameter("devicename", deviceInfo.getDeviceName())
             .setQueryParameter("sdkversion", "1.2.1")
             .setQueryParameter("pkd_id", deviceInfo.packageName)
             .setQueryParameter("pkg_rev", deviceInfo.packageRevision)
             .setQueryParameter("app_version", deviceInfo.appVersion)
             .setQueryParameter("display_w", Integer.toString(deviceInfo.displayWidth))
             .setQueryParameter("display_h", Integer.toString(deviceInfo.displayHeight))
             .setQueryParameter("display_d", Float.toString(deviceInfo.displayDensity))
             .setQueryParameter("language_code", Locale.getDefault().getISO3Language())
             .setQueryParameter("timezone", deviceInfo.getTimezone())
             .setQueryParameter("carrier_name", deviceInfo.getCarrierName());

        // The volatile field is read once so the loop sees one map even if it is swapped
        // meanwhile; applied last, extras override the built-in values, e.g. an extra appid entry
        // replaces config.appId.
        Map<String, String> params = extraParams;

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.setQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder;
    }

    public ApiService getService() {
        // The unsynchronized check skips the lock once the service exists; the second check stops
        // two threads from both building it.
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                         .connectTimeout(30, TimeUnit.SECONDS)
                         .readTimeout(30, TimeUnit.SECONDS)
                         .writeTimeout(15, TimeUnit.SECONDS)
                         .addInterceptor(new Interceptor() {
                             final SingletonHolder<String, Context> userAgentCache = new SingletonHolder<>(this::getUserAgent);

                             private String getUserAgent(Context context) {
                                 // WebSettings.getDefaultUserAgent needs API 17; older versions
                                 // fall back to the JVM's http.agent property.
                                 return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                    ? WebSettings.getDefaultUserAgent(context)
                                    : System.getProperty("http.agent");
                             }

                             public Response intercept(Chain chain) throws IOException {
                                 Request request = chain.request();
                                 HttpUrl url = request.url();

                                // A plain string prefix match: requests to URLs outside the base
                                // URL pass through unchanged.
                                if (url.toString().startsWith(ApiClient.this.baseUrl)) {
                                     request = request.newBuilder()
                                         .url(ApiClient.this.addQueryParams(url.newBuilder()).build())
                                          .header("User-Agent", userAgentCache.get(ApiClient.this.appContext))
                                          .build();
                                 }

                                 return chain.proceed(request);
                             }
                         });
    
        service = new Retrofit.Builder()
             .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Data.getMoshi()))
            .client(httpBuilder.build())
                .build()
            .create(ApiService.class);
                }
            }
        }
    
        return service;
    }

    @WorkerThread
    public String buildWallUrl(String salt) {
        // The wall's salt and location are set first and the shared parameters after them, so an
        // extra parameter named salt would replace the one passed in.
        return addQueryParams(HttpUrl.parse(baseUrl).newBuilder()
                .addPathSegment("wall")
                .setQueryParameter("salt", salt)
                .setQueryParameter("location", "sdk"))
                .toString();
    }

    public synchronized void setExtraParams(Map<String, String> params) {
        // Any earlier extras are discarded.
        extraParams = new HashMap<>(params);
    }

    public synchronized void addExtraParams(Map<String, String> params) {
        // The first call goes through setExtraParams, so the caller's map is copied and never
        // mutated. Later calls replace the map with a merged copy, since a request thread may be
        // iterating the current one.
        if (extraParams != null) {
            Map<String, String> merged = new HashMap<>(extraParams);
            merged.putAll(params);
            extraParams = merged;
        } else
            setExtraParams(params);
    }

    public void reportEvent(String event) {
        // Fire and forget: the call runs asynchronously, and both the response and any failure are
        // dropped.
        service.sendEvent(event).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {}
            public void onFailure(Call<ResponseBody> call, Throwable t) {}
        });
    }
}
