/*
 * Declares Retrofit calls for the user endpoints: signup, lookup by address, profile read and
 * write, deposit address, balance, and transaction lists. Every call except setProfile is a GET
 * keyed by a userId query parameter, while setProfile posts a BpReqSetProfile as the request body.
 * Replies are parsed into the Bp response classes, except pending transactions and history, which
 * are declared as Call<Any> and leave the body untyped. Nothing is sent until the returned Call is
 * executed or enqueued.
 */
package com.jalberio.wallet.net

import com.jalberio.wallet.model.BpReqSetProfile
import com.jalberio.wallet.response.BpBalanceResp
import com.jalberio.wallet.response.BpResp
import com.jalberio.wallet.response.BpRespProfile
import com.jalberio.wallet.response.BpTransactionsResp

import com.jalberio.im.component.network.DynamicTimeout

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BpUserService {

    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=signup")
    fun signup(@Query("userId") userId: String): Call<BpResp>

    /**
     * Sends both userId and addr and gets back the generic BpResp envelope.
     */
    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=get_user_by_addr")
    fun getUserByAddress(@Query("userId") userId: String, @Query("addr") address: String): Call<BpResp>

    /**
     * The only endpoint here with a timeout of 5 instead of 10, and the only one sending a body,
     * which the configured converter serializes from BpReqSetProfile.
     */
    @DynamicTimeout(timeout = 5)
    @POST("api?module=user&action=set_profile")
    fun setProfile(@Body body: BpReqSetProfile): Call<BpResp>

    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=get_deposit_addr")
    fun getDepositAddress(@Query("userId") userId: String): Call<BpResp>

    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=get_profile")
    fun getProfile(@Query("userId") userId: String): Call<BpRespProfile>

    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=get_balance")
    fun getBalance(@Query("userId") userId: String): Call<BpBalanceResp>

    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=get_pending_tx")
    fun getPendingTransactions(@Query("userId") userId: String): Call<Any>

    /**
     * The from and to timestamps and the limit go in the query string under the get_tx_history
     * action; the Call<Any> result leaves parsing to the caller.
     */
    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=get_tx_history")
    fun getTransactionsHistoryWithoutPending(@Query("userId") userId: String,
                                             @Query("chain") chain: String,
                                             @Query("from") fromTimestamp: Long,
                                             @Query("to") toTimestamp: Long,
                                             @Query("limit") limit: Int):
            Call<Any>

    /**
     * Shares the get_transactions action with getTransactions; this variant sends "token" where
     * that one sends "chain".
     */
    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=get_transactions")
    fun getTransactionsByToken(@Query("userId") userId: String,
                               @Query("token") token: String,
                               @Query("from") fromTimestamp: Long,
                               @Query("to") toTimestamp: Long,
                               @Query("limit") limit: Int): Call<BpTransactionsResp>

    /**
     * Same action, range and limit as getTransactionsByToken, but filtered by chain.
     */
    @DynamicTimeout(timeout = 10)
    @GET("api?module=user&action=get_transactions")
    fun getTransactions(@Query("userId") userId: String,
                        @Query("chain") chain: String,
                        @Query("from") fromTimestamp: Long,
                        @Query("to") toTimestamp: Long,
                        @Query("limit") limit: Int): Call<BpTransactionsResp>

}
