package com.jalberio.im.component.map.location

import com.jalberio.im.component.map.data.NominatimResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Declares Retrofit calls for forward search and reverse lookup. Each returns a Call that must be
 * executed or enqueued to yield a NominatimResponse. The defaults request geocodejson output and
 * English names and send 5 as the limit. Search also sends the caller's lat and lon and asks for
 * address details.
 */
interface LocationNewService {
    @GET("search")
    fun locationByQuery(
        @Query("q") query: String,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("format") format: String = "geocodejson",
        @Query("addressdetails") addressDetails: Int = 1,
        @Query("accept-language") acceptLanguage: String = "en",
        @Query("limit") limit: Int = 5,
    ): Call<NominatimResponse>

    @GET("reverse")
    fun locationByPoint(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("format") format: String = "geocodejson",
        @Query("limit") limit: Int = 5,
        @Query("accept-language") acceptLanguage: String = "en",
    ): Call<NominatimResponse>

}
