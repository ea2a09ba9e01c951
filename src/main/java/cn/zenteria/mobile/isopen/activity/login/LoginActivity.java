/*
 * Shows the login web page in a WebView and keeps its own list of loaded URLs, which drives back
 * navigation in place of WebView history. Link taps are intercepted: phone links are dialled, APK
 * or download links and pages outside the app's hosts open in an external app, and app pages load
 * in place with a Referer header and the JavaScript bridge. The bridge posts messages to the
 * handler, which sets the title bar, shows toasts, hides or shows the bar, or goes back. A
 * connectivity receiver, registered in fillView and unregistered in onDestroy, toggles a
 * network-error layout whose tap opens wireless settings.
 */
package cn.zenteria.mobile.isopen.activity.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.base.SampleBaseActivity;
import cn.zenteria.mobile.isopen.bussiness.js.HtmlClassBussiness;
import cn.zenteria.mobile.isopen.model.version.TitleEntity;
import cn.zenteria.mobile.isopen.utils.FantaseeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends SampleBaseActivity {
    /**
     * Appended to the app's files directory to build the path for both the web database and the
     * app cache.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";

    private WebView mWebview = null;
    private WebSettings settings;
    /**
     * Stack of loaded URLs, with the last entry as the current page; loadData and in-app link
     * loads push onto it, and goBack pops it.
     */
    private List<String> urlList = new ArrayList<String>();
    private HtmlClassBussiness htmlClassBussiness;
    private RelativeLayout topLayout, networkLayout;
    private ProgressBar progressBar;

    /**
     * Receives the messages that htmlClassBussiness posts, so the title bar and views are changed
     * here on the thread that created the handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HtmlClassBussiness.SHOW_RETURN_TITLE_MSG:
                    // For this message msg.obj must be a TitleEntity; its flag string is parsed by
                    // initTitleBar.
                    TitleEntity titleEntity = (TitleEntity) msg.obj;
                    initTitleBar(titleEntity.getTitle(), titleEntity.getFlag());
                    break;
                case HtmlClassBussiness.SHOW_RETURN_TOAST_MSG:
                    String sMsg = msg.getData().getString("msg");
                    if (!TextUtils.isEmpty(sMsg)) {
                        showMessageToast(sMsg);
                    }
                    break;
                case HtmlClassBussiness.HIDE_TITLE_BAR_MSG:
                    topLayout.setVisibility(View.GONE);
                    break;
                case HtmlClassBussiness.SHOW_TITLE_BAR_MSG:
                    topLayout.setVisibility(View.VISIBLE);
                    break;
                case HtmlClassBussiness.SHOW_HISTORY_BACK_MSG:
                    // Same rule as the title-bar back icon: step back through urlList, or close
                    // the activity when only one page is left.
                    if (canGoBack()) {
                        goBack();
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void init() {
        setContentView(R.layout.activity_web);
    }

    @Override
    public void loadData() {
        // Runs after fillView, since mWebview must already exist. The first URL is pushed as the
        // only entry, so canGoBack stays false until a second page loads.
        initTitleBar("登录", "0");
        String url = "http://app.example/mserver/page/showLoginPage_.htm";
        urlList.add(url);
        mWebview.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void fillView() {
        super.fillView();
        mWebview = (WebView) findViewById(R.id.webview);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        networkLayout = (RelativeLayout) findViewById(R.id.network_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The bridge gets this activity's handler, so its messages land in the handler above.
        htmlClassBussiness = new HtmlClassBussiness(LoginActivity.this, handler);
        initWebSettings();
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar tracks progress until 100 and is then hidden; shouldOverrideUrlLoading
                // shows it again at 0 for the next in-app load.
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
                // Checked in order. A non-http URL starting with "tel:" goes to callUrl. An .apk
                // link, an appDownload.do link, or any URL whose host is not in isAppPage opens
                // through ACTION_VIEW; for example "mailto:x" has a null host and goes there.
                // Everything else loads in place.
                if (!isURL(url) && url.startsWith("tel:")) {
                    callUrl(url);
                } else if (url.endsWith(".apk") || url.contains("appDownload.do") || !isAppPage(url)) {// 下载apk或站外页面
                    Uri uri = Uri.parse(url);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(viewIntent);
                } else {
                    // The current page URL is sent as Referer when there is one.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    if (view.getUrl() != null) {
                        extraHeaders.put("Referer", view.getUrl());
                    }
                    // The bridge is registered again under the same name before each in-app load.
                    view.addJavascriptInterface(htmlClassBussiness, "zenteriaJs");
                    urlList.add(url);
                    view.loadUrl(url, extraHeaders);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
                // Always true, so the WebView never follows a link by itself; every navigation
                // goes through the branches above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with initWebSettings: below KitKat, images are off while the first page
                // loads and are turned on once it finishes.
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Log.e("failingUrl----------->", failingUrl + "");
                setTitle("找不到页面");
                // The failing URL is HTML-escaped before it goes into the href of the reload link.
                // This error page is not pushed onto urlList, so back returns to the previous
                // listed URL.
                String safeUrl = failingUrl == null ? null : TextUtils.htmlEncode(failingUrl);
                StringBuilder builder = new StringBuilder();
                builder.append("<div style='text-align: center; margin-top: 450px;'>");
                builder.append("<font size='16' color='#000000'>连接出错，无法打开网页</font>")
                        .append(errorCode).append("<br>");
                builder.append("<a href='").append(safeUrl)
                        .append("'><font size='12' color='#ff5e00'>重新加载</font>").append("</a>");
                builder.append("</div>");
                mWebview.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
            }
        });
        // Registers the bridge for the first page, which loadData loads without going through
        // shouldOverrideUrlLoading.
        mWebview.addJavascriptInterface(htmlClassBussiness, "zenteriaJs");
        // 监听键盘处理事件
        mWebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only when urlList holds more than one entry; otherwise false
                // lets the activity handle the key.
                boolean isBack = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: // 判断用户是否点了回退按钮
                            if (canGoBack()) {
                                goBack();
                                isBack = true;
                            }
                            break;
                    }
                }
                return isBack;
            }
        });
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver field is set when the activity is constructed, so it already exists here;
        // onDestroy unregisters it.
        registerReceiver(netChangeReceiver, mFilter);
    }

    private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The network-error layout shows whenever checkInternetConnection reports no
            // connection.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (FantaseeUtils.checkInternetConnection(LoginActivity.this)) {
                    networkLayout.setVisibility(View.GONE);
                } else {
                    networkLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();
        networkLayout.setOnClickListener(this);
    }

    private void initWebSettings() {
        settings = mWebview.getSettings();
        // From KitKat on, images load at once; older versions defer them until onPageFinished.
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
        // Database and app cache share one directory under the app's files dir.
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        settings.setDatabasePath(cacheDirPath);
        settings.setAppCachePath(cacheDirPath);
        settings.setAppCacheEnabled(true);
        // Replaces the whole user-agent string, so the server sees this fixed value and not the
        // default WebView agent.
        settings.setUserAgentString("ZENTERIA-ANDROID-APP");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_layout:
                Intent intent = null;
                // Above GINGERBREAD_MR1 the wireless settings action is used; older versions name
                // the settings component explicitly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction(Intent.ACTION_VIEW);
                }
                startActivity(intent);
                break;
            // The left icon steps back through urlList like the bridge's back message, while the
            // right icon closes the activity whatever the history.
            case R.id.titlebar_left_im:
                if (canGoBack()) {
                    goBack();
                } else {
                    finish();
                }
                break;
            case R.id.titlebar_right_im:
                finish();
                break;
        }
    }

    private boolean canGoBack() {
        // More than one entry is needed, because goBack loads the entry before the current one.
        return urlList.size() > 1;
    }

    /**
     * For example, with [A, B, C] this removes C and loads B, leaving [A, B]; the reload carries
     * no Referer header.
     */
    private void goBack() {
        int size = urlList.size();
        urlList.remove(size - 1);
        mWebview.loadUrl(urlList.get(size - 2));
    }

    public static boolean isURL(String url) {
        return url.startsWith("http");
    }

    /** 本应用服务器上的页面(只有这些页面可以使用zenteriaJs接口) */
    public static boolean isAppPage(String url) {
        // The host must equal one of the four names exactly, so a longer subdomain does not match;
        // a null URL gives a null host, which no entry equals.
        String host = url == null ? null : Uri.parse(url).getHost();
        return Arrays.asList("api.example", "app.example", "mall.example", "mobile.example").contains(host);
    }

    private void initTitleBar(String title, String flag) {
        setTitle(title);
        // A non-numeric flag logs the stack trace and falls back to 0, which hides the close icon;
        // flags other than 0 and 1 leave the icon as it was.
        int mFlag = 0;
        try {
            mFlag = Integer.parseInt(flag);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch (mFlag) {
            case 0:
                mTitlebarRightIv.setVisibility(View.GONE);
                break;
            case 1:
                mTitlebarRightIv.setVisibility(View.VISIBLE);
                mTitlebarRightIv.setImageResource(R.drawable.title_close_icon);
                break;
        }
    }

}
