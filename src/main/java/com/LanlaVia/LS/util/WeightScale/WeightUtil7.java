/*
 * Reads a serial scale at 9600 baud through a single enum instance and sends it tare and zero
 * commands. open starts a RecvThread that keeps reading bytes and passes each chunk to
 * onDataReceived. onDataReceived gathers text in stf until a frame from "WGT:" to a line break is
 * complete, then parses it and reports a WeightOSEntity to the WeightListener. The thread's FLAG
 * lets the command methods pause it and lets close stop it. close resets the fields so open works
 * again, because open does nothing while serialPort is set.
 */
package com.LanlaVia.LS.util.WeightScale;

import android.serialport.SerialPort;

import com.LanlaVia.LS.entity.response.WeightOSEntity;
import com.example.mylibrary.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum WeightUtil7 {
    Instance;

    private static final String TAG = WeightUtil7.class.getSimpleName();
    //串口相关
    public SerialPort serialPort;  //打开串口类
    public InputStream inputStream;//输入输出流
    public OutputStream outputStream;
    private RecvThread recvThread;   //接收数据线程


    private boolean init;

    /**
     * Holds text that has been received but not yet parsed; open creates it, and it is emptied
     * after each complete frame and on close.
     */
    private StringBuffer stf = null;

    /**
     * Holds the full text of the last reported frame, so a repeated frame is not sent to the
     * listener again.
     */
    private String last_weight = null;

    private WeightListener listener;

    public void setListener(WeightListener listener) {
        this.listener = listener;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    //打开端口
    public void open(String port) {
        // A second call while the port is open is ignored. Any exception is only logged, and the
        // reader thread is then not started.
        if (serialPort == null) {
            try {
                serialPort = new SerialPort(new File(port), 9600);
                inputStream = serialPort.getInputStream();
                outputStream = serialPort.getOutputStream();
                // 初始化
                init = true;
                // The buffer must exist before the thread starts, because onDataReceived calls
                // indexOf on it.
                stf = new StringBuffer();
                recvThread = new RecvThread();
                recvThread.start();
                L.i(TAG, "WINTEC 打开成功");
            } catch (Exception e) {
                L.e(TAG, e.getMessage());
            }
        }
    }

    //关闭端口
    public void close() {

        if (serialPort != null) {
            serialPort.close();
            // STOP makes the reader leave its loop at its next check, and a read that fails with
            // IOException also ends it.
            recvThread.setFLAG(RecvThread.STOP);
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing serialPort lets open run again, and clearing last_weight makes the first
            // frame after reopening always reported.
            serialPort = null;
            last_weight = null;
            recvThread = null;
            init = false;
            stf.setLength(0);
            L.i(TAG, "ZKYT电子秤关闭");
        }
    }

    private class RecvThread extends Thread {
        /**
         * STOP ends run, WAITING parks the thread on its own monitor, and RUNNING reads the port.
         */
        public static final int STOP = -1, WAITING = 0, RUNNING = 1;
        private int FLAG = RUNNING;

        public int getFLAG() {
            return FLAG;
        }

        /**
         * Synchronized so that notifyAll is legal; it wakes a parked reader so that it reads FLAG
         * again.
         */
        public synchronized void setFLAG(int FLAG) {
            this.FLAG = FLAG;
            notifyAll();
        }

        //读取串口数据线程里不断获取数据
        @Override
        public void run() {
            byte[] buffer = new byte[64];
            L.i(TAG, "称重读数线程开启。。。");
            while (true) {
                if (FLAG == STOP) {
                    return;
                }

                if (FLAG == WAITING) {
                    try {
                        L.i(TAG, "称重读数线程挂起。。。");
                        synchronized (this) {
                            // FLAG is checked again under the lock, so a change to RUNNING made
                            // after the outer check is not missed by a wait that would never end.
                            if (FLAG == WAITING) wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                //读取数据
                if (inputStream == null) return;
                try {
                    // read blocks until bytes arrive. A result of 0 or -1 just loops, and an
                    // IOException ends the thread.
                    int size = inputStream.read(buffer);
                    if (size > 0) {
                        onDataReceived(buffer, size);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

    }

    //返回数据
    private synchronized void onDataReceived(byte[] buffer, int size) {
        // Example: for stf holding "WGT:30.250P0.100\r\n", flag is "3", weight is "0.250" and tare
        // is "0.100\r" (Double.valueOf trims the \r). This gives weight 250.0 and tare 100.0,
        // stable "1" because 3 is odd, and tare status "0" because 3 < 4.
        WeightOSEntity entity = new WeightOSEntity();
        String str = new String(buffer);
        String tmp = str.substring(0, size);
        if (stf != null) {
            stf.append(tmp);
        }

        String flag = "";
        String weight = "";
        String tare = "";

        int start = stf.indexOf("WGT:");
        int end = stf.indexOf("\r\n", start);

        if (start != -1 && end != -1) {
            // end + 1 keeps the '\r' but leaves out the '\n'.
            String testString = stf.substring(start, end + 1);
            L.d(TAG, "TZG Test:" + testString);

            // The whole buffer is emptied, including any text after this frame.
            stf.setLength(0);
            start = testString.indexOf(":");
            if (start > 0) {
                flag = testString.substring(start + 1, start + 2);
            }

            end = testString.indexOf("P");
            if (end > 0) {
                tare = testString.substring(end + 1);
            }

            if (start > 0 && end > 0) {
                weight = testString.substring(start + 2, end);

                // The whole frame text is compared, so a change in the flag or the tare alone is
                // also reported.
                if (listener != null && !testString.equals(last_weight)) {
                    L.d(TAG, "返回数据结果:" + weight);

                    try {
                        double weightValue = Double.valueOf(weight) * 1000;
                        double tareValue = Double.valueOf(tare) * 1000;
                        int flagValue = Integer.valueOf(flag);
                        entity.setWeight(String.valueOf(weightValue));
                        entity.setTare(String.valueOf(tareValue));
                        entity.setStable(flagValue % 2 == 1 ? "1" : "0");
                        entity.setTareStatus(flagValue >= 4 ? "1" : "0");

                        listener.weight(entity);
                    } catch (Exception e) {
                        entity.setWeight("error");
                        entity.setTare("error");
                        entity.setStable("error");
                        entity.setTareStatus("error");
                        listener.weight(entity);
                    }
                    last_weight = testString;

                }
            }
        }
    }


    /*
     * 去皮
     * */
    public void setScaleTare() {
        String taro = "TARE\r\n ";

        try {
            if (serialPort != null) {
                if (outputStream != null) {
                    L.i(TAG, "去皮");
                    // The reader is set to WAITING for the write and back to RUNNING afterwards;
                    // setFLAG wakes it if it had parked. Any exception is only logged.
                    recvThread.setFLAG(RecvThread.WAITING);
                    byte[] sendText = taro.getBytes("ASCII");
                    outputStream.write(sendText);
                    outputStream.flush();
                    recvThread.setFLAG(RecvThread.RUNNING);
                }
            }
        } catch (Exception e) {
            L.i(TAG, "ZKYT去皮异常" + e.getMessage());
        }

    }

    /*
     * 置零
     * */
    public void setScaleZero() {
        String zero = "ZERO\r\n ";

        try {
            if (serialPort != null) {
                if (outputStream != null) {
                    L.i(TAG, "置零");
                    // Uses the same pause-and-write sequence as setScaleTare, but sends the zero
                    // command.
                    recvThread.setFLAG(RecvThread.WAITING);
                    byte[] sendText = zero.getBytes("ASCII");
                    outputStream.write(sendText);
                    outputStream.flush();
                    recvThread.setFLAG(RecvThread.RUNNING);
                }
            }
        } catch (Exception e) {
            L.i(TAG, "ZKYT置零异常" + e.getMessage());
        }
    }

    public interface WeightListener {
        void weight(WeightOSEntity value);
    }
}
