/*
 * Web fragment that, after the base fillView, sets url to the integral exchange list page.
 */
package cn.zenteria.mobile.isopen.activity.fragment;

import cn.zenteria.mobile.isopen.activity.webview.WebViewFragment;

/**
 * 积分超市
 */

public class IntegralMallFragment extends WebViewFragment {

	@Override
	protected void fillView() {
		super.fillView();
		url = "http://mall.example/mserver/page/showIntegralExchangeListPage_.htm";
	}
}
