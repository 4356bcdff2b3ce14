/*
 * Shows the current company's orders with deal_status "1" in a pull-to-refresh MyListView. Each
 * onResume builds a new backing list and a new OrderAdapter and then requests the orders again.
 * getData parses the JSON array into Order beans, appends them to list_towater and notifies the
 * adapter once. It also holds helpers for update checks, a notice fetch and push registration,
 * which share a lazily created progress dialog.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.OrderAdapter;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.application.UILApplication;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.Order;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.example.ytds_yiti.json.SetGetJson;
import com.example.ytds_yiti.util.MD5;
import com.example.ytds_yiti.view.MyListView;
import com.example.ytds_yiti.view.MyListView.OnRefreshListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.socialize.utils.Log;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TowaterActivity extends Activity implements OnClickListener {

	private OrderAdapter adapter_towater;
	private MyListView listView_towater;
	/**
	 * Backing list of adapter_towater. Because the adapter reads this same list, every change must
	 * be followed by notifyDataSetChanged. initlistview replaces it, together with the adapter, on
	 * each resume.
	 */
	private List<Order> list_towater;

	private String phone = "";
	/**
	 * Created on demand by startProgressDialog and set back to null by stopProgressDialog, so each
	 * start after a stop builds a new dialog.
	 */
	private CustomProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.towater_activity);
		SysApplication.getInstance().addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running this on every resume, not only in onCreate, reloads the orders each time the
		// screen comes back into view.
		initlistview();

		getData();
	}

	private void initlistview() {
		list_towater = new ArrayList<Order>();
		listView_towater = (MyListView) findViewById(R.id.towaterlist);
		adapterSet();

		listView_towater.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Waits 1000 ms and then clears and reloads. onRefreshComplete runs as soon as the
				// request has been sent, not when the data arrives, so rows appear later when
				// getData's callback notifies the adapter. Any exception in this block is
				// discarded.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						try {
							// getData clears the list as well; notifying here empties the visible
							// rows at once instead of waiting for the response.
							list_towater.clear();
							adapter_towater.notifyDataSetChanged();
							getData();
							listView_towater.onRefreshComplete();
						} catch (Exception e) {
						}
					}
				}, 1000);

			}
		});
	}

	private void adapterSet() {
		adapter_towater = new OrderAdapter(list_towater, getLayoutInflater(),
				this, this, 1);

		listView_towater.setAdapter(adapter_towater);
	}

	private void initUpdateOption() {

		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update

					UmengUpdateAgent.showUpdateDialog(TowaterActivity.this
							.getParent(), updateInfo);

					break;
				case 1: // has no update
				case 7:
					try {

						initMessageView();
					} catch (Exception e) {
						e.printStackTrace();
					}

					stopProgressDialog();

					break;
				}
			}
		});
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {

				case 7:
				case 6:
					stopProgressDialog();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	protected void initMessageView() throws Exception {

		String url = Data.ip + "/Api/User/notice";
		// 从application中取上次消息时间
		String timestr = ((UILApplication) getApplication()).getMessageDate();

		final RequestParams pm = new RequestParams();

		pm.put("time", timestr);
		pm.put("token", MD5.MD5(timestr + "YOUR_TOKEN_SALT"));

		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);

				JsonObject jsonObject = new JsonParser().parse(datas)
						.getAsJsonObject();

				String ret = "";

				try {
					ret = jsonObject.get("ret").getAsString().toString();
				} catch (Exception e) {
				}
				JsonObject dateObject;
				String txt_update_time;

				if ("1".equals(ret)) {

					dateObject = jsonObject.get("data").getAsJsonObject();

					String txt_message = dateObject.get("title").getAsString()
							.toString(); // 消息提示
					String content = dateObject.get("content").getAsString()
							.toString(); // 消息内容

					String date = dateObject.get("date").getAsString()
							.toString(); // 消息日期
					txt_update_time = dateObject.get("time").getAsString()
							.toString();// 消息时间
					((UILApplication) getApplication())
							.setMessageDate(txt_update_time);

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	private void getPhone() {

		String url = Data.ip + "/Api/User/getInvite";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		pm.put("token", MD5.MD5(Data.userID + "YOUR_TOKEN_SALT"));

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

					if (SetGetJson.getMsg(datas)) {
						JSONObject object;
						try {
							object = new JSONObject(datas);
							phone = object.optString("data");

							Context context = getApplicationContext();

							XGPushManager.registerPush(context, phone,
									new XGIOperateCallback() {

										@Override
										public void onSuccess(Object data,
												int flag) {

										}

										@Override
										public void onFail(Object data,
												int errCode, String msg) {

										}
									});
							Intent service = new Intent(context,
									XGPushService.class);
							context.startService(service);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {

						Toast.makeText(getApplicationContext(),
								SetGetJson.getfaild(datas), Toast.LENGTH_SHORT)
								.show();
					}
					stopProgressDialog();

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Clears the list before posting, so stale rows are gone even if the request fails. On success
	 * each element of the top-level array becomes one Order, appended in server order.
	 */
	private void getData() {

		Log.e("getdata", "0000000");
		list_towater.clear();
		String urlString = Data.api + "/Api/Biz/deal";
		RequestParams pmParams = new RequestParams();

		pmParams.put("company_id", Data.userID);
		pmParams.put("deal_status", "1");
		RequstClient.post(urlString, pmParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String dataString = new String(responseBody);
				JSONArray array = null;
				try {
					array = new JSONArray(dataString);
					for (int i = 0; i < array.length(); i++) {
						Order od = new Order();
						JSONObject object = new JSONObject(array.optString(i));
						od.setDeal_consignee(object.optString("deal_consignee"));
						od.setDeal_phone(object.optString("deal_phone"));
						od.setPrice(object.optString("price"));
						od.setDeal_id(object.optString("deal_id"));
						od.setDeal_address(object.optString("deal_address"));
						od.setDeal_time(object.optString("deal_time"));

						// deal_list is parsed as its own array, and the five per-item arrays are
						// sized to its length, so index j in each describes the same item; for
						// example, two entries give arrays of length 2 and a deal_length of 2. If
						// deal_list is missing, optString gives "" and the JSONArray constructor
						// throws, which ends the loop; orders added before that stay in the list,
						// but the adapter is not notified.
						JSONArray tArray = new JSONArray(
								object.optString("deal_list"));
						od.setDeal_length(tArray.length());
						String[] t_type_name = new String[tArray.length()], t_standard_volume = new String[tArray
								.length()];
						String[] t_item_price = new String[tArray.length()], t_deal_number = new String[tArray
								.length()];
						String[] t_brand_name = new String[tArray.length()];
						for (int j = 0; j < tArray.length(); j++) {
							JSONObject tObject = new JSONObject(tArray
									.optString(j));
							t_type_name[j] = tObject.optString("type_name");
							t_standard_volume[j] = tObject
									.optString("standard_volume");
							t_item_price[j] = tObject.optString("item_price");
							t_deal_number[j] = tObject.optString("deal_number");
							t_brand_name[j] = tObject.optString("brand_name");
						}
						od.setType_name(t_type_name);
						od.setStandard_volume(t_standard_volume);
						od.setItem_price(t_item_price);
						od.setDeal_number(t_deal_number);
						od.setBrand_name(t_brand_name);

						list_towater.add(od);
					}
					// A single notify after the loop redraws all new orders at once.
					adapter_towater.notifyDataSetChanged();
					Log.v("订单管理接口查看", array.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The dialog is built on the parent activity, so this screen is expected to run embedded in
	 * another activity; an existing dialog is shown again rather than rebuilt.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(TowaterActivity.this.getParent());
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog exists, so it may be called from several callbacks without
	 * checking first.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {

	}

}
