/*
 * Holds a request error's message and an optional code; code stays null when the one-argument
 * constructor is used.
 */
package cn.zenteria.mobile.library.http.exception;

/**
 * 网络请求异常
 */
public class HttpUtilsException extends Exception {
    private static final long serialVersionUID = 1L;
    private String code;

    public HttpUtilsException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public HttpUtilsException(String msg) {
        super(msg);
    }

    public String getCode() {
        return code;
    }
}
