/*
 * Requests the app list for AppConfig.DEFAULT_APPID on a worker thread and parses the "attachment"
 * object into MainAppData. It then reports to the listener on the main thread through exactly one
 * of its two methods.
 */
package com.solralix.xjt.http.task;

import com.solralix.local.AppConfig;
import com.solralix.xjt.data.MainAppData;
import com.solralix.xjt.http.AsyncTask;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the main board's apps, grouped by region.
 */
public class GetAppListTask extends AsyncTask<Object, Void, MainAppData> {

	public interface AppListListener {
		void onPostAppData(MainAppData data);

		void onError();
	}

	/**
	 * Required: onPostExecute calls it without a null check.
	 */
	private AppListListener listener;

	public GetAppListTask(AppListListener listener) {
		this.listener = listener;
	}

	@Override
	protected MainAppData doInBackground(Object... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("pid", AppConfig.DEFAULT_APPID);
		// The true flag makes a failed request also broadcast the failure toast.
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETAPPLIST), true, false);
		if (json != null) {
			json = json.optJSONObject("attachment");
		}
		// A reply without "attachment" counts as a failure, just like no reply.
		if (json == null) {
			return null;
		}
		MainAppData data = new MainAppData();
		data.fillThis(json);
		return data;
	}

	@Override
	protected void onPostExecute(MainAppData result) {
		super.onPostExecute(result);
		if (result != null) {
			listener.onPostAppData(result);
		} else {
			listener.onError();
		}
	}
}
