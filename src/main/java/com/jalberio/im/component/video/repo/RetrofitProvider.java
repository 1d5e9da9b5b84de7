/*
 * Supplies one shared Retrofit instance, with Moshi conversion, over a single preconfigured
 * OkHttpClient.
 */
package com.jalberio.im.component.video.repo;

import java.util.concurrent.TimeUnit;

import retrofit2.converter.moshi.MoshiConverterFactory;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitProvider {
    public static Retrofit retrofit;
    public static final RetrofitProvider instance = new RetrofitProvider();
    /**
     * Retries on connection failure, with 30 s connect and write timeouts, a 15 s read timeout and
     * up to 32 idle pooled connections.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(30L, TimeUnit.SECONDS).connectionPool(new ConnectionPool(32, 20L, TimeUnit.NANOSECONDS)).readTimeout(15L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).build();
    public static final int DEFAULT_POOL_SIZE;

    static {
        DEFAULT_POOL_SIZE = 8;
    }

    public static Retrofit getRetrofit(String baseUrl) {
        // Built on the first call only; later calls return it whatever baseUrl they pass.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(MoshiConverterFactory.create()).client(okHttpClient).build();
        }
        return retrofit;
    }
}
