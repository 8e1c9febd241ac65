/*
 * Binds TimeLine items to time_line_item rows and reuses the rows the list hands back. datas is
 * the caller's own list, not a copy, so the caller must notify the adapter after changing it.
 */
package com.solralix.xjt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solralix.xjt.R;
import com.solralix.xjt.entity.TimeLine;

import java.util.List;

/**
 * Rows of the timeline: the author, the text and the comment and flower counts. On a user's own
 * timeline the author is left out.
 */
public class TimeLineAdapter extends BaseAdapter {
	private List<TimeLine> datas;
	private Activity activity;
	private boolean isUserPage;

	public TimeLineAdapter(List<TimeLine> datas, Activity activity, boolean isUserPage) {
		this.datas = datas;
		this.activity = activity;
		this.isUserPage = isUserPage;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old contents, so every field below is set again for the current
		// item.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.time_line_item, null);
		}
		TimeLine item = datas.get(position);
		TextView nickname = (TextView) convertView.findViewById(R.id.item_nickname);
		nickname.setText(item.getNickname());
		nickname.setVisibility(isUserPage ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.item_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.item_count)).setText("评论 " + item.getCommentCount() + "  鲜花 " + item.getUpCount());
		return convertView;
	}
}
