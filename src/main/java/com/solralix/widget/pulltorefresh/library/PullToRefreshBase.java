/*
 * Stacks a hidden header above a child view that the subclass creates, and turns a downward drag
 * from the child's top into a refresh. onInterceptTouchEvent records where the finger went down.
 * It takes over the gesture only for a downward move while no refresh is running. onTouchEvent
 * then updates the header and decides what happens on release.
 */
package com.solralix.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that can be pulled down from its top to refresh: a header above the refreshable view
 * tells the state; a pull past the threshold and a release call the listener, and
 * onRefreshComplete ends the refreshing state.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_THRESHOLD = 60;

	private T refreshableView;
	private TextView header;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setPadding(0, 20, 0, 20);
		header.setGravity(android.view.Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// createRefreshableView runs inside this constructor, before the subclass's field
		// initialisers, so a subclass must not rely on its own fields there.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its top, so a pull down starts a refresh.
	 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of to the
		// child.
		return !refreshing && event.getAction() == MotionEvent.ACTION_MOVE && event.getY() > startY && isReadyForPull();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// pulled is measured in pixels from the down point. With startY 100 and y 170 it is 70,
		// which is past the threshold of 60, so the header switches to its past-threshold text.
		float pulled = event.getY() - startY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			header.setText(pulled > PULL_THRESHOLD ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			// Without a listener, even a long pull only hides the header. After a refresh starts,
			// refreshing stays true until onRefreshComplete, and while it is true
			// onInterceptTouchEvent lets no new pull begin.
			if (pulled > PULL_THRESHOLD && listener != null) {
				refreshing = true;
				header.setText("正在刷新…");
				listener.onRefresh();
			} else {
				header.setVisibility(GONE);
			}
			return true;
		default:
			// Returning true for ACTION_DOWN keeps the rest of a gesture that no child took coming
			// to this view.
			return event.getAction() == MotionEvent.ACTION_DOWN;
		}
	}
}
