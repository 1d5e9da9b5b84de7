package app.httpcache;

import android.content.Context;

import gf.e;

import okhttp3.Cache;

import org.jetbrains.annotations.NotNull;

public abstract class CacheModule implements e {

    public static Cache provideCache(@NotNull Context context) {
        // gf.d.c must return a Cache, or this cast throws ClassCastException.
        return (Cache) gf.d.c(HttpClientFactory.INSTANCE.createCache(context));
    }
}
