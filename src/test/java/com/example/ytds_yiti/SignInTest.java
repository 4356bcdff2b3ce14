/*
 * Robolectric tests cover the splash screen, login, remembered login, password reset and logout
 * against a stub shop server recreated for each test. The static helpers here are also used by
 * other test classes. type fills an EditText, started and next read the simple class name of the
 * next started activity, drain discards queued starts, and dialogMessage reads the latest alert.
 * logIn and restart run the two ways into the app. started only peeks, while next and drain
 * consume, so a test must drain or call next before an action if older starts are still queued, or
 * started reports the old one.
 */
package com.example.ytds_yiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ytds_yiti.activity.ForgetPasswordActivity;
import com.example.ytds_yiti.activity.LoginActivity;
import com.example.ytds_yiti.activity.MainActivity;
import com.example.ytds_yiti.activity.PersonalActivity;
import com.example.ytds_yiti.activity.PersonalMsgActivity;
import com.example.ytds_yiti.activity.WelcomeActivity;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.util.SHA1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private ShopServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the text directly on the EditText without key events; the id must belong to an EditText
     * or the cast fails.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Peeks without consuming, so repeated calls return the same name, or null when nothing was
     * started. The greedy regex removes everything up to the last dot: .activity.MainActivity
     * becomes MainActivity.
     */
    static String started(Activity screen) {
        Intent next = shadowOf(screen).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * Returns what started would, then removes that start from the queue, so the start caused by
     * the next action becomes visible.
     */
    static String next(Activity screen) {
        String name = started(screen);
        shadowOf(screen).getNextStartedActivity();
        return name;
    }

    /**
     * Each evaluation of the condition consumes one queued start; the loop ends once the queue is
     * empty.
     */
    static void drain(Activity screen) {
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Launches a new LoginActivity, fills phone, password and the remember box, clicks login, and
     * waits until an activity starts or a new toast appears, the outcomes of success and refusal.
     * The toast count is taken after drain and before the click, so an older toast cannot end the
     * wait. Nothing is asserted here; callers check started or the latest toast.
     */
    static LoginActivity logIn(String phone, String password, boolean remember) {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, password);
        ((CheckBox) login.findViewById(R.id.login_checkBox1)).setChecked(remember);
        drain(login);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_denglu).performClick();
        AppHost.waitFor(() -> started(login) != null || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /**
     * Simulates a cold start. It launches the splash, discards its queued starts and passes 2000
     * ms so the delayed start fires. It returns the screen opened: MainActivity after a successful
     * remembered login, LoginActivity otherwise.
     */
    static String restart() {
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class, null);
        drain(welcome);
        AppHost.passTime(2000);
        AppHost.waitFor(() -> started(welcome) != null);
        return started(welcome);
    }

    // The splash opens the login after 2 s; a remembered login goes straight to MainActivity.
    @Test
    public void startShowsLoginOrLogsInAgain() {
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class, null);
        // 1900 ms is just short of the 2 s delay, so nothing has started; 100 ms more reaches 2000
        // and the login opens.
        AppHost.passTime(1900);
        assertNull(started(welcome));
        AppHost.passTime(100);
        LoginActivity login = AppHost.follow(welcome, LoginActivity.class);
        type(login, R.id.login_username, "13800000001");
        type(login, R.id.login_password, "123456");
        ((CheckBox) login.findViewById(R.id.login_checkBox1)).setChecked(true);
        // The remember box is checked, so the restart below logs in again without the form.
        login.findViewById(R.id.login_denglu).performClick();
        assertTrue(AppHost.waitFor(() -> "MainActivity".equals(started(login))));
        assertEquals("MainActivity", restart());
    }

    // A remembered login that the server refuses, or cannot answer, opens the login.
    @Test
    public void rememberedLoginRefusedOrUnreachableOpensLogin() {
        // Writes a remembered login the way the app reads it: saveUser with isMemory, the phone,
        // and the SHA1 of a wrong password. The automatic login is therefore refused with the
        // server's message.
        RuntimeEnvironment.getApplication().getSharedPreferences("saveUser", 0).edit().putString("isMemory", "yes")
                .putString("user", "13800000001").putString("userw", SHA1.SHA1("000000")).commit();
        assertEquals("LoginActivity", restart());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // With requests failing, the automatic login cannot succeed, and the splash still falls
        // back to the login screen.
        AppHost.failRequests(server);
        assertEquals("LoginActivity", restart());
    }

    // Phone and password log in; the links open Register and ForgetPassword; unchecked box is not kept.
    @Test
    public void loginOpensMainAndLinks() {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        // next consumes each start, so the following click's start is the one read.
        login.findViewById(R.id.login_zhuce).performClick();
        assertEquals("RegisterActivity", next(login));
        login.findViewById(R.id.login_forgetpassword).performClick();
        assertEquals("ForgetPasswordActivity", next(login));
        // The remember box is unchecked: the login succeeds and fills Data, but the restart below
        // shows the login again.
        login = logIn("13800000002", "654321", false);
        assertEquals("MainActivity", started(login));
        assertTrue(login.isFinishing());
        assertEquals("2", Data.userID);
        assertEquals("甘露水店", Data.shopName);
        assertEquals("LoginActivity", restart());
    }

    // Empty name, empty password, wrong password shows the server's message and stays.
    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        // Empty fields are refused locally by a toast before any request, the username first.
        login.findViewById(R.id.login_denglu).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, "13800000001");
        login.findViewById(R.id.login_denglu).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The remember box is checked but the password is wrong, and the restart still opens the
        // login, so nothing was remembered.
        login = logIn("13800000001", "000000", true);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        assertFalse(login.isFinishing());
        assertEquals("LoginActivity", restart());
    }

    // A code for a registered phone and a new password; the new one logs in, the old one no longer.
    @Test
    public void forgottenPasswordIsReset() {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        login.findViewById(R.id.login_forgetpassword).performClick();
        ForgetPasswordActivity forget = AppHost.follow(login, ForgetPasswordActivity.class);
        type(forget, R.id.forgetpassword_edit_phone, "13800000003");
        forget.findViewById(R.id.forgetpassword_text_yanzheng).performClick();
        assertTrue(AppHost.waitFor(() -> "已将验证码发送您手机".equals(ShadowToast.getTextOfLatestToast())));
        // Types the code the server issued for this phone.
        type(forget, R.id.forgetpassword_edit_code, server.lastCode("13800000003"));
        type(forget, R.id.forgetpassword_edit_password, "abc789");
        type(forget, R.id.forgetpassword_edit_password_two, "abc789");
        forget.findViewById(R.id.forgetpassword_zhaohui).performClick();
        assertTrue(AppHost.waitFor(() -> "新密码设置成功".equals(ShadowToast.getTextOfLatestToast())));
        // Success finishes the reset screen; then the new password logs in and the old one is
        // refused.
        assertTrue(forget.isFinishing());
        assertEquals("MainActivity", started(logIn("13800000003", "abc789", false)));
        logIn("13800000003", "111111", false);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    // Unregistered phone, short phone, mismatched passwords, wrong code, failed requests.
    @Test
    public void forgottenPasswordRefusals() {
        ForgetPasswordActivity forget = AppHost.launch(ForgetPasswordActivity.class, null);
        // Ten digits are refused before any request.
        type(forget, R.id.forgetpassword_edit_phone, "1380000000");
        forget.findViewById(R.id.forgetpassword_text_yanzheng).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // An 11-digit phone with no account: the send fails and no code is stored.
        type(forget, R.id.forgetpassword_edit_phone, "13900000009");
        forget.findViewById(R.id.forgetpassword_text_yanzheng).performClick();
        assertTrue(AppHost.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.lastCode("13900000009"));
        // A registered phone with the wrong code 000000. The mismatched confirmation is caught
        // locally first, then the server refuses the reset, and the old password still works.
        type(forget, R.id.forgetpassword_edit_phone, "13800000001");
        type(forget, R.id.forgetpassword_edit_code, "000000");
        type(forget, R.id.forgetpassword_edit_password, "abc789");
        type(forget, R.id.forgetpassword_edit_password_two, "abc788");
        forget.findViewById(R.id.forgetpassword_zhaohui).performClick();
        assertEquals("确认密码要与原密码一致", dialogMessage());
        type(forget, R.id.forgetpassword_edit_password_two, "abc789");
        forget.findViewById(R.id.forgetpassword_zhaohui).performClick();
        assertTrue(AppHost.waitFor(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(forget.isFinishing());
        assertEquals("MainActivity", started(logIn("13800000001", "123456", false)));
        AppHost.failRequests(server);
        assertTrue(AppHost.failureShown("发送失败",
                () -> forget.findViewById(R.id.forgetpassword_text_yanzheng).performClick()));
        assertTrue(AppHost.failureShown("修改密码失败",
                () -> forget.findViewById(R.id.forgetpassword_zhaohui).performClick()));
    }

    // 退出登录 clears the stored login and closes every screen; the next start shows the login.
    @Test
    public void logOutClearsLoginAndClosesScreens() {
        // A remembered login first, so saveUser holds entries for the logout to clear.
        LoginActivity login = logIn("13800000001", "123456", true);
        MainActivity main = AppHost.follow(login, MainActivity.class);
        // PersonalActivity is a tab of MainActivity. The tab host's shadow starts no child screen,
        // so AppHost.child creates it with main passed in.
        PersonalActivity personal = AppHost.child(PersonalActivity.class, main, new Intent(main, PersonalActivity.class));
        personal.findViewById(R.id.personal_personal_layout).performClick();
        PersonalMsgActivity msg = AppHost.follow(personal, PersonalMsgActivity.class);
        // The profile screen has loaded once the shop name is filled, so logout runs on a loaded
        // screen.
        assertTrue(AppHost.waitFor(() -> ((TextView) msg.findViewById(R.id.personalmsg_shopname)).getText().length() > 0));
        msg.findViewById(R.id.personalmsg_tuichu_login).performClick();
        // A single click empties saveUser and finishes the profile screen, the tab screen and
        // MainActivity.
        assertTrue(msg.getSharedPreferences("saveUser", 0).getAll().isEmpty());
        assertTrue(msg.isFinishing());
        assertTrue(personal.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("LoginActivity", restart());
    }
}
