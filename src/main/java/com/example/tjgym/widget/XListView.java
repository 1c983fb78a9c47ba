/*
 * List view with a pull-down refresh header and a load-more footer. Touch moves resize the header;
 * on release, a header taller than 60dp starts a refresh through the listener. The footer starts
 * loading when tapped, or after an upward drag of more than 50 px at the end of the list.
 * mPullRefreshing and mPullLoading block repeated calls until the owner calls stopRefresh or
 * stopLoadMore.
 */
package com.example.tjgym.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tjgym.R;

// 下拉刷新、上拉加载更多的列表。刷新头是第0项，数据从第1项开始
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A finger pull of 90 px grows the header by 50 px (90 / 1.8).
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉距离与头部高度之比
	/**
	 * Measured in raw screen pixels, summed over one gesture.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉多少像素加载更多

	private IXListViewListener mListViewListener;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Height the header must exceed to refresh and the height it rests at while refreshing: 60dp,
	 * e.g. 120 px at density 2.
	 */
	private int mHeaderViewHeight;
	/**
	 * Current height of the header content, kept at zero or above by setHeaderHeight.
	 */
	private int mHeaderHeight;
	private View mFooterView;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * -1 means no gesture is under way, so the first move after it counts as zero distance.
	 */
	private float mLastY = -1;
	/**
	 * Upward distance gathered at the end of the list during one gesture; reset on every release.
	 */
	private float mFooterPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Computed once from the density at construction time.
		mHeaderViewHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// Starting collapsed means the header takes no room until the list is pulled.
		setHeaderHeight(0);
		// Added with no data and not selectable, so taps on the header do nothing.
		addHeaderView(header, null, false);
		mFooterView = inflate(context, R.layout.xlistview_footer, null);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		// Adding or removing only on a real change keeps the footer from being added twice or
		// removed when absent.
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooterView, null, false);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}

	/**
	 * The owner calls this when its refresh finishes; it clears the flag so the next pull can
	 * refresh, and it collapses the header.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHintView.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * Clears the loading flag so that a tap or pull can start the next load.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHintView.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	private void setHeaderHeight(int height) {
		// Clamping at zero lets an upward move close the header fully without a negative height.
		mHeaderHeight = Math.max(height, 0);
		mHeaderContent.getLayoutParams().height = mHeaderHeight;
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		// Allows one load at a time and does nothing while no listener is set.
		if (!mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			mFooterHintView.setText("正在加载...");
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down, e.g. right after a release, counts as zero so the
			// header does not jump.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header changes only at the top of the list, and only if it is already open or
			// the finger moves down; once open, upward moves shrink it.
			if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
				// For example, rawY going from 110 to 200 gives deltaY 90, which adds 50 px to the
				// header.
				setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// While a refresh runs, the hint keeps its refreshing text.
					mHeaderHintView.setText(mHeaderHeight > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
				}
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting it adds the upward distance.
				mFooterPull -= deltaY;
			}
			break;
		// Up, cancel and every other action end the gesture here.
		default: // 松手
			mLastY = -1;
			// A refresh starts only past the 60dp threshold, only when none is already running,
			// and only with a listener set.
			if (mHeaderHeight > mHeaderViewHeight && !mPullRefreshing && mListViewListener != null) {
				mPullRefreshing = true;
				mHeaderHintView.setText("正在刷新...");
				mListViewListener.onRefresh();
			}
			// During a refresh the header rests at full height; otherwise it snaps shut.
			setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			// More than 50 px of upward pull starts loading, still subject to startLoadMore's
			// guard.
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// Every event is passed on, so normal scrolling carries on alongside the header resizing.
		return super.onTouchEvent(ev);
	}
}
