/*
 * Sets up process-wide state once at startup: the local database helper, the shared image loader
 * with its default configuration, and a MemberInfoBuss built with the application context and no
 * handler.
 */
package cn.zenteria.mobile.isopen.base;

import android.app.Application;

import cn.zenteria.mobile.isopen.bussiness.member.MemberInfoBuss;

import com.adffice.library.dbhelper.DBHelper;
import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：初始化图片加载器和本地数据库
 */
public class BaseApplicition extends Application {
	public BMapManager mMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		DBHelper.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// MemberInfoBuss.getMemberInfo1(静态)使用的Context，登录页可能先于会员中心打开
		new MemberInfoBuss(this, null);
	}
}
