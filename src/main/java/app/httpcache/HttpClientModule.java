package app.httpcache;

import gf.e;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

public abstract class HttpClientModule implements e {

    public static OkHttpClient provideHttpClient(@NotNull Cache cache) {
        // In non-release builds the returned client keeps no cache, even though one is passed in.
        return (OkHttpClient) gf.d.c(HttpClientFactory.INSTANCE.createHttpClient(cache));
    }
}
