package com.vc.videosdk;

/**
 * 管理器错误信息追加器。
 */
public final class ManagerErrorAppender {

    /**
     * 追加错误标签与错误描述。
     *
     * @param manager 管理器实例。
     * @param builder 字符串构建器。
     * @param error 错误描述。
     */
    public static void appendManagerError(VcOperateManager manager, StringBuilder builder, String error) {
        // Uses the error tag, not the plain tag. Nothing is logged here.
        builder.append(manager.getTAG_ERROR());
        builder.append(error);
    }
}
