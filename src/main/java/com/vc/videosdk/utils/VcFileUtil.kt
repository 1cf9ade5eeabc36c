/*
 * Downloads and uploads files for the SDK over Retrofit, writing downloads to the shared Download
 * or Pictures folders and reading uploads from local paths. A large download first fetches
 * metadata listing byte ranges, then a worker thread requests each range in order through
 * doDownloadFile. Each range is written into one target file, and a per-piece result is posted to
 * a main-looper Handler, which counts successes and calls the stored listener once. Uploads of at
 * most 50 MB go in one asynchronous request. Larger uploads are cut into blocks, copied to
 * temporary files and sent one after another on a worker thread, each tagged with its starting
 * offset.
 */
package com.vc.videosdk.utils

import android.annotation.SuppressLint
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.vc.videosdk.interfaces.FileOperatorListener
import com.vc.videosdk.net.LargeFileRequestBody
import com.vc.videosdk.net.RetrofitClient
import com.vc.videosdk.net.bean.FileMessageBean
import com.vc.videosdk.net.interfaces.ProgressListener
import com.vc.videosdk.xlog.XLogUtil
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A single shared instance is reached through getInstance(); the private constructor keeps callers
 * from creating their own. All download state lives in instance fields, so the fields describe one
 * chunked download at a time.
 */
class VcFileUtil private constructor() {
    private val TAG = "VcFileUtil_"
    private val TAG_ERROR = "VcFileUtil_Error_"

    //默认每个块文件的大小
    private val DEFAULT_BLOCK_SIZE = 50 * 1024 * 1024L

    companion object {
        private var singleInstance: VcFileUtil? = null
            get() {
                if (field == null) {
                    field = VcFileUtil()
                }
                return field
            }

        @Synchronized
        fun getInstance(): VcFileUtil {
            return singleInstance!!
        }
    }

    /**
     * These are the Message.what codes that doDownloadFile posts to mHandler: DO_SUCCESS for a
     * finished piece and DO_FAIL for a failed one.
     */
    private var DO_SUCCESS = 0
    private val DO_FAIL = 1
    /**
     * The handler runs on the main looper, so the counter and listener below are only touched on
     * that thread, one message at a time. After a success report or any failure, the listener is
     * cleared, so later piece messages for the same download produce no further callbacks.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            if (what == DO_SUCCESS) {
                // The counter is compared with pieceCount, which is set from the metadata before
                // any piece is requested. With pieceCount 3, the first two successes only
                // increment the counter, and the third reports onSuccess with the file path
                // carried in msg.obj.
                downSuccessSum++
                if (downSuccessSum == pieceCount) {
                    val filePath = msg.obj.toString()
                    XLogUtil.d("${TAG}handleMessage down file success filePath:${filePath}")
                    mFileOperatorListener?.onSuccess("success", mDownloadFileRequestId!!, filePath)
                    mFileOperatorListener = null
                }
            } else if (what == DO_FAIL  ) {
                // mDownloadFileRequestId is assigned in downloadFile before any piece request
                // starts, so the failure report uses the id of the metadata request.
                mFileOperatorListener?.onFail("down file fail", mDownloadFileRequestId!!)
                mFileOperatorListener = null
            }
        }
    }

    /**
     * This is the per-download state read by mHandler. downloadFile resets downSuccessSum and
     * pieceCount at the start of each download, and the metadata response then fills pieceCount
     * and downFileMd5.
     */
    private var mDownloadFileRequestId: String? = null
    private var downSuccessSum = 0;
    private var downFileMd5 = ""
    private var pieceCount = 0
    private var downFailSum = 0;
    /**
     * Both folders sit under external storage. Chunked downloads go to Download, and
     * single-request screenshot downloads go to Pictures.
     */
    private val DOWNLOAD_FOLDER_PATH = "${Environment.getExternalStorageDirectory().path}/Download"
    private val DOWNLOAD_SCREENSHOT_FOLDER_PATH = "${Environment.getExternalStorageDirectory().path}/Pictures"

    /**
     * Copies an in-memory block into a new temporary file in 1 KB steps and flushes it, so the
     * upload body can be built from a File. It returns null only when the temporary file could not
     * be created. If a later write fails, the partial file is deleted.
     */
    private fun convertStreamToTempFile(byteArray: ByteArray): File? {
        var tempFile: File? = null
        var fos: FileOutputStream? = null
        var byteArrayInputStream: ByteArrayInputStream? = null
        try {

            byteArrayInputStream = ByteArrayInputStream(byteArray)
            // File.createTempFile creates a uniquely named file in the default temporary
            // directory, so blocks from different uploads do not collide.
            tempFile = File.createTempFile("temp", ".tmp")
            fos = FileOutputStream(tempFile)
            val buffer = ByteArray(1024)
            var bytesRead: Int

            while (byteArrayInputStream.read(buffer).also { bytesRead = it } != -1) {
                fos.write(buffer, 0, bytesRead)
            }
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            tempFile?.delete()
        } finally {
            try {
                fos?.close()
                byteArrayInputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return tempFile
    }

    /**
     * Downloads one byte range with a blocking call and writes it at its offset into the shared
     * target file, reporting overall progress to listener. Because execute() blocks, it must only
     * be called from the worker thread started in downloadFile. The outcome is not returned; it is
     * posted to mHandler as DO_SUCCESS with the file path, or as DO_FAIL.
     */
    private fun doDownloadFile(
        baseUrl: String,
        ip: String,
        pieceNum: Int,
        pieceCount: Int,
        filePath: String,
        token: String,
        range: String,
        offset: Long,
        length: Long,
        listener: FileOperatorListener?
    ) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d("${TAG}doDownloadFile begin filePath:$filePath,,,requestId:${requestId},,,pieceCount:$pieceCount,,,pieceNum:$pieceNum,,,range:$range,,,ip:$ip")
        val params = hashMapOf<String,Any?>().apply {
            put("file_path", filePath)
        }
        val headers = hashMapOf<String,String>().apply {
            put("Authorization",token)
            put("X-Request-ID",requestId)
            put("Content-Type","application/json")
            // The Range header is only sent when a range was given, so an empty string requests
            // the whole resource.
            if(range.isNotEmpty()){
                put("Range",range)
            }
        }
        try {
            val call = RetrofitClient.getDownloadService(baseUrl).downloadFile(headers, ip, params)
            val response = call.execute()
            val code = response.code()
            XLogUtil.d("${TAG}doDownloadFile onResponse code:${code},,,requestId:$requestId,,,range:$range,,,pieceCount:$pieceCount,,,pieceNum:$pieceNum,,,filePath:$filePath,,,ip:$ip")
            //206 分段下载
            if (code == 206) {
                response.body()?.also { body ->
                    //文件夹
                    val folderDir = File(DOWNLOAD_FOLDER_PATH)
                    if (!folderDir.exists()) {
                        folderDir.mkdirs()
                    }
                    val inputStream = body.byteStream()

                   
                    //文件
                    val fileDir = File("$DOWNLOAD_FOLDER_PATH${File.separator}${getFileNameWithPath(filePath)}")
                    if (!fileDir.exists()) {
                        fileDir.createNewFile()
                    }
                    val oldFile =
                        RandomAccessFile(fileDir, "rw")
                    // Pieces are requested strictly in list order on one thread, so piece 1 always
                    // runs first. Truncating the file there removes bytes left over from an
                    // earlier file of the same name before the new pieces are written.
                    if (pieceNum == 1) {
                        oldFile.setLength(0)
                    }
                    // Seeking to the piece's begin offset places each range at the same byte
                    // position it has on the server, whatever the file size was before.
                    oldFile.seek(offset)
                    var curReadLen = 0L
                    val dataArr = ByteArray(1024 * 4)
                    var len = 0
                    var progress = 0
                    var progressTmp = progress
                    while (inputStream.read(dataArr).also { len = it } > 0) {
                        oldFile.write(dataArr,0,len)
                        curReadLen += len
                        // The piece percentage is truncated to an integer, turned into a fraction,
                        // and shifted by the number of earlier pieces, then scaled to the whole
                        // download. For example, with pieceCount 4 and pieceNum 2, having read 500
                        // of length 1000 gives 50 → 0.5 + 1 = 1.5 → 1.5 / 4 × 100 = 37.
                        progress = (((curReadLen* 100f / length).toInt()/100f+(pieceNum-1))/pieceCount*100).toInt()
                        // The listener is only called when the integer percentage changes, not
                        // once per 4 KB buffer.
                        if(progressTmp != progress){
                            listener?.onProgress(progress)
                            progressTmp = progress
                        }
                    }
                    inputStream.close()
                    oldFile.close()
                    XLogUtil.d("${TAG}doDownloadFile success ,,,ip:$ip,,,requestId:${requestId},,,pieceNum:$pieceNum,,,pieceCount:$pieceCount,,,range:$range,,,length:${body.contentLength()},,,filePath:$filePath")
                    sendHandlerMessage(DO_SUCCESS, fileDir.path)

                }
            } else {
                val errorMsg = parseDownloadErrorMsg(code)
                XLogUtil.e("${TAG_ERROR}doDownloadFile fail ,,,ip:$ip,,,requestId:${requestId},,,pieceNum:$pieceNum,,,pieceCount:$pieceCount,,,range:$range,,,filePath:$filePath,,,errMsg:$errorMsg")
                sendHandlerMessage(DO_FAIL, "")
            }
        } catch (e: Exception) {
           // Any exception, including a write error, posts DO_FAIL. Since the exception is caught
           // here, the loop in downloadFile still goes on to the remaining pieces, but their
           // results no longer reach a listener because the handler has cleared it.
           sendHandlerMessage(DO_FAIL, "")
            XLogUtil.e("${TAG_ERROR}doDownloadFile Exception:${e.stackTraceToString()},,,ip:$ip,,,requestId:${requestId},,,pieceNum:$pieceNum,,,pieceCount:$pieceCount,,,range:$range,,,filePath:$filePath")
        }
    }

    /**
     * Maps the region [offSet, offSet + blockCurFileLen) of the file read-only and copies it into
     * a new heap array, so one whole block is held in memory. It returns null on any exception,
     * such as a missing file or a region beyond the end of the file.
     */
    private fun getFileData(filePath: String,offSet:Long,blockCurFileLen:Int): ByteArray? {
        var file:RandomAccessFile?=null
        try {
            file = RandomAccessFile(filePath, "r")
            val buff = file.channel.map(
                FileChannel.MapMode.READ_ONLY,offSet, blockCurFileLen.toLong()
            )
            val bytes = ByteArray(blockCurFileLen)
            buff.get(bytes)

            return bytes
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            try {
                file?.close()
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }
        return null
    }

    /**
     * Returns the text after the last '/'. An empty path gives "", and a path with no '/' gives
     * "DEFAULT_NAME". For example, "a/b/c.mp4" → "c.mp4", while "c.mp4" → "DEFAULT_NAME".
     */
    private fun getFileNameWithPath(path:String):String{
        if(TextUtils.isEmpty(path)){
            return ""
        }
        var fileName:String
        val splitParts = path.lastIndexOf("/")
        if(splitParts!=-1){
            fileName = path.substring(splitParts+1);
        }else{
            fileName = "DEFAULT_NAME";
        }
        return fileName
    }

    //根据响应码给出错误信息
    private fun parseDownloadErrorMsg(code: Int): String {
        // Each listed HTTP status gets a fixed message and unlisted codes share the else message.
        // The code is appended after the when, so 404 yields that message followed by "404".
        var errorMsg = when (code) {
            400 -> {
                "请求无效,缺少参数或参数错误,code:"
            }
            401 -> {
                "token校验失败,code:"
            }
            403 -> {
                "文件路径不在允许范围内,code:"
            }
            404 -> {
                "文件不存在,code:"
            }
            416 -> {
                "请求的范围超出文件大小范围,code:"
            }
            422 -> {
                "下载的路径是目录，或者文件有问题,code:"
            }
            500 -> {
                "服务器错误,code:"
            }
            else -> {
                "未知异常,code:"
            }
        }
        return errorMsg + code
    }

    //根据响应码给出错误信息
    private fun parseUploadErrorMsg(code: Int): String {
        // This builds the same shape of text as parseDownloadErrorMsg for upload status codes, but
        // inserts the code through each string template.
        return when (code) {
            400 -> {
                "请求参数不完整或无效,code:$code"
            }
            401 -> {
                "token校验失败,code:$code"
            }
            404 -> {
                "文件上传进度记录未找到,code:$code"
            }
            405 -> {
                "请求方法不允许,code:$code"
            }
            413 -> {
                "请求的范围超出文件大小范围,code:$code"
            }
            500 -> {
                "服务器内部错误,code:$code"
            }
            else -> {
                "未知异常,code:$code"
            }
        }
    }

    /**
     * Message.obtain takes a message from the system pool. Posting it to mHandler moves the
     * success counting and the listener call from the download thread onto the main thread.
     */
    private fun sendHandlerMessage(what:Int, `object`: String) {
        val message = Message.obtain()
        message.what = what
        message.obj = `object`
        mHandler.sendMessage(message)
    }

    /**
     * This holds the listener of the current chunked download. It is set in downloadFile and read
     * and cleared only by mHandler.
     */
    private var mFileOperatorListener: FileOperatorListener? = null

    private fun setFileOperatorListener(fileOperatorListener: FileOperatorListener?){
        mFileOperatorListener = fileOperatorListener
    }

    //调用上传完成接口
    private fun callUploadComplete(content: String, requestId: String, token: String) {
        // Sends content asynchronously and only logs the response or failure; the result is not
        // passed to any listener.
        RetrofitClient.getUploadFileService("", token, requestId, "", "").uploadComplete(content)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    XLogUtil.d("${TAG}callUploadComplete  onFailure message:${t.message},,,requestId:$requestId")
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    XLogUtil.d("${TAG}callUploadComplete onResponse code:${response.code()},,,message:${response.message()},,,requestId:$requestId")
                }
            })
    }

    //下载文件
    fun downloadFile(
        filePath: String,
        token: String,
        ip: String,
        forwardServerAddress:String,
        listener: FileOperatorListener
    ) {
        // Fetches the file metadata asynchronously; its body supplies the MD5, the piece count and
        // the byte ranges. An empty path fails at once with an empty request id, before any shared
        // state changes.
        if (filePath.isEmpty()) {
            listener.onFail("filePath is empty", "")
            XLogUtil.e("${TAG_ERROR}downloadFile fail filePath is empty,,,ip:$ip,,,filePath:$filePath")
            return
        }
        // The counters are reset before the new download, so successes from an earlier download
        // are not added to this one.
        pieceCount = 0
        downSuccessSum = 0
        mFileOperatorListener = listener
        val baseUrl = "http://$forwardServerAddress"
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d("${TAG}downloadFile  获取文件下载信息filePath:$filePath,,,ip:$ip,,,requestId:$requestId,,,baseUrl:$baseUrl")
        mDownloadFileRequestId = requestId
        val headers = hashMapOf<String,String>().apply {
            put("Authorization",token)
            put("X-Request-ID",requestId)
            put("Content-Type","application/json")
            // The metadata request carries an empty Range header, unlike doDownloadFile, which
            // leaves the header out when the range is empty.
            put("Range","")
        }
        RetrofitClient.resetDownloadFileService()
        val call = RetrofitClient.getDownloadService(baseUrl).getDownloadFileMsg(headers, ip, filePath)
        call.enqueue(object: Callback<FileMessageBean> {
            @SuppressLint("SuspiciousIndentation")
            override fun onResponse(
                call: Call<FileMessageBean>,
                response: Response<FileMessageBean>
            ) {
                val code = response.code()
                val fileMessage = response.body()
                val fileMd5 = fileMessage?.file_md5
                val pieceCount = fileMessage?.piece_count
                XLogUtil.d("${TAG}downloadFile 返回文件下载信息---file_md5:${fileMd5},,,piece_count:$pieceCount,,,code:${code},,,requestId:$requestId,,,ip:$ip")
                if(code==200) {
                    // The pieces are fetched on a new thread because doDownloadFile uses blocking
                    // execute() calls.
                    Thread{
                        fileMessage?.also { fileMessageBean ->
                            downFileMd5 = fileMessageBean.file_md5
                            // The total is stored before the first piece is requested, so the
                            // handler's comparison uses this download's piece count.
                            this@VcFileUtil.pieceCount = fileMessageBean.piece_count
                            val pieces = fileMessageBean.pieces
                            val piecesSize = pieces.size
                            for (i in 0 until piecesSize) {
                                val piecesBean = pieces[i]
                                // For example, begin 0 and end 1048575 give "bytes=0-1048575",
                                // offset 0 and length 1048575. The length passed is end minus
                                // begin.
                                val range = "bytes=${piecesBean.begin}-${piecesBean.end}"
                                val fileLen = piecesBean.end - piecesBean.begin
                                // pieceNum is 1-based, which is what the truncation on piece 1 and
                                // the progress formula both rely on.
                                doDownloadFile(
                                    baseUrl,
                                    ip,
                                    i+1,
                                    this@VcFileUtil.pieceCount,
                                    filePath,
                                    token,
                                    range,
                                    piecesBean.begin,
                                    fileLen,
                                    listener
                                )
                            }
                        }
                    }.start()
                }else{
                    // A non-200 metadata response is reported straight from this callback, without
                    // the handler, and no piece is requested.
                    val errorMsg = parseDownloadErrorMsg(code)
                    listener.onFail(errorMsg, requestId)
                    XLogUtil.e("${TAG_ERROR}downloadFile get download File Msg error,Please check  the file path is correct,,,,requestId:$requestId,,,ip:$ip,,,filePath:$filePath,,,errMsg:$errorMsg")
                }
            }

            override fun onFailure(call: Call<FileMessageBean>, t: Throwable) {
                XLogUtil.e("${TAG_ERROR}downloadFile get download File Msg onFailure message:${t.message},,,requestId:$requestId,,,ip:$ip,,,filePath:$filePath")
                listener.onFail("下载文件失败-请求接口异常", requestId)
            }
        })

    }

    //下载小文件，一个请求即可完成
    fun downloadScreenshotFile(filePath: String, token: String, ip: String,forwardServerAddress:String,listener: FileOperatorListener) {
        // Downloads a small file in one request and reports progress, success and failure directly
        // from the Retrofit callback, without the handler or the shared counters.
        if (filePath.isEmpty()) {
            listener.onFail("filePath is empty", "")
            XLogUtil.e("${TAG_ERROR}downloadScreenshotFile fail filePath is empty,,,ip:$ip,,,filePath:$filePath")
            return
        }
        val baseUrl = "http://$forwardServerAddress"
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d("${TAG}downloadScreenshotFile begin filePath:$filePath,,,ip:$ip,,,requestId:$requestId,,,baseUrl:$baseUrl")
        val params = hashMapOf<String,Any?>().apply {
            put("file_path", filePath)
        }
        val headers = hashMapOf<String,String>().apply {
            put("Authorization",token)
            put("X-Request-ID",requestId)
            put("Content-Type","application/json")
            put("Range","")
        }
        RetrofitClient.resetDownloadFileService()
        val call = RetrofitClient.getDownloadService(baseUrl).downloadSmallFile(headers, ip, params)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val code = response.code()
                    XLogUtil.d("${TAG}downloadScreenshotFile onResponse code:${code},,,ip:$ip,,,requestId:${requestId},,,filePath:$filePath")
                    if (code == 200) {
                        response.body()?.also { body ->
                            val screenShotDir = File(DOWNLOAD_SCREENSHOT_FOLDER_PATH)
                            if (!screenShotDir.exists()) {
                                screenShotDir.mkdirs()
                            }
                            val inputStream = body.byteStream()
                            val fileName = getFileNameWithPath(filePath)
                            // The file is saved in Pictures under the last path segment, and
                            // FileOutputStream replaces any existing file with that name.
                            val savePath = "$DOWNLOAD_SCREENSHOT_FOLDER_PATH${File.separator}$fileName"
                            val fos = FileOutputStream(savePath)
                            val data = ByteArray(1024)
                            var len = 0
                            var curReadLen = 0
                            var progress  = 0
                            var progressTmp  = progress
                            while (inputStream.read(data).also { len = it } != -1) {
                                fos.write(data, 0, len)
                                curReadLen += len
                                // Progress is the share of the reported content length read so
                                // far; for example, 250 of 1000 bytes gives 25.
                                progress = ((curReadLen* 100f / body.contentLength()).toInt())
                                if(progressTmp != progress){
                                    listener?.onProgress(progress)
                                    progressTmp = progress
                                }
                            }
                            listener?.onSuccess("success", requestId, savePath)
                            XLogUtil.d("${TAG}downloadScreenshotFile success,,,ip:$ip,,,requestId:$requestId,,,filePath:$filePath")
                            fos.flush()
                            fos.close()
                            inputStream.close()
                        }
                    } else {
                        val errorMsg = parseDownloadErrorMsg(code)
                        XLogUtil.e("${TAG_ERROR}downloadScreenshotFile fail errMsg:$errorMsg,,,message:${response.message()},,,ip:$ip,,,filePath:$filePath")
                        listener.onFail(errorMsg, requestId)
                    }
                } catch (e: Exception) {
                    listener.onFail("downloadScreenshotFile Exception:${e.message}", requestId)
                    XLogUtil.e("${TAG_ERROR}downloadScreenshotFile Exception:${e.stackTraceToString()},,,ip:$ip,,,requestId:$requestId,,,filePath:$filePath")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener.onFail("downloadScreenshotFile onFailure :${t.message}", requestId)
                XLogUtil.e("${TAG_ERROR}downloadScreenshotFile onFailure message:${t.message},,,ip:$ip,,,requestId:$requestId,,,filePath:$filePath")
            }
        })
    }


    /**
     * Uploads a local file. Files of at most DEFAULT_BLOCK_SIZE go in one asynchronous request,
     * and larger ones in sequential blocks on a worker thread. Every outcome is reported to
     * listener along with the generated request id.
     */
    fun uploadFile(
        filePath: String,
        token:String,
        ip: String,
        uploadType:String,
        forwardServerAddress:String,
        listener: FileOperatorListener
    ) {
        if (filePath.isEmpty()) {
            listener.onFail("filePath is empty", "")
            XLogUtil.e("${TAG}uploadFile fail filePath is empty,,,ip:$ip,,,filePath:$filePath")
            return
        }
        val baseUrl = "http://$forwardServerAddress"
        val requestId = RequestIdCreatUtil.creatId()
        val beginTime = System.currentTimeMillis()
        XLogUtil.d("${TAG}uploadFile begin filePath:$filePath,,,ip:$ip,,,requestId:$requestId,,,baseUrl:$baseUrl")
        val file = File(filePath)
        // Directories are rejected. File.length() returns 0 for a missing path, so a missing file
        // takes the single-request branch below.
        if (file.isDirectory) {
            XLogUtil.d("${TAG}uploadFile fail:The uploaded file should be a file,,,filePath:$filePath,,,ip:$ip,,,requestId:$requestId")

            listener.onFail("The uploaded file should be a file", requestId)
            return
        }


        val blockSize = DEFAULT_BLOCK_SIZE          //块文件大小
        val fileLen = file.length()                 //文件总大小
        //如果文件不大于块文件大小，则不用进行分块上传
        if (fileLen <= DEFAULT_BLOCK_SIZE) {
            try {
                val largeFileRequestBody = LargeFileRequestBody(file, object :
                    ProgressListener {
                    override fun onProgress(progress: Int) {
                        listener?.onProgress(progress)
                    }

                })
                val call = RetrofitClient.getUploadFileService(baseUrl, token, requestId, "0", uploadType).uploadFile(ip, file.name, largeFileRequestBody)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        val code = response.code()
                        val endTime = System.currentTimeMillis();
                        XLogUtil.d("${TAG}uploadFile onResponse code:${code},,,requestId:$requestId,,,ip:$ip,,,耗时:${endTime-beginTime}")
                        if (code == 201) {
                            listener.onSuccess("success", requestId, filePath)
                        } else {
                            val errorMsg = parseUploadErrorMsg(code)
                            XLogUtil.e("${TAG_ERROR}uploadFile fail  code:$code,,,requestId:$requestId,,,ip:$ip,,,filePath:$filePath,,,errMsg:$errorMsg,,,message:${response.message()}")
                            listener.onFail(errorMsg, requestId)
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        XLogUtil.e("${TAG_ERROR}uploadFile onFailure message:${t.stackTraceToString()},,,requestId:$requestId,,,ip:$ip,,,filePath:$filePath")
                        listener.onFail("uploadFile onFailure message:${t.message}", requestId)
                    }
                })
            } catch (e: Exception) {
                XLogUtil.e("${TAG_ERROR}uploadFile Exception:${e.stackTraceToString()},,,requestId:$requestId,,,filePath:$filePath,,,ip:$ip")
                listener.onFail("uploadFile Exception :${e.stackTraceToString()}", requestId)
            }
            return
        }

        //大文件分块上传
        Thread {
            // The block count rounds up. For example, 120 MB with 50 MB blocks gives 3 blocks of
            // 50, 50 and 20 MB.
            val blockFileNum = Math.ceil(fileLen.toDouble() / blockSize).toInt()
            var uploadBlockSum = 0
            var sumProgressTmp = 0
            var offSet = 0L
            try {
                XLogUtil.d("${TAG}blockFileNum:${blockFileNum},,,,fileLen:${fileLen},,,blockSize:${blockSize},,,requestId:$requestId,,,ip:$ip")
                for (i in 0 until blockFileNum){
                    // Only the last block can be shorter. In the example, the third block is 120 −
                    // 2 × 50 = 20 MB. toInt() is exact because a block never exceeds 50 MB.
                    val blockCurFileLen = Math.min(blockSize, fileLen - i * blockSize)
                    val fileData = getFileData(filePath, offSet, blockCurFileLen.toInt())
                    if (fileData == null) {
                        XLogUtil.e("${TAG_ERROR}upload 第${i + 1}块 block file fail---getFileData return null ,offSet:$offSet,,,blockFileLen:${blockCurFileLen},,,blockFileNum:$blockFileNum,,,filePath:$filePath,,,requestId:$requestId,,,ip:$ip")
                        listener.onFail("getFileData return null", requestId)
                        break
                    }
                    // The block is written to a temporary file because LargeFileRequestBody is
                    // built from a File, not from bytes.
                    val tempFile = convertStreamToTempFile(fileData)
                    if (tempFile == null) {
                        XLogUtil.e("${TAG_ERROR}upload 第${i + 1}块 block file fail---convertStreamToTempFile return null ,offSet:$offSet,,,blockFileLen:${blockCurFileLen},,,blockFileNum:$blockFileNum,,,filePath:$filePath,,,requestId:$requestId,,,ip:$ip")
                        listener.onFail("convert Stream To TempFile  return null", requestId)
                        break
                    }
                    val largeFileRequestBody = LargeFileRequestBody(tempFile, object :
                        ProgressListener {
                        override fun onProgress(progress: Int) {
                            // A block's own percentage is mapped onto the whole upload. For
                            // example, block index 1 of 3 at 50% gives (0.5 + 1) / 3 × 100 = 50.
                            // Repeated values are dropped.
                            val progerss = ((progress / 100f + i) / blockFileNum * 100).toInt()
                            if (progerss != sumProgressTmp) {
                                sumProgressTmp = progerss
                                listener?.onProgress(progerss)
                            }
                        }

                    })

                    // Each block is tagged with its starting byte offset. offSet is advanced
                    // before execute(), so the log line below shows the end of the block, not its
                    // start.
                    val call = RetrofitClient.getUploadFileService(baseUrl, token, requestId, "$offSet", uploadType).uploadFile(ip,file.name,largeFileRequestBody)
                    offSet += blockCurFileLen
                    // execute() blocks, so the next block is only read and sent after this
                    // response arrives.
                    val response = call.execute()
                    val code = response.code()
                    XLogUtil.d("${TAG}upload 第${i + 1}块 block file,offSet:$offSet,,,blockFileLen:${blockCurFileLen},,,blockFileNum:$blockFileNum,,,fileLen:$fileLen,,,filePath:$filePath,,,fileData size:${fileData.size},,,requestId:$requestId,,,ip:$ip,,,code:${code}")
                    // The temporary copy is deleted after every response, whether the block
                    // succeeded or not.
                    tempFile.delete()
                    // Success is reported only after every block has returned 201. The first
                    // non-201 response reports failure and stops the loop, so later blocks are
                    // never sent.
                    if (code == 201) {
                        uploadBlockSum++
                        if (uploadBlockSum == blockFileNum) {
                            val timeNow = System.currentTimeMillis()
                            XLogUtil.d("${TAG}upload all block file success,blockFileNum:$blockFileNum,,,requestId:${requestId},,,耗时:${timeNow - beginTime}")
                            listener.onSuccess("success", requestId,filePath)
                        }
                        continue
                    } else {
                        val errorMsg = parseUploadErrorMsg(code)
                        XLogUtil.e("${TAG_ERROR}upload 第${i + 1}块 block file fail result code:$code,,,requestId:$requestId,,,errMsg:$errorMsg,,,message:${response.message()}")
                        listener?.onFail(errorMsg, requestId)
                        break
                    }
                }
            }catch (e:Exception){
                listener.onFail("uploadFile fail Exception:${e.stackTraceToString()}", requestId)
                XLogUtil.e("${TAG_ERROR}uploadFile Exception:${e.stackTraceToString()},,,requestId:$requestId,,,filePath:$filePath,,,ip:$ip")
            }
        }.start()
    }

}
