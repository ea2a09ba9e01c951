/*
 * Base for pager adapters sharing the image loader; mOptions stays null until a subclass calls
 * imageOptions1, which sets RGB_565 decoding, default_image_s for loading, empty urls and
 * failures, and memory and disk caching. The constructor ignores its context.
 */
package cn.zenteria.mobile.isopen.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;

import cn.zenteria.mobile.isopen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ViewPager Adapter基类
 */
public abstract class SamplePagerAdapter extends PagerAdapter {
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;

	public SamplePagerAdapter(Context context) {
	}

	/** 广告图片的显示设置 */
	protected void imageOptions1() {
		mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showStubImage(R.drawable.default_image_s)
				.showImageForEmptyUri(R.drawable.default_image_s)
				.showImageOnFail(R.drawable.default_image_s)
				.cacheOnDisc(true)
				.cacheInMemory(true).build();
	}
}
