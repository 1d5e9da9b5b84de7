/*
 * Retrofit API whose login call form-posts a message, an address and a signature to the base URL
 * itself and parses the reply as BeeScanResp.
 */
package com.jalberio.im.component.beepay.network

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.Call
import com.jalberio.im.component.network.DynamicTimeout

internal interface BeeScanService {

    /**
     * 登陆
     */
    @FormUrlEncoded
    @POST(".")
    @DynamicTimeout(timeout = 5)
    fun login(
        @Field("message") message: String,
        @Field("address") address: String,
        @Field("signature") signature: String,
    ): Call<BeeScanResp>

}
