/*
 * Exposes the OkHttpClient from HttpClientFactory as an injectable value; checkNotNullFromProvides
 * rejects a null client before the cast.
 */
package app.httpcache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

public abstract class HttpClientModule implements Factory {

    public static OkHttpClient provideHttpClient(@NotNull Cache cache) {
        return (OkHttpClient) Preconditions.checkNotNullFromProvides(HttpClientFactory.INSTANCE.createHttpClient(cache));
    }
}
