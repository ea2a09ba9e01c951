/*
 * Tests the QR scan screen with the camera running under Robolectric's shadows. setUp builds the
 * activity and then calls surfaceCreated on every callback of the preview's fake surface holder,
 * because no real surface is ever created; the activity gets its camera and starts the preview
 * from that call. frame paints an NV21 preview buffer, optionally holding a QR code, and deliver
 * hands it to whichever preview callback the activity set last, as a phone's camera would.
 */
package cn.zenteria.mobile.isopen.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private ScanActivity scan;
    private SurfaceHolder holder;
    private Camera cam;

    @Before
    public void setUp() {
        MallServer.reset();
        scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) scan.findViewById(R.id.capture_preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) {
            cb.surfaceCreated(h);
        }
        holder = h;
        // This is read only after surfaceCreated, once the activity holds an open camera.
        cam = scan.getCamera();
    }

    private byte[] frame(String text) throws Exception {
        Camera.Size s = cam.getParameters().getPreviewSize();
        // An NV21 frame is a full-size luma plane followed by a half-size chroma plane, so its
        // length is width × height × 3/2; a 640×480 preview, for example, gives 460800 bytes.
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        // Setting every byte to 255 makes the luma plane plain white, so it contains no code to
        // find.
        Arrays.fill(nv21, (byte) 255);
        if (text != null) {
            // The 300×300 code is drawn as black luma pixels shifted 100 right and 50 down, with
            // pixel x,y written at index (y+50)×width+x+100. The preview must therefore be at
            // least 400 wide and 350 high for the code to fit in the luma plane.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (m.get(x, y)) {
                        nv21[(y + 50) * s.width + x + 100] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Delivers a frame as a phone does: a one-shot callback takes one frame and is dropped. */
    private void deliver(byte[] nv21) {
        // The callback is read from the shadow by reflection because the camera API has no getter
        // for it.
        Camera.PreviewCallback cb = ReflectionHelpers.getField(shadowOf(cam), "previewCallback");
        // It is cleared before the call, so a callback the activity registers inside
        // onPreviewFrame stays in place for the next frame.
        cam.setOneShotPreviewCallback(null);
        cb.onPreviewFrame(nv21, cam);
    }

    @Test
    public void qrFrameOpensItsUrlAndFinishes() throws Exception {
        assertTrue(shadowOf(cam).isPreviewing());
        assertSame(holder, shadowOf(cam).getPreviewDisplay());
        // A blank frame must neither start an activity nor finish the scan, which leaves the
        // activity waiting for another frame.
        deliver(frame(null));
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
        // A frame holding a URL opens it in WebActivity with the scan-details title and then
        // finishes the scan screen.
        deliver(frame("http://app.example/mserver/page/shop.htm?id=7"));
        Intent it = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("http://app.example/mserver/page/shop.htm?id=7", it.getStringExtra("url"));
        assertEquals("扫描详情", it.getStringExtra("title"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backFinishes() {
        // The back button finishes the screen without any scan result.
        scan.findViewById(R.id.capture_back_btn).performClick();
        assertTrue(scan.isFinishing());
    }
}
