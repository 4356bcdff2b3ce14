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
 * A ListView pulled down at its top or up at its bottom: pulled past the header's (footer's)
 * height and released, it calls RefreshListener.pullDownRefresh() (pullUpRefresh()) and stays
 * open until onPulldownRefreshComplete() (onPullupRefreshComplete()). Header and footer are both
 * built from the layout pasthead.
 */
public class MyListViewPullDownAndUp extends ListView {

	public interface RefreshListener {
		void pullDownRefresh();

		void pullUpRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// Header and footer move a third of the finger's distance.
	private static final int RATIO = 3;

	private Part head;
	private Part foot;
	// Where the pull started; -1 while the list is pulled at neither end.
	private int startY = -1;
	private RefreshListener refreshListener;

	public MyListViewPullDownAndUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = new Part(context, "下拉刷新", "松开刷新", "正在刷新...", 0);
		foot = new Part(context, "上拉加载更多", "松开加载", "正在加载...", 180);
		addHeaderView(head.view, null, false);
		addFooterView(foot.view, null, false);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onPulldownRefreshComplete() {
		head.complete();
	}

	public void onPullupRefreshComplete() {
		foot.complete();
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		// The footer is not laid out while it has no height, so the last item may be the last
		// view shown.
		return getChildCount() > 0
				&& getLastVisiblePosition() >= getCount() - 2
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight()
						- getPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() || atBottom() ? y : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1 && (atTop() || atBottom())) {
				startY = y;
			}
			if (startY != -1 && head.state != REFRESHING
					&& foot.state != REFRESHING) {
				int offset = (y - startY) / RATIO;
				if (offset > 0 && atTop()) {
					head.pull(offset);
					return true;
				}
				if (offset < 0 && atBottom()) {
					foot.pull(-offset);
					setSelection(getCount() - 1);
					return true;
				}
				if (head.state != DONE) {
					head.setState(DONE);
				}
				if (foot.state != DONE) {
					foot.setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (head.state == PULL || head.state == RELEASE
					|| foot.state == PULL || foot.state == RELEASE) {
				if (head.state == RELEASE) {
					head.setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.pullDownRefresh();
					}
				} else if (foot.state == RELEASE) {
					foot.setState(REFRESHING);
					setSelection(getCount() - 1);
					if (refreshListener != null) {
						refreshListener.pullUpRefresh();
					}
				}
				if (head.state == PULL) {
					head.setState(DONE);
				}
				if (foot.state == PULL) {
					foot.setState(DONE);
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

	/**
	 * The header or the footer: hidden by a negative top padding while DONE.
	 */
	private class Part {
		View view;
		ImageView arrow;
		ProgressBar progress;
		TextView title;
		TextView lastUpdate;
		int height;
		int state;
		String pullText, releaseText, refreshingText;
		// The arrow's rotation while pulling; it turns half round once release would refresh.
		int arrowRotation;

		Part(Context context, String pullText, String releaseText,
				String refreshingText, int arrowRotation) {
			view = LayoutInflater.from(context).inflate(R.layout.pasthead, null);
			arrow = (ImageView) view.findViewById(R.id.img_head_arraw);
			progress = (ProgressBar) view.findViewById(R.id.progressbar);
			title = (TextView) view.findViewById(R.id.head_title);
			lastUpdate = (TextView) view.findViewById(R.id.head_last_update);
			this.pullText = pullText;
			this.releaseText = releaseText;
			this.refreshingText = refreshingText;
			this.arrowRotation = arrowRotation;
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
			setState(DONE);
		}

		void pull(int offset) {
			setState(offset >= height ? RELEASE : PULL);
			view.setPadding(0, offset - height, 0, 0);
		}

		void complete() {
			setState(DONE);
			lastUpdate.setText("最近更新:"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}

		void setState(int state) {
			this.state = state;
			switch (state) {
			case DONE:
				view.setPadding(0, -height, 0, 0);
				// fall through: hidden, ready for the next pull
			case PULL:
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(arrowRotation);
				progress.setVisibility(View.GONE);
				title.setText(pullText);
				break;
			case RELEASE:
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(arrowRotation + 180);
				progress.setVisibility(View.GONE);
				title.setText(releaseText);
				break;
			case REFRESHING:
				view.setPadding(0, 0, 0, 0);
				arrow.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				title.setText(refreshingText);
				break;
			}
		}
	}
}
