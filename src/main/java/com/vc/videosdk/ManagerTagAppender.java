package com.vc.videosdk;

/**
 * 管理器标签追加器。
 */
public final class ManagerTagAppender {

    /**
     * 依次追加管理器标签及后续文本。
     *
     * @param manager 管理器实例。
     * @param builder 字符串构建器。
     * @param a 第一个追加文本。
     * @param b 第二个追加文本。
     * @param c 第三个追加文本。
     * @param d 第四个追加文本。
     */
    public static void appendManagerTag(VcOperateManager manager, StringBuilder builder, String a, String b, String c, String d) {
        // The manager tag always comes first. A null manager throws before anything is appended,
        // and a null string appends "null".
        builder.append(manager.getTAG());
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }
}
