/*
 * Declares a Retrofit call that POSTs a sticker image as one multipart file part to "/img", with
 * explicit Content-Type and Content-Length headers. The hash, name and tags go as query
 * parameters, and Retrofit repeats "tags" once per list element. The caller must execute or
 * enqueue the returned Call, whose body is read as StickerQueryStickerInfo.
 */
package com.jalberio.im.component.sticker.network

import com.jalberio.im.component.sticker.model.StickerQueryStickerInfo
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RetrofitStickerService {

    /**
     * 表情上传
     */
    @Multipart
    @POST("/img")
    fun uploadSticker(
        @Header("Content-Type") contentType: String,
        @Header("Content-Length") contentLength: Long,
        @Query("hash") hash: String,
        @Query("name") name: String,
        @Query("tags") tags: List<String>,
        @Part file: MultipartBody.Part,
    ): Call<StickerQueryStickerInfo>
}
