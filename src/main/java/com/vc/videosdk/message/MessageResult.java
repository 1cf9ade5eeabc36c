/*
 * Immutable reply record: all five fields are set once in the constructor and only read back
 * through getters, so one parsed reply can be passed around unchanged. request_id keeps its
 * snake_case name, which gives the getter the name getRequest_id.
 */
package com.vc.videosdk.message;

/** A parsed reply of the relay. */
public class MessageResult {
    private final String request_id;
    private final int code;
    private final String type;
    private final String message;
    private final String data;

    public MessageResult(String request_id, int code, String type, String message, String data) {
        this.request_id = request_id;
        this.code = code;
        this.type = type;
        this.message = message;
        this.data = data;
    }

    public String getRequest_id() { return request_id; }
    public int getCode() { return code; }
    public String getType() { return type; }
    public String getMessage() { return message; }
    public String getData() { return data; }
}
