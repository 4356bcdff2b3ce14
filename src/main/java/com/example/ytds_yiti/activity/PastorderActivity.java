/*
 * Shows a merchant's past orders in a pull-to-refresh list fetched from the dealhistory endpoint.
 * onCreate binds the views and calls getData. getData posts the company id, page size and page
 * number, and adds the filter fields when a filter is active. The success handler turns the "res"
 * array into Order objects appended to the shared list, then builds a new adapter; in filter mode
 * it also fills a summary bar from the "sum" object. The filter icon opens
 * ScreeningDialogActivity, and a RESULT_OK reply sets the filter fields, empties the list and
 * fetches again.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.PastorderAdapter;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.Order;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.example.ytds_yiti.view.MyListViewPullDownAndUp;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PastorderActivity extends Activity implements View.OnClickListener {
	private MyListViewPullDownAndUp listview;
	/**
	 * Rows behind the adapter; each fetch appends to it, so it must be cleared before fetching
	 * again or rows would repeat.
	 */
	private List<Order> list;
	private PastorderAdapter adapter;
	private ImageView imageView_back;
	private ImageView imageView_shaixuan;
	private CustomProgressDialog progressDialog;// 加载时候的dialog
	private int pager = 1;
	/**
	 * Set from the filter screen's result; it decides both whether the filter parameters are sent
	 * and whether the summary bar is shown.
	 */
	private Boolean shaixuanBoolean = false;// 是否处于筛选状态
	/**
	 * "1" labels the summary with brand_name, "2" with the startprice-endprice range.
	 */
	private String condition;
	private String startdate;
	private String enddate;
	private String brand_name;
	private String startprice;
	private String endprice;
	
	private TextView shaixuan_type_tv;//筛选类型
	private TextView starttime_tv;
	private TextView endtime_tv;
	private TextView ordernum_tv;//总笔数
	private TextView tongnum_tv;
	private TextView allmoney_tv;
	
	private String deal_num;
	private String barrel_num;
	private String all_pri;
	
	private LinearLayout pastorder_zongji_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pastorder);

		// Created before getData so the async callback always has a list to append to.
		list = new ArrayList<Order>();
		init();
		getData();
	}

	private void init() {
		imageView_shaixuan = (ImageView) findViewById(R.id.pastorder_shaixuan);
		imageView_back = (ImageView) findViewById(R.id.pastorder_back);
		listview = (MyListViewPullDownAndUp) findViewById(R.id.pastorder_listview);
		shaixuan_type_tv=(TextView) findViewById(R.id.pastorder_pinpaixuanze_textview);
		starttime_tv=(TextView) findViewById(R.id.pastorder_starttime_textview);
		endtime_tv=(TextView) findViewById(R.id.pastorder_endtime_textview);
		ordernum_tv=(TextView) findViewById(R.id.pastorder_dingdantiaoshu);
		tongnum_tv=(TextView) findViewById(R.id.pastorder_tongshu);
		allmoney_tv=(TextView) findViewById(R.id.pastorder_jine);
		pastorder_zongji_layout=(LinearLayout) findViewById(R.id.pastorder_zongji_layout);

		imageView_shaixuan.setOnClickListener(this);
		imageView_back.setOnClickListener(this);

		// Stays hidden until a filtered response fills it.
		pastorder_zongji_layout.setVisibility(View.GONE);//初始化为不可见
	}

	/**
	 * Runs after every successful fetch: it builds a new adapter over the shared list and
	 * reattaches the refresh listener, so the view shows whatever list holds at that point.
	 */
	private void doSet() {
		adapter = new PastorderAdapter(list, getLayoutInflater(), this, this);
		listview.setAdapter(adapter);
		listview.setRefreshListener(new MyRefreshListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pastorder_back:
			finish();
			break;

		case R.id.pastorder_shaixuan:
			Intent intent = new Intent();
			intent.setClass(this, ScreeningDialogActivity.class);
			// onActivityResult checks only resultCode, so this request code is not compared on
			// return.
			startActivityForResult(intent, 62);
			break;
		}
	}

	/**
	 * Resets paging to the first page and turns filter mode off.
	 */
	private void initData() {
		pager = 1;
		shaixuanBoolean = false;
	}

	// 得到历史订单
	private void getData() {
		String url = Data.api + "/Api/Biz/dealhistory";
		RequestParams pm = new RequestParams();
		pm.put("company_id", Data.userID);
		// Pages hold up to 50 orders; pager stays 1, so only the first page is asked for.
		pm.put("count", "50");
		pm.put("page", pager + "");

		// Unfiltered requests leave out all six filter keys.
		if (shaixuanBoolean) {
			pm.put("condition", condition);
			pm.put("startdate", startdate);
			pm.put("enddate", enddate);
			pm.put("startprice", startprice);
			pm.put("endprice", endprice);
			pm.put("brand_name", brand_name);
		}

		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform default charset before parsing.
				String datas = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datas);

					if (shaixuanBoolean) {
						// The summary is read as a string and reparsed; if "sum" is missing,
						// optString gives "" and the constructor throws into the catch below,
						// which shows the failure toast.
						JSONObject sumObject = new JSONObject(object.optString("sum"));
						
						// Any other condition leaves the label unchanged; for example, "2" with
						// prices 10 and 50 shows 10元-50元.
						if (condition.equals("1")) {
							shaixuan_type_tv.setText(brand_name);
						} else if (condition.equals("2")) {
							shaixuan_type_tv.setText(startprice+"元"+"-"+endprice+"元");
						}
						starttime_tv.setText(startdate);
						endtime_tv.setText(enddate);
						ordernum_tv.setText(sumObject.optString("deal_num"));
						tongnum_tv.setText(sumObject.optString("barrel_num"));
						allmoney_tv.setText(sumObject.optString("all_pri"));
						
						pastorder_zongji_layout.setVisibility(View.VISIBLE);//为true显示
					}
					
					else{
						pastorder_zongji_layout.setVisibility(View.GONE);//不处于筛选状态时隐藏
					}
					
					// A missing or malformed "res" throws before any row is added; a bad order
					// later in the loop throws after earlier orders were already appended, and
					// doSet is skipped.
					JSONArray array = new JSONArray(object.optString("res"));
					for (int i = 0; i < array.length(); i++) {
						Order od = new Order();
						JSONObject orderObject = new JSONObject(array.optString(i));
						od.setDeal_consignee(orderObject
								.optString("deal_consignee"));
						od.setDeal_phone(orderObject.optString("deal_phone"));
						od.setPrice(orderObject.optString("price"));
						od.setDeal_id(orderObject.optString("deal_id"));
						od.setDeal_address(orderObject.optString("deal_address"));
						od.setDeal_time(orderObject.optString("deal_time"));

						JSONArray dealArray = new JSONArray(orderObject
								.optString("deal_list"));

						// All five arrays below share this length, and index j in each describes
						// the same line item; an order with two items yields five arrays of length
						// 2.
						od.setDeal_length(dealArray.length());

						String[] t_type_name = new String[dealArray.length()];
						String[] t_standard_volume = new String[dealArray.length()];
						String[] t_item_price = new String[dealArray.length()];
						String[] t_deal_number = new String[dealArray.length()];
						String[] t_brand_name = new String[dealArray.length()];

						for (int j = 0; j < dealArray.length(); j++) {
							JSONObject dealObject = new JSONObject(dealArray
									.optString(j));
							t_type_name[j] = dealObject.optString("type_name");
							t_standard_volume[j] = dealObject
									.optString("standard_volume");
							t_item_price[j] = dealObject.optString("item_price");
							t_deal_number[j] = dealObject.optString("deal_number");
							t_brand_name[j] = dealObject.optString("brand_name");
						}
						
						od.setType_name(t_type_name);
						od.setStandard_volume(t_standard_volume);
						od.setItem_price(t_item_price);
						od.setDeal_number(t_deal_number);
						od.setBrand_name(t_brand_name);
						list.add(od);
					}
					// The adapter is rebuilt only after the whole array parsed, then the dialog
					// closes.
					doSet();
					stopProgressDialog();
				} catch (Exception e) {
					stopProgressDialog();
					Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			// A network failure closes the progress dialog with the same toast as a parse error.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 加载框开始
	private void startProgressDialog() {
		// Created lazily; stopProgressDialog nulls it, so each load builds a fresh dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 加载框结束
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Both handlers only end the pull animation; neither reloads or pages data.
	 */
	class MyRefreshListener implements MyListViewPullDownAndUp.RefreshListener {
		@Override
		public void pullDownRefresh() {
			// 下拉的时候
			listview.onPulldownRefreshComplete();
		}

		@Override
		public void pullUpRefresh() {
			// 上拉的时候
			listview.onPullupRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page session to the Umeng analytics SDK; it must stay paired with the
		// onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result keeps the current list and filter.
		switch (resultCode) {

		case RESULT_OK:
			Bundle bundle = data.getExtras();
			// getBoolean gives false when the key is absent, so a reply without it fetches
			// unfiltered.
			shaixuanBoolean = bundle.getBoolean("shaixuanBoolean");
			condition = bundle.getString("condition");
			startdate = bundle.getString("startdate");
			enddate = bundle.getString("enddate");
			brand_name = bundle.getString("brand_name");
			startprice = bundle.getString("startprice");
			endprice = bundle.getString("endprice");

			// The old rows go at once; the adapter exists only after a first successful fetch.
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getData();

			break;
		}
	}
}
