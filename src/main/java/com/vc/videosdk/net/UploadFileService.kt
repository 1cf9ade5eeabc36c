/*
 * Retrofit upload endpoints: a PUT that sends a request body with ip and filename queries, and a
 * POST to the complete path for a filename.
 */
package com.vc.videosdk.net

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.Call

interface UploadFileService {

    @POST("/service/upload/complete")
    fun uploadComplete(@Query("filename") name:String):Call<ResponseBody>

    @PUT("/service/upload")
    fun uploadFile(@Query("ip")ip:String,@Query("filename")filename:String,@Body requestFile: RequestBody):Call<ResponseBody>
}
