/*
 * Shows the installed version name and checks the server for a newer version when data loads.
 * loadData builds an AppVersionUpdateBuss around the handler and requests version info while a
 * progress dialog is up. The handler receives the reply: on success the entity goes through
 * showResult into update's dialog, and on failure the bundle's message text is shown. Dialog
 * buttons either dismiss the dialog or open the download address in another app and finish this
 * screen.
 */
package cn.zenteria.mobile.isopen.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.base.SampleBaseActivity;
import cn.zenteria.mobile.isopen.bussiness.version.AppVersionUpdateBuss;
import cn.zenteria.mobile.isopen.model.version.AppVersionEntity;
import cn.zenteria.mobile.isopen.utils.AppUtil;

/**
 * 软件版本信息界面
 */
public class VersionInfoActivity extends SampleBaseActivity
{
	/** 版本号 **/
	private TextView versionTv = null;
	
	/** 版本升级动作 **/
	private AppVersionUpdateBuss versionEntityBuss;

	/**
	 * Both handled branches close the progress dialog opened in loadData, so it does not stay on
	 * screen after a reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			/** 获取更新版本信息成功 **/
			case AppVersionUpdateBuss.VERSION_UPDATE_SUCCESS:
				stopProgressDialog();
				AppVersionEntity versionInfo = (AppVersionEntity) msg.obj;
				showResult(versionInfo);
				break;
			
				/** 获取更新版本信息失败 **/
			case -2:
				stopProgressDialog();
				// Failure text is read from the bundle under "msg"; if it is missing or empty, the
				// dialog closes with no toast.
				String sMsg = msg.getData().getString("msg");
				if(!TextUtils.isEmpty(sMsg))
				{
					Toast.makeText(VersionInfoActivity.this, sMsg, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		};
	};
	
	@Override
	protected void init()
	{
		setContentView(R.layout.activity_version_info);

	};

	@Override
	protected void fillView()
	{
		super.fillView();
		versionTv = (TextView) findViewById(R.id.version_tv);

	};

	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
		case R.id.titlebar_left_im:
			finish();
			break;

		default:
			break;
		}

	};

	@Override
	protected void loadData()
	{
		super.loadData();
		setTitle("软件版本");
		setTitleBarStates3();
		mTitlebarLeftIv.setImageResource(R.drawable.title_back_bg);
		versionEntityBuss = new AppVersionUpdateBuss(this, handler);
		/** 获取版本名称 **/
		PackageInfo info = AppUtil.getAppInfo(this);
		if (info != null)
		{
			String versionName = info.versionName;
			// The check runs only when package info and a non-empty version name exist; otherwise
			// no request is sent and no progress dialog appears.
			if (!TextUtils.isEmpty(versionName))
			{
				versionTv.setText("软件版本：" + versionName);
				/** 版本升级监测 **/
				showProgressDialog(false);
				// The integer code is sent as text, for example 12 becomes "12".
				String versionCode = String.valueOf(info.versionCode);
				/** 版本升级监测接口 **/
				versionEntityBuss.getVersion(versionCode);
			}
		}
	}
	
	private void showResult(AppVersionEntity result)
	{
		if (result != null)
		{
			boolean hasNewVersion = result.getHaveUpgrade();
			// A dialog appears only with a reported upgrade and a non-null address; a null entity
			// gives the same up-to-date toast as "no upgrade".
			if (hasNewVersion && result.getDownloadUrl() != null)
			{ // 有新版本
				update(result);
			}
			else
			{ // 无新版本
				showMessageToast("已是最新版本!");
			}
		}
		else
		{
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
	public void update(final AppVersionEntity version)
	{
		if (version != null)
		{
			// 最新版本号
			String versionNumStr = version.getVersionNum();
			// 描述
			String versionDescriptionStr = version.getDescription();

			// A forced upgrade shows a non-cancelable dialog with one button, so the user cannot
			// leave it except by upgrading.
			if (version.getMustUpgrade())
			{
				new AlertDialog.Builder(VersionInfoActivity.this).setTitle(R.string.app_update_title).setMessage("最新版本: " + versionNumStr + "\n" + versionDescriptionStr).setCancelable(false).setPositiveButton("强制升级", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();

						// An empty address closes the dialog and keeps this screen open.
						if (!TextUtils.isEmpty(version.getDownloadUrl()))
						{
							Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl()));
							startActivity(it);
							finish();
						}
					}
				}).show();
			}
			else
			{
				new AlertDialog.Builder(VersionInfoActivity.this).setTitle(R.string.app_update_title).setMessage("最新版本: " + versionNumStr + "\n" + versionDescriptionStr).setCancelable(false).setNegativeButton("暂不更新", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton("立即更新", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();

						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl()));
						startActivity(it);
						finish();
					}
				}).show();
			}
		}
	}

}
