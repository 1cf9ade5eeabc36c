/*
 * Retrofit endpoints on /service/download, each taking caller-supplied headers and an ip query.
 * Two POSTs send a JSON map body and return the raw response body. A GET looks up a file by path
 * and returns its details, which Gson parses.
 */
package com.vc.videosdk.net

import com.vc.videosdk.net.bean.FileMessageBean
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.Call

interface DownloadFileService {

    @POST("/service/download")
    fun downloadSmallFile(@retrofit2.http.HeaderMap mapHead: HashMap<String, String>,@Query("ip")ip:String, @Body map: HashMap<String, Any?>):
            Call<ResponseBody>
    @Streaming
    @POST("/service/download")
    fun downloadFile(@retrofit2.http.HeaderMap mapHead: HashMap<String, String>,@Query("ip")ip:String, @Body map: HashMap<String, Any?>):
            Call<ResponseBody>
    @GET("/service/download")
    fun getDownloadFileMsg(@retrofit2.http.HeaderMap mapHead: HashMap<String, String>,@Query("ip")ip:String, @Query("file_path")filePath:String):Call<FileMessageBean>
}
