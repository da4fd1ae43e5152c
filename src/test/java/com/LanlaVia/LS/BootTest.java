/*
 * Robolectric tests, run under StubServerRunner, that boot the app from its launcher intent and
 * check the startup flow. They cover reaching MainActivity with a stored printer list and the
 * local page, and offering a newer app version through a dialog that queues a download. They also
 * cover an h5 upgrade, handler chaining, per-task download listeners and a database upgrade.
 * launch, check and upgrade mix main-looper idling with real sleeps because the app works on
 * background threads.
 */
package com.LanlaVia.LS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.TextView;

import com.LanlaVia.LS.activity.LaunchActivity;
import com.LanlaVia.LS.activity.MainActivity;
import com.LanlaVia.LS.activity.UpgradeActivity;
import com.LanlaVia.LS.application.SampleApplication;
import com.LanlaVia.LS.application.SampleApplicationLike;
import com.LanlaVia.LS.entity.response.SupportPrinterEntity;
import com.LanlaVia.LS.entity.response.UpdateEntity;
import com.LanlaVia.LS.manager.DownLoadManager;
import com.LanlaVia.LS.manager.UpgradeManager;
import com.LanlaVia.LS.util.DBUtils;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

@RunWith(StubServerRunner.class)
public class BootTest {

    /**
     * Two tests set ls.stub.version to a version document. Clearing it keeps that document from
     * reaching later tests that expect the default.
     */
    @After
    public void resetVersionDocument() {
        System.clearProperty("ls.stub.version");
    }

    /**
     * Grants the startup permissions and checks that the launcher intent targets LaunchActivity,
     * then creates that activity. It polls up to 200 times, each time idling the main looper 50 ms
     * and sleeping 20 ms of real time for background threads. It returns as soon as an activity
     * was started or an alert dialog shows, so null means a dialog stopped the flow or the time
     * ran out.
     */
    private Intent launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null || ShadowAlertDialog.getLatestAlertDialog() != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * The launch must end in MainActivity. The printer list fetched during startup must reach the
     * database within about 5 s, 100 polls of 50 ms.
     */
    @Test
    public void launchReachesThePageAndStoresThePrinterList() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SampleApplication);
        Intent next = launch();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<SupportPrinterEntity> printers = null;
        for (int i = 0; i < 100 && (printers == null || printers.isEmpty()); i++) {
            Thread.sleep(50);
            printers = DBUtils.getInstance().creatDBManger().findAll(SupportPrinterEntity.class);
        }
        assertFalse(printers.isEmpty());

        // Builds MainActivity from the started intent so its WebView loads the local page. The
        // page file must exist on disk and the JavaScript interface must be registered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.main_webview);
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("h5/index.html"));
        assertTrue(new File(url.substring("file://".length())).exists());
        assertNotNull(Shadows.shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME));
    }

    /**
     * A temporary XML document offers version 9.9, so launch must stop at a dialog instead of
     * starting an activity. Pressing the dialog's positive button must queue exactly one
     * DownloadManager request.
     */
    @Test
    public void newerVersionIsOfferedInsteadOfTheMainPage() throws Exception {
        File newer = File.createTempFile("version", ".xml");
        Files.write(newer.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><versionno>9.9</versionno>"
                + "<packageurl>http://127.0.0.1/cloudPos.apk</packageurl><versiondesc>new release</versiondesc>"
                + "<isforce>false</isforce><matchCodes></matchCodes></result>").getBytes(StandardCharsets.UTF_8));
        System.setProperty("ls.stub.version", newer.getPath());
        // A null result means the dialog appeared before any activity was started.
        assertNull(launch());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("new release", Shadows.shadowOf(dialog).getMessage().toString());
        // Idling after the click lets the main-thread reaction queue the download before the
        // request count is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String destination = Shadows.shadowOf(downloads.getRequest(0)).getDestination().getPath();
        // The destination must sit in the app's folder under Download and be named after the last
        // segment of packageurl.
        assertTrue(destination, destination.endsWith("/Download/com.LanlaVia.LS/cloudPos.apk"));
    }

    /**
     * Seeds the local h5 config.json at 1.0.0 and points the version document at a JSON file.
     * check must then report type 2 with true as its second value, and after a successful upgrade
     * that value must turn false.
     */
    @Test
    public void h5UpgradeFromTheJsonVersionDocument() throws Exception {
        File config = new File(UpgradeManager.h5path, "config.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"version\":\"1.0.0\"}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("ls.stub.version", "stubs/data/version.json");
        Object[] check = check();
        assertEquals(2, check[0]);
        assertEquals(true, check[1]);
        // Turning the entity back into JSON lets the test swap the package name in the text before
        // upgrade rebuilds an UpdateEntity from it.
        String served = new Gson().toJson(check[2]);
        // a package the server does not have (404): a toast, h5 stays as it was
        upgrade(served.replace("h5-1.0.1.zip", "missing.zip"), screen -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载失败：404", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0.0", UpgradeManager.getH5Version().getVersion());
        // the screen closes once the package is unpacked over the h5 folder
        UpgradeActivity screen = upgrade(served, UpgradeActivity::isFinishing);
        assertEquals("发现新版本 1.0.1（h5）", ((TextView) screen.findViewById(R.id.upgrade_version)).getText().toString());
        assertTrue(screen.isFinishing());
        assertEquals("1.0.1", UpgradeManager.getH5Version().getVersion());
        assertEquals(false, check()[1]);
    }

    /**
     * Calls checkVersionUpdata and copies its three callback arguments into an array. The latch
     * makes the test thread wait up to 10 s, because the callback may arrive on another thread.
     */
    private Object[] check() throws InterruptedException {
        Object[] result = new Object[3];
        CountDownLatch done = new CountDownLatch(1);
        UpgradeManager.getInstance().checkVersionUpdata(RuntimeEnvironment.getApplication(), (type, mustUpgrade, entity) -> {
            result[0] = type;
            result[1] = mustUpgrade;
            result[2] = entity;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    /**
     * Opens UpgradeActivity with updateType 2 and the entity as extras, then presses the upgrade
     * button. It polls up to 100 times, each a 50 ms sleep plus a main-looper idle, until the
     * predicate holds; a timeout is not a failure here. The final idle flushes work posted at the
     * last moment, and callers assert on the returned screen.
     */
    private UpgradeActivity upgrade(String entity, Predicate<UpgradeActivity> until) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class)
                .putExtra("updateType", 2).putExtra("UpdateEntity", new Gson().fromJson(entity, UpdateEntity.class));
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        screen.findViewById(R.id.upgrade_button).performClick();
        for (int i = 0; i < 100 && !until.test(screen); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Installs a recording default handler before SampleApplicationLike.onCreate installs its own.
     * A crash handed to the new default handler must reach the recorded handler unchanged.
     */
    @Test
    public void uncaughtExceptionGoesOnToThePreviousHandler() {
        Throwable[] passed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
        new SampleApplicationLike(RuntimeEnvironment.getApplication(), 0, false, 0, 0, null).onCreate();
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), crash);
        assertSame(crash, passed[0]);
    }

    /**
     * Queues one task for an existing package and one for a missing package, each with its own
     * listener and result slot, and the latch waits for both. Status "1" with the file name
     * task0.zip for the first and "-1" for the second shows each listener got its own task's
     * answer.
     */
    @Test
    public void eachQueuedDownloadAnswersItsOwnListener() throws Exception {
        String sso = "http://" + System.getProperty("ls.server.domain") + "/sso/upgrade/";
        // Generic array creation needs the raw Map[], which is an unchecked conversion.
        Map<String, String>[] results = new Map[2];
        CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            // n is a final copy of i, so each listener writes its own slot.
            final int n = i;
            DownLoadManager.TaskBean task = new DownLoadManager.TaskBean();
            task.setUrl(sso + (i == 0 ? "h5-1.0.1.zip" : "missing.zip"));
            task.setFileName("task" + i + ".zip");
            task.setListener(map -> {
                results[n] = map;
                done.countDown();
            });
            DownLoadManager.getInstance().putDownloadTask(task);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("1", results[0].get("status"));
        assertEquals("task0.zip", results[0].get("filename"));
        assertEquals("-1", results[1].get("status"));
    }

    /**
     * Creates a version-10 database named DB whose BillEntity table has only a ticketcode column.
     * Opening it through creatDBManger must raise it to version 11 and add membertype after
     * ticketcode.
     */
    @Test
    public void openingAVersion10DatabaseRunsTheUpgradeSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File path = app.getDatabasePath("DB");
        path.getParentFile().mkdirs();
        // try-with-resources closes this handle, so DbManager opens the file fresh and runs the
        // upgrade.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null)) {
            old.execSQL("CREATE TABLE BillEntity (ticketcode TEXT PRIMARY KEY)");
            old.setVersion(10);
        }
        DbManager db = DBUtils.getInstance().creatDBManger();
        assertEquals(11, db.getDatabase().getVersion());
        try (Cursor columns = db.execQuery("PRAGMA table_info(BillEntity)")) {
            StringBuilder names = new StringBuilder();
            while (columns.moveToNext()) {
                names.append(columns.getString(1)).append(' ');
            }
            assertEquals("ticketcode membertype ", names.toString());
        }
    }
}
