package app.httpcache;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Cache;

import org.jetbrains.annotations.NotNull;

public abstract class CacheModule implements Factory {

    public static Cache provideCache(@NotNull Context context) {
        // checkNotNullFromProvides must return a Cache, or this cast throws ClassCastException.
        return (Cache) Preconditions.checkNotNullFromProvides(HttpClientFactory.INSTANCE.createCache(context));
    }
}
