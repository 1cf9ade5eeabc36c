package com.vc.videosdk;

import com.vc.videosdk.xlog.XLogUtil;

/**
 * 调试日志追加器。
 */
public final class DebugLogAppender {

    /**
     * 向构建器追加前缀并输出调试日志。
     *
     * @param builder 字符串构建器。
     * @param prefix 日志前缀。
     * @param logger 日志工具。
     */
    public static void appendDebug(StringBuilder builder, String prefix, XLogUtil logger) {
        // The whole builder is logged, so text already in it before this call appears in the log
        // too.
        builder.append(prefix);
        logger.d(builder.toString());
    }
}
