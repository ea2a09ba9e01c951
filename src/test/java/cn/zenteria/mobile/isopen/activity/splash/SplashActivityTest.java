/*
 * Each test builds a SplashActivity against the reset stub server and waits either for the
 * activity it starts or for the upgrade dialog it shows. prompt offers server version code 2 with
 * the given lowest supported code, so 1 gives an optional prompt and 2 a forced one. opensDownload
 * then presses the positive button and checks that the APK URL is opened and the splash finishes.
 * The last test serves a hand-built pack and checks that none of it reaches the image folder.
 */
package cn.zenteria.mobile.isopen.activity.splash;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static cn.zenteria.mobile.isopen.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;
import cn.zenteria.mobile.isopen.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.MallServer;

/** Upgrade prompt on launch (none, optional, forced) and the start-image pack's entries. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String APK = "http://mall.example/download/new.apk";
    private SplashActivity splash;

    @Before
    public void setUp() {
        MallServer.reset();
    }

    /**
     * Polls until the splash starts an activity and returns its class name; the array lets the
     * lambda store the intent.
     */
    private String next() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private AlertDialog prompt(int lowestCode) {
        MallServer.setVersions(2, "2.0", lowestCode, "新功能", APK);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog appears only after the version request completes, hence the wait.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void opensDownload(AlertDialog dialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click handler before the intent and the finishing
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(APK), view.getData());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noUpgradeNoPrompt() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next();
        // With no newer version there is no dialog at all while the splash moves on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionalLaterGoesOn() {
        AlertDialog dialog = prompt(1);
        assertEquals("暂不更新", dialog.getButton(BUTTON_NEGATIVE).getText());
        // Declining lets the launch continue to the start-image pager of the default stub pack.
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(ViewPagerActivity.class.getName(), next());
    }

    @Test
    public void optionalUpdateNowOpensUrl() {
        AlertDialog dialog = prompt(1);
        assertEquals("立即更新", dialog.getButton(BUTTON_POSITIVE).getText());
        opensDownload(dialog);
    }

    @Test
    public void forcedOffersOnlyForcedUpgrade() {
        AlertDialog dialog = prompt(2);
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals("强制升级", dialog.getButton(BUTTON_POSITIVE).getText());
        opensDownload(dialog);
    }

    @Test
    public void packLeavingItsFolderIsNotUnpacked() throws Exception {
        // The pack is built in memory from two one-byte entries: a plain image and one whose name
        // steps out of the target folder with ../.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[] {"start_1.png", "../evil.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
        }
        MallServer.setStartImagePack(zip.toByteArray());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Such a pack is rejected as a whole: the splash goes home, and neither the escaping file
        // nor the plain entry is written under images_res.
        assertEquals(HomeTabActivity.class.getName(), next());
        File dir = new File(Utils.getDiskCachePath(splash, "appImages"), "images_res");
        assertFalse(new File(dir, "evil.png").exists());
        assertFalse(new File(dir, "zip/start_1.png").exists());
    }
}
