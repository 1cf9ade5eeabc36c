package com.vc.videosdk.net

import com.vc.videosdk.net.bean.FileMessageBean
import okhttp3.ResponseBody
import pj.a_2
import pj.f_2
import pj.o_2
import pj.t_2
import pj.w_2
import retrofit2.Call

interface DownloadFileService {

    @o_2("/service/download")
    fun downloadSmallFile(@pj.j_2 mapHead: HashMap<String, String>,@t_2("ip")ip:String, @a_2 map: HashMap<String, Any>):
            Call<ResponseBody>
    @w_2
    @o_2("/service/download")
    fun downloadFile(@pj.j_2 mapHead: HashMap<String, String>,@t_2("ip")ip:String, @a_2 map: HashMap<String, Any>):
            Call<ResponseBody>
    /**
     * Same path, but file_path replaces the body map and the reply is a FileMessageBean.
     */
    @f_2("/service/download")
    fun getDownloadFileMsg(@pj.j_2 mapHead: HashMap<String, String>,@t_2("ip")ip:String, @t_2("file_path")filePath:String):Call<FileMessageBean>
}
