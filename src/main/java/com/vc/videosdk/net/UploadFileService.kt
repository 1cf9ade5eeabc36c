package com.vc.videosdk.net

import okhttp3.RequestBody
import okhttp3.ResponseBody
import pj.a_2
import pj.o_2
import pj.p_2
import pj.t_2
import retrofit2.Call

interface UploadFileService {

    @o_2("/service/upload/complete")
    fun uploadComplete(@t_2("filename") name:String):Call<ResponseBody>

    /**
     * Only uploadFile takes ip; uploadComplete sends just the filename.
     */
    @p_2("/service/upload")
    fun uploadFile(@t_2("ip")ip:String,@t_2("filename")filename:String,@a_2 requestFile: RequestBody):Call<ResponseBody>
}
