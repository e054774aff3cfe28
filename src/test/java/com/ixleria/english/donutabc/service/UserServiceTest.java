package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.localserver.LocalServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    /** The answer a PurchaseCallback got: -1 for done, else the failure code. */
    private static int purchase(int level, int unit, int coins) throws Exception {
        final int[] answer = {Integer.MIN_VALUE};
        UserService.purchaseUnit(level, unit, coins, new UserService.PurchaseCallback() {
            @Override
            public void done() {
                answer[0] = -1;
            }

            @Override
            public void failure(int code) {
                answer[0] = code;
            }
        });
        TestSupport.waitFor(() -> answer[0] != Integer.MIN_VALUE, 10000);
        return answer[0];
    }

    private static AVObject stored(AVUser user) throws Exception {
        return AVObject.createWithoutData(User.CLASS, user.getObjectId()).fetch();
    }

    @Test
    public void purchaseUnitSpendsServerCoinsOnlyWhenThereAreEnough() throws Exception {
        AVUser user = UserService.singUp("Donut13900000011", UserService.DEFAULT_PASSWORD);
        user.put(User.COIN_NUMBER, 60);
        user.save();

        assertEquals(-1, purchase(1, 2, 50));
        AVObject after = stored(user);
        assertEquals(10, after.getInt(User.COIN_NUMBER));
        assertEquals("110001", after.getString("unlockLevel1"));
        AVDonutCoin record = user.getRelation(User.MY_DONUT_COIN).getQuery(AVDonutCoin.class).getFirst();
        assertEquals(-50, record.getInt(AVDonutCoin.CHANGE_NUMBER));
        DonutCoinDBModel local = DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo("解锁level1-unit2");
        assertNotNull("the purchase is in the local coin log", local);
        assertEquals(-50, local.getChangNumber());

        // 10 coins left: unit 3 stays locked; unit 2 is not sold twice
        assertEquals(UserService.FAILURE_NO_COIN, purchase(1, 3, 50));
        assertEquals(UserService.FAILURE_HAS_BOUGHT, purchase(1, 2, 5));
        after = stored(user);
        assertEquals(10, after.getInt(User.COIN_NUMBER));
        assertEquals("110001", after.getString("unlockLevel1"));
        assertEquals(1, user.getRelation(User.MY_DONUT_COIN).getQuery(AVDonutCoin.class).count());
    }

    /** The account server's answer to one call, as the screens parse it. */
    private static class Answer extends RequestCallBack<String> {
        String result;
        boolean failed;

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            result = responseInfo.result;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            failed = true;
        }

        JSONObject json() throws Exception {
            TestSupport.waitFor(() -> result != null || failed, 10000);
            assertFalse("the account server answers", failed);
            return new JSONObject(result);
        }
    }

    @Test
    public void accountFlowSendVerifySignUpLogIn() throws Exception {
        LocalServer.start();
        String phone = "13900000012";
        Answer send = new Answer();
        UserService.ixleriaSendAuthCodeToUser(phone, 2, null, send);
        assertEquals("0", send.json().getString("code"));
        String code = LocalServer.codes.get(phone);
        assertNotNull("a code was sent", code);

        // a wrong code: the callers show the message of the answer's code
        Answer wrong = new Answer();
        UserService.ixleriaVerifyAuthCodeToUser(phone, 2, code.equals("000000") ? "111111" : "000000", wrong);
        assertEquals("验证码不正确", UserService.ixleriaResponseMSG.get(wrong.json().getString("code")));

        Answer verify = new Answer();
        UserService.ixleriaVerifyAuthCodeToUser(phone, 2, code, verify);
        assertEquals("0", verify.json().getString("code"));
        Answer signUp = new Answer();
        UserService.koolearnsingUp("Donut" + phone, "abc123", phone, code, signUp);
        JSONObject signed = signUp.json();
        assertEquals("0", signed.getString("code"));
        Answer login = new Answer();
        UserService.ixleriaLogin(phone, "abc123", login);
        JSONObject logged = login.json();
        assertEquals("0", logged.getString("code"));
        assertEquals(signed.getString("sid"), logged.getString("sid"));
    }
}
