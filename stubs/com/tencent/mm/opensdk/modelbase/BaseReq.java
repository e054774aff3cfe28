// Stand-in for WeChat's BaseReq (plain stand-in): a request to the WeChat client.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
