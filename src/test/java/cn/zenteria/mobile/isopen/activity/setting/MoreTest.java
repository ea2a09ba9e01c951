/*
 * Tests the settings list in two hosts: the more tab inside HomeTabActivity and the standalone
 * MoreActivity. The list helper checks the same four rows in both hosts, and that rows 0, 1 and 3
 * open web pages whose URLs differ only by host. Row 2 behaves differently: the tab starts the
 * version screen, while MoreActivity checks for updates itself against the stub server. dials
 * checks that tapping a phone view starts a dial intent for the expected number.
 */
package cn.zenteria.mobile.isopen.activity.setting;

import static cn.zenteria.mobile.isopen.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * The row labels in display order; each row's index is its index in this array.
     */
    private static final String[] NAMES = {"使用帮助", "链接微信平台", "版本更新", "意见反馈"};

    @Before
    public void setUp() {
        MallServer.reset();
    }

    /** Checks the four rows, opens the three pages from them and returns the list. */
    private ListView list(Activity a, String host, String helpTitle) {
        ListView lv = (ListView) a.findViewById(R.id.setting_lv);
        assertEquals(4, lv.getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(NAMES[i], ((TextView) lv.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        // Each entry holds a row index, the page name in the URL and the expected title. The help
        // title is passed in because the tab sends an empty title where MoreActivity sends the row
        // label.
        String[][] pages = {{"0", "helpPage_", helpTitle}, {"1", "linkToWeixinPage_", NAMES[1]},
            {"3", "showFeedbackPage_", NAMES[3]}};
        for (String[] p : pages) {
            // The view argument is null, so the host's item listener must use only the position.
            lv.performItemClick(null, Integer.parseInt(p[0]), 0);
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://" + host + "/mserver/page/" + p[1] + ".htm", web.getStringExtra("url"));
            assertEquals(p[2], web.getStringExtra("title"));
        }
        return lv;
    }

    private void dials(Activity a, int id, String number) {
        a.findViewById(id).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void moreTabOpensPagesAndVersionScreenAndDials() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // Switching to the more tab builds its list, and idling lets it inflate before the lookup.
        home.findViewById(R.id.bottom_more_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list(home, "app.example", "").performItemClick(null, 2, 0);
        assertEquals(VersionInfoActivity.class.getName(),
            shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The tab dials from a different view and a different number than MoreActivity does.
        dials(home, R.id.tel_tv, "01000000000");
    }

    @Test
    public void moreActivityChecksVersionInPlaceAndDials() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ListView lv = list(more, "mobile.example", NAMES[0]);
        lv.performItemClick(null, 2, 0);
        await(() -> ShadowToast.getLatestToast() != null);
        // With the stub server's default versions there is no update, so only a toast appears.
        // After setVersions offers code 2, the same row shows a dialog instead.
        assertEquals("已是最新版本!", ShadowToast.getTextOfLatestToast());
        MallServer.setVersions(2, "2.0", 1, "新版", "http://mall.example/a.apk");
        lv.performItemClick(null, 2, 0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dials(more, R.id.tel_iv, "4000000000");
    }
}
