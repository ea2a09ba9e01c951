/*
 * Drives the login screen's WebView under Robolectric by taking the page's JavaScript bridge
 * object from the shadow WebView and calling its methods directly, as page script would. Link
 * navigation is simulated by calling the WebViewClient's shouldOverrideUrlLoading, so each URL
 * takes the same decision path as a real tap: load in place, dial, or hand off to a browser. setUp
 * resets the stub mall server before building the activity, so every test starts from fresh server
 * state. Effects that land later, such as the stored member, the title-bar change and history
 * moves, are polled with await instead of being asserted at once.
 */
package cn.zenteria.mobile.isopen.activity.login;

import static cn.zenteria.mobile.isopen.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.bussiness.js.HtmlClassBussiness;
import cn.zenteria.mobile.isopen.model.member.MemberInfoEntity;

import com.adffice.library.dbhelper.DBHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The activity loads this URL on start; the tests expect the WebView to come back to it after
     * the back steps and after links that leave the app.
     */
    private static final String LOGIN = "http://app.example/mserver/page/showLoginPage_.htm";
    private LoginActivity activity;
    private WebView web;
    private ShadowWebView shadow;
    private HtmlClassBussiness js;

    @Before
    public void setUp() {
        MallServer.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        web = (WebView) activity.findViewById(R.id.webview);
        shadow = shadowOf(web);
        // The activity registers its bridge under this name; the cast fails if it registers a
        // different type there.
        js = (HtmlClassBussiness) shadow.getJavascriptInterface("zenteriaJs");
    }

    /**
     * The client's return value is ignored here, because the tests check only what was loaded or
     * which intent was started.
     */
    private void follow(String url) {
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void pageLogsInAndMemberIsKept() {
        assertEquals(LOGIN, shadow.getLastLoadedUrl());
        // Once the token is set, the test waits until the local database holds exactly one member,
        // with the username the stub data gives this token.
        js.setLoginToken("token-zhangsan");
        await(() -> {
            List<MemberInfoEntity> m = DBHelper.getInstance().query(MemberInfoEntity.class);
            return m.size() == 1 && "张三".equals(m.get(0).getUsername());
        });
        assertEquals("token-zhangsan", js.getLoginToken());
    }

    @Test
    public void titleBarAndHistory() {
        View close = activity.findViewById(R.id.titlebar_right_im);
        assertEquals(View.GONE, close.getVisibility());
        js.setTitleBar("注册", "1");
        await(() -> close.getVisibility() == View.VISIBLE);
        assertEquals("注册", ((TextView) activity.findViewById(R.id.titlebar_name_tv)).getText().toString());

        // Three followed links stack a, b and c on top of the start page, and the steps below
        // unwind them one at a time: the bridge goes back to b, the title-bar button to a, the
        // BACK key to the start page, and a last bridge back with no history left finishes the
        // activity.
        follow("http://app.example/a");
        follow("http://app.example/b");
        follow("http://app.example/c");
        js.goHistoryBack();
        await(() -> shadow.getLastLoadedUrl().endsWith("/b"));
        // This step is asserted without await, so the title-bar back must load its URL during the
        // click.
        activity.findViewById(R.id.titlebar_left_im).performClick();
        assertEquals("http://app.example/a", shadow.getLastLoadedUrl());
        // Robolectric's WebView hands no key to its listener
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // A true return means the listener consumed the BACK press instead of letting the activity
        // close.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(LOGIN, shadow.getLastLoadedUrl());
        js.goHistoryBack();
        await(activity::isFinishing);
    }

    @Test
    public void telDialsOutsideLinkOpensBrowserAndOfflineShowsBanner() {
        // A tel: link must start a dial intent carrying the same URI rather than load in the
        // WebView.
        follow("tel:4008001234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // A host other than the app's own opens a view intent for a browser, and the WebView stays
        // on the login page.
        follow("http://outside.test/page.htm");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://outside.test/page.htm", browse.getDataString());
        assertEquals(LOGIN, shadow.getLastLoadedUrl());

        // With the active network cleared, the connectivity broadcast makes the activity see no
        // connection, so the offline banner becomes visible.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> activity.findViewById(R.id.network_layout).getVisibility() == View.VISIBLE);
    }
}
