/*
 * Shows a logged-in user's invite page. On create it fills in the invite message and a link built
 * from the user's objectId. It then asks HomePageService for the home-page record and, when that
 * answers, writes the coins each invite earns into coinText. The share button passes the same
 * userId to ShareCenter.
 */
package com.ixleria.english.donutabc.task;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Invite a friend (from the coin centre and the achievements; the callers require a login): the
 * invite text, the user's invite link and the coins an invite earns (AndroidHomePage.inviteCoin),
 * and a share button. Shown without a QR code.
 */
public class InviteFriendActivity_qr extends EntryBaseActivity {

    @ViewInject(R.id.invite_friend_back_btn)
    private Button backBtn;
    @ViewInject(R.id.invite_friend_text)
    private TextView inviteText;
    @ViewInject(R.id.invite_friend_coin_text)
    private TextView coinText;
    @ViewInject(R.id.invite_friend_url_text)
    private TextView urlText;
    @ViewInject(R.id.invite_friend_share_btn)
    private Button shareBtn;

    /**
     * Stays empty when there is no user, the user is anonymous or the user has no objectId, so the
     * link is then INVITE_URL alone and shareInvite gets an empty id.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_qr);
        // Must follow setContentView, because it fills the @ViewInject fields from the inflated
        // layout that the next lines use.
        ViewUtils.inject(this);
        AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous() && user.getObjectId() != null) {
            userId = user.getObjectId();
        }
        inviteText.setText(ShareCenter.SHARE_INVITE_MSG1);
        urlText.setText(ShareCenter.INVITE_URL + userId);
        HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
            @Override
            public void done(AndroidHomePage homePage, AVException e) {
                // On an error, a missing record or a reward of 0, coinText keeps whatever it
                // already shows rather than offering zero coins.
                if (e == null && homePage != null && homePage.getInt(AndroidHomePage.INVITECOIN) != 0) {
                    coinText.setText("每邀请一位好友注册，可得" + homePage.getInt(AndroidHomePage.INVITECOIN) + "纳币");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A share closed without a callback would keep the next one blocked.
        ShareCenter.getShareCenter().setIsSharing(false);
    }

    @OnClick({R.id.invite_friend_back_btn, R.id.invite_friend_share_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_friend_back_btn:
                finish();
                break;
            case R.id.invite_friend_share_btn:
                // Uses the userId fixed in onCreate, so a login made while this screen is open is
                // not picked up until it is created again.
                ShareCenter.getShareCenter().shareInvite(this, userId);
                break;
        }
    }
}
