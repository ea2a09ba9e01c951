/*
 * Shows a swipeable series of images decoded from local file paths passed in the launching intent,
 * and only the last page shows a button that opens the home tab screen and closes this one. It
 * relies on BaseActivity's hook order: fillView finds the pager before loadData reads the list and
 * sets the adapter.
 */
package cn.zenteria.mobile.isopen.activity.splash;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;
import cn.zenteria.mobile.isopen.base.BaseActivity;

import java.util.List;

/**
 * 启动图片引导页：extra "list" 为下载的启动图片路径，最后一页的按钮进入首页
 */
public class ViewPagerActivity extends BaseActivity {
	private ViewPager mViewPager;
	private List<String> mList;

	@Override
	protected void init() {
		setContentView(R.layout.activity_whatsnew_viewpager);
	}

	@Override
	protected void fillView() {
		super.fillView();
		mViewPager = (ViewPager) findViewById(R.id.new_vp);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		super.loadData();
		// The cast is unchecked, so an extra of the wrong element type fails only when a path is
		// read; the list also decides the page count.
		mList = (List<String>) getIntent().getSerializableExtra("list");
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = LayoutInflater.from(ViewPagerActivity.this).inflate(
						R.layout.adapter_viewpager_item_layout, container, false);
				((ImageView) page.findViewById(R.id.im_pic)).setImageBitmap(BitmapFactory.decodeFile(mList.get(position)));
				View goAppBtn = page.findViewById(R.id.go_app_btn);
				// With three paths, pages 0 and 1 hide the button and page 2 shows it; every page
				// is freshly inflated, so both branches set the visibility.
				if (position == mList.size() - 1) {
					goAppBtn.setVisibility(View.VISIBLE);
					goAppBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(ViewPagerActivity.this, HomeTabActivity.class));
							// Finishing removes the guide, so Back from the home screen does not
							// return here.
							finish();
						}
					});
				} else {
					goAppBtn.setVisibility(View.GONE);
				}
				// The page view itself is the key object, which is why isViewFromObject compares
				// by identity and destroyItem casts it back to a View to remove it.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
