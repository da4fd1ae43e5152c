/*
 * Same singleton serial reader as WeightUtil, but a reading starts at an S, U or F character and
 * ends at the next kg. A thread started by open passes up to 64 bytes at a time to onDataReceived,
 * which buffers text, delivers a changed value to the listener with dots removed, and after more
 * than 100 characters with no start character sends null once and drops the listener. open here
 * catches its own IOException and only logs it.
 */
package com.leon.androidserialportassistant;

import android.serialport.SerialPort;
import android.serialport.SerialPortFinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WeightUtil2 {
    private String TAG = getClass().getSimpleName();
    private static WeightUtil2 weightUtil;
    private boolean init;
    private String lastResult=null;
    public boolean isInit() {
        return init;
    }
    public void setInit(boolean init) {
        this.init = init;
    }

    public static synchronized WeightUtil2 getInstance() {
        if (weightUtil == null) {
            weightUtil = new WeightUtil2();
        }
        return weightUtil;
    }
    SerialPortFinder spf;

    SerialPort mSerialPort;
    OutputStream mOutputStream;
    InputStream mInputStream;

    private WeightUtil2() {

    }
    StringBuffer stringBuffer = new StringBuffer();
    int readTime = 0;
    String readText = "";

    private synchronized void onDataReceived(byte[] buffer, int size) throws IndexOutOfBoundsException {
        String s = new String(buffer).substring(0, size);
        stringBuffer.append(s);
        Log.i(TAG, stringBuffer.toString());
        // The start character is chosen by priority, not position: any S wins over an earlier U,
        // and U over F. Example: U 1.2kgS 1.3kg picks the S at index 7, finds kg at 12, and yields
        // " 13" with the leading space kept.
        int beginIndex = stringBuffer.indexOf("S");
        if (beginIndex == -1) {
            beginIndex = stringBuffer.indexOf("U");
            if (beginIndex == -1) {
                beginIndex = stringBuffer.indexOf("F");
            } else {
                beginIndex = stringBuffer.indexOf("U");
            }
        } else {
            beginIndex = stringBuffer.indexOf("S");
        }
        // Searches for kg only from the start character on, so an earlier kg before it is skipped;
        // with no start character the range check below rejects the result.
        int endIndex = stringBuffer.indexOf("kg", beginIndex);
        Log.i(TAG, "beginIndex:" + beginIndex + "endIndex:" + endIndex);
        if (beginIndex >= 0 && beginIndex < endIndex) {
            String result = stringBuffer.substring(beginIndex + 1, endIndex);
            // Discards the whole buffer, including any text after kg.
            stringBuffer.setLength(0);
                result = result.replace(".", "");
                Log.e("数据", result);
                if (listener != null&&!result.equals(lastResult)) {
                    listener.weight(result);
                    Log.e("返回数据数据", result);

                    lastResult = result;
                }
        } else if (stringBuffer.length() > 100 && beginIndex == -1) {
            if (listener != null) {
                listener.weight(null);
                listener = null;

            }
        }
    }

    public interface WeightListener {
        void weight(String s);

    }

    private WeightListener listener;

    public void setListener(WeightListener listener) {
        this.listener = listener;
    }

    /**
     * Errors from these calls are caught and logged, so despite the throws clause none reaches the
     * caller; if the constructor fails, mSerialPort stays null and a later open tries again.
     */
    public void open(String path) throws IOException {
        if (mSerialPort == null) {
            try {
                mSerialPort = new SerialPort(new File(path), 9600, 0);
                mInputStream = mSerialPort.getInputStream();
            /* Create a receiving thread */
                new RecvThread().start();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "串口打开失败！");
            }

        }
    }

    /**
     * Clearing lastResult and the buffer means the first non-empty reading after reopening is
     * delivered even if it equals the last one before closing.
     */
    public void close() {
        if (mSerialPort != null) {
            mSerialPort.close();
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSerialPort = null;
            lastResult="";
            stringBuffer.setLength(0);
            Log.i(TAG, "顶尖电子秤关闭串口成功");
            init = false;

        }
    }

    private class RecvThread extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[64];

            // Stops for good on interruption, a null stream, or any exception; open will not
            // restart it while mSerialPort is still set.
            while (!isInterrupted()) {
                int size;
                try {
                    if (mInputStream == null)
                        return;
                    size = mInputStream.read(buffer);
                    if (size > 0) {
                        onDataReceived(buffer, size);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

}
