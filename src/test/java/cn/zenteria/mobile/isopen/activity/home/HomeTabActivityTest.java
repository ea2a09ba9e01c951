/*
 * Robolectric tests for the bottom tab bar of HomeTabActivity. Six parallel arrays, indexed by tab
 * 0 to 3, give each tab's layout, icon, label, selected icon, fragment class and title. assertTab
 * checks that only the tab's fragment is shown and only its label has the main colour. It also
 * checks that its icon uses the selected drawable, and that the title bar shows the centre image
 * on home and the title text on the other tabs. setUp resets MallServer and builds a fresh
 * activity for every test.
 */
package cn.zenteria.mobile.isopen.activity.home;

import static cn.zenteria.mobile.isopen.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.fragment.HomeFragment;
import cn.zenteria.mobile.isopen.activity.fragment.IntegralMallFragment;
import cn.zenteria.mobile.isopen.activity.fragment.MemberCenterFragment;
import cn.zenteria.mobile.isopen.activity.fragment.MoreFragment;
import cn.zenteria.mobile.isopen.activity.qrcode.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {
    private static final int[] LAYOUT = {R.id.bottom_home_layout, R.id.bottom_integral_mall_layout,
        R.id.bottom_member_layout, R.id.bottom_more_layout};
    private static final int[] ICON = {R.id.bottom_home_iv, R.id.bottom_integral_mall_iv, R.id.bottom_member_iv,
        R.id.bottom_more_iv};
    private static final int[] TEXT = {R.id.bottom_home_tv, R.id.bottom_integral_mall_tv, R.id.bottom_member_tv,
        R.id.bottom_more_tv};
    private static final int[] SELECTED = {R.drawable.tab_home_iv_selelcted,
        R.drawable.tab_integral_mallhome_iv_selelcted, R.drawable.tab_member_iv_selelcted,
        R.drawable.tab_more_iv_selelcted};
    private static final Class<?>[] FRAGMENT = {HomeFragment.class, IntegralMallFragment.class,
        MemberCenterFragment.class, MoreFragment.class};
    /**
     * Home has no title text, so entry 0 is never read.
     */
    private static final int[] TITLE = {0, R.string.integralmall, R.string.my_isopen, R.string.more1};

    private ActivityController<HomeTabActivity> controller;
    private HomeTabActivity a;

    @Before
    public void setUp() {
        MallServer.reset();
        controller = Robolectric.buildActivity(HomeTabActivity.class).setup();
        a = controller.get();
    }

    private void assertTab(int tab) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Every fragment added so far must be hidden exactly when it is not the tab's class;
            // the message names the fragment.
            assertEquals(f.getClass().getSimpleName(), f.getClass() != FRAGMENT[tab], f.isHidden());
        }
        // Resources.getColor without a theme still returns the plain colour value.
        int main = a.getResources().getColor(R.color.main_color);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == tab, ((TextView) a.findViewById(TEXT[i])).getCurrentTextColor() == main);
        }
        // Only the selected tab's icon is checked for its selected drawable.
        assertEquals(SELECTED[tab], shadowOf(a.findViewById(ICON[tab]).getBackground()).getCreatedFromResId());
        TextView title = (TextView) a.findViewById(R.id.titlebar_name_tv);
        assertEquals(tab == 0, a.findViewById(R.id.titlebar_center_im).getVisibility() == View.VISIBLE);
        assertEquals(tab == 0, title.getVisibility() == View.GONE);
        if (tab > 0) {
            assertEquals(a.getString(TITLE[tab]), title.getText().toString());
        }
    }

    @Test
    public void eachTabShowsItsPageAndBackReturnsHomeThenAsksBeforeExit() {
        assertTab(0);
        for (int tab = 1; tab < 4; tab++) {
            a.findViewById(LAYOUT[tab]).performClick();
            assertTab(tab);
            // Back from any other tab returns to home rather than leaving.
            a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            assertTab(0);
        }
        // Back on home asks before exiting, shown as a toast.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(a.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagExtraSelectsTab() {
        // The order makes each step switch away from a different tab, ending back on home.
        for (int tab : new int[] {2, 1, 3, 0}) {
            controller.newIntent(new Intent().putExtra("tag", tab));
            assertTab(tab);
        }
    }

    @Test
    public void recreatedScreenKeepsOnePageATab() {
        a.findViewById(LAYOUT[2]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A recreated screen starts on home even though the member tab was open.
        a = controller.recreate().get();
        assertTab(0);
        a.findViewById(LAYOUT[2]).performClick();
        assertTab(2);
        // Two fragments, home and member, show that recreating added no duplicate pages.
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void scanImageOpensScan() {
        // tap clears the click guard so the scan image reacts at once.
        tap(a.findViewById(R.id.titlebar_right_im));
        assertEquals(ScanActivity.class.getName(),
            shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
