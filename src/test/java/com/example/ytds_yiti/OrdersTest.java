/*
 * Tests the main tab screen and the order screens (waiting, delivering, details) through their UI
 * against a ShopServer started per test. Setup logs in and builds OrderActivity from
 * MainActivity's "one" tab. The package-level helpers login, tab, shows, row, waitRow and image
 * are shared with HistoryTest. Tab screens are built from their TabSpec's content Intent with the
 * hosting TabActivity set as parent. deliverElsewhere changes the server's orders behind the app's
 * back, so tests can check that a pull refresh picks up the change and that a start the server
 * refuses is reported.
 */
package com.example.ytds_yiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytds_yiti.activity.LoginActivity;
import com.example.ytds_yiti.activity.MainActivity;
import com.example.ytds_yiti.activity.OrderActivity;
import com.example.ytds_yiti.activity.OrderDetailsActivity;
import com.example.ytds_yiti.activity.PastorderActivity;
import com.example.ytds_yiti.activity.TowaterActivity;
import com.example.ytds_yiti.activity.WaitingActivity;
import com.example.ytds_yiti.bean.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * main and order are the screens rebuilt in setUp for every test; the waiting and delivering
     * tabs are built on demand from order.
     */
    private ShopServer server;
    private MainActivity main;
    private OrderActivity order;

    @Before
    public void setUp() {
        // The server must run before login(), whose request goes to the Data.api that startServer
        // sets.
        server = AppHost.startServer();
        main = login();
        order = tab(main, "one", OrderActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * peekNextStartedActivity leaves the queued Intent in place, so follow() can still take it and
     * check that it is MainActivity.
     */
    static MainActivity login() {
        LoginActivity login = AppHost.launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_denglu).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        return AppHost.follow(login, MainActivity.class);
    }

    /**
     * The shadow TabSpec gives the Intent the tab would start. An unknown tag yields no spec and
     * this call throws.
     */
    static <T extends Activity> T tab(TabActivity host, String tag, Class<T> screen) {
        return AppHost.child(screen, host, shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
    }

    /**
     * Searches depth-first for a TextView whose whole text equals the given text; unlike
     * AppHost.texts it ignores visibility.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only laid-out, visible children are searched. The top-level row view is returned so callers
     * can look up its buttons; null means no such row is on screen.
     */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE && shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View waitRow(ListView list, String text) {
        // The message names the missing row when the wait times out; row() is called again because
        // the lambda cannot hand its result out.
        assertTrue("no row " + text, AppHost.waitFor(() -> row(list, text) != null));
        return row(list, text);
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so tests compare drawables
     * by id; a view without a drawable makes this throw.
     */
    static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private WaitingActivity waiting() {
        WaitingActivity waiting = tab(order, "wait", WaitingActivity.class);
        // Waiting for the first row ensures the waiting list has loaded before a test counts or
        // taps rows.
        waitRow(list(waiting), "赵敏");
        return waiting;
    }

    // Another phone of the merchant starts delivering the order.
    private static void deliverElsewhere(String orderId) throws Exception {
        // Posts a form body straight to the server, outside the app.
        HttpURLConnection other = (HttpURLConnection) new URL(Data.api + "/Api/Biz/dealdeliver").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("orderid=" + orderId).getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the request; HttpURLConnection throws on an error status
        // here, so a refused call fails the test at once.
        other.getInputStream().readAllBytes();
    }

    private static ListView list(WaitingActivity waiting) {
        return (ListView) waiting.findViewById(R.id.waitinglist);
    }

    /**
     * The cursor's animation is stepped by hand. initialize with zero sizes makes any relative
     * values resolve against 0. The first getTransformation starts its clock at 0, the second
     * samples it 1000 ms later, and the x translation is read from the resulting matrix.
     */
    private static float cursorEnd(OrderActivity order) {
        Animation move = order.findViewById(R.id.cursor).getAnimation();
        Transformation t = new Transformation();
        move.initialize(0, 0, 0, 0);
        move.getTransformation(0, t);
        move.getTransformation(1000, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    // The three tabs; the water hint shows until tapped once; keys reach the tabs, back waits for a second press.
    @Test
    public void tabsSwitchAndWaterHintShowsUntilTapped() {
        View hint = main.findViewById(R.id.imageView1);
        // The hint is hidden until the water tab is opened for the first time.
        assertEquals(View.GONE, hint.getVisibility());
        main.findViewById(R.id.tab_water).performClick();
        assertEquals("two", main.getTabHost().getCurrentTabTag());
        // Each tab image switches between its _1 drawable when selected and its _2 drawable when
        // not, as these pairs of asserts show.
        assertEquals(R.drawable.bt_daohang_2_1, image(main, R.id.tab_water));
        assertEquals(R.drawable.bt_daohang_1_2, image(main, R.id.tab_order));
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        main.findViewById(R.id.tab_personal).performClick();
        assertEquals("three", main.getTabHost().getCurrentTabTag());
        assertEquals(R.drawable.bt_daohang_3_1, image(main, R.id.tab_personal));
        assertEquals(R.drawable.bt_daohang_2_2, image(main, R.id.tab_water));
        main.findViewById(R.id.tab_water).performClick();
        // The hint was dismissed once, so returning to the water tab keeps it hidden.
        assertEquals(View.GONE, hint.getVisibility());
        main.findViewById(R.id.tab_order).performClick();
        assertEquals("one", main.getTabHost().getCurrentTabTag());
        assertEquals(R.drawable.bt_daohang_1_1, image(main, R.id.tab_order));
        // Adding a focused field to the tab content lets the test check that
        // MainActivity.dispatchKeyEvent passes keys on to the tab's views; passTime lets the focus
        // change settle first.
        EditText field = new EditText(main);   // a tab screen's input, shown in the tab content
        ((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(field);
        field.requestFocus();
        AppHost.passTime(20);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("a", field.getText().toString());
        // The first back press only shows the exit toast, and the screen must not finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次，退出程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    // The waiting orders with their product lines; a pull fetches the list again.
    @Test
    public void waitingListShowsOrdersAndPullRefetches() throws Exception {
        WaitingActivity waiting = waiting();
        ListView list = list(waiting);
        View zhao = row(list, "赵敏");
        assertTrue(shows(zhao, "农夫山泉") && shows(zhao, "怡宝") && shows(zhao, "¥15.00X2") && shows(zhao, "11.3L/桶"));
        assertTrue(shows(zhao, "送水地址：历下区文化东路12号3单元501") && shows(zhao, "￥40.00"));
        assertNotNull(row(list, "钱刚"));
        // The server drops order 102 from the waiting list, but the app keeps showing it until it
        // fetches again.
        deliverElsewhere("102");
        long t = SystemClock.uptimeMillis();
        // A synthetic pull-down: a down event near the top at y 5, moves at y 40, 330, 620, 910
        // and 1200, then an up event at 1200. passTime lets the release and refresh animations
        // run.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 40; y <= 1200; y += 290) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 50, 1200, 0));
        AppHost.passTime(300);
        // After the refetch the order still waiting stays and the one delivered elsewhere is gone.
        assertTrue(AppHost.waitFor(() -> row(list, "赵敏") != null && row(list, "钱刚") == null));
    }

    // Start delivery moves the order to the delivering list and shows the red dot; a start
    // that the server refuses says so.
    @Test
    public void startDeliveryMovesOrderToDeliveringTab() throws Exception {
        WaitingActivity waiting = waiting();
        View dot = order.findViewById(R.id.bg_songshuizhong_dian);
        assertEquals(View.GONE, dot.getVisibility());
        waitRow(list(waiting), "钱刚").findViewById(R.id.orderlist_item_bt_queren).performClick();
        // The red dot appears on the click itself, before the server's reply is shown.
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertTrue(AppHost.waitFor(() -> "开始送水".equals(ShadowToast.getTextOfLatestToast())));
        // After the success toast the started order has left the waiting list, while the other row
        // remains.
        assertNull(row(list(waiting), "钱刚"));
        assertNotNull(row(list(waiting), "赵敏"));
        order.findViewById(R.id.towater_click).performClick();
        // Opening the delivering tab clears the dot.
        assertEquals(View.GONE, dot.getVisibility());
        TowaterActivity towater = tab(order, "towater", TowaterActivity.class);
        ListView delivering = (ListView) towater.findViewById(R.id.towaterlist);
        View qian = waitRow(delivering, "钱刚");
        // In the delivering list the row shows its delivering status and hides the start button.
        assertTrue(shows(qian, "送水中") && qian.findViewById(R.id.orderlist_item_bt_queren).getVisibility() == View.GONE);
        assertNotNull(waitRow(delivering, "孙丽"));
        // Order 101 is delivered elsewhere, but its row is still shown because the list has not
        // been fetched again, so tapping start makes the server refuse it.
        deliverElsewhere("101");
        row(list(waiting), "赵敏").findViewById(R.id.orderlist_item_bt_queren).performClick();
        assertTrue(AppHost.waitFor(() -> "开始送水失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    // The order tabs switch with cursor and colours; 历史 opens the history.
    @Test
    public void orderTabsMoveCursorAndColours() {
        TextView wait = (TextView) order.findViewById(R.id.wating);
        TextView towater = (TextView) order.findViewById(R.id.towater);
        int checked = order.getResources().getColor(R.color.order_text_checked);
        int unchecked = order.getResources().getColor(R.color.order_text_nochecked);
        order.findViewById(R.id.towater_click).performClick();
        assertEquals("towater", order.getTabHost().getCurrentTabTag());
        assertEquals(checked, towater.getCurrentTextColor());
        assertEquals(unchecked, wait.getCurrentTextColor());
        // Moving to the towater tab animates the cursor right, so its end translation is positive;
        // returning to wait brings it back to 0.
        float half = cursorEnd(order);
        assertTrue(half > 0);
        wait.performClick();
        assertEquals("wait", order.getTabHost().getCurrentTabTag());
        assertEquals(checked, wait.getCurrentTextColor());
        assertEquals(unchecked, towater.getCurrentTextColor());
        assertEquals(0f, cursorEnd(order), 0.01f);
        order.findViewById(R.id.order_pastorder).performClick();
        // follow() throws unless the history button queued PastorderActivity.
        AppHost.follow(order, PastorderActivity.class);
    }

    // A row's product lines open the order's details; back opens MainActivity.
    @Test
    public void orderDetailsShowOrderAndProducts() {
        WaitingActivity waiting = waiting();
        row(list(waiting), "赵敏").findViewById(R.id.templayout).performClick();
        OrderDetailsActivity details = AppHost.follow(waiting, OrderDetailsActivity.class);
        // The details load asynchronously; waiting for one product line ensures the whole reply
        // has been rendered before every text is checked.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(details).contains("品牌：怡宝")));
        String shown = AppHost.texts(details);
        for (String text : new String[] {"赵敏", "13900000011", "送水地址：历下区文化东路12号3单元501", "待接单",
                "D202405200912001", "2024-05-20 09:12:00", "货到付款", "40.00", "品牌：农夫山泉", "规格：18.9L/桶",
                "x2桶", "¥30.00", "规格：11.3L/桶", "¥10.00"}) {
            // Each expected text must appear as a whole line of AppHost.texts, which ends every
            // visible text with a newline.
            assertTrue(text + " in " + shown, shown.contains(text + "\n"));
        }
        details.findViewById(R.id.orderdetail_back).performClick();
        assertTrue(details.isFinishing());
        // The back button finishes the details screen and also starts MainActivity, which follow()
        // checks.
        AppHost.follow(details, MainActivity.class);
    }

    // Tapping the phone number dials it.
    @Test
    public void tappingPhoneDialsCustomer() {
        WaitingActivity waiting = waiting();
        row(list(waiting), "钱刚").findViewById(R.id.orderlist_item_phone).performClick();
        // The phone button starts a dial Intent whose data is a tel: URI built from the row's
        // number.
        Intent dial = shadowOf(waiting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000012", dial.getDataString());
    }
}
