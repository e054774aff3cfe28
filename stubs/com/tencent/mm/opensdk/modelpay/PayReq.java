// Stand-in for WeChat Pay's PayReq (plain stand-in): the order handed to the WeChat client.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, extData;

    @Override
    public int getType() {
        return PayResp.COMMAND_PAY_BY_WX;
    }
}
