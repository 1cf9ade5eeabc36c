/*
 * Gson model of the STS credential answer. Three getters expose the keys and the token, while the
 * endpoint has no getter and is read only through EndpointAdapter, whose read passes it to
 * OssUtil.setEndpoint during parsing. Parsing an answer therefore changes the endpoint the next
 * OssUtil.initOSS uses, unless the ysj.oss.endpoint system property is set.
 */
package com.vellara.ysj.aliyun;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The STS credentials of "/p/oss/info": {"accessKeyId","accessKeySecret","securityToken","endpoint"}.
 */
public class OssConfig {

    private String accessKeyId;

    private String accessKeySecret;

    private String securityToken;

    /** The OSS endpoint the answer names; reading it sets OssUtil's endpoint. */
    @JsonAdapter(EndpointAdapter.class)
    private String endpoint;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    static class EndpointAdapter extends TypeAdapter<String> {

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            String value = in.nextString();
            OssUtil.setEndpoint(value);
            return value;
        }
    }
}
