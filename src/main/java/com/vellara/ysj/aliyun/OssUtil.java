package com.vellara.ysj.aliyun;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

/**
 * The app's one OSS client. The endpoint comes from the "/p/oss/info" answer; the system property
 * "ysj.oss.endpoint", when set, replaces it.
 */
public class OssUtil {

    private static String endpoint = "https://oss.example";

    private static OSSClient ossClient;

    static String getEndpoint() {
        return System.getProperty("ysj.oss.endpoint", endpoint);
    }

    static void setEndpoint(String value) {
        endpoint = value;
    }

    /** The client made by the last initOSS, or null before it. */
    public static OSSClient getOSSClient() {
        return ossClient;
    }

    /** Makes the client from STS credentials and keeps it. */
    public static OSSClient initOSS(Context context, String accessKeyId, String accessKeySecret, String securityToken) {
        ClientConfiguration configuration = new ClientConfiguration();
        ossClient = new OSSClient(context.getApplicationContext(), getEndpoint(),
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken), configuration);
        return ossClient;
    }
}
