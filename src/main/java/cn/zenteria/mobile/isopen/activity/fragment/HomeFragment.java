/*
 * Builds the home screen. fillView finds the banner pager, product grid, campaign list, entry
 * images and refresh layout in the activity. setListener wires shortcut taps to WebActivity pages.
 * loadData sizes the banner, attaches adapters over empty lists and starts an AdvBuss request.
 * AdvBuss reports back through the handler: on success it stores the ads and fills the banner,
 * grid, campaign list, bottom product strip and three entry images, and on failure it shows the
 * returned message. A swipe refresh repeats the request with a new AdvBuss.
 */
package cn.zenteria.mobile.isopen.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.adapter.AdvsPagerAdapter;
import cn.zenteria.mobile.isopen.activity.adapter.HomeActivityListAdapter;
import cn.zenteria.mobile.isopen.activity.adapter.IntegralExchangeListAdapter;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.base.BaseActivity;
import cn.zenteria.mobile.isopen.base.SampleBaseFragment;
import cn.zenteria.mobile.isopen.bussiness.adv.AdvBuss;
import cn.zenteria.mobile.isopen.model.adv.AdvEntity;
import cn.zenteria.mobile.isopen.model.adv.CampaigntEntity;
import cn.zenteria.mobile.isopen.model.adv.HomeEntity;
import cn.zenteria.mobile.isopen.model.adv.ProductEntity;
import cn.zenteria.mobile.isopen.utils.BtnClickUtils;
import cn.zenteria.mobile.isopen.utils.Utils;
import cn.zenteria.widgets.viewpager.ViewPagerEx;
import cn.zenteria.widgets.viewpagerindicator.CirclePageIndicator;

import com.adffice.library.dbhelper.DBHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */

public class HomeFragment extends SampleBaseFragment implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * This field is replaced on each load and each refresh, and the handler reads stored ads from
	 * whichever instance is current.
	 */
	private AdvBuss advBuss = null;
	private CirclePageIndicator mIndicator;
	private ViewPagerEx mAdvViewPager;
	private GridView integralExchangeGv;
	private LinearLayout bottomScoreproLayout;
	/**
	 * This is the same list object the grid adapter holds, so it is only ever refilled in place.
	 */
	private List<ProductEntity> scoreProductList;
	private IntegralExchangeListAdapter integralExchangeListAdapter;
	/**
	 * This list is shared with the campaign adapter, so a row position in the item click handler
	 * indexes this list directly.
	 */
	private List<CampaigntEntity> campaignList;
	private HomeActivityListAdapter activityListAdapter;
	/**
	 * The inflater is created in loadData and used to inflate the bottom strip items, so
	 * showScoreProduct depends on loadData having run.
	 */
	private LayoutInflater inflater;
	private ScrollView scrollView;
	private ListView activityLv;
	private ImageView homeFashionStoreIv;
	private ImageView homeSupermarketIv;
	private ImageView homeMyLifeIv;
	/** 下拉刷新 */
	private SwipeRefreshLayout mRefreshLayout;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_home, null);
		return view;
	}

	@Override
	protected void fillView() {
		super.fillView();
		// Views are looked up in the host activity's hierarchy, not in the fragment's own view.
		// setListener and loadData use these fields and would meet null fields if this method had
		// not run first.
		scrollView = (ScrollView) getActivity().findViewById(R.id.pagerSv);
		mAdvViewPager = (ViewPagerEx) getActivity().findViewById(
				R.id.home_events_viewpager);
		mAdvViewPager.setAutoStart(true);
		mIndicator = (CirclePageIndicator) getActivity().findViewById(
				R.id.home_events_viewpager_indicator);
		bottomScoreproLayout = (LinearLayout) getActivity().findViewById(
				R.id.bottom_scorepro_layout);
		integralExchangeGv = (GridView) getActivity().findViewById(
				R.id.integral_exchange_gv);
		activityLv = (ListView) getActivity().findViewById(
				R.id.top_activities_lv);

		homeFashionStoreIv = (ImageView) getActivity().findViewById(
				R.id.fashion_stores_iv);
		homeSupermarketIv = (ImageView) getActivity().findViewById(
				R.id.boutique_supermarket_iv);
		homeMyLifeIv = (ImageView) getActivity().findViewById(R.id.my_life_iv);
		mRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(
				R.id.id_swipe_ly);
	}

	@Override
	protected void setListener() {
		super.setListener();
		getActivity().findViewById(R.id.join_us_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.ticket_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.brand_shopping_guide_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.sign_layout).setOnClickListener(this);
		getActivity().findViewById(R.id.fashion_stores_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.boutique_supermarket_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.my_life_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.scorepro_more_tv)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.top_activities_more_tv)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.rl_activities_more)
				.setOnClickListener(this);

		// Campaign rows open the detail page with the campaign id and add the login token only
		// when getMemberLogin returns a non-empty value. For example, id 7 with token abc gives
		// "?cid=7&loginToken=abc", and id 7 with no token gives "?cid=7".
		activityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				String url = "http://mall.example/mserver/page/showMallActivityDetailPage_.htm";
				intent.putExtra("url", url);
				CampaigntEntity entity = campaignList.get(position);
				String loginToken = getMemberLogin();
				if(!TextUtils.isEmpty(loginToken)){
					String flag = "?cid="+ entity.getId()
							+"&loginToken="+loginToken;
					intent.putExtra("flag", flag);
				}else{
					String flag = "?cid="+ entity.getId();
					intent.putExtra("flag", flag);
				}
				startActivity(intent);
			}
		});

	}

	@Override
	protected void loadData() {
		super.loadData();

		// The banner is one third as tall as it is wide; for example, a width of 1080 gives a 1080
		// by 360 pager.
		int height = width / 3;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		mAdvViewPager.setLayoutParams(lp);

		// The adapters start on empty lists that the handler fills later, so the grid and the list
		// are bound before any data arrives.
		scoreProductList = new ArrayList<ProductEntity>();
		integralExchangeListAdapter = new IntegralExchangeListAdapter(
				getActivity(), scoreProductList);
		integralExchangeGv.setAdapter(integralExchangeListAdapter);

		campaignList = new ArrayList<CampaigntEntity>();
		activityListAdapter = new HomeActivityListAdapter(getActivity(),
				campaignList);
		activityLv.setAdapter(activityListAdapter);

		inflater = LayoutInflater.from(getActivity());
		// These options replace the inherited ones for this fragment's own image loads, meaning
		// the entry images and the bottom strip. They decode as RGB_565, show a placeholder while
		// loading or for an empty URI, and cache on disk and in memory.
		mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.showStubImage(R.drawable.default_image_s)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_image_s)
				// 设置图片Uri为空或是错误的时候显示的图片
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true).build();
		scrollView.smoothScrollTo(0, 0);
		// 刷新
		mRefreshLayout.setOnRefreshListener(this);
		// 设置进度条的颜色主题,最多能设置四种
		mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		((BaseActivity) getActivity()).showProgressDialog(false, "加载中...");
		// The progress dialog is shown before the request, and both handler branches stop it and
		// end the refresh indicator.
		advBuss = new AdvBuss(getActivity(), handler);
		advBuss.findAdvertisements();
	}

	@Override
	public void onClick(View v) {
		// A single Intent is reused; each case sets the target class only when it opens a page.
		Intent intent = new Intent();
		getMemberLogin();
		switch (v.getId()) {
		case R.id.my_life_layout:
			// Every case checks isFastDoubleClick first, so a rapid second tap does nothing.
			if (!BtnClickUtils.isFastDoubleClick()) {
				intent.setClass(getActivity(), WebActivity.class);
				String mylife_url = "http://mall.example/mserver/page/showMyLifePage_.htm";
				intent.putExtra("url", mylife_url);
				intent.putExtra("title", getString(R.string.my_life));
				startActivity(intent);
			}
			break;
		case R.id.brand_shopping_guide_layout:
			if (!BtnClickUtils.isFastDoubleClick()) {
				intent.setClass(getActivity(), WebActivity.class);
				String brand_url = "http://mall.example/mserver/page/showBrandListPage_.htm";
				intent.putExtra("url", brand_url);
				intent.putExtra("title", "品牌导购");
				startActivity(intent);
			}
			break;
		case R.id.sign_layout:
			if (!BtnClickUtils.isFastDoubleClick()) {
				String signUrl = "http://mall.example/mserver/page/showCheckinPage_.htm";
				// Check-in goes through memberLoginJump instead of starting WebActivity directly,
				// passing the token query and the title.
				String flag = "?loginToken="+getMemberLogin();
				memberLoginJump(getActivity(), signUrl,flag, "签到");
			}

			break;
		case R.id.ticket_layout:
			if (!BtnClickUtils.isFastDoubleClick()) {
				// The ticket entry only shows a toast.
				showMessageToast("功能开发升级中，敬请期待...");
			}
			break;
		case R.id.join_us_layout:
			if(!BtnClickUtils.isFastDoubleClick()){
				intent.setClass(getActivity(), WebActivity.class);
				String joinus = "http://mall.example/mserver/page/showJoinUsPage_.htm";
				intent.putExtra("url", joinus);
				intent.putExtra("title", getString(R.string.join_us));
				startActivity(intent);
			}
			break;

		// Fashion stores and the boutique supermarket open the same mall page and differ only in
		// the businessModel query, which is MALL here.
		case R.id.fashion_stores_layout:
			if (!BtnClickUtils.isFastDoubleClick()) {
				intent.setClass(getActivity(), WebActivity.class);
				String fashion_url = "http://mall.example/mserver/page/showMallPage_.htm";
				intent.putExtra("url", fashion_url);
				String flag = "?businessModel=MALL";
				intent.putExtra("flag", flag);
				intent.putExtra("title", "");
				startActivity(intent);
			}
			break;
		// This case uses the same page as fashion stores, with businessModel set to SUPERMARKET.
		case R.id.boutique_supermarket_layout:
			if (!BtnClickUtils.isFastDoubleClick()) {
				intent.setClass(getActivity(), WebActivity.class);
				String boutique_url = "http://mall.example/mserver/page/showMallPage_.htm";
				intent.putExtra("url", boutique_url);
				String flag = "?businessModel=SUPERMARKET";
				intent.putExtra("flag", flag);
				intent.putExtra("title", "");
				startActivity(intent);
			}
			break;
		case R.id.scorepro_more_tv:
			if (!BtnClickUtils.isFastDoubleClick()) {
				intent.setClass(getActivity(), WebActivity.class);
				String scorepro_url = "http://mall.example/mserver/page/showIntegralExchangeListPage_.htm";
				intent.putExtra("url", scorepro_url);
				intent.putExtra("title", "");
				startActivity(intent);
			}
			break;

		// Both the row and its text open the activity list page.
		case R.id.rl_activities_more:
		case R.id.top_activities_more_tv:
			if (!BtnClickUtils.isFastDoubleClick()) {
				intent.setClass(getActivity(), WebActivity.class);
				String activity_url = "http://mall.example/mserver/page/showMallActivityListPage_.htm";
				intent.putExtra("url", activity_url);
				intent.putExtra("title", "");
				startActivity(intent);
			}
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results can arrive after the fragment is detached; with no activity the view and
			// dialog calls would fail, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// -2 is the failure code handled here. The error text comes from the "msg" bundle
			// entry and is shown as a toast only when it is non-empty.
			case -2:
				mRefreshLayout.setRefreshing(false);
				// 数据异常
				((BaseActivity) getActivity()).stopProgressDialog();
				// 得到数据
				String sMsg = msg.getData().getString("msg");
				if (!TextUtils.isEmpty(sMsg)) {
					showMessageToast(sMsg);
				}
				break;
			case AdvBuss.FIND_ADVERTISEMENTS_SUCCESS:
				mRefreshLayout.setRefreshing(false);
				// 数据请求成功
				((BaseActivity) getActivity()).stopProgressDialog();
				// 得到数据
				HomeEntity homeEntity = (HomeEntity) msg.obj;
				if (homeEntity != null) {
					// 广告数据
					assembleAdvData(homeEntity.getAdvertisementList());
					// The ads are stored or cleared first, and the banner is then filled from
					// advBuss.getAdvLocal instead of straight from the response.
					showData(advBuss.getAdvLocal());
					// 首页积分超市数据
					showIntegralExchange(homeEntity.getSocreProductList());
					// 首页活动数据
					showActivity(homeEntity.getCampaigntList());

					// 底部更多商品数据
					showScoreProduct(homeEntity.getSocreProductList());

					setImageViewUrl(homeEntity.getBaiHuoImageUrl(),
							homeEntity.getChaoShiImageUrl(),
							homeEntity.getShengHuoImageUrl());
				}
				break;
			}
		}
	};

	/**
	 * Expects at least three URLs, in the order fashion store, supermarket, my life; with fewer,
	 * indexing the array throws ArrayIndexOutOfBoundsException.
	 */
	private void setImageViewUrl(String... url) {
		mImageLoader.displayImage(url[0], homeFashionStoreIv, mOptions);
		mImageLoader.displayImage(url[1], homeSupermarketIv, mOptions);
		mImageLoader.displayImage(url[2], homeMyLifeIv, mOptions);
	}

	private void assembleAdvData(List<AdvEntity> infoList) {

		// A missing or empty ad list deletes every stored AdvEntity row inside one transaction;
		// otherwise updateAdvLocal receives the new list.
		if (infoList == null || infoList.size() == 0) {
			DBHelper dbHelper = DBHelper.getInstance();
			dbHelper.beginTransaction();
			dbHelper.delete(AdvEntity.class);
			dbHelper.setTransactionSuccessful();
			dbHelper.endTransaction();

		} else {
			advBuss.updateAdvLocal(infoList);
		}
	}

	private void showData(List<AdvEntity> list) {
		if (null != list && list.size() > 0) {
			showAdvertisement(list);
		} else {
			// With no ads, the pager's child views are removed instead of a new adapter being set.
			mAdvViewPager.removeAllViews();
		}
	}

	/**
	 * @Description : 广告
	 * @param advsList
	 */
	private void showAdvertisement(List<AdvEntity> advsList) {
		if (advsList.size() > 0) {
			// The dot indicator is hidden for a single ad and shown for two or more; a fresh
			// adapter is built on every load.
			if (advsList.size() < 2) {
				mIndicator.setVisibility(View.GONE);
			} else {
				mIndicator.setVisibility(View.VISIBLE);
			}
			AdvsPagerAdapter adapter = new AdvsPagerAdapter(getActivity(),
					advsList);
			mAdvViewPager.setAdapter(adapter);
			mIndicator.setViewPager(mAdvViewPager);
		}
	}

	// 首页兑换数据
	private void showIntegralExchange(List<ProductEntity> list) {
		// A null or empty list returns early and keeps the previous items. Otherwise the shared
		// list is refilled in place so the adapter sees the change.
		if (null == list || !(list.size() > 0)) {
			return;
		}
		scoreProductList.clear();
		scoreProductList.addAll(list);
		integralExchangeListAdapter.notifyDataSetChanged();
		Utils.setHeightOfAllRows(integralExchangeGv);

	}

	// 首页活动数据
	private void showActivity(List<CampaigntEntity> list) {
		if (null == list || !(list.size() > 0)) {
			return;
		}
		campaignList.clear();
		campaignList.addAll(list);
		activityListAdapter.notifyDataSetChanged();
		Utils.setHeightOfAllRows(activityLv);
	}

	/**
	 * 更多的商品（推荐的）
	 * 
	 * @param scoreProductList
	 */
	protected void showScoreProduct(ArrayList<ProductEntity> scoreProductList) {

		// Sets the side of each square image: width minus 49dp, divided by 3.5, truncated to an
		// int. For example, width 1080 with dip2px(49) returning 147 gives 933 / 3.5 = 266.57, so
		// 266 px.
		int imageWidth = (int) ((width - dip2px(49)) / 3.5);
		if (scoreProductList != null && scoreProductList.size() > 0) {
			int size = scoreProductList.size();
			ProductEntity productEntity;
			View view;
			// Old items are cleared only when the new list is non-empty; a null or empty list
			// leaves the strip unchanged.
			bottomScoreproLayout.removeAllViews();
			for (int i = 0; i < size; i++) {
				productEntity = scoreProductList.get(i);
				// Only the last item is flagged, so it is the only one drawn without a divider.
				view = getScoreProView(productEntity, i == size - 1, imageWidth);
				bottomScoreproLayout.addView(view);
			}
		}
	}

	private View getScoreProView(final ProductEntity productEntity, boolean isLast,
			int imageWidth) {

		View view = inflater.inflate(R.layout.layout_score_pro, null);
		TextView nameTv = (TextView) view.findViewById(R.id.score_pro_name);
		ImageView imageview = (ImageView) view.findViewById(R.id.score_pro_iv);
		View splitView = view.findViewById(R.id.split_view);
		// Both branches bind the image and the score and size the image as an imageWidth square
		// with 5dp side margins and 10dp top and bottom margins. The last item hides the divider;
		// every other item sizes it 1dp wide and imageWidth tall.
		if (isLast) {
			mImageLoader.displayImage(productEntity.getImageUrl(), imageview,
					mOptions);
			nameTv.setText(productEntity.getScore() + " ");
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					imageWidth, imageWidth);
			lp1.setMargins(dip2px(5), dip2px(10), dip2px(5), dip2px(10));
			imageview.setLayoutParams(lp1);
			splitView.setVisibility(View.GONE);
		} else {
			mImageLoader.displayImage(productEntity.getImageUrl(), imageview,
					mOptions);
			nameTv.setText(productEntity.getScore() + " ");
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					imageWidth, imageWidth);

			lp1.setMargins(dip2px(5), dip2px(10), dip2px(5), dip2px(10));
			imageview.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					dip2px(1), imageWidth);

			lp2.setMargins(0, dip2px(10), 0, dip2px(10));
			splitView.setLayoutParams(lp2);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follows the same token rule as campaign rows, using the product id as pid.
				Intent intent = new Intent(getActivity(), WebActivity.class);
				String url = "http://mall.example/mserver/page/showIntegralExchangeDetailPage_.htm";
				intent.putExtra("url", url);
				String loginToken = getMemberLogin();
				if (!TextUtils.isEmpty(loginToken)) {
					String flag = "?pid=" + productEntity.getId() + "&loginToken="
							+ loginToken;
					intent.putExtra("flag", flag);
				} else {
					String flag = "?pid=" + productEntity.getId();
					intent.putExtra("flag", flag);
				}
				startActivity(intent);
			}
		});
		return view;
	}
	
	// 重新刷新
	@Override
	public void onRefresh() {
		((BaseActivity) getActivity()).showProgressDialog(false, "加载中...");
		// A fresh AdvBuss replaces the field, so the success branch reads stored ads from this
		// newest instance.
		advBuss = new AdvBuss(getActivity(), handler);
		advBuss.findAdvertisements();
	}

}
