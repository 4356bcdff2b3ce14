/*
 * Builds the rows of the past-order list. Each row shows one Order's time, contact, phone, address
 * and total, plus one generated line per ordered item and a comment button. Rows reuse their views
 * through a ViewHolder tag. On every getView the item container is emptied and refilled and the
 * button's listener is replaced, so a recycled row always reflects the current position. Pressing
 * the button starts PinglunActivity from the stored activity, passing the order's deal_id as
 * orderid.
 */
package com.example.ytds_yiti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.activity.PinglunActivity;
import com.example.ytds_yiti.bean.Order;

import java.util.List;

/**
 * 历史订单列表：每行一个已完成的订单，带评论按钮
 */
public class PastorderAdapter extends BaseAdapter {
	private List<Order> list;
	LayoutInflater inflater;
	Context mContext;
	/**
	 * Used to start PinglunActivity from the comment button.
	 */
	private Activity activity;

	public PastorderAdapter(List<Order> list, LayoutInflater inflater,
			Context mContext, Activity activity) {
		this.list = list;
		this.inflater = inflater;
		this.mContext = mContext;
		this.activity = activity;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pastorderlist_item, null);
			holder = new ViewHolder();
			holder.textView_orderdate = (TextView) convertView
					.findViewById(R.id.pastorderlist_item_orderdate);
			holder.textView_linkman = (TextView) convertView
					.findViewById(R.id.pastorderlist_item_linkman);
			holder.textView_phone = (TextView) convertView
					.findViewById(R.id.pastorderlist_item_phone);
			holder.textView_wateraddress = (TextView) convertView
					.findViewById(R.id.pastorderlist_item_wateraddress);
			holder.textView_money = (TextView) convertView
					.findViewById(R.id.pastorderlist_item_money);
			holder.textView_pinglun = (TextView) convertView
					.findViewById(R.id.pastorderlist_item_bt_pinglun);
			holder.tempLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.pasttemplayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 复用的行先清掉上一个订单的商品
		holder.tempLinearLayout.removeAllViews();
		// getDeal_length gives the item count; each item array of the Order must hold at least
		// that many entries, or the indexing in inlistitem throws.
		for (int i = 0; i < list.get(position).getDeal_length(); i++) {
			holder.tempLinearLayout.addView(inlistitem(i, position));
		}

		holder.textView_orderdate.setText(list.get(position).getDeal_time());
		// The total is shown with a leading currency sign, so a price of 36 appears as ￥36.
		holder.textView_money.setText("￥" + list.get(position).getPrice());
		holder.textView_wateraddress.setText("送水地址："
				+ list.get(position).getDeal_address());
		holder.textView_linkman.setText(list.get(position).getDeal_consignee());
		holder.textView_phone.setText(list.get(position).getDeal_phone());

		// 查看评论
		holder.textView_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PinglunActivity.class);
				intent.putExtra("orderid", list.get(position).getDeal_id());
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView textView_orderdate;
		public TextView textView_linkman;
		public TextView textView_phone;
		public TextView textView_wateraddress;
		public TextView textView_money;
		public TextView textView_pinglun;
		public LinearLayout tempLinearLayout;
	}

	/**
	 * 生成订单中一项商品的视图：品牌、类型、规格、单价X数量
	 */
	private RelativeLayout inlistitem(int id, int position) {
		// These ids only need to be unique inside this one RelativeLayout, because each item gets
		// its own layout and RIGHT_OF looks up siblings there.
		int tv_pinpai1id = 0x00000003;
		int tv_pinpai2id = 0x00000004;
		int tv_leixingid = 0x00000002;
		Order order = list.get(position);

		RelativeLayout layout_root_relative = new RelativeLayout(mContext);
		LayoutParams root_lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, as LayoutParams margins always are.
		root_lp.topMargin = 10;
		root_lp.bottomMargin = 10;
		layout_root_relative.setLayoutParams(root_lp);

		// 品牌之前的标签
		TextView tv_pinpai = new TextView(mContext);
		LayoutParams tv_pinpai_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The label is pinned left and the next views chain to its right in the order label,
		// brand, type, volume; the price alone is pinned to the right edge.
		tv_pinpai_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv_pinpai.setId(tv_pinpai1id);
		tv_pinpai.setText("品牌：");
		// setTextSize with one argument uses scaled pixels, so the text follows the user's font
		// size setting.
		tv_pinpai.setTextSize(15);
		tv_pinpai.setTextColor(Color.DKGRAY);
		tv_pinpai.setLayoutParams(tv_pinpai_lp);
		layout_root_relative.addView(tv_pinpai);

		// 品牌
		TextView tv1 = new TextView(mContext);
		LayoutParams tv1_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv1_lp.addRule(RelativeLayout.RIGHT_OF, tv_pinpai1id);
		tv1.setId(tv_pinpai2id);
		tv1.setText(order.getBrand_name()[id]);
		tv1.setTextSize(15);
		tv1.setTextColor(Color.DKGRAY);
		tv1.setLayoutParams(tv1_lp);
		layout_root_relative.addView(tv1);

		// 类型
		TextView tv_leixing = new TextView(mContext);
		LayoutParams tv_leixing_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv_leixing_lp.addRule(RelativeLayout.RIGHT_OF, tv_pinpai2id);
		tv_leixing_lp.leftMargin = 10;
		tv_leixing.setId(tv_leixingid);
		// The type tag's background alternates by item index, with one color for even indexes and
		// another for odd.
		if (id % 2 == 0) {
			tv_leixing.setBackgroundColor(Color.parseColor("#27a42f"));
		} else {
			tv_leixing.setBackgroundColor(Color.parseColor("#f76c8d"));
		}
		tv_leixing.setText(order.getType_name()[id]);
		tv_leixing.setTextSize(12);
		tv_leixing.setTextColor(Color.WHITE);
		tv_leixing.setLayoutParams(tv_leixing_lp);
		layout_root_relative.addView(tv_leixing);

		// 规格
		TextView tv = new TextView(mContext);
		LayoutParams tv_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv_lp.addRule(RelativeLayout.RIGHT_OF, tv_leixingid);
		tv_lp.leftMargin = 10;
		// The volume is shown per barrel, so 5 is displayed as 5L/桶.
		tv.setText(order.getStandard_volume()[id] + "L/桶");
		tv.setTextSize(15);
		tv.setTextColor(Color.DKGRAY);
		tv.setLayoutParams(tv_lp);
		layout_root_relative.addView(tv);

		// 单价X数量
		TextView tv_jiage = new TextView(mContext);
		LayoutParams tv_jiage_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv_jiage_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Shows unit price times count without multiplying; for example, item_price 12 and
		// deal_number 3 give ¥12X3.
		tv_jiage.setText("¥" + order.getItem_price()[id] + "X"
				+ order.getDeal_number()[id]);
		tv_jiage.setTextSize(15);
		tv_jiage.setTextColor(Color.DKGRAY);
		tv_jiage.setLayoutParams(tv_jiage_lp);
		layout_root_relative.addView(tv_jiage);

		// Returned unattached; getView adds it to the row's container.
		return layout_root_relative;
	}
}
