/*
 * Shows a timeline list for one WebTab, under a header with a background image, a circle image, a
 * fan count and a sign-in block. Pages are loaded with GetPagesTask into the task and datas fields
 * of the base class. onCreate loads the first page with "0", pull-to-refresh and refresh() reload
 * from "0", and scrolling to the end loads the page after the last item's id. updateUI then
 * notifies the adapter and ends the refresh indicator. Three receivers registered in onCreate and
 * unregistered in onDestroy keep the fan count, the sign-in state and per-row counts current. A
 * sign-in tap goes through LoginHelper.login, then either opens a web page or runs SignTask.
 */
package com.solralix.xjt.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.LoginHelper;
import com.solralix.xjt.R;
import com.solralix.xjt.RecommendActivity;
import com.solralix.xjt.UserListAcitvity;
import com.solralix.xjt.adapter.TimeLineAdapter;
import com.solralix.xjt.data.Sign;
import com.solralix.xjt.entity.WebTab;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.task.SignTask;
import com.solralix.xjt.utils.dLog;
import com.squareup.picasso.Picasso;

public class BoardFragment extends SquareBaseFragment {

	public static String TAG = "BoardFragment";

	private PullToRefreshListView refreshListView;

	/**
	 * Sent with the app-wide sendBroadcast and received by signReceiver, which is registered on
	 * the activity.
	 */
	public static final String SIGN_ACTION = "com.solralix.xjt.signaction";
	private View sign;
	private View headerView;
	private TextView fansNum;

	private ListView listView;

	private TimeLineAdapter adapter;

	/**
	 * Delivered only through LocalBroadcastManager, with the extras "index", "c_count" and
	 * "f_count".
	 */
	public static final String UPDATE_LOCAL_ACTION = "com.solralix.updatelocal.data";
	private WebTab webTab;

	private String circleImageUrl;
	private String titleImageUrl;
	private ImageView titleBgImage;
	private ImageView titleCircleImage;
	/**
	 * Sent back as clear.top.bubble.index in the broadcast made on pull-to-refresh.
	 */
	private int onActivityIndex;
	private TextView signTxt, signStatus, signRank;

	SignTask mTask;
	/**
	 * Only status 200 counts. setSign runs before the user fields change, so it still reads the
	 * old state; the SIGN_ACTION broadcast then reaches signReceiver, which calls setSign again
	 * with the new values.
	 */
	SignTask.SignResult signResult = new SignTask.SignResult() {
		
		@Override
		public void signResult(Sign sign) {
			if (sign.getSignStatus() == 200) {
				setSign();
				SolraLixDragonApp.user.setLoved(true);
				SolraLixDragonApp.user.setLovedays(sign.getLoveCount());
				SolraLixDragonApp.user.setLoveRank(sign.getLoveRank());
				SolraLixDragonApp.app.sendBroadcast(new Intent(SIGN_ACTION));
			}
			
		}
	};

	/**
	 * data must be non-null. It is kept as the arguments and also copied into fields, because
	 * onCreate reads the fields and falls back to saved state only when webTab is null.
	 */
	public static BoardFragment newInstance(Bundle data) {
		BoardFragment f = new BoardFragment();
		f.setArguments(data);
		f.webTab = (WebTab) data.getSerializable("webtab");
		f.circleImageUrl = data.getString("circleImageUrl");
		f.titleImageUrl = data.getString("titleImageUrl");
		f.onActivityIndex = data.getInt("index");
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when newInstance has not filled the fields; webTab must be non-null after
		// this, because the load below dereferences it.
		if (savedInstanceState != null && webTab == null) {
			webTab = (WebTab) savedInstanceState.getSerializable("webtab");
			circleImageUrl = savedInstanceState.getString("circleImageUrl");
			titleImageUrl = savedInstanceState.getString("titleImageUrl");
			onActivityIndex = savedInstanceState.getInt("index");
		}

		// The first page starts loading in onCreate, before any view exists, with "0" as the start
		// id.
		task = new GetPagesTask(webTab.getName(), "0", true, 20, true);
		task.execute(null, null);

		// The two activity receivers and the local one must match the three unregistrations in
		// onDestroy.
		getActivity().registerReceiver(fansNumReceiver,
				new IntentFilter(SolraLixDragonApp.FANSNUM_ACTION));
		getActivity().registerReceiver(signReceiver,
				new IntentFilter(SIGN_ACTION));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
				.registerReceiver(updateLocalDataReceiver,
						new IntentFilter(UPDATE_LOCAL_ACTION));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putSerializable("webtab", webTab);
			outState.putString("circleImageUrl", circleImageUrl);
			outState.putString("titleImageUrl", titleImageUrl);
			outState.putInt("index", onActivityIndex);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.board_frag, null);

		refreshListView = (PullToRefreshListView)view.findViewById(R.id.timeline_listview);
		listView   = refreshListView.getRefreshableView();
		
		headerView = inflater.inflate(R.layout.time_line_header, null);
		

		// The header is added before initListViewStyle calls setAdapter, an order ListView
		// requires on older platform versions.
		listView.setHeaderDividersEnabled(true);
		listView.addHeaderView(headerView);
		
		titleBgImage = (ImageView) headerView.findViewById(R.id.star_title_image);
		titleCircleImage = (ImageView) headerView.findViewById(R.id.center_img);
		fansNum = (TextView) headerView.findViewById(R.id.fans_num);
		

		sign = headerView.findViewById(R.id.go_sign);
		signTxt = (TextView) headerView.findViewById(R.id.sign_text);
		signStatus = (TextView) headerView.findViewById(R.id.sign_status);
		signRank = (TextView) headerView.findViewById(R.id.sign_num);
		sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (SolraLixDragonApp.user.isLoved()) {
							Intent intent =new Intent(getActivity(),RecommendActivity.class);
							intent.putExtra("url", Constants.SIGN_WEB_URL+"?appid="+Constants.PID+"&uid="+SolraLixDragonApp.user.getId()+"&token="+SolraLixDragonApp.token+"&pname="+Constants.PACKAGENAME);
							intent.putExtra("title", SolraLixDragonApp.app.getString(R.string.re_signin));
							startActivity(intent);
						} else {
							mTask = new SignTask(getActivity(),signResult);
							mTask.executeA(null,null);
						}

					}
				});

			}
		});
		// Called on every view creation so the header matches the current user state.
		setSign();
		titleCircleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent it = new Intent(getActivity(), UserListAcitvity.class);
				it.putExtra("from", "app_admins");
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				System.gc();// 回收资源

			}
		});

		// Below 1 fan the ":$var" marker is removed; otherwise it becomes ":" plus the count, e.g.
		// ":5" for 5 fans.
		if (SolraLixDragonApp.fansNum < 1) {
			fansNum.setText(getActivity().getString(R.string.fans_num)
					.replace(":$var", ""));
		} else {
			fansNum.setText(getActivity()
					.getString(R.string.fans_num)
					.replace(":$var", ":" + SolraLixDragonApp.fansNum));
		}
		// Images load only when a URL was supplied; otherwise the layout's own drawables stay.
		if (!TextUtils.isEmpty(circleImageUrl)) {
			Picasso.with(SolraLixDragonApp.app).load(circleImageUrl)
					.placeholder(R.drawable.default_user).into(titleCircleImage);
		}

		if (!TextUtils.isEmpty(titleImageUrl)) {
			Picasso.with(SolraLixDragonApp.app).load(titleImageUrl)
					.into(titleBgImage);
		}
		initListViewStyle();
		return view;
	}

	private void initListViewStyle() {
		adapter = new TimeLineAdapter(datas, getActivity(),
				false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				dLog.i(TAG, "tag:" + webTab.getTagtype());

				// A refresh restarts from "0" and broadcasts "refreshAction" with this tab's index
				// and a true clear_top_bubble_key flag.
				task = new GetPagesTask(webTab.getName(), "0", true);
				task.executeA(null, null);
				Intent intent = new Intent("refreshAction");
				intent.putExtra("clear.top.bubble.index", onActivityIndex);
				intent.putExtra("clear_top_bubble_key", true);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
						.sendBroadcast(intent);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int pos = listView.getLastVisiblePosition();// 得到最后显示的视图的位置
					int total = listView.getCount();
					int firDisPos = listView.getFirstVisiblePosition();
					// Loads more only when scrolling has stopped, the first visible row is past 1,
					// the last row is visible and no task is running. For example, when getCount
					// is 22 the last visible position must be 21. The next page starts after the
					// last item's id.
					if (firDisPos > 1 && pos == total - 1
							&& task.getStatus() != AsyncTask.Status.RUNNING) {
						task = new GetPagesTask(webTab.getName(), datas.get(
								datas.size() - 1).getId(), false, 20, false);
						task.executeA(null, null);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends any pull-to-refresh indicator so it is not left running on a rebuilt view.
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("clr");
		getActivity().unregisterReceiver(fansNumReceiver);
		getActivity().unregisterReceiver(signReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
				.unregisterReceiver(updateLocalDataReceiver);
		// Only a running task is cancelled; setAct receives the activity before the cancel.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
			task = null;
		}

	}

	private BroadcastReceiver updateLocalDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// -1 means the index extra is missing; indexes outside datas are ignored.
			int index = intent.getIntExtra("index", -1);
			if (index != -1 && index < datas.size()) {
				int commentCount = intent.getIntExtra("c_count", 0);
				datas.get(index).setCommentCount(commentCount);
				int flowerCount = intent.getIntExtra("f_count", 0);
				// The flower count is applied only when it grows. The current user then moves to
				// the front of the supporters list. If the user is already in the list, the entry
				// is removed and re-added, so a count of 3 stays 3. If not, the count rises by
				// one. With a count of 0, the user is added and the count becomes 1.
				if (flowerCount > datas.get(index).getUpCount()) {
					datas.get(index).setUpCount(flowerCount);
					if (datas.get(index).getSupporterCount() != 0) {
						int uIndex = -1;
						for (int i = 0; i < datas.get(index)
								.getLastSupportUsers().size(); i++) {
							if (datas
									.get(index)
									.getLastSupportUsers()
									.get(i)
									.getId()
									.equals(SolraLixDragonApp.user.getId())) {
								uIndex = i;
								break;
							}
						}
						if (uIndex != -1) {
							datas.get(index).getLastSupportUsers()
									.remove(uIndex);
						} else {
							datas.get(index).setSupporterCount(
									datas.get(index).getSupporterCount() + 1);
						}
						datas.get(index).getLastSupportUsers()
								.add(0, SolraLixDragonApp.user);
					} else {
						datas.get(index).getLastSupportUsers()
								.add(0, SolraLixDragonApp.user);
						datas.get(index).setSupporterCount(
								datas.get(index).getSupporterCount() + 1);
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private BroadcastReceiver fansNumReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same rule as in onCreateView: below 1 the marker is removed, otherwise ":" plus the
			// count.
			if (SolraLixDragonApp.fansNum < 1) {
				fansNum.setText(getActivity().getString(R.string.fans_num)
						.replace(":$var", ""));
			} else {
				fansNum.setText(getActivity()
						.getString(R.string.fans_num)
						.replace(":$var", ":" + SolraLixDragonApp.fansNum));
			}
		}
	};
	private BroadcastReceiver signReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setSign();

		}
	};

	/**
	 * The numeric rank is shown only from 1 to 999; 0, out-of-range values and values such as 1000
	 * show the hint text. In the signed-in branch the text set first is always replaced by the
	 * if/else that follows.
	 */
	private void setSign() {
		if (SolraLixDragonApp.user.isLoved()) {
			signTxt.setText(R.string.had_signin);
			signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
			signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol) + SolraLixDragonApp.user.getLoveRank());
			if (SolraLixDragonApp.user.getLoveRank() == 0||SolraLixDragonApp.user.getLoveRank() > 999) {
				signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol) + SolraLixDragonApp.app.getString(R.string.thounand_rank_hint));
			}else {
				signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol) + SolraLixDragonApp.user.getLoveRank());
			}
			
		} else {
			signTxt.setText(R.string.signin);
			signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
			if (SolraLixDragonApp.user.getLoveRank() < 1 || SolraLixDragonApp.user.getLoveRank() > 999) {
				signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol) + SolraLixDragonApp.app.getString(R.string.thounand_rank_hint));
			}else {
				signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol) + SolraLixDragonApp.user.getLoveRank());
			}
		}
	}

	@Override
	public void updateUI(boolean isWithData) {
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void refresh() {
		dLog.i(TAG, "tag:" + webTab.getTagtype());

		task = new GetPagesTask(webTab.getName(), "0", true);
		task.executeA(null, null);
		
		
	}

}
