/*
 * Hosts an in-app web page: the title bar shows a back button and the title extra, and a
 * WebViewFragment given the url and flag extras replaces the layout container; the left icon
 * finishes the activity.
 */
package cn.zenteria.mobile.isopen.activity.webview;

import android.content.Intent;
import android.view.View;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.base.SampleBaseActivity;

/**
 * 内置浏览器界面：extras "url"、"flag"(追加到url后)、"title"
 */
public class WebActivity extends SampleBaseActivity {

	@Override
	protected void init() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	protected void loadData() {
		super.loadData();
		Intent intent = getIntent();
		setTitleBarStates3();
		setTitle(intent.getStringExtra("title"));
		WebViewFragment fragment = new WebViewFragment();
		fragment.url = intent.getStringExtra("url");
		fragment.flag = intent.getStringExtra("flag");
		getSupportFragmentManager().beginTransaction().replace(R.id.layout, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.titlebar_left_im) {
			finish();
		}
	}
}
