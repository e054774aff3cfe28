// Stand-in for WeChat's BaseResp (plain stand-in): the client's answer; errCode 0 ok, -2 user cancelled.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /**
     * Fewer codes than the SDK's ErrCode, which also has ERR_AUTH_DENIED.
     */
    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_COMM = -1;
        public static final int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
