/*
 * Base for every screen: onCreate runs init, fillView, setListener and loadData in that fixed
 * order, so init must set the content view before fillView looks up views. It also keeps one
 * reusable progress dialog, dismissed in onDestroy, and offers helpers for hiding the keyboard,
 * opening the dialer and showing short toasts.
 */
package cn.zenteria.mobile.isopen.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenteria.mobile.isopen.R;

/**
 * 所有Activity的基类<br>
 * onCreate中依次执行 init()、fillView()、setListener()、loadData()
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Created on first show and reused afterwards; every show call resets its message and
	 * cancelable flag.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		fillView();
		setListener();
		loadData();
	}

	/** 设置布局 */
	protected abstract void init();

	/** 查找控件 */
	protected void fillView() {
	}

	/** 设置监听 */
	protected void setListener() {
	}

	/** 加载数据 */
	protected void loadData() {
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param cancelable
	 */
	public void showProgressDialog(boolean cancelable) {
		showProgressDialog(cancelable, getString(R.string.base_progress_dialog_loading));
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param cancelable
	 * @param message 提示信息
	 */
	public void showProgressDialog(boolean cancelable, String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(this, R.style.dialog);
			mProgressDialog.setContentView(R.layout.base_progress_dialog);
		}
		((TextView) mProgressDialog.findViewById(R.id.base_progress_message)).setText(message);
		mProgressDialog.setCancelable(cancelable);
		// A second show while visible is skipped, and so is a show while the activity is
		// finishing.
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void startProgressDialog(boolean cancelable) {
		showProgressDialog(cancelable);
	}

	/** 关闭进度对话框 */
	public void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 隐藏软键盘 */
	public void hideSoftInput() {
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param number 电话号码
	 */
	public void call(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public void showMessageToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showMessageToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity's own teardown, so it does not outlive its
		// window.
		stopProgressDialog();
		super.onDestroy();
	}
}
