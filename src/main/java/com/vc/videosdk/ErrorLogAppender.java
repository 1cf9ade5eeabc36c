package com.vc.videosdk;

import com.vc.videosdk.xlog.XLogUtil;

/**
 * 错误日志追加器。
 */
public final class ErrorLogAppender {

    /**
     * 追加错误文本并输出错误日志。
     *
     * @param builder 字符串构建器。
     * @param message 错误描述。
     * @param logger 日志工具。
     */
    public static void appendError(StringBuilder builder, String message, XLogUtil logger) {
        builder.append(message);
        // Logs at error level with the full builder content, including any text appended earlier.
        logger.e(builder.toString());
    }
}
