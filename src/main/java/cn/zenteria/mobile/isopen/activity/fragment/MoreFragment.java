/*
 * Shows a settings list of four fixed rows and a phone-number link. A row tap opens a web page
 * with a title and URL, or the version-info screen. The list is built in loadData, and its row
 * order is the position order that onItemClick switches on. fillView must run before setListener
 * and loadData, because both use the views it finds.
 */
package cn.zenteria.mobile.isopen.activity.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.setting.VersionInfoActivity;
import cn.zenteria.mobile.isopen.activity.webview.WebActivity;
import cn.zenteria.mobile.isopen.base.BaseActivity;
import cn.zenteria.mobile.isopen.base.SampleBaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多
 * 
 */
public class MoreFragment extends SampleBaseFragment implements AdapterView.OnItemClickListener {
	private ListView listView = null; 
	private TextView telTv;
	
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_more, null);
		return view;
	}

	@Override
	protected void fillView() {
		super.fillView();
		// Both views are found through the activity, so the inflated layout must already be
		// attached.
		listView = (ListView) getActivity().findViewById(R.id.setting_lv);
		telTv = (TextView) getActivity().findViewById(R.id.tel_tv);
	}

	@Override
	protected void setListener() {
		super.setListener();
		listView.setOnItemClickListener(this);
		// Tapping the phone text dials a fixed number through the base activity's call method.
		telTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).call("01000000000");
			}
		});
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Each row is a one-entry map. Its "name" key is bound to R.id.tv in adapter_setting, and
		// the array order sets the click positions.
		List<Map<String, String>> lsmap = new ArrayList<Map<String, String>>();
		String[] arr = { "使用帮助", "链接微信平台", "版本更新", "意见反馈"};
		Map<String, String> map = null;

		for (int i = 0; i < arr.length; i++) {
			map = new HashMap<String, String>();
			map.put("name", arr[i]);
			lsmap.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), lsmap, R.layout.adapter_setting, new String[] { "name" }, new int[] { R.id.tv });
		listView.setAdapter(simpleAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Positions follow the order of arr in loadData: 0 is help, 1 is the WeChat link, 2 is
		// version info, 3 is feedback.
		switch (position) {
		case 0:
			intent.setClass(getActivity(), WebActivity.class);
			// The help page is opened with an empty title.
			intent.putExtra("title", "");
			intent.putExtra("url", "http://app.example/mserver/page/helpPage_.htm");
			startActivity(intent);
			break;
		case 1:
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("title", "链接微信平台");
			intent.putExtra("url", "http://app.example/mserver/page/linkToWeixinPage_.htm");
			startActivity(intent);
			break;
		case 2:
			intent.setClass(getActivity(), VersionInfoActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("title", "意见反馈");
			intent.putExtra("url", "http://app.example/mserver/page/showFeedbackPage_.htm");
			startActivity(intent);
			break;
		case 4:
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("title", "客户服务");
			intent.putExtra("url", "http://app.example/mserver/page/showCustomServicePage.htm");
			startActivity(intent);
			break;
		case 5:
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("title", "开发者信息");
			intent.putExtra("url", "http://app.example/mserver/page/showDeveloperPage.htm");
			startActivity(intent);
			break;
		case 6:
			// An olderThan of the current time makes every entry last modified before this moment
			// eligible for deletion.
			clearCacheFolder(new File("/webcache"), System.currentTimeMillis());
			showMessageToast("清除成功");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Deletes files and subfolders under dir that were last modified before olderThan, and returns
	 * how many deletions succeeded. A null or non-directory dir returns 0.
	 */
	private int clearCacheFolder(File dir, long olderThan) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// Recursing first empties a subfolder, because File.delete fails on a
					// directory that still has entries.
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, olderThan);
					}
					// Example: a folder holding two old files adds 2 from the recursive call, plus
					// 1 if the folder itself then deletes, for a total of 3.
					if (child.lastModified() < olderThan) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
}
