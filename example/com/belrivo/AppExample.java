/*
 * Drives one scripted run of the channel SDK under Robolectric and prints what each step yields.
 * The steps are the privacy dialog, a crash on a game thread, login, the role report, three pay
 * orders, an account switch, logout and two plugin downloads. All steps share one game activity,
 * one Recorder that collects the game's answers, and one SdkServer. The server's origin is put
 * into HttpRequest.origin, so requests made through HttpRequest go to it. Order matters: the crash
 * happens and the server is set up before login, and the run then waits until the server has
 * received a report. Nothing is asserted; output goes to System.out, with ShadowLog streaming the
 * SDK's log in between.
 */
package com.belrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.bamen.SdkAdapter;
import com.quicksdk.apiadapter.bamen.UserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;
import com.torvenix.sdk.BMApi;
import com.torvenix.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import joke.plugin.HttpRequest;
import joke.plugin.PluginLoader;

/**
 * Plays the game's part in the app under Robolectric and prints the SDK's log and each step's
 * result. Run: mvn -B test -Dtest=AppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    /**
     * Prints an empty line and a marked heading, so each step's output stands apart from the log
     * lines around it.
     */
    private static void step(String text) {
        System.out.println("\n==== " + text);
    }

    /**
     * Finds the view with this tag in the dialog's view tree and reads its text; a missing tag or
     * a view that is not a TextView ends in an exception.
     */
    private static String text(Dialog dialog, String tag) {
        return ((TextView) dialog.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, so the SDK's own log lines appear
        // between the step headings.
        ShadowLog.stream = System.out;
        step("start: the app was created from its manifest");
        // bmApi is non-null only once ActivityAdapter.onApplicationInit has run, so this line
        // shows whether the app's start created the SDK.
        System.out.println("config bm_game_id = " + AppConfig.getInstance().getConfigValue("bm_game_id")
                + ", SDK created: " + (SdkAdapter.getInstance().bmApi != null) + ", cpGameId = " + BMApi.getCpGameId());

        Activity game = Harness.gameActivity();
        Harness.Recorder answers = new Harness.Recorder("game");
        step("privacy agreement: the dialog shows");
        BMApi.privacyAgreementDialog(game, answers);
        // The dialog is taken as the latest one Robolectric recorded, so it must be read before
        // anything else opens a dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("title: " + text(dialog, "bm_host_privacy_title"));
        System.out.println("content: " + text(dialog, "bm_host_privacy_tv_content"));
        System.out.println("buttons: " + text(dialog, "bm_host_privacy_cancel") + " / " + text(dialog, "bm_host_privacy_confirm"));
        Harness.click(dialog.getWindow().getDecorView().findViewWithTag("bm_host_privacy_confirm"));
        step("privacy agreement: asked again, it answers without a dialog");
        // Reference comparison: if the latest dialog is still the same object, the second call
        // opened none.
        BMApi.privacyAgreementDialog(game, answers);
        System.out.println("new dialog shown: " + (ShadowDialog.getLatestDialog() != dialog));

        // The notifiers are registered before any login, so login, switch and logout results from
        // the later steps are recorded.
        QuickSDK.getInstance().setLoginNotifier(new Harness.Recorder("login"))
                .setSwitchAccountNotifier(new Harness.Recorder("switch"))
                .setLogoutNotifier(new Harness.Recorder("logout"));
        step("crash: a game thread throws, the crash handler installed at the start writes it");
        byte[] plugin = Harness.assetPlugin();
        // The server is built around the plugin bytes, and its origin redirects HttpRequest's
        // calls to it for every later step.
        SdkServer server = new SdkServer(plugin);
        HttpRequest.origin = server.origin();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("game thread crashed");
        });
        crashing.start();
        // join waits until the thread has died, so its uncaught exception has gone through the
        // default handler before login starts.
        crashing.join();

        step("login: the plugin's login screen opens, and the crash written before is reported");
        UserAdapter.getInstance().login(game);
        Activity loginScreen = Harness.openStartedScreen();
        // Login's report upload runs off the test thread, so the run idles until the server has
        // received at least one report.
        Harness.idleUntil(() -> !server.reports.isEmpty());
        for (Map<String, String> report : server.reports) {
            System.out.println("report received: gameId=" + report.get("gameId") + " source=" + report.get("source")
                    + " errorCode=" + report.get("errorCode") + " logInfo=" + report.get("logInfo").split("\n")[0]);
        }
        step("login: once more while that login screen is open");
        UserAdapter.getInstance().login(game);
        Activity again = Harness.openStartedScreen();
        System.out.println(again == null ? "second login dropped" : "second login opened another login screen");
        // A second screen, if one opened, is finished so that only the first login screen stays
        // open for the account step.
        if (again != null) {
            again.finish();
        }
        step("login: the player types alice");
        Harness.submitAccount(loginScreen, "alice");
        UserInfo user = UserAdapter.getInstance().getUserInfo(game);
        System.out.println("UserInfo: uid=" + user.getUID() + " userName=" + user.getUserName() + " token=" + user.getToken() + " age=" + user.getAge());

        step("role report");
        UserAdapter.getInstance().setGameRoleInfo(game, Harness.role(), false);

        step("pay: order-1, paid on the pay screen (the billing stand-in answers unpaid)");
        BMApi.bmPay280Activity(Harness.order("order-1", "gems", 600, "hero"), answers);
        // The pay screen's buttons are picked by child position, child 1 here and child 2 below,
        // so these calls depend on the layout's child order.
        Harness.click(Harness.screenLayout(Harness.openStartedScreen()).getChildAt(1));
        step("pay: order-2, cancelled on the pay screen");
        BMApi.bmPay280Activity(Harness.order("order-2", "gems", 600, "hero"), answers);
        Harness.click(Harness.screenLayout(Harness.openStartedScreen()).getChildAt(2));
        step("pay: order-3 with an empty product name");
        BMApi.bmPay280Activity(Harness.order("order-3", "", 600, "hero"), answers);
        // For the empty-name order the output shows the latest toast and whether any pay screen
        // started.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + ", pay screen opened: " + (Harness.openStartedScreen() != null));

        step("account switch: the plugin's screen, opened while alice is signed in, switches to bob");
        // Bob logs in while alice is still signed in, so this login goes through the switch path
        // and not the login path.
        Harness.login(game, "bob");
        System.out.println("UserInfo uid now: " + UserAdapter.getInstance().getUserInfo(game).getUID());

        step("logout");
        UserAdapter.getInstance().logout(game);
        System.out.println("UserInfo after logout: " + UserAdapter.getInstance().getUserInfo(game));

        step("plugin download from the server stand-in on this machine");
        String md5 = Harness.md5(plugin);
        // The first pass expects the plugin's own MD5 and the second a fixed 32-character hex
        // value, so the two passes show the callback result and the loaded path for each.
        for (String expected : new String[]{md5, "0123456789abcdef0123456789abcdef"}) {
            List<Integer> results = new ArrayList<>();
            // results::add collects the callback's integer, and idleUntil then waits for it,
            // because the download answers asynchronously.
            PluginLoader.getInstance().downloadPlugin(server.origin() + SdkServer.PLUGIN_PATH, expected, game, results::add, true);
            Harness.idleUntil(() -> !results.isEmpty());
            System.out.println("md5 " + expected + ": callback result " + results + ", loaded from "
                    + com.torvenix.dynamicload.internal.DLPluginManager.getInstance(game).getPackage(BMApi.pluginPkg).path);
        }
        server.stop();
        System.out.println("game's answers: " + answers.events);
        // Idles the main looper once more, so runnables that are still posted run before the test
        // ends.
        shadowOf(game.getMainLooper()).idle();
    }
}
