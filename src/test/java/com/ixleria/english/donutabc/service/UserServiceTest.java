package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ixleria.english.donutabc.TestSupport;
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
