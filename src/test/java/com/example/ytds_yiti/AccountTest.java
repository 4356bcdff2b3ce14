package com.example.ytds_yiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytds_yiti.activity.AboutWeActivity;
import com.example.ytds_yiti.activity.EditPasswordActivity;
import com.example.ytds_yiti.activity.FeedbackActivity;
import com.example.ytds_yiti.activity.GongGaoListActivity;
import com.example.ytds_yiti.activity.LoginActivity;
import com.example.ytds_yiti.activity.MainActivity;
import com.example.ytds_yiti.activity.MybagActivity;
import com.example.ytds_yiti.activity.OnoffActivity;
import com.example.ytds_yiti.activity.PersonalActivity;
import com.example.ytds_yiti.activity.PersonalMsgActivity;
import com.example.ytds_yiti.activity.XieYiActivity;
import com.example.ytds_yiti.activity.YaoQingActivity;
import com.example.ytds_yiti.bean.Data;
import com.umeng.update.UmengUpdateAgent;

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
public class AccountTest {
    private ShopServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static MainActivity logIn(String user, String password) {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_denglu).performClick();
        assertTrue(AppHost.waitFor(login::isFinishing));
        return AppHost.follow(login, MainActivity.class);
    }

    static PersonalActivity personal(String user, String password) {
        MainActivity main = logIn(user, password);
        main.findViewById(R.id.tab_personal).performClick();
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return AppHost.child(PersonalActivity.class, main, tab);
    }

    static PersonalActivity personal() {
        return personal("13800000001", "123456");
    }

    static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        return AppHost.follow(from, screen);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean toast(String text) {
        return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            collect(row, out);
            out.append('|');
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // Personal centre shows name, stars, certificate icons; each row opens its screen.
    @Test
    public void personalCentreShowsMerchantAndOpensRows() {
        PersonalActivity p = personal();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(p).contains("清泉水站")));
        assertTrue(AppHost.waitFor(() -> image(p, R.id.personal_shipin_img) == R.drawable.gerenziliao_shipin));
        int[] stars = {R.id.personal_start1, R.id.personal_start2, R.id.personal_start3, R.id.personal_start4};
        for (int star : stars) {
            assertEquals(R.drawable.bg_gerenxinxi_1, image(p, star));
        }
        assertEquals(R.drawable.bg_gerenxinxi_1_2, image(p, R.id.personal_start5));
        assertEquals(R.drawable.bt_gerenxinxi_1, image(p, R.id.personal_qiye_img));
        assertEquals(R.drawable.bt_gerenxinxi_2, image(p, R.id.personal_shenfen_img));
        assertEquals(R.drawable.bt_gerenxinxi_3, image(p, R.id.personal_yingye_img));
        int[] rowIds = {R.id.personal_personal_layout, R.id.personal_mybag_layout, R.id.personal_onoff_layout,
                R.id.personal_aboutwe, R.id.personal_gonggaolist, R.id.personal_editpassword,
                R.id.personal_yijian, R.id.personal_xieyi, R.id.personal_yaoqingma};
        Class<?>[] screens = {PersonalMsgActivity.class, MybagActivity.class, OnoffActivity.class,
                AboutWeActivity.class, GongGaoListActivity.class, EditPasswordActivity.class,
                FeedbackActivity.class, XieYiActivity.class, YaoQingActivity.class};
        for (int i = 0; i < rowIds.length; i++) {
            p.findViewById(rowIds[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // About us, and the notices list with a notice shown in MessageDialog.
    @Test
    public void aboutUsAndNotices() {
        PersonalActivity p = personal();
        AboutWeActivity about = open(p, R.id.personal_aboutwe, AboutWeActivity.class);
        assertTrue(AppHost.texts(about).contains("客服电话"));
        GongGaoListActivity notices = open(p, R.id.personal_gonggaolist, GongGaoListActivity.class);
        ListView list = notices.findViewById(R.id.listView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
        assertTrue(rows(list).startsWith("红包活动说明 2024-05-10 10:00:00 |五一送水安排"));
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("五一期间订单较多，请各水站合理安排送水人员。",
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().trim());
        dialog.findViewById(R.id.aboutwe_back).performClick();
        assertFalse(dialog.isShowing());
    }

    // Change password; the new one logs in, typed the same way (both screens trim it).
    @Test
    public void changePasswordThenLogInWithNewOne() {
        EditPasswordActivity edit = open(personal(), R.id.personal_editpassword, EditPasswordActivity.class);
        type(edit, R.id.editpassword_old, "123456");
        type(edit, R.id.editpassword_new, "Qing 77 ");
        type(edit, R.id.editpassword_queren, "Qing 77 ");
        edit.findViewById(R.id.editpassword_save).performClick();
        assertTrue(toast("密码修改成功"));
        assertTrue(edit.isFinishing());
        assertTrue(logIn("13800000001", "Qing 77 ").getTabHost() != null);
    }

    // Wrong old password refused by the server; mismatch and empty refused on screen.
    @Test
    public void changePasswordRefusals() {
        EditPasswordActivity edit = open(personal(), R.id.personal_editpassword, EditPasswordActivity.class);
        edit.findViewById(R.id.editpassword_save).performClick();
        assertEquals("请填写原密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(edit, R.id.editpassword_old, "000000");
        type(edit, R.id.editpassword_new, "abc789");
        type(edit, R.id.editpassword_queren, "abc788");
        edit.findViewById(R.id.editpassword_save).performClick();
        assertEquals("确认密码要与新密码一致", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(edit, R.id.editpassword_queren, "abc789");
        edit.findViewById(R.id.editpassword_save).performClick();
        assertTrue(toast("修改失败"));
        assertFalse(edit.isFinishing());
    }

    // Feedback sent; empty refused; a failed request closes the dialog with a toast.
    @Test
    public void feedbackSentAndEmptyRefused() {
        FeedbackActivity feedback = open(personal(), R.id.personal_yijian, FeedbackActivity.class);
        feedback.findViewById(R.id.feedback_tijiao).performClick();
        assertEquals("意见内容不能为空哦", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_content, "希望增加夜间送水时段");
        AppHost.failRequests(server);
        assertTrue(AppHost.failureShown("提交失败", () -> feedback.findViewById(R.id.feedback_tijiao).performClick()));
        assertFalse(feedback.isFinishing());
        Data.api = server.url();
        feedback.findViewById(R.id.feedback_tijiao).performClick();
        assertTrue(toast("提交成功"));
        assertTrue(feedback.isFinishing());
    }

    // Own invite code; sent to an 11-digit phone; empty and short phones refused; failed
    // requests close the dialog with a toast.
    @Test
    public void inviteCodeSentToFriend() {
        PersonalActivity p = personal();
        YaoQingActivity invite = open(p, R.id.personal_yaoqingma, YaoQingActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(invite).contains("QQ8K2M")));
        invite.findViewById(R.id.yaoqing_save).performClick();
        assertEquals("好友手机号不能为空哦", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.yaoqing_friend_phone, "1391234");
        invite.findViewById(R.id.yaoqing_save).performClick();
        assertTrue(toast("发送失败"));
        type(invite, R.id.yaoqing_friend_phone, "13912345678");
        invite.findViewById(R.id.yaoqing_save).performClick();
        assertTrue(toast("发送成功"));
        AppHost.failRequests(server);
        assertTrue(AppHost.failureShown("发送失败", () -> invite.findViewById(R.id.yaoqing_save).performClick()));
        assertTrue(AppHost.failureShown("获取邀请码失败", () -> open(p, R.id.personal_yaoqingma, YaoQingActivity.class)));
    }

    // The agreement text from the server; "暂时无法获取" when the server is gone.
    @Test
    public void agreementTextOrUnavailable() {
        PersonalActivity p = personal();
        XieYiActivity xieyi = open(p, R.id.personal_xieyi, XieYiActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(xieyi).contains("商户服务协议")));
        server.stop();
        XieYiActivity offline = open(p, R.id.personal_xieyi, XieYiActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(offline).contains("暂时无法获取")));
    }

    // No update by default; the update dialog once a newer version is published.
    @Test
    public void checkForNewVersion() {
        PersonalActivity p = personal();
        p.findViewById(R.id.personal_banbenclean).performClick();
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
        UmengUpdateAgent.publish(2, "1.1", "修复已知问题");
        try {
            p.findViewById(R.id.personal_banbenclean).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        } finally {
            UmengUpdateAgent.publish(0, null, null);
        }
    }

    // Share opens Android's chooser with the app's share text.
    @Test
    public void shareOpensChooserWithText() {
        PersonalActivity p = personal();
        p.findViewById(R.id.personal_share).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("快速下载易提订水APP", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
