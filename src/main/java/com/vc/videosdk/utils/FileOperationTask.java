/*
 * Stores one file operation's parameters in final fields so the work can run later, for example on
 * an executor thread. When run is called, it hands the source path, three labels, destination path
 * and listener to VcFileUtil.uploadFile.
 */
package com.vc.videosdk.utils;

import com.vc.videosdk.interfaces.FileOperatorListener;

import java.io.File;

/**
 * 文件操作异步任务。
 */
public final class FileOperationTask implements Runnable {

    public final long startTime;
    public final long endTime;
    /** 文件工具实例。 */
    public final VcFileUtil fileUtil;
    public final String sourcePath;
    public final String destPath;
    public final String name;
    /** 文件操作监听器。 */
    public final FileOperatorListener listener;
    public final String label;
    public final String subLabel;
    public final String detail;
    public final File file;
    public final long size;

    public FileOperationTask(long startTime, long endTime, VcFileUtil fileUtil, String sourcePath, String destPath, String name,
                             FileOperatorListener listener, String label, String subLabel, String detail,
                             File file, long size) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileUtil = fileUtil;
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        this.name = name;
        this.listener = listener;
        this.label = label;
        this.subLabel = subLabel;
        this.detail = detail;
        this.file = file;
        this.size = size;
    }

    @Override
    public void run() {
        // The argument order differs from the constructor: destPath goes after the three labels,
        // just before the listener.
        fileUtil.uploadFile(sourcePath, label, subLabel, detail, destPath, listener);
    }
}
