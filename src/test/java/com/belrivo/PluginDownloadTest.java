/*
 * Exercises PluginLoader's download, version and crash-report paths against a local SdkServer
 * whose plugin route serves the asset APK. setUp points HttpRequest at that server; tearDown stops
 * it, restores the origin from the bm.http.origin system property and clears SDK statics.
 * Downloads run off the main thread and report through a callback, so each one waits with
 * idleUntil and checks the loading dialog on either side. Other cases cover a login retried on a
 * timer, replacing an older installed plugin from assets, refusing an SD-card plugin, and a crash
 * saved by MyCrashHandler and then uploaded as a form.
 */
package com.belrivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quicksdk.apiadapter.bamen.SdkAdapter;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.sdk.BMApi;
import com.torvenix.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import joke.plugin.HttpRequest;
import joke.plugin.PluginInitCallback;
import joke.plugin.PluginLoader;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {
    /**
     * Collects every result of every download in a test, so download compares against the count
     * taken before its own call.
     */
    private final List<Integer> results = new ArrayList<>();
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(Harness.assetPlugin());
        HttpRequest.origin = server.origin();
        activity = Harness.gameActivity();
    }

    @After
    public void tearDown() {
        server.stop();
        HttpRequest.origin = System.getProperty("bm.http.origin");
        Harness.resetSdk();
    }

    private String loadedPath() {
        // The loaded package's path shows which file the plugin was loaded from.
        return DLPluginManager.getInstance(activity).getPackage(BMApi.pluginPkg).path;
    }

    private void download(String path, String md5) throws InterruptedException {
        int before = results.size();
        // The download starts on another thread; the loading dialog is already showing when the
        // call returns.
        PluginLoader.getInstance().downloadPlugin(server.origin() + path, md5, activity, results::add, true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Waits for this download's result; if it never comes, results.get(before) throws.
        Harness.idleUntil(() -> results.size() > before);
        assertFalse(loading.isShowing());
        // 1 is expected even when the download fails its checks, because loading falls back to the
        // installed plugin.
        assertEquals(Integer.valueOf(1), results.get(before));
    }

    @Test
    public void downloadLoadsApkWithRightMd5AndFallsBackOtherwise() throws Exception {
        String md5 = Harness.md5(Harness.assetPlugin());
        File downloaded = new File(activity.getFilesDir(), "hostTemp.apk");

        download(SdkServer.PLUGIN_PATH, md5);
        // With a matching md5, the plugin runs straight from hostTemp.apk in the files directory.
        assertEquals(downloaded.getAbsolutePath(), loadedPath());

        // An empty md5 and a well-formed but wrong one are both rejected: the temporary file is
        // deleted and the plugin loads from BmPlugin.apk instead.
        for (String unverified : new String[]{"", "0123456789abcdef0123456789abcdef"}) {
            download(SdkServer.PLUGIN_PATH, unverified);
            assertFalse(downloaded.exists());
            assertEquals(new File(activity.getFilesDir(), "BmPlugin.apk").getAbsolutePath(), loadedPath());
        }

        // Unloading first makes the missing-file case load again from the installed file rather
        // than keep the previous package.
        DLPluginManager.getInstance(activity).removeLoadApk();
        download("/missing.apk", md5);
        assertTrue(loadedPath().endsWith("BmPlugin.apk"));
    }

    @Test
    public void secondTimerTickLogsInWithLocalPlugin() throws InterruptedException {
        BMApi api = SdkAdapter.getInstance().bmApi;
        List<String> codes = new ArrayList<>();
        // Records the code field of each login answer bundle, which carries the typed account.
        api.loginListener = bundle -> codes.add(bundle.getString("com.torvenix.sdk.code"));
        BMApi.appContext = activity;

        // Result 0 does not open the screen at once; the first idle starts nothing.
        new PluginInitCallback(api, activity, api.loginListener).onResult(0);
        Harness.idle();
        assertNull(shadowOf(Harness.app()).peekNextStartedActivity());
        Harness.idleUntil(() -> shadowOf(Harness.app()).peekNextStartedActivity() != null);
        // httpAndDownloadApkTime counts attempts; 2 shows the screen came from the second timer
        // tick.
        assertEquals(2, BMApi.httpAndDownloadApkTime);

        Harness.submitAccount(Harness.openStartedScreen(), "late");
        assertEquals(Arrays.asList("late"), codes);
    }

    @Test
    public void newerAssetsPluginReplacesOlderInstalledOne() throws Exception {
        File installed = new File(activity.getFilesDir(), "BmPlugin.apk");
        // versionCode 1 makes the installed plugin older than the asset one.
        Files.copy(new File("target/plugin/old-plugin.apk").toPath(), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PackageManager pm = activity.getPackageManager();
        assertEquals(1, pm.getPackageArchiveInfo(installed.getPath(), 0).versionCode);

        List<Boolean> answers = new ArrayList<>();
        PluginLoader.checkPluginVersion(activity, answers::add);

        // The callback answers true once, and the installed file then equals the asset bytes.
        assertEquals(Arrays.asList(true), answers);
        assertArrayEquals(Harness.assetPlugin(), Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void newerSdCardPluginOfNoKnownSignerIsNotCopiedIn() throws Exception {
        // The permissions let checkPluginVersion read the SD-card path.
        shadowOf(Harness.app()).grantPermissions(PluginLoader.storagePermissions);
        File sdPlugin = new File(Environment.getExternalStorageDirectory(), PluginLoader.getSdCardPluginPath());
        sdPlugin.getParentFile().mkdirs();
        Files.copy(new File("target/plugin/new-plugin.apk").toPath(), sdPlugin.toPath());
        File installed = new File(activity.getFilesDir(), "BmPlugin.apk");

        // With nothing installed, the SD-card APK is not copied in.
        PluginLoader.checkPluginVersion(activity, null);
        assertFalse(installed.exists());

        Files.write(installed.toPath(), Harness.assetPlugin());
        PluginLoader.checkPluginVersion(activity, null);
        // With the asset plugin installed, the newer SD-card APK still does not replace it.
        assertArrayEquals(Harness.assetPlugin(), Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void crashIsWrittenHandedOnAndPostedWithItsFields() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Stands in for whatever handler was the default before init; the crash must reach it
        // after being saved.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        MyCrashHandler handler = MyCrashHandler.getInstance(10086);
        handler.init(activity);
        IllegalStateException crash = new IllegalStateException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);
        // The same Throwable is handed on, not wrapped.
        assertSame(crash, handedOn.get(0));

        PluginLoader.uploadCachedCrashReport(10086);
        // The upload runs on another thread; idleUntil waits for the server to record it.
        Harness.idleUntil(() -> !server.reports.isEmpty());

        Map<String, String> report = server.reports.get(0);
        assertEquals("10086", report.get("gameId"));
        assertEquals("game", report.get("source"));
        assertEquals("0", report.get("errorCode"));
        assertTrue(report.get("logInfo").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("android", report.get("terminal"));
        // After the upload the cached report is gone, so deSerialization returns null.
        assertNull(handler.deSerialization());
    }
}
