// Stand-in for the DIGI printer SDK class com.digi.port.Printer (printer 1 and its cash drawer):
// no device here, so the printer keeps what it is sent (bitmaps, paper feeds, cuts, drawer
// openings) in the public lists/counters below and reports `status` (0 = ready; 1-8 as in
// DiGiActivity.getprinterStatusDescription).
package com.digi.port;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Printer {

    private static boolean opened;

    public static int status = 0;
    public static final List<Bitmap> printedBitmaps = new ArrayList<>();
    public static final List<Integer> feeds = new ArrayList<>();
    public static int cuts;
    public static int drawerOpenings;

    public static synchronized void openPrinter1() {
        opened = true;
    }

    public static synchronized void closePrinter1() {
        opened = false;
    }

    public static synchronized boolean printer1GetDeviceEnabled() {
        return opened;
    }

    public static synchronized int printer1GetStatus() {
        return status;
    }

    public static synchronized boolean printer1PrintBitmap(Bitmap bitmap) {
        if (!opened || status != 0 || bitmap == null) return false;
        printedBitmaps.add(bitmap);
        return true;
    }

    public static synchronized boolean printer1FeedPaper(int lines) {
        if (!opened || status != 0) return false;
        feeds.add(lines);
        return true;
    }

    public static synchronized boolean printer1CutPaper() {
        if (!opened || status != 0) return false;
        cuts++;
        return true;
    }

    // 钱箱接在打印机上，打印机没打开时打不开
    public static synchronized boolean printer1OpenDrawer() {
        if (!opened) return false;
        drawerOpenings++;
        return true;
    }
}
