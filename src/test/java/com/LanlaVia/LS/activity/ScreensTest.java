/*
 * Drives three activities under Robolectric with native graphics: DiGiActivity's rendered receipt,
 * printer and scale buttons and its scale polling threads; HardwareCheckActivity's probe list; and
 * UnitTestActivity's network printing, input checks and SPU lookup. Each test builds its activity
 * through start and presses buttons through click, which spaces clicks out and drains the main
 * looper so handlers have run before the assertions. The tests set and read static fields on
 * Printer and Scale (printedBitmaps, feeds, cuts, drawerOpenings, load) directly, so those fields
 * carry state between button presses.
 */
package com.LanlaVia.LS.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanlaVia.LS.R;
import com.digi.common.ScaleData;
import com.digi.port.Printer;
import com.digi.port.Scale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * The three test screens, each started by its intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Builds the activity with an explicit intent for its own class and runs setup, which takes it
     * through create and resume, so its views exist by the time the test gets it back.
     */
    private <T extends android.app.Activity> T start(Class<T> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // xUtils' @Event drops a click that comes within 300 ms (wall clock) of the last one; a user
    // is slower than that
    private void click(android.app.Activity activity, int id) throws InterruptedException {
        Thread.sleep(350);
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so its effects are visible on the
        // next line.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void digiShowsReceiptAndDrivesPrinterAndScale() throws Exception {
        // the logo named in print.json, on external storage
        Bitmap logo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // An all-black logo makes every pixel inside its drawn area equal Color.BLACK, which the
        // pixel check at (192, 60) relies on.
        logo.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "logo.png"))) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        DiGiActivity activity = start(DiGiActivity.class);
        // The receipt is read back from the ImageView's BitmapDrawable, and this same instance is
        // later expected to reach Printer.
        Bitmap receipt = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.print_bitmap)).getDrawable()).getBitmap();
        assertEquals(384, receipt.getWidth());
        // logo (250 x 125) + 8 text lines + QR code (250)
        assertTrue(receipt.getHeight() > 125 + 250 + 8 * 24);
        // x 192 is half of the 384-pixel width, so the pixel lies on the centre line, and y 60
        // falls inside the 125-pixel logo height.
        assertEquals(Color.BLACK, receipt.getPixel(192, 60)); // logo, centred
        int dark = 0;
        // Counts non-white pixels down column 20; a single hit is enough to show something was
        // drawn near the left edge.
        for (int y = 0; y < receipt.getHeight(); y++) {
            if (receipt.getPixel(20, y) != Color.WHITE) dark++;
        }
        assertTrue("text drawn at the left edge", dark > 0);

        // Printing is only tried after initprint; one print is then expected to hand over a
        // bitmap, make a single feed of 3 and cut once.
        click(activity, R.id.initprint);
        click(activity, R.id.print);
        // assertSame requires the very bitmap shown on screen, not an equal copy, to be the one
        // given to the printer.
        assertSame(receipt, Printer.printedBitmaps.get(0));
        assertEquals(Arrays.asList(3), Printer.feeds);
        assertEquals(1, Printer.cuts);
        click(activity, R.id.opencash);
        assertEquals(1, Printer.drawerOpenings);
        click(activity, R.id.closeprint);
        click(activity, R.id.print);
        // After closeprint, a further print press must leave printedBitmaps at its single entry.
        assertEquals(1, Printer.printedBitmaps.size()); // closed: nothing more printed

        click(activity, R.id.initscale);
        // Scale.load is set before each button press so the press sees that load: taring at 1.250
        // and then raising the load to 2.000 gives a net weight of 2.000 - 1.250 = 0.750 with
        // netFg set.
        Scale.load = new BigDecimal("1.250");
        click(activity, R.id.setTare);
        Scale.load = new BigDecimal("2.000");
        ScaleData data = Scale.getScaleData();
        assertEquals(new BigDecimal("1.250"), data.getTare());
        assertEquals(new BigDecimal("0.750"), data.getWeight());
        assertEquals(1, data.netFg);
        // Zeroing must clear both tare and weight and set zeroPointFg.
        click(activity, R.id.setZero);
        data = Scale.getScaleData();
        assertEquals(0, data.getTare().signum());
        assertEquals(0, data.getWeight().signum());
        assertEquals(1, data.zeroPointFg);
        assertTrue(Scale.getScaleAvailable());
        click(activity, R.id.closescale);
    }

    // whether one of DiGiActivity's scale polling threads still runs a second on
    private static boolean scalePolled() throws InterruptedException {
        boolean running = false;
        // Looks at every live thread whose class simple name is ReadScale, waits up to a second
        // for each to end, and reports true if any is still alive after its wait.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("ReadScale")) {
                thread.join(1000);
                running |= thread.isAlive();
            }
        }
        return running;
    }

    @Test
    public void digiStopsPollingTheScaleWhenClosedOrDestroyed() throws Exception {
        // The controller is kept so the activity can be destroyed later in the test.
        ActivityController<DiGiActivity> controller = Robolectric.buildActivity(DiGiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiGiActivity.class)).setup();
        // Covers both ways of stopping polling: closescale, and destroying the activity while the
        // scale is still open.
        click(controller.get(), R.id.initscale);
        click(controller.get(), R.id.closescale);
        assertFalse(scalePolled());
        click(controller.get(), R.id.initscale);
        controller.destroy();
        assertFalse(scalePolled());
    }

    @Test
    public void hardwareCheckListsOneRowPerProbe() throws Exception {
        HardwareCheckActivity activity = start(HardwareCheckActivity.class);
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // Before the check button is pressed the list has no rows.
        assertEquals(0, listView.getAdapter().getCount());

        click(activity, R.id.checkButton);
        // Expected row labels in probe order; the row count must match this array exactly.
        String[] names = {"触摸屏", "WIFI蓝牙", "网卡", "声卡", "摄像头", "四G模块", "重力感应", "RTC"};
        assertEquals(names.length, listView.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            HardwareStatus status = (HardwareStatus) listView.getAdapter().getItem(i);
            View row = listView.getAdapter().getView(i, null, listView);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.hardware_TV)).getText().toString());
            // Each row's status text must agree with the HardwareStatus item at the same position,
            // whichever way the probe came out on this machine.
            assertEquals(status.isStatus() ? "正常" : "异常", ((TextView) row.findViewById(R.id.status_TV)).getText().toString());
        }
        // The probe at index 7 must report whether the RTC time file exists on the machine running
        // the test.
        assertEquals(new File("/sys/class/rtc/rtc0/time").exists(), ((HardwareStatus) listView.getAdapter().getItem(7)).isStatus());
    }

    @Test
    public void unitTestPrintsToNetworkPrinter() throws Exception {
        // A listening socket on a free loopback port with a backlog of one receives the print job;
        // the 10 s timeouts keep accept and read from blocking forever if nothing arrives.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            printer.setSoTimeout(10000);
            UnitTestActivity activity = start(UnitTestActivity.class);
            ((TextView) activity.findViewById(R.id.et_ipAddress)).setText("127.0.0.1");
            ((TextView) activity.findViewById(R.id.et_ipPort)).setText(String.valueOf(printer.getLocalPort()));
            // Only btn_connect is pressed, so that press alone must make the activity connect and
            // send the whole job.
            click(activity, R.id.btn_connect);

            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (Socket socket = printer.accept()) {
                socket.setSoTimeout(10000);
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[1024];
                // Reads until end of stream, so the job is complete only once the activity closes
                // the connection.
                for (int n; (n = in.read(buf)) > 0; ) received.write(buf, 0, n);
            }
            byte[] bytes = received.toByteArray();
            // copyOf takes the first two bytes and copyOfRange the last four, so the job must open
            // with the reset and end with the cut, with nothing after it.
            assertArrayEquals(new byte[]{0x1B, '@'}, Arrays.copyOf(bytes, 2)); // ESC @
            assertArrayEquals(new byte[]{0x1D, 'V', 66, 0}, Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length)); // cut
            // The bytes are decoded as GBK so the Chinese receipt lines can be compared as text.
            String text = new String(bytes, "GBK");
            assertTrue(text.contains("**测试店铺"));
            assertTrue(text.contains("订单备注：不要辣，少盐"));
            assertTrue(text.contains("http://demo-shop.example/receipt"));
        }
    }

    @Test
    public void unitTestRefusesEmptyAddressOrPortAndLooksUpSpu() throws Exception {
        UnitTestActivity activity = start(UnitTestActivity.class);
        // With both fields empty the address message comes first; filling only the address then
        // brings up the port message, which fixes the order of the two checks.
        click(activity, R.id.btn_connect);
        assertEquals("请填写ip地址", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.et_ipAddress)).setText("127.0.0.1");
        click(activity, R.id.btn_connect);
        assertEquals("请填写端口号", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.commnuityId_TV)).setText("SPU001");
        // The lookup result is only visible in the log; the test passes if any INFO entry under
        // the UnitTestActivity tag starts with the expected prefix for SPU001.
        click(activity, R.id.select_BT);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitTestActivity")) {
            logged |= item.type == Log.INFO && item.msg.startsWith("id为SPU001的商品数据：");
        }
        assertTrue(logged);
    }
}
