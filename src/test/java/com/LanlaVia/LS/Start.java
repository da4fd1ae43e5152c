/*
 * Drives the app as a script and prints each step instead of asserting. After the launch, each
 * calls line goes either straight to an annotated interface method or to nativeUnityMethod.
 * nativeUnityMethod runs on a single bridge thread while the test thread keeps idling the main
 * looper. The PageWebView shadow prints what the app writes back to the page. Output lines begin
 * with [start], followed by >> for calls, == for direct return values and << for scripts sent to
 * the page.
 */
package com.LanlaVia.LS;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.LanlaVia.LS.activity.MainActivity;
import com.LanlaVia.LS.entity.response.SupportPrinterEntity;
import com.LanlaVia.LS.util.DBUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: Robolectric is the Android host. It starts the stub server, launches the app from its
 * launcher intent, grants the permissions, runs the loopers until MainActivity shows, then plays the
 * page: each line of the calls file (-Dcalls=FILE: function name, key1, key2, tab-separated) is
 * called through the registered JavaScript interface (nativeUnityMethod, or, for a name written as the
 * page writes it, hostApp.getCommodityById, the interface's own look-up with the further columns as its
 * arguments), and the answer, every javascript: the app sends to the page and the text of a
 * screen that a call starts are printed.
 * Run: mvn -q test -Dtest=Start -Dcalls=stubs/calls.txt
 */
@RunWith(StubServerRunner.class)
@Config(shadows = Start.PageWebView.class)
public class Start {

    /**
     * Stops without failing when the launch ends at a dialog or when no calls file is given.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("launcher: " + launch.getComponent().getClassName());
        // The launcher class is loaded by name from the intent, so the activity the manifest marks
        // as launcher is the one driven.
        ActivityController<Activity> launcher = Robolectric.buildActivity(loadClass(launch.getComponent().getClassName()), launch).setup();
        Intent next = waitForStartedActivity(app);
        List<SupportPrinterEntity> printers = null;
        // Waits about 5 s for the printer list fetched at startup to appear in the database, and
        // prints the count even if it stays empty.
        for (int i = 0; i < 100 && (printers == null || printers.isEmpty()); i++) {
            Thread.sleep(50);
            printers = DBUtils.getInstance().creatDBManger().findAll(SupportPrinterEntity.class);
        }
        say("printers stored: " + (printers == null ? 0 : printers.size()));
        // No started activity means the launch ended at a dialog or ran out of time, so the
        // dialog's title and message are printed instead.
        if (next == null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            say("no activity was started; " + launcher.get().getClass().getSimpleName() + " shows "
                    + (dialog == null ? "no dialog" : "the dialog: " + Shadows.shadowOf(dialog).getTitle() + " / " + Shadows.shadowOf(dialog).getMessage()));
            return;
        }
        say("started: " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.main_webview);
        say("page: " + Shadows.shadowOf(webView).getLastLoadedUrl());
        String page = Shadows.shadowOf(webView).getLastLoadedUrl().substring("file://".length());
        say("page file present: " + new File(page).exists());
        Object host = Shadows.shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME);
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        // One reused thread stands in for the page's JavaScript bridge thread, so calls run in
        // file order and off the main looper.
        ExecutorService bridgeThread = Executors.newSingleThreadExecutor();
        int id = 0;
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty columns; for example, save, tab, A, tab yields
            // three parts, the last one empty.
            String[] parts = line.split("\t", -1);
            String prefix = MainActivity.JS_INTERFACE_NAME + ".";
            // Only names carrying the interface prefix are tried as direct methods. Any other
            // name, or a prefixed name with no matching annotated method, goes to
            // nativeUnityMethod.
            Method direct = parts[0].startsWith(prefix) ? directMethod(host, parts[0].substring(prefix.length())) : null;
            if (direct != null) {
                // The page's own look-ups: called straight on the interface, answered as their return value.
                Object[] values = new Object[direct.getParameterCount()];
                for (int i = 0; i < values.length; i++) {
                    // Missing columns become "" and int parameters are parsed. Columns [hostApp.f,
                    // 7] for f(int, String) give [7, ""], while a missing or non-numeric column
                    // for an int throws NumberFormatException.
                    String value = i + 1 < parts.length ? parts[i + 1] : "";
                    values[i] = direct.getParameterTypes()[i] == int.class ? Integer.parseInt(value) : value;
                }
                say(">> " + parts[0] + " " + java.util.Arrays.toString(values));
                say("== " + direct.invoke(host, values));
                continue;
            }
            // Builds the JSON argument from columns 1 and 2 only. For example, save, A, B gives
            // {"key1":"A","key2":"B"}, a name alone gives {}, and further columns are ignored.
            StringBuilder args = new StringBuilder("{");
            for (int i = 1; i < parts.length && i < 3; i++) {
                args.append(i > 1 ? "," : "").append("\"key").append(i).append("\":").append(quote(parts[i]));
            }
            args.append("}");
            // Ids run c1, c2 and so on in file order, counting only lines that reach
            // nativeUnityMethod.
            String callId = "c" + (++id);
            say(">> " + parts[0] + " " + args);
            // The page calls the interface from the bridge thread; the main looper keeps running meanwhile.
            Future<?> call = bridgeThread.submit(() -> host.getClass()
                    .getMethod("nativeUnityMethod", String.class, String.class, String.class, String.class)
                    .invoke(host, parts[0], callId, args.toString(), "0"));
            while (!call.isDone()) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
            // get rethrows any exception from the reflective call, wrapped in ExecutionException,
            // which ends the run.
            call.get();
            // Background work that the call started (uploads, callbacks) gets real time to finish.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
            // Only the next started activity is looked at after each call. It is built and set up
            // so that its on-screen text can be printed.
            Intent started = Shadows.shadowOf(app).getNextStartedActivity();
            if (started != null) {
                say("started: " + started.getComponent().getClassName() + ", shows: " + ShadowView.innerText(Robolectric.buildActivity(loadClass(started.getComponent().getClassName()), started).setup().get().getWindow().getDecorView()));
            }
        }
        bridgeThread.shutdown();
    }

    private static Method directMethod(Object host, String name) {
        for (Method method : host.getClass().getMethods()) {
            if (method.getName().equals(name) && !name.equals("nativeUnityMethod")
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Polls up to 300 rounds of a 100 ms looper idle plus a 20 ms sleep, roughly 36 s. It returns
     * the started intent, or null when only a dialog appeared or the time ran out.
     */
    private static Intent waitForStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null || ShadowAlertDialog.getLatestAlertDialog() != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * Unchecked cast; the name always comes from an activity intent's component.
     */
    @SuppressWarnings("unchecked")
    private static Class<Activity> loadClass(String name) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(name);
    }

    /**
     * Backslashes are escaped before quotes so the added escapes are not doubled: a"b becomes
     * "a\"b". Other control characters pass through unchanged.
     */
    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The [start] prefix marks every line this runner prints.
     */
    static void say(String text) {
        System.out.println("[start] " + text);
    }

    /**
     * Prints every javascript: that the app sends to the page.
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Each override runs the ShadowWebView behaviour first, so recorded state such as the last
         * loaded URL stays intact, and then prints. loadUrl prints only javascript: URLs, while
         * every evaluateJavascript script is printed.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (url.startsWith("javascript:")) {
                say("<< " + url);
            }
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            say("<< " + script);
        }
    }
}
