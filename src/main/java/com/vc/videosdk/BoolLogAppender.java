package com.vc.videosdk;

/**
 * 布尔日志追加器。
 */
public final class BoolLogAppender {

    /**
     * 追加前缀、布尔值和后缀文本。
     *
     * @param builder 字符串构建器。
     * @param a 前缀文本。
     * @param value 布尔值。
     * @param b 后缀文本。
     */
    public static void appendBool(StringBuilder builder, String a, boolean value, String b) {
        builder.append(a);
        // Appends the literal text "true" or "false" between the two strings.
        builder.append(value);
        builder.append(b);
    }
}
