/*
 * Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no registry here serves.
 * A web page to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
