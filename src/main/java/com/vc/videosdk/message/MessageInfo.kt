package com.vc.videosdk.message

// Request envelopes; the property names are the wire keys.
class MessageInfo(val request_id: String, val type: String, val content: Any, val timeout: Int)

class MessageInfo2(val request_id: String, val type: String)

class MessageInfo3(val request_id: String, val type: String, val timeout: Int)
