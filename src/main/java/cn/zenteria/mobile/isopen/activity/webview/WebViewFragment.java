/*
 * Fragment that shows a page in an embedded WebView. fillView looks up the views, configures
 * settings and clients, and registers a connectivity receiver; loadData uses mWebview and
 * htmlClassBussiness, which fillView creates, so it relies on fillView having run first. Links
 * tapped inside the page are not loaded here but opened in a new WebActivity. Page script reports
 * back through HtmlClassBussiness, which posts to handler to change the title, show toasts, toggle
 * the top bar, go back, open login or place a call. The receiver shows networkLayout while
 * offline, tapping that layout opens the system wireless settings, and onDestroyView unregisters
 * the receiver.
 */
package cn.zenteria.mobile.isopen.activity.webview;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.login.LoginActivity;
import cn.zenteria.mobile.isopen.base.BaseActivity;
import cn.zenteria.mobile.isopen.base.SampleBaseFragment;
import cn.zenteria.mobile.isopen.bussiness.js.HtmlClassBussiness;
import cn.zenteria.mobile.isopen.model.version.TitleEntity;
import cn.zenteria.mobile.isopen.utils.FantaseeUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置浏览器
 */
public class WebViewFragment extends SampleBaseFragment implements View.OnClickListener {

	private WebView mWebview = null;
	/**
	 * Read in loadData; nothing is loaded unless it is non-empty and passes isURL.
	 */
	protected String url;
	/**
	 * Appended verbatim to url before loading, with no separator added.
	 */
	protected String flag;
	private List<String> urlList = new ArrayList<String>();
	private RelativeLayout topLayout;
	private RelativeLayout networkLayout;
	private WebSettings settings;
	private HtmlClassBussiness htmlClassBussiness;
	private ProgressBar progressBar;
	/**
	 * Set to true when the login message carries an empty token; it is not read in this class.
	 */
	private boolean isFlush;
	private IWXAPI api;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_web, null);
		return view;
	}

	@Override
	protected void loadData() {
		super.loadData();
		if (!TextUtils.isEmpty(url) && isURL(url)) {
			// The bridge is exposed under the name "zenteriaJs" only when LoginActivity.isAppPage
			// accepts the URL, and it is added before loadUrl so the loaded page can see it.
			if (LoginActivity.isAppPage(url))
				mWebview.addJavascriptInterface(htmlClassBussiness, "zenteriaJs");
			if (!TextUtils.isEmpty(flag))
				url += flag;
			mWebview.loadUrl(url);// 加载url
		}
	}

	@Override
	protected void fillView() {
		super.fillView();
		// Views are found through the activity, so the activity must contain these ids.
		mWebview = (WebView) getActivity().findViewById(R.id.webview);
		topLayout = (RelativeLayout) getActivity().findViewById(R.id.top_layout);
		networkLayout = (RelativeLayout) getActivity().findViewById(R.id.network_layout);
		progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
		htmlClassBussiness = new HtmlClassBussiness(getActivity(), handler);
		initWebSettings();
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar tracks progress until 100 and is then hidden; nothing in this class
				// shows it again.
				if (newProgress != 100) {
					progressBar.setProgress(newProgress);
				} else {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true always stops this WebView from navigating. Any URL that passes
				// isURL, or does not start with "tel:", opens in a new WebActivity; a "tel:" URL
				// that fails isURL is dropped.
				if (isURL(url) || !url.startsWith("tel:")) {
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Works with initWebSettings: before KitKat, image loading is held back until the
				// first page finishes and is then switched on.
				if (!settings.getLoadsImagesAutomatically())
					settings.setLoadsImagesAutomatically(true);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e("failingUrl----------->", failingUrl + "");
				StringBuilder stringBuilder = new StringBuilder();
				// Replaces the failed page with inline HTML showing the error code and a reload
				// link. The link points to the HTML-encoded failing URL, so tapping it goes
				// through shouldOverrideUrlLoading and opens a new WebActivity; a null URL becomes
				// the text "null".
				stringBuilder.append("<div style='text-align: center; margin-top: 450px;'>");
				stringBuilder.append("<font size='16' color='#000000'>连接出错，无法打开网页</font>" + errorCode + "<br>");
				stringBuilder.append("<a href='");
				stringBuilder.append(failingUrl == null ? null : TextUtils.htmlEncode(failingUrl));
				stringBuilder.append("'><font size='12' color='#ff5e00'>重新加载</font>");
				stringBuilder.append("</a>");
				stringBuilder.append("</div>");
				mWebview.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "utf-8", null);
			}
		});
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current state as
		// soon as it registers and sets networkLayout right away.
		getActivity().registerReceiver(netChangeReceiver, mFilter);
	}

	@Override
	protected void setListener() {
		super.setListener();
		networkLayout.setOnClickListener(this);

	}

	// init WebSettings
	private void initWebSettings() {
		settings = mWebview.getSettings();
		// Images load at once on KitKat and later; below it they wait for onPageFinished.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// The database and app cache share one folder under the app's private files directory.
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/webcache";
		settings.setDatabasePath(cacheDirPath);
		settings.setAppCachePath(cacheDirPath);
		settings.setAppCacheEnabled(true);
		// Replaces the whole user agent instead of appending to it, so pages see only this exact
		// string.
		settings.setUserAgentString("ZENTERIA-ANDROID-APP");
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HtmlClassBussiness.SHOW_RETURN_TITLE_MSG:
				// For this message, obj is expected to be a TitleEntity.
				getActivity().setTitle(((TitleEntity) msg.obj).getTitle());
				break;
			case HtmlClassBussiness.SHOW_RETURN_TOAST_MSG:
				// Toast text arrives in the message's data bundle under "msg"; an empty value
				// shows nothing.
				Bundle data = msg.getData();
				String sMsg = data.getString("msg");
				if (!TextUtils.isEmpty(sMsg))
					showMessageToast(sMsg);
				break;

			case HtmlClassBussiness.HIDE_TITLE_BAR_MSG:
				topLayout.setVisibility(View.GONE);
				break;
			case HtmlClassBussiness.SHOW_TITLE_BAR_MSG:
				topLayout.setVisibility(View.VISIBLE);
				break;
			case HtmlClassBussiness.SHOW_HISTORY_BACK_MSG:
				// Steps back through the page history first and closes the host activity only when
				// there is no history left.
				if (mWebview.canGoBack())
					mWebview.goBack();
				else
					getActivity().finish();
				break;
			case HtmlClassBussiness.SHOW_LOGIN_MSG:
				String token = (String) msg.obj;
				isFlush = TextUtils.isEmpty(token);
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Login is started for a result with request code 1.
				startActivityForResult(intent, 1);
				break;
			case HtmlClassBussiness.SHOW_CALLTEL_MSG:
				String mobile = (String) msg.obj;
				((BaseActivity) getActivity()).call(mobile);
				break;
			}
		};
	};

	// 网络状态变化Receiver
	private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (FantaseeUtils.checkInternetConnection(getActivity())) {
					networkLayout.setVisibility(View.GONE);
				} else {
					networkLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Matches the registration in fillView.
		getActivity().unregisterReceiver(netChangeReceiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_layout:
			Intent intent	= null;
			// After API 10 the public wireless-settings action is used; older builds target the
			// Settings component by class name.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1 ){
				intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			}else{
				intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
				intent.setComponent(component);
				intent.setAction(Intent.ACTION_VIEW);
			}
			startActivity(intent);
			break;
		}
	}

}
