package com.vc.videosdk;

import com.vc.videosdk.xlog.XLogUtil;

/**
 * 双文本调试日志追加器。
 */
public final class PairLogAppender {

    /**
     * 追加两段文本并输出调试日志。
     *
     * @param builder 字符串构建器。
     * @param a 第一段文本。
     * @param b 第二段文本。
     * @param logger 日志工具。
     */
    public static void appendPairDebug(StringBuilder builder, String a, String b, XLogUtil logger) {
        builder.append(a);
        builder.append(b);
        // Logs everything in the builder, not only the two pieces just appended.
        logger.d(builder.toString());
    }
}
