/*
 * Sets up a Retrofit instance for verification calls once, at class load, and reads their results.
 * The static block builds a client with SetTimeoutInterceptor and logging set to NONE, then binds
 * Retrofit to it. createService turns an interface into a callable proxy, and isSuccess and
 * isDuplicate sort a BeeScanResp by its status code.
 */
package app.network;

import com.jalberio.im.component.beepay.network.BeeScanResp;

import com.jalberio.im.component.network.NullOnEmptyConverterFactory;
import com.jalberio.im.component.network.interceptor.SetTimeoutInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class VerifyApi {
    public static final VerifyApi INSTANCE = new VerifyApi();
    /**
     * Retrofit captured this client when it was built, so assigning a new one here later does not
     * change requests made through retrofit.
     */
    public static OkHttpClient httpClient;
    public static final Retrofit retrofit;
    public static final int RETRY_LIMIT = 8;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new SetTimeoutInterceptor());
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.level(HttpLoggingInterceptor.Level.NONE);
        httpClient = builder
                .addInterceptor(loggingInterceptor)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("jalberio.verify.url", "https://www.verify-host.example/api/verify/"))
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(MoshiConverterFactory.create())
                .client(httpClient)
                .build();
    }

    private VerifyApi() {
    }

    @NotNull
    public final Object createService(@NotNull Class service) {
        return retrofit.create(service);
    }

    /**
     * Returns true only for a non-null response whose status is 1000; a null response or a null
     * status gives false.
     */
    public final boolean isSuccess(@Nullable BeeScanResp response) {
        if (response != null) {
            Integer status = response.getStatus();
            if (status != null && status.intValue() == 1000) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same check as isSuccess but with status 1001, so no response satisfies both.
     */
    public final boolean isDuplicate(@Nullable BeeScanResp response) {
        if (response != null) {
            Integer status = response.getStatus();
            if (status != null && status.intValue() == 1001) {
                return true;
            }
        }

        return false;
    }
}
