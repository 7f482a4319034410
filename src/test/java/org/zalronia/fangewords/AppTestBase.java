package org.zalronia.fangewords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.zalronia.fangewords.Search.MdxService;
import org.zalronia.fangewords.Search.SearchActivity;
import org.zalronia.fangewords.Tools.Data.ServerInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the app's tests: one stub server per JVM (stubs/server) that the app is pointed
 * at through its server-address setting, the app's singletons cleared between tests, and helpers
 * to let the main looper and the HTTP threads run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static Process server;
    public static String serverUrl;
    /** The stub server's data folder (a temp copy of stubs/server/data). */
    public static File serverData;

    /** Starts stubs/server/FangeServer.java on a free loopback port with a fresh copy of its data. */
    public static synchronized String startServer() throws Exception {
        if (server == null) {
            File data = serverData = Files.createTempDirectory("fange-server").toFile();
            server = new ProcessBuilder("java", "stubs/server/FangeServer.java", "0", data.getPath(), "stubs/server/data")
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
            String line;
            while ((line = out.readLine()) != null && !line.contains("listening on ")) { }
            if (line == null) throw new IllegalStateException("stub server did not start");
            serverUrl = line.replaceAll(".*listening on (http://\\S+).*", "$1");
            final Process p = server;
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } }).start();
        }
        return serverUrl;
    }

    protected Application app;

    @Before
    public void pointAppAtStubServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetAppState();
        // as a user sets it in the developer menu ("修改服务器地址")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SERVER-NAME", startServer()).commit();
        ServerInfo.init();
    }

    @After
    public void letAnswersArrive() throws Exception {
        Thread.sleep(150);
        idle();
    }

    /** The app keeps its screens and controllers in statics; a new test starts with none. */
    static void resetAppState() throws Exception {
        String p = "org.zalronia.fangewords.";
        String[][] fields = {
                {"Search.SearchActivity", "instance"}, {"Search.MdxService", "holder"},
                {"Search.SearchController", "instance"}, {"Study.ListCellAdapter", "holder"},
                {"Study.WordsActivity", "instance"}, {"Detail.SearchDetailHoverActivity", "holder"},
                {"Detail.WordShell", "instance"}, {"Tools.Data.StudyDataController", "instance"},
                {"Tools.Data.SqliteController", "instance"}, {"Tools.Data.FileManager", "instance"},
                {"Hover.HoverWindowManager", "instance"}, {"Hover.Permission.HoverPermission", "instance"},
                {"Tools.SupportTools", "instance"}, {"Permission.LimitFunction", "mCheckingUpdateProgress"},
                {"Tools.Alert", "mProgressDialog"}, {"Tools.Alert", "mProgressContext"},
                {"Tools.MyApplication", "currentActivity"}, {"Setting.Settings", "mUserEmail"},
                {"Setting.Settings", "mNickName"}};
        for (String[] f : fields) {
            Field field = Class.forName(p + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        org.zalronia.fangewords.Detail.SearchDetailFragment.shouldRefresh = false;
        ServerInfo.urlRoot = "https://203.0.113.10";
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets worker threads answer) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Opens the app as a user does: storage allowed, MdxService created when the screen starts it. */
    public SearchActivity launchSearch() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null && MdxService.holder == null) {
            Robolectric.buildService(MdxService.class, service).create();
        }
        idle();
        return activity;
    }

    /** The shown dialog whose texts contain the given text, or null. */
    public static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).toString().contains(text)) return d;
        }
        return null;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
