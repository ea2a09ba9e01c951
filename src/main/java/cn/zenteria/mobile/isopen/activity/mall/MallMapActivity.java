/*
 * Shows a mall on a Baidu map and plans a driving route to it from the device's position. loadData
 * reads the mall coordinates from the launching intent, places a marker there and creates a
 * location client without starting it. A tap on the right title-bar text starts or re-polls
 * location and sets mIsRequest. The next fix in MyLocationListener clears that flag and calls
 * getRoutePlan unless mIsSearching is set, and DrivingResultSearchListener then draws the route or
 * resubmits the search. mIsSearching is shared by the search sender and the result listener so
 * that only one search is outstanding.
 */
package cn.zenteria.mobile.isopen.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.base.BaseApplicition;
import cn.zenteria.mobile.isopen.base.SampleBaseActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MallMapActivity extends SampleBaseActivity {

	private TextView mAddressTv;
	private MapView mMapView;
	/**
	 * Created at construction but left unusable until loadData calls init with the map manager, so
	 * its listener exists only after loadData.
	 */
	private MKSearch mSearch = new MKSearch();
	
	/**
	 * Start and end points are in integer microdegrees, as the GeoPoint constructor takes them;
	 * mStartGeoPoint stays null until the first location fix arrives.
	 */
	private GeoPoint mStartGeoPoint;
	private GeoPoint mEndGeoPoint;
	
	private LocationClient mLocClient;
	private LocationData mLocData = null;
	private MyLocationOverlay mLocationOverlay = null;
	
	MKPlanNode stNode = null;
	MKPlanNode enNode = null;
	/**
	 * True from the moment a driving search is sent until its answer is handled, except while a
	 * retry search is pending.
	 */
	private boolean mIsSearching = false;
	
	private BMapManager mMapManager;
	private boolean mIsRequest = false;//是否手动触发请求定位
	
	@Override
	protected void init() {
		// Reuses the application's manager when one exists; otherwise this activity builds and
		// initialises its own, and GeneralListener reports the outcome.
		BaseApplicition app = (BaseApplicition)this.getApplication();
		if (app.mMapManager == null) {
			mMapManager = new BMapManager(getApplicationContext());
			mMapManager.init(new GeneralListener());
		}else {
			mMapManager = app.mMapManager;
		}
		// The manager is obtained before setContentView inflates the layout that contains the
		// MapView.
		setContentView(R.layout.activity_mall_map);
	}
	
	@Override
	protected void fillView() {
		super.fillView();
		mMapView = (MapView)findViewById(R.id.mall_mapView);
		mAddressTv = (TextView)findViewById(R.id.mall_map_address_tv);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mTitlebarRightTv.setOnClickListener(this);
	}
	
	@Override
	protected void loadData() {
		super.loadData();

		Intent intent = getIntent();

		// Must run before any route search, because getRoutePlan calls drivingSearch on this
		// object.
		mSearch.init(mMapManager, new DrivingResultSearchListener());
		
		// Missing extras default to 0.0, so an intent without coordinates puts the marker at
		// latitude 0, longitude 0.
		double longitude = intent.getDoubleExtra("longitude", 0.0);
		double latitude = intent.getDoubleExtra("latitude", 0.0);
		setMallLocation(longitude, latitude);
		// Only creates and configures the client; nothing is located until searchProcess starts
		// it.
		myLocation();
		
		mTitlebarLeftIv.setImageResource(R.drawable.title_back_bg);
		mTitlebarNameTv.setVisibility(View.VISIBLE);
		mTitlebarNameTv.setText("导航");
		mTitlebarRightIv.setVisibility(View.GONE);
		mTitlebarRightTv.setText("导航");
		mTitlebarRightTv.setVisibility(View.VISIBLE);
		
		setTitle(intent.getStringExtra("title"));
		// The address line keeps its layout text when the extra is null or empty.
		if (!TextUtils.isEmpty(intent.getStringExtra("address"))) {
			mAddressTv.setText("地址："+intent.getStringExtra("address"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if(mMapView!=null){
            mMapView.onSaveInstanceState(outState);
        }

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(mMapView!=null){
            mMapView.onRestoreInstanceState(savedInstanceState);
        }
	}

	@Override
	protected void onResume() {
		if(mMapView!=null){
            mMapView.onResume();
        }
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(mMapView!=null){
            mMapView.onPause();
        }
		super.onPause();
	}

	@Override
	protected void onDestroy() {
        // 退出时销毁定位
        if (mSearch != null){
        	// The search and the location client are stopped before the MapView is destroyed, so
        	// no callback afterwards draws on a destroyed view.
        	mSearch.destory();
        }
        if (mLocClient != null)
            mLocClient.stop();
        if (mMapView != null) {
            mMapView.destroy();
        }
		super.onDestroy();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_im:
			finish();
			break;
		case R.id.titlebar_right_tv:
			searchProcess();
			break;
		}
	}
	
	/**
	 * Depends on myLocation having created mLocClient in loadData. The first tap starts the
	 * client, which then polls; later taps ask for an immediate fix instead.
	 */
	private void searchProcess(){
		if (mLocClient.isStarted()) {
        	mLocClient.requestLocation();
        }else {
        	mLocClient.start();
        }
    	// Marks the next fix as a response to a tap; fixes from the periodic scan leave the map
    	// and the route alone while this is false.
    	mIsRequest = true;
	}
	
	/**
	 * 加载我(定位点)的位置
	 */
	private void myLocation(){
		mLocClient = new LocationClient(this); 
        //注册监听
        mLocClient.registerLocationListener(new MyLocationListener());
        //设置定位选项
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);	//打开Gps
        option.setCoorType("gcj02");	//设置坐标类型
        // After start, a fix arrives about every 3000 ms; each one refreshes mStartGeoPoint and
        // the location overlay.
        option.setScanSpan(3000);
        mLocClient.setLocOption(option);
        
        mLocData = new LocationData();
        // 定位图层初始化
        mLocationOverlay = new MyLocationOverlay(mMapView);
        //设置定位数据
        mLocationOverlay.setData(mLocData);
        //开启指南针
        mLocationOverlay.enableCompass();
        //添加定位图层
        mMapView.getOverlays().add(mLocationOverlay);
        //修改定位数据后刷新图层生效
        mMapView.refresh();
	}
	
	/**
	 * 加载商场位置信息
	 * @param longitude
	 * @param latitude
	 */
	private void setMallLocation(double longitude, double latitude){
		// Converts degrees to the microdegree ints GeoPoint takes, with the cast truncating, e.g.
		// latitude 31.2304 gives 31230400.
		mEndGeoPoint = new GeoPoint((int)(latitude*1e6), (int)(longitude*1e6));
        
       mMapView.getController().setZoom(18);
       mMapView.getController().setCenter(mEndGeoPoint);
        //创建overlay
        ItemizedOverlay<OverlayItem> mOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable( R.drawable.base_map_mark_a_icon), mMapView );
		OverlayItem mItem = null;

		// 覆盖物1：显示商场位置
		mItem = new OverlayItem(mEndGeoPoint, "覆盖物1", "");
		mItem.setMarker(getResources().getDrawable(R.drawable.base_map_mark_a_icon));
		
		mOverlay.addItem(mItem);
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
	}
	
    private void getRoutePlan(){
    	if(mStartGeoPoint == null) {
    		Toast.makeText(this, "不能获得当前位置...", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if(mEndGeoPoint == null) {
    		Toast.makeText(this, "不能获得目标位置...", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// Set before the search is sent so that further fixes do not start a second search. Each
    	// answer clears it, except one that sends a retry search.
    	mIsSearching = true;
    	stNode = new MKPlanNode();
    	enNode = new MKPlanNode();

        stNode.pt = mStartGeoPoint;
        enNode.pt = mEndGeoPoint;
        // Empty city names are passed because the nodes carry coordinates; the answer comes back
        // asynchronously in onGetDrivingRouteResult.
        mSearch.drivingSearch("", stNode, "", enNode);
        Toast.makeText(this,"路线获取中...", Toast.LENGTH_SHORT).show();
    }
	
	class DrivingResultSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
	    public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
	        // error 0 with a non-null result is handled as success; every other case either
	        // retries or ends the search.
	        if (error == 0 && res != null) {

		        RouteOverlay routeOverlay = new RouteOverlay(MallMapActivity.this, mMapView);
		        // 此处仅展示一个方案作为示例
		        routeOverlay.setData(res.getPlan(0).getRoute(0));
		        // Clearing removes every overlay, including the mall marker and the location
		        // overlay, so only the route remains drawn after a success.
		        mMapView.getOverlays().clear();
		        mMapView.getOverlays().add(routeOverlay);
		        mMapView.refresh();

		        // 移动地图到路线起点
		        mMapView.getController().animateTo(res.getStart().pt);
		        mIsSearching = false;
	        } else if (res!=null && res.getAddrResult().mStartPoiList!=null
	        		&&!res.getAddrResult().mStartPoiList.isEmpty()
	        		&& res.getAddrResult().mEndPoiList!=null && !res.getAddrResult().mEndPoiList.isEmpty()) {
		        // When the search could not resolve the points but returned candidate POIs, the
		        // first start and first end candidate are resubmitted with their cities.
		        // mIsSearching stays true so that fixes arriving meanwhile do not send a parallel
		        // search.
		        try {
		        	MKPoiInfo stPoiInfo = res.getAddrResult().mStartPoiList.get(0);
		            MKPoiInfo enPoiInfo = res.getAddrResult().mEndPoiList.get(0);
		        	stNode = new MKPlanNode();
		            stNode.pt = stPoiInfo.pt;
		            enNode = new MKPlanNode();
		            enNode.pt = enPoiInfo.pt;
			        mSearch.drivingSearch(stPoiInfo.city, stNode, enPoiInfo.city, enNode);
				} catch (Exception e) {
					// Any exception during the retry ends the search so that a later tap can try
					// again.
					mIsSearching = false;
					showMessageToast("抱歉,未找到结果!");
					e.printStackTrace();
				}
	        }else {
	        	// Clearing the flag here re-enables getRoutePlan on the next tap-triggered fix.
	        	mIsSearching = false;
	        	Toast.makeText(MallMapActivity.this, "抱歉,未找到结果", Toast.LENGTH_LONG).show();
			}
	    }

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
		
	}
	
	/**
	 * 管理BMapManager初始化过程
	 *
	 */
	class GeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 网络数据错误
			if (iError == 2) {
				showMessageToast("您的网络出错啦!");
			}
			else if (iError == 3) {
				showMessageToast("输入正确的检索条件!");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 0 is treated as successful key authorisation and any other code as failure, and the
			// code is appended to the message.
			if (iError != 0) {
				showMessageToast("请在检查是否输入正确的授权Key,并检查您的网络连接是否正常！error: "+iError);
			}else {
				showMessageToast("key认证成功!");
			}
		}
		
	}
	
    /**
     * 定位监听
     *
     */
    class MyLocationListener implements BDLocationListener {

        /**
         * Runs on every fix from the periodic scan, so the start point tracks the device even when
         * no route is being requested.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null){
                mLocData.latitude = location.getLatitude();
                mLocData.longitude = location.getLongitude();  
                //如果不显示定位精度圈，将accuracy赋值为0，即可
                mLocData.accuracy = location.getRadius();
                //设置定位朝向
                mLocData.direction = location.getDerect();
                // Same microdegree conversion as for the mall, e.g. longitude 121.4737 gives
                // 121473700.
                mStartGeoPoint = new GeoPoint((int)(mLocData.latitude*1e6), (int)(mLocData.longitude*1e6));
                //更新定位数据
                mLocationOverlay.setData(mLocData);
                
                //更新图层数据，显示位置
                mMapView.refresh();
                
                // The flag is cleared before routing so that later scan fixes do not repeat the
                // pan or the search for a single tap.
                if(mIsRequest) {
                	mIsRequest = false;
                	//手动定位请求时对地图的操作
                	mMapView.getController().animateTo(mStartGeoPoint);
                	mLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
                	
	                // A tap made while a search is outstanding only re-centres the map; the
	                // pending answer still decides the route.
	                if(!mIsSearching) {
	                	getRoutePlan();
	                }
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    } 
}
