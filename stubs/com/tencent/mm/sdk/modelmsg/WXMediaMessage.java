package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's media message: what it carries and its description.
 */
public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String description;
}
