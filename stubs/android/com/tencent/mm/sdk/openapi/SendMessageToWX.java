/*
 * Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which no registry here serves.
 * The request that sends a message to a chat (session) or to moments (timeline).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
