/*
 * Takes over the scanner's decode callback: the scanned result's text is passed as the "url" extra
 * to WebActivity, with a fixed title, and the scanner screen is then closed.
 */
package cn.zenteria.mobile.isopen.activity.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;

import cn.zenteria.mobile.isopen.activity.webview.WebActivity;

import com.google.zxing.Result;

import zxing.CaptureActivity;

public class ScanActivity extends CaptureActivity 
{

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) 
	{
		String url = rawResult.toString();
		
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "扫描详情");
		intent.setClass(this, WebActivity.class);
		startActivity(intent);
		// Finishing removes the scanner from the back stack, so pressing back leaves the web page
		// without returning to the camera.
		finish();
	}


}
