// Stand-in for WeChat Pay's PayResp (plain stand-in): the answer to a PayReq.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final int COMMAND_PAY_BY_WX = 5;

    public String prepayId, returnKey, extData;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }
}
