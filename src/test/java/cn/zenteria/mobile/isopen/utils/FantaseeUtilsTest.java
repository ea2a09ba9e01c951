/*
 * Checks that checkInternetConnection returns false when offline and sends the given Handler a
 * message with what -2 and a msg text.
 */
package cn.zenteria.mobile.isopen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.zenteria.mobile.isopen.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FantaseeUtilsTest {

    @Test
    public void offlineTellsTheHandler() {
        Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original
                // after handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        };
        TestSupport.offline();
        assertFalse(FantaseeUtils.checkInternetConnection(RuntimeEnvironment.getApplication(), handler));
        // The message reaches the Handler only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, got[0].what);
        assertEquals("网络异常,请检查网络连接!", got[0].getData().getString("msg"));
    }
}
