/*
 * Tests the version screen, which asks the stub server for the current Android version when it is
 * created and answers with a toast, an update dialog or an error toast. open clears the last
 * recorded dialog before building a new activity, so dialog waits for the one that activity shows
 * and not an earlier one. The dialog's buttons are pressed directly, and the main looper is
 * drained so their handlers run before anything is asserted.
 */
package cn.zenteria.mobile.isopen.activity.setting;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static cn.zenteria.mobile.isopen.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoActivityTest {
    private static final String APK = "http://mall.example/download/a.apk";

    @Before
    public void setUp() {
        MallServer.reset();
    }

    private VersionInfoActivity open() {
        // Without this reset, the dialog from an earlier open would satisfy the wait immediately.
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
    }

    private AlertDialog dialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String toast() {
        // The helper returns the latest toast once any toast exists; nothing clears toasts in
        // open, so it only suits a test's first toast.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsVersionNameAndSaysLatest() {
        VersionInfoActivity a = open();
        assertEquals("软件版本：1.0", ((TextView) a.findViewById(R.id.version_tv)).getText().toString());
        assertEquals("已是最新版本!", toast());
        // Each screen open makes exactly one version request.
        assertEquals(1, MallServer.requests("/mserver/getAndroidVersion.bdo"));
    }

    @Test
    public void newerVersionOffersOptionalOrForcedUpdate() {
        // The third argument is the lowest supported code: at 1 the update is optional, and
        // raising it to 2 makes it forced.
        MallServer.setVersions(2, "2.0", 1, "新版", APK);
        VersionInfoActivity a = open();
        AlertDialog d = dialog();
        assertEquals("暂不更新", d.getButton(BUTTON_NEGATIVE).getText().toString());
        // Declining closes the dialog but leaves the screen open.
        click(d, BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        a = open();
        d = dialog();
        assertEquals("立即更新", d.getButton(BUTTON_POSITIVE).getText().toString());
        // Accepting opens the download URL with a view intent and finishes the screen.
        click(d, BUTTON_POSITIVE);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());
        assertTrue(a.isFinishing());

        // With the lowest code at 2, the decline button is hidden and the accept button is
        // relabelled as a forced upgrade.
        MallServer.setVersions(2, "2.0", 2, "新版", APK);
        a = open();
        d = dialog();
        assertEquals(View.GONE, d.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals("强制升级", d.getButton(BUTTON_POSITIVE).getText().toString());
        click(d, BUTTON_POSITIVE);
        assertEquals(APK, shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverErrorToastsItsMessage() {
        // Failing the next request with status 500 makes the screen toast the server-error text.
        MallServer.failNext("/mserver/getAndroidVersion.bdo", 500);
        open();
        assertEquals("服务器异常", toast());
    }
}
