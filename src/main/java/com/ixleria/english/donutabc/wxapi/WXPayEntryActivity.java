package com.ixleria.english.donutabc.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixleria.english.donutabc.util.Debug;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat's answer to the PayReq of TaskListView1Adapter arrives here; it is handed to TaskActivity
 * (EventBus, the PayResp itself), and this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Debug.e("WXPayEntryActivity", "errCode=" + resp.errCode);
        EventBus.getDefault().post(resp);
    }
}
