/*
 * Shows the item lines of one order, one row per OrderDetails entry, with brand logo, brand,
 * volume, unit price, type, quantity and line total. getView inflates and caches each row's views
 * through ViewHolder, then binds them from the list. The brand logo loads asynchronously through
 * the shared ImageLoader instance, and the launcher icon is shown when no logo address is present.
 */
package com.example.ytds_yiti.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.OrderDetails;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ArrayList<OrderDetails> list;
	LayoutInflater inflater;// 引入布局
	Context mContext;
	private Activity activity;

	public OrderDetailsAdapter(List<OrderDetails> list,
			LayoutInflater inflater, Context mContext, Activity activity) {
		// The caller must pass an ArrayList, since this cast throws ClassCastException otherwise;
		// the list object is kept, not copied.
		this.list = (ArrayList<OrderDetails>) list;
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

		// Only a null convertView inflates a new row; recycled rows reuse the views cached in
		// their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_details, null);
			holder = new ViewHolder();

			holder.deimg_pinpai = (ImageView) convertView
					.findViewById(R.id.deimg_pinpai);
			holder.detv_pinpai = (TextView) convertView
					.findViewById(R.id.detv_pinpai);
			holder.detv_guige = (TextView) convertView
					.findViewById(R.id.detv_guige);
			holder.detv_danjia = (TextView) convertView
					.findViewById(R.id.detv_danjia);
			holder.detv_type = (TextView) convertView
					.findViewById(R.id.detv_type);
			holder.detv_shuliang = (TextView) convertView
					.findViewById(R.id.detv_shuliang);
			holder.tvdetail_zongji = (TextView) convertView
					.findViewById(R.id.tvdetail_zongji);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A logo counts as missing when it is null, empty or the literal text "null". A missing
		// logo sets the launcher icon explicitly, so a recycled row never keeps another item's
		// logo.
		if (list.get(position).getBrand_logo() != null
				&& !list.get(position).getBrand_logo().equals("")
				&& !list.get(position).getBrand_logo().equals("null")) {
			imageLoader.displayImage(list.get(position).getBrand_logo(),
					holder.deimg_pinpai, options, null);
		} else {
			holder.deimg_pinpai.setImageResource(R.drawable.ic_launcher);
		}
		holder.detv_pinpai.setText("品牌：" + list.get(position).getBrand_name());
		// For example, a volume of 18.9 shows "规格：18.9L/桶" and a quantity of 3 shows "x3桶".
		holder.detv_guige.setText("规格：" + list.get(position).getStandard_volume()
				+ "L/桶");
		holder.detv_danjia.setText("单价：¥"
				+ list.get(position).getItem_price());
		holder.detv_type.setText(list.get(position).getType_name());
		holder.detv_shuliang.setText("x" + list.get(position).getDeal_number()
				+ "桶");
		holder.tvdetail_zongji.setText("¥" + list.get(position).getMoney());

		return convertView;
	}

	/**
	 * Caches the seven views of one detail row between getView calls.
	 */
	class ViewHolder {

		public TextView detv_pinpai;
		public TextView detv_guige;
		public TextView detv_danjia;
		public TextView detv_type;
		public TextView detv_shuliang;
		public TextView tvdetail_zongji;
		public ImageView deimg_pinpai;
	}

}
