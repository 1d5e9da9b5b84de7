/*
 * Applies a timeout per Retrofit method. When the Invocation tag on the request points to a method
 * carrying TimeoutAnnotation with a positive value, the request proceeds through a chain given
 * that many seconds. Otherwise the request proceeds unchanged.
 */
package network;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

import logging.Logger;
import api.TimeoutAnnotation;

/**
 * 动态timeout
 */
public final class TimeoutInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) {

        Request request = chain.a();
        // Retrofit attaches an Invocation tag to the requests it builds. Requests made elsewhere
        // carry none, so invocation is null and the default path runs.
        Invocation invocation = request.tag(Invocation.class);
        TimeoutAnnotation annotation = null;
        if (invocation != null) {
            Method method = invocation.a();
            if (method != null) {
                annotation = method.getAnnotation(TimeoutAnnotation.class);
            }
        }

        Logger.d("retrofit invocation tag:[" + invocation + "]");

        // A timeout of zero or less counts the same as a missing annotation.
        if (annotation != null && annotation.timeout() > 0) {

            Logger.d("retrofit invocation timeout[" + annotation.timeout()
                    + "] tag:[" + invocation + "]");

            // The same number of seconds goes to the chain's b, f and d calls; for example, a
            // timeout of 30 passes 30 seconds to each.
            return chain.b(annotation.timeout(), TimeUnit.SECONDS)
                    .f(annotation.timeout(), TimeUnit.SECONDS)
                    .d(annotation.timeout(), TimeUnit.SECONDS)
                    .proceed(request);
        } else {
            return chain.proceed(request);
        }
    }
}
