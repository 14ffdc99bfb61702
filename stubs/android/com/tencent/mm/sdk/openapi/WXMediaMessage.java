/*
 * Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no registry here serves.
 * The message that carries a shared web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
