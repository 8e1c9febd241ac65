/*
 * Shows nicknames in a plain ListView whose adapter starts empty. Only the "app_admins" source is
 * handled; any other "from" value leaves the list empty and makes no request. AdminsTask fetches
 * the admins of Constants.PID in the background and adds them when it finishes.
 */
package com.solralix.xjt;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solralix.xjt.http.AsyncTask;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of users; with "from" = "app_admins", the current app's admins.
 */
public class UserListAcitvity extends Activity {
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		setContentView(listView);
		if ("app_admins".equals(getIntent().getStringExtra("from"))) {
			new AdminsTask().executeA();
		}
	}

	class AdminsTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("appid", Constants.PID);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.APP_ADMINS_URL));
			json = json == null ? null : json.optJSONObject("attachment");
			// A failed request, or an answer without an attachment or a list, returns null.
			return json == null ? null : json.optJSONArray("list");
		}

		@Override
		protected void onPostExecute(JSONArray list) {
			super.onPostExecute(list);
			// A null list adds nothing. Otherwise each nickname is appended in server order, and
			// by default ArrayAdapter.add refreshes the list.
			for (int i = 0; list != null && i < list.length(); i++) {
				adapter.add(list.optJSONObject(i).optString("nickname"));
			}
		}
	}
}
