/*
 * Robolectric tests for the member tab of HomeTabActivity: login gating, the member entries and
 * their token flag, logout clearing the cached member, the message for an unknown token, and
 * avatar replacement. open builds the activity, taps the member tab and idles. tapForResult taps a
 * view and returns the intent it started for result, consuming it from the ShadowActivity. Every
 * test starts with MallServer reset.
 */
package cn.zenteria.mobile.isopen.activity.fragment;

import static cn.zenteria.mobile.isopen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.model.member.MemberInfoEntity;

import com.adffice.library.dbhelper.DBHelper;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterFragmentTest {
    private HomeTabActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        MallServer.reset();
    }

    private void open() {
        activity = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        shadow = shadowOf(activity);
        tap(view(R.id.bottom_member_layout));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Intent tapForResult(int id) {
        tap(view(id));
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void loginShowsMemberEntriesGoThroughGateLogoutClears() {
        open();
        // Logged out, both the avatar and the login image open LoginActivity for a result.
        assertEquals(LoginActivity.class.getName(), tapForResult(R.id.member_icon).getComponent().getClassName());
        Intent toLogin = tapForResult(R.id.member_login_iv);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The token is stored before the result is delivered, so the reload triggered by the
        // result uses it; -1 is RESULT_OK.
        login("token-zhangsan");
        shadow.receiveResult(toLogin, -1, null);
        await(() -> "张三".equals(text(R.id.member_name_tv)));
        assertEquals("我的余额：128.50", text(R.id.member_col_brand_tv));
        assertEquals("我的积分：2360.00", text(R.id.member_integral_num_tv));
        pictureShown(activity);
        // Exactly one member row is cached after login.
        assertEquals(1, DBHelper.getInstance().query(MemberInfoEntity.class).size());

        // Each of these six entries opens WebActivity whose flag is only the login token.
        for (int id : new int[] { R.id.member_nextstep_iv, R.id.member_card_layout, R.id.member_collect_layout,
            R.id.member_jobs_layout, R.id.member_integral_layout, R.id.member_order_layout }) {
            tap(view(id));
            Intent web = shadow.getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("?loginToken=token-zhangsan", web.getStringExtra("flag"));
        }
        // These four entries each show the same not-yet-available toast; tap clears the click
        // guard, so all four count.
        for (int id : new int[] { R.id.member_others_pay_order_layout, R.id.member_integral_pay_order_layout,
            R.id.member_coupon_layout, R.id.member_gift_exchange_coupon_layout }) {
            tap(view(id));
        }
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("功能开发升级中，敬请期待...", ShadowToast.getTextOfLatestToast());

        // Logout empties the stored login, removes the cached member, hides the name, shows the
        // login image and zeroes the balance.
        tap(view(R.id.submit_bt));
        assertEquals("", activity.getMemberLogin());
        assertTrue(DBHelper.getInstance().query(MemberInfoEntity.class).isEmpty());
        assertEquals(View.GONE, view(R.id.member_name_tv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.member_login_iv).getVisibility());
        assertEquals("我的余额：0.00", text(R.id.member_col_brand_tv));
    }

    @Test
    public void unknownTokenShowsServerMsg() {
        // Stored before open so the first member load already sends this token.
        login("token-nobody");
        open();
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShownAgain() {
        login("token-zhangsan");
        open();
        ImageView icon = pictureShown(activity);
        // Once logged in, the avatar opens the image picker rather than the login screen.
        assertEquals(Intent.ACTION_GET_CONTENT, tapForResult(R.id.member_icon).getAction());
        pickAndCrop(icon, shadow);
        // Right after the crop the rounded picture is gone until the upload's reply is shown
        // again.
        assertFalse(icon.getDrawable() instanceof RoundedDrawable);
        pictureShown(activity);
        // One fetch of the uploaded image path shows the reload went to the server; pickAndCrop
        // emptied the caches first.
        assertEquals(1, MallServer.requests("/images/avatar_1.jpg"));
    }
}
