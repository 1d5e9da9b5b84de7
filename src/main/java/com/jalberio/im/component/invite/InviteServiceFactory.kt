/*
 * Builds one shared Retrofit instance over a cached OkHttp client and creates typed service
 * interfaces from it. The base URL comes from a system property, falling back to the constant.
 */
package com.jalberio.im.component.invite

import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.network.NullOnEmptyConverterFactory
import com.jalberio.im.component.network.interceptor.SetTimeoutInterceptor
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object InviteServiceFactory {
    private const val BASE_INVITE_LINK_URL = "https://invite.example/kv//"

    /**
     * Responses are cached in a directory named by WmApp.userToken, capped at 1024 * 1024 =
     * 1048576 bytes.
     */
    private var client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(SetTimeoutInterceptor())
        .cache(Cache(File(WmApp.userToken, "http_cache"), 1024 * 1024.toLong()))
        .build()


    /**
     * Retrofit consults converter factories in the order they are added, so the empty-body
     * converter is asked before Moshi.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("jalberio.invite.url", BASE_INVITE_LINK_URL)!!)
        .addConverterFactory(NullOnEmptyConverterFactory())
        .addConverterFactory(MoshiConverterFactory.create())
        .client(client)
        .build()

    fun <T> create(serviceClazz: Class<T>): T {
        return retrofit.create(serviceClazz)
    }

    /**
     * Reified shortcut: create<SomeApi>() calls create(SomeApi::class.java).
     */
    inline fun <reified T> create(): T = create(T::class.java)

}
