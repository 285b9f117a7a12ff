/*
 * Drives the SDK under Robolectric in place of the device and the player. It builds a game
 * activity, opens the plugin screen the SDK last asked to start, fills that screen's account
 * field, presses its button and runs the main looper so that posted work completes. The role,
 * order and login helpers give tests fixed inputs. Recorder implements every game-facing listener
 * and keeps the answers as strings in the order they arrive. Tests call resetSdk after each case
 * because SDK singletons and the default uncaught-exception handler sit in statics that the next
 * test would otherwise inherit.
 */
package com.belrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import android.os.Bundle;

import com.quicksdk.apiadapter.bamen.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.dynamicload.internal.DLProxyActivity;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMPaymentCallbackListener;
import com.torvenix.sdk.BMPrivacyAgreementCallbackListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import joke.plugin.PluginLoader;

/**
 * Plays the system's and the player's part for the tests and the example.
 */
public final class Harness {
    private Harness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Activity gameActivity() {
        // setup() takes the activity through create, start and resume, so it is a live,
        // non-finishing activity that the SDK can show dialogs on and finish.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens the screen that the app asked the system for last, or returns null when it asked for none.
     */
    public static Activity openStartedScreen() {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // gives the following request or null. Callers that only want to look use
        // peekNextStartedActivity instead.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Whatever component the intent names, it is built as DLProxyActivity with that intent, so
        // the plugin screen is hosted through the proxy.
        return intent == null ? null : Robolectric.buildActivity(DLProxyActivity.class, intent).setup().get();
    }

    public static ViewGroup screenLayout(Activity screen) {
        // The first child of the content frame is the root view the screen set; the cast fails if
        // that root is not a ViewGroup.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameUserLevel("12");
        role.setGameRoleName("hero");
        role.setGameRoleID("r1");
        role.setServerID("s1");
        role.setServerName("server one");
        return role;
    }

    public static Bundle order(String orderNo, String productName, long amount, String roleName) {
        Bundle bundle = new Bundle();
        bundle.putString(BMApi.GAME_ORDER_NO, orderNo);
        bundle.putString(BMApi.PRODUCT_NAME, productName);
        bundle.putLong(BMApi.TOTAL_AMOUNT, amount);
        bundle.putString(BMApi.USER_ROLE_NAME, roleName);
        return bundle;
    }

    /**
     * Logs in through the game's login call, typing the account into the plugin's login screen.
     */
    public static Activity login(Activity game, String account) {
        UserAdapter.getInstance().login(game);
        // Runs any work the login call posted to the main thread, so a start request made from
        // that work is queued before openStartedScreen reads it.
        idle();
        Activity screen = openStartedScreen();
        // If no screen was started, screen is null and submitAccount throws NullPointerException.
        submitAccount(screen, account);
        return screen;
    }

    public static void submitAccount(Activity screen, String account) {
        // Expects the account field as child 0 and the submit control as child 1; any other order
        // breaks the cast or presses the wrong view.
        ViewGroup layout = screenLayout(screen);
        ((EditText) layout.getChildAt(0)).setText(account);
        // performClick runs the listener at once, but anything it posts waits until the looper is
        // idled.
        layout.getChildAt(1).performClick();
    }

    public static void click(View view) {
        view.performClick();
        // Idling right after the click delivers what the click posted, such as a listener
        // callback, before the caller asserts.
        idle();
    }

    public static void idle() {
        // Runs every task already due on the paused main looper; tasks delayed into the future
        // still wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to ten seconds for work on other threads that posts to the main thread.
     */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. The loop stops as soon as done is true and
        // returns quietly on timeout, so the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public static byte[] assetPlugin() throws IOException {
        // Read fresh on each call; tests compare installed plugin files and download md5s against
        // these bytes.
        try (InputStream in = app().getAssets().open("pluginpaysdk.apk")) {
            return in.readAllBytes();
        }
    }

    public static String md5(byte[] data) throws java.security.NoSuchAlgorithmException {
        // Signum 1 makes BigInteger read the digest as unsigned, and %032x pads with leading zeros
        // to 32 hex digits. For example, a digest starting with byte 0x0f still yields a string
        // starting "0f".
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * The SDK keeps its state in statics, which outlive a test's app.
     */
    public static void resetSdk() {
        BMApi.instance = null;
        BMApi.permissionPrefs = null;
        BMApi.httpAndDownloadApkTime = 0;
        PluginLoader.instance = null;
        DLPluginManager.instance = null;
        MyCrashHandler.instance = null;
        // Removes the crash handler that app start installed as default (StartTest checks it is
        // MyCrashHandler.instance), so a later test's crash does not reach a stale handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Writes down each answer that the game gets, as "name method args".
     */
    public static class Recorder implements LoginNotifier, SwitchAccountNotifier, LogoutNotifier,
            BMPaymentCallbackListener, BMPrivacyAgreementCallbackListener {
        /**
         * Prefixes every event, so assertions read like "login onSuccess alice".
         */
        public final String name;
        /**
         * Keeps order and duplicates; last() and the event counts that tests assert depend on
         * both.
         */
        public final List<String> events = new ArrayList<>();

        public Recorder(String name) {
            this.name = name;
        }

        private void add(String event) {
            events.add(name + " " + event);
            System.out.println("[game] " + name + " " + event);
        }

        public String last() {
            // Returns null instead of throwing when nothing arrived, so tests can assert that no
            // answer came.
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            // Only the UID is kept from the user info.
            add("onSuccess " + userInfo.getUID());
        }

        @Override
        public void onFailed(String message, String trace) {
            // The trace is dropped; only the message is recorded.
            add("onFailed " + message);
        }

        @Override
        public void onCancel() {
            add("onCancel");
        }

        @Override
        public void onSuccess() {
            // This argument-less onSuccess serves every implemented interface that declares it, so
            // those answers look the same in events.
            add("onSuccess");
        }

        @Override
        public void onPaymentSuccess(int code, String message, String orderNum) {
            // The message is dropped; the code and order number identify the outcome, as in "pay
            // onPaymentSuccess 0 order-3".
            add("onPaymentSuccess " + code + " " + orderNum);
        }

        @Override
        public void onPaymentError(int code, String message, String orderNum) {
            add("onPaymentError " + code + " " + orderNum);
        }

        @Override
        public void onPayCancel(String orderNum) {
            add("onPayCancel " + orderNum);
        }

        @Override
        public void privacyAgreement(boolean isAgree) {
            add("privacyAgreement " + isAgree);
        }
    }
}
