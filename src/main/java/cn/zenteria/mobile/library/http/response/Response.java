/*
 * Common reply fields, a status code string and a message, read only through getters.
 */
package cn.zenteria.mobile.library.http.response;

/**
 * 返回报文：{"code":"ok","msg":""}
 */
public class Response {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
