/*
 * Checks the invite screen for a logged-in user. It shows the reward read from the server's home
 * page record and an invite link that ends in the user's object id. Sharing sends that same link
 * and reports success in a toast.
 */
package com.ixleria.english.donutabc.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.share.ShareCenterTest;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivity_qrTest {

    @Test
    public void showsTheUsersInviteLinkAndRewardAndSharesIt() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("mum");
        user.setPassword("secret1");
        user.signUp();
        AndroidHomePage home = new AndroidHomePage();
        // The reward of 30 is loaded after setup, hence the wait for it to appear in the coin
        // text.
        home.put("inviteCoin", 30);
        home.save();

        InviteFriendActivity_qr screen = Robolectric.buildActivity(InviteFriendActivity_qr.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity_qr.class)).setup().get();
        final TextView coins = (TextView) screen.findViewById(R.id.invite_friend_coin_text);
        TestSupport.waitFor(() -> coins.getText().toString().contains("30"), 3000);
        String link = ((TextView) screen.findViewById(R.id.invite_friend_url_text)).getText().toString();
        // The link's query string carries the signed-up user's object id.
        assertEquals("http://share-server.example/app/wx_signUp.html?userid=" + user.getObjectId(), link);

        screen.findViewById(R.id.invite_friend_share_btn).performClick();
        TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000);
        // The share hook keeps the last request, and its url must be the link shown on screen.
        assertEquals(link, OnekeyShare.lastShare.values.get("url"));
    }
}
