package com.vc.videosdk.net.bean

// GET /service/download answer: the file's md5 and the byte ranges to fetch.
class FileMessageBean(val file_md5: String, val piece_count: Int, val pieces: List<Piece>) {
    class Piece(val begin: Long, val end: Long)
}
