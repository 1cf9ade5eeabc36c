/*
 * An OkHttp interceptor that rebuilds each outgoing request, adding Authorization, X-Request-ID
 * and a JSON Content-Type header; it adds a Range header only when a range is given.
 */
package com.vc.videosdk.net

import okhttp3.Interceptor
import okhttp3.Response

class DownloadFileInterceptor(
    val authorization: String,
    val requestId: String,
    val range: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var builder = chain.request().newBuilder()
        builder.addHeader("Authorization", authorization)
        builder.addHeader("X-Request-ID", requestId)
        builder.addHeader("Content-Type", "application/json")
        // An empty range string leaves the Range header out, so the request carries only the other
        // three headers.
        if (range.isNotEmpty()) {
            builder.addHeader("Range", range)
        }
        return chain.proceed(builder.build())
    }
}
