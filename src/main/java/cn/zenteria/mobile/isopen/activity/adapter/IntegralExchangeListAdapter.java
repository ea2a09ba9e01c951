/*
 * Grid adapter over a product list that shows each product's small image and its score, reusing
 * row views through a holder stored as the view tag. The list is held by reference, so the owner
 * changes it in place and then calls notifyDataSetChanged to refresh the grid.
 */
package cn.zenteria.mobile.isopen.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.base.SampleBaseAdapter;
import cn.zenteria.mobile.isopen.model.adv.ProductEntity;

import java.util.List;

public class IntegralExchangeListAdapter extends SampleBaseAdapter {

	List<ProductEntity> listData;
	LinearLayout.LayoutParams lp;
	public IntegralExchangeListAdapter(Context context, List<ProductEntity> list) {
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
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates layout_score_pro once and caches its two child views in the holder; a
		// recycled row reads them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_score_pro, null);
			holder = new ViewHolder();
			if (convertView != null) {
				holder.ivPic = (ImageView) convertView.findViewById(R.id.score_pro_iv);
				holder.tvName = (TextView) convertView.findViewById(R.id.score_pro_name);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProductEntity info = listData.get(position);
		// A null entry skips binding, so a recycled row keeps whatever it last showed.
		if(info!=null){
			mImageLoader.displayImage(info.getSmallImageUrl(), holder.ivPic, mOptions);
			// The score is appended to an empty string to turn the number into text; for example,
			// a score of 200 shows "200".
			holder.tvName.setText(info.getScore()+"");
		}
		return convertView;
	}
	private class ViewHolder {
		private ImageView ivPic = null;
		private TextView tvName = null;
	}
}
