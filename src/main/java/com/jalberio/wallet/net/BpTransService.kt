/*
 * Declares Retrofit calls for the transaction endpoints: detail, status and fee-estimate reads,
 * plus the signed withdraw and transfer posts. Each path already fixes module and action in its
 * query string, and Retrofit appends every @Query argument after them. Each method returns an
 * unstarted Call, so nothing is sent until the caller executes or enqueues it.
 */
package com.jalberio.wallet.net

import com.jalberio.wallet.response.BpEstimateResp
import com.jalberio.wallet.response.BpResp

import com.jalberio.im.component.network.DynamicTimeout

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BpTransService {

    @DynamicTimeout(timeout = 10)
    @GET("api?module=tx&action=get_detail")
    fun getDetail(@Query("seqid") transactionId: String): Call<BpResp>

    /**
     * When the caller leaves totoken out, Kotlin's default sends it as "1".
     */
    @DynamicTimeout(timeout = 10)
    @GET("api?module=tx&action=estimate_fee")
    fun getEstimateFee(
        @Query("chain") chain: String,
        @Query("amount") amount: String,
        @Query("token") token: String,
        @Query("totoken") totoken: String = "1"): Call<BpEstimateResp>

    /**
     * Takes a transactionId like getDetail but sends it under "id" rather than "seqid"; Call<Any>
     * gives the body no typed response class.
     */
    @DynamicTimeout(timeout = 10)
    @GET("api?module=tx&action=get_status")
    fun getStatus(@Query("id") transactionId: String): Call<Any>

    @DynamicTimeout(timeout = 10)
    @FormUrlEncoded
    @POST("api?module=tx&action=withdraw")
    fun withdraw(
        @Query("amount") amount: String,
        @Query("chain") chain: String,
        @Query("receiver") receiver: String,
        @Query("sender") sender: String,
        @Query("timestamp") timestamp: String,
        @Query("token") token: String,
        @Field("signature") signature: String,
        @Field("algorithm") algorithm: String = "ed25519"): Call<BpResp>

    /**
     * Same parameters and the same URL and body split as withdraw; only the action in the path
     * differs.
     */
    @DynamicTimeout(timeout = 10)
    @FormUrlEncoded
    @POST("api?module=tx&action=transfer")
    fun transfer(
        @Query("amount") amount: String,
        @Query("chain") chain: String,
        @Query("receiver") receiver: String,
        @Query("sender") sender: String,
        @Query("timestamp") timestamp: String,
        @Query("token") token: String,
        @Field("signature") signature: String,
        @Field("algorithm") algorithm: String = "ed25519"): Call<BpResp>

}
