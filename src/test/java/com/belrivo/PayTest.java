/*
 * Pays through BMApi.bmPay280Activity after a plugin login and reads the game's answer from a
 * Recorder, which also acts as the payment listener. The pay helper builds an order, opens the
 * started pay screen and presses one of its buttons, so the cases differ only by order number and
 * button. Payment succeeds only after the test sets the plugin PayActivity's static paid flag by
 * reflection; without it, paying reports error -1. The last case checks each validation toast that
 * is shown before any screen starts.
 */
package com.belrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.sdk.BMApi;
import com.torvenix.utils.BmResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final Harness.Recorder game = new Harness.Recorder("pay");
    private Activity activity;

    @Before
    public void setUp() {
        activity = Harness.gameActivity();
    }

    @After
    public void tearDown() {
        Harness.resetSdk();
    }

    /**
     * Pays for the order on the plugin's pay screen with its button 1 (pay) or 2 (cancel).
     */
    private Bundle pay(String orderNo, int button) {
        Bundle order = Harness.order(orderNo, "gems", 600, "hero");
        BMApi.bmPay280Activity(order, game);
        Activity screen = Harness.openStartedScreen();
        // click idles the looper, so the result reaches the recorder before the caller asserts.
        Harness.click(Harness.screenLayout(screen).getChildAt(button));
        return order;
    }

    @Test
    public void unpaidAnswerReachesPaymentError() {
        Harness.login(activity, "alice");
        Bundle order = pay("order-1", 1);

        assertEquals("pay onPaymentError -1 order-1", game.last());
        // The SDK writes the game ID and the pay environment back into the caller's bundle.
        assertEquals(10086, order.getInt("cpGameId"));
        assertEquals(1, order.getInt("pay_env"));
    }

    @Test
    public void cancelReachesPayCancel() {
        Harness.login(activity, "alice");
        pay("order-2", 2);

        assertEquals("pay onPayCancel order-2", game.last());
    }

    @Test
    public void paidOnlyWhenTestSetsIt() throws Exception {
        Harness.login(activity, "alice");
        // The class is looked up in the loaded plugin package, so the flag set here is the one the
        // plugin's pay screen belongs to.
        BmResourceUtils.getClass(DLPluginManager.getInstance(activity).getPackage(BMApi.pluginPkg), "com.torvenix.paysdk.PayActivity")
                .getMethod("setPaid", boolean.class).invoke(null, true);
        pay("order-3", 1);

        assertEquals("pay onPaymentSuccess 0 order-3", game.last());
    }

    @Test
    public void invalidOrdersAreRejectedBeforeThePayScreen() {
        // Before login, paying is refused with a toast.
        BMApi.bmPay280Activity(Harness.order("order-4", "gems", 600, "hero"), game);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        Harness.login(activity, "alice");
        // 65 'x' characters, a name long enough to be rejected the same way as an empty one.
        String longName = new String(new char[65]).replace('\0', 'x');
        String[][] cases = {
                {"order-5", "", "600", "hero", "商品名称为空或长度超限"},
                {"order-5", longName, "600", "hero", "商品名称为空或长度超限"},
                {"order-5", "gems", "-1", "hero", "商品价格不能为负数"},
                {"", "gems", "600", "hero", "订单号为空或长度超限"},
                {"order-5", "gems", "600", "", "游戏角色名称为空或长度超限"},
        };
        // Each case breaks one field of an otherwise valid order; the toast names that field and
        // no pay screen is queued.
        for (String[] c : cases) {
            BMApi.bmPay280Activity(Harness.order(c[0], c[1], Long.parseLong(c[2]), c[3]), game);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertNull(Harness.openStartedScreen());
        }
        // No listener answer arrives for any rejected order.
        assertNull(game.last());
    }
}
