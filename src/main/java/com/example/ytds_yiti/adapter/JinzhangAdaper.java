/*
 * Binds a list of JinzhangData to the zijin_item row layout that HongbaoAdaper also uses, and
 * reuses rows through a ViewHolder in the view tag. Each row shows the order id, the time, the
 * price with 元, and the consignee. ZijinActivity builds a fresh instance each time its list is
 * refilled.
 */
package com.example.ytds_yiti.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.JinzhangData;

import java.util.List;

public class JinzhangAdaper extends BaseAdapter {

	private List<JinzhangData> jinzhangList;
	LayoutInflater tixianItem;
	
	public JinzhangAdaper(List<JinzhangData> jinzhangList, LayoutInflater tixianItem) {
		this.jinzhangList = jinzhangList;
		this.tixianItem = tixianItem;
	}
	@Override
	public int getCount() {
		return jinzhangList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the data object; a position outside the list throws IndexOutOfBoundsException.
		return jinzhangList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			// Inflating with a null parent means the root layout attributes in zijin_item are
			// ignored, and the ListView supplies its own layout params.
			convertView = tixianItem.inflate(R.layout.zijin_item, null);
			holder = new ViewHolder();
			holder.zijin_dian_img = (ImageView)convertView.findViewById(R.id.zijin_dian_img);
			holder.rmb_img = (ImageView)convertView.findViewById(R.id.rmb_img);
			holder.zijin_zhanghao_tv = (TextView)convertView.findViewById(R.id.zijin_zhanghao_tv);
			holder.zijin_shijian_tv = (TextView)convertView.findViewById(R.id.zijin_shijian_tv);
			holder.zijin_type_tv = (TextView)convertView.findViewById(R.id.zijin_type_tv);
			holder.zijin_money_tv = (TextView)convertView.findViewById(R.id.zijin_money_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The order id goes in the column where the hongbao rows show the sender.
		holder.zijin_zhanghao_tv.setText(jinzhangList.get(position).getDeal_orderid().toString());
		holder.zijin_shijian_tv.setText(jinzhangList.get(position).getDeal_time());
		holder.zijin_money_tv.setText(jinzhangList.get(position).getDeal_price()+"元");
		holder.zijin_type_tv.setText(jinzhangList.get(position).getDeal_consignee());
		return convertView;
	}
	
	class ViewHolder{
		public ImageView zijin_dian_img,rmb_img;
		public TextView zijin_zhanghao_tv,zijin_shijian_tv,zijin_type_tv,zijin_money_tv;
	}

}
