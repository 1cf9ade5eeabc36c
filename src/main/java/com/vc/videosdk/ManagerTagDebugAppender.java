package com.vc.videosdk;

import com.vc.videosdk.xlog.XLogUtil;

/**
 * 管理器标签调试日志追加器。
 */
public final class ManagerTagDebugAppender {

    /**
     * 追加管理器标签及文本后输出调试日志。
     *
     * @param manager 管理器实例。
     * @param builder 字符串构建器。
     * @param prefix 第二段文本。
     * @param message 第三段文本。
     * @param logger 日志工具。
     */
    public static void appendManagerTagDebug(VcOperateManager manager, StringBuilder builder, String prefix, String message, XLogUtil logger) {
        // A null manager throws here before anything is appended or logged. Null strings are
        // appended as "null".
        builder.append(manager.getTAG());
        builder.append(prefix);
        builder.append(message);
        logger.d(builder.toString());
    }
}
