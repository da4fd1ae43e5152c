/*
 * Drives a scale and a printer through the static com.digi.port APIs, and renders a receipt bitmap
 * from JSON in the app's assets. onCreate asks for storage permission, binds the buttons, reads
 * print.json into printList, turns it into printmap with PrintBitmapBuilder and shows that in an
 * ImageView. Button presses open or close each device, tare or zero the scale, open the cash
 * drawer, or send the stored printmap to the printer. A ReadScale thread polls the scale and logs
 * readings, while RecvThread logs raw bytes read from a serial port. The readScale field is shared
 * between onClick and onDestroy, and printmap is set once in onCreate and read by the print
 * button.
 */
package com.LanlaVia.LS.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.serialport.SerialPort;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.LanlaVia.LS.R;
import com.LanlaVia.LS.entity.response.PrintEntity;
import com.LanlaVia.LS.util.PrintBitmapBuilder;
import com.digi.common.ScaleData;
import com.digi.port.Printer;
import com.digi.port.Scale;
import com.example.mylibrary.activity.BaseActivity;
import com.example.mylibrary.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiGiActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Pixel width passed to PrintBitmapBuilder.create and used as w in buildPrintBitmap, so both
     * rendered bitmaps are 384 pixels wide.
     */
    private  final static int PageWidth_58 = 384;
    private  final static int PageWidth_80 = 576;
    private static final int Dot16 = 256;
    private static final int Dot24 = 576;

    /**
     * Serial streams are filled by openProt; RecvThread exits at once while inputStream is still
     * null.
     */
    private InputStream inputStream;
    private OutputStream outputStream;
    private SerialPort serialPort;

    /**
     * Both storage permissions are requested together, but onCreate only checks
     * WRITE_EXTERNAL_STORAGE before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code sent with the permission request; onRequestPermissionsResult only logs results
     * that carry this same code.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    private Button tare;
    private Button zero;
    private Button print;

    /**
     * Built once in onCreate from printList; every press of the print button sends this same
     * bitmap, so changing printList later has no effect on output.
     */
    private Bitmap printmap;
    private List<PrintEntity> printList;

    private Button initprint;
    private Button initscale;
    private Button closeprint;
    private Button closescale;
    private Button opencash;
    private ImageView printBitmap;
    /**
     * Current scale-polling thread; replaced on initscale and interrupted on closescale and in
     * onDestroy.
     */
    private ReadScale readScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_digi);

        // The request runs only on API levels above LOLLIPOP, and the result arrives
        // asynchronously, so onCreate goes on without waiting for the user's answer.
        if( Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP ){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_PERMISSION_CODE
                );
            }
        }


        // initView must run before setImageBitmap because it assigns printBitmap, and setDatas
        // must run before buildPrintBitmaps; if the asset read fails, printList stays null and
        // buildPrintBitmaps skips every entry.
        initView();
        setDatas();
        printmap = buildPrintBitmaps(printList);
        printBitmap.setImageBitmap(printmap);
    }

    /**
     * Reads the whole asset into one string and parses it as a JSON array of PrintEntity; on
     * IOException the error is logged and printList keeps its old value.
     */
    public void setDatas(){
        AssetManager am = getAssets();
        try (InputStream is = am.open("print.json")) {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            String strDataList = "";
            while((line=br.readLine())!=null){
                // Lines are joined with no separator, which keeps the JSON valid because newlines
                // between tokens are only whitespace.
                strDataList += line;
            }
            // The TypeToken keeps the generic element type at runtime, so Gson builds PrintEntity
            // objects instead of plain maps.
            Type type = new TypeToken<Collection<PrintEntity>>(){}.getType();
            printList = GsonUtil.creatSipmleGson().fromJson(strDataList, type);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "setDatas: "+ e.getMessage());
        }
    }

    private void initView() {
        tare = (Button) findViewById(R.id.setTare);
        zero = (Button) findViewById(R.id.setZero);
        print = (Button) findViewById(R.id.print);
        opencash = (Button) findViewById(R.id.opencash);
        tare.setOnClickListener(this);
        zero.setOnClickListener(this);
        print.setOnClickListener(this);
        opencash.setOnClickListener(this);

        initprint = (Button) findViewById(R.id.initprint);
        initprint.setOnClickListener(this);
        initscale = (Button) findViewById(R.id.initscale);
        initscale.setOnClickListener(this);
        closeprint = (Button) findViewById(R.id.closeprint);
        closeprint.setOnClickListener(this);
        closescale = (Button) findViewById(R.id.closescale);
        closescale.setOnClickListener(this);

        printBitmap = (ImageView) findViewById(R.id.print_bitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is indexed in step with permissions, so each log line pairs a permission
        // with its own result.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
        }
    }

    /**
     * Masking with 0xFF makes each byte unsigned and single digits are zero-padded, so the output
     * always has two upper-case characters per byte; for example bytes {5, -1} give "05FF".
     */
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Cuts a string into two-character pieces, e.g. "05FF" gives ["05", "FF"]; temp always equals
     * i at the top of the loop, so each piece is substring(i, i + 2). It expects an even length,
     * which bytes2HexString always produces.
     */
    public static String[] splitTwoString(String str) {
        int index = 0;
        int temp = 0;
        String[] arr = new String[str.length() / 2];
        for (int i = 0; i < str.length();) {
            arr[index] = str.substring(0 + temp, 2 + i);
            temp = 2 + i;
            i = i + 2;
            index++;
        }
        return arr;
    }

    public static int[] stringHexToDec(String[] str) {
        int[] strDec = new int[str.length];
        for (int i = 0; i < strDec.length; i++) {
            // 直接字符串转int
            strDec[i] = Integer.parseInt(str[i], 16);
        }
        return strDec;
    }

    /**
     * Casts each value straight to a char, so 255 becomes U+00FF; each byte value from 0 to 255
     * maps to the char with the same code.
     */
    public static char[] decToASCII(int[] strDec) {
        char[] strASCII = new char[strDec.length];
        for (int i = 0; i < strASCII.length; i++) {
            strASCII[i] = (char) strDec[i];
        }
        return strASCII;
    }

    private void onDataReceived(final byte[] buffer, final int size) {
        // The buffer can hold stale bytes past size from earlier reads, so only the first size
        // bytes are copied before converting.
        final String buf = bytes2HexString(Arrays.copyOf(buffer, size));
        Log.d(TAG, "buf:" + buf);
        // The hex round trip ends with one char per byte read.
        final String str = String.valueOf(decToASCII(stringHexToDec(splitTwoString(buf))));
        Log.i(TAG,"str:" + str);
    }

    /**
     * Reads the serial input in 64-byte chunks until interrupted; an IOException ends the thread,
     * and reads that return zero or -1 are skipped without stopping the loop.
     */
    private class RecvThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[64];
            int size;
            Log.i(TAG, "称重读数线程开启。。。");
            while (!isInterrupted()) {
                if (inputStream == null) return;
                try {

                    size = inputStream.read(buffer);
                    // Logs the whole 64-byte buffer, including bytes past size that are left over
                    // from earlier reads.
                    Log.v(TAG, "size:" + size + "|\t data:" + Arrays.toString(buffer));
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

    /**
     * Opens /dev/ttyS4 at 9600 baud and starts a receiver thread; if the SerialPort constructor
     * throws, the streams stay unset and no thread starts.
     */
    private void openProt() {
        try {
            serialPort = new SerialPort(new File("/dev/ttyS4"), 9600);
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();
            new RecvThread().start();
        } catch (IOException e) {
            Log.e(TAG, "openProt: " + e.getMessage() );
        }
    }

    /**
     * Opens both devices, printer first; closeDevices below closes them in the same order.
     */
    private void initDevices(){
        Printer.openPrinter1();
        Scale.openScale();
    }

    private void closeDevices(){
        Printer.closePrinter1();
        Scale.closeScale();
    }

    @Override
    protected void onDestroy() {
        if (readScale != null) {
            readScale.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.initprint:{
                Printer.openPrinter1();
            }
            break;
            case R.id.closeprint:{
                Printer.closePrinter1();
            }
            break;
            // Every press replaces the ReadScale thread; closing the scale stops it.
            case R.id.initscale:{
                Scale.openScale();
                if (readScale != null) {
                    readScale.interrupt();
                }
                readScale = new ReadScale();
                readScale.start();
            }
            break;
            case R.id.closescale:{
                // readScale is not cleared after this interrupt, so a later onDestroy just
                // interrupts a thread that has already stopped.
                Scale.closeScale();
                if (readScale != null) {
                    readScale.interrupt();
                }
            }
            break;

            case R.id.setTare:{
                Scale.oneTouchTare();
            }
            break;

            case R.id.setZero:{
                // 零去皮
                Scale.digitalTare(BigDecimal.ZERO);
                Scale.zeroReset();
            }
            break;

            case R.id.opencash:{
                if (Printer.printer1OpenDrawer()) {
                    Log.i(TAG, "open cashdrawer 1 OK");
                } else {
                    Log.i(TAG, "open cashdrawer 1 Failed");
                }
            }
            break;

            case R.id.print:{
                // Nothing is printed or logged when the printer is not enabled; a status of 0
                // means ready, and any other value is logged as a description.
                if (Printer.printer1GetDeviceEnabled()) {
                    int status = Printer.printer1GetStatus();
                    if (status != 0) {
                        String msg = getprinterStatusDescription(status);
                        Log.i(TAG, "打印机 1:" + msg);
                    } else {
                        boolean printResult = true;
                        // The non-short-circuit &= makes all three calls run even after an earlier
                        // one fails, and printResult stays true only if all three return true.
                        printResult &= Printer.printer1PrintBitmap(printmap);
                        printResult &= Printer.printer1FeedPaper(3);
                        printResult &= Printer.printer1CutPaper();
                        Log.i(TAG, "打印机 1:" + (printResult ? "打印成功" : "打印失败"));
                    }
                }
            }
            break;
        }

    }

    /**
     * Each pass checks whether scale data is ready; each flag counts as set when its field equals
     * 1, and readings with either range flag set are skipped without being logged.
     */
    private class ReadScale extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()){
                if (Scale.getScaleAvailable()) {
                    ScaleData data = Scale.getScaleData();
                    BigDecimal weight = data.getWeight();
                    BigDecimal tare = data.getTare(); // 皮重
                    Boolean stable = data.stabilizeFg == 1; // 稳定标志
                    Boolean isTare = data.netFg == 1; // 净重标志
                    Boolean isZero = data.zeroPointFg == 1; // 零点标志
                    Boolean isUnderFlow = data.underflowFg == 1; // 负载范围标志
                    Boolean isOverFlow = data.overflowFg == 1; // 负载范围标志

                    // 负载范围外不打印
                    if (isUnderFlow || isOverFlow) {
                        continue;
                    }
                    Log.i("READScale","weight:" + weight +" tare:"+ tare + " stable:" + stable + " isTare:"+ isTare + " isZero:" + isZero);
                }
            }
        }
    }


    /**
     * 打印不同模式的数据（logo、二维码、文本）
     *
     * @param TitleList 打印数据
     */
    public Bitmap buildPrintBitmaps(List<PrintEntity> TitleList) {
        PrintBitmapBuilder printBitmapBuilder = new PrintBitmapBuilder();
        printBitmapBuilder.create(PageWidth_58, 10000);
        if (TitleList != null && TitleList.size() > 0) {
            for (PrintEntity title : TitleList) {
                if (title.getIsLogo().equals("1")) {
                    // 图片
                    Log.i(TAG, "buildPrintBitmaps: logo| "+title.getContent());
                    printBitmapBuilder.drawLogo(title, 250);
                } else if (title.getIsQRCode().equals("1")) {
                    // 二维码
                    Log.i(TAG, "buildPrintBitmaps: qrcode| "+title.getContent());
                    printBitmapBuilder.drawQrcode(title, 250, 250);
                } else {
                    // 文本
                    Log.i(TAG, "buildPrintBitmaps: text| "+title.getContent());
                    printBitmapBuilder.drawText(title);
                }
            }
        }
        return printBitmapBuilder.buildBitmap();
    }

    /**
     * Draws a fixed test layout on a 384 by 5000 ARGB canvas and logs text widths. Each drawText
     * adds 30 to the baseline y0: the title sits at 30, the text lines end at 1050, and the
     * rectangle bottom at 1080, and the result is the top 1090 rows.
     */
    public Bitmap buildPrintBitmap() {

        int x0 = 0;
        int y0 = 0;
        int l = 0;
        int rh = 30;
        int w = PageWidth_58;
        int h = 5000;
        int space_h = 30;
        int ch_size = 25;
        Bitmap printBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(printBitmap);
        Paint paint=new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(ch_size);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);

        // 绘图画笔
        Paint line_paint=new Paint();
        line_paint.setColor(Color.BLACK);
        line_paint.setTextSize(ch_size);
        line_paint.setStyle(Paint.Style.STROKE);
        line_paint.setStrokeWidth(1);

        Paint text_paint=new Paint();
        text_paint.setColor(Color.BLACK);
        text_paint.setTextSize(ch_size);
        text_paint.setStyle(Paint.Style.FILL);
        text_paint.setStrokeWidth(1);

        // With CENTER alignment, x = 6*32 = 192 puts the title at the middle of the 384-pixel
        // width.
        canvas.drawText("测试", 6*32, y0 += rh, paint);

        canvas.drawText("哇哈哈哈123￥$!@#$%^&*()asaghew", x0, y0 += space_h, text_paint);

        // line_paint has the same text size (25) as text_paint, so these widths match the drawn
        // glyphs.
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("a")));
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("1")));
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("娃")));
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("!")));
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("！")));
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("@")));
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText(" ")));

        String str = "哇哈哈哈123￥$!@#$%^&*()asagh";
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText(str)));
        // Logging the width after each added character shows where the string passes w = 384
        // pixels.
        str += "e";
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText(str)));
        str += "w";
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText(str)));

        canvas.drawText("122222222222222222222222221", x0, y0 += space_h,text_paint);
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("122222222222222222222222221")));
        canvas.drawText("abbbbbbbbbbbbbbbbbbbbbbbbba", x0, y0 += space_h, text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊1", x0, y0 += space_h,text_paint);
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊1")));
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊a", x0, y0 += space_h,text_paint);
        Log.i(TAG, "TextWidth: "+ (int) Math.ceil(line_paint.measureText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊a")));
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);
        canvas.drawText("啊啊啊啊啊啊啊啊啊啊啊啊啊啊", x0, y0 += space_h,text_paint);

        canvas.drawText("                                                      1", x0, y0 += space_h,text_paint);
        canvas.drawText("                                                    a", x0, y0 += space_h,text_paint);

        // l is fixed at 1090 and not taken from y0; here y0 reaches 1080 on the next line, so the
        // crop covers the rectangle's bottom edge plus 10 blank rows.
        l = 1060 + rh;
        y0 += rh;
        Rect mRect = new Rect(0, 0, w-1, y0);
        canvas.drawRect(mRect,line_paint);


        Log.i(TAG, "buildPrintBitmap: "+printBitmap.getHeight() + " | "+y0);
        // The crop starts at row 0, and 1090 is within the 5000-row source, so createBitmap stays
        // in bounds.
        return Bitmap.createBitmap(printBitmap, x0, 0, w, l);
    }

    /**
     * Builds the lookup map anew on every call; codes 1 to 8 have English text, and any other
     * code, including 0, falls back to "未知错误".
     */
    public String getprinterStatusDescription(int printerStatus) {
        Map<Integer, String> printerStatusInfo = new HashMap<Integer, String>();
        printerStatusInfo.put(1, "VP Voltage error");
        printerStatusInfo.put(2, "outside, can't print");
        printerStatusInfo.put(3, "head temperature too high");
        printerStatusInfo.put(4, "lever opened");
        printerStatusInfo.put(5, "no paper");
        printerStatusInfo.put(6, "drawer opened");
        printerStatusInfo.put(7, "cutter lid opened");
        printerStatusInfo.put(8, "paper on peel sensor");

        String msg;
        if (printerStatusInfo.containsKey(printerStatus)) {
            msg = printerStatusInfo.get(printerStatus);
        } else {
            msg = "未知错误";
        }
        return msg;
    }
}
