package cn.zenteria.mobile.library.http.callback;

import cn.zenteria.mobile.library.http.exception.HttpUtilsException;

/**
 * 网络请求回调
 * 
 * @param <T> 返回数据类型
 */
public interface BaseResponseCallback<T> {
    /**
     * @param e 出错时的异常，成功时为null
     * @param result 成功时的返回数据
     */
    void onCompleted(HttpUtilsException e, T result);
}
