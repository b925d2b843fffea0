package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's text message object: the text to share.
 */
public class WXTextObject {
	public String text;
}
