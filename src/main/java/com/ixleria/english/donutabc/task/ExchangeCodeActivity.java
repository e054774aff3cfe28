/*
 * Lets a signed-in user enter a code, which is posted with the user's id and phone to the coin
 * server's exchange URL. A reply with error "0" writes a coin record, with the returned date and
 * amount, into the local log and adds the amount to the local balance. Other error codes, network
 * failures and JSON failures only show a message. An empty code or an anonymous user never reaches
 * the network.
 */
package com.ixleria.english.donutabc.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Redeem an exchange code (from the coin centre). The coin server checks the code and, once per
 * code, adds its coins to the signed-in user as the task rewards are added; the coins then go
 * into the local coin log. An anonymous user gets the login prompt.
 */
public class ExchangeCodeActivity extends EntryBaseActivity {

    @ViewInject(R.id.exchange_code_back_btn)
    private Button backBtn;
    @ViewInject(R.id.exchange_code_edit)
    private EditText codeEdit;
    @ViewInject(R.id.exchange_code_ok_btn)
    private Button okBtn;
    @ViewInject(R.id.exchange_code_result)
    private TextView resultText;

    public static void toExchangeCodeActivity(Context context) {
        Intent intent = new Intent(context, ExchangeCodeActivity.class);
        // An activity started from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_code);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.exchange_code_back_btn, R.id.exchange_code_ok_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_code_back_btn:
                finish();
                break;
            case R.id.exchange_code_ok_btn:
                // The code is trimmed, so an entry made only of spaces counts as empty.
                String code = codeEdit.getText().toString().trim();
                AVUser user = AVUser.getCurrentUser();
                if (TextUtils.isEmpty(code)) {
                    resultText.setText("请输入兑换码");
                } else if (user == null || user.isAnonymous()) {
                    new UnLoginDialog(this, new UnLoginDialog.UnLoginCallBack() {
                        @Override
                        public void done() {
                        }
                    }).show();
                } else {
                    exchange(code, user);
                }
                break;
        }
    }

    /** Asks the coin server to redeem code; error 3: no such code, 4: already used. */
    @SuppressWarnings("deprecation")
    private void exchange(String code, AVUser user) {
        // The same label is sent as coinInfo and also used as the text of the local record.
        final String coinInfo = "兑换码";
        String phone = user.getMobilePhoneNumber();
        RequestParams params = new RequestParams();
        // A number of at least 11 characters is sent as phone; a shorter or missing one is
        // replaced by the object id.
        params.addBodyParameter("phone", phone != null && phone.length() >= 11 ? phone : user.getObjectId());
        params.addBodyParameter("objectId", user.getObjectId());
        params.addBodyParameter("code", code);
        params.addBodyParameter("coinInfo", coinInfo);
        // HttpUtils is created with a 10000 ms timeout.
        new HttpUtils(10000).send(HttpRequest.HttpMethod.POST, TaskEarnService.EXCHANGE_CODE_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // getString also turns a numeric error value, such as 0, into the text
                            // "0", so the comparisons below work either way.
                            String error = json.getString("error");
                            if ("0".equals(error)) {
                                int coins = json.getInt("changNumber");
                                DonutCoinDBControl.getInstanc().save(new DonutCoinDBModel(
                                        new Date(json.getString("changDate")), coins, coinInfo));
                                UserDBControl db = UserDBControl.getInstanc();
                                UserDBModel model = db.findUserDBModel();
                                // Example: a stored balance of 30 plus a reply of 20 becomes 50.
                                // Here the record and the balance are changed only locally.
                                model.setCoinNumberUI(model.getIntCoinNumber() + coins);
                                db.update(model);
                                resultText.setText("兑换成功，获得" + coins + "纳币");
                            } else {
                                // 3 means the code is unknown and 4 that it was already used; any
                                // other value gets the generic retry message.
                                resultText.setText("3".equals(error) ? "兑换码无效"
                                        : "4".equals(error) ? "兑换码已被使用" : "获取纳币失败，请重新尝试。");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultText.setText("获取纳币失败，请重新尝试。");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure or timeout is logged and shown, and nothing is stored.
                        Debug.e("exchangeCode", msg);
                        resultText.setText("获取纳币失败，请重新尝试。");
                    }
                });
    }
}
