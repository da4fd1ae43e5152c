package com.LanlaVia.LS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.LanlaVia.LS.activity.LaunchActivity;
import com.LanlaVia.LS.activity.MainActivity;
import com.LanlaVia.LS.application.SampleApplication;
import com.LanlaVia.LS.entity.response.SupportPrinterEntity;
import com.LanlaVia.LS.util.DBUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;

@RunWith(StubServerRunner.class)
public class BootTest {

    @After
    public void resetVersionDocument() {
        System.clearProperty("ls.stub.version");
    }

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

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.main_webview);
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("h5/index.html"));
        assertTrue(new File(url.substring("file://".length())).exists());
        assertNotNull(Shadows.shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME));
    }

    @Test
    public void newerVersionIsOfferedInsteadOfTheMainPage() throws Exception {
        File newer = File.createTempFile("version", ".xml");
        Files.write(newer.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><versionno>9.9</versionno>"
                + "<packageurl>http://127.0.0.1/cloudPos.apk</packageurl><versiondesc>new release</versiondesc>"
                + "<isforce>false</isforce><matchCodes></matchCodes></result>").getBytes(StandardCharsets.UTF_8));
        System.setProperty("ls.stub.version", newer.getPath());
        assertNull(launch());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("new release", Shadows.shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void openingAVersion10DatabaseRunsTheUpgradeSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File path = app.getDatabasePath("DB");
        path.getParentFile().mkdirs();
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
