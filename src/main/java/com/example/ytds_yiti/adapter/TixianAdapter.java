/*
 * Renders TixianData records as rows of the zijin_item layout, showing a masked bank account, a
 * time, an amount in yuan and a status text. Rows are reused through a ViewHolder kept as the
 * view's tag, so every bind must overwrite each text it sets. The list is kept by reference, and
 * getCount and getView read it directly on each call.
 */
package com.example.ytds_yiti.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.TixianData;

import java.util.List;

public class TixianAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy, so its size at call time decides getCount.
	 */
	private List<TixianData> tixianList;
	LayoutInflater tixianItem;

	public TixianAdapter(List<TixianData> tixianList, LayoutInflater tixianItem) {
		this.tixianList = tixianList;
		this.tixianItem = tixianItem;
	}

	@Override
	public int getCount() {
		return tixianList.size();
	}

	@Override
	public Object getItem(int position) {
		return tixianList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row runs the six view lookups; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = tixianItem.inflate(R.layout.zijin_item, null);
			holder = new ViewHolder();
			holder.zijin_dian_img = (ImageView) convertView
					.findViewById(R.id.zijin_dian_img);
			holder.rmb_img = (ImageView) convertView.findViewById(R.id.rmb_img);
			holder.zijin_zhanghao_tv = (TextView) convertView
					.findViewById(R.id.zijin_zhanghao_tv);
			holder.zijin_shijian_tv = (TextView) convertView
					.findViewById(R.id.zijin_shijian_tv);
			holder.zijin_type_tv = (TextView) convertView
					.findViewById(R.id.zijin_type_tv);
			holder.zijin_money_tv = (TextView) convertView
					.findViewById(R.id.zijin_money_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toString is called on the account, so a null account throws before anything is shown.
		String tempString = tixianList.get(position).getBank_account()
				.toString();
		// Longer accounts keep the first four and last four characters around "****", so
		// "6222021234567890" shows as "6222****7890". For lengths 5 to 8 the two parts overlap,
		// and "123456" becomes "1234****3456". Four characters or fewer are shown as they are.
		if (tempString.length() > 4) {
			
			holder.zijin_zhanghao_tv
					.setText(tempString.substring(0, 4)
							+ "****"
							+ tempString.substring(tempString.length() - 4,
									tempString.length()));
		} else {
			holder.zijin_zhanghao_tv.setText(tempString);
		}
		holder.zijin_shijian_tv.setText(tixianList.get(position).getCtime());
		holder.zijin_money_tv.setText(tixianList.get(position).getMoney() + "元");
		// Statuses "0", "1" and "3" have a text; any other value shows none, so a recycled row
		// never keeps another record's text. A null status throws here.
		if (tixianList.get(position).getStatus().equals("0")) {
			holder.zijin_type_tv.setText("处理中");
		}else if (tixianList.get(position).getStatus().equals("1")) {
			holder.zijin_type_tv.setText("失败");
		}else if (tixianList.get(position).getStatus().equals("3")) {
			holder.zijin_type_tv.setText("成功");
		}else {
			holder.zijin_type_tv.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView zijin_dian_img;
		public ImageView rmb_img;
		public TextView zijin_zhanghao_tv;
		public TextView zijin_shijian_tv;
		public TextView zijin_type_tv;
		public TextView zijin_money_tv;
	}
}
