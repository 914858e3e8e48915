package com.seldara.android.internal.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The SDK's API. Paths are relative to ApiClient's base URL.
 */
public interface ApiService {

  /** Fetches any URL, streaming its body. */
  @Streaming
  @GET
  Call<ResponseBody> download(@Url String url);

  @POST("event")
  Call<ResponseBody> sendEvent(@Query("event") String event);

  @POST("offerwall/opened")
  Call<Void> reportOfferWallOpened();
}
