// Stand-in for ShareSDK's WechatTimelineNotSupportedException (plain stand-in): the error a share or sign-in reports when the client app is missing.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {
    public WechatTimelineNotSupportedException() {
        super("WeChat-timeline client not available");
    }
}
