/*
 * Binds a list of HongbaoData to zijin_item rows and reuses inflated rows through a ViewHolder
 * kept in each row's tag. The list is kept by reference, so ZijinActivity can clear and refill it
 * before building a new adapter over it.
 */
package com.example.ytds_yiti.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.HongbaoData;

import java.util.List;

public class HongbaoAdaper extends BaseAdapter {

	private List<HongbaoData> hongbaoList;
	LayoutInflater tixianItem;
	
	public HongbaoAdaper(List<HongbaoData> hongbaoList, LayoutInflater tixianItem) {
		this.hongbaoList = hongbaoList;
		this.tixianItem = tixianItem;
	}
	@Override
	public int getCount() {
		return hongbaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return hongbaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = tixianItem.inflate(R.layout.zijin_item, null);
			holder = new ViewHolder();
			// The two images are looked up but never changed here, so they keep what the layout
			// gives them.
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
		holder.zijin_zhanghao_tv.setText(hongbaoList.get(position).getSender());
		holder.zijin_shijian_tv.setText(hongbaoList.get(position).getCtime());
		// The unit is appended to the raw text, so a price of 5 shows as 5元.
		holder.zijin_money_tv.setText(hongbaoList.get(position).getPrice()+"元");
		// The type column is set to empty on each bind; JinzhangAdaper fills the same view of the
		// shared layout with the consignee.
		holder.zijin_type_tv.setText("");
		return convertView;
	}
	
	class ViewHolder{
		public ImageView zijin_dian_img,rmb_img;
		public TextView zijin_zhanghao_tv,zijin_shijian_tv,zijin_type_tv,zijin_money_tv;
	}

}
