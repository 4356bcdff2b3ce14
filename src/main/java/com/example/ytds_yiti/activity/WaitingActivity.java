/*
 * Shows the pending orders of the signed-in company (deal_status "0") in a pull-to-refresh list.
 * Every onResume builds a fresh list and adapter through initlistview and then calls getData,
 * which posts the request and parses each order and its nested item list into Order objects before
 * refreshing the adapter. The file also holds an update check through UmengUpdateAgent that leads
 * to a notice fetch, and a routine that asks the server for a push account and registers it. Those
 * last two paths share one lazily created progress dialog.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitingActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled from the "data" field of the getInvite reply and used as the account name for push
	 * registration.
	 */
	private String phone = "";
	private Timer timer = new Timer();

	private MyListView listView_waiting;
	private OrderAdapter adapter_waiting;
	private UILApplication application;
	/**
	 * Static, so one list is shared by every instance; initlistview replaces it on each resume and
	 * the adapter is rebuilt around the new list.
	 */
	private static List<Order> list_waiting;
	private CustomProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting_activity);
		SysApplication.getInstance().addActivity(this); // 将当前页面加入静态activity

		application = (UILApplication) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must run before getData, because getData clears list_waiting and notifies
		// adapter_waiting, and both are created here.
		initlistview();

		getData();
	}

	// 初始化待接单列表

	private void initlistview() {
		// A new list is made on each resume, so rows from an earlier visit never pile up in the
		// adapter.
		list_waiting = new ArrayList<Order>();
		listView_waiting = (MyListView) findViewById(R.id.waitinglist);
		wtadapterSet();
		listView_waiting.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reload is delayed by 250 ms; any exception from getData or from closing the
				// refresh header is swallowed.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							getData();
							// getData only starts an asynchronous request, so the refresh header
							// closes before the new rows arrive.
							listView_waiting.onRefreshComplete();
						} catch (Exception e) {

						}

					}
				}, 250);
			}
		});
	}

	// 设置待接单列表的适配器

	private void wtadapterSet() {
		adapter_waiting = new OrderAdapter(list_waiting, getLayoutInflater(),
				this, WaitingActivity.this, 0);
		listView_waiting.setAdapter(adapter_waiting);
	}

	/**
	 * 检查更新接口
	 */
	private void initUpdateOption() {

		// The update dialog is not shown automatically and the check runs on any network; the
		// result comes back through the listener below.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 shows the update dialog on the parent activity; statuses 1 and 7 both
				// fetch notices and close the progress dialog; any other status is ignored.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getParent(), updateInfo);
					break;
				case 1: // has no update
					try {
						initMessageView();//获取消息列表
					} catch (Exception e) {
						e.printStackTrace();
					}
					stopProgressDialog();
					break;
				case 7:

					try {
						initMessageView();//获取消息列表
					} catch (Exception e) {
						e.printStackTrace();
					}
					stopProgressDialog();
					break;
				default:

					break;
				}
			}
		});
		// A button status of 6 or 7 in the update dialog closes the progress dialog; other
		// statuses leave it open.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				case 6:
				case 7:
					stopProgressDialog();
					break;
				default:
					break;
				}

			}
		});

		UmengUpdateAgent.update(this);
	}

	/**
	 * 获取消息记录接口
	 * 
	 * @throws Exception
	 */
	protected void initMessageView() throws Exception {
		// Posts the last stored notice time with a token made by hashing that time plus a fixed
		// suffix with MD5, so the server can check the pair.
		String url = Data.ip + "/Api/User/notice";
		String timestr = ((UILApplication) getApplication()).getMessageDate();
		RequestParams pm = new RequestParams();
		pm.put("time", timestr);
		pm.put("token", MD5.MD5(timestr + "TOKEN_SALT_PLACEHOLDER"));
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
				// If "ret" is missing or not a string, the exception is swallowed and ret stays
				// empty, so nothing is stored.
				String ret = "";
				try {
					ret = jsonObject.get("ret").getAsString().toString();
				} catch (Exception e) {
				}
				if ("1".equals(ret)) {
					JsonObject dateObject = jsonObject.get("data")
							.getAsJsonObject();
					String title = dateObject.get("title").getAsString()
							.toString();
					String content = dateObject.get("content").getAsString()
							.toString();
					String date = dateObject.get("date").getAsString()
							.toString();
					// The returned time replaces the stored notice time, so the next call sends
					// the newest time the server has reported.
					String txt_update_time = dateObject.get("time")
							.getAsString().toString();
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

	// 获取推送账号并注册推送
	private void getPhone() {
		// The token is the MD5 of the user id plus the same fixed suffix used for the notice
		// request.
		String url = Data.ip + "/Api/User/getInvite";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		pm.put("token", MD5.MD5(Data.userID + "TOKEN_SALT_PLACEHOLDER"));
		RequstClient.post(url, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				// The dialog shown here is closed after the reply is handled, whether the server
				// reports success or failure.
				startProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					// SetGetJson.getMsg decides success; on failure, SetGetJson.getfaild supplies
					// the message shown in the toast.
					if (SetGetJson.getMsg(datas)) {
						try {
							JSONObject object = new JSONObject(datas);
							// optString returns an empty string when "data" is absent, and that
							// empty value is still passed to registerPush.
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
							// The push service is started right after registration is requested,
							// without waiting for the registration callback.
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

	// 获取待接单数据
	private void getData() {
		// Clearing and notifying first empties the visible list while the request is in flight.
		list_waiting.clear();
		adapter_waiting.notifyDataSetChanged();
		String urlString = Data.api + "/Api/Biz/deal";
		RequestParams pmParams = new RequestParams();
		pmParams.put("company_id", Data.userID);
		pmParams.put("deal_status", "0");
		RequstClient.post(urlString, pmParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String dataString = new String(responseBody);
				Log.v("wangluoshuju", dataString);
				JSONArray jArray;
				try {
					// The body must be a JSON array of orders; a JSONException anywhere stops the
					// loop, and orders parsed before it stay in the list.
					jArray = new JSONArray(dataString);
					for (int i = 0; i < jArray.length(); i++) {
						Order od = new Order();
						// Each element is read as a string and parsed again as an object;
						// optString gives empty strings for missing order fields.
						JSONObject object = new JSONObject(
								jArray.optString(i));
						od.setDeal_consignee(object
								.optString("deal_consignee"));
						od.setDeal_phone(object.optString("deal_phone"));
						od.setPrice(object.optString("price"));
						od.setDeal_id(object.optString("deal_id"));// 订单号
						od.setDeal_address(object.optString("deal_address"));
						od.setDeal_time(object.optString("deal_time"));// 下单时间

						// 订单内的列表数据

						JSONArray tArray = new JSONArray(
								object.optString("deal_list"));
						od.setDeal_length(tArray.length());
						// The five arrays are sized to deal_list and filled at the same index, so
						// index j of each array describes one item. For example, two items give a
						// deal length of 2, and index 0 holds the first item's type name, volume,
						// price, count and brand.
						String t_type_name[] = new String[tArray.length()];
						String t_standard_volume[] = new String[tArray.length()];
						String t_item_price[] = new String[tArray.length()];
						String t_deal_number[] = new String[tArray.length()];
						String t_brand_name[] = new String[tArray.length()];
						for (int j = 0; j < tArray.length(); j++) {
							JSONObject tObject = new JSONObject(
									tArray.optString(j));
							t_type_name[j] = tObject.optString("type_name");
							t_standard_volume[j] = tObject
									.optString("standard_volume");
							t_item_price[j] = tObject.optString("item_price");
							t_deal_number[j] = tObject.optString("deal_number");
							t_brand_name[j] = tObject.optString("brand_name");
							Log.e("pingpai11", tObject.optString("brand_name")
									+ "" + j + "" + i + ""
									+ od.getDeal_length());
						}
						od.setType_name(t_type_name);
						od.setStandard_volume(t_standard_volume);
						od.setItem_price(t_item_price);
						od.setDeal_number(t_deal_number);
						od.setBrand_name(t_brand_name);
						// The order is added only after all of its items have been parsed.
						list_waiting.add(od);
					}
					// One notify after the loop redraws the list once for the whole reply.
					adapter_waiting.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), "获取失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		default:
			break;
		}
	}

	/**
	 * The dialog is created lazily with the parent activity as its context and reused until
	 * stopProgressDialog clears it.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getParent());
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * Setting the field to null means the next start builds a new dialog; calling this when no
	 * dialog exists does nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
