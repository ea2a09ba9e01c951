/*
 * Adds the typed object payload to the common code and msg fields.
 */
package cn.zenteria.mobile.library.http.response;

/**
 * 带数据的返回报文：{"code":"ok","msg":"","object":{...}}
 * 
 * @param <T> object的类型
 */
public class EntityResponse<T> extends Response {
    private T object;

    public T getObject() {
        return object;
    }
}
