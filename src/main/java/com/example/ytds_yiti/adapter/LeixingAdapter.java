/*
 * Holds a list of cell labels and one selected position. The selected cell is drawn with the yes
 * background and white text, and every other cell with the no background and dark text. Subclasses
 * fill it through the protected constructor and add, as GuigeAdapter does.
 */
package com.example.ytds_yiti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.LeixingData;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型网格：每格一个类型，选中的格子换背景（规格网格 GuigeAdapter 也用它，只是格子里的文字不同）
 */
public class LeixingAdapter extends BaseAdapter {

	private List<String> names = new ArrayList<String>();// 每格显示的文字
	LayoutInflater inflater;
	/**
	 * -1 means nothing is selected, which stays the case when no item matches the given type.
	 */
	private int clickTemp = -1;// 选中的位置

	public LeixingAdapter(List<LeixingData> list, LayoutInflater inflater,
			Context mContext, GridView gridView, String type) {
		this(inflater);
		// 名称与传入类型相同的格子开始就是选中的
		for (LeixingData data : list) {
			add(data.getType_name(), data.getType_name().equals(type));
		}
	}

	protected LeixingAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * 加一格；selected 为真时这一格开始就是选中的
	 */
	protected void add(String name, boolean selected) {
		if (selected) {
			// Taking the index before adding makes clickTemp the new cell's position; for example,
			// a second add with selected true sets 1, and a later match replaces an earlier one.
			clickTemp = names.size();
		}
		names.add(name);
	}

	/**
	 * 标记选中的格子
	 */
	public void setSeclection(int position) {
		// Only stores the position; the grid shows it once the adapter redraws its cells, for
		// example after notifyDataSetChanged.
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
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
		holder.textView.setText(names.get(position));
		// Both branches set the background and text color because a recycled cell may still carry
		// the selected look.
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
