/*
 * Tests the start sequence from SplashActivity. launch builds a new splash each time and waits for
 * the activity it starts, then returns that intent. The stub server is reset only in setUp, so
 * within one test the request counts and the images kept by an earlier launch carry over. The
 * second and third tests depend on this: a first launch downloads and keeps the start-image pack,
 * and later launches reuse it.
 */
package cn.zenteria.mobile.isopen.activity.splash;

import static cn.zenteria.mobile.isopen.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        MallServer.reset();
    }

    private Intent launch() {
        final ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        final Intent[] next = new Intent[1];
        // The array lets the lambda hand the started intent back out of await.
        await(() -> (next[0] = splash.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void newPackIsDownloadedAndShownThenLastPageOpensHome() {
        Intent next = launch();
        assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
        // The default pack yields three images, passed on as the serializable list extra.
        assertEquals(3, ((List<?>) next.getSerializableExtra("list")).size());

        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, next).setup().get();
        ViewPager vp = (ViewPager) pager.findViewById(R.id.new_vp);
        // This jumps to the last page without animation. Only that page's start button is visible,
        // and the loop clicks whichever child shows it, because child order need not match page
        // order.
        vp.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < vp.getChildCount(); i++) {
            View button = vp.getChildAt(i).findViewById(R.id.go_app_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        assertEquals(HomeTabActivity.class.getName(),
            shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pager.isFinishing());
    }

    @Test
    public void sameStampShowsKeptImagesWithoutDownload() {
        launch();
        // The download count after the first launch; a second launch with an unchanged pack must
        // not add to it.
        int downloads = MallServer.requests("/files/start_images.zip");
        Intent next = launch();
        assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(downloads, MallServer.requests("/files/start_images.zip"));
    }

    @Test
    public void serverErrorGoesOnToKeptImagesElseHome() {
        // With no kept images, a failed version request goes straight home. Once a successful
        // launch has kept the images, the same failure still leads to the pager.
        MallServer.failNext("/mserver/getAndroidVersion.bdo", 500);
        assertEquals(HomeTabActivity.class.getName(), launch().getComponent().getClassName());
        launch();
        MallServer.failNext("/mserver/getAndroidVersion.bdo", 500);
        assertEquals(ViewPagerActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void noPackGoesHome() {
        // When the server offers no pack, the splash goes home.
        MallServer.setStartImages(false);
        assertEquals(HomeTabActivity.class.getName(), launch().getComponent().getClassName());
    }
}
