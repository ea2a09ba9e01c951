/*
 * Shows the member's profile header (name, balance, points, avatar) and sends taps to the login
 * screen, to token-bearing web pages or to placeholder toasts. It also runs the avatar change:
 * pick an image, crop it, save it and upload it. Profile data reaches the screen by one path.
 * setViewData reads the stored login token, MemberInfoBuss fetches the member, and the result is
 * posted to the handler, which fills the views. Request codes link the steps: 1 is the picked
 * image, 2 is the cropped bitmap and 3 is the return from login, which triggers a refresh.
 * fillView must run before setListener and loadData, because both use the view fields it sets.
 */
package cn.zenteria.mobile.isopen.activity.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.base.BaseActivity;
import cn.zenteria.mobile.isopen.base.SampleBaseActivity;
import cn.zenteria.mobile.isopen.base.SampleBaseFragment;
import cn.zenteria.mobile.isopen.bussiness.member.MemberInfoBuss;
import cn.zenteria.mobile.isopen.model.member.MemberInfoEntity;
import cn.zenteria.mobile.isopen.utils.BtnClickUtils;
import cn.zenteria.mobile.isopen.utils.FantaseeUtils;
import cn.zenteria.mobile.isopen.utils.upload.FileUpload;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 会员中心
 * 
 */
public class MemberCenterFragment extends SampleBaseFragment implements
		View.OnClickListener {
	private TextView memberNameTv, balanceTv, integralTv, logoutBt;
	private ImageView memberIconIv, memberLoginIv,memberNextStepIv;
	private String loginToken;
	private File tempFile = null;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;
	private MemberInfoBuss memberInfoBuss;

	/**
	 * Receives MemberInfoBuss results on the main thread, because memberInfoBuss is built with
	 * this handler.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// A message can arrive after the fragment has left its activity, and the casts below
			// would then fail.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// The what value -2 carries a text under "msg" in the data bundle. It is shown only if
			// it is non-empty, and the progress dialog is closed either way.
			case -2:
				((BaseActivity) getActivity()).stopProgressDialog();
				String sMsg = msg.getData().getString("msg");
				if (!TextUtils.isEmpty(sMsg)) {
					showMessageToast(sMsg);
				}
				break;

			case MemberInfoBuss.GETUSERINFO_SUCCESS:
				((BaseActivity) getActivity()).stopProgressDialog();
				((BaseActivity) getActivity()).hideSoftInput();

				// A null entity still closes the dialog but leaves the header untouched.
				MemberInfoEntity memberInfo = (MemberInfoEntity) msg.obj;
				if (memberInfo != null) {
					memberNameTv.setText(memberInfo.getUsername());
					balanceTv.setText("我的余额："
							+ FantaseeUtils.formatTwoDecimals(memberInfo
									.getBalance()));
					integralTv.setText("我的积分："
							+ FantaseeUtils.formatTwoDecimals(memberInfo
									.getOfflineScore()));

					// The avatar uses mOptions, so it shows the default image while loading or
					// when the URL is empty, and is drawn with rounded corners.
					mImageLoader.displayImage(
							memberInfo.getProfileImageUrl(), memberIconIv,
							mOptions);
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// A fresh intent is made for each click, but only the login and handbook branches use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.member_icon:
			// Each tap target except the logout button is guarded against fast repeat taps.
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			// An empty token means no member is logged in, so tapping the avatar opens login
			// instead of the image picker.
			if (!TextUtils.isEmpty(loginToken)) {
				selectFile();
			} else {
				memberLogin(intent);
			}
			break;
		case R.id.member_login_iv:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			memberLogin(intent);
			break;
		case R.id.member_nextstep_iv:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			// The token is appended as a query string. With a token of "" the suffix is
			// "?loginToken=", and with null it becomes "?loginToken=null" by string concatenation.
			memberLoginJump(getActivity(), "http://app.example/mserver/page/showMemberInfoPage.htm","?loginToken="+loginToken, "");
			break;
		case R.id.member_others_pay_order_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			showMessageToast("功能开发升级中，敬请期待...");
			break;
		case R.id.member_integral_pay_order_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			showMessageToast("功能开发升级中，敬请期待...");
			break;
		case R.id.member_coupon_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			showMessageToast("功能开发升级中，敬请期待...");
			break;
		case R.id.member_gift_exchange_coupon_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			showMessageToast("功能开发升级中，敬请期待...");
			break;
		case R.id.member_card_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			memberLoginJump(getActivity(), "http://app.example/mserver/page/showMyCardPage_.htm","?loginToken="+loginToken, "");
			break;
		case R.id.member_collect_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			memberLoginJump(getActivity(), "http://app.example/mserver/page/showMemberFavoritePage_.htm","?loginToken="+loginToken, "");
			break;
		case R.id.member_jobs_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			memberLoginJump(getActivity(), "http://app.example/mserver/page/showMemberJobRecordPage_.htm","?loginToken="+loginToken, "");
			break;
		case R.id.member_integral_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			memberLoginJump(getActivity(), "http://app.example/mserver/page/showBillingListPage_.htm","?loginToken="+loginToken, "");
			break;
		case R.id.member_handbook_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("title", "会员手册");
			intent.putExtra("url", "http://app.example/mserver/page/showCmsArticleMemberHandbookPage_.htm");
			startActivity(intent);
			break;
		// Logout resets every header view to its logged-out state here. setViewData only hides the
		// logout button when there is no token, so it cannot restore these defaults.
		case R.id.submit_bt:
			memberLogout();
			memberInfoBuss.delMemberInfoLocal();
			loginToken="";
			memberLoginIv.setVisibility(View.VISIBLE);
			memberNameTv.setText("");
			memberNameTv.setVisibility(View.GONE);
			logoutBt.setVisibility(View.GONE);
			balanceTv.setText("我的余额：0.00");
			integralTv.setText("我的积分：0.00");
			memberIconIv.setImageResource(R.drawable.member_default_image);
			break;
		case R.id.member_order_layout:
			if (BtnClickUtils.isFastDoubleClick()) {
				return;
			}
			// This is the last case, so leaving the switch needs no break.
			memberLoginJump(getActivity(), "http://app.example/mserver/page/showMemberOfflineScoreOrderPage_.htm","?loginToken="+loginToken, "我的订单");
		}
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// Inflated with no parent. fillView finds the views through the activity afterwards, so
		// this layout must already be in the activity's hierarchy by then.
		view = inflater.inflate(R.layout.fragment_member_center, null);
		return view;
	}

	@Override
	protected void fillView() {
		super.fillView();

		balanceTv = (TextView) getActivity().findViewById(
				R.id.member_col_brand_tv);
		integralTv = (TextView) getActivity().findViewById(
				R.id.member_integral_num_tv);

		memberNameTv = (TextView) getActivity().findViewById(
				R.id.member_name_tv);
		memberIconIv = (ImageView) getActivity().findViewById(
				R.id.member_icon);
		memberLoginIv = (ImageView) getActivity().findViewById(R.id.member_login_iv);
		memberNextStepIv = (ImageView) getActivity().findViewById(R.id.member_nextstep_iv);
		logoutBt = (TextView) getActivity().findViewById(R.id.submit_bt);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Must exist before setViewData, which calls getMemberInfo on it.
		memberInfoBuss = new MemberInfoBuss(getActivity(), handler);
		// Shared target for the crop output and the source file for the upload. It sits at the
		// root of external storage and takes the activity's photo file name.
		tempFile = new File(Environment.getExternalStorageDirectory(),
				((SampleBaseActivity) getActivity()).getPhotoFileName());

		// RGB_565 uses two bytes per pixel instead of four, and disc and memory caching let a
		// repeat display skip the download.
		mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showStubImage(R.drawable.member_default_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.member_default_image) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(dip2px(80)))// 是否设置为圆角，弧度为多少
				.build();
		// Runs after memberInfoBuss and mOptions are set, because the fetch it starts ends in a
		// displayImage call that uses mOptions.
		setViewData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void setListener() {
		super.setListener();
		getActivity().findViewById(R.id.member_others_pay_order_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_integral_pay_order_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_coupon_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_gift_exchange_coupon_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_card_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_collect_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_jobs_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_integral_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_handbook_layout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.member_order_layout)
				.setOnClickListener(this);

        // These fields come from fillView, so setListener depends on fillView having run first.
        memberLoginIv.setOnClickListener(this);
		memberNextStepIv.setOnClickListener(this);
		memberIconIv.setOnClickListener(this);
        logoutBt.setOnClickListener(this);
	}

	private void memberLogin(Intent intent) {
		intent.setClass(getActivity(), LoginActivity.class);
		// Request code 3 makes onActivityResult call setViewData on return, whatever the result
		// code.
		startActivityForResult(intent, 3);
	}

	/**
	 * 选择图片
	 */
	public void selectFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		// From API 19 up, the media-store URI is resolved through the activity's getPath to a file
		// path and passed as a file URI. Older versions pass the content URI directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上
			SampleBaseActivity activity = (SampleBaseActivity) getActivity();
			String url = activity.getPath(getActivity(),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		// Request code 1: the picked image goes on to startPhotoZoom.
		startActivityForResult(intent, 1);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 * @param size
	 */
	public void startPhotoZoom(Uri uri, int size) {
		// Asks for a square crop (aspect 1:1) scaled to size by size. With 150 from
		// onActivityResult, that is a 150x150 bitmap.
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上
			SampleBaseActivity activity = (SampleBaseActivity) getActivity();
			String url = activity.getPath(getActivity(), uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// return-data puts the cropped bitmap in the result extras under "data", which is where
		// case 2 reads it. EXTRA_OUTPUT also names tempFile.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. A null data intent is the only thing that stops the pick and
		// crop steps.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// 从相册取图片
		    	startPhotoZoom(data.getData(), 150);
		    }
			break;
		case 2:
			if (data != null) {
				// 读取相册缩放图片
				Bundle extras = data.getExtras();

				Bitmap photo = extras.getParcelable("data");

				// The preview is rounded at dip2px(90) locally, before the upload finishes.
				memberIconIv.setImageBitmap(SampleBaseActivity.toRoundCorner(
						photo, dip2px(90)));

				try {
					// The bitmap is written to tempFile as JPEG at quality 100. If anything
					// throws, the trace is printed and no upload starts.
					OutputStream stream = new FileOutputStream(tempFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);// (0-100)压缩文件
					stream.close();
					new UploadImageAsyncTask().execute(tempFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			// Refreshes after login so a new token shows the member's data.
			setViewData();
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes each time the fragment is shown again, so a login or logout done elsewhere is
		// picked up.
		if (!hidden) {
			setViewData();
		}
	};

	private void setViewData() {
		// An empty token only hides the logout button. The login icon and name visibility stay as
		// they were before.
		loginToken = getMemberLogin();

		if (!TextUtils.isEmpty(loginToken)) {
			memberInfoBuss.getMemberInfo(loginToken);
			memberLoginIv.setVisibility(View.GONE);
			memberNameTv.setVisibility(View.VISIBLE);
			logoutBt.setVisibility(View.VISIBLE);
		}else {
			logoutBt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Uploads the saved avatar in the background, then asks for the member info again so the
	 * header shows the server's copy.
	 */
	private class UploadImageAsyncTask extends AsyncTask<File, Long, String>{
		
		@Override
		protected String doInBackground(File... params) {
			String result=null;
			try {
				// params[0] is tempFile. The token in the query string is read when the task runs.
				result = FileUpload.post("http://app.example/mserver/page/uploadMemberPhoto.htm?loginToken="+loginToken, params[0], "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null if the post threw. onPostExecute ignores the value and refreshes anyway.
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			((BaseActivity) getActivity()).startProgressDialog(false);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The task may finish after the fragment has detached, and the cast and refresh below
			// need an activity.
			if (getActivity() == null) {
				return;
			}
			((BaseActivity) getActivity()).stopProgressDialog();
			memberInfoBuss.getMemberInfo(loginToken);
		}
		
	}
				
}
