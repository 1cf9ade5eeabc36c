package com.vc.videosdk;

/**
 * 管理器整型日志追加器。
 */
public final class ManagerTagIntAppender {

    /**
     * 追加管理器标签、整型值及后续文本。
     *
     * @param manager 管理器实例。
     * @param builder 字符串构建器。
     * @param a 第一段文本。
     * @param value 整型值。
     * @param b 第二段文本。
     * @param c 第三段文本。
     */
    public static void appendManagerTagInt(VcOperateManager manager, StringBuilder builder, String a, int value, String b, String c) {
        builder.append(manager.getTAG());
        builder.append(a);
        // The int is written in decimal, so 42 puts "42" between a and b. A null manager throws
        // before anything is appended.
        builder.append(value);
        builder.append(b);
        builder.append(c);
    }
}
