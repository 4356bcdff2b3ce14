/*
 * Shows the user's open or closed state for the current month and lets the user switch it.
 * onCreate posts Data.userID to the curTimeStatus endpoint; the reply fills the date texts, stores
 * the status, sets the two button images and sets the progress ring from the day texts. Tapping
 * the on or off button only changes the images and onofftype on screen, and the choice is sent to
 * switchCom only when the enter button is tapped. Opening also needs the "userstate" value in the
 * "saveUser" preferences to equal "1", while closing has no such check.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.view.RoundProgressBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OnoffActivity extends Activity implements View.OnClickListener{
	private TextView onoff_year_tv,onoff_mouth_tv,
			onoff_day_tv,onoff_endday_tv,onoff_bt_enter;
	private ImageView onoffback,onoff_bt_on,onoff_bt_off;
	/**
	 * Raw status string from the last curTimeStatus reply, or empty until that reply arrives.
	 */
	private String onoffstatus ="";
	private RoundProgressBar roundProgressBar;
	private SimpleDateFormat format;
	private String year,month,last;
	/**
	 * onofftype is 0 for open and 1 for close; it follows the loaded status until a button is
	 * tapped.
	 */
	private int onofftype,day;
	private String FILE = "saveUser";
	/**
	 * Opened in onCreate before any click can happen, so onClick can read "userstate" from it
	 * without a null check.
	 */
	private SharedPreferences sp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onoff_layout);
		//获取用户信息存储
		sp = this.getSharedPreferences(FILE, MODE_PRIVATE);
		//执行初始化动作
		init();
		//加载网络数据
		getMyUrl();
	}

	private void init() {
		// 控件初始化
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar3);
		onoff_year_tv = (TextView) findViewById(R.id.onoff_year_tv);
		onoff_mouth_tv = (TextView) findViewById(R.id.onoff_mouth_tv);
		onoff_day_tv = (TextView) findViewById(R.id.onoff_day_tv);
		onoff_endday_tv = (TextView) findViewById(R.id.onoff_endday_tv);
		onoffback = (ImageView) findViewById(R.id.onoff_back);
		onoff_bt_on = (ImageView) findViewById(R.id.onoff_bt_on);
		onoff_bt_off = (ImageView) findViewById(R.id.onoff_bt_off);
		onoff_bt_enter = (TextView) findViewById(R.id.onoff_bt_enter);

		//设置监听
		onoffback.setOnClickListener(this);
		onoff_bt_on.setOnClickListener(this);
		onoff_bt_off.setOnClickListener(this);
		onoff_bt_enter.setOnClickListener(this);
	}
	
	/**
	 * 获取开关店信息
	 */
	private void getMyUrl() {
		String url = Data.api + "/Api/User/curTimeStatus";
		RequestParams params = new RequestParams();
		params.put("user_id", Data.userID);
		RequstClient.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes the body with the platform default charset before JSON parsing.
				String datas = new String(responseBody);
				try {
					// optString returns an empty string for a missing key, so an absent field
					// shows as blank text rather than throwing.
					JSONObject object = new JSONObject(datas);
					onoff_year_tv.setText(object.optString("year"));
					onoff_mouth_tv.setText(object.optString("month"));
					onoff_day_tv.setText(object.optString("day"));
					onoff_endday_tv.setText(object.optString("lastday"));
					onoffstatus = object.optString("status");
					// 设置图片
					onOffbuttonstatus();
					// 设置对应百分比
					roundProgressBar.setProgress(getDate());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		});
	}
	
	/**
	 * 设置开关按钮状态
	 */
	private void onOffbuttonstatus() {
		// Any status other than exactly "open", including an empty one, counts as closed (1).
		onofftype = onoffstatus.equals("open") ? 0 : 1;
		// Both buttons are first reset to their _2 images, and then only the button matching the
		// status is switched to its _1 image.
		if (onoffstatus.equals("open")) {
			onoff_bt_on.setImageResource(R.drawable.onoff_bt_on_2);
			onoff_bt_off.setImageResource(R.drawable.onoff_bt_off_2);
			onoff_bt_on.setImageResource(R.drawable.onoff_bt_on_1);
		} else {
			onoff_bt_on.setImageResource(R.drawable.onoff_bt_on_2);
			onoff_bt_off.setImageResource(R.drawable.onoff_bt_off_2);
			onoff_bt_off.setImageResource(R.drawable.onoff_bt_off_1);
		}
	}
	
	/**
	 * 根据当前日期与月末日期计算进度
	 */
	private int getDate() {
		// Reads the day and month-end back from the TextViews, so this must run after onSuccess
		// has set them. A non-numeric day throws NumberFormatException, which onSuccess catches.
		day = Integer.parseInt(onoff_day_tv.getText().toString());
		// Takes the first two characters of the last-day text. A value shorter than two characters
		// throws, and onSuccess catches it.
		last = onoff_endday_tv.getText().toString().substring(0, 2);
		// Scales the fraction of the month that has passed to 0..72. For example, day 10 with last
		// "31" gives 10 / 31 * 72 = 23.2, and the cast truncates it to 23. Day equal to last gives
		// 72.
		double i = (day / Double.parseDouble(last)) * 72;
		return (int) i;
	}
	
	/**
	 * 上传开关店信息
	 */
	private void httpOnoff() {
		String url = Data.api + "/Api/User/switchCom";
		RequestParams pm = new RequestParams();
		// The same Data.userID sent as user_id to curTimeStatus is sent here as company_id.
		pm.put("company_id", Data.userID);
		// Snapshot of the choice at send time, because onofftype can change while the request is
		// in flight.
		final int sent = onofftype;
		// Sent as the string "0" (open) or "1" (closed).
		pm.put("company_switch",onofftype+"");
		RequstClient.post(url, pm, new AsyncHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The message follows the choice that was sent, even if a button is tapped before the
			// reply.
			if(sent==0){
				Toast.makeText(OnoffActivity.this, "开店成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(OnoffActivity.this, "闭店成功", Toast.LENGTH_SHORT).show();
			}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onStart() {
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.onoff_back:
			finish();
			break;
		case R.id.onoff_bt_on:
			Log.e("aaaaaaaaaa", sp.getString("userstate", ""));
			// Only a stored value of exactly "1" allows opening; a missing key reads as "" and
			// leads to the toast.
			if ("1".equals(sp.getString("userstate", ""))) {
				onoff_bt_on.setImageResource(R.drawable.onoff_bt_on_2);
				onoff_bt_off.setImageResource(R.drawable.onoff_bt_off_2);
				onoff_bt_on.setImageResource(R.drawable.onoff_bt_on_1);
				// Records the choice locally; nothing is sent until the enter button is tapped.
				onofftype = 0;
			} else {
				Toast.makeText(getApplicationContext(), "用户审核未通过，暂不能开店……", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.onoff_bt_off:
			onoff_bt_on.setImageResource(R.drawable.onoff_bt_on_2);
			onoff_bt_off.setImageResource(R.drawable.onoff_bt_off_2);
			onoff_bt_off.setImageResource(R.drawable.onoff_bt_off_1);
			onofftype = 1;
			break;
		case R.id.onoff_bt_enter:
			// Sends whatever onofftype holds now, which is either the loaded status or the last
			// button tapped.
			httpOnoff();
			break;

		default:
			break;
		}
	}
	
}
