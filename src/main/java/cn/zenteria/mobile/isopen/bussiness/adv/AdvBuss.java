/*
 * Loads home screen data from the server and keeps a local copy of advertisements.
 * findAdvertisements posts an empty form and answers through the caller's handler: what
 * FIND_ADVERTISEMENTS_SUCCESS with the HomeEntity in obj, or what -2 with the error text under
 * "msg" in the data bundle, the same shape FantaseeUtils sends when there is no network.
 */
package cn.zenteria.mobile.isopen.bussiness.adv;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zenteria.mobile.isopen.model.adv.AdvEntity;
import cn.zenteria.mobile.isopen.model.adv.HomeEntity;
import cn.zenteria.mobile.isopen.utils.FantaseeUtils;
import cn.zenteria.mobile.library.http.HttpUtils;
import cn.zenteria.mobile.library.http.callback.BaseResponseCallback;
import cn.zenteria.mobile.library.http.exception.HttpUtilsException;
import cn.zenteria.mobile.library.http.response.EntityResponse;

import com.adffice.library.dbhelper.DBHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 首页数据(广告、积分商品、活动)业务类
 */
public class AdvBuss {
	public static final int FIND_ADVERTISEMENTS_SUCCESS = 110;

	private Context context;
	private Handler handler;

	public AdvBuss(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 获取首页数据
	 */
	public void findAdvertisements() {
		// When there is no connection, the -2 message has already been sent and no request is
		// made.
		if (FantaseeUtils.checkInternetConnection(context, handler)) {
			String url = "http://api.example/mserver/getHomeData.bdo";
			final TypeToken<EntityResponse<HomeEntity>> t = new TypeToken<EntityResponse<HomeEntity>>() {};
			HttpUtils.post(context, url, new ArrayList<NameValuePair>(), t, new BaseResponseCallback<EntityResponse<HomeEntity>>() {
				@Override
				public void onCompleted(HttpUtilsException e, EntityResponse<HomeEntity> result) {
					Message msg = Message.obtain();
					if (e == null) {
						msg.what = FIND_ADVERTISEMENTS_SUCCESS;
						msg.obj = result.getObject();
					} else {
						msg.what = -2;
						Bundle bundle = new Bundle();
						bundle.putString("msg", e.getMessage());
						msg.setData(bundle);
					}
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 本地数据库中的广告
	 */
	public List<AdvEntity> getAdvLocal() {
		// Returns every stored AdvEntity row, which is the list last saved by updateAdvLocal.
		return DBHelper.getInstance().query(AdvEntity.class);
	}

	/**
	 * 用新广告替换本地数据库中的广告
	 */
	public void updateAdvLocal(List<AdvEntity> list) {
		DBHelper dbHelper = DBHelper.getInstance();
		// The delete and all inserts share one transaction; an empty list leaves the table empty.
		dbHelper.beginTransaction();
		dbHelper.delete(AdvEntity.class);
		for (AdvEntity entity : list) {
			dbHelper.insert(entity);
		}
		dbHelper.setTransactionSuccessful();
		dbHelper.endTransaction();
	}
}
