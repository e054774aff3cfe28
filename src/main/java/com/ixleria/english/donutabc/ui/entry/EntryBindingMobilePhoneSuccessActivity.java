/*
 * Shows the screen reached after a phone number is bound: it appends the current user's number to
 * the prompt and decides whether the reward-claim controls appear. The static launcher stores the
 * calling activity and an origin code; `onCreate` reads them to close the binding screen behind
 * this one. `checkHasGetGold` and `getGold` both look up an existing reward record under the same
 * label, then compare against `TIME_LIMET` through `AppUtils`. A claim runs only from the `App`
 * success callback, and `addingGold` blocks a second add request from the same instance.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EntryBindingMobilePhoneSuccessActivity extends BaseActivity{

    @ViewInject(R.id.bindingmobile_success_text)
    TextView bindingmobile_success_text;
    @ViewInject(R.id.bindingmobile_success_gold_text)
    View bindingmobile_success_gold_text;
    @ViewInject(R.id.bindingmobile_success_getbtn)
    Button bindingmobile_success_getbtn;
    @ViewInject(R.id.bindingmobile_success_text_end)
    TextView bindingmobile_success_text_end;
    @ViewInject(R.id.bindingmobile_success_time)
    View bindingmobile_success_time;

    ProgressDialog dialog;
    /**
     * Static, so it is shared by every instance; the launcher writes it and the delayed runnable
     * in `onCreate` reads it, with -1 matching neither origin constant.
     */
    public static int from=-1;//记录来自哪个页面
    Handler handler=new Handler();
    /**
     * Static reference to the launcher's caller; it is finished only for the `FROM_BINDING`
     * origin.
     */
    public static Activity fromActivity;
    public static final int FROM_BINDING =0;
    public static final int FROM_CENTER =1;
    /**
     * Deadline string handed to `AppUtils.canShowBandingMobileTime`; the initial check and the
     * claim click both compare against it.
     */
    public static final String TIME_LIMET="2016-06-07 01:00:00";//截止时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_bindingmobilephone_success);
        ViewUtils.inject(this);
        // After 100 ms, closes the caller only when it came from `FROM_BINDING`; a `FROM_CENTER`
        // caller stays on the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (from==FROM_BINDING){
                    fromActivity.finish();
                }
            }
        },100);//毫秒
        init();
        checkHasGetGold();
    }

    @OnClick(R.id.back_button)
    public void backClick(View view){
       onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("bindingmobilephonesuccess"); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("bindingmobilephonesuccess");
        MobclickAgent.onPause(this);
    }
    /**
     * Entry point for other screens: records the caller and the origin in the static fields read
     * by `onCreate`.
     */
    public static void toBingdingMobilePhoneSuccessActivity(Activity fromActivityIn,int froms){
        fromActivity=fromActivityIn;
        Intent intent=new Intent(fromActivityIn,EntryBindingMobilePhoneSuccessActivity.class);
        fromActivityIn.startActivity(intent);
        from=froms;
    }


    /* StartEvent */
    public void onEventMainThread(NoneEvent event){
    }
    /* EndEvent */

    private void hideBtn() {
        // `INVISIBLE` keeps the views' layout space, so the screen does not reflow when the claim
        // controls are hidden.
        bindingmobile_success_gold_text.setVisibility(View.INVISIBLE);
        bindingmobile_success_getbtn.setVisibility(View.INVISIBLE);
        bindingmobile_success_time.setVisibility(View.INVISIBLE);
    }

    private void showBtn(){
        bindingmobile_success_gold_text.setVisibility(View.VISIBLE);
        bindingmobile_success_getbtn.setVisibility(View.VISIBLE);
        bindingmobile_success_time.setVisibility(View.VISIBLE);
    }

    private void init(){
        AVUser user= AVUser.getCurrentUser();
        if(user==null || user.isAnonymous())return;
        String userMobile=user.getMobilePhoneNumber();
        // Without this, Java string concatenation would append the text "null" to the prompt.
        if (userMobile==null) userMobile="";
        // Appends to whatever text the layout already holds, so calling this twice would append
        // the number twice.
        String s=bindingmobile_success_text.getText().toString();
        s=s+userMobile;
        bindingmobile_success_text.setText(s);
        Debug.printline(s);
        Debug.printline(userMobile);
    }

    public void checkHasGetGold() {
        dialog = Utils.showSpinnerDialog(this);
        AVUser user= AVUser.getCurrentUser();
        if(user==null || user.isAnonymous())return;
        // The outcome is decided this way: a lookup error hides the controls, an existing record
        // hides them, and no record hides them after the deadline but shows them before it.
        UserService.getDonutCoinRecordByInfo(user,"限时活动-手机绑定奖励", new FindCallback<AVDonutCoin>() {
            @Override
            public void done(List<AVDonutCoin> list, AVException e) {
                dialog.dismiss();
                if (e==null){
                    if(list==null || list.size()==0){
                        if(AppUtils.canShowBandingMobileTime(TIME_LIMET)==false){
                            hideBtn();
                            Debug.printline("活动过期");
                        }else {
                            showBtn();
                        }
                    }else {
                        hideBtn();
                        Debug.printline("已经领取");
                    }
                }else {
                    hideBtn();
                    Debug.printline("网络异常");
                }
            }
        });
    }

    @OnClick(R.id.bindingmobile_success_getbtn)
    private void getGold(final View v){
        // Disabled while the lookup runs so that repeated taps cannot start parallel claims; the
        // callback re-enables it first.
        v.setEnabled(false);
        AVUser user= AVUser.getCurrentUser();
        if(user==null || user.isAnonymous())return;
        // Queries again instead of trusting the state shown on screen, so a reward claimed after
        // this screen opened is still detected.
        UserService.getDonutCoinRecordByInfo(user,"限时活动-手机绑定奖励", new FindCallback<AVDonutCoin>() {
            @Override
            public void done(List<AVDonutCoin> list, AVException e) {
                // Re-enabled in every branch; `setBtnEnabled` then disables it again for the
                // terminal "ended" and "already claimed" states.
                v.setEnabled(true);
                if (e==null){
                    if(list==null || list.size()==0){
                        if(AppUtils.canShowBandingMobileTime(TIME_LIMET)==false){
                            Utils.toastCenter("很遗憾，活动已结束");
                            setBtnEnabled("活动结束");
                            bindingmobile_success_text_end.setVisibility(View.VISIBLE);
                            // `GONE` here, unlike `INVISIBLE` in `hideBtn`, removes the gold text
                            // from the layout so the end message can take its place.
                            bindingmobile_success_gold_text.setVisibility(View.GONE);
                        }else {
                            //添加50甜甜币
                            App.getInstance().setServerTimeHttpCallback(new App.SetServerTimeSuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    toAddGold();
                                }
                            });
                        }
                    }else {
                       setBtnEnabled("已领取");
                        Utils.toastCenter("您已领取成功，请勿重复操作");
                    }
                }else {
                    Utils.toast("网络异常！");
                }
            }
        });
    }

    /** 领取请求进行中或已成功，防止重复加币 */
    private boolean addingGold;

    //添加50甜甜币
    private void toAddGold(){
        AVUser user=AVUser.getCurrentUser();
        if(user==null || user.isAnonymous())return;
        if (addingGold) return;
        addingGold = true;
        // Uses the same label as the lookups above, so a later `checkHasGetGold` finds this record
        // and hides the claim controls.
        UserService.addRecordNew(50, "限时活动-手机绑定奖励", new UserService.AddRecordNewCallback() {
            @Override
            public void onSuccess() {
                setBtnEnabled("已领取");
                Utils.toastCenter("领取成功");
            }

            @Override
            public void onFailure() {
                // Cleared only here, so a failed request can be retried by tapping again.
                addingGold = false;
                Utils.toastCenter("领取失败");
            }
        });
    }

    /**
     * Used for terminal states: the button stays disabled with the given label.
     */
    private void  setBtnEnabled(String txt){
        bindingmobile_success_getbtn.setEnabled(false);
        bindingmobile_success_getbtn.setText(txt);
    }
}
