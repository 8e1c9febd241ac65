/*
 * Shows a titled list of apps taken from a supplied list and, when a row is tapped, makes that app
 * the current one, opens SquareActivity and finishes the host activity. The tag and appList fields
 * come from newInstance or the constructor bundle, and are saved and restored under the "tag" and
 * "app_list" keys when the fragment is recreated. A tap branches on the user's registration flag.
 * If it is nonzero, SwitchAppTask asks the server to switch, then saves the new ids and reloads
 * user info in the background before moving on. If it is zero, the ids are saved locally at once.
 * The shared dialog field covers the switch and is dismissed by the task or when the view is
 * destroyed.
 */
package com.solralix.xjt.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.local.AppConfig;
import com.solralix.local.UserInfoSp;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.R;
import com.solralix.xjt.SquareActivity;
import com.solralix.xjt.entity.AppInfo;
import com.solralix.xjt.http.AsyncTask;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;
import com.solralix.xjt.utils.DialogMag;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class BoardDetailListFragment extends Fragment{

	/**
	 * Read directly by the adapter and by saved state; may be null, in which case the list shows
	 * no rows.
	 */
	List<AppInfo> appList;
	XListView appListView;
	String tag;

	/**
	 * Delegates with null, so both fields stay null until newInstance or onCreate fills them.
	 */
	public BoardDetailListFragment(){
		this(null);
	}

	public BoardDetailListFragment(Bundle b){
		if(null != b){
			tag = b.getString("tag");
			appList = (ArrayList<AppInfo>)b.getSerializable("app_list");
		}
		
	}
	
	/**
	 * Sets the fields directly rather than as arguments, so they survive recreation only through
	 * onSaveInstanceState.
	 */
	public static BoardDetailListFragment newInstance(String title, List<AppInfo> appList){
		BoardDetailListFragment cf = new BoardDetailListFragment(null);
		cf.tag = title;
		cf.appList = appList;
		return cf;
	}
	
	/**
	 * After recreation the system builds the fragment with no arguments, so the fields come from
	 * saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when newInstance has not already filled this instance.
		if (savedInstanceState != null && appList == null) {
			tag = savedInstanceState.getString("tag");
			appList = (ArrayList<AppInfo>)savedInstanceState.getSerializable("app_list");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tag", tag);
		// The list must be an ArrayList or null, because it is cast before being stored.
		outState.putSerializable("app_list", (ArrayList<AppInfo>) appList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.board_detail_fragment, null);
		appListView = (XListView)v.findViewById(R.id.app_listview);
		// Both pull gestures are off because every row comes from appList and nothing is fetched
		// here.
		appListView.setPullLoadEnable(false);
		appListView.setPullRefreshEnable(false);
		// Clicks are handled on each row view rather than through item positions, so this header's
		// shift of list positions does not change which AppInfo a tap uses.
		TextView tv = new TextView(SolraLixDragonApp.app);
		tv.setText(tag);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(55, 55, 20, 0);
		tv.setTextSize(22);
		tv.setBackgroundResource(R.drawable.main_board_header);
		appListView.addHeaderView(tv);
		appListView.setAdapter(new AppAdapter());
		return v;
	}
	
   /**
    * Shared by SwitchAppTask and onDestroyView; null means no loading dialog is held.
    */
   Dialog dialog;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissed here so a dialog left by a switch still running does not outlive the view.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	class AppAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return appList == null? 0 :appList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the AppInfo; getView reads appList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given, finding its child views once and keeping them in the
			// Holder stored as the view's tag.
			Holder holder = null ;
			if(convertView == null){
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.board_detail_app_item, null);
				holder = new Holder();
				holder.appCover = (ImageView)convertView.findViewById(R.id.app_cover);
				holder.appIcon = (ImageView)convertView.findViewById(R.id.app_icon);
				holder.coverLine = (ImageView)convertView.findViewById(R.id.right_line);
				holder.appName = (TextView)convertView.findViewById(R.id.app_name);
				convertView.setTag(holder);
				
			}else{
				holder = (Holder)convertView.getTag();
			}
			final AppInfo app = appList.get(position);
			
			// The cover is requested square at screenwidth/2.3, e.g. (int)(1080/2.3) = 469 px on a
			// 1080 px wide screen.
			Picasso.with(SolraLixDragonApp.app)
			.load(MiLaUtil.getPictureUrl(app.getAppCover(), (int)(SolraLixDragonApp.screenwidth/2.3), (int)(SolraLixDragonApp.screenwidth/2.3), 2, 80, "jpg"))
			.placeholder(R.drawable.loadingimage)
			.into(holder.appCover);
			
			
			Picasso.with(SolraLixDragonApp.app)
			.load(MiLaUtil.getOrigImageUrl(app.getAppIcon()))
			.placeholder(R.drawable.loadingimage)
			.into(holder.appIcon);

			holder.appName.setText(app.getAppName());
			
			holder.appName.getLayoutParams().width = (int) (SolraLixDragonApp.screenwidth/2.2);
			holder.appCover.getLayoutParams().height = (int) (SolraLixDragonApp.screenwidth/2.9);
			holder.appCover.getLayoutParams().width = (int) (SolraLixDragonApp.screenwidth/2.5);
			holder.coverLine.getLayoutParams().height = (int) (SolraLixDragonApp.screenwidth/2.9);
			holder.appIcon.getLayoutParams().width = SolraLixDragonApp.screenwidth/7;
			holder.appIcon.getLayoutParams().height = SolraLixDragonApp.screenwidth/7;
			// A new listener replaces the old one on each bind, so a reused row always acts on the
			// app it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SolraLixDragonApp.user.getHasRegist() != 0) {
						(new SwitchAppTask(app)).executeA(null,null);
					}else{
						// The app is updated and the ids saved before SquareActivity starts, so
						// the new screen sees the chosen app.
						SolraLixDragonApp.updateApp(String.valueOf(app.getPid()));
						AppConfig.setLastIds(String.valueOf(app.getPid()), String.valueOf(app.getSid()));
						Intent intent = new Intent(getActivity(), SquareActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
					
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Runs synchronously and is called only from doInBackground. If the response is null or has no
	 * "attachment" object, the global user is left unchanged; otherwise the user is filled and the
	 * account info is persisted.
	 */
	private void updateUserInfo() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.USERINFO;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("hmtfs", "300-200,300-150,300-150");
		paras.put("appid", Constants.PID);
		paras.put("guid", SolraLixDragonApp.myuserid);

		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		if (json != null) {
			JSONObject obj = json.optJSONObject("attachment");
			if (obj != null) {
				SolraLixDragonApp.user.fillThis(obj);
				UserInfoSp.updateAccountInfo();
			}
		}
	}
	
	/**
	 * Runs the switch in three steps: show the dialog, call the server off the main thread, then
	 * dismiss the dialog and either show a toast or open SquareActivity.
	 */
	class SwitchAppTask extends
			AsyncTask<Void, Void, Boolean> {

		private AppInfo appInfo;

		public SwitchAppTask(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is handled, on both success and failure.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (!result) {
				Toast.makeText(SolraLixDragonApp.app,
						R.string.get_appdate_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// The fragment may be detached by the time the request ends; in that case nothing
				// is started.
				if (getActivity() != null) {
					Intent intent = new Intent(
							getActivity(),
							SquareActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses a dialog that is already built instead of stacking a second one.
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(
						getActivity(),
						SolraLixDragonApp.app
								.getString(R.string.prompt),
						SolraLixDragonApp.app
								.getString(R.string.loading));
			}
			dialog.show();

		}

		@Override
		protected Boolean doInBackground(
				Void... params) {
			// Stays false on a null response or any status other than 200, which leads to the
			// error toast.
			Boolean success = false;
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.APP_SWITCH_URL;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			// sid and appid are the last saved ids, that is, the current app; tosid and toappid
			// are the target app.
			paras.put("sid",AppConfig.getLastSid());
			paras.put("tosid", String.valueOf(appInfo.getSid()));
			paras.put("appid",AppConfig.getLastAppId());
			paras.put("toappid",  String.valueOf(appInfo.getPid()));
			paras.put("type", String.valueOf(Constants.LOGIN_TYPE));
			JSONObject json = ServerStub
					.JSONRequest(
							ServerStub
									.buildMainURL(
											paras,
											url), false);
			if (null != json) {
				int status = json.optInt("status");
				// Local ids change only after the server confirms the switch, and user info is
				// then reloaded for the new app.
				if (status == 200) {
					success = true;
					SolraLixDragonApp
							.updateApp(String
									.valueOf(appInfo
											.getPid()));
					AppConfig
							.setLastIds(

									String.valueOf(appInfo
											.getPid()),
									String.valueOf(appInfo
											.getSid()));
					updateUserInfo();
				}
			}
			return success;
		}

	}
	
	class Holder{
		ImageView appIcon;
		ImageView appCover;
		ImageView coverLine;
		TextView appName;
	}
}
