/*
 * Reads a scale on a serial port that sends frames without being asked: open writes one fixed
 * startup frame, then a background thread reads every 100 ms and feeds the bytes to
 * onDataReceived. The hex text is appended to the shared stringBuffer until two "ab00" headers are
 * present. The text from the first header up to the second is then taken as one frame. Frames of
 * 46 or 62 chars fill the shared os object with weight, tare and a stability code. cacheOs tracks
 * the last weight, when it appeared and the last code sent, so unchanged stable readings reach the
 * listener as null.
 */
package com.LanlaVia.LS.util.WeightScale;

import android.serialport.SerialPort;
import android.util.Log;

import com.LanlaVia.LS.device.DeviceInstance;
import com.LanlaVia.LS.util.StringConvert;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;

import java.io.File;
import java.io.IOException;

/**
 * 电子秤，按 "ab00" 帧头拼接串口数据后解析重量及皮重
 */
public class WeightUtil2OS extends DingJianOS2XScaleBase {

    private WeightUtil2OS() {
    }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily and
     * exactly once.
     */
    public static WeightUtil2OS getInstance() {
        return WeightUtilHolder.instance;
    }

    private static class WeightUtilHolder {
        private static final WeightUtil2OS instance = new WeightUtil2OS();
    }

    @Override
    public void open(DeviceInstance device) {
        // The port is opened only while mSerialPort is null, so calling open again keeps the
        // existing port and thread.
        super.open(device);

        byte[] comm = new byte[]{0x3C, 0x44, 0x42, 0x3E, 0x09};
        if (mSerialPort == null) {
            try {
                mSerialPort = new SerialPort(new File(device.getPort()), Integer.parseInt(device.getBaudrate()), 0);
                mInputStream = mSerialPort.getInputStream();
                mOutputStream = mSerialPort.getOutputStream();
                // This fixed frame is the only write the class makes; after it the thread only
                // reads.
                mOutputStream.write(comm);
                mOutputStream.flush();

                // The reader starts only if a listener was set before open, after a 100 ms pause.
                if (listener != null) {
                    try {
                        Thread.sleep(100);  //延时后再开始读取
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    new RecvThread().start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "串口打开失败！");
            }
        }
    }

    private class RecvThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[64];

            while (!isInterrupted()) {
                try {
                    if (mInputStream == null) {
                        return;
                    }
                    // Reads up to 64 bytes. A frame may be split over several reads, or several
                    // frames may arrive together; the buffering in onDataReceived handles both.
                    int size = mInputStream.read(buffer);
                    if (size > 0) {
                        try {
                            onDataReceived(buffer, size);
                        } catch (IndexOutOfBoundsException e) {
                            // Substring errors from parsing are logged, and the loop continues.
                            L.d(TAG, "数组越界");
                        }
                    }
                    // The sleep paces the reads. An interrupt during it, or any I/O error, lands
                    // in the outer catch and ends the thread.
                    sleep(100);

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    private synchronized void onDataReceived(final byte[] buffer,
                                             final int size) throws IndexOutOfBoundsException {
        String str = StringConvert.bytesToHexString(buffer);

        // Hex text, two chars per byte, is cut to the bytes actually read before it is appended.
        String temp = str.substring(0, size * 2);

        stringBuffer.append(temp);

        L.d(TAG, stringBuffer.toString());

        // The second header is searched from four chars past the first, and the match is
        // case-sensitive, so it only finds lowercase hex. For "ab00" + 42 chars + "ab00…",
        // startIndex is 0 and endIndex is 46, which yields a 46-char frame.
        int startIndex = stringBuffer.indexOf("ab00");
        int endIndex = stringBuffer.indexOf("ab00", startIndex + 4);

        // Both headers must exist. A missing first header makes startIndex -1, a missing second
        // makes endIndex -1, and either case fails this test.
        if (startIndex > -1 && startIndex < endIndex) {
            String result = stringBuffer.substring(startIndex, endIndex);

            // The weight is chars 34–41 passed through toValueString; chars 38–41 are parsed only
            // for the log.
            if (result.length() == 46) {
                L.d(TAG, "46位 截取结果：" + result);
                String weight2 = result.substring(38, 42);
                String oldweight = result.substring(34, 42);
                int nowVer2 = Integer.parseInt(weight2, 16);
                L.d(TAG, "读值：" + nowVer2);

                if (listener != null) {
                    os.setWeight(toValueString(oldweight));
                    os.setTareStatus("0");
                    os.setTare("0");
                        // Code 2 when isStable rejects the frame, 1 when the same weight has been
                        // held for over 500 ms, else 0, which also restarts the timer for a new
                        // weight.
                        if (!isStable(result)) {
                        os.setStable("2");
                    } else {
                        if (os.getWeight().equals(cacheOs.getWeight())) {
                            os.setStable(System.currentTimeMillis() - cacheOs.getTime() > 500 ? "1" : "0");
                        } else {
                            cacheOs.setWeight(os.getWeight());
                            cacheOs.setTime(System.currentTimeMillis());
                            os.setStable("0");
                        }
                    }
                    // Sent on every 0 and on any change of code; a repeated 1 or 2 sends null. A
                    // weight held from t=0 gives 0 (sent), at t=600 gives 1 (sent) and at t=700
                    // gives 1 (null).
                    if ("0".equals(os.getStable()) || !os.getStable().equals(cacheOs.getStable())) {
                        listener.weight(os);
                    }else{
                        listener.weight(null);
                    }
                    // Saved after the decision, so the next frame is compared against this one.
                    cacheOs.setStable(os.getStable());
                    L.i("返回数据", GsonUtil.creatserializeNullsGson().toJson(os));
                }
            }

            if (result.length() == 62) {
                L.d(TAG, "62位 截取结果：" + result);
                String weight1 = result.substring(38, 42);
                // Tare is chars 46–49 read as hex and reported as decimal text, so "01F4" becomes
                // "500".
                String weight2 = result.substring(46, 50);
                String oldweight = result.substring(34, 42);
                int nowVer1 = Integer.parseInt(weight1, 16);
                int nowVer2 = Integer.parseInt(weight2, 16);
                L.d(TAG, "读值：" + nowVer1 + " 皮重：" + nowVer2);
                if (listener != null) {
                    os.setWeight(toValueString(oldweight));
                    os.setTareStatus("1");
                    os.setTare(String.valueOf(nowVer2));

                    if (!isStable(result)) {
                        os.setStable("2");
                    } else {
                        if (os.getWeight().equals(cacheOs.getWeight())) {
                            os.setStable(System.currentTimeMillis() - cacheOs.getTime() > 500 ? "1" : "0");
                        } else {
                            cacheOs.setWeight(os.getWeight());
                            cacheOs.setTime(System.currentTimeMillis());
                            os.setStable("0");
                        }
                    }
                    if ("0".equals(os.getStable()) || !os.getStable().equals(cacheOs.getStable())) {
                        listener.weight(os);
                    }else{
                        listener.weight(null);
                    }
                    cacheOs.setStable(os.getStable());
                    L.i("返回数据", GsonUtil.creatserializeNullsGson().toJson(os));
                }
            }

            // Clears everything buffered, including the second header and any bytes after it,
            // whether or not the frame had a parsable length.
            stringBuffer.setLength(0);

        } else {
            // With no complete frame the buffer is kept for later reads. Past 100 chars with no
            // header, it is logged and cleared.
            if (stringBuffer.length() > 100 && startIndex == -1) {
                L.i(TAG, "数据截取异常");
                stringBuffer.setLength(0);
            }
        }
    }
}
