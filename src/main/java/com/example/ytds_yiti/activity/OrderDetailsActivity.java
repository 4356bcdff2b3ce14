/*
 * Shows one order's details. onCreate reads the "orderId" extra and posts it to the dealInfo
 * endpoint. The reply's top-level fields go into the str_ fields, and each deal_list entry becomes
 * an OrderDetails added to listorderdetail. giveVolume then pushes these into the views, gives the
 * ListView an adapter and sets the list's height to fit all rows so it can sit inside the
 * ScrollView. The back icon and the back key both start MainActivity and finish this screen.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.OrderDetailsAdapter;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.OrderDetails;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends Activity implements View.OnClickListener{


	private TextView shoushuiren,phone,ssdz,orderstate,ordernum,orderdate,paytype,orderdetail_money;
	private String str_shoushuiren,str_phone,str_ssdz,str_orderstate,
				   str_ordernum,str_orderdate,str_paytype,str_orderdetail_money;
	private ImageView imageView_back;
	private ListView orderdetailListView;
	private OrderDetailsAdapter orderdetailadapter;
	/**
	 * Created once in onCreate and filled only by the network reply.
	 */
	private List<OrderDetails> listorderdetail; //订单详情数据源
	private String orderId;//订单id
	private int listlength;
	private ScrollView shuaxin_scrollview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.order_details);
		listorderdetail = new ArrayList<OrderDetails>();
		// Sent unchanged as deal_id; a missing extra gives null.
		orderId = getIntent().getStringExtra("orderId");
		init();
		getData();    
	}
	
	/**
	 * 数据赋值
	 */
	@SuppressWarnings("deprecation")		
	private void giveVolume() {
		shoushuiren.setText(str_shoushuiren);
		phone.setText(str_phone);
		ssdz.setText(str_ssdz);
		orderstate.setText(str_orderstate);
		ordernum.setText(str_ordernum);
		orderdate.setText(str_orderdate);
		paytype.setText(str_paytype);
		orderdetail_money.setText(str_orderdetail_money);
		// A new adapter is built on each call, and changeLayout must run after setAdapter because
		// it reads the adapter back from the ListView.
		orderdetailadapter = new OrderDetailsAdapter(listorderdetail, getLayoutInflater(),OrderDetailsActivity.this,this);
		orderdetailListView.setAdapter(orderdetailadapter);
		changeLayout(listorderdetail.size());
		// Returns the outer scroll view to the top after the list has been resized.
		shuaxin_scrollview.smoothScrollTo(0,0);
	
	}

	/**
	 * 界面初始化
	 */
	private void init() {
		shuaxin_scrollview = (ScrollView) findViewById(R.id.shuaxin_scrollview);
		
		//返回按钮
		imageView_back = (ImageView) findViewById(R.id.orderdetail_back);
		//设置监听
		imageView_back.setOnClickListener(this);
		//（公司部分）
		shoushuiren = (TextView) findViewById(R.id.orderlist_item_linkman);
		phone = (TextView) findViewById(R.id.orderlist_item_phone);
		ssdz = (TextView) findViewById(R.id.textView_ssdz);
		orderstate = (TextView) findViewById(R.id.orderstate);
		ordernum = (TextView) findViewById(R.id.ordernum);
		orderdate = (TextView) findViewById(R.id.orderdate);
		paytype = (TextView) findViewById(R.id.paytype);
		orderdetail_money = (TextView) findViewById(R.id.orderdetail_money);
		orderdetailListView = (ListView) findViewById(R.id.orderdetailslist);
	}
	
	/**
	 * 重新布局
	 * @param y 展示数据的个数
	 */
	private void changeLayout(int y) {
		ListAdapter listAdapter = orderdetailListView.getAdapter();
		if(listAdapter != null){
			int totalHeight = 0;
			// Inflates and measures each of the first y rows. measure(0,0) passes UNSPECIFIED
			// specs, so each row reports its natural height.
			for(int i = 0;i<y;i++){
				View listItem = listAdapter.getView(i, null, orderdetailListView);
				//测量
				listItem.measure(0,0);
				totalHeight+=listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = orderdetailListView.getLayoutParams();
			// Adds one divider between each pair of rows. For example, 3 rows of 100px with 2px
			// dividers give 300 + 2 * 2 = 304.
			params.height = totalHeight+orderdetailListView.getDividerHeight()*(listAdapter.getCount()-1);
			orderdetailListView.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.orderdetail_back:
			// Opens MainActivity as a new start rather than just popping back, and then finishes
			// this screen.
			intent = new Intent(OrderDetailsActivity.this,MainActivity.class);
			startActivity(intent);
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取网络数据
	 */
	private void getData() {
		String url = Data.api + "/Api/Biz/dealInfo";
		RequestParams pm = new RequestParams();
		pm.put("deal_id", orderId);
		RequstClient.post(url, pm, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datas);
					// deal_list is read as text and parsed again; if it is missing, optString
					// gives "" and the JSONArray constructor throws, so the catch skips giveVolume
					// and nothing is shown.
					JSONArray array = new JSONArray(object.optString("deal_list"));
					
					//订单信息部分赋值
					str_shoushuiren = object.optString("deal_consignee");
					str_phone = object.optString("deal_phone");
					str_ssdz = "送水地址："+object.optString("deal_address");
					str_orderstate = object.optString("deal_status");
					str_ordernum = object.optString("deal_orderid");
					str_orderdate = object.optString("deal_time");
					str_paytype = object.optString("pay_type");
					str_orderdetail_money = object.optString("price");
					
					//获取网络数据后，确定listview的长度
					listlength = array.length();
					
					for(int i = 0; i < array.length(); i++){
						OrderDetails odd = new OrderDetails();
						// Each entry is re-parsed from its string form; a missing string field
						// becomes "".
						JSONObject tObject = new JSONObject(array.optString(i));
						odd.setBrand_name(tObject.optString("brand_name"));
						odd.setDeal_number(tObject.optString("deal_number"));
						odd.setItem_price(tObject.optString("item_price"));
						odd.setMoney(tObject.optString("money"));
						odd.setStandard_volume(tObject.optString("standard_volume"));
						odd.setType_name(tObject.optString("type_name"));
						odd.setBrand_logo(tObject.optString("brand_logo"));
						listorderdetail.add(odd);
					}
					// Runs only after every entry has been parsed, so one bad entry leaves the
					// whole screen unfilled.
					giveVolume();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

		});
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(OrderDetailsActivity.this,MainActivity.class);
			startActivity(intent);
			OrderDetailsActivity.this.finish();
			// Returning true consumes the back key so the default finish is not also run; other
			// keys go to the default handling.
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}

}
