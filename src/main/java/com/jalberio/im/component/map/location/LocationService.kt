package com.jalberio.im.component.map.location

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Declares Retrofit location lookups with the key fixed in each path. Search sends the optional
 * user location as one query string, point lookup puts both coordinates in the path, and both
 * responses stay untyped.
 */
interface LocationService {
    @GET("Locations/?key=YOUR_API_KEY")
    fun locationByQuery(
        @Query("q") query: String,
        @Query("userLocation") latitudeAndLongitude: String?
    ): Call<Any>

    @GET("Locations/{latitude},{longitude}?key=YOUR_API_KEY")
    fun locationByPoint(
        @Path("latitude") latitude: Double,
        @Path("longitude") longitude: Double
    ): Call<Any>
}
