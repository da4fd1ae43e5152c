/*
 * Drives a scale on a serial port by polling: open sends two fixed setup frames, then a background
 * thread keeps writing a fixed query frame, reading the reply and passing it to onDataReceived.
 * Each reply has to arrive whole in a single read, 23 or 31 bytes, because lengths are checked per
 * read and nothing is buffered across reads. The parsed weight, tare and a stability code go into
 * the shared os object and then to the listener. cacheOs keeps the last weight, the time it first
 * appeared and the last code sent, so repeated stable readings are reported as null.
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
 * 电子秤，主动发送查询指令读取重量及皮重
 */
public class WeightOS2XScaleStable_dingjianOS2X extends DingJianOS2XScaleBase {

    /**
     * Private, so the only instance is the one created in WeightUtilHolder.
     */
    private WeightOS2XScaleStable_dingjianOS2X() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and exactly
     * once under the JVM's class-initialization guarantee.
     */
    public static WeightOS2XScaleStable_dingjianOS2X getInstance() {
        return WeightUtilHolder.instance;
    }

    private static class WeightUtilHolder {
        private static final WeightOS2XScaleStable_dingjianOS2X instance = new WeightOS2XScaleStable_dingjianOS2X();
    }

    @Override
    public void open(DeviceInstance device) {
        // The base class runs first. The port is then opened only while mSerialPort is still null,
        // so a second open call keeps the existing port and starts no new thread.
        super.open(device);
        byte[] comm = new byte[]{0x3C, 0x44, 0x42, 0x3E, 0x09};
        byte[] temp2 = StringConvert.hexStringToBytes2("AB00000000800100000000002C");
        if (mSerialPort == null) {
            try {
                mSerialPort = new SerialPort(new File(device.getPort()), Integer.parseInt(device.getBaudrate()), 0);
                mInputStream = mSerialPort.getInputStream();
                mOutputStream = mSerialPort.getOutputStream();
                // The startup frames go out in a fixed order, comm before temp2, right after the
                // streams are obtained.
                mOutputStream.write(comm);
                mOutputStream.flush();
                mOutputStream.write(temp2);
                mOutputStream.flush();
                // The receive thread starts only if a listener was set before open, and only after
                // a 100 ms pause.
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

    /**
     * Bytes become hex, two chars per byte, cut to size*2 chars; a 23-byte read gives 46 chars. An
     * IndexOutOfBoundsException from any substring here reaches RecvThread, which logs it and
     * keeps polling.
     */
    private synchronized void onDataReceived(final byte[] buffer,
                                             final int size) throws IndexOutOfBoundsException {
        String str = StringConvert.bytesToHexString(buffer);

        String temp = str.substring(0, size * 2);

        L.e(TAG, temp);


        // Only 46-char (no tare) and 62-char (with tare) replies are parsed. A split or merged
        // read fails this check and is logged and dropped.
        if (!(temp.length() == 46 || temp.length() == 62)){
            L.i(TAG, "数据截取异常");
            return;
        }

        String result = temp;
        if (result.length() == 46) {
            L.d(TAG, "46位 截取结果：" + result);
            // Chars 34–41 are formatted by toValueString as the reported weight; the last four of
            // them are parsed only for the log.
            String weight2 = result.substring(38, 42);
            String oldweight = result.substring(34, 42);
            int nowVer2 = Integer.parseInt(weight2, 16);
            L.d(TAG, "读值：" + nowVer2);

            if (listener != null) {
                os.setWeight(toValueString(oldweight));
                os.setTareStatus("0");
                os.setTare("0");
                // Stability code: 2 when isStable rejects the frame, 1 when the same weight has
                // been held for more than 500 ms, otherwise 0, which also restarts the timer for a
                // new weight.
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
                // The object is sent on every 0 and on any change of code, while a repeated 1 or 2
                // sends null. A stable weight first seen at t=0 gives 0 (sent), at t=600 gives 1
                // (sent, changed) and at t=700 gives 1 again (null).
                if ("0".equals(os.getStable()) || !os.getStable().equals(cacheOs.getStable())) {
                    listener.weight(os);
                }else{
                    listener.weight(null);
                }
                // Stored after the decision, so the next frame compares against this frame's code.
                cacheOs.setStable(os.getStable());
                L.i("返回数据", GsonUtil.creatserializeNullsGson().toJson(os));
            }
        }

        if (result.length() == 62) {
            L.d(TAG, "62位 截取结果：" + result);
            String weight1 = result.substring(38, 42);
            // Tare is chars 46–49 parsed as hex and sent as decimal text, so "01F4" becomes "500".
            // The weight and stability handling matches the 46-char branch.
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

    }


    private class RecvThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[64];
            // Each loop writes this query, waits 10 ms and reads up to 64 bytes, expecting exactly
            // one whole reply per read.
            byte[] request = StringConvert.hexStringToBytes2("AB00000000800200000000002D");
            while (!isInterrupted()) {
                try {
                    // The thread ends when either stream is null. The outer catch also ends it on
                    // an I/O error or an interrupt during sleep.
                    if (mInputStream == null || mOutputStream == null) {
                        return;
                    }
                    mOutputStream.write(request);
                    mOutputStream.flush();
                    sleep(10);
                    int size = mInputStream.read(buffer);
                    // A read of zero or -1 bytes skips parsing, and the loop polls again.
                    if (size > 0) {
                        try {
                            onDataReceived(buffer, size);
                        } catch (IndexOutOfBoundsException e) {
                            L.d(TAG, "数组越界");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }


}
