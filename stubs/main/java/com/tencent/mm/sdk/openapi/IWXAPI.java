/*
 * Stand-in for WeChat's sign-in/share service API (com.tencent.mm.sdk.openapi.IWXAPI): the WeChat
 * SDK is not part of this build. WebViewFragment only declares a field of this type and calls
 * nothing on it, so the interface is empty.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
