/*
 * Gives list adapters a context and shared image options: images decode as RGB_565,
 * default_image_s shows while loading and for empty urls, and results are cached in memory and on
 * disk.
 */
package cn.zenteria.mobile.isopen.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import cn.zenteria.mobile.isopen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表Adapter基类
 */
public abstract class SampleBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;

	public SampleBaseAdapter(Context context) {
		mContext = context;
		mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showStubImage(R.drawable.default_image_s)
				.showImageForEmptyUri(R.drawable.default_image_s)
				.cacheOnDisc(true)
				.cacheInMemory(true).build();
	}
}
