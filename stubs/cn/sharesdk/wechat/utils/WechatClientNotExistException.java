// Stand-in for ShareSDK's WechatClientNotExistException (plain stand-in): the error a share or sign-in reports when the client app is missing.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
    public WechatClientNotExistException() {
        super("WeChat client not available");
    }
}
