/*
 * Adapts a list of campaign entries to list rows, each row showing only that campaign's image,
 * loaded with the image loader and display options inherited from SampleBaseAdapter.
 */
package cn.zenteria.mobile.isopen.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.base.SampleBaseAdapter;
import cn.zenteria.mobile.isopen.model.adv.CampaigntEntity;

import java.util.List;

/**
 * 首页活动列表
 */
public class HomeActivityListAdapter extends SampleBaseAdapter {

	/**
	 * Kept by reference, not copied, and read again on every getCount and getView call, so changes
	 * the caller makes to this list show up the next time the list redraws.
	 */
	List<CampaigntEntity> listData;

	public HomeActivityListAdapter(Context context, List<CampaigntEntity> list) {
		super(context);
		listData = list;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a row handed back by the list and inflates layout_activity_list only when none is
		// given; the image view is looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_activity_list, parent, false);
		}
		ImageView activityIv = (ImageView) convertView.findViewById(R.id.activity_iv);
		mImageLoader.displayImage(listData.get(position).getImageUrl(), activityIv, mOptions);
		return convertView;
	}
}
