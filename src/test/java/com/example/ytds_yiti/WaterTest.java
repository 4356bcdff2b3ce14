/*
 * Drives the bottled-water merchant screens end to end under Robolectric, against a ShopServer
 * started before each test and stopped after it. Each test logs in through LoginActivity with
 * waterTab, which stores MainActivity in main, and then moves on from the water tab to the brand
 * grid, the brand picker, a brand's product lists and the add or edit forms. Intents that one
 * screen starts are followed into the next activity through AppHost. The helpers cells, marked and
 * text read what each adapter renders, so the assertions compare strings as they appear on screen
 * rather than model objects. water(), waterIntent() and picker() all depend on main, so they only
 * work after waterTab has run.
 */
package com.example.ytds_yiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytds_yiti.activity.BianjiActivity;
import com.example.ytds_yiti.activity.CopyOfBianjiActivity;
import com.example.ytds_yiti.activity.CopyOfCopyOfBianjiActivity;
import com.example.ytds_yiti.activity.LoginActivity;
import com.example.ytds_yiti.activity.LuruActivity;
import com.example.ytds_yiti.activity.MainActivity;
import com.example.ytds_yiti.activity.PpxzActivity;
import com.example.ytds_yiti.activity.WaterActivity;
import com.example.ytds_yiti.activity.WaterMsgActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WaterTest {
    /**
     * Every brand the picker offers, in display order. A test compares the picker grid with this
     * list whenever the picker should show all brands, for example after an empty search or a
     * search with no match.
     */
    private static final List<String> ALL_BRANDS = Arrays.asList("农夫山泉", "怡宝", "娃哈哈", "百岁山", "崂山矿泉");
    /**
     * A new handle is set per test in setUp. failRequests uses it to make later requests fail.
     */
    private ShopServer server;
    /**
     * Set by waterTab. water() and waterIntent() read this activity's current tab, so they fail if
     * called before a login.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next test's setUp start its own.
        server.stop();
    }

    // The merchant's brands in the grid; long press, 确定 deletes the brand.
    @Test
    public void brandsShowAndLongPressDeletesOne() {
        // This account starts with two brands, and other tests also rely on it, with their product
        // rows.
        WaterActivity water = waterTab("13800000001", "123456");
        AdapterView<?> grid = water.findViewById(R.id.water_gridview);
        assertEquals(Arrays.asList("农夫山泉", "怡宝"), cells(grid));
        // Cell 1 is 怡宝, the second of the two brands.
        longPress(grid, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除此品牌吗？", shadowOf(ask).getMessage().toString());
        // The delete request is asynchronous, so the next line polls until only the first brand is
        // left.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> cells(grid).equals(Arrays.asList("农夫山泉"))));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    // A merchant with no products, or a failed request, shows the "no data" text.
    @Test
    public void noProductsShowsNoData() {
        // This account has no products, so the no-data view is expected in place of the grid.
        WaterActivity water = waterTab("13800000002", "654321");
        assertTrue(AppHost.waitFor(() -> water.findViewById(R.id.water_zanwu).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, water.findViewById(R.id.water_gridview).getVisibility());
        assertTrue(AppHost.texts(water).contains("暂无数据"));
        // After requests start to fail, water() builds the tab again. It must still show the
        // no-data text, and the latest dialog must not be left open.
        AppHost.failRequests(server);
        assertTrue(AppHost.texts(water()).contains("暂无数据"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // 收桶 shows the stored state on opening; a tap switches it and shows the server's message.
    @Test
    public void bucketRecyclingShowsStateAndSwitches() {
        WaterActivity water = waterTab("13800000001", "123456");
        ImageView button = water.findViewById(R.id.water_shoutong_button);
        // The first image comes from the stored state. A tap on the surrounding layout, not on the
        // image itself, switches it.
        assertTrue(AppHost.waitFor(() -> image(button) == R.drawable.bt_shoutong_1));
        water.findViewById(R.id.water_shoutong_relativeLayout).performClick();
        assertTrue(AppHost.waitFor(() -> image(button) == R.drawable.bt_shoutong_2));
        // Each switch must also show the toast for its new state: closed after the first tap,
        // opened after the second.
        assertEquals("已关闭收桶", ShadowToast.getTextOfLatestToast());
        water.findViewById(R.id.water_shoutong_relativeLayout).performClick();
        assertTrue(AppHost.waitFor(() -> image(button) == R.drawable.bt_shoutong_1));
        assertEquals("已开启收桶", ShadowToast.getTextOfLatestToast());
    }

    // 录入 opens the picker with all brands; a keyword search shows the matching ones.
    @Test
    public void pickerListsAllBrandsAndSearches() {
        PpxzActivity picker = picker(waterTab("13800000001", "123456"));
        AdapterView<?> grid = picker.findViewById(R.id.ppxuanze_gridview);
        ((EditText) picker.findViewById(R.id.ppxz_search_edit)).setText("怡");
        // "怡" matches only 怡宝 out of the five brands.
        picker.findViewById(R.id.ppxz_search_img).performClick();
        assertTrue(AppHost.waitFor(() -> cells(grid).equals(Arrays.asList("怡宝"))));
        assertEquals("搜索成功", ShadowToast.getTextOfLatestToast());
    }

    // An empty search is refused and reloads all, once however often it is tapped; a
    // search with no match reloads all.
    @Test
    public void pickerRefusesEmptySearchAndReloadsOnNoMatch() {
        PpxzActivity picker = picker(waterTab("13800000001", "123456"));
        AdapterView<?> grid = picker.findViewById(R.id.ppxuanze_gridview);
        EditText box = picker.findViewById(R.id.ppxz_search_edit);
        box.setText("山");
        picker.findViewById(R.id.ppxz_search_img).performClick();
        // "山" matches three brands, and they keep their order from ALL_BRANDS.
        assertTrue(AppHost.waitFor(() -> cells(grid).equals(Arrays.asList("农夫山泉", "百岁山", "崂山矿泉"))));
        box.setText("可口可乐");
        picker.findViewById(R.id.ppxz_search_img).performClick();
        assertTrue(AppHost.waitFor(() -> cells(grid).equals(ALL_BRANDS)));
        assertEquals("没有当前搜索的品牌", ShadowToast.getTextOfLatestToast());
        box.setText("山");
        picker.findViewById(R.id.ppxz_search_img).performClick();
        // The grid is narrowed again, so the reload that the empty search causes shows up as a
        // change back to five brands.
        assertTrue(AppHost.waitFor(() -> cells(grid).size() == 3));
        box.setText("");
        picker.findViewById(R.id.ppxz_search_img).performClick();
        // The toast is checked with no wait, so the refusal must happen at once, on the click.
        assertEquals("请输入搜索品牌", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.waitFor(() -> cells(grid).equals(ALL_BRANDS)));
        picker.findViewById(R.id.ppxz_search_img).performClick();
        picker.findViewById(R.id.ppxz_search_img).performClick();
        // Two more empty taps. If each one appended a reload, the grid would grow past five
        // brands. The timed wait must time out with the condition still false.
        assertFalse(AppHost.waitFor(() -> cells(grid).size() > ALL_BRANDS.size(), 1500));
        assertEquals(ALL_BRANDS, cells(grid));
    }

    // A product added from the picker is in that brand's list with its values; the next
    // add starts with no choices made.
    @Test
    public void addProductFromPicker() {
        WaterActivity water = waterTab("13800000001", "123456");
        PpxzActivity picker = picker(water);
        AdapterView<?> grid = picker.findViewById(R.id.ppxuanze_gridview);
        // Position 2 is 娃哈哈, the third entry of ALL_BRANDS. That brand has no products yet.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        CopyOfBianjiActivity form = AppHost.follow(picker, CopyOfBianjiActivity.class);
        fillAndSubmit(form, "矿泉水", "7.5L", "9", "15");
        // The tab is fetched again, so the grid shows the brand the submit added, at the end.
        water = water();
        assertEquals(Arrays.asList("农夫山泉", "怡宝", "娃哈哈"), cells(water.findViewById(R.id.water_gridview)));
        WaterMsgActivity list = openBrand(water, 2).get();
        // The price 9 is shown as 9.00 and the deposit 15 as ￥15.00, and the size gets a "/桶"
        // suffix.
        assertEquals(Arrays.asList("矿泉水 规格：7.5L/桶 价格：9.00元/桶 押金：￥15.00"), cells(list.findViewById(R.id.watermsg_listview)));
        picker = picker(water);
        grid = picker.findViewById(R.id.ppxuanze_gridview);
        // Position 3 is 百岁山. The new form must not carry over the type chosen on the last form.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        CopyOfBianjiActivity next = AppHost.follow(picker, CopyOfBianjiActivity.class);
        assertTrue(AppHost.waitFor(() -> ((AdapterView<?>) next.findViewById(R.id.leixing_gridview)).getAdapter() != null));
        next.findViewById(R.id.luru_tijiao_tv).performClick();
        // With no choice made, submit is refused at the first check, the type.
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
    }

    // 添加 in a brand's list adds a product that the list shows on coming back.
    @Test
    public void addProductFromBrandList() {
        // Cell 1 is 怡宝, which has two products at the start.
        ActivityController<WaterMsgActivity> brand = openBrand(waterTab("13800000001", "123456"), 1);
        brand.get().findViewById(R.id.water_add).performClick();
        // The started intent is taken off the queue and launched by hand. Pausing and stopping the
        // list first lets restart and resume reload it on return.
        Intent add = shadowOf(brand.get()).getNextStartedActivity();
        assertEquals(CopyOfCopyOfBianjiActivity.class.getName(), add.getComponent().getClassName());
        brand.pause().stop();
        fillAndSubmit(AppHost.launch(CopyOfCopyOfBianjiActivity.class, add), "弱碱水", "5L", "6.5", "10");
        brand.restart().resume();
        AdapterView<?> rows = brand.get().findViewById(R.id.watermsg_listview);
        // Three rows means the two existing products plus the new one. The new one is appended at
        // index 2, and 6.5 is shown as 6.50.
        assertTrue(AppHost.waitFor(() -> cells(rows).size() == 3));
        assertEquals("弱碱水 规格：5L/桶 价格：6.50元/桶 押金：￥10.00", cells(rows).get(2));
    }

    // LuruActivity sends the brand chosen in its gallery.
    @Test
    public void addProductInLuruWithGalleryBrand() {
        waterTab("13800000001", "123456");
        // The intent has no brand extra, so the brand must come from the gallery selection.
        LuruActivity luru = AppHost.launch(LuruActivity.class, new Intent());
        AdapterView<?> gallery = luru.findViewById(R.id.luru_gv);
        assertTrue(AppHost.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 5));
        // Index 3 of the five gallery brands is 百岁山, which then appears as the third grid cell.
        gallery.setSelection(3);
        fillAndSubmit(luru, "山泉水", "11.3L", "20", "30");
        WaterActivity water = water();
        assertEquals(Arrays.asList("农夫山泉", "怡宝", "百岁山"), cells(water.findViewById(R.id.water_gridview)));
        WaterMsgActivity list = openBrand(water, 2).get();
        assertEquals(Arrays.asList("山泉水 规格：11.3L/桶 价格：20.00元/桶 押金：￥30.00"), cells(list.findViewById(R.id.watermsg_listview)));
    }

    // Each missing choice or field is refused with its own toast, on each add screen;
    // the type and size grids are as tall as their rows.
    @Test
    public void addProductRefusesMissingChoices() {
        waterTab("13800000001", "123456");
        for (Class<? extends Activity> screen : Arrays.asList(CopyOfBianjiActivity.class,
                CopyOfCopyOfBianjiActivity.class, LuruActivity.class)) {
            // Each screen is launched fresh with the same brand extra, and all of them must keep
            // the same order of checks.
            Activity form = AppHost.launch(screen, new Intent().putExtra("brandid", "3"));
            AdapterView<?> types = form.findViewById(R.id.leixing_gridview);
            AdapterView<?> sizes = form.findViewById(R.id.guige_gridview);
            assertTrue(AppHost.waitFor(() -> sizes.getAdapter() != null && types.getAdapter() != null));
            for (AdapterView<?> grid : Arrays.asList(types, sizes)) {
                assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 4));
                // The grid's height must equal its fourth child's bottom edge plus the bottom
                // padding. In other words, the grid is as tall as its rows and not clipped or
                // padded out.
                assertEquals(grid.getChildAt(3).getBottom() + grid.getPaddingBottom(), grid.getHeight());
            }
            View submit = form.findViewById(R.id.luru_tijiao_tv);
            submit.performClick();
            assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
            // A null view with position 0 is enough, because the form reacts to the position. The
            // refusals then come in this order: type, size, price, deposit.
            types.performItemClick(null, 0, 0);
            submit.performClick();
            assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
            sizes.performItemClick(null, 0, 0);
            submit.performClick();
            assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(R.id.luru_jiage_et)).setText("9");
            submit.performClick();
            assertEquals("请输入押金", ShadowToast.getTextOfLatestToast());
            // After the last refusal the form must still be open.
            assertFalse(form.isFinishing());
        }
    }

    // A brand's products; edit-all switches lists; edit (swiped row) changes the price shown.
    @Test
    public void brandProductsSwitchModesAndEdit() {
        // Cell 0 is 农夫山泉, which has the two rows asserted below.
        ActivityController<WaterMsgActivity> brand = openBrand(waterTab("13800000001", "123456"), 0);
        WaterMsgActivity screen = brand.get();
        AdapterView<?> slide = screen.findViewById(R.id.watermsg_listview);
        // The plain list is hidden at first. The edit-all image swaps which of the two lists is
        // visible, and a second tap swaps them back.
        View plain = screen.findViewById(R.id.watermsg_list);
        assertEquals(Arrays.asList("纯净水 规格：18.9L/桶 价格：15.00元/桶 押金：￥30.00",
                "矿泉水 规格：11.3L/桶 价格：12.00元/桶 押金：￥20.00"), cells(slide));
        assertTrue(AppHost.texts(screen).contains("农夫山泉"));
        screen.findViewById(R.id.water_editall_img).performClick();
        assertEquals(View.VISIBLE, plain.getVisibility());
        assertEquals(View.GONE, slide.getVisibility());
        screen.findViewById(R.id.water_editall_img).performClick();
        assertEquals(View.GONE, plain.getVisibility());
        assertEquals(View.VISIBLE, slide.getVisibility());
        // A left swipe on row 1 scrolls the row so that its hidden edit and delete buttons can be
        // clicked.
        View row = swipeLeft(slide, 1);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.unsee_edit).performClick();
        // The list is paused and stopped before the edit form opens, so that restart and resume
        // later reload the changed row.
        brand.pause().stop();
        BianjiActivity edit = AppHost.follow(screen, BianjiActivity.class);
        assertTrue(AppHost.waitFor(() -> ((AdapterView<?>) edit.findViewById(R.id.guige_gridview)).getAdapter() != null));
        // The form is filled with the stored price and deposit to two decimals. marked then finds
        // only the type and size of the row being edited.
        assertEquals("12.00", text(edit.findViewById(R.id.luru_jiage_et)));
        assertEquals("20.00", text(edit.findViewById(R.id.luru_yajin_et)));
        assertEquals(Arrays.asList("矿泉水"), marked(edit.findViewById(R.id.leixing_gridview)));
        assertEquals(Arrays.asList("11.3L"), marked(edit.findViewById(R.id.guige_gridview)));
        ((EditText) edit.findViewById(R.id.luru_jiage_et)).setText("13.5");
        edit.findViewById(R.id.luru_tijiao_tv).performClick();
        assertTrue(AppHost.waitFor(edit::isFinishing));
        brand.restart().resume();
        assertTrue(AppHost.waitFor(() -> cells(slide).size() == 2
                && cells(slide).get(1).equals("矿泉水 规格：11.3L/桶 价格：13.50元/桶 押金：￥20.00")));
    }

    // Delete in the slide list and in the plain list; edit from the plain list.
    @Test
    public void brandProductsDeleteInBothListsAndEditFromPlain() {
        WaterActivity water = waterTab("13800000001", "123456");
        WaterMsgActivity screen = openBrand(water, 1).get();
        AdapterView<?> slide = screen.findViewById(R.id.watermsg_listview);
        AdapterView<?> plain = screen.findViewById(R.id.watermsg_list);
        // The first 怡宝 row is deleted through its swipe buttons, which leaves one row.
        swipeLeft(slide, 0).findViewById(R.id.unsee_del).performClick();
        assertTrue(AppHost.waitFor(() -> cells(slide).size() == 1));
        screen.findViewById(R.id.water_editall_img).performClick();
        // After switching lists, the plain list must hold the same rows as the slide list.
        assertEquals(cells(slide), cells(plain));
        assertTrue(AppHost.waitFor(() -> plain.getChildCount() == 1));
        View row = plain.getChildAt(0);
        // The remaining 怡宝 row is 纯净水, 11.3L, priced 10.00, and the edit form must open with those
        // values.
        row.findViewById(R.id.unsee_edit).performClick();
        BianjiActivity edit = AppHost.follow(screen, BianjiActivity.class);
        assertTrue(AppHost.waitFor(() -> ((AdapterView<?>) edit.findViewById(R.id.guige_gridview)).getAdapter() != null));
        assertEquals(Arrays.asList("纯净水"), marked(edit.findViewById(R.id.leixing_gridview)));
        assertEquals(Arrays.asList("11.3L"), marked(edit.findViewById(R.id.guige_gridview)));
        assertEquals("10.00", text(edit.findViewById(R.id.luru_jiage_et)));
        // The same row view, which is still attached to the list screen, then deletes the last
        // product.
        row.findViewById(R.id.unsee_del).performClick();
        assertTrue(AppHost.waitFor(() -> cells(plain).isEmpty()));
        water = water();
        // With no products left, 怡宝 drops out of the grid and only 农夫山泉 remains.
        assertEquals(Arrays.asList("农夫山泉"), cells(water.findViewById(R.id.water_gridview)));
    }

    // Two rows deleted before the first reply both go, in either list; a failed
    // request for a brand's products closes the loading dialog with a toast.
    @Test
    public void twoQuickDeletesRemoveBothRows() {
        WaterActivity water = waterTab("13800000001", "123456");
        // Cell 0 deletes through the slide list and cell 1 through the plain list, opened by the
        // edit-all tap.
        for (int cell = 0; cell < 2; cell++) {
            ActivityController<WaterMsgActivity> brand = openBrand(water, cell);
            if (cell == 1) {
                brand.get().findViewById(R.id.water_editall_img).performClick();
            }
            AdapterView<?> rows = brand.get().findViewById(cell == 0 ? R.id.watermsg_listview : R.id.watermsg_list);
            assertTrue(AppHost.waitFor(() -> rows.getChildCount() == 2));
            rows.getChildAt(0).findViewById(R.id.unsee_del).performClick();
            // Both deletes are clicked before any reply arrives, and both rows must still go.
            rows.getChildAt(1).findViewById(R.id.unsee_del).performClick();
            assertTrue(AppHost.waitFor(() -> cells(rows).isEmpty()));
        }
        // Both brands are now empty, so the water tab shows its no-data view.
        assertEquals(View.VISIBLE, water().findViewById(R.id.water_zanwu).getVisibility());
        AppHost.failRequests(server);
        // With requests failing, building a brand's list must close its loading dialog and show
        // the 获取失败 toast.
        assertTrue(AppHost.failureShown("获取失败",
                () -> Robolectric.buildActivity(WaterMsgActivity.class, new Intent().putExtra("brandid", "1")).setup()));
    }

    /**
     * Logs in, waits until the login starts the next activity, follows it to MainActivity, keeps
     * that activity in main, selects the water tab and returns the tab's activity.
     */
    private WaterActivity waterTab(String user, String password) {
        LoginActivity login = AppHost.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_denglu).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        main = AppHost.follow(login, MainActivity.class);
        main.findViewById(R.id.tab_water).performClick();
        return water();
    }

    private Intent waterIntent() {
        // Reads the intent of the tab host's current tab spec. Asserting its target makes a wrong
        // tab fail here rather than later.
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(WaterActivity.class.getName(), tab.getComponent().getClassName());
        return tab;
    }

    private WaterActivity water() {
        // Builds the tab's activity from the current tab intent. The tests call this again after a
        // change to see the reloaded grid.
        WaterActivity water = AppHost.child(WaterActivity.class, main, waterIntent());
        AdapterView<?> grid = water.findViewById(R.id.water_gridview);
        // Either outcome counts as loaded: an adapter for merchants that have products, or the
        // no-data view for those that have none.
        assertTrue(AppHost.waitFor(() -> grid.getAdapter() != null
                || water.findViewById(R.id.water_zanwu).getVisibility() == View.VISIBLE));
        return water;
    }

    private PpxzActivity picker(WaterActivity water) {
        // The 录入 view opens the picker, which counts as ready only once all five brands are shown.
        water.findViewById(R.id.water_luru).performClick();
        PpxzActivity picker = AppHost.follow(water, PpxzActivity.class);
        AdapterView<?> grid = picker.findViewById(R.id.ppxuanze_gridview);
        assertTrue(AppHost.waitFor(() -> cells(grid).equals(ALL_BRANDS)));
        return picker;
    }

    private ActivityController<WaterMsgActivity> openBrand(WaterActivity water, int cell) {
        AdapterView<?> grid = water.findViewById(R.id.water_gridview);
        // Waits until the grid has a cell at that index before clicking it. The view, the position
        // and the id are all passed as the same index.
        assertTrue(AppHost.waitFor(() -> cells(grid).size() > cell));
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        // The started intent is removed from the queue and checked to target the brand list.
        // setup() then takes the new activity through create, start and resume.
        Intent next = shadowOf(water).getNextStartedActivity();
        assertEquals(WaterMsgActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<WaterMsgActivity> brand = Robolectric.buildActivity(WaterMsgActivity.class, next).setup();
        AdapterView<?> rows = brand.get().findViewById(R.id.watermsg_listview);
        // An adapter on the slide list marks the first load as done. The controller is returned so
        // that callers can pause, stop, restart and resume the list.
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null));
        return brand;
    }

    private void fillAndSubmit(Activity form, String type, String size, String price, String deposit) {
        AdapterView<?> types = form.findViewById(R.id.leixing_gridview);
        AdapterView<?> sizes = form.findViewById(R.id.guige_gridview);
        assertTrue(AppHost.waitFor(() -> types.getAdapter() != null));
        // Each choice is clicked at the position where its label is rendered, and it must then be
        // the only highlighted cell in its grid.
        types.performItemClick(null, cells(types).indexOf(type), 0);
        sizes.performItemClick(null, cells(sizes).indexOf(size), 0);
        assertEquals(Arrays.asList(type), marked(types));
        assertEquals(Arrays.asList(size), marked(sizes));
        ((EditText) form.findViewById(R.id.luru_jiage_et)).setText(price);
        ((EditText) form.findViewById(R.id.luru_yajin_et)).setText(deposit);
        // One tap on the 收桶 image must leave its label at 否.
        form.findViewById(R.id.luru_shoutong_img).performClick();
        assertEquals("否", text(form.findViewById(R.id.luru_shoutong_type)));
        form.findViewById(R.id.luru_tijiao_tv).performClick();
        // The submit counts as done once the form is finishing and the success toast is the latest
        // toast.
        assertTrue(AppHost.waitFor(form::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Presses at the centre of the child cell, in the grid's own coordinates. The clock is moved
     * past the long-press timeout plus a 200 ms margin, so a 500 ms timeout would let 700 ms pass.
     * Then the finger is lifted at the same point.
     */
    private static void longPress(AdapterView<?> grid, int position) {
        View cell = grid.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        grid.dispatchTouchEvent(down);
        AppHost.passTime(ViewConfiguration.getLongPressTimeout() + 200);
        // The up event keeps the down time t, so it belongs to the same gesture as the down event.
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        grid.dispatchTouchEvent(up);
    }

    /**
     * Starts 10 px inside the list's right edge, level with the row's vertical centre. It moves 40
     * px left and then 400 px left, with events 10 ms apart. With a list 480 px wide, x goes 470,
     * 430, 70, 70. The row is returned so its revealed buttons can be clicked.
     */
    private static View swipeLeft(AdapterView<?> list, int position) {
        assertTrue(AppHost.waitFor(() -> list.getChildCount() > position));
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x, x - 40, x - 400, x - 400};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(e);
            // Each obtained event goes back to the pool once it has been dispatched, since it is
            // not used again.
            e.recycle();
        }
        return row;
    }

    /**
     * Renders every adapter position through getView with no view to reuse, so rows that are not
     * laid out still count. Each cell is reduced to its joined text. A missing adapter gives an
     * empty list.
     */
    private static List<String> cells(AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        Adapter adapter = view.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(text(adapter.getView(i, null, (ViewGroup) view)));
        }
        return out;
    }

    /**
     * A cell counts as chosen when its text colour is opaque white, 0xffffffff. The type grid and
     * the size grid both use the same item text id.
     */
    private static List<String> marked(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView cell = grid.getAdapter().getView(i, null, (ViewGroup) grid).findViewById(R.id.leixing_item_tv);
            if (cell.getCurrentTextColor() == 0xffffffff) {
                out.add(cell.getText().toString());
            }
        }
        return out;
    }

    /**
     * A TextView gives its own text. A ViewGroup joins the non-empty texts of its children, depth
     * first, with single spaces, so "矿泉水" and "规格：7.5L/桶" become "矿泉水 规格：7.5L/桶". Any other view
     * gives an empty string.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = text(((ViewGroup) view).getChildAt(i));
                if (!part.isEmpty()) {
                    out.append(out.length() == 0 ? "" : " ").append(part);
                }
            }
        }
        return out.toString();
    }

    /**
     * Returns the resource id that the current drawable was created from, so it can be compared
     * with the R.drawable ids.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
