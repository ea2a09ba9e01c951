/*
 * Lets JavaScript in a web page drive the hosting Activity through methods marked
 * @JavascriptInterface. Most methods start a new thread that either launches an Activity directly
 * or posts a Message to the Handler given at construction, then return at once without waiting for
 * that work. The Handler's owner decides what each message code does, with the payload in msg.obj
 * or in a Bundle under "msg". The login token is kept in private preferences named
 * "userLoginInfo": setLoginToken writes it and triggers a member-info refresh through
 * MemberInfoBuss, and getLoginToken reads it back.
 */
package cn.zenteria.mobile.isopen.bussiness.js;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import cn.zenteria.mobile.isopen.activity.home.HomeTabActivity;
import cn.zenteria.mobile.isopen.activity.mall.MallMapActivity;
import cn.zenteria.mobile.isopen.activity.qrcode.ScanActivity;
import cn.zenteria.mobile.isopen.bussiness.member.MemberInfoBuss;
import cn.zenteria.mobile.isopen.model.version.TitleEntity;

/**
 * Html页面接口业务
 */
public class HtmlClassBussiness {
    /**
     * Activity used to start other Activities, to finish itself with a result, and to open the
     * preferences.
     */
    private Activity mContext;
    /**
     * Receives every message code defined below; its owner interprets them, so a new code needs a
     * matching case there.
     */
    private Handler handler;
    //弹出toast气泡
    public static final int SHOW_RETURN_TOAST_MSG = 2;
    //显示返回标题
    public static final int SHOW_RETURN_TITLE_MSG = 1;
    //隐藏头部标题
    public static final int HIDE_TITLE_BAR_MSG=3;
    //显示头部标题
    public static final int SHOW_TITLE_BAR_MSG=4;
    //返回上级页面
    public static final int SHOW_HISTORY_BACK_MSG=5;
    //显示登录界面
    public static final int SHOW_LOGIN_MSG=6;
    //拨打电话
    public static final int SHOW_CALLTEL_MSG=7;
    //支付宝支付
    public static final int ALIPAY_MSG=8;
    /**
     * Opened once in the constructor; holds the "loginToken" key shared by setLoginToken and
     * getLoginToken.
     */
    private SharedPreferences sp;


    /**
     * 构造函数
     *
     * @param context
     */
    public HtmlClassBussiness(Activity context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
        sp = mContext.getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE);
    }

    /**
     * 返回Android应用
     */
    @JavascriptInterface
    public String backToApp() {
        // The page gets "ok" as soon as the thread starts, before the Activity has actually
        // finished.
        new Thread() {
            public void run() {
                // RESULT_OK is set before finish so the Activity that launched this one receives
                // it in its result callback.
                mContext.setResult(Activity.RESULT_OK);
                mContext.finish();
            }
        }.start();
        return "ok";
    };



    /**
     * 跳转首页
     */
    @JavascriptInterface
    public String goHome() {
        new Thread() {
            public void run() {
                Intent intent = new Intent(mContext,HomeTabActivity.class);
                mContext.startActivity(intent);
            }
        }.start();
        return "ok";
    };


    /**
     * 跳转到登录页面
     */
    @JavascriptInterface
    public String goLogin(final String flush) {
        new Thread() {
            public void run() {
                // obtainMessage ties the message to this handler; the flush string passes through
                // unchanged in obj for the handler to use.
                Message message=handler.obtainMessage();
                message.what=SHOW_LOGIN_MSG;
                message.obj=flush;
                handler.sendMessage(message);
            }
        }.start();
        return "ok";
    };
    /**
     *
     * 扫二维码
     */
    @JavascriptInterface
    public String startCodeScan() {
        new Thread() {
            public void run() {
                Intent it = new Intent(mContext, ScanActivity.class);
                mContext.startActivity(it);
            }
        }.start();
        return "ok";
    };


    /**
     * 头部标题栏上显示返回按钮或者隐藏返回按钮
     *
     * @param title--标题
     * @param flag标示
     */
    @JavascriptInterface
    public String setTitleBar(final String title,final String flag) {
        new Thread() {
            public void run() {
                // Title and flag are wrapped in one TitleEntity because a Message carries a single
                // obj.
                TitleEntity titleEntity = new TitleEntity();
                titleEntity.setTitle(title);
                titleEntity.setFlag(flag);
                Message msg = handler.obtainMessage();
                msg.obj = titleEntity;
                msg.what = SHOW_RETURN_TITLE_MSG;
                handler.sendMessage(msg);
            }
        }.start();
        return "ok";
    }

    /**
     * 跳转到地图页面
     */
    @JavascriptInterface
    public String startBaiduGuide(final String title, final String address, final String longitude, final String latitude) {
            new Thread() {
                public void run() {
                    Intent it = new Intent(mContext, MallMapActivity.class);
                    it.putExtra("title", title);
                    it.putExtra("address", address);
                    // Both values default to 0 and the two parses share one try block. With
                    // longitude "121.5" and latitude "abc", longitude keeps 121.5 and latitude
                    // stays 0.0.
                    double longitudes = 0;
                    double latitudes = 0;
                    try {
                        longitudes = Double.parseDouble(longitude);
                        latitudes = Double.parseDouble(latitude);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Stored as double extras, so the map screen must read them as doubles.
                    it.putExtra("longitude", longitudes);
                    it.putExtra("latitude", latitudes);
                    mContext.startActivity(it);
                }
            }.start();
            return "ok";
    }




    /**
     * 设置用户登陆数据
     */
    @JavascriptInterface
    public String setLoginToken(String loginToken) {
        // commit writes synchronously before the member-info refresh starts. That refresh uses the
        // static context held by MemberInfoBuss, which a MemberInfoBuss constructor must already
        // have set.
        sp.edit().putString("loginToken", loginToken).commit();
        MemberInfoBuss.getMemberInfo1(loginToken);
        return "ok";
    }
    /**
     * 获取用户登陆数据
     */
    @JavascriptInterface
    public String getLoginToken() {
        // Returns an empty string when no token has been saved.
        return sp.getString("loginToken", "");
    }



    /**
     * 显示消息提示气泡
     */
    @JavascriptInterface
    public String showToastMag(final String msg) {
        new Thread() {
            public void run() {
                Message message=handler.obtainMessage();
                message.what = SHOW_RETURN_TOAST_MSG;
                // Unlike the other messages, the toast text goes in a Bundle under "msg" rather
                // than in obj.
                Bundle bundle=new Bundle();
                bundle.putString("msg", msg);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }.start();
        return "ok";
    }


    /**
     * 显示头部功能栏
     */
    @JavascriptInterface
    public String showTitleBar() {
        new Thread() {
            public void run() {
                Message message=handler.obtainMessage();
                message.what = SHOW_TITLE_BAR_MSG;
                handler.sendMessage(message);
            }
        }.start();
        return"";
    }

    /**
     * 隐藏头部功能栏
     */
    @JavascriptInterface
    public String hideTitleBar() {
        new Thread() {
            public void run() {
                Message message=handler.obtainMessage();
                message.what = HIDE_TITLE_BAR_MSG;
                handler.sendMessage(message);
            }
        }.start();
        return "ok";
    }

    /**
     * 跳转到上级页面
     */
    @JavascriptInterface
    public String goHistoryBack(){
        new Thread() {
            public void run() {
                Message message=handler.obtainMessage();
                message.what = SHOW_HISTORY_BACK_MSG;
                handler.sendMessage(message);
            }
        }.start();
        return "ok";
    }


    /**
     *跳转微信
     */
    @JavascriptInterface
    public String goToWeiXin() {
        // Runs on the calling thread without the handler, launching the named package's launcher
        // component as a main entry. FLAG_ACTIVITY_NEW_TASK opens it in its own task.
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        mContext.startActivity(intent);
        return "ok";
    }

    /**
     *打电话
     * @param mobile
     * @return
     */
    @JavascriptInterface
    public String callTel(final String mobile){
        new Thread() {
            public void run() {
                Message message=handler.obtainMessage();
                message.what = SHOW_CALLTEL_MSG;
                // The phone number string from the page is passed on unchanged in obj.
                message.obj=mobile;
                handler.sendMessage(message);

            }
        }.start();
        return "ok";
    }

    /**
     * 发起支付宝支付
     * @param msg
     * @return
     */
    @JavascriptInterface
    public String aliPayForAndroid(final String msg){
        new Thread() {
            public void run() {
                Message message=handler.obtainMessage();
                message.what = ALIPAY_MSG;
                // The payment string from the page is passed on unchanged in obj for the handler
                // to start the payment.
                message.obj=msg;
                handler.sendMessage(message);

            }
        }.start();
        return "ok";
    }
}
