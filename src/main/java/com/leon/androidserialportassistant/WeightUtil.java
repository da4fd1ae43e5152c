/*
 * Reads framed readings from a serial device at 9600 baud through one shared instance: open starts
 * a thread that passes up to 64 bytes at a time to onDataReceived, which appends them to a buffer
 * until a value enclosed by two \n\r markers is complete. The value, with dots removed, goes to
 * the listener only when it differs from the last one delivered. If over 100 characters build up
 * with no marker, the listener receives null once and is then dropped.
 */
package com.leon.androidserialportassistant;

import android.serialport.SerialPort;
import android.serialport.SerialPortFinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WeightUtil {
    private String TAG = getClass().getSimpleName();
    private static WeightUtil weightUtil;
    private boolean init;
    private String lastResult=null;
    public boolean isInit() {
        return init;
    }
    public void setInit(boolean init) {
        this.init = init;
    }

    public static synchronized WeightUtil getInstance() {
        if (weightUtil == null) {
            weightUtil = new WeightUtil();
        }
        return weightUtil;
    }
    SerialPortFinder spf;

    SerialPort mSerialPort;
    OutputStream mOutputStream;
    InputStream mInputStream;

    private WeightUtil() {

    }
    StringBuffer stringBuffer = new StringBuffer();
    int readTime = 0;
    String readText = "";

    /**
     * Example: a buffer of \n\r012.34\n\r gives beginIndex 0 and endIndex 8, so the captured text
     * is 012.34 and the listener gets 01234.
     */
    private synchronized void onDataReceived(byte[] buffer, int size) throws IndexOutOfBoundsException {
        String s = new String(buffer).substring(0, size);
        stringBuffer.append(s);
        Log.i(TAG, stringBuffer.toString());
        int beginIndex = stringBuffer.indexOf("\n\r");
        int endIndex = stringBuffer.indexOf("\n\r", beginIndex + 2);
        Log.i(TAG, "beginIndex:" + beginIndex + "endIndex:" + endIndex);
        if (beginIndex >= 0 && beginIndex < endIndex) {
            String result = stringBuffer.substring(beginIndex + 2, endIndex);
            // Clears the whole buffer, including any text after the second marker.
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
     * Does nothing if a port is already open; if the port cannot be opened, the IOException
     * propagates and mSerialPort stays null, so open can be tried again.
     */
    public void open(String path) throws IOException {
        if (mSerialPort == null) {
            mSerialPort = new SerialPort(new File(path), 9600, 0);
            mInputStream = mSerialPort.getInputStream();
            /* Create a receiving thread */
            new RecvThread().start();
        }
    }

    public void close() {
        if (mSerialPort != null) {
            mSerialPort.close();
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSerialPort = null;
            // Empty rather than null: after reopening, an empty reading matches it and is not
            // delivered, while any other first reading is.
            lastResult="";
            stringBuffer.setLength(0);
            Log.i(TAG, "大华电子秤关闭串口成功");
            init = false;

        }
    }

    private class RecvThread extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[64];

            // Stops for good on interruption, a null stream, or any exception from reading or
            // parsing; since mSerialPort stays set, open does nothing until close runs.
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
