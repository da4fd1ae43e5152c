/*
 * Drives a weighing scale attached through a CH34x USB serial adapter, using CH34xUARTDriver for
 * the serial I/O and a listener for every result. The constructor scans for adapters and registers
 * a receiver for USB permission results. AclasOpen either requests permission, after which the
 * receiver calls AclasOpen again by index, or opens the device and runs InitUart, which sets 9600
 * baud and starts the reader thread. The reader first requests and parses a device ID, then runs a
 * two-step handshake by writing two byte sequences and waiting for their replies, and meanwhile
 * turns checked frames into weight callbacks. The caller's thread and the reader share isOpen,
 * bFlagReadIdInit, bFlagAclas and iCanReadCnt; AclasClose stops the reader and clears the flags so
 * the next open repeats the ID read and handshake.
 */
package com.LanlaVia.LS.util.WeightScale;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 通过CH340 USB串口连接的Aclas秤
 * */
public class USBAclasos2x {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set by the reader once the second handshake reply matches; while false the reader keeps
     * counting reads toward a resend, and AclasClose clears it.
     */
    private boolean bFlagAclas;
    /**
     * The same action string is used for the IntentFilter and for each PendingIntent, which is
     * what routes permission results to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    private final String strVer = "V1.009";
    private AclasScaleUsbListener listener = null;
    private CH34xUARTDriver driver = null;
    private Context context = null;
    /**
     * Set by InitUart once UartInit succeeds and before SetConfig runs, so it stays true even when
     * SetConfig fails; AclasOpen, AclasTare, AclasZero and the reader loop all check it.
     */
    private boolean isOpen = false;
    /**
     * -1 means UartInit has not succeeded yet and 0 means it has; each AclasOpen resets it to -1
     * so InitUart calls UartInit again.
     */
    private int retVal = -1;
    private readThread rdThd = null;
    private UsbManager mUsbMsg = null;

    /**
     * Guards registerReceiver and unregisterReceiver so each runs at most once per
     * register/unregister cycle.
     */
    boolean bRegisterReceiver = false;
    /**
     * Device id of the adapter last chosen by AclasOpen; the receiver acts only on permission
     * results for this id.
     */
    private int mDevId = -1;
    /**
     * Position of the chosen adapter among matching devices; passed back to AclasOpen(int) on
     * grant and put before the comma in GRANTPERMISSION, NOPERMISSION and GETID texts and in
     * OnRcvWeight.
     */
    private int mIndex = -1;
    /**
     * Single-byte commands written by AclasTare and AclasZero.
     */
    private final byte[] TareBuf={(byte) 0xFE};
    private final byte[] ZeroBuf={(byte)0xFD};
    /**
     * Handshake step 0 and step 1 commands; checkAclas treats a reply as matching when it holds
     * the first four bytes of the command.
     */
    private final byte[] charAclas={0x41,0x43,0x4c,0x41,0x53};
    private final byte[] charAclasScr={0x03,0x05,0x01,0x04,0x0C,0x04,0x03,0x04,0x01,0x04};
    /**
     * Read budget while the handshake is incomplete; weights are reported only while iCanReadCnt
     * is above half of it (25), and dropping below zero resends the current step.
     */
    private final int CNTSENDINFOINTERVAL=50;
    private int iCanReadCnt=CNTSENDINFOINTERVAL;
    /**
     * ID request frame; getOpData accepts a reply whose bytes at offsets 5 and 6 match bytes 5 and
     * 6 of this frame.
     */
    private final byte[] charAclasId={(byte)0xAB,0,0,0,0,(byte)0x91,(byte)0x1B,0,0,0,0,0,(byte)0x57};
    /**
     * bFlagReadid is true while an ID reply is awaited, bFlagReadIdInit makes the reader send the
     * request once per open, and iCntParseId counts reads that did not yield an ID.
     */
    private boolean bFlagReadid=false;
    private boolean bFlagReadIdInit=false;
    private int iCntParseId=0;
    private String strId="";

    private PendingIntent mPendingIntent;
    /**
     * Codes passed to the listener; OnRcvWeight uses only GETDATESUCCESS and GETDATEERROR, and
     * every other code goes through OnReturnInfo.
     */
    public enum RTNCODE {RTNCODE_OPENSUCCESS,RTNCODE_INITSCALESUCCESS,RTNCODE_GETDATESUCCESS,
        RTNCODE_GETDATEERROR, ERRCODE_USBNOSUPPORT,ERRCODE_OPENFAIL,ERRCODE_INITFAIL,
        ERRCODE_NOPERMISSION,ERRCODE_NEEDUPDATE,
        RTNCODE_DEVICENUM,RTNCODE_USBUNMOUNT,RTNCODE_GRANTPERMISSION,RTNCODE_GETID
    }

    public interface AclasScaleUsbListener {
        /**
         * OnRcvWeight 获取到重量时的回调
         * */
        void OnRcvWeight(RTNCODE rc, float dWeight, boolean bStable, String strVal,int iPortid);
        /**
         * OnReturnInfo函数，参数1：返回码为枚举类型，参数2：字符串用于返回信息
         * */
        void OnReturnInfo(RTNCODE rc, String content);
    }

    /**
     * USB重量秤构造函数，参数1：应用 Context，用于获取 UsbManager 和注册USB权限广播;
     * 参数2：AclasScaleUsbListener 回调对象，接收返回重量和事件数据
     * */

    public USBAclasos2x(Context context, AclasScaleUsbListener listener) {
        this.context = context;
        this.listener = listener;
        this.mUsbMsg = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Log.d(TAG,"AclasScaleUsb 1");
        this.driver = new CH34xUARTDriver(mUsbMsg, this.context, ACTION_USB_PERMISSION);
        // If USB host is unsupported AclasScan sets driver to null, and every later AclasOpen then
        // returns without doing anything.
        AclasScan();
        registReceiver();
    }

    /**
     * Later callbacks, including those from the reader thread, go to the new listener; null
     * silences them.
     */
    public void SetAclasScaleUsbListener(AclasScaleUsbListener listener) {
        this.listener = listener;
    }
    /**
     * Mutable result holder filled by getDigital; the reader reuses one instance, so fields keep
     * earlier values when a parse fails and those values still reach OnRcvWeight with
     * GETDATEERROR.
     */
    private class WeightStruct{
        public float m_fValue = 0;
        public boolean m_bStable = false;
        public WeightStruct() {
        }

    }
    /**
     * register USB CBs
     */
    private void registReceiver() {
        if (!bRegisterReceiver) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            context.registerReceiver(mUsbReceiver, filter);
            bRegisterReceiver = true;
        }
    }
    /**
     * unregist USB CBs
     */
    private void unregistReceiver() {
        if (bRegisterReceiver) {
            context.unregisterReceiver(mUsbReceiver);
            bRegisterReceiver = false;
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The device extra is read before the action check because every permission result is
            // expected to carry it.
            UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            synchronized (this) {
                switch (action) {
                    case ACTION_USB_PERMISSION://用户选择权限后
                        // Results for other devices are ignored, so only the adapter chosen by the
                        // last AclasOpen is opened here.
                        if (dev.getDeviceId() == mDevId) {//获得CH340 驱动的权限
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                Log.v(TAG, "index:" + mIndex + " has granted permission");
                                if (listener != null) {
                                    listener.OnReturnInfo(RTNCODE.RTNCODE_GRANTPERMISSION, String.valueOf(mIndex) + ",has granted permission");
                                }
                                // Opening goes through the index path, which selects by the fixed
                                // vendor and product ids and counts only those matches.
                                AclasOpen(mIndex);
                            } else {
                                if (listener != null)
                                    listener.OnReturnInfo(RTNCODE.ERRCODE_NOPERMISSION, String.valueOf(mIndex) + ",has no permission");
                            }
                        }
                        break;
                }
            }
        }
    };

     /**
     * 扫描USB设备，通过回调返回设备数量
     * */
    public void AclasScan() {
         if (!driver.UsbFeatureSupported()) {//查看机器是否支持HOST
             if (listener != null)
                 listener.OnReturnInfo(RTNCODE.ERRCODE_USBNOSUPPORT, "Device not support USB host");
             driver = null;
         } else {
             // The count comes from the driver's own scan and is sent as a decimal string.
             int iCnt = driver.ScanUsbList();
             if (listener != null) {
                 Log.d(TAG, "listener RTNCODE_DEVICENUM");
                 listener.OnReturnInfo(RTNCODE.RTNCODE_DEVICENUM, String.valueOf(iCnt));
             } else {
                 Log.d(TAG, "listener null");
             }
            Log.d(TAG, "ScanUsbList:"+iCnt);
         }
    }



     /**
     * 打开并初始化秤，参数1：参数为CH340的PID号和VID号，
      * */
    public void AclasOpen(int pid,int vid) {
        // Registered again here because AclasClose unregisters the receiver.
        registReceiver();
        retVal = -1;
        // Does nothing, and reports nothing, when already open or when AclasScan dropped the
        // driver.
        if (!isOpen&&driver!=null) {
            HashMap<String, UsbDevice> devList = mUsbMsg.getDeviceList();
            List<UsbDevice> usblist = new ArrayList<>();
            UsbDevice dev;
            Iterator<UsbDevice> deviter = devList.values().iterator();
            while (deviter.hasNext()) {
                usblist.add(deviter.next());
            }
            int iTmp=-1;
            for (int i = 0; i < usblist.size(); i++) {
                dev = usblist.get(i);
                if(dev.getProductId()==pid&&dev.getVendorId()==vid){
                    // Like AclasOpen(int), mIndex is a position among matching devices only; the
                    // permission receiver passes it to AclasOpen(int). The first match is opened.
                    iTmp++;
                    mIndex=iTmp;
                    mDevId = dev.getDeviceId();
                        // Without permission only a request is made; on grant the receiver calls
                        // AclasOpen(mIndex) to finish opening.
                        if (!mUsbMsg.hasPermission(dev)) {
                            mPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION),0);
                            mUsbMsg.requestPermission(dev, mPendingIntent);
                            Log.e(TAG, "has no permission");
                        } else {
                            Log.d(TAG, "has permission");
                            // iTmp is 0 here because the method returns at the first match.
                            driver.OpenDevice(iTmp);
                            Log.d(TAG, "driver.OpenDevice");
                            InitUart();
                        }
                        return;
                    }
                }
            }
        }

    /**
     * 打开并初始化秤，参数1：带参数为当前打开的第几个秤的索引号码，基于Zero ，索引码号在BroadcastReceiver回复单元中使用
     * */
    public void AclasOpen(int iIndex) {
        registReceiver();
        retVal = -1;

        // Stored before any check, so the receiver and callbacks use this index even when opening
        // is skipped.
        mIndex=iIndex;
        if (!isOpen&&driver!=null) {

             HashMap<String, UsbDevice> devList = mUsbMsg.getDeviceList();
             UsbDevice dev;
             Iterator<UsbDevice> deviter = devList.values().iterator();
             int iTmp=-1;
             while (deviter.hasNext()) {
                 dev = deviter.next();
                 Log.d(TAG, dev.getDeviceName()+" "+String.format("%04X:%04X",dev.getVendorId(),dev.getProductId()));
                 // Counts adapters with either product id under the one vendor id; with two
                 // adapters, iIndex 1 picks the second match in the HashMap's iteration order.
                 if((dev.getVendorId()==6790&&dev.getProductId()==29987)||(dev.getVendorId()==6790&&dev.getProductId()==21795)){//CH340 Vendorid and productid
                     iTmp++;
                     Log.d(TAG, "AclasOpen iIndex:" + iIndex+" iTmp:"+iTmp);
                     if(driver!=null&&iTmp==iIndex){
                         mDevId = dev.getDeviceId();
                         Log.d(TAG, "device id:" + mDevId);
                         if (!mUsbMsg.hasPermission(dev)) {
                             mPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION),0);
                             mUsbMsg.requestPermission(dev, mPendingIntent);
                             Log.e(TAG, "has no permission");
                             return;
                         } else {
                             Log.d(TAG, "has permission");
                             driver.OpenDevice(iIndex);
                             Log.d(TAG, "driver.OpenDevice");
                             InitUart();
                             return;
                         }
                     }
                 }
             }
        }
    }

     /**
     * InitUart函数
     * */
    private void InitUart(){
        // Skipped only when retVal is already 0; a failed UartInit leaves retVal at -1 so nothing
        // below runs.
        if(retVal == -1) {
            if (!driver.UartInit()) {
                if (listener != null)
                    listener.OnReturnInfo(RTNCODE.ERRCODE_INITFAIL, "Init USB error!");
                Log.e(TAG, "UartInit error:");
            } else {
                retVal = 0;
            }
        }
        if (retVal == 0) {
            isOpen = true;
            // 9600 baud, 8 data bits, 1 stop bit, parity 0 and flow control 0 in the driver's
            // argument order.
            boolean bFlagSet = driver.SetConfig(9600, (byte) 8,(byte) 1,(byte) 0,(byte) 0);
            if (bFlagSet) {
                if (listener != null)
                    listener.OnReturnInfo(RTNCODE.RTNCODE_OPENSUCCESS, "Open Successfully!");
                // A new thread is made only when none exists; AclasClose sets rdThd to null after
                // join, so each open after a close gets a fresh thread.
                if (rdThd == null)
                    rdThd = new readThread();
                rdThd.start();
                Log.d(TAG,"start read thread");
            } else {
                if (listener != null)
                    listener.OnReturnInfo(RTNCODE.ERRCODE_INITFAIL, "Open failed,Set Uart Config error!");
                Log.e(TAG,"SetConfig failed");
            }

        }
    }
    /**
     * AclasClose 关闭秤：停止读线程并关闭驱动
     */
    public void AclasClose(){//关闭的实现1)关闭线程，2)关闭驱动
        unregistReceiver();
        if(isOpen){
            // The reader is joined before CloseDevice so its loop has finished calling ReadData
            // and WriteData first.
            AclasCloseThread();
            if(driver!=null) {
                driver.CloseDevice();
            }
            isOpen=false;
        }
        // Clearing these makes the next reader thread start again with the ID request and the
        // handshake.
        bFlagReadIdInit=false;
        bFlagAclas=false;
    }

    private void AclasCloseThread(){
        if (rdThd != null) {
            // The loop checks runflag once per pass, so join returns after the current ReadData or
            // sleep finishes.
            rdThd.runflag = false;
            try {
                rdThd.join();
            }catch (Exception err){
                err.printStackTrace();
            }
            rdThd = null;
        }
    }
    /**
     * AclasTare 校皮
     */
    public void AclasTare() {

        // Ignored while the device is not open.
        if(isOpen)
        {
            driver.WriteData(TareBuf,1);
        }

    }

    /**
     * AclasZero 校零
     * */
    public void AclasZero(){
        if(isOpen)
        {
            driver.WriteData(ZeroBuf,1);
        }

    }

    /**
     * GetAclasSdkVersion  GetAclasSdkVersion函数
     * */
    public String GetAclasSdkVersion(){
        return strVer;
    }
    /**
     * AclasReadId 读取标签台秤ID，异步返回数据，参考AclasScaleUsbListener回调函数
     * */
    public void AclasReadId() {
        // Gated on the driver's connection state rather than isOpen; bFlagReadid is set before
        // writing so the reader treats following reads as the ID reply.
        if(driver.isConnected()) {
            bFlagReadid=true;
            iCntParseId=0;
            driver.WriteData(charAclasId, charAclasId.length);
            Log.d(TAG,"send cmd to read id");
        }
    }
    /**
     * Scans for a 0xAB header whose bytes at offsets 5 and 6 equal cmd, reads a two-byte
     * big-endian length at offsets 10 and 11, and returns the leading positive payload bytes from
     * offset 13 as characters; returns an empty string when nothing fits.
     */
    private String getOpData(byte[] readin,int iInLen,byte[] cmd){
        String strTemp="";
        if(readin.length>=13) {
            for (int i = 0; i < readin.length - 11; i++) {
                if (readin[i] == (byte)0xAB) {
                    if (readin[i + 5] == cmd[0]) {
                        if (readin[i + 6] == cmd[1]) {
                            // Example: length bytes 0x00 and 0x0A give iLen 10.
                            int iLen=(int)readin[i + 10]*256+(int)readin[i + 11];
                            Log.d(TAG,"getOpData data len:"+iLen);
                            // The array must hold the 13-byte header, iLen payload bytes and two
                            // more bytes after them.
                            if(iLen>0&&readin.length>=i + 13 + iLen + 2) {

                                int iRealLen=0;
                                // Copying stops at the first byte that is zero or negative (Java
                                // bytes are signed), so a zero-padded field yields just its text.
                                for(int j=0;j<iLen;j++){
                                    if(readin[i + 13 + j]>0)
                                        iRealLen++;
                                    else
                                        break;
                                }
                                if(iRealLen>0){
                                    byte[] dataOut = new byte[iRealLen+1];
                                    System.arraycopy(readin, i + 13, dataOut, 0, iRealLen);
                                    for(int k=0;k<dataOut.length-1;k++){
                                        strTemp+=(char)dataOut[k];
                                    }
                                    Log.d(TAG,"getOpData id len:"+iRealLen+" data:"+strTemp);
                                    return strTemp;
                                }

                            }
                        }
                    }
                }
            }
        }
        return strTemp;
    }

       /**
        * True when the first four bytes of source appear in data at some offset below lenData-4;
        * example: charAclasScr has 10 bytes, so a read shorter than 10 bytes never matches.
        */
       private boolean checkAclas(byte[] data,int lenData, byte[] source){
        boolean bRet = false;
        int lenSrc = source.length;
            if(lenData>=lenSrc&&lenSrc>3){
                for(int i=0; i<lenData-4; i++){
                    if((data[i]==source[0])&&(data[i+1]==source[1])&&(data[i+2]==source[2])&&(data[i+3]==source[3])){
                        bRet=true;
                        break;
                    }
                }

            }
            Log.d(TAG,"checkAclas read:"+lenData+" source:"+lenSrc+" ret:"+bRet);
        return bRet;
    }

    private boolean getDigital(byte[] data, WeightStruct weightSt){
        boolean bRet=false;
        if(null == data){
            return bRet;
        }
        int len = data.length;
        boolean bContinue = false;
        // The first byte selects stable (83) or unstable (85); any other value returns false and
        // leaves weightSt untouched.
        if(data[0] == 83){
            weightSt.m_bStable=true;
            bContinue = true;
        }else if(data[0] == 85){
            weightSt.m_bStable=false;
            bContinue = true;
        }
        if(bContinue){
            char[] buf=new char[len];
            for(int iLen=0; iLen<len; iLen++){
                buf[iLen]=0;
            }
            int iLen=0;
            // Scans from data[2] and keeps only bytes 48 to 57 and 46, in order, skipping
            // everything else before Float.valueOf parses them.
            for(int i=0; i<len-2; i++){
                if((data[i+2] >= 48&&data[i+2] <= 57) || data[i+2] == 46){
                    buf[iLen++] = (char)data[i+2];
                }
            }
            if(iLen>0){
                float fFlag = 1.0f;
                // The sign byte at index 1 decides the sign; example: a parsed 2.5 with data[1]
                // equal to 45 gives -2.5.
                if(data[1] == 45){
                    fFlag = -1.0f;
                }
                // Float.valueOf throws NumberFormatException when the kept bytes do not form a
                // number, such as two decimal points, and run does not catch it.
                weightSt.m_fValue=  Float.valueOf(String.valueOf(buf,0,iLen))*fFlag;
                bRet=true;
            }
        }

        return bRet;
    }

    private byte[] parseData(byte[] weistr, int iTotal) {
        byte bcc;

        // Reads of 12 bytes or fewer are rejected at once.
        if (iTotal > 12) {
            int soh_pos = 0;
            int etx_pos = 0;

            int foundF = 0;
            for (int i = 0; i < iTotal; i++) {//找SOH(\x01)和stx(\x02)及状态标志
                // A start is recorded at i when bytes 1 and 2 are followed by 'S', or whenever
                // byte i+2 is 'U' or 'F'; the end is the first later position holding byte 3
                // followed by byte 4.
                if ((weistr[i] == 1 && (weistr[i + 1] == 2) && (weistr[i + 2] == 'S')) || (weistr[i + 2] == 'U') || (weistr[i + 2] == 'F')) {
                    soh_pos = i;
                    foundF = 1;
                }
                if (weistr[i] == 3 && (weistr[i + 1] == 4) && (foundF == 1)) {
                    etx_pos = i;
                    foundF = 2;
                    break;
                }
            }
            if (foundF == 2) {
                bcc = weistr[2];
                // Example: soh_pos 0 and etx_pos 12 give 9 bytes copied from weistr[2] to
                // weistr[10], XORed together and compared with weistr[11].
                int weilen = etx_pos - soh_pos - 3;
                byte[] uploadwei = new byte[weilen];
                for (int i = 0; i < weilen; i++) {
                    uploadwei[i] = weistr[i + 2];
                    if (i > 0) {
                        bcc = (byte) (weistr[i + 2] ^ bcc);
                    }
                }
                // A checksum mismatch returns null, so the reader makes no weight callback for
                // this read.
                if (bcc != weistr[etx_pos - 1]) {
                    return null; //bcc check failed
                }
                //设置重量符号
                if (uploadwei[1] == '-') {
                    uploadwei[1] = '-';
                } else {
                    // Any byte other than '-' at index 1 becomes '+', so getDigital sees 45 there
                    // only for negative weights.
                    uploadwei[1] = '+';
                }
                byte[] err;
                // An 'F' status replaces the frame with a fixed 12-byte text whose first byte is
                // neither status value, so getDigital returns false and the listener gets
                // GETDATEERROR.
                switch (uploadwei[0]) {
                    case 'F': {
                        err = new byte[12];
                        err[0] = 'W';
                        err[1] = 'e';
                        err[2] = 'i';
                        err[3] = 'g';
                        err[4] = 'h';
                        err[5] = 't';
                        err[6] = ' ';
                        err[7] = 'E';
                        err[8] = 'r';
                        err[9] = 'r';
                        err[10] = 'o';
                        err[11] = 'r';
                        uploadwei = err;
                        break;
                    }
                    case 'S':
                        uploadwei[0] = 'S';
                        break;
                    case 'U':
                        uploadwei[0] = 'U';
                        break;
                }
                return uploadwei;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private void setDeviceIndex(int index) {
        mIndex = index;
    }

    private int getDeviceIndex() {
        return mIndex;
    }

    /**
     * iCheckStep is -1 during the ID phase, 0 and 1 for the two handshake steps and 2 when done;
     * iTmp caps "read nothing" logging at 100 lines; iSleepTime is 5 ms until the ID phase ends
     * and 70 ms after.
     */
    private class readThread extends Thread {
        int iTmp=100;
        volatile boolean runflag=false;
        byte[] buffer = new byte[4096];
        int iCheckStep=-1;
        boolean bSendAclas=false;
        boolean bSendAclasScr=false;
        Boolean bWeight=false;
        WeightStruct wStruct = new WeightStruct();
        int iSleepTime = 5;
        @Override
        public void run() {
            while (runflag) {
                // Ends the thread when another thread clears isOpen.
                if(!isOpen){
                    Log.e(TAG, "isOpen:" + isOpen);
                    break;
                }
                if(!bFlagReadIdInit){//读ID的交换过程
                    AclasReadId();
                    bFlagReadIdInit=true;
                }else if(!bFlagAclas){//校称过程有两个步骤
                    // Each step's command is written once; it is written again only after the
                    // timeout below clears its sent flag.
                    if(iCheckStep==0&&!bSendAclas){
                        driver.WriteData(charAclas, charAclas.length);
                        bSendAclas=true;
                        Log.d(TAG,"Send checkflag step one");
                    }else if(iCheckStep==1&&!bSendAclasScr){
                        driver.WriteData(charAclasScr,charAclasScr.length);
                        bSendAclasScr=true;
                        Log.d(TAG,"Send checkflag step two");
                    }
                }
                int length = driver.ReadData(buffer, buffer.length);
                if (length > 0) {
                    byte[] weightByte;
                    String strIdTmp;
                    boolean bRetReadId;
                    // The continue skips the sleep and timeout, so the next pass writes the step 1
                    // command at once.
                    if(iCheckStep==0&&(checkAclas(buffer,length,charAclas))){
                        iCheckStep=1;//成功
                        continue;//进入第二步校称
                    }else if(iCheckStep==1&&(checkAclas(buffer,length,charAclasScr))){
                        iCheckStep=2;
                        bFlagAclas=true;
                        iCanReadCnt = CNTSENDINFOINTERVAL;
                        if (null != listener) {
                            listener.OnReturnInfo(RTNCODE.RTNCODE_INITSCALESUCCESS, "Init Scaler successfully!");
                        }
                        Log.d(TAG,"check Aclas successfully");
                        continue;
                    }
                    // While an ID reply is awaited, reads go only to getOpData and weight frames
                    // are not parsed.
                    if(bFlagReadid) {
                        strIdTmp = getOpData(buffer,length,new byte[]{(byte)0x91,(byte)0x1B});
                        bRetReadId=strIdTmp.length()>0;
                        if(bRetReadId){
                            iCheckStep=0;//开始校称流程
                            iSleepTime=70;
                            strId=strIdTmp;
                            bFlagReadid=false;
                            Log.d(TAG,"read id:"+strId);
                            if (listener != null) {
                                listener.OnReturnInfo(RTNCODE.RTNCODE_GETID,String.valueOf(mIndex)+","+strId);
                            }
                            continue;
                        }else{
                            iCntParseId++;
                            // After 51 non-empty reads without an ID, the reader reports "Unknown"
                            // and starts the handshake anyway.
                            if(iCntParseId>50){
                                iCheckStep=0;//开始校称流程
                                bFlagReadid=false;
                                iSleepTime=70;
                                Log.e(TAG,"read id failed");
                                strId="Unknown";
                                if (listener != null) {
                                    listener.OnReturnInfo(RTNCODE.RTNCODE_GETID,String.valueOf(mIndex)+","+strId);
                                }
                            }
                            continue;
                        }

                    }

                    // Weight frames are parsed even before the handshake completes, subject to the
                    // iCanReadCnt limit below.
                    weightByte = parseData(buffer,length);
                    if (null!=weightByte&&null!=listener) {
                        // Example from a fresh count of 50: reads 1 to 25 report weights, reads 26
                        // to 51 do not, and read 52 triggers the resend; after the handshake the
                        // count stays at 50, so every checked frame is reported.
                        if(iCanReadCnt>CNTSENDINFOINTERVAL/2){
                            bWeight=getDigital(weightByte,wStruct);
                            listener.OnRcvWeight(bWeight?RTNCODE.RTNCODE_GETDATESUCCESS:RTNCODE.RTNCODE_GETDATEERROR,wStruct.m_fValue,wStruct.m_bStable,new String(weightByte),mIndex);
                        }
                    }

                    if(!bFlagAclas) {//校称未完成时计数，超时则重发校称命令并提示需要升级固件
                        // The post-decrement compares the old value, so this fires when the count
                        // was already -1; with a null listener the count is not reset and it fires
                        // on every later read.
                        if (iCanReadCnt-- < 0) {
                            if (iCheckStep == 0) {
                                bSendAclas = false;
                            } else if (iCheckStep == 1) {
                                bSendAclasScr = false;
                            }
                            if(listener!=null){
                                listener.OnReturnInfo(RTNCODE.ERRCODE_NEEDUPDATE, "Scaler need Update");
                                iCanReadCnt=CNTSENDINFOINTERVAL;
                                Log.e(TAG,"Need to update firmware");
                            }
                        }
                    }
                    try {
                        // Only non-empty reads sleep; an empty read goes straight back to
                        // ReadData.
                        sleep(iSleepTime);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                } else {
                    if(iTmp-->0)
                        Log.d(TAG, "read nothing");
                }
            }
        }

        @Override
        public synchronized void start() {
            // runflag must be true before the thread starts, or run would skip its loop at once.
            runflag=true;
            super.start();
        }
    }
}
