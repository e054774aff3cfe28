// Stand-in for WeChat's WXAPIFactory and IWXAPI (plain stand-in, no WeChat client): a PayReq answers cancelled (-2) unless a test sets testAnswersPaid.
// The answer goes, as from WeChat, to the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent(intent, handler) calls handler.onResp.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    // Only a test sets this: the next PayReq answers paid (errCode 0), then it is false again.
    public static boolean testAnswersPaid = false;

    private static final String EXTRA_ERR = "standin.wx.errCode";
    private static final String EXTRA_PREPAY = "standin.wx.prepayId";
    private static final String EXTRA_DATA = "standin.wx.extData";

    public static IWXAPI createWXAPI(Context context, String appId) {
        // appId is ignored here; the SDK keeps it for the calls that follow.
        return new Api(context.getApplicationContext());
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return createWXAPI(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, unlike the SDK, which reports whether the WeChat client is
            // installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Any request other than a PayReq gives false here without reaching a client; the SDK
            // hands every request type to WeChat.
            if (!(req instanceof PayReq)) {
                return false;
            }
            int err;
            synchronized (WXAPIFactory.class) {
                err = testAnswersPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                testAnswersPaid = false;
            }
            Intent i = new Intent().setComponent(new ComponentName(context,
                    context.getPackageName() + ".wxapi.WXPayEntryActivity"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_ERR, err)
                    .putExtra(EXTRA_PREPAY, ((PayReq) req).prepayId)
                    .putExtra(EXTRA_DATA, ((PayReq) req).extData);
            if (context.getPackageManager().resolveActivity(i, 0) == null) {
                return true; // the app registered no handler: no answer
            }
            context.startActivity(i);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_COMM);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY);
            resp.extData = intent.getStringExtra(EXTRA_DATA);
            handler.onResp(resp);
            return true;
        }
    }
}
