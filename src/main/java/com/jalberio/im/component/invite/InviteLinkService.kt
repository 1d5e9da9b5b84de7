/*
 * Declares the invite link calls for Retrofit, all aimed at the base URL itself through the "."
 * path and told apart by HTTP method. GET fetches by key, DELETE removes by key and token, and
 * POST sends an entity as JSON, each carrying DynamicTimeout with value 5.
 */
package com.jalberio.im.component.invite

import com.jalberio.im.component.invite.data.InviteLinkDeleteResponse
import com.jalberio.im.component.invite.data.InviteLinkEntity
import com.jalberio.im.component.invite.data.InviteLinkPostResponse
import com.jalberio.im.component.network.DynamicTimeout
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.Call

interface InviteLinkService {

    @DynamicTimeout(timeout = 5)
    @GET(".")
    fun getLongLink(@Query("key") key: String): Call<InviteLinkEntity>

    @DynamicTimeout(timeout = 5)
    @DELETE(".")
    fun deleteLongLink(@Query("key") key: String, @Query("token") token: String): Call<InviteLinkDeleteResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @DynamicTimeout(timeout = 5)
    @POST(".")
    fun postShortLink(@Body body: InviteLinkEntity): Call<InviteLinkPostResponse>
}
