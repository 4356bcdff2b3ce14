/*
 * Drives the order history screen (PastorderActivity) through its UI against a ShopServer that
 * each test starts and stops. Setup logs in, opens the order tab, follows the history button and
 * waits for the first row, so every test begins on a loaded, unfiltered list. Filters are set on
 * ScreeningDialogActivity, and its result is handed back to the history screen with receiveResult,
 * much as the system would deliver it. The tests then poll the list until the server's filtered
 * reply is rendered. Failure cases point Data.api at a prefix the server answers with 404, then
 * check for the toast and the closed loading dialog.
 */
package com.example.ytds_yiti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytds_yiti.activity.OrderActivity;
import com.example.ytds_yiti.activity.PastorderActivity;
import com.example.ytds_yiti.activity.PinglunActivity;
import com.example.ytds_yiti.activity.ScreeningDialogActivity;
import com.example.ytds_yiti.bean.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import shopstub.ShopServer;

/**
 * The tall screen makes the ListView lay out a child view for every history row; row() only
 * searches laid-out children, so on a short screen a row could look absent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class HistoryTest {
    /**
     * These fields are replaced per test: setUp fills them, and
     * failedLoadsReportedAndFilterStillWorks swaps past and list for a relaunched screen.
     */
    private ShopServer server;
    private PastorderActivity past;
    private ListView list;

    @Before
    public void setUp() {
        // startServer sets Data.api, which the login request reads, so it has to run before
        // login().
        server = AppHost.startServer();
        // Reuses OrdersTest's login and tab helpers, which build OrderActivity as the "one" tab of
        // the logged-in MainActivity.
        OrderActivity order = OrdersTest.tab(OrdersTest.login(), "one", OrderActivity.class);
        order.findViewById(R.id.order_pastorder).performClick();
        past = AppHost.follow(order, PastorderActivity.class);
        list = (ListView) past.findViewById(R.id.pastorder_listview);
        // Waiting on a row means the initial load has finished before any test opens the filter or
        // counts rows.
        OrdersTest.waitRow(list, "冯静");
    }

    @After
    public void tearDown() {
        // Each test gets its own server, so state changed by one test (filters, failed requests)
        // cannot leak into the next.
        server.stop();
    }

    private ScreeningDialogActivity openFilter() {
        past.findViewById(R.id.pastorder_shaixuan).performClick();
        return AppHost.follow(past, ScreeningDialogActivity.class);
    }

    /**
     * The month argument is zero-based, as DatePickerDialog expects, so 2 is shown as 03 in the
     * totals. Clicking the positive button fires the date listener, and idling the looper lets its
     * posted work update the label before the caller reads it.
     */
    private static void pickDate(ScreeningDialogActivity screen, int id, int year, int month, int day) {
        screen.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The filter screen must finish itself with a result when confirmed. The fresh Intent to the
     * same component lets receiveResult pair that result with the request the history screen made,
     * so onActivityResult runs as it would on a device.
     */
    private void confirm(ScreeningDialogActivity screen) {
        screen.findViewById(R.id.enter_img).performClick();
        assertTrue(screen.isFinishing());
        Intent request = new Intent(past, ScreeningDialogActivity.class);
        shadowOf(past).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private String text(int id) {
        return ((TextView) past.findViewById(id)).getText().toString();
    }

    /**
     * Joins the filter label, the start and end date labels, then the pastorder_dingdantiaoshu,
     * pastorder_tongshu and pastorder_jine fields, space-separated, so one assertion covers the
     * whole totals row.
     */
    private String totals() {
        return text(R.id.pastorder_pinpaixuanze_textview) + " " + text(R.id.pastorder_starttime_textview) + "-"
                + text(R.id.pastorder_endtime_textview) + " " + text(R.id.pastorder_dingdantiaoshu) + " "
                + text(R.id.pastorder_tongshu) + " " + text(R.id.pastorder_jine);
    }

    // The finished orders; filtered by date and price range with the totals row.
    @Test
    public void historyFilteredByPriceShowsTotals() {
        // All rows are shown before filtering, so any row missing afterwards was removed by the
        // filter and not by a slow load.
        for (String name : new String[] {"王磊", "郑浩", "吴芳"}) {
            OrdersTest.waitRow(list, name);
        }
        // The totals row stays hidden until a filter has been applied.
        View totalsRow = past.findViewById(R.id.pastorder_zongji_layout);
        assertEquals(View.GONE, totalsRow.getVisibility());
        // No end date is picked in this test, so the expected end label is today's date in the
        // same yyyyMMdd form.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        ScreeningDialogActivity screen = openFilter();
        pickDate(screen, R.id.start_data_txt, 2024, 2, 1);
        ((EditText) screen.findViewById(R.id.lowest_price_edit)).setText("20");
        ((EditText) screen.findViewById(R.id.highest_price_edit)).setText("60");
        confirm(screen);
        // The wait needs one row present and another gone; checking presence alone could pass on
        // the old, unfiltered list before the filtered reply arrives.
        assertTrue(AppHost.waitFor(() -> OrdersTest.row(list, "吴芳") != null && OrdersTest.row(list, "郑浩") == null));
        assertTrue(OrdersTest.row(list, "冯静") != null && OrdersTest.row(list, "王磊") == null);
        assertEquals(View.VISIBLE, totalsRow.getVisibility());
        // The expected line reads as the price range label, the start label (month argument 2
        // shown as 03), today, then 2 orders, 6 in the tongshu field and 82.00 in the jine field.
        assertEquals("20元-60元 20240301-" + today + " 2 6 82.00", totals());
    }

    // A failed load closes its dialog with a toast; a filter still works after it.
    @Test
    public void failedLoadsReportedAndFilterStillWorks() {
        // Requests fail from here on, so the screen's first load in the next line is the one that
        // must fail.
        AppHost.failRequests(server);
        // The lambda assigns past, so the rest of the test acts on this failed-load screen and not
        // on the one from setUp.
        assertTrue(AppHost.failureShown("查询失败", () -> past = AppHost.launch(PastorderActivity.class, null)));
        list = (ListView) past.findViewById(R.id.pastorder_listview);
        // Restores the working API prefix; only the initial load was meant to fail, and the filter
        // request must succeed.
        Data.api = server.url();
        ScreeningDialogActivity screen = openFilter();
        pickDate(screen, R.id.start_data_txt, 2024, 2, 1);
        ((EditText) screen.findViewById(R.id.lowest_price_edit)).setText("20");
        ((EditText) screen.findViewById(R.id.highest_price_edit)).setText("60");
        confirm(screen);
        OrdersTest.waitRow(list, "吴芳");
    }

    // By brand, picked from the server's brand list; an October date keeps yyyyMMdd.
    @Test
    public void historyFilteredByBrandFromServerList() {
        ScreeningDialogActivity screen = openFilter();
        // screening_layout opens a popup window; its second entry switches the filter into brand
        // mode, which the label check confirms.
        screen.findViewById(R.id.screening_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.screening_sxpup2_txt).performClick();
        assertEquals("品牌", ((TextView) screen.findViewById(R.id.screening_txt)).getText().toString());
        EditText brand = (EditText) screen.findViewById(R.id.lowest_pinpai_edit);
        // The brand list arrives from a request that may still be in flight. Each poll clicks the
        // field again so the dialog is rebuilt, and it only counts once the dialog has items.
        assertTrue(AppHost.waitFor(() -> {
            brand.performClick();
            CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
            return items != null && items.length > 0;
        }));
        AlertDialog brands = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"怡宝", "农夫山泉", "娃哈哈"}, shadowOf(brands).getItems());
        // clickOnItem uses a zero-based index, so 2 picks the third brand, which the next line
        // checks was written into the field.
        shadowOf(brands).clickOnItem(2);
        assertEquals("娃哈哈", brand.getText().toString());
        pickDate(screen, R.id.start_data_txt, 2023, 9, 5);
        // Month argument 9 is shown as 10 in this label, without zero padding, while the totals
        // later show the same date as yyyyMMdd.
        assertEquals("2023年10月5日", ((TextView) screen.findViewById(R.id.start_data_txt)).getText().toString());
        pickDate(screen, R.id.end_data_txt, 2024, 3, 30);
        confirm(screen);
        assertTrue(AppHost.waitFor(() -> OrdersTest.row(list, "王磊") == null && OrdersTest.row(list, "冯静") != null));
        assertNull(OrdersTest.row(list, "吴芳"));
        // Only one order matches the brand and date range; the end label shows month argument 3 as
        // 04.
        assertEquals("娃哈哈 20231005-20240430 1 4 52.00", totals());
    }

    // A start after an October end and missing prices are refused; back in price
    // mode the price fields take numbers.
    @Test
    public void filterRefusesStartAfterEndAndMissingPrices() {
        ScreeningDialogActivity screen = openFilter();
        screen.findViewById(R.id.screening_layout).performClick();
        // One popup window serves both openings of screening_layout, so its content view is read
        // once and reused to switch back to price mode.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.screening_sxpup2_txt).performClick();
        screen.findViewById(R.id.screening_layout).performClick();
        popup.findViewById(R.id.screening_sxpup1_txt).performClick();
        for (int id : new int[] {R.id.lowest_price_edit, R.id.highest_price_edit}) {
            // Masking with TYPE_MASK_CLASS compares only the input class, ignoring any flags set
            // alongside TYPE_CLASS_NUMBER.
            assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) screen.findViewById(id)).getInputType() & InputType.TYPE_MASK_CLASS);
        }
        pickDate(screen, R.id.start_data_txt, 2024, 4, 1);
        // The end date falls in an earlier year than the start, so confirming must be refused with
        // the order toast and not reach the price checks.
        pickDate(screen, R.id.end_data_txt, 2023, 9, 20);
        screen.findViewById(R.id.enter_img).performClick();
        assertEquals("开始时间大于结束时间了", ShadowToast.getTextOfLatestToast());
        // Once the end date is after the start, the price fields are checked next: first the
        // lowest, then, once it is filled, the highest.
        pickDate(screen, R.id.end_data_txt, 2024, 4, 31);
        screen.findViewById(R.id.enter_img).performClick();
        assertEquals("请输入最低价格", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.lowest_price_edit)).setText("10");
        screen.findViewById(R.id.enter_img).performClick();
        assertEquals("请输入最高价格", ShadowToast.getTextOfLatestToast());
        // No refusal may finish the screen; only a fully valid filter sends a result.
        assertFalse(screen.isFinishing());
    }

    // A history row's 评论 shows that order's review and three star rows; a failed request
    // closes the loading dialog with a toast.
    @Test
    public void reviewShowsTextsAndStars() {
        // The review button sits in the row itself, so the row found by waitRow is where it is
        // looked up.
        OrdersTest.waitRow(list, "郑浩").findViewById(R.id.pastorderlist_item_bt_pinglun).performClick();
        PinglunActivity review = AppHost.follow(past, PinglunActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(review).contains("水不错，就是来得有点晚。\n")));
        assertTrue(AppHost.texts(review).contains("后来几次都很准时。\n"));
        StringBuilder stars = new StringBuilder();
        // These are three rows of three star images, read row by row, each marked '*' when it was
        // created from the filled drawable.
        for (int id : new int[] {R.id.pinglun_img1_1, R.id.pinglun_img1_2, R.id.pinglun_img1_3, R.id.pinglun_img2_1,
                R.id.pinglun_img2_2, R.id.pinglun_img2_3, R.id.pinglun_img3_1, R.id.pinglun_img3_2, R.id.pinglun_img3_3}) {
            stars.append(OrdersTest.image(review, id) == R.drawable.bg_pingjia_1 ? '*' : '-');
        }
        // Worked out per row: two filled then one empty, three filled, two filled then one empty.
        assertEquals("**-*****-", stars.toString());
        AppHost.failRequests(server);
        // A relaunch with only the orderid extra repeats the review request while requests fail,
        // which must end in its failure toast.
        assertTrue(AppHost.failureShown("获取失败",
                () -> AppHost.launch(PinglunActivity.class, new Intent().putExtra("orderid", "105"))));
    }
}
