/*
 * Drives a USB RFID card reader through an RFIDPnPacket held by a lazily created singleton. Init
 * builds the packet once, checks for USB host support, opens the device and stores the code
 * returned by PN_RF_Set(0) in readStateCode. There are two read paths, and both poll
 * PN_RF_M1_Search every 500 ms for up to 5 s. One runs on a plain thread and reports through the
 * listener from that thread. The other submits a ReadTask to a single-thread executor and blocks
 * the caller on the Future, which cancelTask can interrupt. off releases the packet so that a
 * later Init builds it again.
 */
package com.LanlaVia.LS.util.RFIDUtil;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.example.mylibrary.utils.L;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RFIDManager {
    private final static String TAG = RFIDManager.class.getSimpleName();
    /**
     * Action string handed to the RFIDPnPacket constructor along with the UsbManager.
     */
    private static final String ACTION_USB_PERMISSION = "com.toowhite.rfidcard.USB_PERMISSION";
    /**
     * Set only in Init; false when USB host mode is unsupported or the device fails to open.
     */
    private boolean isInit = false; // 是否打开RFID设备

    // 单例模式
    private RFIDManager() {
    }

    public int getReadStateCode() {
        return readStateCode;
    }//读卡模块打开模式代码

    public void setReadStateCode(int readStateCode) {
        this.readStateCode = readStateCode;
    }

    /**
     * Holds what PN_RF_Set(0) returned in Init; ReadTask searches only when this is 0, so with the
     * starting value 99999 every future read before Init is refused.
     */
    public int readStateCode = 99999;

    /**
     * Holder class: the JVM initializes it on the first getInstance call, and class initialization
     * runs once even when several threads call at the same time.
     */
    private static class RFIDInstance {
        private final static RFIDManager manager = new RFIDManager();
    }

    public static RFIDManager getInstance() {
        return RFIDInstance.manager;
    }

    public boolean isInit() {
        return isInit;
    }

    public RFIDPnPacket mRFIDPnPacket; // Rfid操作类

    public void Init(Context context) {
        // Only the first call does any work until off clears the packet, and the context from that
        // call is the one kept.
        if (mRFIDPnPacket == null) {
            mRFIDPnPacket = new RFIDPnPacket((UsbManager) context.getSystemService(Context.USB_SERVICE), context, ACTION_USB_PERMISSION);
            if (!mRFIDPnPacket.mUSBOp.UsbFeatureSupported()) {
                L.i(TAG, "不支持USB HOST");
                isInit = false;
            } else {
                isInit = mRFIDPnPacket.mUSBOp.USBOpInit();
                if (isInit) {
                    // A result of 0 is what ReadTask later requires before it searches.
                    readStateCode = mRFIDPnPacket.PN_RF_Set(0);
                    L.i(TAG, "设备存在RFID模块:" + readStateCode);
                } else {
                    L.i(TAG, "设备未找到RFID模块");
                }
            }
        }
    }

    /**
     * Card number buffer shared by every thread started from searchReadRFIDNo; those threads lock
     * on it while searching.
     */
    private int[] myCardNoData = new int[32];
    private int[] myCardData = new int[128];
    private int[] myKey = new int[12];
    /**
     * Future of the latest searchReadRFIDNoFuture call, which cancelTask acts on.
     */
    private Future<ResponseEntity> future;// 阻塞Future等待探测结果

    //子线程读卡
    public void searchReadRFIDNo(final RFIDManager.ReadCardListener listener) {
        // Sets the module again on each call; any nonzero result is reported at once on the
        // caller's thread, with no thread started.
        int i = mRFIDPnPacket.PN_RF_Set(0);//打开读卡模块
        final ResponseEntity responseEntity = new ResponseEntity();
        if (i == 0) {
            final long statr = System.currentTimeMillis();//开始读卡时间戳
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        L.i(TAG, "读卡中。。。。");
                        synchronized (myCardNoData) {
                            Arrays.fill(myCardNoData, 0);
                            // A result above 0 means a card was found; the first 4 entries are
                            // formatted and spaces stripped, so "0A 1B 2C 3D" becomes "0A1B2C3D".
                            int result = mRFIDPnPacket.PN_RF_M1_Search(myCardNoData);//读卡数据装载到myCardNoData里
                            if (result > 0) {
                                Log.i(TAG, "卡号：" + RFIDPnPacket.convert2String(myCardNoData, 4));
                                String cardno = RFIDPnPacket.convert2String(myCardNoData, 4);
                                responseEntity.setCode(ResponseCode.SUCCESS);
                                responseEntity.setData(cardno.replace(" ", ""));//去掉空格
                                // The listener runs on this background thread, not on the caller's
                                // thread.
                                listener.send(responseEntity);
                                break;
                            }
                        }
                        try {
                            // An interrupt here is only printed and the loop keeps polling until
                            // the timeout.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked after each 500 ms sleep, so about ten searches fit before
                        // elapsed time reaches 5000 ms.
                        if (System.currentTimeMillis() - statr >= 5000) {//5秒超时
                            responseEntity.setCode(ResponseCode.Failed);
                            responseEntity.setMsg("读卡超时，请重试");
                            listener.send(responseEntity);
                            break;
                        }
                    }
                }
            }).start();
        } else {
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("RFID模块开启失败");
            listener.send(responseEntity);
        }
    }


    //future方式读卡
    public synchronized void searchReadRFIDNoFuture(ReadCardListener listener) {
        ExecutorService pool = Executors.newSingleThreadExecutor();//单一线程的线程池
        RFIDManager.ReadTask readTask = new RFIDManager.ReadTask(mRFIDPnPacket, 5000);//超时时间5s
        future = pool.submit(readTask);//提交执行读卡任务
        // Each call creates its own pool, and shutdown lets the submitted task finish before the
        // worker thread ends.
        pool.shutdown();
        ResponseEntity responseEntity = new ResponseEntity();
        if (isInit) {//支持RFID
            try {
                // Blocks until the task returns; on success the data is a map under key "data",
                // unlike the plain string sent by searchReadRFIDNo.
                responseEntity = future.get();
            } catch (CancellationException e) {
                L.e(TAG, "searchReadRFIDNo: 读卡任务取消");
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("读卡任务取消");
            } catch (InterruptedException in) {
                L.e(TAG, "searchReadRFIDNo: 读卡任务中断" + in.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("读卡任务中断" + in.getMessage());
            } catch (ExecutionException e) {
                L.e(TAG, "searchReadRFIDNo: 读卡执行异常信息" + e.getMessage());
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("执行异常信息");
            }
        } else {//无RFID模块
            responseEntity.setCode(ResponseCode.Failed);
            responseEntity.setMsg("设备未找到RFID模块");
        }
        // The listener is optional here.
        if (listener != null) {
            listener.send(responseEntity);
        }
    }


    public void cancelTask() {
        if (future != null) {
            // Passing true interrupts the worker, which ReadTask notices at its sleep, and the
            // blocked future.get throws CancellationException.
            future.cancel(true);//强制停止任务
        }
    }

    public void off() {
        if (null != mRFIDPnPacket) {
            // Calls PN_RF_Set(1) before closing the USB device; clearing the field lets the next
            // Init rebuild the packet.
            mRFIDPnPacket.PN_RF_Set(1);
            mRFIDPnPacket.mUSBOp.CloseDevice();
            mRFIDPnPacket = null;
        }
    }


    public interface ReadCardListener {
        void send(ResponseEntity responseEntity);
    }


    /**
     * Static nested task: it gets the packet through its constructor and reads readStateCode
     * through getInstance.
     */
    private static final class ReadTask implements Callable<ResponseEntity> {
        private final long outTime;//超时时间
        private int[] myCardNoData = new int[32];
        private RFIDPnPacket mRFIDPnPacket;

        public ReadTask(RFIDPnPacket rfidPnPacket, long time) {
            outTime = time;
            mRFIDPnPacket = rfidPnPacket;
        }

        @Override
        public ResponseEntity call() throws Exception {
            ResponseEntity responseEntity = new ResponseEntity();
            // Relies on the code saved by Init instead of calling PN_RF_Set again; any nonzero
            // code fails without searching.
            if (RFIDManager.getInstance().getReadStateCode() == 0) {
                // 一直读卡，直到读到卡号、超时或任务被中断
                final long start = System.currentTimeMillis();
                while (true) {
                    L.i(TAG, "读卡中。。。。");
                    Arrays.fill(myCardNoData, 0);
                    synchronized (myCardNoData) {
                        int result = mRFIDPnPacket.PN_RF_M1_Search(myCardNoData);
                        if (result > 0) {
                            L.i(TAG, "卡号：" + RFIDPnPacket.convert2String(myCardNoData, 4));
                            String cardno = RFIDPnPacket.convert2String(myCardNoData, 4);
                            responseEntity.setCode(ResponseCode.SUCCESS);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("data", cardno.replace(" ", ""));
                            responseEntity.setData(data);
                            break;
                        }
                    }
                    // Besides reading a card, the task ends on an interrupt or after outTime. An
                    // interrupt that arrives during PN_RF_M1_Search is noticed here, when sleep
                    // throws at once on the pending flag.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        responseEntity.setCode(ResponseCode.Failed);
                        responseEntity.setMsg("任务异常停止:" + e.getMessage());
                        break;
                    }
                    // With outTime 5000 and 500 ms sleeps, the task gives up after about ten
                    // searches.
                    if (System.currentTimeMillis() - start >= outTime) {
                        responseEntity.setCode(ResponseCode.Failed);
                        responseEntity.setMsg("读卡超时，请重试");
                        break;
                    }
                }
            } else {
                responseEntity.setCode(ResponseCode.Failed);
                responseEntity.setMsg("读卡模块启用失败");
            }
            return responseEntity;
        }

    }

}
