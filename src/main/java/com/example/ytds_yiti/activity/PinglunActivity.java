/*
 * Shows the saved review for one order, taking the order id from the launching intent and closing
 * at once if there is none. getData posts the id to the remark endpoint, and its callback fills
 * the review text, the follow-up text and three rows of three star images from the phone, water
 * and service ratings. A progress dialog opens when the request starts. It is closed on success,
 * on a parse error and on a request failure, and both failure paths also show a short toast.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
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
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class PinglunActivity extends Activity implements View.OnClickListener {
	private ImageView imageView_back;
	private String orderid = "";
	private TextView textView_pinglun;
	private TextView textView_zhuiping;
	/**
	 * Star images are named by row, then position: row 1 shows the phone rating, row 2 water and
	 * row 3 service, and positions 1 to 3 are the stars from left to right.
	 */
	private ImageView imageView11;
	private ImageView imageView12;
	private ImageView imageView13;
	private ImageView imageView21;
	private ImageView imageView22;
	private ImageView imageView23;
	private ImageView imageView31;
	private ImageView imageView32;
	private ImageView imageView33;
	/**
	 * Created on demand by startProgressDialog and set back to null by stopProgressDialog, so each
	 * load builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinglun);
		// getStringExtra gives null when the extra is absent, and the check below treats that the
		// same as an empty id.
		orderid = getIntent().getStringExtra("orderid");
		// Views are bound before the request is sent because getData's callback writes into them.
		init();
		if (orderid != null && !orderid.equals("")) {
			getData();
		} else {
			// With no order id to look up, the screen closes without sending any request.
			finish();
		}

	}

	private void init() {
		imageView_back = (ImageView) findViewById(R.id.pinglun_back);
		imageView_back.setOnClickListener(this);
		textView_pinglun = (TextView) findViewById(R.id.pinglun_pinglun);
		textView_zhuiping = (TextView) findViewById(R.id.pinglun_zhuiping);
		imageView11 = (ImageView) findViewById(R.id.pinglun_img1_1);
		imageView12 = (ImageView) findViewById(R.id.pinglun_img1_2);
		imageView13 = (ImageView) findViewById(R.id.pinglun_img1_3);
		imageView21 = (ImageView) findViewById(R.id.pinglun_img2_1);
		imageView22 = (ImageView) findViewById(R.id.pinglun_img2_2);
		imageView23 = (ImageView) findViewById(R.id.pinglun_img2_3);
		imageView31 = (ImageView) findViewById(R.id.pinglun_img3_1);
		imageView32 = (ImageView) findViewById(R.id.pinglun_img3_2);
		imageView33 = (ImageView) findViewById(R.id.pinglun_img3_3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pinglun_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getData() {
		String url = Data.api + "/Api/Biz/remark";
		RequestParams pm = new RequestParams();
		pm.put("orderid", orderid);
		// The post is asynchronous; onStart, onSuccess and onFailure below drive the dialog and
		// fill the views.
		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
				startProgressDialog();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The bytes are decoded with the platform default charset.
				String datas = new String(responseBody);
				JSONObject object;
				try {
					object = new JSONObject(datas);
					textView_pinglun.setText(object.optString("pinglun"));
					// optString gives "" for a missing key and the text "null" for a JSON null,
					// and both cases show the not-reviewed label instead.
					if (object.optString("zhuiping") != null
							&& !object.optString("zhuiping").equals("")
							&& !object.optString("zhuiping").equals("null")) {
						textView_zhuiping
								.setText(object.optString("zhuiping"));
					} else {
						textView_zhuiping.setText("未评论");
					}

					// A rating of 1 to 3 lights up that many of the three stars
					String phone = object.optString("phone");
					String water = object.optString("water");
					String service = object.optString("service");
					// Any rating other than "1", "2" or "3", including "" from a missing key,
					// leaves that row's images unchanged. For example, phone "2" sets stars 1 and
					// 2 to bg_pingjia_1 and star 3 to bg_pingjia_2.
					if (phone.equals("1")) {
						imageView11.setImageResource(R.drawable.bg_pingjia_1);
						imageView12.setImageResource(R.drawable.bg_pingjia_2);
						imageView13.setImageResource(R.drawable.bg_pingjia_2);
					} else if (phone.equals("2")) {
						imageView11.setImageResource(R.drawable.bg_pingjia_1);
						imageView12.setImageResource(R.drawable.bg_pingjia_1);
						imageView13.setImageResource(R.drawable.bg_pingjia_2);
					} else if (phone.equals("3")) {
						imageView11.setImageResource(R.drawable.bg_pingjia_1);
						imageView12.setImageResource(R.drawable.bg_pingjia_1);
						imageView13.setImageResource(R.drawable.bg_pingjia_1);
					}

					if (water.equals("1")) {
						imageView21.setImageResource(R.drawable.bg_pingjia_1);
						imageView22.setImageResource(R.drawable.bg_pingjia_2);
						imageView23.setImageResource(R.drawable.bg_pingjia_2);
					} else if (water.equals("2")) {
						imageView21.setImageResource(R.drawable.bg_pingjia_1);
						imageView22.setImageResource(R.drawable.bg_pingjia_1);
						imageView23.setImageResource(R.drawable.bg_pingjia_2);
					} else if (water.equals("3")) {
						imageView21.setImageResource(R.drawable.bg_pingjia_1);
						imageView22.setImageResource(R.drawable.bg_pingjia_1);
						imageView23.setImageResource(R.drawable.bg_pingjia_1);
					}

					if (service.equals("1")) {
						imageView31.setImageResource(R.drawable.bg_pingjia_1);
						imageView32.setImageResource(R.drawable.bg_pingjia_2);
						imageView33.setImageResource(R.drawable.bg_pingjia_2);
					} else if (service.equals("2")) {
						imageView31.setImageResource(R.drawable.bg_pingjia_1);
						imageView32.setImageResource(R.drawable.bg_pingjia_1);
						imageView33.setImageResource(R.drawable.bg_pingjia_2);
					} else if (service.equals("3")) {
						imageView31.setImageResource(R.drawable.bg_pingjia_1);
						imageView32.setImageResource(R.drawable.bg_pingjia_1);
						imageView33.setImageResource(R.drawable.bg_pingjia_1);
					}
					// The dialog is dismissed only after every view is set; an exception part way
					// through jumps to the catch, which also closes it.
					stopProgressDialog();
				} catch (Exception e) {
					stopProgressDialog();
					Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network or HTTP error gets the same cleanup and toast as a parse error.
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void startProgressDialog() {
		// An existing dialog is reused, so a second start without a stop in between shows the same
		// instance.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(PinglunActivity.this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next start build a new dialog and makes a repeated stop
			// do nothing.
			progressDialog = null;
		}
	}

	/**
	 * Resume and pause are reported in pairs to the analytics agent so each visible period is
	 * counted.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(PinglunActivity.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(PinglunActivity.this);
	}
}
