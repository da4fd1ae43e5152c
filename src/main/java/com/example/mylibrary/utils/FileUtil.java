/*
 * Builds paths under the app's internal files directory and creates each subdirectory when it is
 * asked for. Every path depends on ApplicationHelper.init having run first.
 */
package com.example.mylibrary.utils;

import com.example.mylibrary.application.ApplicationHelper;

import java.io.File;

/**
 * 文件工具：目录都在应用私有 files 目录下
 */
public class FileUtil {

    /**
     * 应用根目录，以分隔符结尾
     */
    public static String getFileRootdir() {
        return ApplicationHelper.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 下载目录，以分隔符结尾
     */
    public static String getDownLoadDir() {
        return makeDir(getFileRootdir() + "download" + File.separator);
    }

    /**
     * 日志目录（不以分隔符结尾）
     */
    public static String getLogFileDir() {
        // Unlike the other directories, this path has no trailing separator, so callers must add
        // one or use it as a File parent.
        return makeDir(getFileRootdir() + "log");
    }

    /**
     * 日志压缩包目录，以分隔符结尾
     */
    public static String getLogZipFileDir() {
        return makeDir(getFileRootdir() + "logzip" + File.separator);
    }

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    // 目录不存在则创建
    private static String makeDir(String path) {
        // Returns the path whether or not mkdirs succeeded; an existing directory is left as it
        // is.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
