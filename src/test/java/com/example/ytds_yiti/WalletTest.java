/*
 * Robolectric tests cover the wallet (balance, bank card form, fund details) and the shop
 * open/close screen against a stub shop server recreated for each test. Navigation, typing, list
 * and image reads, and toast waits go through AccountTest's static helpers and AppHost, starting
 * from the personal screen that personal() returns.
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

import android.view.View;
import android.widget.ListView;

import com.example.ytds_yiti.activity.MybagActivity;
import com.example.ytds_yiti.activity.OnoffActivity;
import com.example.ytds_yiti.activity.PersonalActivity;
import com.example.ytds_yiti.activity.TixianActivity;
import com.example.ytds_yiti.activity.ZijinActivity;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private ShopServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Balance; a bank card saved through the form shows as text next time; fund details tabs.
    @Test
    public void walletBankCardAndFundDetails() {
        MybagActivity bag = open(personal(), R.id.personal_mybag_layout, MybagActivity.class);
        // The balance arrives by request, so the test waits until the stub account's value
        // appears.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(bag).contains("1280.50")));
        TixianActivity form = open(bag, R.id.tixian_layout, TixianActivity.class);
        // The form is usable once the bank-name field is visible and the balance is shown.
        // money_et takes the bank name, account_et the card number, cardholder_et the holder.
        assertTrue(AppHost.waitFor(() -> form.findViewById(R.id.money_et).getVisibility() == View.VISIBLE));
        assertTrue(AppHost.texts(form).contains("1280.50"));
        type(form, R.id.money_et, "工商银行历下支行");
        type(form, R.id.account_et, "6222000011112222");
        type(form, R.id.cardholder_et, "王建国");
        form.findViewById(R.id.tixian_bt_tv).performClick();
        assertTrue(toast("提交成功"));
        assertTrue(form.isFinishing());
        // Reopening shows the saved card as three lines (bank, number, holder) and hides the
        // submit button.
        TixianActivity card = open(bag, R.id.tixian_layout, TixianActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(card).contains("工商银行历下支行\n6222000011112222\n王建国")));
        assertEquals(View.GONE, card.findViewById(R.id.tixian_bt_tv).getVisibility());
        ZijinActivity funds = open(bag, R.id.money_layout, ZijinActivity.class);
        ListView list = funds.findViewById(R.id.zijin_lv);
        // The default tab lists 4 rows, one containing an order number. The red-packet tab then
        // shows 3, led by the invitation reward row, and the bookkeeping tab 4 again.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list).contains("D202404261905008")));
        assertEquals(4, list.getAdapter().getCount());
        funds.findViewById(R.id.zijin_hongbao_tv).performClick();
        assertTrue(AppHost.waitFor(() -> rows(list).startsWith("邀请奖励 2024-05-12 09:30:00  5.00元 |")));
        assertEquals(3, list.getAdapter().getCount());
        funds.findViewById(R.id.zijin_jinzhang_tv).performClick();
        assertTrue(AppHost.waitFor(() -> rows(list).contains("冯静")));
        assertEquals(4, list.getAdapter().getCount());
    }

    // The card form refuses each empty field with its toast; nothing is saved.
    @Test
    public void bankCardFormRefusesEmptyFields() {
        MybagActivity bag = open(personal(), R.id.personal_mybag_layout, MybagActivity.class);
        TixianActivity form = open(bag, R.id.tixian_layout, TixianActivity.class);
        assertTrue(AppHost.waitFor(() -> form.findViewById(R.id.money_et).getVisibility() == View.VISIBLE));
        // Fields are checked in this order: holder, card number, bank. Each toast is there at
        // once, without a request.
        form.findViewById(R.id.tixian_bt_tv).performClick();
        assertEquals("请输入持卡人", ShadowToast.getTextOfLatestToast());
        type(form, R.id.cardholder_et, "王建国");
        form.findViewById(R.id.tixian_bt_tv).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.account_et, "6222000011112222");
        form.findViewById(R.id.tixian_bt_tv).performClick();
        assertEquals("请输入开户行", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    // Today's date and month ring; closing the shop is stored and shown when reopened.
    @Test
    public void shopClosedAndShownWhenReopened() {
        PersonalActivity p = personal();
        OnoffActivity onoff = open(p, R.id.personal_onoff_layout, OnoffActivity.class);
        // The screen shows year, two-digit month, two-digit day and days in month, one per line:
        // day 5 of a 31-day month gives 05 and 31.
        LocalDate today = LocalDate.now();
        String day = String.format("%02d", today.getDayOfMonth());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(onoff).contains(
                today.getYear() + "\n" + String.format("%02d", today.getMonthValue()) + "\n" + day + "\n" + today.lengthOfMonth())));
        // The ring's progress field is dayOfMonth * 72 / lengthOfMonth with integer division: day
        // 15 of 30 gives 1080 / 30 = 36, and the last day gives 72.
        assertEquals(today.getDayOfMonth() * 72 / today.lengthOfMonth(),
                (int) ReflectionHelpers.getField(onoff.findViewById(R.id.roundProgressBar3), "progress"));
        // An open shop shows the on button's first drawable. After choosing off and confirming,
        // the reopened screen shows off_1 and on_2, which shows the closed state was stored.
        assertEquals(R.drawable.onoff_bt_on_1, image(onoff, R.id.onoff_bt_on));
        onoff.findViewById(R.id.onoff_bt_off).performClick();
        onoff.findViewById(R.id.onoff_bt_enter).performClick();
        assertTrue(toast("闭店成功"));
        OnoffActivity again = open(p, R.id.personal_onoff_layout, OnoffActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(again).contains(day)));
        assertEquals(R.drawable.onoff_bt_off_1, image(again, R.id.onoff_bt_off));
        assertEquals(R.drawable.onoff_bt_on_2, image(again, R.id.onoff_bt_on));
        again.findViewById(R.id.onoff_bt_on).performClick();
        again.findViewById(R.id.onoff_bt_enter).performClick();
        assertTrue(toast("开店成功"));
        OnoffActivity third = open(p, R.id.personal_onoff_layout, OnoffActivity.class);
        // Opening again and confirming restores on_1 on the next visit.
        assertTrue(AppHost.waitFor(() -> image(third, R.id.onoff_bt_on) == R.drawable.onoff_bt_on_1));
    }

    // An unapproved merchant cannot open the shop; confirming keeps it closed.
    @Test
    public void unapprovedMerchantCannotOpen() {
        // This account is not approved on the stub server. Tapping open only shows the refusal
        // toast and leaves off selected, and confirming then succeeds as a close.
        OnoffActivity onoff = open(personal("13800000002", "654321"), R.id.personal_onoff_layout, OnoffActivity.class);
        assertTrue(AppHost.waitFor(() -> image(onoff, R.id.onoff_bt_off) == R.drawable.onoff_bt_off_1));
        onoff.findViewById(R.id.onoff_bt_on).performClick();
        assertEquals("用户审核未通过，暂不能开店……", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.onoff_bt_off_1, image(onoff, R.id.onoff_bt_off));
        onoff.findViewById(R.id.onoff_bt_enter).performClick();
        assertTrue(toast("闭店成功"));
    }
}
