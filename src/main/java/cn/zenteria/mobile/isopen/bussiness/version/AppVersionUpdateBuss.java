/*
 * Asks the server about the app version for a given version code and reports the answer to a
 * Handler. An empty code is rejected locally with message -2; otherwise an unsigned POST is sent.
 * Its callback posts VERSION_UPDATE_SUCCESS with the parsed AppVersionEntity in obj, or -2 with
 * the error text in a Bundle under "msg".
 */
package cn.zenteria.mobile.isopen.bussiness.version;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.zenteria.mobile.isopen.base.BaseActivity;
import cn.zenteria.mobile.isopen.model.version.AppVersionEntity;
import cn.zenteria.mobile.isopen.utils.FantaseeUtils;
import cn.zenteria.mobile.library.http.HttpUtils;
import cn.zenteria.mobile.library.http.callback.BaseResponseCallback;
import cn.zenteria.mobile.library.http.exception.HttpUtilsException;
import cn.zenteria.mobile.library.http.response.EntityResponse;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 版本更新业务类<br>
 * 
 * 
 */
public class AppVersionUpdateBuss extends AppVersionEntity {

	private static final long serialVersionUID = 1L;


	public static final int GET_GETAPPSTARTIMAGES_SUCCESS = 103;
	public static final int VERSION_UPDATE_SUCCESS = 102;
	
	private BaseActivity context;
	private Handler handler;
	
	//构造
	/**
	 * @param context
	 * @param handler
	 */
	public AppVersionUpdateBuss(BaseActivity context, Handler handler){
		super();
		this.context = context;
		this.handler = handler;
	}
	

	public void getVersion(final String versionCode){
		
		if(FantaseeUtils.checkInternetConnection(context,handler)){
			// This message is used only for the empty-argument case; the network callback obtains
			// its own.
			final Message msg  = Message.obtain();
			// A null or empty versionCode is rejected with a fixed message and no request is sent.
			if(TextUtils.isEmpty(versionCode)){
				msg.what = -2;
				Bundle bundle = new Bundle();
     			bundle.putString("msg", "参数传入有误！");
     			msg.setData(bundle);
     			handler.sendMessage(msg);
			}else{
				String url = "http://api.example/mserver/getAndroidVersion.bdo";
	            final TypeToken<EntityResponse<AppVersionEntity>> t = new TypeToken<EntityResponse<AppVersionEntity>>() {};
	            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	            // The code is sent under the parameter name "versionNumber".
	            postParameters.add(new BasicNameValuePair("versionNumber", versionCode));
	            // Uses the plain post, not the signed post used for member info.
	            HttpUtils.post(context, url, postParameters,t, new BaseResponseCallback<EntityResponse<AppVersionEntity>>() {
					@Override
					public void onCompleted(HttpUtilsException e,
							EntityResponse<AppVersionEntity> result) {
						Message msg  = Message.obtain();
						if(e == null){
							msg.what = VERSION_UPDATE_SUCCESS;
							Bundle bundle = new Bundle();
							// obj may be null even on success, so the handler must check it before
							// reading version fields.
							msg.obj = result.getObject();
							msg.setData(bundle);
						}else{
							msg.what = -2;
							Bundle bundle = new Bundle();
	         				bundle.putString("msg", e.getMessage());
	         				msg.setData(bundle);
						}
						handler.sendMessage(msg);
					}
				});
			}
		}
	}

}
