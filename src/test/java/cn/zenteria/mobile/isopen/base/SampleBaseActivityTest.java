/*
 * Robolectric tests of SampleBaseActivity, run through a LoginActivity that is built after
 * MallServer is reset. They cover its login gate memberLoginJump and the login token it shares
 * with the page bridge. jump() calls the gate with a fixed URL, flag and title and returns the
 * activity it started.
 */
package cn.zenteria.mobile.isopen.base;

import static cn.zenteria.mobile.isopen.TestSupport.login;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.bussiness.js.HtmlClassBussiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class SampleBaseActivityTest {
    private static final String URL = "http://app.example/card.htm";
    private SampleBaseActivity activity;

    @Before
    public void setUp() {
        MallServer.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Intent jump() {
        activity.memberLoginJump(activity, URL, "?loginToken=t1", "我的会员卡");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginGateOpensPageWhenLoggedInElseLogin() {
        // Before login the gate starts LoginActivity. After TestSupport.login the same call starts
        // WebActivity and passes url, flag and title on unchanged.
        assertEquals(LoginActivity.class.getName(), jump().getComponent().getClassName());
        login("t1");
        Intent web = jump();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(URL, web.getStringExtra("url"));
        assertEquals("?loginToken=t1", web.getStringExtra("flag"));
        assertEquals("我的会员卡", web.getStringExtra("title"));
    }

    @Test
    public void tokenKeptByPageIsReadByScreensAndLogoutClearsIt() {
        // The bridge is built on this activity with a null second argument. A token it sets is
        // read back by getMemberLogin, and memberLogout empties it for both sides.
        HtmlClassBussiness page = new HtmlClassBussiness(activity, null);
        assertEquals("", page.getLoginToken());
        page.setLoginToken("token-lisi");
        assertEquals("token-lisi", activity.getMemberLogin());
        activity.memberLogout();
        assertEquals("", page.getLoginToken());
        assertEquals("", activity.getMemberLogin());
    }
}
