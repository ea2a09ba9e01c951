/*
 * Settings "more" screen with a four-row list: three rows open help, platform-link and feedback
 * pages in WebActivity, and one row runs an app version check. fillView creates
 * AppVersionUpdateBuss with the handler field. A row click calls getVersion, and the handler
 * passes a successful reply to showResult, which either shows a toast or calls update to show a
 * forced or optional upgrade dialog. The phone icon dials support through the inherited call
 * method.
 */
package cn.zenteria.mobile.isopen.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.base.SampleBaseActivity;
import cn.zenteria.mobile.isopen.bussiness.version.AppVersionUpdateBuss;
import cn.zenteria.mobile.isopen.model.version.AppVersionEntity;
import cn.zenteria.mobile.isopen.utils.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多界面
 */
public class MoreActivity extends SampleBaseActivity implements AdapterView.OnItemClickListener {
	/** 列表 **/
	private ListView listView = null;
	/**
	 * Icon that dials the support line; its listener is attached in setListener.
	 */
	private ImageView telIv;//电话
	
	/** 版本更新检测 **/
	private AppVersionUpdateBuss versionEntityBuss;

	@Override
	protected void fillView() 
	{
		super.fillView();
		listView = (ListView) findViewById(R.id.setting_lv);
		telIv = (ImageView) findViewById(R.id.tel_iv);
		
		setTitle("更多");
		mTitlebarLeftIv.setImageResource(R.drawable.title_back_bg);
		mTitlebarRightIv.setVisibility(View.GONE);
		// Built with the handler field, which already exists because field initializers run when
		// the activity object is created, so replies from getVersion reach handleMessage below.
		versionEntityBuss = new AppVersionUpdateBuss(this, handler);
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch (v.getId()) 
		{
			// 返回
			case R.id.titlebar_left_im:
				finish();
				break;
	
			default:
				break;
		}
	}

	@Override
	protected void setListener() 
	{
		super.setListener();
		listView.setOnItemClickListener(this);
		
		/** 客服电话 **/
		telIv.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				call("4000000000");
			}
		});
	}

	@Override
	protected void loadData() 
	{
		super.loadData();
		// Each row is a one-entry map keyed "name", which SimpleAdapter binds to R.id.tv in
		// adapter_setting; the order of arr fixes the positions handled in onItemClick.
		List<Map<String, String>> lsmap = new ArrayList<Map<String, String>>();
		String[] arr = { "使用帮助", "链接微信平台", "版本更新", "意见反馈"};
		for (int i = 0; i < arr.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", arr[i]);
			lsmap.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, lsmap,
				R.layout.adapter_setting, new String[] { "name" },
				new int[] { R.id.tv });
		listView.setAdapter(simpleAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Intent intent = new Intent();
		// Positions follow the arr order in loadData: 0 help, 1 platform link, 2 version check, 3
		// feedback.
		switch (position) {
		case 0:

			// 使用帮助
			intent.setClass(this, WebActivity.class);
			intent.putExtra("title", "使用帮助");
			intent.putExtra("url", "http://mobile.example/mserver/page/helpPage_.htm");
			startActivity(intent);
			break;
		case 1:

			// 链接微信平台
			intent.setClass(this, WebActivity.class);
			intent.putExtra("title", "链接微信平台");
			intent.putExtra("url", "http://mobile.example/mserver/page/linkToWeixinPage_.htm");
			startActivity(intent);
			break;
		case 2:
			/** 版本升级监测 **/
			String versionCode = String.valueOf(AppUtil.getAppInfo(this).versionCode);
			/** 版本升级监测接口 **/
			versionEntityBuss.getVersion(versionCode);
			break;
		case 3:
			// 意见反馈
			intent.setClass(this, WebActivity.class);
			intent.putExtra("title", "意见反馈");
			intent.putExtra("url", "http://mobile.example/mserver/page/showFeedbackPage_.htm");
			startActivity(intent);
			
			break;

		case 4:
			// 客户服务
			intent.setClass(this, WebActivity.class);
			intent.putExtra("title", "客户服务");
			intent.putExtra("url", "http://mobile.example/mserver/page/showCustomServicePage.htm");
			startActivity(intent);
			break;
		case 5:
			// 开发者信息
			intent.setClass(this, WebActivity.class);
			intent.putExtra("title", "开发者信息");
			intent.putExtra("url", "http://mobile.example/mserver/page/showDeveloperPage.htm");
			startActivity(intent);
			
			break;

		case 6:
			//清除缓存文件
			clearCacheFolder(new File("/webcache"), System.currentTimeMillis());
			showMessageToast("清除成功");
			break;
		default:
			break;
		}
	}

	/**
	 * Handler bound to the thread that constructs the activity; only the success code is acted on,
	 * and any other code is dropped without user feedback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 获取更新版本信息成功 **/
			case AppVersionUpdateBuss.VERSION_UPDATE_SUCCESS:
				
				AppVersionEntity versionInfo = (AppVersionEntity) msg.obj;
				showResult(versionInfo);
				break;
			default:
				break;
			}
		}
	};

	private void showResult(AppVersionEntity result) 
	{
		// A dialog appears only when an upgrade is reported and the download address is non-null;
		// a null entity and "no upgrade" both give the same up-to-date toast.
		if (result != null) {
			boolean hasNewVersion = result.getHaveUpgrade();
			if (hasNewVersion && result.getDownloadUrl() != null) { // 有新版本
				update(result);
			} else { // 无新版本
				showMessageToast("已是最新版本!");
			}
		} else {
			// 无版本信息
			showMessageToast("已是最新版本!");
		}
	}

	/**
	 * 显示软件更新对话框
	 * 
	 * @param version
	 *            版本信息
	 */
	public void update(final AppVersionEntity version) {
		if (version != null) {
			// 最新版本号
			String versionNumStr = version.getVersionNum();
			// 描述
			String versionDescriptionStr = version.getDescription();

			// Forced upgrades use a non-cancelable dialog with only a positive button, so back or
			// an outside touch cannot dismiss it.
			if (version.getMustUpgrade()) {
				new AlertDialog.Builder(MoreActivity.this)
						.setTitle(R.string.app_update_title)
						.setMessage(
								"最新版本: " + versionNumStr + "\n"
										+ versionDescriptionStr)
						.setCancelable(false)
						.setPositiveButton("强制升级",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();

										// An empty address just closes the dialog and leaves this
										// screen open.
										if (!TextUtils.isEmpty(version
												.getDownloadUrl())) {
											Intent it = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(version
																	.getDownloadUrl()));
											startActivity(it);
											finish();
										}
									}
								}).show();
			} else {
				new AlertDialog.Builder(MoreActivity.this)
						.setTitle(R.string.app_update_title)
						.setMessage(
								"最新版本: " + versionNumStr + "\n"
										+ versionDescriptionStr)
						.setCancelable(false)
						.setNegativeButton("暂不更新",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();

										// Opens the address with ACTION_VIEW in whichever app
										// handles it, then finishes this screen.
										Intent it = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(version
																.getDownloadUrl()));
										startActivity(it);
										finish();
									}
								}).show();
			}
		}
	}

	@Override
	protected void init() 
	{
		setContentView(R.layout.activity_more);
		
	}
	
	/**
	 * 清除缓存文件
	 * 
	 * @param dir
	 *            指定文件夹
	 * @param olderThan
	 *            根据时间清除
	 * @return
	 */
	private int clearCacheFolder(File dir, long olderThan) {
		// Counts every file and directory removed, including those deleted in nested calls.
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// If listFiles returns null for an unreadable directory, the loop throws, and the
				// catch below lets the count so far be returned.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) { // 过滤目录
		                // Recursing first empties the subdirectory so the delete below can remove
		                // it, since File.delete only removes empty directories.
		                deletedFiles += clearCacheFolder(child, olderThan);
		            }
					// Only entries last modified before olderThan are deleted; passing the current
					// time selects everything changed before the call.
					if (child.lastModified() < olderThan) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
}
