/*
 * Supplies ad banner pages to a pager. Each page inflates an image layout, loads the entry's small
 * image, and on a tap opens WebActivity with an advertisementId query for that entry. The inflated
 * page is also returned as its key object, so isViewFromObject and destroyItem can match pages to
 * keys by identity.
 */
package cn.zenteria.mobile.isopen.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.base.SamplePagerAdapter;
import cn.zenteria.mobile.isopen.model.adv.AdvEntity;
import cn.zenteria.mobile.isopen.utils.BtnClickUtils;

import java.util.List;

public class AdvsPagerAdapter extends SamplePagerAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<AdvEntity> mAdvsList;
	
	
	public AdvsPagerAdapter(Context c, List<AdvEntity> list) {
		super(c);
		this.mContext = c;
		this.mAdvsList = list;
		mInflater = LayoutInflater.from(mContext);
		imageOptions1();
	}
	
	@Override
	public int getCount() {
		return mAdvsList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page is inflated without a parent, so container.addView below is its only
		// attachment.
		View guide = mInflater.inflate(R.layout.adapter_adv, null);
		ImageView img = (ImageView)guide.findViewById(R.id.guide_content_iv);
		final AdvEntity info = mAdvsList.get(position);
		String imageUrl = info.getSmallImageUrl();
		mImageLoader.displayImage(imageUrl, img, mOptions);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that isFastDoubleClick flags are dropped, so a quick double tap opens one
				// page instead of two.
				if(!BtnClickUtils.isFastDoubleClick()){
					Intent intent = new Intent(mContext, WebActivity.class);
					String url = "http://mall.example/mserver/page/showAdvertisementPage_.htm";
					intent.putExtra("url", url);
					// The flag is a query string built from the entry id; for example, id 12 gives
					// "?advertisementId=12".
					String flag = "?advertisementId="+info.getId();
					intent.putExtra("flag", flag);
					mContext.startActivity(intent);
				}
			}
		});
		container.addView(guide);
		return guide;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
