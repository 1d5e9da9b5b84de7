/*
 * Builds the HTTP disk cache and the OkHttp client that uses it, through one shared instance.
 * createCache makes the cache. createHttpClient takes that cache but attaches it only when
 * ExtensionRunner.isRelease() is true, so the same flag switches both caching and body logging.
 */
package app.httpcache;

import android.content.Context;

import com.jalberio.im.component.utils.extension.ExtensionRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

public final class HttpClientFactory {
    public static final HttpClientFactory INSTANCE = new HttpClientFactory();

    private HttpClientFactory() {
    }

    @NotNull
    public final Cache createCache(@NotNull Context context) {
        File cacheDir = new File(context.getCacheDir(), "http_cache");
        // The size is 10 * 1024 * 1024 = 10,485,760 bytes, computed in int and widened to long.
        return new Cache(cacheDir, (long)(10 * 1024 * 1024));
    }

    @NotNull
    public final OkHttpClient createHttpClient(@NotNull Cache cache) {
        // Keeps up to 32 idle connections but with a 20-nanosecond keep-alive, so idle connections
        // are evicted almost at once. Failed connections are not retried.
        OkHttpClient.Builder builder = (new OkHttpClient.Builder())
                .retryOnConnectionFailure(false)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(32, 20L, TimeUnit.NANOSECONDS))
                .protocols(CollectionsKt.listOf(Protocol.HTTP_1_1))
                .writeTimeout(30L, TimeUnit.SECONDS)
                .cache(ExtensionRunner.isRelease() ? cache : null);
        // Bodies are logged only when isRelease() is false
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.level(ExtensionRunner.isRelease() ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);
        // As a network interceptor, the logger sees each request as it is sent on the wire, and
        // responses served from the cache skip it.
        return builder
                .addNetworkInterceptor(loggingInterceptor)
                .build();
    }
}
