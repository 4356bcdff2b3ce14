/*
 * Covers the merchant profile screens reached from PersonalActivity: the details screen, its edit
 * screen, the stars screen and the food, ID card and business licence uploads, each run against a
 * fresh ShopServer. Screens are opened through AccountTest's static helpers. Results from the edit
 * screen and the image picker are fed back with receiveResult. The upload tests depend on the
 * server keeping state within a test: after an upload, a reopened details screen answers that
 * entry with the review toast and starts no screen.
 */
package com.example.ytds_yiti;

import static com.example.ytds_yiti.AccountTest.image;
import static com.example.ytds_yiti.AccountTest.open;
import static com.example.ytds_yiti.AccountTest.personal;
import static com.example.ytds_yiti.AccountTest.rows;
import static com.example.ytds_yiti.AccountTest.toast;
import static com.example.ytds_yiti.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.example.ytds_yiti.activity.EditPersonMsgActivity;
import com.example.ytds_yiti.activity.PersonalActivity;
import com.example.ytds_yiti.activity.PersonalMsgActivity;
import com.example.ytds_yiti.activity.QiyerenzhengActivity;
import com.example.ytds_yiti.activity.ShenFenActivity;
import com.example.ytds_yiti.activity.ShiPinActivity;
import com.example.ytds_yiti.activity.StarAboutActivity;
import com.example.ytds_yiti.activity.YingYeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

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
public class ProfileTest {
    private ShopServer server;

    @Before
    public void setUp() {
        // Each test starts its own server, so uploads and edits made by one test are not seen by
        // the next.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a 4x4 PNG and serves it from a content URI registered on the shadow ContentResolver;
     * the supplier opens a new stream each time, so the app can read the image more than once.
     * Tapping the image must start ACTION_GET_CONTENT, and the URI is returned as a RESULT_OK
     * result.
     */
    private static void pick(Activity screen, int imageId) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.example.gallery/images/" + imageId);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
        screen.findViewById(imageId).performClick();
        Intent get = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(screen).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Reads the latest AlertDialog's message; it fails if no AlertDialog has been shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // Profile details; edit name and district → saved and shown on return.
    @Test
    public void profileEditedAndShown() {
        PersonalMsgActivity msg = open(personal(), R.id.personal_personal_layout, PersonalMsgActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(msg).contains("历下区经十路100号")));
        assertTrue(AppHost.texts(msg).contains("清泉水站\n王建国\n13800000001"));
        // The fourth star image uses the filled drawable and the fifth the other one.
        assertEquals(R.drawable.bg_gerenxinxi_1, image(msg, R.id.personalmsg_start4));
        assertEquals(R.drawable.bg_gerenxinxi_1_2, image(msg, R.id.personalmsg_start5));
        msg.findViewById(R.id.personalmsg_bianji).performClick();
        // The edit Intent is taken and launched by hand so the test keeps it for the result it
        // hands back later.
        Intent editIntent = shadowOf(msg).getNextStartedActivity();
        // Counting dialogs before the launch lets the wait require the edit screen's own loading
        // dialog to be shown and then closed, not an older dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        EditPersonMsgActivity edit = AppHost.launch(EditPersonMsgActivity.class, editIntent);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs
                && !ShadowDialog.getLatestDialog().isShowing()));
        type(edit, R.id.editpersonmsg_shopname, "清泉水站二店");
        type(edit, R.id.editpersonmsg_shopaddress, "经十西路8号");
        edit.findViewById(R.id.editpersonmsg_area).performClick();
        // Picks the third district; after saving, the details screen shows the address prefixed
        // with that district's name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        edit.findViewById(R.id.editpersonmsg_save).performClick();
        assertTrue(toast("修改成功"));
        assertTrue(edit.isFinishing());
        // The details screen reloads when given this result code; no result data is passed.
        shadowOf(msg).receiveResult(editIntent, 1002, null);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(msg).contains("清泉水站二店")
                && AppHost.texts(msg).contains("槐荫区经十西路8号")));
    }

    // An empty field and a missing district are refused, nothing is sent.
    @Test
    public void profileEditRefusesEmptyFieldsAndNoDistrict() {
        PersonalMsgActivity msg = open(personal(), R.id.personal_personal_layout, PersonalMsgActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(msg).contains("历下区经十路100号")));
        msg.findViewById(R.id.personalmsg_bianji).performClick();
        Intent editIntent = shadowOf(msg).getNextStartedActivity();
        EditPersonMsgActivity edit = AppHost.launch(EditPersonMsgActivity.class, editIntent);
        // Empty fields are refused with an AlertDialog naming the field, and nothing is sent.
        type(edit, R.id.editpersonmsg_shopname, "");
        edit.findViewById(R.id.editpersonmsg_save).performClick();
        assertEquals("请填写水站名", alert());
        type(edit, R.id.editpersonmsg_shopname, "清泉水站");
        type(edit, R.id.editpersonmsg_lianxi, "");
        edit.findViewById(R.id.editpersonmsg_save).performClick();
        assertEquals("请填写联系方式", alert());
        // Removing both district extras relaunches the edit screen with no district chosen, which
        // saving must refuse.
        editIntent.removeExtra("quid");
        editIntent.removeExtra("qu");
        EditPersonMsgActivity noDistrict = AppHost.launch(EditPersonMsgActivity.class, editIntent);
        noDistrict.findViewById(R.id.editpersonmsg_save).performClick();
        assertEquals("请选择区域", alert());
        // No refusal finishes either edit screen.
        assertFalse(edit.isFinishing() || noDistrict.isFinishing());
    }

    // Failed requests of the profile, its districts and its save close the loading
    // dialog with a toast; so does a failed request of the stars screen (StarAboutActivity).
    @Test
    public void profileScreensReportFailedRequests() {
        PersonalActivity p = personal();
        PersonalMsgActivity msg = open(p, R.id.personal_personal_layout, PersonalMsgActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(msg).contains("历下区经十路100号")));
        msg.findViewById(R.id.personalmsg_bianji).performClick();
        Intent editIntent = shadowOf(msg).getNextStartedActivity();
        EditPersonMsgActivity edit = AppHost.launch(EditPersonMsgActivity.class, editIntent);
        // The edit screen's own load must finish while requests still work, so only the later
        // calls meet the failing server.
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        AppHost.failRequests(server);
        assertTrue(AppHost.failureShown("修改失败", () -> edit.findViewById(R.id.editpersonmsg_save).performClick()));
        assertFalse(edit.isFinishing());
        // Relaunching with the same Intent repeats the edit screen's load, which now fails.
        assertTrue(AppHost.failureShown("获取失败", () -> AppHost.launch(EditPersonMsgActivity.class, editIntent)));
        assertTrue(AppHost.failureShown("获取失败",
                () -> open(p, R.id.personal_personal_layout, PersonalMsgActivity.class)));
        assertTrue(AppHost.failureShown("获取失败", () -> open(msg, R.id.personalmsg_starlook, StarAboutActivity.class)));
    }

    // Stars screen shows the points and the place computed by the server.
    @Test
    public void starsShowPointsAndPlace() {
        PersonalMsgActivity msg = open(personal(), R.id.personal_personal_layout, PersonalMsgActivity.class);
        StarAboutActivity stars = open(msg, R.id.personalmsg_starlook, StarAboutActivity.class);
        // Both values are matched as adjacent lines, checking that the points come directly before
        // the place.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(stars).contains("860\n2\n")));
        assertEquals(R.drawable.bg_gerenxinxi_1, image(stars, R.id.starabout_star4));
    }

    // Food licence picked and uploaded → under review; the enterprise brand licences.
    @Test
    public void foodLicenceUploadedThenUnderReview() {
        PersonalActivity p = personal();
        PersonalMsgActivity msg = open(p, R.id.personal_personal_layout, PersonalMsgActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(msg).contains("王建国")));
        ShiPinActivity shipin = open(msg, R.id.personalmsg_shipin_layout, ShiPinActivity.class);
        // The picker result is in place before saving, so the upload sends the picked image.
        pick(shipin, R.id.image_shipin_img);
        shipin.findViewById(R.id.image_shipin_save).performClick();
        assertTrue(toast("上传成功"));
        assertTrue(shipin.isFinishing());
        PersonalMsgActivity again = open(p, R.id.personal_personal_layout, PersonalMsgActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(again).contains("王建国")));
        again.findViewById(R.id.personalmsg_shipin_layout).performClick();
        // The server now holds the food licence as under review, so the reopened details screen
        // only toasts.
        assertEquals("正在审核中，请耐心等待。。。", ShadowToast.getTextOfLatestToast());
        QiyerenzhengActivity qiye = open(again, R.id.personalmsg_qiye_layout, QiyerenzhengActivity.class);
        ListView list = qiye.findViewById(R.id.qiyerenzheng_lv);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
        // Each brand row is rendered as its name followed by " |".
        assertEquals("农夫山泉 |怡宝 |", rows(list));
    }

    // ID card needs both sides, business licence upload; uncertified enterprise toast.
    @Test
    public void idCardAndLicenceForNewMerchant() {
        // A second account, whose enterprise has no certification.
        PersonalActivity p = personal("13800000002", "654321");
        PersonalMsgActivity msg = open(p, R.id.personal_personal_layout, PersonalMsgActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(msg).contains("李秀英")));
        msg.findViewById(R.id.personalmsg_qiye_layout).performClick();
        // Without certification the enterprise row only toasts.
        assertEquals("还没有企业认证", ShadowToast.getTextOfLatestToast());
        ShenFenActivity shenfen = open(msg, R.id.personalmsg_shenfen_layout, ShenFenActivity.class);
        pick(shenfen, R.id.shenfen_zheng);
        shenfen.findViewById(R.id.image_shenfen_save).performClick();
        // Saving with only the front side is refused; it succeeds once the back side has also been
        // picked.
        assertEquals("请选择身份证正反面照片", ShadowToast.getTextOfLatestToast());
        pick(shenfen, R.id.shenfen_fan);
        shenfen.findViewById(R.id.image_shenfen_save).performClick();
        assertTrue(toast("上传成功"));
        PersonalMsgActivity second = open(p, R.id.personal_personal_layout, PersonalMsgActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(second).contains("李秀英")));
        YingYeActivity yingye = open(second, R.id.personalmsg_yingye_layout, YingYeActivity.class);
        yingye.findViewById(R.id.image_yingye_save).performClick();
        // Saving before any image is picked is refused.
        assertEquals("请选择营业执照照片", ShadowToast.getTextOfLatestToast());
        pick(yingye, R.id.image_yingye_img);
        yingye.findViewById(R.id.image_yingye_save).performClick();
        assertTrue(toast("上传成功"));
        PersonalMsgActivity third = open(p, R.id.personal_personal_layout, PersonalMsgActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(third).contains("李秀英")));
        for (int row : new int[] {R.id.personalmsg_shenfen_layout, R.id.personalmsg_yingye_layout}) {
            // The toast is reset for each row so the assertion sees only this click's toast.
            ShadowToast.reset();
            third.findViewById(row).performClick();
            assertEquals("正在审核中，请耐心等待。。。", ShadowToast.getTextOfLatestToast());
            // Rows under review start no screen.
            assertEquals(null, shadowOf(third).getNextStartedActivity());
        }
    }
}
