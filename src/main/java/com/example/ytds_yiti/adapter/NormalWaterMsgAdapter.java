/*
 * Lists water entries for one brand, and each row has edit and delete icons. Editing starts
 * BianjiActivity through the activity, passing the entry's fields and the brand id as extras.
 * Deleting posts the entry's waterid. On a success flag the entry leaves the shared list, and a
 * new adapter built from the same arguments replaces this one on the ListView; any other reply
 * shows a failure toast.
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

public class NormalWaterMsgAdapter extends BaseAdapter {
	ListView mListView;
	private List<WaterMsgData> list;
	LayoutInflater inflater;

	Context mContext;
	WaterMsgActivity activity;
	private String brandid;
	
	public NormalWaterMsgAdapter(List<WaterMsgData> list, LayoutInflater inflater,
			Context mContext, ListView mListView, WaterMsgActivity activity,String brandid){
		this.list = list;
		this.inflater = inflater;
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
		// Returns null for every position, so row data can only be read through list, not through
		// the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call, but it is dropped when a recycled row brings its own
		// holder from the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.water_normallist_item, null);
			holder.wateritem_type = (TextView)convertView.findViewById(R.id.wateritem_type);
			holder.wateritem_yajin = (TextView)convertView.findViewById(R.id.wateritem_yajin);
			holder.wateritem_guige = (TextView)convertView.findViewById(R.id.wateritem_guige);
			holder.wateritem_jiage = (TextView)convertView.findViewById(R.id.wateritem_jiage);
			holder.unsee_edit = (ImageView)convertView.findViewById(R.id.unsee_edit);
			holder.unsee_del = (ImageView)convertView.findViewById(R.id.unsee_del);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.wateritem_type.setText(list.get(position).getType());
		// For example, a deposit of 10 shows as 押金：￥10, and the next rows add L/桶 and 元/桶 to their
		// values in the same way.
		holder.wateritem_yajin.setText("押金：￥"+list.get(position).getDeposit());
		holder.wateritem_guige.setText("规格："+list.get(position).getStandard()+"L/桶");
		holder.wateritem_jiage.setText("价格：" +list.get(position).getMoney()+"元/桶");
		//删除
		holder.unsee_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除该条数据
				waterdel(position);
			}
		});
		holder.unsee_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//编辑东西
				Intent intent = new Intent();
				// The editor receives the water id, standard, type, brand id, price and deposit as extras.
				intent.setClass(mContext, BianjiActivity.class);
				intent.putExtra("waterid", list.get(position).getWaterid());
				intent.putExtra("standard", list.get(position).getStandard());
				intent.putExtra("type", list.get(position).getType());
				intent.putExtra("brandid", brandid);
				intent.putExtra("danjia", list.get(position).getMoney());
				intent.putExtra("yajin", list.get(position).getDeposit());
				// The intent is started through the activity rather than mContext, so no new-task
				// flag is needed even when mContext is not an Activity.
				activity.startActivity(intent);
			}
		});
		
		return convertView;

	}
	
	private class ViewHolder {
		TextView wateritem_type,wateritem_yajin,wateritem_guige,wateritem_jiage;
		ImageView unsee_del,unsee_edit;
	}
	
	//删除操作
	private void waterdel(final int position){
		// Asks the server to delete one item by waterid; that item is removed locally only when the
		// response flag is "success", wherever an earlier delete has moved it.
		final WaterMsgData water = list.get(position);
		String url = Data.api + "/Api/Biz/waterdel";
		RequestParams params = new RequestParams();
		params.put("waterid", water.getWaterid());
		RequstClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datas);
					// A reply without flag gives an empty string from optString, which fails the
					// test and shows the toast.
					if(object.optString("flag").equals("success")){
						//删除
						list.remove(water);
						// A new adapter is installed instead of notifying this one. It shares the
						// same list, so the removal is already in it.
						NormalWaterMsgAdapter adapter = new NormalWaterMsgAdapter(list, inflater, mContext, mListView, activity, brandid);
						mListView.setAdapter(adapter);
					}else{
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that is not a JSON object gets the same toast as a refused delete.
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}
}
