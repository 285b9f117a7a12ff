/*
 * Checks what the test application's start leaves behind before any test code runs: one BMApi
 * shared with SdkAdapter, game ID 10086, BMID 0, the plugin package name, the crash handler
 * installed as the default, and a switch-account listener in place.
 */
package com.belrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.quicksdk.apiadapter.bamen.SdkAdapter;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNews280Manange;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        Harness.resetSdk();
    }

    @Test
    public void appStartCreatesSdkForConfiguredGame() {
        assertEquals(TestApplication.class, Harness.app().getClass());
        assertSame(BMApi.instance, SdkAdapter.getInstance().bmApi);
        assertNotNull(BMApi.instance);
        assertEquals(10086, BMApi.getCpGameId());
        assertEquals(0, BMUser.BMID);
        assertEquals("com.torvenix.bamenshenqi.pluginpaysdk", BMApi.pluginPkg);
        // Harness.resetSdk clears this default handler after each test, so a later test's app
        // start can install its own.
        assertSame(MyCrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(BmNews280Manange.switchAccountListener);
    }
}
