/*
 * Adds pull-up-to-load-more to the last AdapterView child found at inflate time. The footer is
 * laid out just below the view's bounds and is revealed by scrolling the whole view.
 * onInterceptTouchEvent takes an upward drag only when canPull says the list's end is showing, and
 * onTouchEvent then tracks it. After the listener is called, refreshing blocks further pulls until
 * onFooterRefreshComplete.
 */
package com.dradetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradetor.ui.R;

/**
 * Wraps a list. When the list, scrolled to its end, is pulled up, a footer appears below it;
 * releasing it once it shows whole asks the listener for more data.
 */
public class PullToRefreshView extends LinearLayout {
	private View footerView;
	private ImageView footerImage;
	private ProgressBar footerProgress;
	private TextView footerText;
	private AdapterView<?> adapterView;
	private OnFooterRefreshListener footerListener;
	private boolean footerEnable = true;
	private boolean refreshing = false;
	private float lastY;
	private int pull;

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(VERTICAL);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// Inflated with this view as parent for its layout params but not attached, then added
		// last, so it comes after the list among the children.
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		addView(footerView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured with unspecified height, so it takes its natural height even though it lies
		// outside the space the LinearLayout hands out.
		footerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 页脚放在可见区域下方，上拉时整体滚动露出
		footerView.layout(0, b - t, r - l, b - t + footerView.getMeasuredHeight());
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/** 本控件只有上拉加载，没有下拉刷新 */
	public void setHeaderRefreshEnable(boolean enable) {
	}

	public void setFooterRefreshEnable(boolean enable) {
		footerEnable = enable;
		// When disabled, canPull also refuses, so no drag is intercepted.
		footerView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footerProgress.setVisibility(GONE);
		footerImage.setVisibility(VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
		// Must be called after each onFooterRefresh; otherwise refreshing stays true and no new
		// pull can start.
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// DOWN is never taken, so the list gets the start of the gesture and can scroll
			// normally; only the starting Y is kept.
			lastY = e.getRawY();
			return false;
		}
		return e.getAction() == MotionEvent.ACTION_MOVE && e.getRawY() < lastY && canPull();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing) {
			return true;
		}
		int footerHeight = footerView.getMeasuredHeight();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger travel, never negative. Example: a 240 px drag up gives pull 120,
			// which with a 100 px footer passes the release threshold.
			pull = Math.max(0, (int) (lastY - e.getRawY()) / 2);
			scrollTo(0, pull);
			footerText.setText(pull >= footerHeight ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pull >= footerHeight && footerListener != null) {
				refreshing = true;
				// Snaps to exactly the footer's height, so the whole footer stays visible while
				// loading.
				scrollTo(0, footerHeight);
				footerImage.setVisibility(GONE);
				footerProgress.setVisibility(VISIBLE);
				footerText.setText(R.string.pull_to_refresh_refreshing_label);
				footerListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
			}
			// Cleared so that a later release without a move cannot reuse the old distance.
			pull = 0;
			break;
		}
		return true;
	}

	/** 列表已滚动到最后一项的底部 */
	private boolean canPull() {
		if (!footerEnable || refreshing || adapterView == null || adapterView.getVisibility() != VISIBLE) {
			return false;
		}
		int count = adapterView.getCount();
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// An empty list can always be pulled.
		return count == 0 || (adapterView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= adapterView.getHeight());
	}
}
