/*
 * Shows two server-loaded lists in one ListView, switched by tapping the jinzhang and hongbao
 * labels. onCreate allocates both lists, init looks up the views and marks the jinzhang tab
 * selected, and getJinzhang then loads that tab. Each tab tap repaints both tabs through
 * initimgandtext, highlights the tapped one and posts a fresh request. The reply is a JSON array
 * that refills that tab's list, and a new adapter over the list replaces whatever the ListView
 * held, so the last reply to arrive decides what is shown.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.HongbaoAdaper;
import com.example.ytds_yiti.adapter.JinzhangAdaper;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.HongbaoData;
import com.example.ytds_yiti.bean.JinzhangData;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZijinActivity extends Activity implements View.OnClickListener {
	//定义全局的必要数据
		private ListView zijin_lv;
		/**
		 * The two labels act as tab buttons; the ImageViews behind them switch between their _1
		 * and _2 drawables to mark which tab is selected.
		 */
		private TextView zijin_jinzhang,zijin_hongbao;
		private ImageView zijinback,zijinjinzhang,zijinhongbao;
		
		//定义数据集合
		private List<JinzhangData> jinzhangList;
		/**
		 * Each tab has its own list, and a tab's list is cleared when its reply arrives so rows are
		 * not appended twice.
		 */
		private List<HongbaoData> hongbaoList;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//去掉标题栏
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature has to come before setContentView, because Android rejects
			// window features requested after the content is set.
			setContentView(R.layout.zijin_layout);
			//实例化ArrayList
			jinzhangList = new ArrayList<JinzhangData>();
			// Both lists must exist before the first request, because the response callbacks clear
			// and refill them in place.
			hongbaoList = new ArrayList<HongbaoData>();
			//初始化视图
			init();
			//网络请求获取进账
			getJinzhang();
		}
		//初始化视图
		private void init(){
			zijin_lv = (ListView)this.findViewById(R.id.zijin_lv);
			zijin_jinzhang = (TextView)this.findViewById(R.id.zijin_jinzhang_tv);
			zijin_hongbao = (TextView)this.findViewById(R.id.zijin_hongbao_tv);
			zijinback = (ImageView)this.findViewById(R.id.zijin_back);
			zijinjinzhang = (ImageView)this.findViewById(R.id.zijin_jinzhang_img);
			zijinhongbao = (ImageView)this.findViewById(R.id.zijin_hongbao_img);
			//初始化图片和文本颜色
			initimgandtext();
			//显示进账
			zijinjinzhang.setBackgroundResource(R.drawable.bg_zijinmingxi_tixian_2);
			// The jinzhang tab starts selected to match the getJinzhang call that onCreate makes
			// after init.
			zijin_jinzhang.setTextColor(Color.WHITE);
			//注册监听事件
			zijinback.setOnClickListener(this);
			// Only the back image and the two labels get listeners, so taps on the tab images
			// themselves do nothing.
			zijin_jinzhang.setOnClickListener(this);
			zijin_hongbao.setOnClickListener(this);
			
		}
		@Override
		public void onClick(View v) {
			// Nothing is cached: every tab tap sends a new request, even a tap on the tab already
			// shown.
			switch(v.getId()){
			case R.id.zijin_back:
				finish();
				break;
			case R.id.zijin_jinzhang_tv:
				initimgandtext();
				zijinjinzhang.setBackgroundResource(R.drawable.bg_zijinmingxi_tixian_2);
				zijin_jinzhang.setTextColor(Color.WHITE);
				//网络请求获取进账
				getJinzhang();
				break;
			case R.id.zijin_hongbao_tv:
				initimgandtext();
				zijinhongbao.setBackgroundResource(R.drawable.bg_zijinmingxi_jinzhang_2);
				zijin_hongbao.setTextColor(Color.WHITE);
				//网络请求获取红包
				getHongbao();
				break;
			}
		}
		//初始化图片和文本颜色
		private void initimgandtext(){
			// Grey #666666 text with the _1 drawables is the unselected look; callers then paint
			// the chosen tab white with its _2 drawable.
			zijin_jinzhang.setTextColor(Color.parseColor("#666666"));
			zijin_hongbao.setTextColor(Color.parseColor("#666666"));
			zijinjinzhang.setBackgroundResource(R.drawable.bg_zijinmingxi_tixian_1);
			zijinhongbao.setBackgroundResource(R.drawable.bg_zijinmingxi_jinzhang_1);
		}
		//网络请求获取进账
		private void getJinzhang(){
			String url = Data.api + "/Api/User/incomeList";
			RequestParams params = new RequestParams();
			// Both requests send only company_id, taken from Data.userID.
			params.put("company_id", Data.userID);
			RequstClient.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String datas = new String(responseBody);
					try {
						// The body must be a top-level JSON array. An object or an empty body
						// throws here before the list is cleared, so the old rows stay in the list
						// while the catch empties the view. A body of [] gives an adapter with
						// zero rows.
						JSONArray array = new JSONArray(datas);
						jinzhangList.clear();
						for(int i=0; i<array.length(); i++){
							//获取数据
							JinzhangData jz = new JinzhangData();
							// Each element is read back as a string and parsed again. One element
							// that is not an object aborts the loop, which leaves the rows added
							// so far in the list but none of them on screen.
							JSONObject object = new JSONObject(array.optString(i));
							// optString yields an empty string for a missing key, so absent fields
							// show as blank text rather than null.
							jz.setDeal_consignee(object.optString("deal_consignee"));
							jz.setDeal_orderid(object.optString("deal_orderid"));
							jz.setDeal_price(object.optString("deal_price"));
							jz.setDeal_time(object.optString("deal_time"));
							jinzhangList.add(jz);
						}
						//设置适配器
						zijin_lv.setAdapter(new JinzhangAdaper(jinzhangList,getLayoutInflater()));
					} catch (JSONException e) {
						// On a parse error the list view is cleared, so the previous tab's rows do
						// not stay on screen.
						zijin_lv.setAdapter(null);
						e.printStackTrace();
					}
				}
			});
		}
		//网络请求获取红包
		private void getHongbao(){
			String url = Data.api + "/Api/Biz/bonusList";
			RequestParams params = new RequestParams();
			params.put("company_id", Data.userID);
			RequstClient.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The parsing and failure behaviour matches getJinzhang.
					String datas = new String(responseBody);
					try {
						JSONArray array = new JSONArray(datas);
						hongbaoList.clear();
						for(int i=0; i<array.length(); i++){
							//获取数据
							HongbaoData hb = new HongbaoData();
							JSONObject object = new JSONObject(array.optString(i));
							hb.setCtime(object.optString("ctime"));
							hb.setPrice(object.optString("price"));
							hb.setSender(object.optString("sender"));
							// status is stored but HongbaoAdaper does not display it.
							hb.setStatus(object.optString("status"));
							//将数据加入集合
							hongbaoList.add(hb);
						}
						//设置适配器
						zijin_lv.setAdapter(new HongbaoAdaper(hongbaoList,getLayoutInflater()));
					} catch (JSONException e) {
						//清空适配器
						zijin_lv.setAdapter(null);
						e.printStackTrace();
					}
				}
			});
		}
}
