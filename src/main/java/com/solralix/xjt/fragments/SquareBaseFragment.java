/*
 * Subclasses show a timeline of posts by starting a GetPagesTask. The task fetches a page from
 * Constants.TIMELINE_URL off the main thread, merges it into datas back on the main thread, and
 * then calls the subclass's updateUI.
 */
package com.solralix.xjt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.solralix.xjt.R;
import com.solralix.xjt.entity.TimeLine;
import com.solralix.xjt.http.AsyncTask;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;
import com.solralix.xjt.utils.DialogMag;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A timeline of the current app: datas holds the loaded posts, newest first, and task loads the
 * next page.
 */
public abstract class SquareBaseFragment extends Fragment {

	protected ArrayList<TimeLine> datas = new ArrayList<TimeLine>();
	/**
	 * Set by subclasses; this class never assigns it.
	 */
	protected GetPagesTask task;

	/**
	 * Called after every finished load. The flag is true only when a non-empty page arrived, so
	 * false covers both a failed request and an empty page.
	 */
	public abstract void updateUI(boolean isWithData);

	public abstract void refresh();

	/**
	 * Loads count posts of the tab older than lastId ("0": the newest). refresh replaces datas with
	 * the page; showWaiting shows a waiting dialog on the activity until the page is in.
	 */
	public class GetPagesTask extends AsyncTask<Object, Void, ArrayList<TimeLine>> {
		private String tag;
		private String lastId;
		private boolean refresh;
		private int count;
		private boolean showWaiting;
		private Activity act;
		private Dialog waiting;

		public GetPagesTask(String tag, String lastId, boolean refresh) {
			// The short form loads 20 posts and shows no dialog.
			this(tag, lastId, refresh, 20, false);
		}

		public GetPagesTask(String tag, String lastId, boolean refresh, int count, boolean showWaiting) {
			this.tag = tag;
			this.lastId = lastId;
			this.refresh = refresh;
			this.count = count;
			this.showWaiting = showWaiting;
			// getActivity() is read once, here, and returns null while the fragment is detached;
			// setAct can supply the activity before execution.
			this.act = getActivity();
		}

		public void setAct(Activity act) {
			this.act = act;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without an activity no dialog can be built, so the load runs without one.
			if (showWaiting && act != null) {
				waiting = DialogMag.buildDialog2(act, act.getString(R.string.prompt), act.getString(R.string.loading));
				waiting.show();
			}
		}

		@Override
		protected ArrayList<TimeLine> doInBackground(Object... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("appid", Constants.PID);
			paras.put("tag", tag);
			paras.put("lastid", lastId);
			paras.put("count", String.valueOf(count));
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.TIMELINE_URL));
			// A missing answer, attachment or list all end as null, which onPostExecute treats as
			// a failure.
			json = json == null ? null : json.optJSONObject("attachment");
			JSONArray list = json == null ? null : json.optJSONArray("list");
			if (list == null) {
				return null;
			}
			ArrayList<TimeLine> page = new ArrayList<TimeLine>();
			for (int i = 0; i < list.length(); i++) {
				TimeLine item = new TimeLine();
				item.fillThis(list.optJSONObject(i));
				page.add(item);
			}
			return page;
		}

		@Override
		protected void onPostExecute(ArrayList<TimeLine> page) {
			super.onPostExecute(page);
			// The dialog is closed before updateUI runs.
			dismissWaiting();
			// A failed load leaves datas as it was, even on refresh, while an empty page with
			// refresh set clears it. Example: a refresh returning 20 posts replaces datas with
			// those 20 and calls updateUI(true).
			if (page != null) {
				if (refresh) {
					datas.clear();
				}
				datas.addAll(page);
			}
			updateUI(page != null && !page.isEmpty());
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissWaiting();
		}

		private void dismissWaiting() {
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
		}
	}
}
