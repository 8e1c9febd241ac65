/*
 * Lets the user enter an inviter's ID to claim invite points. The Bundle constructor fills
 * inviteRank, and onCreateView uses it for the reward texts. A tap on the button starts an
 * InviteTask that sends the session fields and the typed ID to INVITE_URL in the background.
 * onPostExecute turns the returned status into a toast. On success it broadcasts a user-info
 * refresh and an input-hide action, then finishes the host activity. The task field holds the one
 * live request, which a new tap or onDestroyView cancels.
 */
package com.solralix.xjt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.R;
import com.solralix.xjt.entity.InviteRank;
import com.solralix.xjt.http.AsyncTask;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class InviteInputFragment extends Fragment{

	TextView inviteDesc,inviteBtn,inviteNote;
	EditText inviteInput;
	InviteRank inviteRank;
	InviteTask task;

	/**
	 * Reads the "invite" entry; with the no-arg constructor inviteRank stays null, so the
	 * description and note keep their layout text.
	 */
	public InviteInputFragment(Bundle bundle) {
		inviteRank=(InviteRank) bundle.getSerializable("invite");
	}
	public InviteInputFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.input_invite, null);
		inviteDesc=(TextView) view.findViewById(R.id.invite_desc);
		inviteBtn=(TextView) view.findViewById(R.id.invite_btn);
		inviteNote=(TextView) view.findViewById(R.id.invite_note_text);
		inviteInput=(EditText) view.findViewById(R.id.invite_id_text);
		if (inviteRank!=null) {
			inviteDesc.setText("您的邀请人将获得"+inviteRank.getInviteScore()+"您也将获得"+inviteRank.getInvitedScore()+"积分");
			inviteNote.setText("注:新用户获取积分请在"+inviteRank.getExpireDay()+"天内领取");
		}


		inviteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only empty input is refused here; any other text, digits or not, goes to the
				// server as iuid.
				if (inviteInput.getText().toString().length()==0) {
					Toast.makeText(SolraLixDragonApp.app, "请先输入ID,只能是数字", Toast.LENGTH_SHORT).show();
				}else {
					// A repeat tap cancels the earlier task before the field is replaced, so only
					// the newest request is held.
					if (task!=null) {
						task.cancel(true);
					}
					task=new InviteTask();
					task.execute(null,null);
				}
			}
		});
		return view;
	}




	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelled here because onPostExecute touches the button and calls
		// getActivity().finish().
		if (task!=null) {
			task.cancel(true);
		}
	}




	class InviteTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String>paras=new HashMap<String, String>();
			String url=Constants.INVITE_URL;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("iuid", inviteInput.getText().toString());
			paras.put("mkey", SolraLixDragonApp.imsi);
			JSONObject json=ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			// A missing response returns 0, and a response without "status" also gives 0 through
			// optInt; both fall to the default branch of onPostExecute.
			if (json!=null) {
				return json.optInt("status");
			}
			return 0;
		}



		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 200 is success; 400 to 405 each show their own error toast, and anything else,
			// including 0, is treated as a failed connection.
			switch (result) {
			case 200:
				Toast.makeText(SolraLixDragonApp.app, "获取积分成功!", Toast.LENGTH_SHORT).show();
				// Hiding the button blocks a second claim while the activity is closing.
				if(inviteBtn!=null)inviteBtn.setVisibility(View.GONE);
				// Sends the user-info refresh first, then the hide-input action, on the app-wide
				// local broadcast manager, before the activity closes.
				Intent intent=new Intent(SolraLixDragonApp.UPDATE_USERINFO_ACTION); 
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent("com.solralix.xjt.hide_input_action"));
				getActivity().finish();
				break;
			case 400:
				Toast.makeText(SolraLixDragonApp.app, "非法ID!", Toast.LENGTH_SHORT).show();
				break;
			case 401:
				Toast.makeText(SolraLixDragonApp.app, "没有此ID!", Toast.LENGTH_SHORT).show();
				break;
			case 402:
				Toast.makeText(SolraLixDragonApp.app, "不能自己邀请自己!", Toast.LENGTH_SHORT).show();
				break;
			case 403:
				Toast.makeText(SolraLixDragonApp.app, "已经获取过积分!", Toast.LENGTH_SHORT).show();
				break;
			case 405:
				Toast.makeText(SolraLixDragonApp.app, "您是老用户，不能获取积分!", Toast.LENGTH_SHORT).show();
				break;

			default:
				Toast.makeText(SolraLixDragonApp.app, "连接服务器失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}


}
