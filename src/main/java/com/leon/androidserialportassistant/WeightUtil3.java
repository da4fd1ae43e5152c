/*
 * Same singleton serial reader pattern for a device whose frame starts with = and ends at the next
 * space, with the captured characters reversed before delivery. A thread started by open passes up
 * to 64 bytes at a time to onDataReceived, which buffers text, reports a changed value to the
 * listener, and after more than 100 characters with no = sends null once and drops the listener.
 */
package com.leon.androidserialportassistant;

import android.serialport.SerialPort;
import android.serialport.SerialPortFinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WeightUtil3 {
    private String TAG = getClass().getSimpleName();
    private static WeightUtil3 weightUtil3;
    private boolean init;
    private String lastResult=null;
    public boolean isInit() {
        return init;
    }
    public void setInit(boolean init) {
        this.init = init;
    }

    public static synchronized WeightUtil3 getInstance() {
        if (weightUtil3 == null) {
            weightUtil3 = new WeightUtil3();
        }
        return weightUtil3;
    }
    SerialPortFinder spf;

    SerialPort mSerialPort;
    OutputStream mOutputStream;
    InputStream mInputStream;

    private WeightUtil3() {

    }
    StringBuffer stringBuffer = new StringBuffer();
    int readTime = 0;
    String readText = "";

    private synchronized void onDataReceived(byte[] buffer, int size) throws IndexOutOfBoundsException {
        String s = new String(buffer).substring(0, size);
        stringBuffer.append(s);
        // Example: =0.0051 followed by a space gives beginIndex 0 and endIndex 7, capturing
        // 0.0051, which reverses to 1500.0 and becomes 15000 once the dot is removed.
        int beginIndex = stringBuffer.indexOf("=");
        // If no = is present, beginIndex is -1 and the range check below fails whatever space is
        // found.
        int endIndex = stringBuffer.indexOf(" ", beginIndex);
        if (beginIndex >= 0 && beginIndex < endIndex) {
            String result = stringBuffer.substring(beginIndex + 1, endIndex);
            Log.e(TAG,result);
            // the scale sends the digits in reverse order
            result = new StringBuffer(result).reverse().toString();
            // Clears the whole buffer, including any text after the space.
            stringBuffer.setLength(0);
            result = result.replace(".", "").replace("=", "");
            Log.e("数据", result);
            if (listener != null&&!result.equals(lastResult)) {
                listener.weight(result);
                Log.e("返回数据数据", result);
                lastResult=result;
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
     * Unlike WeightUtil2, an open failure propagates as IOException and leaves mSerialPort null,
     * so a later call can retry.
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
            // Cleared with the buffer, so the first non-empty reading after reopening is delivered
            // even if it equals the last one before closing.
            lastResult="";
            stringBuffer.setLength(0);
            Log.i(TAG, "友声电子称关闭串口成功");
            init = false;

        }
    }

    private class RecvThread extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[64];

            // Stops for good on interruption, a null stream, or any exception; open will not start
            // a new thread until close has reset mSerialPort.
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
