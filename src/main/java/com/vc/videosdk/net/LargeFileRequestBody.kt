/*
 * A request body that streams a file to the sink in 4096-byte reads and reports upload progress as
 * whole percentages to a listener.
 */
package com.vc.videosdk.net

import com.vc.videosdk.net.interfaces.ProgressListener
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.source
import java.io.File

class LargeFileRequestBody(private val file: File, private val listener: ProgressListener) : RequestBody() {
    private var mProgressValue = 0

    /**
     * A null type means the body itself adds no Content-Type header to the request.
     */
    override fun contentType(): MediaType? {
        return null
    }

    override fun contentLength(): Long {
        return file.length()
    }

    override fun writeTo(sink: BufferedSink) {
        file.source().use { source ->
            val buffer = Buffer()
            var read: Long
            var uploaded = 0L
            // read returns -1 at end of file, and each chunk is written to the sink before
            // progress is recomputed. An empty file never enters the loop, so the division by its
            // length never runs.
            while (source.read(buffer, DEFAULT_BUFFER_SIZE.toLong()).also { read = it } != -1L) {
                sink.write(buffer, read)
                uploaded += read
                // For example, 2048 of 4096 bytes gives 50. A progress of 0 is never reported, and
                // a value equal to the last one reported is skipped.
                val progress = (uploaded * 100f / file.length()).toInt()
                if (progress > 0 && mProgressValue != progress) {
                    mProgressValue = progress
                    listener.onProgress(progress)
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 4096
    }
}
