/*
 * Lists WaterMsgData entries for one brand id, each row showing type, deposit, standard and price,
 * with an edit icon and a delete icon. Edit starts BianjiActivity through the given activity,
 * passing the row's fields and the brand id as extras. Delete posts the water id through
 * RequstClient. When the reply's flag is "success", the item is removed from the shared list and a
 * new adapter over that same list replaces this one on mListView. The list, inflater, context,
 * list view, activity and brand id pass unchanged to every replacement adapter.
 */
package com.example.ytds_yiti.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.activity.BianjiActivity;
import com.example.ytds_yiti.activity.WaterMsgActivity;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.bean.WaterMsgData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMsgAdapter extends BaseAdapter {

	private List<WaterMsgData> list;
	LayoutInflater inflater;
	Context mContext;
	ListView mListView;
	WaterMsgActivity activity;
	/**
	 * The brand id is never read for display; it only goes into edit intents and into replacement
	 * adapters.
	 */
	private String brandid;
	
	public WaterMsgAdapter(List<WaterMsgData> mList, LayoutInflater mInflater,
			Context mContext, ListView mListView, WaterMsgActivity activity, String brandid) {
		this.list = mList;
		this.inflater = mInflater;
		this.mContext = mContext;
		this.mListView = mListView;
		this.activity = activity;
		this.brandid = brandid;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null, so anything needing a record reads it from the list by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is made on every call, but on a recycled row it is replaced by the one from the
		// tag; only a freshly inflated row keeps it.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.water_msg_item, null);
			holder.wateritem_type = (TextView) convertView
					.findViewById(R.id.wateritem_type);
			holder.wateritem_yajin = (TextView) convertView
					.findViewById(R.id.wateritem_yajin);
			holder.wateritem_guige = (TextView) convertView
					.findViewById(R.id.wateritem_guige);
			holder.wateritem_jiage = (TextView) convertView
					.findViewById(R.id.wateritem_jiage);
			holder.unsee_edit = (ImageView) convertView
					.findViewById(R.id.unsee_edit);
			holder.unsee_del = (ImageView) convertView
					.findViewById(R.id.unsee_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.wateritem_type.setText(list.get(position).getType());
		holder.wateritem_yajin.setText("押金：￥"+list.get(position).getDeposit());
		holder.wateritem_guige.setText("规格："+list.get(position).getStandard()+"L/桶");
		holder.wateritem_jiage.setText("价格："+list.get(position).getMoney()+"元/桶");
		// Both listeners are set again on every bind, so a recycled row's icons act on the
		// position it now shows, not the one it was built for.
		holder.unsee_del.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				waterdel(position);
			}
			
		});
		holder.unsee_edit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, BianjiActivity.class);
				// The edit screen receives the id, standard and type, the unit price under
				// "danjia", the deposit under "yajin", and the brand id. All of these are read
				// from the list when the icon is clicked.
				intent.putExtra("waterid", list.get(position).getWaterid());
				intent.putExtra("standard", list.get(position).getStandard());
				intent.putExtra("type", list.get(position).getType());
				intent.putExtra("brandid", brandid);
				intent.putExtra("danjia", list.get(position).getMoney());
				intent.putExtra("yajin", list.get(position).getDeposit());
				activity.startActivity(intent);
			}
			
		});
		return convertView;
	}

	private class ViewHolder {
		TextView wateritem_type, wateritem_yajin, wateritem_guige,
				wateritem_jiage;
		ImageView unsee_edit, unsee_del;
	}
	/**
	 * Posts the water id for deletion; the row is removed locally only when the reply's "flag" is
	 * "success". The item is taken at click time, so the reply removes it even if an earlier reply
	 * has shifted the list.
	 */
	private void waterdel(final int position){
		final WaterMsgData water=list.get(position);
		String url=Data.api+"/Api/Biz/waterdel";
		RequestParams params=new RequestParams();
		params.put("waterid",water.getWaterid());
		// Only the success callback is overridden here, so only a reply that reaches onSuccess
		// leads to removal or a toast.
		RequstClient.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// new String(byte[]) decodes the body with the platform's default charset.
				String datas = new String(arg2);
				try {
					JSONObject jO=new JSONObject(datas);
					// optString gives "" for a missing flag, so a reply without one takes the
					// failure branch.
					if(jO.optString("flag").equals("success")){
						list.remove(water);
						// The replacement adapter wraps the same list object, so the removal just
						// made is what the rebuilt rows show.
						WaterMsgAdapter adapter=new WaterMsgAdapter(list, inflater, mContext, mListView, activity, brandid);
						mListView.setAdapter(adapter);
					}else{
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that is not valid JSON shows the same failure toast as a non-success
					// flag.
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}
}
