/*
 * Robolectric tests of ImageLoader.load, which fills an ImageView with a LayerDrawable that holds
 * placeholder, image and error layers. Image decoding is made strict in setUp. Each test awaits
 * the layer it expects: the served bitmap at its size, or the very error drawable that was passed
 * in.
 */
package cn.zenteria.mobile.library.http;

import static cn.zenteria.mobile.isopen.TestSupport.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    private final Canvas screen = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
    /**
     * An opaque red drawable; the missing-image test expects this same instance in layer 2.
     */
    private final Drawable error = new ColorDrawable(0xffff0000);

    @Before
    public void setUp() {
        MallServer.reset();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a page that is no image doesn't decode
    }

    /** The layer (0 placeholder, 1 image, 2 error) of the drawn view; Ion loads when the view is drawn. */
    private Drawable layer(int id) {
        view.draw(screen);
        return ((LayerDrawable) view.getDrawable()).findDrawableByLayerId(id);
    }

    @Test
    public void servedImageGoesIntoTheView() {
        ImageLoader.load(view, new ColorDrawable(0), error, "http://api.example/images/campaign_1.png");
        // A BitmapDrawable alone is not enough. Its bitmap must exist and have the served image's
        // size of 160 by 60.
        await(() -> layer(1) instanceof BitmapDrawable && ((BitmapDrawable) layer(1)).getBitmap() != null
            && ((BitmapDrawable) layer(1)).getBitmap().getWidth() == 160
            && ((BitmapDrawable) layer(1)).getBitmap().getHeight() == 60);
    }

    @Test
    public void missingImageShowsTheErrorImage() {
        ImageLoader.load(view, new ColorDrawable(0), error, "http://api.example/images/missing.png");
        await(() -> layer(2) == error);
    }
}
