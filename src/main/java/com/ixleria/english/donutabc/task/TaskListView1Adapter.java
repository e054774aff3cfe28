/*
 * Backs the buy tab's list. titles and buttonTexts give one row each, and setConfigs supplies the
 * store items, matched to rows by position; a row stays disabled while it has no item. A tap runs
 * buy, which checks login and network and lets the user pick a channel; createOrder then posts the
 * order to DonutOrderService under a spinner. On code "0", pay stores the order's objectId and
 * coin total for that channel in SystemSettingHelper and starts WeChat Pay or Alipay. The Alipay
 * result comes back on a worker thread and is posted to TaskActivity's handler.
 */
package com.ixleria.english.donutabc.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVUser;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVStoreConfig;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.DonutOrderService;
import com.ixleria.english.donutabc.ui.dialog.PayChannelDialog;
import com.ixleria.english.donutabc.ui.dialog.PurchaseCoinUnloginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin store list of TaskActivity (buy tab): one row per DonutStoreConfig (coins + bonus, price
 * button). A buy places a DonutOrder on the order server, then pays it by WeChat Pay or Alipay; the
 * Alipay answer goes to TaskActivity's handler as SDK_PAY_FLAG. Until setConfigs the rows are
 * placeholders and cannot be bought.
 */
public class TaskListView1Adapter extends BaseAdapter {

    /**
     * Compared with the type that PayChannelDialog reports; the same number goes to the order
     * server as a string, e.g. "2" for Alipay.
     */
    private static final int PAY_WX = 1;
    private static final int PAY_ZFB = 2;

    private TaskActivity activity;
    private Context context;
    private List<String> titles;
    private List<String> buttonTexts;
    /**
     * Null until setConfigs runs. After that it holds only items with a nonzero ORDER, in list
     * order, and row i buys configs.get(i).
     */
    private List<AVStoreConfig> configs;

    public TaskListView1Adapter(TaskActivity activity, Context context, List<String> titles, List<String> buttonTexts) {
        this.activity = activity;
        this.context = context;
        this.titles = titles;
        this.buttonTexts = buttonTexts;
    }

    /** The store items; the rows are those with an order other than 0, as TaskActivity lists them. */
    public void setConfigs(List<AVStoreConfig> list) {
        // Builds a fresh list on every call, so a null argument disables every button instead of
        // keeping the old items.
        configs = new ArrayList<AVStoreConfig>();
        if (list != null) {
            for (AVStoreConfig item : list) {
                if (item.getInt(AVStoreConfig.ORDER) != 0) {
                    configs.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows titles, not configs, so rows can show before the store items
        // arrive.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the row XML's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.task_listview1_item, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.task_listview1_item_text);
        Button btn = (Button) convertView.findViewById(R.id.task_listview1_item_btn);
        text.setText(titles.get(position));
        btn.setText(buttonTexts.get(position));
        // Example: 5 titles and 3 configs enable rows 0 to 2 and disable rows 3 and 4.
        btn.setEnabled(configs != null && position < configs.size());
        // A new listener is set on every bind and captures this position, so a recycled view
        // always buys the row it now shows.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Checked again so that a disabled row never reaches buy.
                if (view.isEnabled()) {
                    buy(position);
                }
            }
        });
        return convertView;
    }

    private void buy(final int position) {
        MobclickAgent.onEvent(context, "coin_buy");
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            // Bought coins belong to an account: log in first.
            new PurchaseCoinUnloginDialog(activity, position, null).show();
            return;
        }
        // Checked before the channel dialog so that no order is placed while offline.
        if (!NetWorkUtils.theNetIsOK(context)) {
            new NetworkUngelivableDialog(activity).show();
            return;
        }
        new PayChannelDialog(activity, new PayChannelDialog.PayCHannelCallBack() {
            @Override
            public void done(int type) {
                // configs and titles are read when the channel is picked, and the same position
                // chooses both the item and the row title sent with the order.
                createOrder(configs.get(position), titles.get(position), type);
            }
        }).show();
    }

    private void createOrder(AVStoreConfig config, String title, final int type) {
        AVUser user = AVUser.getCurrentUser();
        // Falls back to the username for accounts that have no bound phone number.
        String phone = user.getMobilePhoneNumber() != null ? user.getMobilePhoneNumber() : user.getUsername();
        // Total coins are base plus bonus, e.g. GETCOIN 100 and EXTADDCOIN 20 give "120". The same
        // string names the item when NAME is missing and is stored with the order in pay.
        final String coins = String.valueOf(config.getInt(AVStoreConfig.GETCOIN) + config.getInt(AVStoreConfig.EXTADDCOIN));
        final String amount = String.valueOf(config.getNumber(AVStoreConfig.AMOUNT));
        final String name = config.getString(AVStoreConfig.NAME) != null ? config.getString(AVStoreConfig.NAME) : coins + "纳币";
        // Both callbacks dismiss the spinner before doing anything else, so a failed order or pay
        // start never leaves it on screen.
        final ProgressDialog spinner = activity.showSpinnerDialog();
        DonutOrderService.createOrder(name, title, amount, coins, phone, context.getPackageName(),
                String.valueOf(type), "android", "store", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        spinner.dismiss();
                        try {
                            JSONObject answer = new JSONObject(responseInfo.result);
                            // A code other than "0", a missing orderid or objectId, and unparsable
                            // JSON all end in the same order-failed toast.
                            if (!"0".equals(answer.optString("code"))) {
                                throw new Exception(answer.optString("msg"));
                            }
                            pay(type, answer.getString("orderid"), answer.getString("objectId"), name, amount, coins);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.toastCenter("下单失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        spinner.dismiss();
                        Debug.e("createOrder", msg);
                        Utils.toastCenter("下单失败，请稍后重试");
                    }
                });
    }

    /** Keeps the order (objectId#coins) for TaskActivity's coin sync, then asks the payment app. */
    private void pay(int type, String orderId, String objectId, String name, String amount, String coins) {
        if (type == PAY_WX) {
            // Clears the other channel's pending order first, so only one pending order is stored
            // at a time.
            SystemSettingHelper.setZFBPayObjectId(App.ctx, "", "");
            SystemSettingHelper.setWXPayObjectId(App.ctx, objectId, coins);
            PayReq req = new PayReq();
            // The server's orderid serves as the prepay id, and the coin count rides along in
            // extData.
            req.prepayId = orderId;
            req.extData = coins;
            // The answer goes to the WeChat entry activity.
            WXAPIFactory.createWXAPI(activity, null).sendReq(req);
        } else if (type == PAY_ZFB) {
            SystemSettingHelper.setWXPayObjectId(App.ctx, "", "");
            SystemSettingHelper.setZFBPayObjectId(App.ctx, objectId, coins);
            // The Alipay order string is built from the server's order number, the item name and
            // the amount.
            final String orderInfo = "out_trade_no=" + orderId + "&subject=" + name + "&total_amount=" + amount;
            // A new thread for each payment; the handler carries the result back to TaskActivity's
            // thread.
            new Thread() {
                @Override
                public void run() {
                    // PayTask.pay blocks until the payment ends.
                    String result = new PayTask(activity).pay(orderInfo, true);
                    // result is the SDK's raw result string, which TaskActivity reads under
                    // SDK_PAY_FLAG.
                    Message msg = activity.handler.obtainMessage(TaskActivity.SDK_PAY_FLAG, result);
                    activity.handler.sendMessage(msg);
                }
            }.start();
        }
    }
}
