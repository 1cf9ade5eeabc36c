/*
 * Runs OssUtil's OSS client against a local OSS server, under a plain Application so the app's own
 * Application class is not created. A config is parsed from JSON shaped like the "/p/oss/info"
 * data, with the endpoint taken from the local server. initOSS builds the client and keeps it, so
 * getOSSClient hands back the same instance. The test then puts an object, checks the server
 * stored it under "bucket/key", and reads it back through a presigned GET URL; the server is
 * stopped in finally even when an assertion fails.
 */
package com.vellara.ysj.aliyun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.server.oss.OssServer;

/** OssUtil's client against the OSS stand-in: the endpoint from the "/p/oss/info" data, a put, a presigned GET. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OssUtilTest {

    @Test
    public void putsObjectAndServesItAtPresignedUrl() throws Exception {
        OssServer oss = new OssServer();
        oss.start();
        try {
            // Only the endpoint depends on the run; it points at the local server's address.
            OssConfig config = new Gson().fromJson("{\"accessKeyId\":\"STS.id\",\"accessKeySecret\":\"secret\","
                    + "\"securityToken\":\"token\",\"endpoint\":\"" + oss.getEndpoint() + "\"}", OssConfig.class);
            OSSClient client = OssUtil.initOSS(RuntimeEnvironment.getApplication(), config.getAccessKeyId(),
                    config.getAccessKeySecret(), config.getSecurityToken());
            assertSame(client, OssUtil.getOSSClient());

            // The key has a space and several slashes, so both the put and the presigned URL have
            // to encode the path the same way for the bytes to match.
            String key = "7/android/2026315/a b.txt";
            byte[] bytes = "hello oss".getBytes(StandardCharsets.UTF_8);
            PutObjectResult result = client.putObject(new PutObjectRequest("example-phone", key, bytes));
            assertEquals(200, result.getStatusCode());
            // The server stores objects under the bucket name, a slash, then the key.
            assertArrayEquals(bytes, oss.getObjects().get("example-phone/" + key));

            GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest("example-phone", key);
            request.setExpiration(1800);
            request.setMethod(HttpMethod.GET);
            // The method and expiration set above are signed into the URL's query.
            String url = client.presignConstrainedObjectURL(request);
            // The URL is opened with plain java.net, with no OSS credentials, so only the
            // signature in the query can let the read through.
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
        } finally {
            oss.stop();
        }
    }
}
