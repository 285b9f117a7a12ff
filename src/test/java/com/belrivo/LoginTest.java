/*
 * Covers login from the game's side. UserAdapter.login opens the plugin's login screen, the typed
 * account comes back to the registered LoginNotifier, and the plugin stays loaded in
 * DLPluginManager. Other cases take the flow through storage-permission requests at target SDK 28,
 * a plugin file that cannot load, a plugin unloaded before its screen starts, and real-name
 * records that set the adult flag and age. Each test registers its own Recorder as the login
 * notifier, and tearDown clears SDK statics between cases.
 */
package com.belrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.bamen.ExtendAdapter;
import com.quicksdk.apiadapter.bamen.SdkAdapter;
import com.quicksdk.apiadapter.bamen.UserAdapter;
import com.quicksdk.net.Connect;
import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.sdk.BMApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import joke.plugin.PluginLoader;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Granting or denying both of these decides which permission branch the test follows.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private final Harness.Recorder game = new Harness.Recorder("login");
    private Activity activity;

    @Before
    public void setUp() {
        // The QuickSDK instance is a static singleton, so each test sets its own recorder as the
        // login notifier.
        QuickSDK.getInstance().setLoginNotifier(game);
        activity = Harness.gameActivity();
    }

    @After
    public void tearDown() {
        Harness.resetSdk();
    }

    @Test
    public void loginThroughPluginGivesGameTheTypedAccount() {
        Activity screen = Harness.login(activity, "alice");

        assertEquals("login onSuccess alice", game.last());
        assertEquals("alice", UserAdapter.getInstance().getUserInfo(activity).getUID());
        // The login screen finishes itself once it has handed the account back.
        assertTrue(screen.isFinishing());
        assertNotNull(DLPluginManager.getInstance(activity).getPackage(BMApi.pluginPkg));
    }

    @Test
    public void storagePermissionGrantedOrRefusedGoesOnWithLogin() {
        // Both ApplicationInfo objects are set to 28 so the SDK sees the same target level
        // whichever context it reads.
        Harness.app().getApplicationInfo().targetSdkVersion = 28;
        activity.getApplicationInfo().targetSdkVersion = 28;
        BMApi api = SdkAdapter.getInstance().bmApi;

        // An Application context is refused with a toast and no screen.
        api.bmLogin280Dialog(Harness.app(), null);
        assertEquals("context 需要传Activity的", ShadowToast.getTextOfLatestToast());

        UserAdapter.getInstance().login(activity);
        assertPermissionsRequested();
        // While the permission request is pending, the game has no answer yet.
        assertNull(game.last());
        shadowOf(Harness.app()).grantPermissions(STORAGE);
        // After the grant, idling lets the SDK go on to start the login screen.
        Harness.idle();
        Harness.submitAccount(Harness.openStartedScreen(), "granted");
        assertEquals("login onSuccess granted", game.last());
        // After a grant the "host_per_k" flag stays false; after the refusal below it reads true.
        assertFalse(BMApi.getPermissionFlag(activity, "host_per_k"));

        shadowOf(Harness.app()).denyPermissions(STORAGE);
        activity = Harness.gameActivity();
        UserAdapter.getInstance().login(activity);
        assertPermissionsRequested();
        Harness.idle();
        assertTrue(BMApi.getPermissionFlag(activity, "host_per_k"));
        // Login still opens the screen after the permissions are refused.
        assertNotNull(Harness.openStartedScreen());
    }

    private void assertPermissionsRequested() {
        // Robolectric records the permission request as a started activity with this action, and
        // reading it also removes it, leaving the login screen next in the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(Harness.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void pluginApkThatFailsToLoadIsReplacedFromAssets() throws IOException {
        // Filling the installed plugin file with text makes loading it fail.
        File broken = new File(activity.getFilesDir(), "BmPlugin.apk");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an apk".getBytes());
        }
        final int[] result = {0};
        // The result is checked without idling, so the callback has already run when loadPlugin
        // returns.
        PluginLoader.getInstance().loadPlugin(activity, broken, r -> result[0] = r);

        // 1 is the success result; the broken file was replaced with the asset APK, hence a length
        // over 1000 bytes.
        assertEquals(1, result[0]);
        assertNotNull(DLPluginManager.getInstance(activity).getPackage(BMApi.pluginPkg));
        assertTrue(broken.length() > 1000);
    }

    @Test
    public void pluginScreenThatDoesNotStartOffersToEndTheGame() {
        Harness.login(activity, "alice");
        // Unloading after a good login makes the next login's plugin screen fail to start.
        DLPluginManager.getInstance(activity).removeLoadApk();

        UserAdapter.getInstance().login(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The installed plugin file is deleted before the dialog is answered.
        assertFalse(new File(activity.getFilesDir(), "BmPlugin.apk").exists());
        // The positive button finishes the game activity and kills the process, which Robolectric
        // only records.
        Harness.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void realNameRecordSetsAdultAndAge() {
        // Records are keyed by account: "adult" has flag "1" and age 20, "minor" has flag "0" and
        // age 17.
        Connect.getInstance().putRealNameRecord("adult", "1", "20");
        Connect.getInstance().putRealNameRecord("minor", "0", "17");

        Harness.login(activity, "adult");
        assertTrue(ExtendAdapter.getInstance().adultChannel);
        assertEquals(20, ExtendAdapter.getInstance().ageChannel);
        // UserInfo reports "18" for an adult even though the record says 20, and "0" for a minor,
        // while ageChannel keeps the exact age.
        assertEquals("18", UserAdapter.getInstance().getUserInfo(activity).getAge());

        // loginSuccessed reaches the same record handling without a screen, so the second account
        // is checked directly.
        UserAdapter.getInstance().loginSuccessed(activity, "minor", "minor", "minor");
        assertFalse(ExtendAdapter.getInstance().adultChannel);
        assertEquals(17, ExtendAdapter.getInstance().ageChannel);
        assertEquals("0", UserAdapter.getInstance().getUserInfo(activity).getAge());
    }
}
