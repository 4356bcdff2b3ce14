/*
 * Supplies brand logos from a list of PinpailistData to a Gallery, one image per entry. A logo URL
 * is loaded through the shared ImageLoader unless it is null, empty or the text "null"; in those
 * cases the launcher icon is shown. getView fills a recycled holder view, but the view it returns
 * is a new ImageView built by composeItem, which repeats the same logo check. The constructor
 * reads index 0 of the Gallery styleable, and getResourceId falls back to 0 when that attribute is
 * unset.
 */
package com.example.ytds_yiti.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.PinpailistData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	/** 上下文对象 */
	private Context mContext;
	/** 资源对象 */
	private List<PinpailistData> list;
	private LayoutInflater inflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/** 样式0 */
	int mGalleryItemBackground;

	public GalleryAdapter(Context context, List<PinpailistData> list,
			LayoutInflater inflater) {
		mContext = context;
		this.list = list;
		this.inflater = inflater;
		// 获取样式
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery);
		// 获取索引为0的资源
		mGalleryItemBackground = typedArray.getResourceId(0, 0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the PinpailistData at that
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 通过 getView来 由原生 BaseAdapter来生成我们所定义好的组件
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);
			holder = new ViewHolder();

			holder.imageView_logo = (ImageView) convertView
					.findViewById(R.id.gridview_itemImage);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		if(list.get(position).getBrand_logo()!=null&&!list.get(position).getBrand_logo().equals("")&&!list.get(position).getBrand_logo().equals("null")){
			 imageLoader.displayImage(list.get(position).getBrand_logo(), holder.imageView_logo, options, null);
		 }else{
			 holder.imageView_logo.setImageResource(R.drawable.ic_launcher);
		 }
		

		// The returned view is composeItem's new ImageView, so the convertView filled above is not
		// what the Gallery shows.
		return composeItem(position);

	}

	public View composeItem(int position) {
		// Initialize a ImageView
		ImageView iv = new ImageView(mContext);
		if(list.get(position).getBrand_logo()!=null&&!list.get(position).getBrand_logo().equals("")&&!list.get(position).getBrand_logo().equals("null")){
			 imageLoader.displayImage(list.get(position).getBrand_logo(), iv, options, null);
		 }else{
			 iv.setImageResource(R.drawable.ic_launcher);
		 }
		// the layout parameters for the components in this Gallery view
		iv.setLayoutParams(new Gallery.LayoutParams(70, 70));
		// The Gallery.LayoutParams just above take pixels, so each logo is 70 by 70 pixels
		// whatever the screen density, with 2-pixel padding added here.
		iv.setPadding(2, 2, 2, 2);
		iv.setBackgroundResource(R.drawable.bg_water_pinpaiimg);
		return iv;
	}

	class ViewHolder {

		public ImageView imageView_logo;
	}

}
