/*
 * Robolectric tests of the account flow through the plugin. Each test starts with new login,
 * switch and logout Recorders registered on QuickSDK and a game activity from Harness, and
 * tearDown resets the SDK so state does not carry over to the next test. Role reports and float
 * clearing are checked through the plugin's log lines under the tag BmPlugin. Notifier calls are
 * checked through the Recorders' events, and the user through UserAdapter.getUserInfo.
 */
package com.belrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.bamen.SdkAdapter;
import com.quicksdk.apiadapter.bamen.UserAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * JUnit builds a new instance for each test method, so these Recorders start empty in every
     * test.
     */
    private final Harness.Recorder login = new Harness.Recorder("login");
    private final Harness.Recorder switchAccount = new Harness.Recorder("switch");
    private final Harness.Recorder logout = new Harness.Recorder("logout");
    private Activity activity;

    @Before
    public void setUp() {
        QuickSDK.getInstance().setLoginNotifier(login).setSwitchAccountNotifier(switchAccount).setLogoutNotifier(logout);
        activity = Harness.gameActivity();
    }

    @After
    public void tearDown() {
        // Without this reset, a user signed in by one test would still be signed in when the next
        // test starts.
        Harness.resetSdk();
    }

    /**
     * Collects only the message text of entries logged under BmPlugin, in the order they were
     * logged.
     */
    private static List<String> pluginLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BmPlugin")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void roleReportReachesPlugin() {
        Harness.login(activity, "alice");
        UserAdapter.getInstance().setGameRoleInfo(activity, Harness.role(), false);

        List<String> log = pluginLog();
        // Each role field is logged as its own line, so each is checked on its own, and contains
        // ignores their order.
        assertTrue(log.contains("reportGameUserInfo report_game_userId=alice"));
        assertTrue(log.contains("reportGameUserInfo report_game_level=12"));
        assertTrue(log.contains("reportGameUserInfo report_game_role=hero"));
        assertTrue(log.contains("reportGameUserInfo report_game_roleId=r1"));
        assertTrue(log.contains("reportGameUserInfo report_game_serviceid=s1"));
        assertTrue(log.contains("reportGameUserInfo report_game_service=server one"));
    }

    @Test
    public void roleReportBeforeLoginAsksToLogIn() {
        // Marks the user as signed in on the adapter side only, skipping the plugin's login
        // screen; the test expects the role report to be refused with a toast and nothing logged
        // by the plugin.
        UserAdapter.getInstance().loginSuccessed(activity, "alice", "alice", "alice");
        UserAdapter.getInstance().setGameRoleInfo(activity, Harness.role(), false);

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(pluginLog().isEmpty());
    }

    @Test
    public void switchInPluginReachesSwitchNotifier() {
        Harness.login(activity, "alice");
        // A login while alice is signed in counts as a switch: it reaches the switch notifier, and
        // the login notifier keeps its single event.
        Harness.login(activity, "bob");

        assertEquals("switch onSuccess bob", switchAccount.last());
        assertEquals("bob", UserAdapter.getInstance().getUserInfo(activity).getUID());
        assertEquals(1, login.events.size());

        // Still signed in as bob, so this login with an empty name is a switch attempt too, and it
        // reports a failure.
        Harness.login(activity, "");
        assertEquals("switch onFailed 账号为空", switchAccount.last());
        UserAdapter.getInstance().login(activity);
        // Leaving the login screen with back while signed in is reported as a cancelled switch.
        Harness.openStartedScreen().onBackPressed();
        assertEquals("switch onCancel", switchAccount.last());
    }

    @Test
    public void logoutClearsUserAndNotifiesGame() {
        Harness.login(activity, "alice");
        UserAdapter.getInstance().logout(activity);

        assertNull(UserAdapter.getInstance().getUserInfo(activity));
        assertEquals("logout onSuccess", logout.last());
    }

    @Test
    public void accountSwitchAndDestroyClearPluginFloat() {
        Harness.login(activity, "alice");
        // gameAccountSwitch clears the float without a full destroy and onDestroy clears it with
        // one, so the last two log lines must appear in that order.
        SdkAdapter.getInstance().bmApi.gameAccountSwitch();
        SdkAdapter.getInstance().bmApi.onDestroy();

        List<String> log = pluginLog();
        assertEquals("clearFloat isCompleteDestroy=false", log.get(log.size() - 2));
        assertEquals("clearFloat isCompleteDestroy=true", log.get(log.size() - 1));
    }
}
