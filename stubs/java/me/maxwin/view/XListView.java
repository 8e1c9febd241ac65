/*
 * Stand-in for the XListView library (me.maxwin.view), which no registry serves: a plain ListView that
 * keeps the pull-load and pull-refresh switches the app sets. The app turns both off, so no pull
 * header or footer is drawn.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XListView extends ListView {

	private boolean pullLoadEnable = true;
	private boolean pullRefreshEnable = true;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the flag, while the library's setter also shows or hides its footer view.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}
}
