/*
 * Robolectric tests for the home tab of HomeTabActivity against MallServer. They cover what the
 * home data shows, how pull-to-refresh replaces the stored ads, the server error message, a reply
 * meant for a screen since recreated, each web link's page, flag and title with and without a
 * login token, and the double-click guard. open builds the activity and waits until the exchange
 * grid has items, so assertions start from loaded data. pull swaps the server's home data, fires
 * the SwipeRefreshLayout's listener directly and waits for a new request and for the spinner to
 * stop.
 */
package cn.zenteria.mobile.isopen.activity.fragment;

import static cn.zenteria.mobile.isopen.TestSupport.await;
import static cn.zenteria.mobile.isopen.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.TestSupport;
import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.model.adv.AdvEntity;

import com.adffice.library.dbhelper.DBHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Each expected url is this prefix plus the page name passed to opens.
     */
    private static final String PAGE = "http://mall.example/mserver/page/";
    /**
     * Request counts under this path tell when a refresh has reached the server.
     */
    private static final String HOME = "/mserver/getHomeData.bdo";
    private HomeTabActivity a;

    @Before
    public void setUp() {
        MallServer.reset();
    }

    private void open() {
        a = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        await(() -> grid().getCount() > 0);
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private AdapterView<?> grid() {
        return (AdapterView<?>) v(R.id.integral_exchange_gv);
    }

    private ViewGroup pager() {
        return (ViewGroup) v(R.id.home_events_viewpager);
    }

    private List<AdvEntity> ads() {
        return DBHelper.getInstance().query(AdvEntity.class);
    }

    /**
     * A picture counts as loaded only when it is a bitmap not created from the placeholder
     * resource.
     */
    private boolean loaded(int id) {
        Drawable d = ((ImageView) v(id)).getDrawable();
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.default_image_s;
    }

    private void pull(String homeJson) {
        // The count is taken before refreshing, so the wait below needs a request made by this
        // refresh.
        int asked = MallServer.requests(HOME);
        MallServer.setHomeData(homeJson);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) v(R.id.id_swipe_ly);
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        await(() -> MallServer.requests(HOME) > asked && !srl.isRefreshing());
    }

    /**
     * Checks the row count and that the last row ends inside the list's measured height, i.e. the
     * list is sized to show every row.
     */
    private View lastRowWithin(int id, int rows) {
        ViewGroup list = (ViewGroup) v(id);
        assertEquals(rows, list.getChildCount());
        View last = list.getChildAt(rows - 1);
        assertTrue(last.getBottom() <= list.getMeasuredHeight());
        return last;
    }

    private void opens(View entry, String page, String flag, String title) {
        // Lists are clicked at position 1 with id 1, their second item.
        if (entry instanceof AdapterView) {
            ((AdapterView<?>) entry).performItemClick(null, 1, 1);
        } else {
            tap(entry);
        }
        // getNextStartedActivity consumes the intent, so each call checks only the one started by
        // this click.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(PAGE + page, i.getStringExtra("url"));
        assertEquals(flag, i.getStringExtra("flag"));
        assertEquals(title, i.getStringExtra("title"));
    }

    @Test
    public void showsServerDataAndKeepsAdsAndRefreshReplacesThem() {
        // Touch mode is set before opening so the check below that the scroll view starts at the
        // top holds.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        open();
        assertEquals(0, v(R.id.pagerSv).getScrollY());
        // Ads from the reply are stored in the database as well as shown; the pager shows one page
        // per ad.
        assertEquals("adv1", ads().get(0).getId());
        assertEquals(3, ads().size());
        assertEquals(3, ((android.support.v4.view.ViewPager) pager()).getAdapter().getCount());
        // With three ads the indicator is visible; after a refresh to a single ad it is hidden.
        assertEquals(View.VISIBLE, v(R.id.home_events_viewpager_indicator).getVisibility());
        assertEquals(4, grid().getCount());
        assertEquals(2, ((AdapterView<?>) v(R.id.top_activities_lv)).getCount());
        assertEquals(4, ((ViewGroup) v(R.id.bottom_scorepro_layout)).getChildCount());
        await(() -> loaded(R.id.fashion_stores_iv) && loaded(R.id.boutique_supermarket_iv) && loaded(R.id.my_life_iv));

        // Single-quoted JSON: one ad, five products and three campaigns replace the first reply.
        pull("{'advertisementList':[{'id':'solo','image':'ad_2.png','smallImage':'ad_2_small.png'}],"
            + "'socreProductList':[{'id':'p1'},{'id':'p2'},{'id':'p3'},{'id':'p4'},{'id':'p5'}],"
            + "'campaigntList':[{'id':'c1'},{'id':'c2'},{'id':'c3'}]}");
        // An extra idle lets the layout pass finish before row positions are measured.
        shadowOf(Looper.getMainLooper()).idle();
        lastRowWithin(R.id.integral_exchange_gv, 5);
        // Each activity row is 120 dp; at density 2 the expected height is 240 px.
        assertEquals(Math.round(120 * a.getResources().getDisplayMetrics().density),
            lastRowWithin(R.id.top_activities_lv, 3).getHeight());
        assertEquals(1, ads().size());
        assertEquals("solo", ads().get(0).getId());
        assertEquals(1, ((android.support.v4.view.ViewPager) pager()).getAdapter().getCount());
        assertEquals(View.GONE, v(R.id.home_events_viewpager_indicator).getVisibility());

        // An empty ad list deletes the stored ads and leaves the pager with no pages.
        pull("{'advertisementList':[]}");
        assertEquals(0, ads().size());
        assertEquals(0, pager().getChildCount());
    }

    @Test
    public void serverErrorShowsItsMsg() {
        // Only the first home request fails, with status 500.
        MallServer.failNext(HOME, 500);
        a = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerToTheScreenBeforeItWasRecreatedIsIgnored() throws InterruptedException {
        // The first home request is answered 300 ms late; recreate makes the new screen send a
        // second one.
        MallServer.delayNext(HOME, 300);
        a = Robolectric.buildActivity(HomeTabActivity.class).setup().recreate().get();
        await(() -> MallServer.requests(HOME) == 2 && grid().getCount() > 0);
        // Sleeping past the delay lets the stale reply arrive, and the idle delivers it; the test
        // passes as long as that raises nothing.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksOpenTheirPagesWithTheTokenWhenLoggedIn() {
        open();
        // Before login these links carry no flag.
        opens(v(R.id.join_us_layout), "showJoinUsPage_.htm", null, a.getString(R.string.join_us));
        opens(v(R.id.brand_shopping_guide_layout), "showBrandListPage_.htm", null, "品牌导购");
        opens(v(R.id.my_life_layout), "showMyLifePage_.htm", null, a.getString(R.string.my_life));
        opens(v(R.id.fashion_stores_layout), "showMallPage_.htm", "?businessModel=MALL", "");
        opens(v(R.id.boutique_supermarket_layout), "showMallPage_.htm", "?businessModel=SUPERMARKET", "");
        opens(v(R.id.scorepro_more_tv), "showIntegralExchangeListPage_.htm", null, "");
        opens(v(R.id.top_activities_more_tv), "showMallActivityListPage_.htm", null, "");
        opens(v(R.id.rl_activities_more), "showMallActivityListPage_.htm", null, "");
        // The first ad page's image opens its advertisement with a null title.
        opens(pager().getChildAt(0).findViewById(R.id.guide_content_iv), "showAdvertisementPage_.htm",
            "?advertisementId=adv1", null);
        AdapterView<?> list = (AdapterView<?>) v(R.id.top_activities_lv);
        View strip = ((ViewGroup) v(R.id.bottom_scorepro_layout)).getChildAt(1);
        opens(list, "showMallActivityDetailPage_.htm", "?cid=c202", null);
        opens(strip, "showIntegralExchangeDetailPage_.htm", "?pid=p1002", null);
        // Check-in needs login, so logged out it opens LoginActivity instead of a page.
        tap(v(R.id.sign_layout));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(v(R.id.ticket_layout));
        assertEquals("功能开发升级中，敬请期待...", ShadowToast.getTextOfLatestToast());

        // The token in preferences is read when each link is built, so later clicks append it,
        // joined with & when the flag already has a query.
        TestSupport.login("token-lisi");
        opens(v(R.id.sign_layout), "showCheckinPage_.htm", "?loginToken=token-lisi", "签到");
        opens(list, "showMallActivityDetailPage_.htm", "?cid=c202&loginToken=token-lisi", null);
        opens(strip, "showIntegralExchangeDetailPage_.htm", "?pid=p1002&loginToken=token-lisi", null);
    }

    @Test
    public void quickSecondClickIsIgnored() throws InterruptedException {
        open();
        // tap clears the guard, so the first click counts; the plain performClick straight after
        // falls within 500 ms and is dropped.
        tap(v(R.id.ticket_layout));
        v(R.id.ticket_layout).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        // After 501 ms the guard has expired and the next click shows a second toast.
        Thread.sleep(501);
        v(R.id.ticket_layout).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
