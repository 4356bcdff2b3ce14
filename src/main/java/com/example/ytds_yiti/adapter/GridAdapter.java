/*
 * Feeds a grid with one cell per GridViewData, showing the brand name and logo, and reuses cell
 * views through a ViewHolder stored as the view's tag. Logos are loaded by the shared ImageLoader,
 * which must be initialised before display, as UILApplication.onCreate does.
 */
package com.example.ytds_yiti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.GridViewData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 品牌网格：每格一个品牌的logo和名称
 */
public class GridAdapter extends BaseAdapter {

	private List<GridViewData> list;
	LayoutInflater inflater;
	Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public GridAdapter(List<GridViewData> list, LayoutInflater inflater,
			Context mContext) {
		this.list = list;
		this.inflater = inflater;
		this.mContext = mContext;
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
		// Only a new cell inflates the layout and looks up its views; a recycled cell takes its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.watergridview_item, null);
			holder.imageView_logo = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView_name.setText(list.get(position).getBrandname());
		String logo = list.get(position).getBrandimage();
		// A null, empty or literal "null" logo gets the launcher icon; setting it in this branch
		// also replaces any logo left by a recycled cell.
		if (logo != null && !logo.equals("") && !logo.equals("null")) {
			imageLoader.displayImage(logo, holder.imageView_logo);
		} else {
			holder.imageView_logo.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView_logo;
		public TextView textView_name;
	}
}
