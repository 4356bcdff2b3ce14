/*
 * Shows the company's brands in a grid loaded from the Biz/brand endpoint. A tap opens
 * WaterMsgActivity with the brand id, and a long press asks for confirmation, posts a delete and
 * reloads. A separate button mirrors a server-side "recycle" value: the call from onCreate sends
 * an empty value to read the current state, and each tap sends the last returned value and shows
 * the image for the value in the reply. getData appends to list_gridview, so every reload path
 * clears the list first.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.GridAdapter;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.GridViewData;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterActivity extends Activity implements View.OnClickListener {
	private ImageView imageView_luru;
	private GridView gridView_pinpai;

	/**
	 * Backs both the adapter and the click handlers, which look up the brand id by grid position.
	 */
	private List<GridViewData> list_gridview = new ArrayList<GridViewData>();
	private int i = 0;
	private GridAdapter gridAdapter;

	static String YES = "yes";
	static String NO = "no";
	private String isMemory = "";
	private String FILE = "saveUser";
	private SharedPreferences sp = null;
	private ImageView shoutong;
	private RelativeLayout water_shoutong_relativeLayout;
	/**
	 * Starts empty and afterwards holds the last value returned by the recycle endpoint; it is
	 * sent back on the next tap.
	 */
	private String recycle = "";

	private TextView zanwu;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.water);
		SysApplication.getInstance().addActivity(this); // 将当前页面加入静态activity
		init();
		getData();

		// The first call sends an empty recycle value, so it updates the button image but shows no
		// toast.
		shoutong();

	}

	private void init() {

		water_shoutong_relativeLayout = (RelativeLayout) findViewById(R.id.water_shoutong_relativeLayout);
		shoutong = (ImageView) findViewById(R.id.water_shoutong_button);
		// The whole layout around the button is clickable, and each click posts the current
		// recycle value again.
		water_shoutong_relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shoutong();
			}
		});

		imageView_luru = (ImageView) findViewById(R.id.water_luru);// 录入
		imageView_luru.setOnClickListener(this);
		gridView_pinpai = (GridView) findViewById(R.id.water_gridview);// 网格数据
		gridView_pinpai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(WaterActivity.this,
						WaterMsgActivity.class);
				// The position indexes list_gridview, which has the same order as the adapter
				// built from it.
				intent.putExtra("brandid", list_gridview.get(arg2).getBrandid());// 品牌ID
				startActivity(intent);
			}
		});
		gridView_pinpai
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Returning true consumes the long press, so the normal item click does
						// not fire as well.
						cleardialog(list_gridview.get(arg2).getBrandid()
								.toString());
						return true;
					}
				});
		zanwu = (TextView) findViewById(R.id.water_zanwu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.water_luru:
			Intent intent = new Intent(this, PpxzActivity.class);
			// Request code 3001; onActivityResult only passes to super, and the grid reloads
			// through onRestart when this activity comes back to the front.
			startActivityForResult(intent, 3001);
			break;
		default:
			break;
		}
	}

	private void getData() {
		// The empty-state text is hidden at the start and shown again only if the request fails or
		// the body is not a JSON array.
		zanwu.setVisibility(View.GONE);
		String url = Data.api + "/Api/Biz/brand";

		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		RequstClient.post(url, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					// An empty array leaves the grid visible but blank, and the empty-state text
					// stays hidden.
					JSONArray array = new JSONArray(datas);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = new JSONObject(
								array.optString(i));
						GridViewData gvd = new GridViewData();
						gvd.setBrandid(object.optString("brandid"));
						gvd.setBrandname(object.optString("brandname"));
						gvd.setBrandimage(object.optString("brandimage"));
						list_gridview.add(gvd);
					}
					gridView_pinpai.setVisibility(View.VISIBLE);
					// A new adapter is created on every successful load instead of notifying the
					// old one.
					gridAdapter = new GridAdapter(list_gridview,
							getLayoutInflater(), WaterActivity.this);
					gridView_pinpai.setAdapter(gridAdapter);
					stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					gridView_pinpai.setVisibility(View.GONE);
					zanwu.setVisibility(View.VISIBLE);
					stopProgressDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				gridView_pinpai.setVisibility(View.GONE);
				zanwu.setVisibility(View.VISIBLE);
				stopProgressDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getParent());
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		// The list is cleared and the adapter notified before reloading; gridAdapter is still null
		// if no load has succeeded yet.
		list_gridview.clear();
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		getData();
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void cleardialog(final String brandid) {
		AlertDialog.Builder bu = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		bu.setMessage("确认删除此品牌吗？");
		bu.setTitle("提示");
		// Only the confirm button deletes; the neutral button just closes the dialog.
		bu.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				longclickdel(brandid);
			}
		});
		bu.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bu.create().show();
	}

	private void longclickdel(String brandid) {
		String urlString = Data.api + "/Api/Biz/delwater";
		RequestParams ldParams = new RequestParams();
		ldParams.put("brand_id", brandid);
		ldParams.put("company_id", Data.userID);
		RequstClient.post(urlString, ldParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datasString = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datasString);
					// The server's message is shown only when flag is "success", but any JSON
					// reply clears the list and reloads it.
					if (object.optString("flag").equals("success")) {
						Toast.makeText(getApplicationContext(),
								object.optString("message"), Toast.LENGTH_SHORT)
								.show();
					}
					// Clearing here is required because getData adds to the existing list.
					list_gridview.clear();
					getData();
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "删除失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

		});
	}

	private void shoutong() {
		Log.e("shoutong!!!!", recycle);
		String sturlString = Data.api + "/Api/Biz/recycle";
		RequestParams stParams = new RequestParams();
		stParams.put("company_id", Data.userID);
		// Sends the stored value; the server reply carries the value to show next.
		stParams.put("recycle", recycle);
		RequstClient.post(sturlString, stParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String dataString = new String(responseBody);
				Log.e("shoutong………",dataString);

				try {
					JSONObject object = new JSONObject(dataString);
					// An empty stored value marks the first load, which shows no toast; later
					// replies with flag "success" show the server's message.
					if(recycle.equals("")||recycle.equals(null)){
						
					}else
					if (object.optString("flag").equals("success")) {
						Toast.makeText(getApplicationContext(),
								object.optString("message"), Toast.LENGTH_SHORT)
								.show();
					}
					// A reply without "recycle" stores an empty string, so the next call behaves
					// like the first load.
					recycle = object.optString("recycle");
					Log.e("shoutong00000", recycle);
					// Only "1" and "2" change the image; any other value keeps the current one.
					if (recycle.equals("1")) {
						shoutong.setImageResource(R.drawable.bt_shoutong_1);
					} else if (recycle.equals("2")) {
						shoutong.setImageResource(R.drawable.bt_shoutong_2);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
