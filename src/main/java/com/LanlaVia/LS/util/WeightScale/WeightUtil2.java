/*
 * Reads weight text from a serial scale and passes each changed weight to one listener. open
 * starts a thread that reads the port and feeds chunks to onDataReceived, which gathers them in a
 * shared buffer until text from a marker letter up to "kg" is present. close releases the port and
 * resets the buffer, the last result and the init flag.
 */
package com.LanlaVia.LS.util.WeightScale;

import android.serialport.SerialPort;
import android.serialport.SerialPortFinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//顶尖电子秤协议
public class WeightUtil2 {

    private String TAG = getClass().getSimpleName();
    private static WeightUtil2 weightUtil;
    /**
     * Last weight delivered; an identical reading is not reported again, so the listener sees only
     * changes.
     */
    private String lastResult = null;

    private boolean init; //初始化状态

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    private WeightUtil2() {

    }

    public static synchronized WeightUtil2 getInstance() {
        if (weightUtil == null) {
            weightUtil = new WeightUtil2();
        }
        return weightUtil;
    }

    /**
     * Holds received text across reads, because one reading may arrive split over several chunks.
     */
    StringBuffer stringBuffer = new StringBuffer();

    private WeightListener listener;

    private synchronized void onDataReceived(final byte[] buffer, final int size) throws IndexOutOfBoundsException {
        final String str = new String(buffer).substring(0, size);

        stringBuffer.append(str);

        Log.i(TAG, stringBuffer.toString());

        //&S 000000.484kg (NW):2016-11-11$

        //&U000000.000kg(GW):$

        //&F000000.000kg(NW):$
        int beginIndex;
        // Markers are tried in the order S, U, F; with none present beginIndex is -1 and the
        // search for "kg" starts at 0.
        if (stringBuffer.indexOf("S") == -1) {
            if (stringBuffer.indexOf("U") == -1) {
                beginIndex = stringBuffer.indexOf("F");
            } else {
                beginIndex = stringBuffer.indexOf("U");
            }
        } else {
            beginIndex = stringBuffer.indexOf("S");
        }

        int endIndex = stringBuffer.indexOf("kg", beginIndex);

        Log.i(TAG, "beginIndex:" + beginIndex + "endIndex:" + endIndex);

        if (beginIndex >= 0 && beginIndex < endIndex) {

            // E.g. "&U000000.000kg(GW):$": U is at 1 and "kg" at 12, giving "000000.000", then
            // "000000000" once the dot is removed.
            String result = stringBuffer.substring(beginIndex + 1, endIndex);
            stringBuffer.setLength(0);
            result = result.replace(".", "");
            Log.e("数据", result);

            if (listener != null && !result.equals(lastResult)) {

                listener.weight(result);

                Log.e("返回数据数据", result);

                lastResult = result;

            }
        } else {
            // If more than 100 characters build up with no marker, the listener gets null once and
            // is detached, so readings are dropped until setListener is called again.
            if (stringBuffer.length() > 100 && beginIndex == -1) {
                if (listener != null) {
                    listener.weight(null);
                    listener = null;
                }
            }
        }
    }

    public void setListener(WeightListener listener) {

        this.listener = listener;
    }

    SerialPort mSerialPort;
    InputStream mInputStream;
    OutputStream mOutputStream;

    public interface WeightListener {
        void weight(String weight);
    }

    SerialPortFinder spf;

    /**
     * @param path 端口路径：ttyS3
     */
    public void open(String path) throws IOException {

        // Opening while a port is held does nothing; a failed open is logged rather than rethrown,
        // so mSerialPort stays null and open can be tried again.
        if (mSerialPort == null) {
            try {
                mSerialPort = new SerialPort(new File(path), 9600, 0);
                mInputStream = mSerialPort.getInputStream();
                new RecvThread().start();
            } catch (IOException e) {

                e.printStackTrace();
                Log.e(TAG, "串口打开失败！");
            }
        }

    }

    private class RecvThread extends Thread {
        @Override
        public void run() {
            int size;
            byte[] buffer = new byte[64];

            while (true) {
                if (isInterrupted()) break;
                if (mInputStream == null) return;
                try {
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

    public void close() {

        // Without an open port, close returns early and leaves init unchanged.
        if (mSerialPort != null) {
            mSerialPort.close();
        } else {
            return;
        }

        try {
            mInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSerialPort = null;
        lastResult = "";
        stringBuffer.setLength(0);
        Log.i(TAG, "顶尖电子秤关闭串口成功");

        //修改状态为未初始化
        init = false;
    }
}
