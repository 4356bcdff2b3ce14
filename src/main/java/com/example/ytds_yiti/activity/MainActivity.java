/*
 * Hosts three activities as tabs tagged "one", "two" and "three": orders, water and personal. Its
 * own three image buttons switch tabs in place of the tab indicators. Each click resets every icon
 * to its _2 image, then highlights the chosen one. The water tab shows an overlay image until it
 * is tapped once, a choice kept in the "tishi_bylu" preferences. Back must be pressed twice within
 * 2 seconds to end the process, using the shared isExit flag. Resume and pause are reported to
 * MobclickAgent.
 */
package com.example.ytds_yiti.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.Order;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements OnClickListener {
	private TabHost tabhost;
	private ImageView img1, img2, img3, imgbg;
	private SharedPreferences mPreferences;
	private Editor mEditor;

	private List<Order> list;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		list = new ArrayList<Order>();
		SysApplication.getInstance().addActivity(this);
		tabhost = this.getTabHost();
		tabhost.addTab(tabhost
				.newTabSpec("one")
				.setIndicator("one", null)
				.setContent(new Intent(MainActivity.this, OrderActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("two")
				.setIndicator("two", null)
				.setContent(new Intent(MainActivity.this, WaterActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("three")
				.setIndicator("three", null)
				.setContent(
						new Intent(MainActivity.this, PersonalActivity.class)));
		// Tab 0 is "one", matching init's highlighted bt_daohang_1_1 icon, so the order tab starts
		// selected.
		tabhost.setCurrentTab(0);
		init();

	}

	public void init() {
		imgbg = (ImageView) findViewById(R.id.imageView1);
		// These preferences hold the flag bg_pinpaishui_1, where 1 means the overlay was
		// dismissed.
		mPreferences = getSharedPreferences("tishi_bylu", MODE_PRIVATE);
		mEditor = mPreferences.edit();
		img1 = (ImageView) findViewById(R.id.tab_order);
		img2 = (ImageView) findViewById(R.id.tab_water);
		img3 = (ImageView) findViewById(R.id.tab_personal);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		imgbg.setOnClickListener(this);
		img1.setImageResource(R.drawable.bt_daohang_1_1);
		// The overlay starts hidden and is shown only from a tab_water click.
		imgbg.setVisibility(View.GONE);

	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		// onClick is registered on only these four views, and every case sets exactly one icon to
		// _1, so one icon is always highlighted afterwards.
		img1.setImageResource(R.drawable.bt_daohang_1_2);
		img2.setImageResource(R.drawable.bt_daohang_2_2);
		img3.setImageResource(R.drawable.bt_daohang_3_2);
		switch (v.getId()) {
		case R.id.tab_order:
			tabhost.setCurrentTabByTag("one");
			img1.setImageResource(R.drawable.bt_daohang_1_1);
			imgbg.setVisibility(View.GONE);
			break;
		case R.id.tab_water:
			tabhost.setCurrentTabByTag("two");
			img2.setImageResource(R.drawable.bt_daohang_2_1);
			// getInt defaults to 0, so while the key is absent each water tab click shows the
			// overlay.
			if (mPreferences.getInt("bg_pinpaishui_1", 0) != 1) {
				imgbg.setVisibility(View.VISIBLE);
				imgbg.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_pinpaishui_1));
				img2.setImageResource(R.drawable.bt_daohang_2_1);
			} else {
				imgbg.setVisibility(View.GONE);
			}
			break;
		case R.id.tab_personal:
			tabhost.setCurrentTabByTag("three");
			img3.setImageResource(R.drawable.bt_daohang_3_1);
			imgbg.setVisibility(View.GONE);
			break;
		case R.id.imageView1:
			// commit writes the flag synchronously. Later water tab clicks take the else branch.
			// img2 is highlighted again because the reset above cleared it.
			mEditor.putInt("bg_pinpaishui_1", 1).commit();
			imgbg.setVisibility(View.GONE);
			img2.setImageResource(R.drawable.bt_daohang_2_1);
			break;
		}
	}

	/**
	 * Static, so the flag is shared by every instance and is written from both the UI thread and
	 * the Timer thread.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN counts, so one press, with its down and up events, counts once.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				exitBy2Click();
			}
		}
		// Back is kept from the default handling, so it never closes this activity by itself; only
		// the second press within 2 seconds ends the process. Every other key goes on to the tabs.
		return event.getKeyCode() != KeyEvent.KEYCODE_BACK && super.dispatchKeyEvent(event);
	}

	// 双击退出方法
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次，退出程序！", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			// Resets the flag after 2000 ms on the Timer's own thread, not the UI thread, and then
			// ends that thread.
			tExit.schedule(new TimerTask() {
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			// System.exit ends the whole process without running the activities' finish callbacks.
			System.exit(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs so analytics sessions open and
		// close with the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void test() {
		String urlString = Data.api + "/Api/Biz/deal";
		// Posts the company id with deal_status "1". The reply is a top-level array of deals.
		RequestParams pmParams = new RequestParams();
		pmParams.put("company_id", Data.userID);
		pmParams.put("deal_status", "1");
		RequstClient.post(urlString, pmParams, new AsyncHttpResponseHandler() {

			@SuppressWarnings("null")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String dataString = new String(responseBody);
				try {
					Order od = new Order();
					JSONArray array = new JSONArray(dataString);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = new JSONObject(array.optString(i));
						od.setDeal_consignee(object
								.optString("deal_consignee"));
						od.setDeal_phone(object.optString("deal_phone"));
						od.setPrice(object.optString("price"));
						od.setDeal_id(object.optString("deal_id"));
						od.setDeal_address(object.optString("deal_address"));
						od.setDeal_time(object.optString("deal_time"));
						// Each deal's items go into parallel arrays indexed by item. Example: a
						// deal_list of 2 gives arrays of length 2, with t_type_name[1] from the
						// second item.
						JSONArray tArray = new JSONArray(object.optString("deal_list"));
						od.setDeal_length(tArray.length());
						String[] t_type_name = new String[tArray.length()];
						String[] t_standard_volume = new String[tArray.length()];
						String[] t_item_price = new String[tArray.length()];
						String[] t_deal_number = new String[tArray.length()];
						String[] t_brand_name = new String[tArray.length()];
						for (int j = 0; j < tArray.length(); j++) {
							JSONObject tObject = new JSONObject(tArray.optString(j));
							t_type_name[j] = tObject.optString("type_name");
							t_standard_volume[j] = tObject.optString("standard_volume");
							t_item_price[j] = tObject.optString("item_price");
							t_deal_number[j] = tObject.optString("deal_number");
							t_brand_name[j] = tObject.optString("brand_name");
						}
						od.setType_name(t_type_name);
						od.setStandard_volume(t_standard_volume);
						od.setItem_price(t_item_price);
						od.setDeal_number(t_deal_number);
						od.setBrand_name(t_brand_name);
					}
					list.add(od);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
