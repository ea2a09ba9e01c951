/*
 * Launch screen that fetches version info, then chooses between an app upgrade, downloading a new
 * image zip, or reusing images already on disk. loadData starts the version request and passes it
 * the handler, and the handler's success message stores zipTimeStamp and url in fields that later
 * steps read. showResult either shows the upgrade dialog or calls isDownLoaderImages, which
 * compares the server stamp with the one saved in preferences and runs ImagesLoaderTask only when
 * they call for it. The image paths end in getImagesPath, which lists the unzipped files and opens
 * ViewPagerActivity if there are any, otherwise HomeTabActivity.
 */
package cn.zenteria.mobile.isopen.activity.splash;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.zenteria.mobile.isopen.R;
import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;
import cn.zenteria.mobile.isopen.base.BaseActivity;
import cn.zenteria.mobile.isopen.bussiness.version.AppVersionUpdateBuss;
import cn.zenteria.mobile.isopen.model.version.AppVersionEntity;
import cn.zenteria.mobile.isopen.utils.AppUtil;
import cn.zenteria.mobile.isopen.utils.CacheUtils;
import cn.zenteria.mobile.isopen.utils.Utils;
import cn.zenteria.mobile.isopen.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity {
	/**
	 * Disk cache root, set in loadData; both the zip and its extracted folder live under it.
	 */
	private String dir;
	private List<String> mList;
	private SharedPreferences pre;
	private String zipTimeStamp;
	private AppVersionUpdateBuss versionEntityBuss;
	/**
	 * Stays empty until a VERSION_UPDATE_SUCCESS message supplies the zip download address.
	 */
	private String url = "";
	private String fileName = "images.zip";
	/**
	 * Relative to dir, so images end up in dir/images_res/zip.
	 */
	private String folderPath = "images_res/zip";

	@Override
	protected void init() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void loadData() {
		super.loadData();
		dir = Utils.getDiskCachePath(this, "appImages");
		pre = getSharedPreferences("sample", Context.MODE_PRIVATE);
		versionEntityBuss = new AppVersionUpdateBuss(this, handler);
		// The installed versionCode goes to the server as a string.
		String version = String.valueOf(AppUtil.getAppInfo(this).versionCode);
		versionEntityBuss.getVersion(version);
		mList = new ArrayList<String>();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   
            switch (msg.what) {   
                // A message with what -2 skips the update and download checks and goes straight to
                // the images already on disk.
                case -2:                 
                	getImagesPath();
					break;    
                case AppVersionUpdateBuss.VERSION_UPDATE_SUCCESS:    
                	AppVersionEntity resultEntity	= (AppVersionEntity) msg.obj;
                	zipTimeStamp	= resultEntity.getZipTimeStamp();
                	url	= resultEntity.getDownloadZipImageUrl();
                	showResult(resultEntity);
                	break;
                    
            }   
        }  
    };  
    
    private void startHomeActivity(){
    	Intent myIntent = new Intent();
		myIntent.setClass(this, HomeTabActivity.class);
		startActivity(myIntent);
		finish();
    }
    
    private void showResult(AppVersionEntity result){
    	if (result != null) {
			// The upgrade dialog appears only when haveUpgrade is true and a download URL exists;
			// otherwise startup carries on to the image check.
			if (result.getHaveUpgrade() && result.getDownloadUrl() != null) {
				update(result);
			} else {
				isDownLoaderImages(zipTimeStamp);
			}
		} else {
			isDownLoaderImages(zipTimeStamp);
		}
    }

	public void update(final AppVersionEntity version) {
		if (version != null) {
			String versionNumStr	= version.getVersionNum();
			String versionDescriptionStr	= version.getDescription();
			// The mandatory dialog cannot be cancelled and has a single button; if the download
			// URL is empty, pressing it only closes the dialog and nothing else happens.
			if (version.getMustUpgrade()) {// 强制升级
				new AlertDialog.Builder(this).setTitle(R.string.app_update_title).setMessage("最新版本: " + versionNumStr + "\n" + versionDescriptionStr).setCancelable(false)
						.setPositiveButton("强制升级", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								if (!TextUtils.isEmpty(version.getDownloadUrl())) {
									Intent it	= new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl()));
									startActivity(it);
									finish();
								} 
							}
						}).show();
			} else {
				new AlertDialog.Builder(this).setTitle(R.string.app_update_title).setMessage("最新版本: " + versionNumStr + "\n" + versionDescriptionStr).setCancelable(false)
						.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining the optional upgrade continues startup with the stamp
								// saved by the handler.
								isDownLoaderImages(zipTimeStamp);
							}
						}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								// Opens the download URL in whatever app handles it, and closes
								// the splash so the user does not return to it.
								Intent it	= new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl()));
								startActivity(it);
								finish();
							}

						}).show();
			}
		}
	}
	
	private void imagesLoader() {
		ImagesLoaderTask loadTask = new ImagesLoaderTask(url, dir, fileName);
		loadTask.execute();
	}

	
	/**
	 * Downloads when no stamp is stored locally, or when the server stamp is non-empty and differs
	 * from it; otherwise cached images are used. For example, server "B" and local "A" downloads,
	 * server "A" and local "A" uses the cache, and an empty server stamp with local "A" also uses
	 * the cache.
	 */
	private void isDownLoaderImages(String zipTimeStamp) {
		String zipTimeStampLocal = pre.getString("zipTimeStamp", "");  
		if(TextUtils.isEmpty(zipTimeStamp)){
			if(TextUtils.isEmpty(zipTimeStampLocal)){
				imagesLoader();
			}else{
				getImagesPath();
			}
		}else{
			if(TextUtils.isEmpty(zipTimeStampLocal)){
				imagesLoader();
			}else{
				if(zipTimeStampLocal.equals(zipTimeStamp)){
					getImagesPath();
				}else{
					imagesLoader();
				}
			}
		}
	}

	
	private void getImagesPath() {
		String imagesPath = dir + File.separator + folderPath;
		File imagesDir = new File(imagesPath);
		// Cleared first because this runs both after a download and on the cache path, and old
		// entries must not be counted twice.
		mList.clear();  
		if (imagesDir.isDirectory()) {
			File[] files = imagesDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				String path = files[i].getPath();
				mList.add(path);
			}
		}
		goToActivity();
	}
    
    protected void goToActivity() {
		if (mList != null && mList.size() > 0) {
			Intent intent	= new Intent(this, ViewPagerActivity.class);
			// The ArrayList is passed as a Serializable extra under the key "list".
			intent.putExtra("list",(Serializable)mList);
			startActivity(intent);
			finish();
		}else{
			startHomeActivity();
		}
	}

	
	private void saveValuesSharedPreferences(String zipTimeStamp) {
		SharedPreferences.Editor editor	= pre.edit();
		editor.putString("zipTimeStamp",zipTimeStamp);
		// Called from doInBackground, so commit writes synchronously off the main thread. The
		// stamp is saved only after a successful unzip.
		editor.commit();
	}

	/**
	 * Returns false as soon as any entry's canonical path falls outside outPath. The trailing
	 * separator on basePath stops a sibling folder such as "zip2" from matching the prefix of
	 * "zip". For example, entry "../x.png" resolves to images_res/x.png, which fails the test. The
	 * ZipFile is closed in finally, so the early return still releases it.
	 */
	private boolean entriesStayInside(File zipFile, String outPath) throws IOException {
		File base = new File(outPath).getCanonicalFile();
		String basePath = base.getPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				File target = new File(base, entries.nextElement().getName()).getCanonicalFile();
				if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
					return false;
				}
			}
		} finally {
			zf.close();
		}
		return true;
	}
	
	/**
	 * Inner class, so it calls the activity's dialog, unzip-check and preference methods directly
	 * and reads zipTimeStamp from the outer instance.
	 */
	public class ImagesLoaderTask extends AsyncTask<Void, Integer, Boolean> {
		private final String TAG = "DownLoaderTask";
		private String fileUrl;
		private String fileDir;
		private String fileName;

		public ImagesLoaderTask(String url, String dir, String name) {
			fileUrl = url;
			fileDir = dir;
			fileName = name;
			Log.d(TAG, "dir=" + fileDir + ", name=" + fileName);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(false);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String result = CacheUtils.downFile(fileUrl, fileDir, fileDir + File.separator + fileName);
			// A non-empty result from downFile is treated as a completed download; anything else
			// skips extraction and yields false.
			if (!TextUtils.isEmpty(result)) {
				File zipFile = new File(fileDir + File.separator + fileName);
				String outPath = fileDir + File.separator + folderPath;
				try {
					// Nothing is extracted and no stamp is saved if any entry would land outside
					// outPath.
					if (entriesStayInside(zipFile, outPath)) {
						ZipUtils.upZipFile(zipFile, outPath);
						saveValuesSharedPreferences(zipTimeStamp);
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		};

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			stopProgressDialog();
			// Runs whether the task succeeded or not, so a failed download falls back to whatever
			// images are already on disk, or to the home screen if there are none.
			getImagesPath();
		}
	}
}
