/*
 * Declares a Retrofit service for episode endpoints: fetching an episode list, the preheat, start,
 * stop and clear lifecycle calls, a key-value set and get pair, and per-episode state, info and
 * quality lookups. Each method only builds a Call; nothing is sent until the caller executes or
 * enqueues it. Paths are relative to the Retrofit base URL, and hash with number addresses one
 * episode. Most methods attach a DynamicTimeout value of 15 or 30 for the network component to
 * read.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.video.model.EpisodeInfoResponseData
import com.jalberio.im.component.video.model.EpisodeKvResponseData
import com.jalberio.im.component.video.model.EpisodeListRequestBody
import com.jalberio.im.component.video.model.EpisodeListResponseData
import com.jalberio.im.component.video.model.EpisodePostBody
import com.jalberio.im.component.video.model.EpisodePostKvBody
import com.jalberio.im.component.video.model.EpisodeResponseData
import com.jalberio.im.component.video.model.EpisodeStateResponseData

import retrofit2.http.Body
import retrofit2.http.GET as Get
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.POST as Post
import retrofit2.http.Query

import retrofit2.Call

import com.jalberio.im.component.network.DynamicTimeout

interface EpisodeNetService {

    /**
     * The hash argument fills the first path segment, and the request body is serialized by
     * whichever converter the Retrofit instance is built with.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @Post("{hash}/episode_list.json")
    @DynamicTimeout(timeout = 15)
    fun episodeList(@Path("hash") hash: String, @Body body: EpisodeListRequestBody)
            : Call<EpisodeListResponseData>

    /**
     * preHeat is the only POST without a DynamicTimeout annotation.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @Post("preheat")
    fun preHeat(@Body body: EpisodePostBody)
            : Call<EpisodeResponseData>

    /**
     * start and stop carry 30, double the 15 used by the other annotated calls.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @Post("start")
    @DynamicTimeout(timeout = 30)
    fun start(@Body body: EpisodePostBody)
            : Call<EpisodeResponseData>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @Post("stop")
    @DynamicTimeout(timeout = 30)
    fun stop(@Body body: EpisodePostBody)
            : Call<EpisodeResponseData>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @Post("clear")
    @DynamicTimeout(timeout = 15)
    fun clear(@Body body: EpisodePostBody)
            : Call<EpisodeResponseData>

    /**
     * kvSet and kvGet take the same body type and return the same response type; only the posted
     * path differs.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @Post("set")
    @DynamicTimeout(timeout = 15)
    fun kvSet(@Body body: EpisodePostKvBody) : Call<EpisodeKvResponseData>
    
    @Headers("Content-Type: application/json;charset=UTF-8")
    @Post("get")
    @DynamicTimeout(timeout = 15)
    fun kvGet(@Body body: EpisodePostKvBody) : Call<EpisodeKvResponseData>


    /**
     * number is written into the path as a decimal, so hash "abc" with number 3 requests
     * abc/3/state.json.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @Get("{hash}/{number}/state.json")
    @DynamicTimeout(timeout = 15)
    fun state(@Path("hash") hash: String,
              @Path("number") number: Int)
            : Call<EpisodeStateResponseData>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @Get("{hash}/{number}/info.json")
    @DynamicTimeout(timeout = 15)
    fun info(@Path("hash") hash: String,
             @Path("number") number: Int)
            : Call<EpisodeInfoResponseData>

    /**
     * The Call<String> result needs a converter on the Retrofit instance that can produce a plain
     * String.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @Get("{hash}/{number}/quality.json")
    @DynamicTimeout(timeout = 15)
    fun currentQuality(@Path("hash") hash: String,
                       @Path("number") number: Int)
            : Call<String>

    /**
     * quality and playingPosition become query parameters, so "abc", 3, "720" and 5000 request
     * abc/3/switch?q=720&pp=5000.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @Get("{hash}/{number}/switch")
    @DynamicTimeout(timeout = 15)
    fun switchQuality(@Path("hash") hash: String,
                      @Path("number") number: Int,
                      @Query("q") quality: String,
                      @Query("pp") playingPosition: Long)
            : Call<String>

}
