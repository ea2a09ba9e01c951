/*
 * Sends GET and POST requests through Ion and hands each outcome to a BaseResponseCallback as
 * either a parsed result or an HttpUtilsException. request reads the static Config settings
 * (timeout, headers, logging, keys) each time it is called, so settings apply to requests started
 * after they are set. Parameters are copied into a sorted map, and signed requests also get
 * apiKey, timestamp and an MD5 sign built from that map. An HTTP 200 body is parsed with Gson on a
 * separate thread and passed back through a MainHandler. Transport errors, 404 and other statuses
 * become library status codes through buildException or fixed constants.
 */
package cn.zenteria.mobile.library.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.zenteria.mobile.library.http.callback.BaseResponseCallback;
import cn.zenteria.mobile.library.http.exception.HttpUtilsException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

/**
 * 网络工具类
 * <br>&nbsp;&nbsp;需要在AndroidManifest.xml中加入权限：android.permission.INTERNET
 * 
 */
public class HttpUtils {
    /**
     * User-facing messages, each paired with one of the status codes below when an
     * HttpUtilsException is built.
     */
    private static final String ERR_MSG_NET_ERROR = "网络异常,请检查网络连接!";
    private static final String ERR_MSG_JSON_FORMAT = "返回报文格式错误";
    private static final String ERR_MSG_TIMEOUT = "服务器连接超时";
    private static final String ERR_MSG_404_ERROR = "访问地址不存在(404)";
    private static final String ERR_MSG_SERVER_ERROR = "服务器异常";
    private static final String ERR_MSG_CONNECTION_CANCELED = "请求已取消";
    private static final String ERR_MSG_URL_ERROR = "访问地址错误";

    /**
     * Library codes run from base + 1 upward and are passed to HttpUtilsException as strings; for
     * example, STATUS_CODE_TIMEOUT is 20000 + 6, sent as "20006".
     */
    public static final int STATUS_CODE_BASE = 20000;
    public static final int STATUS_CODE_CONNECTION_CANCELED = STATUS_CODE_BASE + 1;
    public static final int STATUS_CODE_URL_ERROR = STATUS_CODE_BASE + 2;
    public static final int STATUS_CODE_SERVER_ERROR = STATUS_CODE_BASE + 3;
    public static final int STATUS_CODE_404_ERROR = STATUS_CODE_BASE + 4;
    public static final int STATUS_CODE_CONNECTION_ERROR = STATUS_CODE_BASE + 5;
    public static final int STATUS_CODE_TIMEOUT = STATUS_CODE_BASE + 6;
    public static final int STATUS_CODE_JSON_FORMAT_ERROR = STATUS_CODE_BASE + 7;
    public static final int STATUS_CODE_NET_ERROR = STATUS_CODE_BASE + 8;

    private static final String TAG = "HttpUtils";

    /**
     * POST请求
     * 
     * @param context
     * @param url 请求地址
     * @param params 请求参数
     * @param typeToken 返回数据进行json解析的类型
     * @param callback 回调
     * @return Future
     */
    public static <T> Cancellable post(Context context, String url, List<NameValuePair> params,
            TypeToken<T> typeToken, BaseResponseCallback<T> callback) {
        // isSign is false, so only the caller's parameters are sent, with no apiKey, timestamp or
        // sign added.
        return request(context, Config.METHOD_POST, url, params, typeToken, false, callback);
    }

    /**
     * POST请求（SIGN校验）
     * 
     * @param context
     * @param url 请求地址
     * @param params 请求参数
     * @param typeToken 返回数据进行json解析的类型
     * @param callback 回调
     * @return Future
     */
    public static <T> Cancellable postWithSign(Context context, String url,
            List<NameValuePair> params, TypeToken<T> typeToken, BaseResponseCallback<T> callback) {
        // isSign is true, so buildParametersForIon adds apiKey, timestamp and sign to the sent
        // parameters.
        return request(context, Config.METHOD_POST, url, params, typeToken, true, callback);
    }

    /**
     * GET请求
     * 
     * @param context
     * @param url 请求地址
     * @param params 请求参数
     * @param typeToken 返回数据进行json解析的类型
     * @param callback 回调
     * @return Future
     */
    public static <T> Cancellable get(Context context, String url, List<NameValuePair> params,
            TypeToken<T> typeToken, BaseResponseCallback<T> callback) {
        // The parameters still go to setBodyParameters in request, as for POST; nothing here
        // appends them to the URL.
        return request(context, Config.METHOD_GET, url, params, typeToken, false, callback);
    }

    /**
     * GET请求（SIGN校验）
     * 
     * @param context
     * @param url 请求地址
     * @param params 请求参数
     * @param typeToken 返回数据进行json解析的类型
     * @param callback 回调
     * @return Future
     */
    public static <T> Cancellable getWithSign(Context context, String url,
            List<NameValuePair> params, TypeToken<T> typeToken, BaseResponseCallback<T> callback) {
        return request(context, Config.METHOD_GET, url, params, typeToken, true, callback);
    }

    /**
     * 取消所有网络请求。
     * 
     * @param context
     */
    public static void cancelAllRequests(Context context) {
        // Cancels every Ion request grouped under this context; buildException maps a request that
        // then fails with a CancellationException to STATUS_CODE_CONNECTION_CANCELED.
        Ion.getDefault(context).cancelAll(context);
    }

    /**
     * 检查网络连接	
     * 
     * @param context
     * @return
     */
    public static boolean checkInternetConnection(Context context) {
        // Reading the active network through ConnectivityManager needs the ACCESS_NETWORK_STATE
        // permission as well as INTERNET.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so both null and
        // unavailable count as offline.
        if (info != null && info.isAvailable()) {
            return true;
        }

        return false;
    }

    private static <T> Cancellable request(final Context context, final String method,
            final String url, final List<NameValuePair> params, final TypeToken<T> typeToken,
            boolean isSign, final BaseResponseCallback<T> callback) {
        // Stays null on the offline path, so callers receive null instead of a Cancellable and
        // must check for it before cancelling.
        Future<Response<byte[]>> future = null;
        if (Config.sEnableLogging) {
            Log.d(TAG, "request url => " + url);
        }
        // When offline, no request is made and the callback runs at once on the calling thread,
        // before this method returns.
        if (!checkInternetConnection(context)) {
            HttpUtilsException e = new HttpUtilsException(STATUS_CODE_NET_ERROR + "",
                    ERR_MSG_NET_ERROR);
            callback.onCompleted(e, null);
        } else {
            // The body is requested as raw bytes wrapped in a Response, so the status code can be
            // read before any parsing happens.
            future = Ion.with(context).load(method, url).setTimeout(Config.sTimeout)
                .addHeaders(Config.sHeaders).setBodyParameters(buildParametersForIon(params, isSign))
                .asByteArray().withResponse();

            future.setCallback(new FutureCallback<Response<byte[]>>() {
                @Override
                public void onCompleted(Exception e, final Response<byte[]> response) {
                   
                    // A non-null exception means the request itself failed, so response is not
                    // used and buildException picks the status code.
                    if (e != null) {
                        HttpUtilsException exception = buildException(e);
                        exception.printStackTrace();
                        callback.onCompleted(exception, null);
                    } else if (response.getHeaders().code() == HttpURLConnection.HTTP_OK) {
                        // A Handler built with no Looper argument binds to the Looper of the
                        // thread running this callback, so the parse result comes back on that
                        // thread after the gson thread finishes.
                        final MainHandler<T> handler = new MainHandler<T>(callback);
                        final Message message = handler.obtainMessage();
                        // Parse the body off the main thread, then hand the result back via the handler
                        Thread gsonTask = new Thread("gson") {
                            public void run() {
                                // Decodes the bytes with the platform default charset.
                                String responseBody = new String(response.getResult());
                                if (Config.sEnableLogging) {
                                    Log.d(TAG, responseBody);
                                }

                                Gson gson = new Gson();
                                try {
                                    T result = gson.fromJson(responseBody, typeToken.getType());
                                    // Gson returns null for an empty body, so that case is turned
                                    // into a syntax error and reported with
                                    // STATUS_CODE_JSON_FORMAT_ERROR.
                                    if (result == null) {
                                        throw new JsonSyntaxException("empty body");
                                    }
                                    // The parsed type must be the library's Response type to
                                    // supply code and msg. The code is compared with "ok" ignoring
                                    // case, so "OK" succeeds, while any other value, including
                                    // null, fails with the server's own code and msg.
                                    String code = ((cn.zenteria.mobile.library.http.response.Response) result).getCode();
                                    String msg = ((cn.zenteria.mobile.library.http.response.Response) result).getMsg();
                                    if (code != null && code.equalsIgnoreCase("ok")) {
                                        message.what = MainHandler.SUCCEED;
                                        message.obj = result;
                                    } else {
                                        HttpUtilsException exception = new HttpUtilsException(code,
                                                msg);
                                        exception.printStackTrace();
                                        message.what = MainHandler.FAILED;
                                        message.obj = exception;
                                    }
                                } catch (JsonSyntaxException error) {
                                    HttpUtilsException exception = buildException(error);
                                    exception.printStackTrace();
                                    message.what = MainHandler.FAILED;
                                    message.obj = exception;
                                }
                                // Exactly one message is sent per parse, from either the success
                                // branch or a failure branch.
                                handler.sendMessage(message);

                            }
                        };
                        gsonTask.start();
                    } else if (response.getHeaders().code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        // HTTP 404 gets its own code; every other non-200 status falls through to
                        // the generic server error below.
                        HttpUtilsException exception = new HttpUtilsException(STATUS_CODE_404_ERROR
                                + "", ERR_MSG_404_ERROR);
                        exception.printStackTrace();
                        callback.onCompleted(exception, null);
                    } else {
                        // Any remaining status, such as 500 or 403, is reported as
                        // STATUS_CODE_SERVER_ERROR, and the body is not read.
                        HttpUtilsException exception = new HttpUtilsException(
                            STATUS_CODE_SERVER_ERROR + "", ERR_MSG_SERVER_ERROR);
                        exception.printStackTrace();
                        callback.onCompleted(exception, null);
                    }
                }
            });

        }

        // The Ion future is returned as a Cancellable, so the caller can cancel this single
        // request.
        return future;
    }

    /**
     * Relays a parse outcome to the callback on the handler's Looper thread. SUCCEED delivers
     * msg.obj as the result, and any other what value is treated as a failure whose obj must be an
     * HttpUtilsException.
     */
    static class MainHandler<T> extends Handler {
        static final int SUCCEED = 1;
        static final int FAILED = 2;
        BaseResponseCallback<T> callback;

        MainHandler(BaseResponseCallback<T> callback) {
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCEED:
                T result = (T) msg.obj;
                callback.onCompleted(null, result);
                break;
            default:
                HttpUtilsException exception = (HttpUtilsException) msg.obj;

                callback.onCompleted(exception, null);
                break;
            }
        }
    }

    /**
     * The checks run in order and the first match wins. "Invalid URI" is matched by exact message
     * text. An exception that matches none of them keeps only its message and gets no library
     * status code.
     */
    static HttpUtilsException buildException(Throwable e) {
        HttpUtilsException exception = null;
        if (e instanceof CancellationException) {
            exception = new HttpUtilsException(STATUS_CODE_CONNECTION_CANCELED + "",
                ERR_MSG_CONNECTION_CANCELED);
        } else if (e instanceof TimeoutException) {
            exception = new HttpUtilsException(STATUS_CODE_TIMEOUT + "", ERR_MSG_TIMEOUT);
        } else if (e instanceof JsonSyntaxException) {
            exception = new HttpUtilsException(STATUS_CODE_JSON_FORMAT_ERROR + "",
                ERR_MSG_JSON_FORMAT);
        } else if (e.getMessage() != null && e.getMessage().equals("Invalid URI")) {
            exception = new HttpUtilsException(STATUS_CODE_URL_ERROR + "", ERR_MSG_URL_ERROR);

        } else if(e instanceof ConnectionClosedException) {
            exception = new HttpUtilsException(STATUS_CODE_NET_ERROR + "", ERR_MSG_NET_ERROR);

        } else {
            exception = new HttpUtilsException(e.getMessage());
        }

        return exception;
    }

    private static Map<String, List<String>> buildParametersForIon(List<NameValuePair> params,
            boolean isSign) {
        // A TreeMap keeps the keys in ascending order, which fixes the order of the sign string. A
        // repeated name overwrites the earlier one, and a null value is sent as an empty string.
        Map<String, List<String>> newParams =  new TreeMap<String, List<String>>();
        if (params != null) {
            for (NameValuePair nameValuePair : params) {
                newParams.put(nameValuePair.getName(),
                    Arrays.asList(nameValuePair.getValue() == null ? "" : nameValuePair.getValue()));
            }

            // Signing happens after the copy. buildSign also writes apiKey and timestamp into this
            // same map, so those two entries are sent along with sign.
            if (isSign) {
                String sign = buildSign(newParams);
                newParams.put("sign", Arrays.asList(sign));
            }

            return newParams;
        } else {
            return newParams;
        }
    }

    /**
     * Changes params by adding apiKey and timestamp. It then builds "key=value&" pairs in sorted
     * key order, appends the secret last, and returns the lowercase hex MD5 of the whole string.
     */
    private static String buildSign(Map<String, List<String>> params) {
        String apiKey = Config.sApiKey;
		String secretKey = Config.sSecretKey;
        long timestamp = System.currentTimeMillis();

        params.put("apiKey", Arrays.asList(apiKey));
        params.put("timestamp", Arrays.asList(timestamp + ""));

        StringBuilder sb = new StringBuilder();
        
        // Only the first value per key is used, and empty values are skipped. For example, {b=2,
        // a=1, c=""} plus apiKey=k and timestamp=t gives "a=1&apiKey=k&b=2&timestamp=t&".
        for (String key : params.keySet()) {
            String value = params.get(key).get(0);
            if(!TextUtils.isEmpty(value)) {
            	sb.append(key).append('=').append(value).append('&');
            }
        }

        // apiSecret is not put in the map, so it is never sent. It is always placed last, outside
        // the sorted order, which gives "...timestamp=t&apiSecret=secret".
        sb.append("apiSecret").append('=');
        // Position where the secret starts, so it can be masked in the log
        int secretStart = sb.length();
        sb.append(secretKey);
        String signString = sb.toString();
        if (Config.sEnableLogging) {
            // Logs the sign string only up to the start of the secret, with "***" in its place.
            Log.d(TAG, "signString => " + signString.substring(0, secretStart) + "***");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.getBytes uses the platform default charset, so any non-ASCII values are
            // encoded with it.
            digest.update(signString.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Converts each signed byte to 0..255 and pads it to two hex digits: -1 becomes
                // 255, giving "ff", and 10 gives "0a". The 16 digest bytes produce 32 characters.
                int t = messageDigest[i];
                if (t < 0)
                    t += 256;
                if (t < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(t));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when no MD5 implementation is available.
        return null;
    }

    /**
     * Static settings shared by every request, read each time request or buildSign runs.
     */
    public static class Config {
        public static final String METHOD_GET = "GET";
        public static final String METHOD_POST = "POST";
        /**
         * Default timeout is 30 seconds, in milliseconds.
         */
        static int sTimeout = 30 * 1000;

        /**
         * Sent with every request. setHeader adds or replaces entries by name and never removes
         * them.
         */
        static Map<String, List<String>> sHeaders = new HashMap<String, List<String>>();
        /**
         * Logging is off by default. When on, it logs URLs, response bodies and the masked sign
         * string.
         */
        static boolean sEnableLogging = false;
        static String sApiKey = "";
        static String sSecretKey = "";

        public static void setTimeout(int millis) {
            sTimeout = millis;
        }
		/**
		 * 设置请求头
		 * 
		 * @param headers
		 */
		public static void setHeader(List<NameValuePair> headers) {
			// A null list leaves the existing headers unchanged.
			if (headers != null) {
				for (NameValuePair nameValuePair : headers) {
					sHeaders.put(
							nameValuePair.getName(),
							Arrays.asList(nameValuePair.getValue() == null ? ""
									: nameValuePair.getValue()));
				}
			} else {
				return;
			}
		}

		public static void setEnableLogging(boolean enable) {
			sEnableLogging = enable;
		}

		public static void setApiKey(String apiKey) {
			sApiKey = apiKey;
		}
		public static void setSecretKey(String secretKey){
			sSecretKey = secretKey;
		}

        /**
         * Returns the live map, not a copy, so changes made through it affect later requests.
         */
        public static Map<String, List<String>> getHeaders() {
        	return sHeaders;
        }

	}
}
