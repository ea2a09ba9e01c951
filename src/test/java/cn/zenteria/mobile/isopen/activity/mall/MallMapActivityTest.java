/*
 * Tests the mall map screen, which is reached through the login page's JavaScript bridge: guide
 * calls startBaiduGuide there and captures the intent it starts, and open builds the map activity
 * from that intent. Location updates are fed in through the shadow LocationManager. The main
 * looper is stepped by hand with runOneTask, idle and idleFor, so the tests can see toasts and map
 * state between the arrival of a location and the end of the route search. The stub server is
 * reset before each test.
 */
package cn.zenteria.mobile.isopen.activity.mall;

import static cn.zenteria.mobile.isopen.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.bussiness.js.HtmlClassBussiness;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class MallMapActivityTest {
    private MallMapActivity map;
    private MapView view;

    @Before
    public void setUp() {
        MallServer.reset();
    }

    /**
     * A new login page is built on every call, and the helper waits until its bridge call starts
     * an activity; the returned intent carries the mall name, the address and the parsed
     * coordinates.
     */
    private Intent guide(String lon, String lat) {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        ((HtmlClassBussiness) shadowOf(web).getJavascriptInterface("zenteriaJs")).startBaiduGuide("万达广场", "人民路1号", lon, lat);
        Intent[] it = new Intent[1];
        await(() -> (it[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(MallMapActivity.class.getName(), it[0].getComponent().getClassName());
        return it[0];
    }

    private void open() {
        // Longitude 121.5 and latitude 31.25 become the mall marker's microdegree GeoPoint of
        // 31250000, 121500000.
        map = Robolectric.buildActivity(MallMapActivity.class, guide("121.5", "31.25")).setup().get();
        view = (MapView) map.findViewById(R.id.mall_mapView);
        // Runs the work the activity posted at startup, so the overlays and the first toast exist
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap() {
        // The title bar's right button is the route request; idling runs whatever the click posts.
        map.findViewById(R.id.titlebar_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arguments come as latitude then longitude, the reverse of guide's longitude then latitude.
     */
    private static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    @Test
    public void pageOpensMallAndNavigateFindsNoRouteBehindRefusedKey() {
        open();
        // Overlay 0 is the mall marker and overlay 1 the device location; after a search that
        // finds no route, exactly these two must remain.
        ItemizedOverlay<?> mall = (ItemizedOverlay<?>) view.getOverlays().get(0);
        assertEquals(new GeoPoint(31250000, 121500000), mall.getItem(0).getPoint());
        MyLocationOverlay me = (MyLocationOverlay) view.getOverlays().get(1);
        assertEquals("万达广场", ((TextView) map.findViewById(R.id.titlebar_name_tv)).getText().toString());
        assertEquals("地址：人民路1号", ((TextView) map.findViewById(R.id.mall_map_address_tv)).getText().toString());
        // The startup toast carries error 300, which this test treats as the refused key that
        // leaves every search without a route.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("error: 300"));

        tap();
        // A tap made before any location waits for one. The first location then starts the search:
        // one task shows the in-progress toast, idling ends with the no-result toast, and the map
        // is centred on 31.0, 121.0 with no route overlay added.
        fix(31.0, 121.0);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("路线获取中...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("抱歉,未找到结果", ShadowToast.getTextOfLatestToast());
        GeoPoint start = new GeoPoint(31000000, 121000000);
        assertEquals(start, view.getMapCenter());
        assertEquals(Arrays.asList(mall, me), view.getOverlays());

        // A later location moves the location overlay within seven idle seconds but leaves the map
        // centre on the first location.
        fix(31.1, 121.1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(31.1, me.getData().latitude, 0);
        assertEquals(start, view.getMapCenter());

        // With a location already known, a second tap adds exactly two toasts, in progress and
        // then no result, without waiting for a new location.
        int toasts = ShadowToast.shownToastCount();
        tap();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("抱歉,未找到结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFixAsksNoRoute() {
        open();
        // With no location ever supplied, a tap followed by seven idle seconds must not show the
        // in-progress toast.
        tap();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(ShadowToast.showedToast("路线获取中..."));
    }

    @Test
    public void fixWhileSearchPendingStartsNoSecondSearch() {
        open();
        int toasts = ShadowToast.shownToastCount();
        tap();
        // Two locations arrive while the tapped search is still waiting. After one task and a
        // second tap the centre is the later one, 31100000, 121100000, and only two toasts were
        // added, so neither the second location nor the second tap started another search.
        fix(31.0, 121.0);
        fix(31.1, 121.1);
        shadowOf(Looper.getMainLooper()).runOneTask();
        tap();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new GeoPoint(31100000, 121100000), view.getMapCenter());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void badNumbersStartMapAtZero() {
        // Text that is not a number yields 0.0 for both extras; the default of 1 passed to
        // getDoubleExtra proves the extras were set rather than left absent.
        Intent it = guide("东经", "");
        assertEquals(0.0, it.getDoubleExtra("longitude", 1), 0);
        assertEquals(0.0, it.getDoubleExtra("latitude", 1), 0);
    }
}
