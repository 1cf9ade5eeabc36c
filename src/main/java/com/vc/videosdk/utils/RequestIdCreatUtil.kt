/*
 * Produces request identifiers as random UUID strings; every overload delegates to
 * generateUniqueRandom, so no two calls share state.
 */
package com.vc.videosdk.utils

import java.util.UUID

object RequestIdCreatUtil {

    // type 当前不参与生成，统一返回随机 UUID
    fun creatId(type: String): String {
        return generateUniqueRandom()
    }

    fun generateUniqueRandom():String{
        return UUID.randomUUID().toString()
    }


    fun creatId(): String {
        return generateUniqueRandom()
    }
}
