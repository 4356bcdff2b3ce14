/*
 * Fills a list view with rows for Qiyerenzheng records, each showing a brand name and a brand
 * logo. getView inflates the qiyerenzheng_item layout only when there is no row to recycle, keeps
 * its two views in a ViewHolder stored as the row's tag, and then binds the record at that
 * position. Logos are loaded through the shared ImageLoader singleton, and rows without a logo
 * fall back to a bundled drawable.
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
import com.example.ytds_yiti.bean.Qiyerenzheng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QiyeAdapter extends BaseAdapter {

	private List<Qiyerenzheng> list;
	LayoutInflater inflater;
	Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public QiyeAdapter(List<Qiyerenzheng> list, LayoutInflater inflater,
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
		// A null convertView means there is no row to reuse, so the views are looked up once here;
		// recycled rows get them back from the tag without another findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.qiyerenzheng_item, null);
			holder.qiyerenzheng_img = (ImageView) convertView
					.findViewById(R.id.qiyerenzheng_img);
			holder.qiyerenzheng_tv = (TextView) convertView
					.findViewById(R.id.qiyerenzheng_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.qiyerenzheng_tv.setText(list.get(position).getBrand_name());
		// A logo that is null, empty, or the literal text "null" counts as absent. The else branch
		// also resets a recycled row, so it never keeps the previous record's logo.
		if (list.get(position).getBrand_logo() != null
				&& !list.get(position).getBrand_logo().equals("")
				&& !list.get(position).getBrand_logo().equals("null")) {
			imageLoader.displayImage(list.get(position).getBrand_logo(),
					holder.qiyerenzheng_img, options, null);
		}else{
			holder.qiyerenzheng_img.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView qiyerenzheng_img;
		public TextView qiyerenzheng_tv;
	}
}
