package app.wallet.core

import com.jalberio.im.component.network.NullOnEmptyConverterFactory
import com.jalberio.im.component.network.interceptor.SetTimeoutInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the wallet server's Retrofit services; the base URL comes from the "jalberio.wallet.url"
 * setting, like the other network factories, and the services are built again when it changes.
 */
object ServiceLocator {
    private const val BASE_WALLET_URL = "https://www.wallet-host.example/"
    private val services = HashMap<Class<*>, Any>()
    private var baseUrl = ""
    private var retrofit: Retrofit? = null

    @Synchronized
    private fun retrofit(): Retrofit {
        val url = System.getProperty("jalberio.wallet.url", BASE_WALLET_URL)!!
        val current = retrofit
        if (current != null && url == baseUrl) return current
        services.clear()
        baseUrl = url
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(MoshiConverterFactory.create())
            .client(OkHttpClient.Builder().addInterceptor(SetTimeoutInterceptor()).build())
            .build()
            .also { retrofit = it }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(service: Class<T>): T {
        val r = retrofit()
        return services.getOrPut(service) { r.create(service) as Any } as T
    }
}
