// Stand-in for the vendor cloud-phone SDK's com.smart.socket.error.ErrorCode (not to be had here;
// the numbers are the stand-in's own).
package com.smart.socket.error;

public enum ErrorCode {
    WS_NETWORK_STATE_ERR(60510001), PROTOCOL_AUTH_ERR(60510002), PROTOCOL_PLAY_ERR(60510003), PROTOCOL_ANSWER_ERR(60510004);

    private final int code;

    ErrorCode(int code) { this.code = code; }

    public int getCode() { return code; }
}
