/*
 * Shows a list of water-delivery orders, one row per order, and lets the courier start a delivery,
 * open an order's details or dial its phone number. getView binds each Order from the shared list
 * to a recycled row layout, cached through ViewHolder, and fills the row's inner container with
 * one generated row per item from inlistitem. The start button calls enterdeal to notify the
 * server. It then removes the order from the same list and installs a fresh adapter on the waiting
 * list view.
 */
package com.example.ytds_yiti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.activity.OrderDetailsActivity;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.Order;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	private ArrayList<Order> list;
	LayoutInflater inflater;// 引入布局
	Context mContext;
	private ImageView img;
	private ListView listView;
	private Activity activity;
	/**
	 * Row mode: 0 shows the start-delivery button on every row, and any other value shows the
	 * in-delivery label instead.
	 */
	private int order_type;
	private int list_position;

	public OrderAdapter(List<Order> list, LayoutInflater inflater,
			Context mContext, Activity activity,
			int order_type) {
		// The caller must pass an ArrayList, or this cast throws ClassCastException. The cast
		// keeps the caller's list object, so removals made by the start button change the caller's
		// data too.
		this.list = (ArrayList<Order>) list;
		this.inflater = inflater;
		this.mContext = mContext;
		this.activity = activity;
		this.order_type=order_type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		list_position = position;
		ViewHolder holder;

		// A null convertView means a new row: the layout is inflated once and its views are cached
		// in the tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.orderlist_item, null);
			holder = new ViewHolder();

			holder.textView_orderdate = (TextView) convertView
					.findViewById(R.id.orderlist_item_orderdate);
			holder.textView_linkman = (TextView) convertView
					.findViewById(R.id.orderlist_item_linkman);
			holder.textView_phone = (TextView) convertView
					.findViewById(R.id.orderlist_item_phone);
			holder.textView_wateraddress = (TextView) convertView
					.findViewById(R.id.orderlist_item_wateraddress);
			holder.textView_money = (TextView) convertView
					.findViewById(R.id.orderlist_item_money);
			holder.imageView_start = (ImageView) convertView
					.findViewById(R.id.orderlist_item_bt_queren);
			holder.orderlist_item_tv_ssz = (TextView) convertView
					.findViewById(R.id.orderlist_item_tv_ssz);
			holder.tempLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.templayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows still hold the item views of the order they last showed, so they are
		// cleared before this order's items are added.
		holder.tempLinearLayout.removeAllViews();
		// Adds one generated row per item, using indexes 0 to getDeal_length() - 1. Each per-item
		// array on the order must have at least that many entries, or inlistitem throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < list.get(position).getDeal_length(); i++) {
			RelativeLayout layout_root_relative = inlistitem(i, position);
			if (layout_root_relative != null) {
				holder.tempLinearLayout.addView(layout_root_relative);
			} else {
				break;
			}

		}

		holder.textView_orderdate.setText(list.get(position).getDeal_time());
		holder.textView_money.setText("￥" + list.get(position).getPrice());
		holder.textView_wateraddress.setText("送水地址："
				+ list.get(position).getDeal_address());
		holder.textView_linkman.setText(list.get(position).getDeal_consignee());
		holder.textView_phone.setText(list.get(position).getDeal_phone());

		//电话监听、文字下划线
		holder.textView_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		
		// Both controls are hidden first so a recycled row does not keep the visibility it had in
		// the other mode.
		holder.imageView_start.setVisibility(View.GONE);
		holder.orderlist_item_tv_ssz.setVisibility(View.GONE);
		if (order_type == 0) {
			holder.imageView_start.setVisibility(View.VISIBLE);
			//开始送水
			holder.imageView_start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This must run before list.remove, because enterdeal reads this order's id
					// from the list at call time.
					enterdeal(position);

					// Assumes the activity is embedded in a parent activity that holds the
					// in-delivery marker; otherwise getParent() returns null and this lookup
					// fails.
					img=(ImageView) activity.getParent().findViewById(R.id.bg_songshuizhong_dian);
					listView=(ListView) activity.findViewById(R.id.waitinglist);
					img.setVisibility(View.VISIBLE);

					// The order is dropped locally without waiting for the server reply, and the
					// new adapter re-binds every row so the remaining orders get fresh positions.
					list.remove(position);
					OrderAdapter adapter=new OrderAdapter(list, inflater, mContext, activity, order_type);
					listView.setAdapter(adapter);
				}
			});
			
		} else {
			holder.orderlist_item_tv_ssz.setVisibility(View.VISIBLE);
		}

		//跳转订单详情页面
		holder.tempLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the details screen with this order's id as the "orderId" extra, then
				// finishes the list activity, so going back does not return to it.
				Intent detailIntent = new Intent(activity, OrderDetailsActivity.class);
				detailIntent.putExtra("orderId", list.get(position).getDeal_id());
				activity.startActivity(detailIntent);
				activity.finish();

			}
		});
		//监听电话响应
		holder.textView_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_DIAL only opens the dialer with the number filled in. It does not place
				// the call, so no call permission is needed.
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+list.get(position).getDeal_phone()));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);

			}
		});

		return convertView;
	}
	/**
	 * Holds the views found once per inflated row; getView fills only the fields it looks up.
	 */
	class ViewHolder{
		public TextView textView_orderdate;//订单日期 
		public TextView textView_linkman;
		public TextView textView_phone;
		public TextView textView_wateraddress;
		public TextView textView_money;
		public TextView textView_ordernumber;
		public TextView textView_ordertype;
		public ImageView imageView_tong;
		public ImageView imageView_quxiao;
		public TextView textView_brandname;
		public TextView textView_standard;
		public RelativeLayout item_conent;
		public ImageView imageView_type;
		public TextView textView_state;
		public ImageView imageView_start;
		public ImageView imageView;
		public TextView orderlist_item_tv_ssz;
		public LinearLayout tempLinearLayout;
	}

	/**
	 * 生成订单中一项商品的视图
	 */
	private RelativeLayout inlistitem(int id, int position) {

		// These ids are set on sibling views so RIGHT_OF rules can chain them: label (3) at the
		// left, then brand (4), then type tag (2), then standard volume, with the price aligned to
		// the right edge.
		int tv_pinpai1id = 0x00000003;
		int tv_pinpai2id = 0x00000004;
		int imageView1id = 0x00000002;

		// Each item row wraps its content and gets 20px above and below, which separates stacked
		// items in the container.
		RelativeLayout layout_root_relative = new RelativeLayout(mContext);
		LayoutParams root_lp = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		root_lp.topMargin = 20;
		root_lp.bottomMargin = 20;
		layout_root_relative.setLayoutParams(root_lp);
		
		
		//标准的显示
		TextView tv = new TextView(mContext);
		LayoutParams LP_WW = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LP_WW.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		LP_WW.leftMargin = 10;
		LP_WW.topMargin = 15;
		// Places the volume text after the type tag, which has id 2 (imageView1id) even though it
		// is a TextView.
		LP_WW.addRule(RelativeLayout.RIGHT_OF, imageView1id);
		tv.setText(list.get(position).getStandard_volume()[id] + "L/桶");
		tv.setTextSize(15);
		tv.setTextColor(Color.DKGRAY);
		tv.setLayoutParams(LP_WW);
		layout_root_relative.addView(tv);

		// 类型的拆入
		TextView tv_leixing = new TextView(mContext);
		LayoutParams tv_leixing_lp = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_leixing_lp.addRule(RelativeLayout.RIGHT_OF, tv_pinpai2id);
		tv_leixing_lp.leftMargin = 10;
		tv_leixing_lp.topMargin = 18;
		tv_leixing.setId(imageView1id);
		// The tag colour alternates by item index, for example item 0 green (#27a42f), item 1 pink
		// (#f76c8d), item 2 green again.
		if (id % 2 == 0) {
			tv_leixing.setBackgroundColor(Color.parseColor("#27a42f"));
		} else {
			tv_leixing.setBackgroundColor(Color.parseColor("#f76c8d"));
		}
		tv_leixing.setText(list.get(position).getType_name()[id]);
		tv_leixing.setTextSize(12);
		tv_leixing.setTextColor(Color.WHITE);
		tv_leixing.setLayoutParams(tv_leixing_lp);
		layout_root_relative.addView(tv_leixing);

		// 品牌的拆入
		TextView tv1 = new TextView(mContext);
		LayoutParams tv1_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv1_lp.topMargin = 15;
		tv1_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The brand text sits right of the "品牌：" label (id 3), which is added after it;
		// RelativeLayout resolves the rules by id, so the add order does not matter.
		tv1_lp.addRule(RelativeLayout.RIGHT_OF, tv_pinpai1id);
		tv1.setId(tv_pinpai2id);
		tv1.setText(list.get(position).getBrand_name()[id]);
		Log.e("pingpai", list.get(position).getBrand_name()[id] + id);
		tv1.setTextSize(15);
		tv1.setTextColor(Color.DKGRAY);
		tv1.setLayoutParams(tv1_lp);
		layout_root_relative.addView(tv1);

		// 在品牌之前加入
		TextView tv_pinpai = new TextView(mContext);
		LayoutParams tv_pinpai_lp = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_pinpai_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tv_pinpai_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv_pinpai_lp.topMargin = 15;
		tv_pinpai.setId(tv_pinpai1id);
		tv_pinpai.setText("品牌：");
		tv_pinpai.setTextSize(15);
		tv_pinpai.setTextColor(Color.DKGRAY);
		tv_pinpai.setLayoutParams(tv_pinpai_lp);
		layout_root_relative.addView(tv_pinpai);

		// 加入价格
		TextView tv_jiage = new TextView(mContext);
		LayoutParams tv_jiage_lp = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_jiage_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tv_jiage_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tv_jiage_lp.topMargin = 15;
		// For example, an item price of 15 and a quantity of 2 give "¥15X2".
		tv_jiage.setText("¥" + list.get(position).getItem_price()[id] + "X"
				+ list.get(position).getDeal_number()[id]);
		tv_jiage.setTextSize(15);
		tv_jiage.setTextColor(Color.DKGRAY);
		tv_jiage.setLayoutParams(tv_jiage_lp);
		layout_root_relative.addView(tv_jiage);

		return layout_root_relative;
	}

	/**
	 * Tells the server that delivery has started for this order; the toast says whether the JSON
	 * flag equals "success".
	 */
	private void enterdeal(int position) {
		// Posts the order id as "orderid" to the delivery-start endpoint under the base address in
		// Data.api.
		String url = Data.api
				+ "/Api/Biz/dealdeliver";

		RequestParams pm = new RequestParams();

		pm.put("orderid", list.get(position).getDeal_id());

		RequstClient.post(url, pm, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Success needs a JSON body whose "flag" is exactly "success". Any other flag, a
				// missing flag or a body that is not JSON shows the failure toast.
				String datas = new String(responseBody);
				try {
					JSONObject obj=new JSONObject(datas);
					if(obj.optString("flag").equals("success")){
						Toast.makeText(mContext, "开始送水", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "开始送水失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(mContext, "开始送水失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network errors and non-2xx replies show the same failure toast. The order has
				// already been removed from the local list either way.
				Toast.makeText(mContext, "开始送水失败", Toast.LENGTH_SHORT).show();
			}
		});

	}
}
