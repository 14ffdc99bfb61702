/*
 * Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no registry here serves.
 * The API of the WeChat client app; this stand-in reports the app as not installed.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
