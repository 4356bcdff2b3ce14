/*
 * Robolectric tests drive the two-step merchant registration against a stub shop server that is
 * started before each test and stopped after it. Step one covers phone, SMS code, passwords and
 * the agreement checkbox in RegisterActivity. Step two covers shop details and district in
 * Register_twoActivity, which stepTwo launches directly with the extras step one would pass.
 * Typing, started-activity checks, dialog messages, login and restart come from SignInTest's
 * static helpers, so both classes depend on the same behaviour. Codes the app requests are read
 * back from the server with lastCode, so a test can type the right one.
 */
package com.example.ytds_yiti;

import static com.example.ytds_yiti.SignInTest.dialogMessage;
import static com.example.ytds_yiti.SignInTest.logIn;
import static com.example.ytds_yiti.SignInTest.restart;
import static com.example.ytds_yiti.SignInTest.started;
import static com.example.ytds_yiti.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.ytds_yiti.activity.LoginActivity;
import com.example.ytds_yiti.activity.RegisterActivity;
import com.example.ytds_yiti.activity.Register_twoActivity;
import com.example.ytds_yiti.activity.XieYiActivity;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Stub backend for the app's requests; setUp gives every test its own instance.
     */
    private ShopServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server is stopped either way.
        server.stop();
    }

    /**
     * Opens step two as if step one had passed for this phone, with password qwe123 and an empty
     * invite code. It fills every text field so each test changes only what it checks. The
     * district is left unset; pickDistrict chooses it.
     */
    private static Register_twoActivity stepTwo(String phone) {
        Intent intent = new Intent().putExtra("username", phone).putExtra("password", "qwe123").putExtra("invitecode", "");
        Register_twoActivity two = AppHost.launch(Register_twoActivity.class, intent);
        // The latest dialog must exist and be closed again, meaning the dialog opened while the
        // screen loads has finished before any field is typed.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        type(two, R.id.register_two_shopname, "新泉水站");
        type(two, R.id.register_two_personname, "张三");
        type(two, R.id.register_two_cardID, "370102199001011234");
        type(two, R.id.register_two_lianxi, "053188886666");
        type(two, R.id.register_two_shopaddress, "经十路1号");
        return two;
    }

    /**
     * Clicking the district field opens a list dialog; clicking the item at the given position
     * selects it. Index 2 gives the label checked in stepTwoCreatesTheMerchant and district id 3
     * on the server.
     */
    private static void pickDistrict(Register_twoActivity two, int index) {
        two.findViewById(R.id.register_two_area).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
    }

    // Code for an 11-digit phone with its countdown, the agreement, code check → step 2.
    @Test
    public void stepOneChecksTheCode() {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        // The register link on the login screen must start step one; follow returns the started
        // RegisterActivity.
        login.findViewById(R.id.login_zhuce).performClick();
        RegisterActivity reg = AppHost.follow(login, RegisterActivity.class);
        TextView codeButton = reg.findViewById(R.id.register_text_yanzheng);
        type(reg, R.id.register_edit_phone, "13912345678");
        codeButton.performClick();
        assertTrue(AppHost.waitFor(() -> "已将验证码发送您手机".equals(ShadowToast.getTextOfLatestToast())));
        // Right after a successful send the button shows the countdown start, 60, and it must
        // later drop to 59.
        assertEquals("60", codeButton.getText().toString());
        assertTrue(AppHost.waitFor(() -> "59".equals(codeButton.getText().toString())));
        // The agreement screen is opened from step one, which stays open, so its fields can still
        // be filled afterwards.
        reg.findViewById(R.id.register_text_xieyi).performClick();
        XieYiActivity xieyi = AppHost.follow(reg, XieYiActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(xieyi).contains("商户服务协议")));
        // Types back the code the server generated for this phone, so the server accepts the check
        // triggered by the next click.
        type(reg, R.id.register_edit_code, server.lastCode("13912345678"));
        type(reg, R.id.register_edit_password, "qwe123");
        type(reg, R.id.register_edit_password_two, "qwe123");
        reg.findViewById(R.id.register_text_next).performClick();
        assertTrue(AppHost.waitFor(() -> "Register_twoActivity".equals(started(reg))));
        // getNextStartedActivity consumes the recorded start; its extras carry phone and password
        // into step two, and step one finishes.
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals("13912345678", next.getStringExtra("username"));
        assertEquals("qwe123", next.getStringExtra("password"));
        assertTrue(reg.isFinishing());
    }

    // Short phone, empty fields, mismatched passwords, agreement unchecked, wrong code,
    // failed requests.
    @Test
    public void stepOneRefusals() {
        RegisterActivity reg = AppHost.launch(RegisterActivity.class, null);
        // Ten digits, one short of 11, is refused locally: the toast is already there without
        // waiting, and the server stores no code.
        type(reg, R.id.register_edit_phone, "1391234567");
        reg.findViewById(R.id.register_text_yanzheng).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("1391234567"));
        // Each click on next shows a dialog for the first missing or wrong input, in order: code,
        // password, matching confirmation, agreement checkbox.
        reg.findViewById(R.id.register_text_next).performClick();
        assertEquals("请填写验证码", dialogMessage());
        type(reg, R.id.register_edit_code, "000000");
        reg.findViewById(R.id.register_text_next).performClick();
        assertEquals("请填写密码", dialogMessage());
        type(reg, R.id.register_edit_password, "qwe123");
        type(reg, R.id.register_edit_password_two, "qwe12");
        reg.findViewById(R.id.register_text_next).performClick();
        assertEquals("确认密码要与原密码一致", dialogMessage());
        type(reg, R.id.register_edit_password_two, "qwe123");
        ((CheckBox) reg.findViewById(R.id.register_checkbox)).setChecked(false);
        reg.findViewById(R.id.register_text_next).performClick();
        assertEquals("请阅读并同意《易提水站用户协议》", dialogMessage());
        ((CheckBox) reg.findViewById(R.id.register_checkbox)).setChecked(true);
        // With every input valid, the invented code 000000 reaches the server and is refused; no
        // activity is started.
        reg.findViewById(R.id.register_text_next).performClick();
        assertTrue(AppHost.waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(started(reg));
        // From here on the server fails requests, and both the send and the check are expected to
        // show their failure text.
        AppHost.failRequests(server);
        type(reg, R.id.register_edit_phone, "13912345678");
        assertTrue(AppHost.failureShown("发送失败", () -> reg.findViewById(R.id.register_text_yanzheng).performClick()));
        assertTrue(AppHost.failureShown("验证失败", () -> reg.findViewById(R.id.register_text_next).performClick()));
    }

    // Shop details and district → new merchant, dialog, MainActivity; it logs in again later.
    @Test
    public void stepTwoCreatesTheMerchant() {
        Register_twoActivity two = stepTwo("13912345678");
        // Index 2 is the third entry; its name appears in the field, and the server later stores
        // district id 3 for it.
        pickDistrict(two, 2);
        assertEquals("槐荫区", ((TextView) two.findViewById(R.id.register_two_area)).getText().toString());
        two.findViewById(R.id.register_two_zhuce).performClick();
        // Success is a dialog titled with the success text; nothing starts until its positive
        // button is pressed.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "注册成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        assertNull(started(two));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> "MainActivity".equals(started(two))));
        assertEquals("新泉水站", Data.shopName);
        // Fetches the new merchant from the user info endpoint using Data.userID. The one-element
        // array lets the callback hand the body to the lambdas, which can only capture effectively
        // final variables.
        String[] info = new String[1];
        RequestParams pm = new RequestParams();
        pm.put("userId", Data.userID);
        RequstClient.post(Data.api + "/Api/User/info", pm, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                info[0] = new String(body);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
            }
        });
        assertTrue(AppHost.waitFor(() -> info[0] != null));
        // The raw JSON must contain the district id as a string, 3 for index 2; the body is the
        // assertion message if it does not.
        assertTrue(info[0], info[0].contains("\"shopdistrictid\":\"3\""));
        // The restart reaching MainActivity shows the login was remembered at registration, and a
        // fresh login with the new phone and password also works.
        assertEquals("MainActivity", restart());
        assertEquals("MainActivity", started(logIn("13912345678", "qwe123", false)));
    }

    // Empty field, no district, a phone already taken, failed requests.
    @Test
    public void stepTwoRefusals() {
        // This phone already belongs to an account on the stub server, so a complete form is
        // refused by the server, not locally.
        Register_twoActivity two = stepTwo("13800000001");
        // Clearing the shop name gives the first validation dialog; after refilling it, only the
        // district is missing.
        type(two, R.id.register_two_shopname, "");
        two.findViewById(R.id.register_two_zhuce).performClick();
        assertEquals("请填写水站名", dialogMessage());
        type(two, R.id.register_two_shopname, "新泉水站");
        two.findViewById(R.id.register_two_zhuce).performClick();
        assertEquals("请选择区域", dialogMessage());
        pickDistrict(two, 0);
        two.findViewById(R.id.register_two_zhuce).performClick();
        // With index 0 chosen, the request is sent and refused for the taken phone; the screen
        // stays open and starts nothing.
        assertTrue(AppHost.waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(started(two));
        assertFalse(two.isFinishing());
        AppHost.failRequests(server);
        assertTrue(AppHost.failureShown("注册失败", () -> two.findViewById(R.id.register_two_zhuce).performClick()));
        // A launch with no extras while requests fail must show the load-failure text.
        assertTrue(AppHost.failureShown("获取失败", () -> AppHost.launch(Register_twoActivity.class, new Intent())));
    }
}
