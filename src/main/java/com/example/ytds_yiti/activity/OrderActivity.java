/*
 * Hosts two embedded activities as tabs: "wait" (WaitingActivity) and "towater" (TowaterActivity).
 * Its own header views switch between them. A cursor image slides under the selected header, and
 * its geometry is computed once in InitImageView from the screen width and the launcher icon
 * width. onClick animates the cursor from the current tab's slot to the target slot and tracks the
 * slot in currIndex. The past-order icon opens PastorderActivity.
 */
package com.example.ytds_yiti.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.UILApplication;

/**
 * 订单界面
 */
public class OrderActivity extends TabActivity implements View.OnClickListener {
	
	private TabHost ordertabhost;
	private TextView waitTextView,towaterTextView;
	private RelativeLayout towaterlayout;
	private ImageView imageView_pastorder;
	private ImageView bg_songshuizhong_dian;
	private TabWidget orderTabWidget;
	private UILApplication application;
	private ImageView cursor;
	private int bmpW;// 横线图片宽度
	private int offset = 0;// 横线图片偏移量
	/**
	 * Slot the cursor currently sits in, 0 for wait and 1 for towater, used as the start of the
	 * next slide.
	 */
	private int currIndex = 0;// 当前页卡编号
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order);
		ordertabhost =getTabHost();
		// Both tabs are added in onCreate, so the "wait" and "towater" tags used in onClick always
		// exist.
		ordertabhost.setup();
		orderTabWidget = ordertabhost.getTabWidget();
		ordertabhost.addTab(ordertabhost.newTabSpec("wait").setIndicator("wait").setContent(new Intent(OrderActivity.this,WaitingActivity.class)));
		ordertabhost.addTab(ordertabhost.newTabSpec("towater").setIndicator("towater").setContent(new Intent(OrderActivity.this,TowaterActivity.class)));
		ordertabhost.setCurrentTab(0);
		init();
		InitImageView();
	}

	private void init() {
		waitTextView = (TextView) findViewById(R.id.wating);
		towaterTextView = (TextView) findViewById(R.id.towater);
		towaterlayout = (RelativeLayout) findViewById(R.id.towater_click);
		bg_songshuizhong_dian = (ImageView) findViewById(R.id.bg_songshuizhong_dian);
		// The towater dot starts hidden and is hidden again whenever the towater tab is chosen.
		bg_songshuizhong_dian.setVisibility(View.GONE);
		
		//设置监听
		waitTextView.setOnClickListener(this);
		towaterlayout.setOnClickListener(this);
		
	}

	/**
	 * 动态初始化imageview
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// 获取图片宽度
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor within half the screen. For example, screenW 720 and bmpW 72 give
		// (360 - 72) / 2 = 144.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 设置动画初始位置
		cursor.setImageMatrix(matrix); 
		
		//历史订单imageview初始化
		imageView_pastorder = (ImageView) findViewById(R.id.order_pastorder);
		imageView_pastorder.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The distance between the two slots. With the numbers above it is 144 * 2 + 72 = 360,
		// which is half the screen.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		Animation animation;
		switch (v.getId()) {
		
		// 等待支付
		case R.id.wating:
			ordertabhost.setCurrentTabByTag("wait");
			// The animation is built before currIndex is updated, so it starts from the old slot.
			// setFillAfter keeps the cursor drawn at the end position, since a TranslateAnimation
			// does not move the view itself.
			animation = new TranslateAnimation(one * currIndex, one * 0, 0, 0);
			currIndex = 0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			waitTextView.setTextColor(getResources().getColor(R.color.order_text_checked));
			towaterTextView.setTextColor(getResources().getColor(R.color.order_text_nochecked));
			break;
			
		// 历史订单
		case R.id.order_pastorder:
			Intent intent = new Intent(OrderActivity.this,PastorderActivity.class);
			startActivity(intent);
			break;
			
		//送水中点击
		case R.id.towater_click:
			ordertabhost.setCurrentTabByTag("towater");
			// Tapping the already-selected tab builds a zero-length slide, from one to one.
			animation = new TranslateAnimation(one * currIndex, one * 1, 0, 0);
			currIndex = 1;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			waitTextView.setTextColor(getResources().getColor(R.color.order_text_nochecked));
			towaterTextView.setTextColor(getResources().getColor(R.color.order_text_checked));
			bg_songshuizhong_dian.setVisibility(View.GONE);
			break;
		}
	}
}
