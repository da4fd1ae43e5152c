/*
 * Reads a second kind of serial scale at 9600 baud through a single enum instance, and sends it
 * tare, tare-cancel and zero commands. open starts a ReadThread that passes each read to
 * onDataReceived. onDataReceived takes fields from fixed positions of a 32-byte frame, records the
 * tare state and reports changed readings to the WeightListener. setScaleTare picks its command
 * from the tare state of the last frame seen, and close resets that state and the last reading so
 * open can run again.
 */
package com.LanlaVia.LS.util.WeightScale;

import android.serialport.SerialPort;
import android.util.Log;

import com.LanlaVia.LS.entity.response.WeightOSEntity;
import com.example.mylibrary.utils.GsonUtil;
import com.example.mylibrary.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum WeightUtilQh {
    INSTANCE;
    private static final String TAG = "WeightUtilQh";
    //串口相关
    public SerialPort serialPort;  //打开串口类
    public InputStream inputStream;//输入输出流
    public OutputStream outputStream;
    public ReadThread readThread;
    private WeightListener listener;

    public void setListener(WeightListener listener) {
        this.listener = listener;
    }

    //打开端口
    public void open(String port){
        if (serialPort == null) {
            try {
                // Any exception here is only logged, and no reader thread is started.
                serialPort = new SerialPort(new File(port),9600, 0);
                outputStream = serialPort.getOutputStream();
                inputStream = serialPort.getInputStream();
                // The thread runs until a read throws or inputStream is null.
                new ReadThread().start();
            } catch (Exception e) {
                L.i(TAG,"串口打开失败:"+e.getMessage());
            }
        }
    }

    //关闭端口
    public void close(){
        if (serialPort != null) {
            serialPort.close();
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serialPort = null;
            // Reset so that the first frame after reopening is reported and the next tare call
            // sends the set command.
            last_weight = "";
            isTare = false;
            L.i(TAG,"七华电子秤关闭");
        }
    }

    private class ReadThread extends Thread{
        @Override
        public void run() {
            byte[] buffer = new byte[128];
            L.i(TAG,"称重读数线程开启。。。");
            while (true){
                if (isInterrupted()){
                    return;
                }
                if (inputStream==null)return;
                try {
                    int size = inputStream.read(buffer);
                    if (size>0){
                        // Parsing needs a whole frame to start at byte 0 of a single read.
                        onDataReceived(buffer, size);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }

            }

        }
    }

    /**
     * Tare state of the last valid frame: true when its tare flag character is "N". It chooses the
     * command in setScaleTare.
     */
    private boolean isTare=false;

    /*
    * 去皮
    * */
    public void setScaleTare(){
        byte[] cancel_tare = {0x51,0x0d,0x0a};
        byte[] set_tare = {0x54,0x0d,0x0a};
        if (serialPort!=null&&outputStream!=null){
            // Only incoming frames and close change isTare, so two calls made before a new frame
            // arrives send the same command.
            if (isTare){
                L.i(TAG,"取消去皮");
                try {
                    outputStream.write(cancel_tare);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                L.i(TAG,"去皮");
                try {
                    outputStream.write(set_tare);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /*
     * 置零
     * */
    public void setScaleZero(){
        byte[] zero_data = {0x5A,0x0d,0x0a};
        if (serialPort!=null&&outputStream!=null){
            try {
                outputStream.write(zero_data);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    String last_weight="";
    //返回数据
    private synchronized void onDataReceived(byte[] bytes, int size) {
        // Frames start with byte 0x3d and take 32 bytes. Other reads are ignored.
        if (size >= 32 && bytes[0] == 0x3d){
            // Decodes the whole buffer and keeps its first 32 characters. Tare is at 1-8, weight
            // at 10-17, the tare flag at 23 and the stable flag at 25.
            String weightData = new String(bytes).substring(0,32);
            Log.i(TAG, "onDataReceived: "+weightData);
            String tareW = weightData.substring(1,9);
            String weight = weightData.substring(10,18);
            String isTare = weightData.substring(23,24);
            String isStable = weightData.substring(25,26);
            // Updated for every frame that starts with 0x3d and has 32 bytes, including frames
            // that are not reported.
            this.isTare = isTare.equals("N");
            // Weight, tare and both flags are compared, so a change in any of them is reported.
            String reading = weight + tareW + isTare + isStable;
            if (listener != null&&!reading.equals(last_weight)) {
                WeightOSEntity entity = new WeightOSEntity();
                // A frame with a non-numeric field is skipped. "0.250" gives 250.0.
                try {
                    entity.setWeight(String.valueOf(Double.valueOf(weight)*1000));
                    entity.setTare(String.valueOf(Double.valueOf(tareW)*1000));
                } catch (NumberFormatException e) {
                    return;
                }
                // Only "S" gives stable "1" and only "N" gives tare status "1"; any other
                // character gives "0".
                entity.setStable(isStable.equals("S")?"1":"0");
                entity.setTareStatus(isTare.equals("N")?"1":"0");
                L.d(TAG,"七华读数:"+ GsonUtil.creatSipmleGson().toJson(entity));
                listener.weight(entity);
                // Saved only after a report, so a skipped non-numeric frame is parsed again if it
                // repeats.
                last_weight = reading;
            }
        }

    }


    public interface WeightListener {
        void weight(WeightOSEntity value);
    }
}
