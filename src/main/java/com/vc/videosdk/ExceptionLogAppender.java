package com.vc.videosdk;

/**
 * 异常信息追加器。
 */
public final class ExceptionLogAppender {

    /**
     * 追加异常消息到管理器错误标签后。
     *
     * @param manager 管理器实例。
     * @param builder 字符串构建器。
     * @param prefix 异常前缀文本。
     * @param exception 异常对象。
     * @param suffix 异常后缀文本。
     */
    public static void appendManagerException(VcOperateManager manager, StringBuilder builder, String prefix, Exception exception, String suffix) {
        builder.append(manager.getTAG_ERROR());
        builder.append(prefix);
        // An exception with no message appends "null". A null exception throws after the tag and
        // prefix are already appended.
        builder.append(exception.getMessage());
        builder.append(suffix);
    }
}
