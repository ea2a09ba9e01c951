/*
 * Base for fragments: subclasses build their view in initView, and once the host activity is
 * created the fragment runs fillView, setListener and loadData in that order. The dp and login
 * helpers forward to the host activity, so the host must be a SampleBaseActivity.
 */
package cn.zenteria.mobile.isopen.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.zenteria.mobile.isopen.activity.login.LoginActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment基类<br>
 * 视图加入Activity后依次执行 fillView()、setListener()、loadData()
 */
public abstract class SampleBaseFragment extends Fragment {
	protected View view;
	/** 屏幕宽度(px) */
	protected int width;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The width is read before the view is built, so initView can already size views from it.
		width = getResources().getDisplayMetrics().widthPixels;
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fillView();
		setListener();
		loadData();
	}

	public abstract View initView(LayoutInflater inflater);

	protected void fillView() {
	}

	protected void setListener() {
	}

	protected void loadData() {
	}

	public void showMessageToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public int dip2px(int dpValue) {
		// This cast throws ClassCastException for any other host, and getActivity returns null
		// once the fragment is detached.
		return ((SampleBaseActivity) getActivity()).dip2px(dpValue);
	}

	public boolean isURL(String url) {
		return LoginActivity.isURL(url);
	}

	public String getMemberLogin() {
		return ((SampleBaseActivity) getActivity()).getMemberLogin();
	}

	public void memberLogout() {
		((SampleBaseActivity) getActivity()).memberLogout();
	}

	public void memberLoginJump(Context context, String url, String flag, String title) {
		((SampleBaseActivity) getActivity()).memberLoginJump(context, url, flag, title);
	}
}
