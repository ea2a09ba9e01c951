/*
 * Fetches a member's profile from the server by login token with a signed POST and keeps a single
 * cached copy in the local database. The instance method getMemberInfo reports the outcome to its
 * Handler, while the static getMemberInfo1 only refreshes the cache. Both requests use the static
 * context set by the constructor, so a MemberInfoBuss must be constructed before getMemberInfo1 is
 * called.
 */
package cn.zenteria.mobile.isopen.bussiness.member;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zenteria.mobile.isopen.model.member.MemberInfoEntity;
import cn.zenteria.mobile.isopen.utils.FantaseeUtils;
import cn.zenteria.mobile.library.http.HttpUtils;
import cn.zenteria.mobile.library.http.callback.BaseResponseCallback;
import cn.zenteria.mobile.library.http.exception.HttpUtilsException;
import cn.zenteria.mobile.library.http.response.EntityResponse;

import com.adffice.library.dbhelper.DBHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户登录注册信息业务类<br>
 *
 *
 */

public class MemberInfoBuss extends MemberInfoEntity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Message code for a successful fetch; failures are sent as -2.
	 */
	public static final int GETUSERINFO_SUCCESS=101;//获取用户登录信息成功  
	//保存本类实例
	public static MemberInfoBuss memberInfo;
	/**
	 * Static and overwritten by each construction; the static getMemberInfo1 relies on it.
	 */
	private static Context context;
	private Handler handler;

	
	/**
	 * 构造函数
	 * @param context
	 */
	public MemberInfoBuss(Context context, Handler handler ){
		this.context = context;
		this.handler = handler;
	}
	
	
	/**
	 * 根据登录令牌获取用户信息
	 * @param
	 */
	public void getMemberInfo(String loginToken) {
		// The request is sent only when this connection check returns true; otherwise no message
		// is posted from here.
		if (FantaseeUtils.checkInternetConnection(context, handler)) {
			String url = "http://api.example/mserver/page/getMemberInfo.htm";
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("loginToken", loginToken));
			
			// The TypeToken keeps the generic response type so the JSON can be parsed into
			// EntityResponse<MemberInfoEntity>.
			final TypeToken<EntityResponse<MemberInfoEntity>> t = new TypeToken<EntityResponse<MemberInfoEntity>>(){};
			HttpUtils.postWithSign(context, url, postParameters, t, new BaseResponseCallback<EntityResponse<MemberInfoEntity>>() {
				@Override
				public void onCompleted(HttpUtilsException e,
						EntityResponse<MemberInfoEntity> result) {
					Message msg = Message.obtain();
					if(e == null){
						msg.what = GETUSERINFO_SUCCESS;
						// On success obj may still be null, and the local cache is rewritten only
						// when the object is non-null.
						msg.obj = result.getObject();
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						if (result.getObject() != null) {
							//更新本地数据库信息类
							updateMemberInfoLocal(result.getObject());
						}
					}else{
						// On failure, code -2 carries the exception text under "msg".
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

	/**
	 * 根据登录令牌获取用户信息并保存到本地
	 * @param
	 */
	public static void getMemberInfo1(String loginToken) {
		String url = "http://api.example/mserver/page/getMemberInfo.htm";
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("loginToken", loginToken));

			final TypeToken<EntityResponse<MemberInfoEntity>> t = new TypeToken<EntityResponse<MemberInfoEntity>>(){};
			HttpUtils.postWithSign(context, url, postParameters, t, new BaseResponseCallback<EntityResponse<MemberInfoEntity>>() {
				@Override
				public void onCompleted(HttpUtilsException e,
										EntityResponse<MemberInfoEntity> result) {
					if(e == null){
						if (result.getObject() != null) {
							//更新本地数据库信息类
							updateMemberInfoLocal(result.getObject());
						}
					}
				}
			});

	}
	
	/**
	 * 从本地数据库获取登录信息类
	 * @return 用户登录信息类
	 */
	public static MemberInfoEntity getMemberInfoEntityLocal(){
		MemberInfoEntity entity = null;
		// All cached rows are queried and only the first is used, giving null when the table is
		// empty or the query returns null.
		List<MemberInfoEntity> entities = DBHelper.getInstance().query(MemberInfoEntity.class);
		if(entities != null && entities.size()>0){
			entity = entities.get(0);
		}
		return entity;
	}
	
	/**
	 * 本地数据库更新登录信息类
	 * @param entity 用户登录信息类
	 */
	public static void updateMemberInfoLocal(MemberInfoEntity entity){
		DBHelper dbHelper = DBHelper.getInstance();
		// The delete and insert are grouped in one transaction, so afterwards the table holds only
		// the given entity and getMemberInfoEntityLocal returns it.
		dbHelper.beginTransaction();
		dbHelper.delete(MemberInfoEntity.class);
		dbHelper.insert(entity);
		dbHelper.setTransactionSuccessful();
		dbHelper.endTransaction();
	}
	
	/**
	 * 本地数据库删除登录信息类
	 */
	public void delMemberInfoLocal(){
		DBHelper dbHelper = DBHelper.getInstance();
		dbHelper.beginTransaction();
		dbHelper.delete(MemberInfoEntity.class);
		dbHelper.setTransactionSuccessful();
		dbHelper.endTransaction();
	}
}
