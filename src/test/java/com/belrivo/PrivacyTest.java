/*
 * Checks BMApi.privacyAgreementDialog. The dialog's views are found by tag, links in its text
 * start document screens, cancel answers false and closes it, and confirm answers true. Once
 * confirmed, a further call answers true at once without a new dialog; on a finishing activity the
 * call only shows a toast. The last case reads and writes enableJoke settings to check their
 * defaults and that turning ENABLE_RED_AND_WRITE on shows in the "host_per_k" permission flag.
 */
package com.belrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torvenix.sdk.BMApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import joke.plugin.UserAgreementSpan;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private final Harness.Recorder game = new Harness.Recorder("privacy");

    @After
    public void tearDown() {
        Harness.resetSdk();
    }

    private static TextView view(Dialog dialog, String tag) {
        // findViewWithTag searches the whole decor view, so the dialog's views are matched by tag
        // rather than by ID.
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void dialogAsksUntilConfirmed() {
        Activity activity = Harness.gameActivity();
        BMApi.privacyAgreementDialog(activity, game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私协议", view(dialog, "bm_host_privacy_title").getText().toString());

        Spanned content = (Spanned) view(dialog, "bm_host_privacy_tv_content").getText();
        assertTrue(content.toString().contains("请认真阅读《用户协议》及《星海助手联运SDK隐私政策》，您同意"));
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        // The content carries three clickable spans; the first starts an activity whose data is
        // USER_AGREEMENT_URL.
        assertEquals(3, links.length);
        links[0].onClick(view(dialog, "bm_host_privacy_tv_content"));
        Intent document = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(UserAgreementSpan.USER_AGREEMENT_URL, document.getDataString());

        // Cancel answers false and dismisses without storing a choice, so the next call shows a
        // fresh dialog.
        Harness.click(view(dialog, "bm_host_privacy_cancel"));
        assertEquals("privacy privacyAgreement false", game.last());
        assertFalse(dialog.isShowing());

        BMApi.privacyAgreementDialog(activity, game);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        Harness.click(view(again, "bm_host_privacy_confirm"));
        assertEquals("privacy privacyAgreement true", game.last());

        BMApi.privacyAgreementDialog(activity, game);
        // After confirmation no new dialog is shown: the latest is still the previous one, and
        // true comes back directly, making three events in all.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals("privacy privacyAgreement true", game.last());
        assertEquals(3, game.events.size());
    }

    @Test
    public void finishedActivityGetsToastInsteadOfDialog() {
        Activity activity = Harness.gameActivity();
        // A finishing activity is enough for the SDK to refuse the dialog.
        activity.finish();
        BMApi.privacyAgreementDialog(activity, game);

        assertEquals("隐私协议弹窗无法加载", ShadowToast.getTextOfLatestToast());
        assertTrue(game.events.isEmpty());
    }

    @Test
    public void settingsKeepTheirDefaultsAndTypeFourSharesPermissionFlag() {
        Activity activity = Harness.gameActivity();
        // ENABLE_APPLIST defaults on and ENABLE_RED_AND_WRITE defaults off.
        assertTrue(BMApi.getEnableJoke(activity, BMApi.ENABLE_APPLIST));
        assertFalse(BMApi.getEnableJoke(activity, BMApi.ENABLE_RED_AND_WRITE));

        BMApi.enableJoke(activity, BMApi.ENABLE_APPLIST, false);
        BMApi.enableJoke(activity, BMApi.ENABLE_RED_AND_WRITE, true);

        assertFalse(BMApi.getEnableJoke(activity, BMApi.ENABLE_APPLIST));
        // ENABLE_MAC was never set, so this true is its default.
        assertTrue(BMApi.getEnableJoke(activity, BMApi.ENABLE_MAC));
        // Setting ENABLE_RED_AND_WRITE to true reads back through the permission flag.
        assertTrue(BMApi.getPermissionFlag(activity, "host_per_k"));
    }
}
