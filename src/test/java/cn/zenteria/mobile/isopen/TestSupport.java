package cn.zenteria.mobile.isopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.utils.BtnClickUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Shared by the tests: the server stand-in, waiting for the app's asynchronous work, the login token. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in 15 s");
    }

    /** Keeps a login token as the login page's setLoginToken does. */
    public static void login(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE)
            .edit().putString("loginToken", token).commit();
    }

    /** Clicks past BtnClickUtils' 500 ms guard against double clicks. */
    public static void tap(View v) {
        ReflectionHelpers.setStaticField(BtnClickUtils.class, "lastClickTime", 0L);
        v.performClick();
    }

    /** Taps the avatar, plays the picker (a media store image) and cropper; empties the image caches (they outlive a test) first. */
    public static void pickAndCrop(View avatar, ShadowActivity screen) {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.jpg");
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        Uri image = avatar.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        tap(avatar);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getDataString().matches("file:///.+/DCIM/pick.*\\.jpg"));
        screen.receiveResult(crop, Activity.RESULT_OK,
            new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
    }

    /** Waits until the member avatar shows a loaded (rounded) picture. */
    public static ImageView pictureShown(Activity screen) {
        ImageView icon = (ImageView) screen.findViewById(R.id.member_icon);
        await(() -> icon.getDrawable() instanceof RoundedDrawable);
        return icon;
    }

    /** No active network, as with flight mode on. */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
