/*
 * Shows a waiting dialog and sends the user's uid and token with the current app's appid and sid
 * to Constants.SIGN_URL. It then builds a Sign from the answer, and the dialog is closed before
 * the listener runs.
 */
package com.solralix.xjt.http.task;

import android.app.Activity;
import android.app.Dialog;

import com.solralix.xjt.R;
import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.data.Sign;
import com.solralix.xjt.http.AsyncTask;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;
import com.solralix.xjt.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Signs the user in to the current app for today. The listener gets the server's status with the
 * days and rank; a failed request reaches no listener.
 */
public class SignTask extends AsyncTask<Object, Void, Sign> {

	public interface SignResult {
		void signResult(Sign sign);
	}

	private Activity activity;
	private SignResult result;
	private Dialog waiting;

	/**
	 * activity must be non-null, since onPreExecute builds the dialog from it.
	 */
	public SignTask(Activity activity, SignResult result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		waiting = DialogMag.buildDialog2(activity, activity.getString(R.string.prompt), activity.getString(R.string.waiting));
		waiting.show();
	}

	@Override
	protected Sign doInBackground(Object... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("sid", Constants.SID);
		// A failed request broadcasts the failure toast and yields null.
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.SIGN_URL), true, false);
		if (json == null) {
			return null;
		}
		JSONObject attachment = json.optJSONObject("attachment");
		// The status comes from the top level of the answer, the days and rank from "attachment";
		// without an attachment they are never set.
		Sign sign = new Sign(json.optInt("status"));
		if (attachment != null) {
			sign.setLoveCount(attachment.optInt("lovedays"));
			sign.setLoveRank(attachment.optInt("loverank"));
		}
		return sign;
	}

	@Override
	protected void onPostExecute(Sign sign) {
		super.onPostExecute(sign);
		// Also runs for a null result, so the dialog closes whether or not the request worked.
		waiting.dismiss();
		if (sign != null) {
			result.signResult(sign);
		}
	}
}
