/*
 * Robolectric tests that drive WebActivity and the home tab's integral-mall page through the
 * shadows of their WebViews. setUp resets MallServer and then builds a fresh WebActivity for a
 * check-in page with a flag and a title. It keeps the activity, its shadow and its WebView for
 * each test. next() waits for the activity to start another one and takes that intent. The tests
 * check the loaded URL and title, link handling, the zenteriaJs bridge (present on the mall page,
 * absent on an outside URL), and the offline banner across the activity's lifecycle.
 */
package cn.zenteria.mobile.isopen.activity.webview;

import static cn.zenteria.mobile.isopen.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.bussiness.js.HtmlClassBussiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * Page loaded in setUp; the first test expects the WebView to load it with the flag extra
     * appended, giving this URL followed by "?loginToken=t".
     */
    private static final String PAGE = "http://mall.example/mserver/page/showCheckinPage_.htm";
    private ActivityController<WebActivity> c;
    private WebActivity a;
    private ShadowActivity sa;
    private WebView web;
    private ShadowWebView sw;

    @Before
    public void setUp() {
        MallServer.reset();
        // The tests read these three extras back: url plus flag as the loaded address, and title
        // as the text of the title bar.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
            .putExtra("url", PAGE).putExtra("flag", "?loginToken=t").putExtra("title", "签到");
        // setup() takes the activity through create, start and resume, so the page has already
        // been asked for when a test begins.
        c = Robolectric.buildActivity(WebActivity.class, in).setup();
        a = c.get();
        sa = shadowOf(a);
        web = (WebView) a.findViewById(R.id.webview);
        sw = shadowOf(web);
    }

    /**
     * peek only waits for a start without using it; getNextStartedActivity then removes it from
     * the shadow's queue, so each call returns a different started intent.
     */
    private Intent next() {
        await(() -> sa.peekNextStartedActivity() != null);
        return sa.getNextStartedActivity();
    }

    @Test
    public void loadsPageWithFlagAndTitleAndLinkOpensNewScreen() {
        assertEquals(PAGE + "?loginToken=t", sw.getLastLoadedUrl());
        assertEquals("签到", ((TextView) a.findViewById(R.id.titlebar_name_tv)).getText().toString());
        // Calling the WebViewClient directly acts as a tapped link; the checks below expect a new
        // WebActivity that carries that URL.
        sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://mall.example/x.htm");
        Intent link = next();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://mall.example/x.htm", link.getStringExtra("url"));
        // After recreate the activity holds exactly one fragment, so restoring the screen must not
        // add a second page fragment.
        assertEquals(1, c.recreate().get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void integralMallTabLoadsItsPage() {
        // Idling the main looper after the tab click lets the tab's pending work run before the
        // WebView is looked up.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        home.findViewById(R.id.bottom_integral_mall_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView page = shadowOf((WebView) home.findViewById(R.id.webview));
        assertEquals("http://mall.example/mserver/page/showIntegralExchangeListPage_.htm", page.getLastLoadedUrl());
        assertNotNull(page.getJavascriptInterface("zenteriaJs"));
    }

    @Test
    public void pageBridgeCallsAct() {
        // The interface registered under zenteriaJs is what page script calls; the test awaits
        // each call's effect instead of asserting it at once.
        HtmlClassBussiness js = (HtmlClassBussiness) sw.getJavascriptInterface("zenteriaJs");
        js.showToastMag("已签到");
        await(() -> "已签到".equals(ShadowToast.getTextOfLatestToast()));
        View top = a.findViewById(R.id.top_layout);
        js.hideTitleBar();
        await(() -> top.getVisibility() == View.GONE);
        js.showTitleBar();
        await(() -> top.getVisibility() == View.VISIBLE);
        // goLogin with an empty argument is expected to start LoginActivity.
        js.goLogin("");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // callTel is expected to open the dialer with an ACTION_DIAL intent and a tel: URI, not to
        // place the call.
        js.callTel("4008001234");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        js.setTitleBar("积分", "0");
        await(() -> "积分".equals(((TextView) a.findViewById(R.id.titlebar_name_tv)).getText().toString()));
        // The last bridge call is expected to end with the activity finishing.
        js.goHistoryBack();
        await(a::isFinishing);
    }

    @Test
    public void outsidePageGetsNoBridge() {
        // An outside URL with no flag and no title.
        Intent in = new Intent(a, WebActivity.class).putExtra("url", "http://outside.test/page.htm");
        WebActivity outside = Robolectric.buildActivity(WebActivity.class, in).setup().get();
        ShadowWebView page = shadowOf((WebView) outside.findViewById(R.id.webview));
        assertEquals("http://outside.test/page.htm", page.getLastLoadedUrl());
        // Unlike the mall page in setUp, this page gets no zenteriaJs interface.
        assertNull(page.getJavascriptInterface("zenteriaJs"));
    }

    @Test
    public void offlineShowsBannerThatOpensWirelessSettings() {
        View banner = a.findViewById(R.id.network_layout);
        assertEquals(View.GONE, banner.getVisibility());
        // A null active network makes the device look offline. The broadcast reaches the
        // activity's receiver once the looper is idled.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Clicking the banner is expected to open the wireless settings screen.
        banner.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, sa.getNextStartedActivity().getAction());
        // No assertion follows. The test passes as long as delivering a connectivity broadcast
        // after destroy throws nothing.
        c.pause().stop().destroy();
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
