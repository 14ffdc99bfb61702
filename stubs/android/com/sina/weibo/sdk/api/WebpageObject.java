/*
 * Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no registry here serves.
 * A web page to share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	/** The thumbnail is not kept: nothing is ever sent. */
	public void setThumbImage(Bitmap bitmap) {
	}
}
