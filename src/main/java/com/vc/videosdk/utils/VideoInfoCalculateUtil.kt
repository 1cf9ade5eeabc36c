/*
 * Turns a WebRTC statistics JSON report into display metrics: round-trip time, received KB per
 * second, packet-loss percentage, decode time and whether the selected path uses a relay.
 * getRoundTripTime indexes the "stats" array by entry type, finds the selected candidate pair
 * through the transport entry, then reads its local and remote candidates. Loss and throughput are
 * deltas against counters kept from the previous call, and these fields live on a singleton
 * object, so every caller shares one history and calls should come from a single stats stream in
 * time order. Results go to a VideoInfoListener, and the round-trip time is also returned in
 * milliseconds.
 */
package com.vc.videosdk.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.xlog.XLogUtil

import java.text.DecimalFormat

object VideoInfoCalculateUtil {
    private const val TAG = "VideoInfoCalculateUtil_"

    /**
     * 上次统计时的值，用于计算差值
     */
    private var lastReportTime: Long = 0
    /**
     * Cumulative counters from the previous report; each call subtracts them from the current
     * totals and then overwrites them.
     */
    private var lastBytesReceived = 0
    private var lastPacketsReceived = 0
    private var lastPacketsLost = 0
    private var connectStatus = 0 //当前连接状态，1-P2P，2-转发
    /**
     * Any parse failure is logged and turned into null; a missing key also yields null.
     */
    fun getJsonArray(json: String?, key: String): JSONArray? {
        try {
            val asJsonObject = toJsonElement(json)
            return asJsonObject?.getJSONArray(key)
        } catch (e: Exception) {
            e.printStackTrace()
            XLogUtil.e("${TAG}getJsonArray Exception:${e.stackTraceToString()}")
        }
        return null
    }

    fun toJsonElement(json: String?): JSONObject? {
        try {
            // A null input becomes the text "null" through toString before parsing.
            val replacedStr = json.toString().trim()
            return JSON.parseObject(replacedStr)
        } catch (e: Exception) {
            e.printStackTrace()
            XLogUtil.e("${TAG}toJsonElement Exception:${e.stackTraceToString()}")
        }
        return null
    }

    /**
     * Must be fed reports in time order. Any exception, including the `!!` checks on a missing
     * stats array or transport counters, skips the listener callback and returns 0.
     */
    fun getRoundTripTime(info: String, listener: VideoInfoListener): Long {
        var roundTripTime = 0f
        var bitRate = 0
        var packetLoss = ""
        var decodeTime = "0" //解码时间
        try {
            val jsonArray = getJsonArray(info, "stats")!!
            var transport: JSONObject? = null
            val candidatPairs: HashMap<String?, JSONObject> = HashMap()
            var localCandidates: HashMap<String, JSONObject> = HashMap()
            var remoteCandidates: HashMap<String, JSONObject> = HashMap()
            var videoInbound: JSONObject? = null
            var audioInbound: JSONObject? = null
            // When several entries share a type, the later one wins for transport and for the
            // audio and video inbound entries.
            for (i in 0 until jsonArray.size) {
                val arrayAtt: JSONObject = JSON.parseObject(jsonArray[i].toString())
                val type: String? = arrayAtt.getString("type")
                val id: String? = arrayAtt.getString("id")
                if (type == "transport") {
                    transport = arrayAtt
                }
                if (type == "candidate-pair") {
                    candidatPairs!![id] = arrayAtt
                }
                if (type == "local-candidate") {
                    localCandidates[id!!] = arrayAtt
                }
                if (type == "remote-candidate") {
                    remoteCandidates[id!!] = arrayAtt
                }
                if (type == "inbound-rtp") {
                    val kind: String? = arrayAtt.getString("kind")
                    if (kind.equals("video")) {  //是视频
                        videoInbound = arrayAtt
                    }
                    if (kind.equals("audio")) { //是音频
                        audioInbound = arrayAtt
                    }
                }
            }
            val selectedCandidatePairId: String? = transport?.getString("selectedCandidatePairId")
            val candidatePairIterator: Iterator<JSONObject> = candidatPairs.values.iterator()
            //初始化
            var localCandidateId = ""
            var remoteCandidateId = ""
            // If no pair id matches selectedCandidatePairId, the round-trip time stays 0 and both
            // candidate ids stay empty, so no candidate will match below.
            while (candidatePairIterator.hasNext()) {
                val next: JSONObject = candidatePairIterator.next()
                val candidatePairId: String? = next.getString("id")
                if (candidatePairId.equals(selectedCandidatePairId)) { //当前的传输对
                    roundTripTime = next.getFloat("currentRoundTripTime")
                    localCandidateId = next.getString("localCandidateId")
                    remoteCandidateId = next.getString("remoteCandidateId")
                }
            }
            val timestamp: Long? = transport?.getLong("timestampUs")
            val bytesReceived: Int? = transport?.getInteger("bytesReceived")
            val packetsReceived: Int = transport?.getInteger("packetsReceived") ?: 0
            val framesPerSecond: String? = videoInbound?.getString("framesPerSecond")
            val frameWidth: Int? = videoInbound?.getInteger("frameWidth")
            val frameHeight: Int? = videoInbound?.getInteger("frameHeight")
            if (videoInbound != null) {
                val videoTotalDecodeTime = videoInbound.getDouble("totalDecodeTime")
                val framesDecoded = videoInbound.getInteger("framesDecoded")
                // Example: 0.05 total decode time over 100 frames gives 0.05 * 10000 / 100 = 5.0,
                // formatted as "5.0".
                val decodeTimeD = (videoTotalDecodeTime * 10000 / framesDecoded!!)
                decodeTime = if (decodeTimeD > 0) DecimalFormat("#.0").format(decodeTimeD) else "0"
            }
            //统计所有的丢包
            var totalPacketsLost = 0
            // A missing audio or video inbound entry counts as no lost packets.
            totalPacketsLost += audioInbound?.getInteger("packetsLost") ?: 0
            totalPacketsLost += videoInbound?.getInteger("packetsLost") ?: 0
            // Example: lost going 10→12 and received 1000→1098 gives 2 / (2 + 98) * 100 = 2.0.
            // With both deltas zero the result is NaN, which fails `d > 0` at the formatting step
            // and becomes "0".
            val d =
                ((totalPacketsLost - lastPacketsLost).toDouble()) / ((totalPacketsLost - lastPacketsLost) + (packetsReceived - lastPacketsReceived)) * 100
            lastPacketsLost = totalPacketsLost
            lastPacketsReceived = packetsReceived
            //获取每秒的接收数据，单位：KB
            if (lastReportTime > 0) {
                var bitsPerSecond: Float =
                    (bytesReceived!! - lastBytesReceived).toFloat() / (timestamp!! - lastReportTime) * 1000000 / 1024
                bitsPerSecond = if (bitsPerSecond < 0) 0f else bitsPerSecond
                bitRate = bitsPerSecond.toInt()
            }
            // The packet counters were already updated above, so a missing transport here leaves
            // them advanced even though the call then fails.
            lastBytesReceived = bytesReceived!!
            if (timestamp != null) {
                lastReportTime = timestamp
            }
            var localCandidateType = ""
            var localCandidateRelatedAddress = ""
            var remoteCandidateType = ""
            var remoteCandidateIp = ""
            val localCandidateIterator: Iterator<JSONObject> =
                localCandidates.values.iterator()
            while (localCandidateIterator.hasNext()) {
                val nextLocal: JSONObject = localCandidateIterator.next()
                if (nextLocal.getString("id") == localCandidateId) { //当前的传输对
                    localCandidateType = nextLocal.getString("candidateType")
                    try {
                        // Read inside its own try so a failure leaves the related address empty
                        // without abandoning the whole report.
                        localCandidateRelatedAddress = nextLocal.getString("relatedAddress")
                    } catch (e: Exception) {
                    }
                }
            }
            val remoteCandidateIterator: Iterator<JSONObject> =
                remoteCandidates.values.iterator()
            while (remoteCandidateIterator.hasNext()) {
                val nextRemote: JSONObject = remoteCandidateIterator.next()
                if (nextRemote.getString("id") == remoteCandidateId) { //当前的传输对
                    remoteCandidateType =
                        nextRemote.getString("candidateType").toString()
                    remoteCandidateIp =
                        nextRemote.getString("ip")
                }
            }
            // A relay candidate on either side gives 2 (forwarded), anything else gives 1 (P2P).
            connectStatus =
                if (localCandidateType.equals("relay") || remoteCandidateType.equals("relay")
                ) 2 else 1
            packetLoss = if (d > 0) DecimalFormat("#.0").format(d) else "0"
            listener.callbackStatus(
                frameWidth,
                frameHeight,
                framesPerSecond,
                roundTripTime * 1000,
                bitRate,
                packetLoss,
                decodeTime
            )
        } catch (e: Exception) {
            e.printStackTrace()
            roundTripTime = 0f
        }
        // Truncates to whole milliseconds; after an exception this is 0.
        return (roundTripTime * 1000).toLong()
    }

    /**
     * Receives one set of metrics per report; the rate strings are either "#.0" formatted or "0",
     * and size and frame-rate values are null when no video inbound entry exists.
     */
    interface VideoInfoListener {
        /**
         * 回调视频统计
         *
         * @param frameWidth
         * @param frameHeight
         * @param frameRate
         * @param delay
         * @param receivePerSecond 每秒接收数据，单位：KB
         * @param packetLossRate
         */
        fun callbackStatus(
            frameWidth: Int?,
            frameHeight: Int?,
            frameRate: String?,
            delay: Float,
            receivePerSecond: Int,
            packetLossRate: String?,
            decodeTime: String
        )
    }
}
