/*
 * Two file helpers: one builds the printer model directory under the root that FileUtil reports
 * and creates it if absent, and the other appends text to a given file.
 */
package com.LanlaVia.LS.util;

import com.example.mylibrary.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtils {

    public static String getModelDir() {
        // Stays null when FileUtil reports no root, so callers get null instead of a path.
        String modelDir = null;
        if (FileUtil.getFileRootdir() != null) {
            modelDir = FileUtil.getFileRootdir() + "printer_model/";
            File file = new File(modelDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return modelDir;
    }

    /**
     * 输入到文件
     *
     * @param content
     * @param filenameTemp
     */
    public static void print(String content, File filenameTemp) {

        // 1.建立一个BufferedWriter流
        // 2.以追加模式打开FileOutputStream，经OutputStreamWriter作为BufferedWriter的参数
        BufferedWriter bw = null;

        try {
            // The true flag opens the file in append mode so earlier content is kept, and newLine
            // is written before the content so each call starts on a new line.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filenameTemp.getCanonicalPath(), true)));
            bw.newLine();
            bw.write(content);// 写入内容
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


}
