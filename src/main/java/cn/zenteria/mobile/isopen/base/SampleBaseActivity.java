/*
 * Base for screens whose layout includes the shared title bar. fillView finds the title bar views,
 * setListener routes the left and right icon clicks to onClick for subclasses to override, and the
 * setTitleBarStates helpers choose which parts are visible. It also reads and clears the
 * loginToken kept in the userLoginInfo preferences, and opens WebActivity or LoginActivity
 * depending on that token.
 */
package cn.zenteria.mobile.isopen.base;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带标题栏(layout_titlebar)的Activity基类
 */
public abstract class SampleBaseActivity extends BaseActivity implements View.OnClickListener {
	protected ImageView mTitlebarLeftIv, mTitlebarRightIv, mTitlebarCenterIv;
	protected TextView mTitlebarNameTv, mTitlebarRightTv;

	@Override
	protected void fillView() {
		super.fillView();
		mTitlebarLeftIv = (ImageView) findViewById(R.id.titlebar_left_im);
		mTitlebarCenterIv = (ImageView) findViewById(R.id.titlebar_center_im);
		mTitlebarRightIv = (ImageView) findViewById(R.id.titlebar_right_im);
		mTitlebarNameTv = (TextView) findViewById(R.id.titlebar_name_tv);
		mTitlebarRightTv = (TextView) findViewById(R.id.titlebar_right_tv);
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Both icons must exist in the layout; if either is missing its field is null and this
		// call throws.
		mTitlebarLeftIv.setOnClickListener(this);
		mTitlebarRightIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Before fillView has found the title view, only the window title changes.
		if (mTitlebarNameTv != null) {
			mTitlebarNameTv.setText(title);
		}
	}

	/** 标题栏：返回按钮 + 标题 */
	protected void setTitleBarStates3() {
		setTitleBarStates(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
	}

	/** 标题栏：仅标题 */
	protected void setTitleBarStates4() {
		setTitleBarStates(View.GONE, View.GONE, View.VISIBLE, View.GONE);
	}

	/** 标题栏：首页logo + 右侧扫一扫 */
	protected void setTitleBarStates5() {
		setTitleBarStates(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitlebarCenterIv.setImageResource(R.drawable.home_logo);
		mTitlebarRightIv.setImageResource(R.drawable.title_scan_bg);
	}

	private void setTitleBarStates(int left, int center, int name, int right) {
		mTitlebarLeftIv.setVisibility(left);
		mTitlebarCenterIv.setVisibility(center);
		mTitlebarNameTv.setVisibility(name);
		mTitlebarRightIv.setVisibility(right);
		// The right text view is hidden in every state.
		mTitlebarRightTv.setVisibility(View.GONE);
	}

	/**
	 * 登录令牌(HtmlClassBussiness保存)，未登录时为""
	 */
	public String getMemberLogin() {
		return getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE).getString("loginToken", "");
	}

	/** 退出登录 */
	public void memberLogout() {
		getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE).edit().remove("loginToken").commit();
	}

	/**
	 * 已登录时打开页面，未登录时打开登录界面
	 */
	public void memberLoginJump(Context context, String url, String flag, String title) {
		Intent intent = new Intent();
		// An empty token, which getMemberLogin returns when none is saved, counts as logged out;
		// url, flag and title are then dropped and only the login screen opens.
		if (getMemberLogin().length() > 0) {
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("flag", flag);
			intent.putExtra("title", title);
		} else {
			intent.setClass(context, LoginActivity.class);
		}
		context.startActivity(intent);
	}

	/** 拍照文件名 */
	public String getPhotoFileName() {
		// Uses local time at one-second resolution, so two calls within the same second return the
		// same name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
	}

	/**
	 * 媒体Uri对应的文件路径(查不到时为Uri本身的路径)
	 */
	public String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks the provider for the media DATA column of the first row; if there is no cursor, no
		// row or a null value, the Uri's own path is returned.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path == null ? uri.getPath() : path;
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
		// where the mask is opaque, so the corners become transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public int dip2px(double dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5, where plain truncation would give 4.
		return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 拨打tel:链接 */
	public void callUrl(String telUrl) {
		// Unlike call, the argument must already be a complete tel: Uri string.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
	}
}
