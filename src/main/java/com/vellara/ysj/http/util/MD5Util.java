/*
 * Computes a file's MD5 as a lowercase hex string. The file is read in 1024-byte chunks that are
 * fed to the digest, then each of the 16 digest bytes is formatted as two hex digits.
 */
package com.vellara.ysj.http.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
    public static String computeFileMd5(String filePath) {
        StringBuilder result = new StringBuilder();
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int read;

            while ((read = is.read(buffer)) != -1) {
                // Only the bytes actually read are hashed, so a short final chunk does not pull in
                // stale buffer contents.
                md5Digest.update(buffer, 0, read);
            }

            is.close();
            byte[] md5Bytes = md5Digest.digest();

            for (byte byteValue : md5Bytes) {
                // %02x pads each byte to two digits, so byte 0x0a gives "0a" rather than "a", and
                // a successful result is always 32 characters.
                result.append(String.format("%02x", byteValue));
            }
        } catch (Exception e) {
        } finally {
            // Any failure yields whatever hex was built so far
            return result.toString();
        }
    }
}
