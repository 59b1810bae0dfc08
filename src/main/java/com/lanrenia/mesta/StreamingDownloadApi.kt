/*
 * Retrofit API that fetches any full URL, streaming the body instead of buffering it.
 */
package com.lanrenia.mesta

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface StreamingDownloadApi {
    @Streaming
    @GET
    fun downloadStreaming(@Url url: String): Call<ResponseBody>
}
