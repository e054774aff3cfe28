// Stand-in for ShareSDK's QQClientNotExistException (plain stand-in): the error a share or sign-in reports when the client app is missing.
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
    public QQClientNotExistException() {
        super("QQ client not available");
    }
}
