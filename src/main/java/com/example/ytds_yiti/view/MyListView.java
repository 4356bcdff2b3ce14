package com.example.ytds_yiti.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ytds_yiti.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-down header (layout head): pulled past the header's height and released,
 * it calls OnRefreshListener.onRefresh() and stays open until onRefreshComplete().
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// The header moves a third of the finger's distance.
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	// Where the pull started; -1 while the list is not pulled at its top.
	private int startY = -1;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setState(DONE);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Hides the header again and shows the time of this update.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? y : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1 && getFirstVisiblePosition() == 0) {
				startY = y;
			}
			if (startY != -1 && state != REFRESHING) {
				int offset = (y - startY) / RATIO;
				if (offset > 0) {
					setState(offset >= headHeight ? RELEASE_TO_REFRESH
							: PULL_TO_REFRESH);
					headView.setPadding(0, offset - headHeight, 0, 0);
					return true;
				}
				if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					setState(DONE);
				}
				// The pull was not a tap on a row: the list only sees it cancelled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		this.state = state;
		switch (state) {
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			// fall through: hidden, the header is ready for the next pull
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		}
	}
}
