/*
 * Runs the member center screen, which shows the signed-in member's name, balance, points and
 * round avatar, and links to member web pages. On each resume it reads the stored login token; if
 * one is present it asks MemberInfoBuss for the member's data, and the result comes back through
 * the handler, which fills the views. Changing the avatar is a chain of steps: the image picker
 * returns request 1, which opens the cropper; the cropper returns request 2, whose bitmap is
 * written to tempFile and uploaded. After the upload, the member info is fetched again. Logging
 * out clears the token and puts every view back to its logged-out state.
 */
package cn.zenteria.mobile.isopen.activity.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.base.SampleBaseActivity;
import cn.zenteria.mobile.isopen.bussiness.member.MemberInfoBuss;
import cn.zenteria.mobile.isopen.model.member.MemberInfoEntity;
import cn.zenteria.mobile.isopen.utils.BtnClickUtils;
import cn.zenteria.mobile.isopen.utils.upload.FileUpload;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MemberCenterActivity extends SampleBaseActivity {

	private TextView balanceTv, integralTv, memberNameTv, logoutBt;
	
	private ImageView memberIconIv, memberLoginIv, memberNextStepIv;
	
	/**
	 * An empty value means logged out. It is added to web page queries and to the upload URL.
	 */
	private String loginToken;
	
	private MemberInfoBuss memberInfoBuss;
	
	protected DisplayImageOptions mOptions;
	
	/**
	 * Shared by the crop step, which names it as EXTRA_OUTPUT, and the upload step, which writes
	 * the JPEG here before posting it.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	
	@Override
	protected void init() {
		
		// fillView looks up its view ids in this layout, so the layout must be set first.
		setContentView(R.layout.activity_member_center_info);
		
	}

	@Override
	protected void fillView() {
		super.fillView();
		
		setTitle("会员中心");
		
		mTitlebarLeftIv.setImageResource(R.drawable.title_back_bg);
		mTitlebarRightIv.setVisibility(View.GONE);
		
		
		balanceTv = (TextView)findViewById(R.id.member_col_brand_tv);
		integralTv = (TextView)findViewById(R.id.member_integral_num_tv);
		memberNameTv = (TextView)findViewById(R.id.member_name_tv);
		memberIconIv = (ImageView)findViewById(R.id.member_icon);
		memberLoginIv = (ImageView)findViewById(R.id.member_login_iv);
		memberNextStepIv = (ImageView)findViewById(R.id.member_nextstep_iv);
		logoutBt = (TextView)findViewById(R.id.submit_bt);
		
		// The stub image is shown while the avatar loads and for an empty URI. Logout relies on
		// this: it passes "" to show the default image.
		mOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showStubImage(R.drawable.member_default_image)
			.showImageForEmptyUri(R.drawable.member_default_image)
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(dip2px(80.0))) // 设置成圆角图片
			.build();
		
		// handler is a field set when the object is built, so it is already non-null here.
		// onResume needs both this object and the views found above.
		memberInfoBuss = new MemberInfoBuss(this, handler);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read again every time the screen comes back, so returning from LoginActivity shows the
		// member's data without a restart.
		loginToken = getMemberLogin();
		
		// When logged out, only the logout button is hidden here; the login icon and name keep
		// whatever visibility they already have.
		if(!TextUtils.isEmpty(loginToken)) {
			memberInfoBuss.getMemberInfo(loginToken);
			memberLoginIv.setVisibility(View.GONE);
			memberNameTv.setVisibility(View.VISIBLE);
			logoutBt.setVisibility(View.VISIBLE);
		} else {
			logoutBt.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void setListener() {
		super.setListener();
		
		findViewById(R.id.member_others_pay_order_layout).setOnClickListener(this);
		findViewById(R.id.member_integral_pay_order_layout).setOnClickListener(this);
		findViewById(R.id.member_coupon_layout).setOnClickListener(this);
		findViewById(R.id.member_gift_exchange_coupon_layout).setOnClickListener(this);
		findViewById(R.id.member_card_layout).setOnClickListener(this);
		findViewById(R.id.member_collect_layout).setOnClickListener(this);
		findViewById(R.id.member_jobs_layout).setOnClickListener(this);
		findViewById(R.id.member_integral_layout).setOnClickListener(this);
		findViewById(R.id.member_handbook_layout).setOnClickListener(this);
		
		memberLoginIv.setOnClickListener(this);
		memberNextStepIv.setOnClickListener(this);
		memberIconIv.setOnClickListener(this);
		logoutBt.setOnClickListener(this);
		
	}

	@Override
	protected void loadData() {
		super.loadData();
		
	}
	
	@Override
	public void onClick(View v) {
		
		// One Intent per click; only the handbook and login branches use it.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.member_others_pay_order_layout: // 其他订单
			
			// Each entry ignores taps that come too quickly after the last one, so a double tap
			// does not open two pages.
			if(!BtnClickUtils.isFastDoubleClick()) {
				// The token is passed as the query, so the opened page acts for this member.
				memberLoginJump(this, "http://app.example/mserver/page/showMemberPayOrderPage.htm", "?loginToken="+loginToken, "我的订单");
			}
			
			break;
		case R.id.member_integral_pay_order_layout: // 积分订单
			
			if(!BtnClickUtils.isFastDoubleClick()) {
				memberLoginJump(this, "http://app.example/mserver/page/showMemberOfflineScoreOrderPage.htm", "?loginToken="+loginToken, "我的订单");
			}
			
			break;
		case R.id.member_coupon_layout: // 优惠券
		
			if(!BtnClickUtils.isFastDoubleClick()) {
				showMessageToast("功能开发升级中，敬请期待...");
			}
			
			break;
		case R.id.member_gift_exchange_coupon_layout: // 兑换券
			
			if(!BtnClickUtils.isFastDoubleClick()) {
				showMessageToast("功能开发升级中，敬请期待...");
			}
			
			
			break;
		case R.id.member_card_layout: // 我的会员卡
			
			
			if(!BtnClickUtils.isFastDoubleClick()) {
				memberLoginJump(this, "http://app.example/mserver/page/showMyCardPage_.htm", "?loginToken="+loginToken, "我的会员卡");
			}
			
			break;
		case R.id.member_collect_layout: // 我的收藏
			
			if(!BtnClickUtils.isFastDoubleClick()) {
				showMessageToast("功能开发升级中，敬请期待...");
				
			}
			
			break;
		case R.id.member_jobs_layout: // 求职记录
			
			if(!BtnClickUtils.isFastDoubleClick()) {
				memberLoginJump(this, "http://app.example/mserver/page/showMemberJobRecordPage_.htm", "?loginToken="+loginToken, "会员申请记录");
			}
			
			break;
		case R.id.member_integral_layout: // 积分中心
			
			if(!BtnClickUtils.isFastDoubleClick()) {
				showMessageToast("功能开发升级中，敬请期待...");
			}
			
			break;
		case R.id.member_handbook_layout: // 会员手册
			
			// The handbook opens WebActivity directly with no token, so it also works when logged
			// out.
			if(!BtnClickUtils.isFastDoubleClick()) {				
				intent.setClass(this, WebActivity.class);
				intent.putExtra("title", "会员手册");
				intent.putExtra("url", "http://app.example/mserver/page/showCmsArticleMemberHandbookPage_.htm");
				
				startActivity(intent);	
			}
			
			break;
		case R.id.member_login_iv: // 登陆页面
			
			if(!BtnClickUtils.isFastDoubleClick()) {
				memberLogin(intent);	
			}
			
			break;
		case R.id.member_nextstep_iv:  // 会员信息页面
			
			if(!BtnClickUtils.isFastDoubleClick()) {
				memberLoginJump(this, "http://app.example/mserver/page/showMemberInfoPage.htm", "?loginToken="+loginToken, "会员信息");	
			}
			
			
			break;
		case R.id.member_icon: // 头像点击事件
			
			if(!BtnClickUtils.isFastDoubleClick()) {				
				// With a token, a tap on the avatar starts the image change; without one, it goes
				// to login.
				if(!TextUtils.isEmpty(loginToken)) {
					selectFile();
				} else {
					memberLogin(intent);	
				}
			}
			
			break;	
		case R.id.submit_bt: // 退出
			
			// Logout skips the double-tap check, because repeating it only resets the same views
			// again.
			memberLogout();
			loginToken = "";
			memberLoginIv.setVisibility(View.VISIBLE);
			memberNameTv.setVisibility(View.GONE);
			logoutBt.setVisibility(View.GONE);
			
			balanceTv.setText("我的余额：0");
			integralTv.setText("我的积分：0");
			mImageLoader.displayImage("", memberIconIv, mOptions);
			
			break;
		case R.id.titlebar_left_im:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 登陆页面
	 * @param intent
	 */
	private void memberLogin(Intent intent) {
		
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);	
		
	}
	
	/**
	 * Opens an image picker; its result arrives in onActivityResult with request code 1.
	 */
	public void selectFile() {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// From KitKat on, the data is given as a file URI built from the path that getPath
		// returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 适配4.4
			String url = getPath(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		startActivityForResult(intent, 1);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the picker result and leads to cropping; request 2 is the crop result and
		// leads to preview and upload. A null data, for example after a cancel, is ignored.
		switch (requestCode) {
		
		case 1:
			if (null != data) {
				// Asks for a 150 by 150 pixel square crop.
				startPhotoZoom(data.getData(), 150); // 设置图像大小
			}
			break;
			
		case 2:
			if (null != data) {
				Bundle extras = data.getExtras();
				// The bitmap comes back under "data" because startPhotoZoom sets return-data to
				// true.
				Bitmap photo = extras.getParcelable("data");
				// The preview is shown at once, before the upload finishes.
				memberIconIv.setImageBitmap(toRoundCorner(photo, dip2px(90.0)));

				// 将图片写入临时文件
				try {
					
					// JPEG at quality 100 overwrites tempFile. The upload starts only after the
					// stream is closed, so the file is complete. Any exception is printed and no
					// upload happens.
					OutputStream stream = new FileOutputStream(tempFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.close();
					
					new UploadImageAsyncTask().execute(tempFile);
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}

			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Opens the system crop activity for the chosen image. Its result comes back with request code
	 * 2.
	 */
	public void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 适配4.4
			String url = getPath(this, uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}

		// crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// A 1:1 aspect together with equal outputX and outputY gives a square of size pixels.
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		// 给目标文件一个URI，自己指定一个URI
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

		startActivityForResult(intent, 2);

	}

	/**
	 * Uploads the file in the background and hands the server's reply string to onPostExecute.
	 */
	private class UploadImageAsyncTask extends AsyncTask<File, Long, String> {

		@Override
		protected String doInBackground(File... params) {

			String result = null;

			try {
				// Posts params[0], which is tempFile, with the token in the query. On any
				// exception it returns null.
				result = FileUpload.post("http://app.example/mserver/page/uploadMemberPhoto.htm?loginToken=" + loginToken, params[0], "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return result;
		}
		
		@Override
		protected void onPreExecute() {
			
			// Runs on the UI thread before doInBackground, so the dialog covers the whole upload.
			startProgressDialog(false);
			
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			stopProgressDialog();
			
			// Member info is fetched again even when result is null, so the avatar and figures
			// show what the server now holds.
			memberInfoBuss.getMemberInfo(loginToken);
				
		}

	}
	
	/**
	 * Receives MemberInfoBuss results on the UI thread. -2 carries an error text under "msg" in
	 * its data bundle; GETUSERINFO_SUCCESS carries a MemberInfoEntity in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2: // 业务处理失败

				stopProgressDialog();

				String sMsg = msg.getData().getString("msg");

				// A failure with no message stops the dialog but shows no toast.
				if (!TextUtils.isEmpty(sMsg)) {
					showMessageToast(sMsg);
				}
				break;
			
			case MemberInfoBuss.GETUSERINFO_SUCCESS: // 查询会员信息
				
				stopProgressDialog();
						
				hideSoftInput();
				
				MemberInfoEntity memberInfo = (MemberInfoEntity)msg.obj;
				
				// A null entity leaves the current values on screen.
				if(memberInfo!=null) {
					
					memberNameTv.setText(memberInfo.getUsername());
					balanceTv.setText("我的余额：" + memberInfo.getBalance());
					integralTv.setText("我的积分：" + memberInfo.getOfflineScore());
					// An empty or missing image URL falls back to the default image set in
					// mOptions.
					mImageLoader.displayImage(memberInfo.getProfileImageUrl(), memberIconIv, mOptions);
				}
				
				break;
			default:
				break;
			}
		};
	};


}
