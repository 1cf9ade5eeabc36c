/*
 * An upload interceptor that adds Authorization and X-Request-ID to every request. It adds
 * Upload-Offset and Upload-Type only when those strings are non-empty.
 */
package com.vc.videosdk.net

import okhttp3.Interceptor
import okhttp3.Response

class RequestInterceptor(
    val authorization: String,
    val requestId: String,
    val offset: String,
    val uploadType: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var builder = chain.request().newBuilder()
        builder.addHeader("Authorization", authorization)
        builder.addHeader("X-Request-ID", requestId)
        if (offset.isNotEmpty()) {
            // addHeader returns the same builder, so reassigning it here works the same as the
            // plain calls above.
            builder = builder.addHeader("Upload-Offset", offset)
        }
        if (uploadType.isNotEmpty()) {
            builder = builder.addHeader("Upload-Type", uploadType)
        }
        return chain.proceed(builder.build())
    }
}
