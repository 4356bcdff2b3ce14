package com.example.ytds_yiti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.GuigeData;

import java.util.List;

/**
 * 规格网格：每格一个规格，选中的格子换背景
 */
public class GuigeAdapter extends BaseAdapter {

	private List<GuigeData> list;
	LayoutInflater inflater;
	Context mContext;
	private GridView gridView;
	private int clickTemp = -1;// 选中的位置

	public GuigeAdapter(List<GuigeData> list, LayoutInflater inflater,
			Context mContext, GridView gridView, String standard) {
		this.list = list;
		this.inflater = inflater;
		this.mContext = mContext;
		this.gridView = gridView;
		// 容量与传入规格相同的格子开始就是选中的
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getStandard_volume().equals(standard)) {
				clickTemp = i;
			}
		}
	}

	/**
	 * 标记选中的格子
	 */
	public void setSeclection(int position) {
		clickTemp = position;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.leixinggriditem, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.leixing_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position).getStandard_volume() + "L");
		if (clickTemp == position) {
			holder.textView.setBackgroundResource(R.drawable.luru_type_bg_yes);
			holder.textView.setTextColor(0xffffffff);
		} else {
			holder.textView.setBackgroundResource(R.drawable.luru_type_bg_no);
			holder.textView.setTextColor(0xff333333);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView textView;
	}
}
