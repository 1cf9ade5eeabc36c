/*
 * Builds Retrofit services for file transfer. The download service is kept in a mutable property
 * and shared between callers, while the upload service is built anew on every call. Each upload
 * gets a fresh OkHttp client whose RequestInterceptor carries that upload's authorization, request
 * id, offset and type. Both clients turn off the overall call timeout and use 60-second connect,
 * read and write timeouts. Neither client retries on connection failure or follows redirects.
 */
package com.vc.videosdk.net

import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object RetrofitClient {

    private const val BASE_URL = "http://203.0.113.10:44912"

    var downloadFileService: DownloadFileService? = null

    // The download service is created once and reused until resetDownloadFileService() is called
    fun getDownloadService(baseUrl: String): DownloadFileService {
        // The baseUrl is used only when the service is built. A later call with a different URL
        // still gets the service built for the first URL.
        if (downloadFileService == null) {
            var dispatcher = Dispatcher()
            // This caps concurrent requests on this client at 10; the pool below keeps up to 10
            // idle connections for 5 minutes.
            dispatcher.maxRequests=10

            // A call timeout of 0 means the whole call has no time limit, so only the per-phase
            // 60-second timeouts apply.
            var okHttpClient= OkHttpClient.Builder()
                .callTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .followRedirects(false)
                .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
                .dispatcher(dispatcher)
                .build()
            val retrofit = Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
            downloadFileService = retrofit.create(DownloadFileService::class.java)
        }
        return downloadFileService!!
    }

    /**
     * The headers are fixed in the interceptor when the client is built. A changed offset or
     * upload type therefore needs a new service from another call.
     */
    fun getUploadFileService(baseUrl: String, authorization: String,requestId: String,offset:String,uploadType:String): UploadFileService {
        val builder = OkHttpClient.Builder()

        val httpClient = builder.callTimeout(0, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .followRedirects(false)
            .addInterceptor(RequestInterceptor(authorization,requestId,offset,uploadType))
            .build()

        val retrofit = Retrofit
            .Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
        return retrofit.create(UploadFileService::class.java)
    }

    fun resetDownloadFileService(){
        downloadFileService = null
    }
}
