/*
 * Tests the member center screen through an ActivityController, so a test can log in before the
 * activity is created, or pause and resume it after logging in. The tap, login and picture helpers
 * come from TestSupport, and tapOpens taps a view and returns the class name of the activity that
 * tap started. The first test follows a logged-out screen through login, each entry row and
 * logout; the second checks that the avatar is picked, cropped, uploaded and shown again.
 */
package cn.zenteria.mobile.isopen.activity.member;

import static cn.zenteria.mobile.isopen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    private ActivityController<MemberCenterActivity> controller;
    private MemberCenterActivity activity;

    @Before
    public void setUp() {
        MallServer.reset();
        controller = Robolectric.buildActivity(MemberCenterActivity.class);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * getNextStartedActivity returns null when the tap started nothing, so this helper then fails
     * with a NullPointerException.
     */
    private String tapOpens(int id) {
        tap(view(id));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginShowsMemberEntriesGoThroughGateLogoutClears() {
        activity = controller.setup().get();
        // While logged out, both the icon and the login image lead to the login activity.
        assertEquals(LoginActivity.class.getName(), tapOpens(R.id.member_icon));
        assertEquals(LoginActivity.class.getName(), tapOpens(R.id.member_login_iv));
        login("token-zhangsan");
        // The activity was created before login, so it is paused and resumed to pick up the new
        // state; the name still arrives later, which is why the test waits.
        controller.pause().resume();
        await(() -> "张三".equals(text(R.id.member_name_tv)));
        assertTrue(text(R.id.member_col_brand_tv).contains("128.5"));
        assertTrue(text(R.id.member_integral_num_tv).contains("2360"));

        // While logged in, each of these five entries opens a web page.
        for (int id : new int[] { R.id.member_others_pay_order_layout, R.id.member_integral_pay_order_layout,
            R.id.member_card_layout, R.id.member_jobs_layout, R.id.member_nextstep_iv }) {
            assertEquals(WebActivity.class.getName(), tapOpens(id));
        }
        // These four entries start nothing, and each shows the same coming-soon toast, which makes
        // the total exactly 4.
        for (int id : new int[] { R.id.member_coupon_layout, R.id.member_gift_exchange_coupon_layout,
            R.id.member_collect_layout, R.id.member_integral_layout }) {
            tap(view(id));
        }
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("功能开发升级中，敬请期待...", ShadowToast.getTextOfLatestToast());

        // Logout empties the stored login and puts the header back in its logged-out state.
        tap(view(R.id.submit_bt));
        assertEquals("", activity.getMemberLogin());
        assertEquals(View.GONE, view(R.id.member_name_tv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.member_login_iv).getVisibility());
        assertEquals(View.GONE, view(R.id.submit_bt).getVisibility());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShownAgain() {
        // Logging in before setup means the very first create already shows the member's picture.
        login("token-zhangsan");
        activity = controller.setup().get();
        ImageView icon = pictureShown(activity);
        pickAndCrop(icon, shadowOf(activity));
        // After the crop the icon no longer holds the image loader's rounded drawable; showing the
        // picture again makes exactly one request for the avatar file.
        assertFalse(icon.getDrawable() instanceof RoundedDrawable);
        pictureShown(activity);
        assertEquals(1, MallServer.requests("/images/avatar_1.jpg"));
    }
}
