/*
 * Drives the app's request code under Robolectric against TestServer. Requests go out through
 * HttpRequest.post, OkHttpUtils directly, NetWork.getNetworkRequest or the login screen. Because
 * each answer arrives on a callback, the tests poll with TestServer.await until a callback field
 * is set or the server's smsCodes map changes, and only then assert. setUp calls TestServer.get()
 * and Ui.newProcess() before every test.
 */
package com.zenmeno.share.maintenance;

import android.app.Application;
import android.content.Intent;

import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.ui.activity.SelectRolesActivity;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own request code against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * The Robolectric application, passed as the context argument to HttpRequest and NetWork.
     */
    private Application app;

    @Before
    public void setUp() {
        // The returned instance is not kept; later reads call TestServer.get() again.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        Ui.newProcess();
    }

    /** Collects what a callback was handed. */
    private static class Answer extends MyStringCallback {
        /**
         * Stays null until myResponse runs, so the tests poll on it to know the asynchronous
         * answer has arrived.
         */
        String body;
        /**
         * Set by myOnError; no test here waits on it.
         */
        String error;

        @Override
        public void myResponse(String response) {
            body = response;
        }

        @Override
        public void myOnError(String e) {
            error = e;
        }
    }

    /**
     * Returns a fresh HashMap with the phone under req_info and isres set to "1", so a caller may
     * add signing fields to it without touching other requests.
     */
    private static Map<String, String> sendCodeParams(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("req_info", phone);
        params.put("isres", "1");
        return params;
    }

    @Test
    public void aSignedRequestIsAcceptedAndAWrongSignRefused() throws Exception {
        Answer signed = new Answer();
        // The app's own HttpRequest.post builds and signs this request, so the server answers code
        // 0 and records an SMS code for the phone.
        HttpRequest.post(app, "repair/user/sendCode", sendCodeParams("13911110001"), false, signed);
        assertTrue(TestServer.await(() -> signed.body != null));
        assertEquals(0, new JSONObject(signed.body).getInt("code"));
        assertNotNull(TestServer.get().smsCodes.get("13911110001"));

        // signed for one phone, sent for another
        Map<String, String> params = sendCodeParams("13911110002");
        // Adds the base params and the sign exactly as the app would, then replaces req_info after
        // signing, so the sign was computed for 13911110002 but the request names 13911110003.
        HttpParamsUtils.putBaseParamas(params);
        params.put("sign", HttpParamsUtils.getRequestSign(params));
        params.put("req_info", "13911110003");
        Answer forged = new Answer();
        // Sent with OkHttpUtils directly, bypassing HttpRequest, so the altered map goes out
        // exactly as built.
        OkHttpUtils.post().url(HttpConstant.MAINU_TEST + "repair/user/sendCode").params(params).build().execute(forged);
        assertTrue(TestServer.await(() -> forged.body != null));
        JSONObject refused = new JSONObject(forged.body);
        // A refused sign comes back as code 1 with busi_code 1000001, and no SMS code may be
        // stored for the substituted phone.
        assertEquals(1, refused.getInt("code"));
        assertEquals(1000001, refused.getInt("busi_code"));
        assertFalse(TestServer.get().smsCodes.containsKey("13911110003"));
    }

    /**
     * Asserts that the login screen went on to SelectRolesActivity, then returns the user id now
     * held in MyApplication.user.
     */
    private String loginByCode(String phone) {
        LoginActivity login = Ui.login(phone);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectRolesActivity.class.getName(), next.getComponent().getClassName());
        return MyApplication.user.getUser_id();
    }

    @Test
    public void smsLoginCreatesTheUserAndASecondLoginFindsIt() {
        String first = loginByCode("13922220001");
        // The second login of the same phone must give the same user id and leave exactly one
        // users row with that mobile.
        assertEquals(first, loginByCode("13922220001"));
        assertEquals(1, TestServer.get().db.where("users", "mobile", "13922220001").size());
    }

    @Test
    public void networkRequestsSignInTheUserAndReportFailuresAsCodeOne() {
        // NetWork reads the user id from MyApplication.user, so one is set first.
        com.zenmeno.share.maintenance.bean.UserInfoBean user = new com.zenmeno.share.maintenance.bean.UserInfoBean();
        user.setUser_id("70003");
        MyApplication.setUser(user);
        Map<String, String> params = new HashMap<>();
        // A caller-supplied mechanicCode that NetWork overwrites with the user id 70003.
        params.put("mechanicCode", "someone else");
        Object[] got = new Object[2];
        // The path does not exist on the server, so the request fails. got holds the callback's
        // object and code, because the lambda can only write to array slots.
        NetWork.getNetworkRequest(app, "repair/no/such/path", params, BaseBean.class, (obj, code) -> {
            got[0] = obj;
            got[1] = code;
        });
        // Checked before any waiting, since the overwrite happens synchronously inside
        // getNetworkRequest.
        assertEquals("70003", params.get("mechanicCode"));
        assertTrue(TestServer.await(() -> got[1] != null));
        // Failures reach the callback as code 1 with the error as a String.
        assertEquals(1, got[1]);
        assertTrue(got[0] instanceof String);
    }
}
