/*
 * Builds one shared Retrofit client for the map REST API and creates service interfaces from it.
 */
package com.jalberio.im.component.network

import com.jalberio.im.component.application.WmApp
import java.util.Locale
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object MapServiceFactory {

    private const val BASE_BING_MAP_URL_CN: String = "https://dev.ditu.live.com/REST/v1/"

    private const val BASE_BING_MAP_URL_EARTH: String = "https://dev.virtualearth.net/REST/v1/"

    /**
     * The base URL is fixed when the object is first used: the jalberio.map.url system property
     * wins; otherwise the CN host is chosen when the app's location country is CN.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(
            System.getProperty("jalberio.map.url")
                ?: if (WmApp.localeLocationCountry == Locale.SIMPLIFIED_CHINESE.country) BASE_BING_MAP_URL_CN
                else BASE_BING_MAP_URL_EARTH
        )
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    fun <T> create(serviceClazz: Class<T>) = retrofit.create(serviceClazz)

    /**
     * create<S>() is shorthand for create(S::class.java).
     */
    inline fun <reified T> create() : T = create(T::class.java)
}
