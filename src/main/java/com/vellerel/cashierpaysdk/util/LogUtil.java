/*
 * Writes SDK log messages to rotating files on external storage through a java.util.logging
 * Logger, once a shared instance exists. getInstance creates that instance, and its constructor
 * creates the log directory and attaches a formatted file handler to the static logger. The static
 * i and e methods then write only while that instance has logging turned on.
 */
package com.vellerel.cashierpaysdk.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class LogUtil {

    private static String LOGGER = "LD_SDK_SYT";

    private static String Log_Dir = "/sdcard/cashierpaySDK/cashierpaySDK_log/";

    /**
     * %u and %g are FileHandler placeholders for a unique number and the rotation generation, so
     * the files come out as cashierSDK_0_0.log, cashierSDK_0_1.log and so on.
     */
    private static String Log_Path = Log_Dir + "cashierSDK_%u_%g.log";

    private static LogUtil instance;
    private Context mContext;

    public FileHandler LogFileHandler;

    public static Logger logger;

    private boolean openLog = true;    //是否开启log日志

    public LogUtil(Context context) {
        this.mContext = context;
        init();
    }

    public boolean isOpenLog() {
        return openLog;
    }

    public void setOpenLog(boolean openLog) {
        this.openLog = openLog;
    }

    /**
     * Lazy singleton: only the first call's context is kept, and i and e stay silent until this
     * has run once.
     */
    public static LogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LogUtil(context);
        }
        return instance;
    }

    private void init() {
        logger = Logger.getLogger(LOGGER);
        File dir = new File(Log_Dir);
        // The directory is created before initLog so that the FileHandler can open its files
        // inside it.
        FileUtil.createFileDirectory(dir);

        initLog();
    }


    private boolean initLog() {
        try {
            // Rotates over 10 files of up to 90 * 1024 * 1024 = 94,371,840 bytes each, and appends
            // to existing files rather than truncating them.
            LogFileHandler = new FileHandler(Log_Path, 90 * 1024 * 1024, 10, true);

            LogFileHandler.setFormatter(new LogFormat());

            logger.addHandler(LogFileHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void i(String info) {
        if (instance == null) {
            return;
        } else if (instance.openLog == false) {
            return;
        } else if (logger == null) {
            instance.init();
        }

        info += "\n";

        logger.info(info);
    }

    /**
     * Same checks and output as i, and the message is also written at INFO level.
     */
    public static void e(String info) {
        if (instance == null) {
            return;
        } else if (instance.openLog == false) {
            return;
        } else if (logger == null) {
            instance.init();
        }

        info += "\n";

        logger.info(info);
    }
}
