/*
 * Static logger for error, info and debug messages. Each call goes to logcat when isDebug is set.
 * Once startOpenLogPrintThread has run, print also queues a timestamped line, and a daemon thread
 * appends each line to a file named by day. Before that, logQueue is null, so earlier messages
 * never reach a file.
 */
package com.example.mylibrary.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志：isDebug 时打印到 logcat（msg 为 null 时打印 "null"）；启动日志打印线程后同时按天写入日志目录
 */
public class L {
    private static final String TAG = "L";
    public static boolean isDebug = false;
    // 待写入文件的日志，打印线程启动后才有
    private static LinkedBlockingQueue<String> logQueue;

    /**
     * 启动日志打印线程：日志写入 FileUtil.getLogFileDir() 下的 yyyy-MM-dd.log
     */
    public static void startOpenLogPrintThread() {
        // The queue is assigned before the thread starts, so print can offer to it at once. take
        // blocks the writer until a line arrives.
        logQueue = new LinkedBlockingQueue<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                while (true) {
                    try {
                        String line = logQueue.take();
                        // The day comes from the time of writing, not of logging. A line stamped
                        // 23:59:59.999 but taken after midnight lands in the next day's file.
                        File file = new File(FileUtil.getLogFileDir(), dayFormat.format(new Date()) + ".log");
                        FileWriter writer = new FileWriter(file, true);
                        writer.write(line);
                        writer.close();
                    } catch (Exception e) {
                        Log.e(TAG, "写日志文件失败：" + e.getMessage());
                    }
                }
            }
        }, "LogPrintThread");
        thread.setDaemon(true);
        thread.start();
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
        print("E", tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
        print("I", tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
        print("D", tag, msg);
    }

    private static void print(String level, String tag, String msg) {
        if (logQueue != null) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
            logQueue.offer(time + " " + level + "/" + tag + ": " + msg + "\n");
        }
    }
}
