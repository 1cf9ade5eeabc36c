/*
 * Gson envelope filled by reflection; BdInstancePlayActivity compares the code with 200 before it
 * reads data. getMessage returns the text whether it arrived under msg or message.
 */
package com.vellara.ysj.http.model;

import com.google.gson.annotations.SerializedName;

/** The backend's reply envelope: {"code":200,"msg":"…","data":…}. */
public class HttpData<T> {

    private int code;

    @SerializedName(value = "msg", alternate = "message")
    private String msg;

    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
