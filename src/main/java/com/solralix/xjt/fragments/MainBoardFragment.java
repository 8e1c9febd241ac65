/*
 * Shows the main board: a scaled background, four region boards, a page button and a build-app
 * entry. onCreateView binds the views and starts GetSplashTask. It then sizes the layout in
 * createBg and requests the app list with GetAppListTask. When the list arrives, updateViews shows
 * each region whose list is non-empty, and its click goes through switchListener. GetSplashTask
 * fetches a page-button code and a build URL off the main thread into createGroupUrl, and
 * onPostExecute uses both to set up btnView and buildApp.
 */
package com.solralix.xjt.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solralix.local.AppConfig;
import com.solralix.local.UserNotifyTool;
import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.LoginHelper;
import com.solralix.xjt.MainBoardActivity;
import com.solralix.xjt.R;
import com.solralix.xjt.RecommendActivity;
import com.solralix.xjt.StubActivity;
import com.solralix.xjt.data.MainAppData;
import com.solralix.xjt.entity.AppInfo;
import com.solralix.xjt.http.AsyncTask;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;
import com.solralix.xjt.http.task.GetAppListTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainBoardFragment extends Fragment{

	private ImageView europeBoard;
	private ImageView japanBoard;
	private ImageView mainLandBoard;
	private ImageView hkTwBoard;
	private ImageView bgImage;
	private View secondLayout;
	private View firstLayout;
	private Button btnView;
	/**
	 * Set by newInstance or, failing that, taken from the host activity in onAttach; every region
	 * click is passed to it.
	 */
	private MainBoardActivity.SwitchListener switchListener;
	private View buildApp;
	/**
	 * Written by GetSplashTask in the background and read in its onPostExecute; an empty value
	 * keeps buildApp hidden.
	 */
	private String createGroupUrl="";




	/**
	 * Null until GetAppListTask delivers; updateViews and the region click handlers read it.
	 */
	MainAppData data;


	/**
	 * The bundle argument is ignored.
	 */
	public MainBoardFragment(Bundle bundle){

	}

	public MainBoardFragment(){
	}

	/**
	 * Sets switchListener, and every board click goes through it. After recreation the system
	 * builds the fragment with no arguments, and onAttach takes the activity's listener.
	 */
	public static MainBoardFragment newInstance(MainBoardActivity.SwitchListener switchListener){
		MainBoardFragment f=new MainBoardFragment(null);
		f.switchListener=switchListener;
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only fills a missing listener, so one given to newInstance wins; the host must be a
		// MainBoardActivity or the cast throws.
		if (switchListener == null) {
			switchListener = ((MainBoardActivity) activity).switchListener;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.main_board_fragment, null);
		bgImage=(ImageView) view.findViewById(R.id.main_board_bg);
		firstLayout=view.findViewById(R.id.first_layout);
		secondLayout=view.findViewById(R.id.second_layout);
		europeBoard=(ImageView) view.findViewById(R.id.oumei);
		japanBoard=(ImageView) view.findViewById(R.id.rihan);
		mainLandBoard=(ImageView) view.findViewById(R.id.mainland);
		hkTwBoard=(ImageView) view.findViewById(R.id.gang_tai);
		btnView=(Button)view.findViewById(R.id.game_page);
		buildApp=view.findViewById(R.id.build_app);
		new GetSplashTask(SolraLixDragonApp.app).executeA(null, null);

		createBg();

		request();

		return view;
	}


	/**
	 * Decodes the background and sizes the boards and button from its size. Scaling happens only
	 * when the screen has more pixels than the bitmap; otherwise all scales stay 1.0. Example: a
	 * 720x1280 bitmap on a 1080x2160 screen gives widthScale 1.5 and heightScale 1.6875, and scale
	 * takes the larger, 1.6875. The first row's top margin is then 1280*0.285*1.6875 = 615 px.
	 */
	private void createBg(){
		Bitmap bmp=BitmapFactory.decodeResource(SolraLixDragonApp.app.getResources(), R.drawable.main_board_bg);

		int height=bmp.getHeight();
		int width=bmp.getWidth();
		float scale=1.0f;
		float heightScale=1.0f;
		float widthScale=1.0f;

		if(SolraLixDragonApp.screenheight*SolraLixDragonApp.screenwidth>height*width){
			heightScale=(float)SolraLixDragonApp.screenheight/height;
			widthScale=(float)SolraLixDragonApp.screenwidth/width;
			if (heightScale>widthScale) {
				scale=heightScale;
			}else {
				scale=widthScale;
			}	
		}

		bgImage.setImageBitmap(bmp);

		Matrix matrix=new Matrix();
		// The background stretches by the separate per-axis scales. The four boards get the same
		// scales times 0.99, e.g. 1.5 becomes 1.485.
		matrix.postScale(widthScale, heightScale);
		bgImage.setImageMatrix(matrix);
		matrix.postScale(0.99f, 0.99f);
		europeBoard.setImageMatrix(matrix);
		japanBoard.setImageMatrix(matrix);
		mainLandBoard.setImageMatrix(matrix);
		hkTwBoard.setImageMatrix(matrix);

		// Margins are fractions of the bitmap's size times the single scale, so they follow the
		// taller fit.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) firstLayout.getLayoutParams();
		params.topMargin=(int) (height*0.285*scale);
		params=(RelativeLayout.LayoutParams) japanBoard.getLayoutParams();
		params.leftMargin=(int) (width*0.39*scale);
		params=(RelativeLayout.LayoutParams) secondLayout.getLayoutParams();
		params.leftMargin=(int) (width*0.187*scale);

		params=(RelativeLayout.LayoutParams) btnView.getLayoutParams();
		params.topMargin=(int) (height*0.715*scale);
		// The button size uses the per-axis scales instead: 720*0.1875*1.5 = 202 px wide in the
		// example above.
		btnView.setWidth((int) (width*0.1875*widthScale));
		btnView.setHeight((int) (height*0.1408*heightScale));



	}

	private GetAppListTask mTask;
	private void request(){

		mTask=new GetAppListTask(new GetAppListTask.AppListListener() {

			@Override
			public void onPostAppData(MainAppData data) {
				MainBoardFragment.this.data=data;
				updateViews();
			}

			@Override
			public void onError() {
				Toast.makeText(SolraLixDragonApp.app, "", Toast.LENGTH_SHORT).show();
			}
		});
		mTask.executeA(null,null);

	}




	private void updateViews(){
		// A board is shown and made clickable only when its list has entries; an empty list leaves
		// that board as the layout set it.
		if (data.getEuropeList().size()>0) {
			europeBoard.setVisibility(View.VISIBLE);
			europeBoard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startDetailAppList("欧美",data.getEuropeList());
				}
			});
		}
		if (data.getHkTwList().size()>0) {
			hkTwBoard.setVisibility(View.VISIBLE);
			hkTwBoard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startDetailAppList("港台",data.getHkTwList());
				}
			});
		}
		if (data.getJapanList().size()>0) {
			japanBoard.setVisibility(View.VISIBLE);
			japanBoard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startDetailAppList("日韩",data.getJapanList());
				}
			});
		}
		if (data.getMainLandList().size()>0) {
			mainLandBoard.setVisibility(View.VISIBLE);
			mainLandBoard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startDetailAppList("内地",data.getMainLandList());
				}
			});
		}
	}



	/**
	 * The tag is the region label shown for the list; the switch itself is done by the listener.
	 */
	private void startDetailAppList(String tag,ArrayList<AppInfo>applist){
		switchListener.switchFragment(tag, applist);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}




	/**
	 * Fetches the splash settings in the background. The returned code drives btnView, and
	 * buildAppUrl, stored in createGroupUrl, drives buildApp.
	 */
	public class GetSplashTask extends AsyncTask<Object, Void, Integer>{
		Context context;
		public GetSplashTask(Context context) {
			this.context=context;
		}
		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			// Null or 0 hides the button. 1 and 2 set its label and target. Any other non-zero
			// code shows it with the layout's text and a click that starts nothing.
			if(result!=null&&result!=0){
				btnView.setVisibility(View.VISIBLE);
				if(result==1){
					btnView.setText("游戏");
				}
				if(result==2){
					btnView.setText("发现");
				}
				btnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(result==1){
							Intent intent = new Intent(getActivity(), RecommendActivity.class);
							intent.putExtra("url", Constants.GAME_GET_URL);
							intent.putExtra("title", R.string.ranking);
							intent.putExtra("titlecolor", "#393c44");
							MainBoardFragment.this.startActivity(intent);
						}
						// Opens StubActivity hosting FindFragment with an empty bundle, then
						// updates the find count through UserNotifyTool.
						if(result==2){
							Intent intent = new Intent(getActivity(), StubActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", FindFragment.class);
							MainBoardFragment.this.startActivity(intent);
							UserNotifyTool.updateFindNums();
						}
					}
				});
				
			}else{
				btnView.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(createGroupUrl)){
				buildApp.setVisibility(View.GONE);
			}
			else{
				buildApp.setVisibility(View.VISIBLE);
				buildApp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The RecommendActivity launch is handed to LoginHelper.login as its
						// callback instead of being started directly.
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), RecommendActivity.class);
								intent.putExtra("url", createGroupUrl);
								intent.putExtra("title", "开团");
								intent.putExtra("titlecolor", "#393c44");
								MainBoardFragment.this.startActivity(intent);
							}
						});
					}
				});
			}
		}
		protected Integer doInBackground(Object... params) {
			return getSplash();
		}
		/**
		 * Sends pid and name to MAIN_APP_GETSPLASH and reads initPageButton and buildAppUrl from
		 * "attachment". With no response or no attachment it returns 0 and leaves createGroupUrl
		 * unchanged. A missing buildAppUrl becomes an empty string through optString.
		 */
		private Integer getSplash(){
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.MAIN_APP_GETSPLASH;
			paras.put("pid", AppConfig.DEFAULT_APPID);
			paras.put("name", Constants.NAME);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url));
			System.out.println(json);
			int initPageBtn = 0;
			if(json!=null){
				 json = json.optJSONObject("attachment");
			}
			if(json!=null){
				 initPageBtn = json.optInt("initPageButton");
				 createGroupUrl = json.optString("buildAppUrl");
			}
			return initPageBtn;
		}

	}

}
