/*
 * Sets up process-wide state when the application starts and keeps it in public static fields that
 * the rest of the app reads and writes directly. onCreate stores the instance in app, then
 * setAppData reads manifest metadata, chooses the server base URLs, measures the screen, probes
 * the CPU on a background thread, loads the stored account, and registers a guest account when
 * none exists. Receivers for toasts, notifications and user-info refreshes are registered after
 * that. Static helpers call the server for update info, fan counts, rights, location, user info
 * and social keys, mostly on ad-hoc threads, and write the results back into these shared fields
 * and into Constants. The logout and app-switch helpers clear the related caches and broadcast
 * refresh intents.
 */
package com.solralix.xjt;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.solralix.local.AppConfig;
import com.solralix.local.LockScreenSp;
import com.solralix.local.SkinSp;
import com.solralix.local.UpdateVersionSp;
import com.solralix.local.UserInfoSp;
import com.solralix.local.UserNotifyTool;
import com.solralix.location.LocationHelper;
import com.solralix.location.LocationInfo;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.service.DownloadMotionThread;
import com.solralix.xjt.db.DbOperator;
import com.solralix.xjt.download.DownloadManager;
import com.solralix.xjt.download.IGDialogDownloadNoBackground;
import com.solralix.xjt.entity.AdminInfo;
import com.solralix.xjt.entity.AsyncRes;
import com.solralix.xjt.entity.CheckNew;
import com.solralix.xjt.entity.Fans;
import com.solralix.xjt.entity.FtangTagItem;
import com.solralix.xjt.entity.Market;
import com.solralix.xjt.entity.PushAd;
import com.solralix.xjt.entity.ShowUserInfo;
import com.solralix.xjt.entity.StorePrice;
import com.solralix.xjt.entity.Version;
import com.solralix.xjt.entity.WebTab;
import com.solralix.xjt.fragments.BoardFragment;
import com.solralix.xjt.fragments.GroupListFragment;
import com.solralix.xjt.fragments.PrivateLetterFragment;
import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;
import com.solralix.xjt.service.UploadDeamonService;
import com.solralix.xjt.utils.DialogMag;
import com.solralix.xjt.utils.ExecShell;
import com.solralix.xjt.utils.ResHandler;
import com.solralix.xjt.utils.Utils;
import com.solralix.xjt.utils.dLog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolraLixDragonApp extends Application {
	public static final String TAG = "SolraLixDragonApp";
	public static final String UPDATE_USERINFO_ACTION = "com.solralix.update.userinfo.action";
	/**
	 * Guest or logged-in user id. It stays empty until UserInfoSp.initAccount or RegTask fills it,
	 * and clearUserInfo resets it to empty.
	 */
	public static String myuserid="";
	public static String token="";
	/**
	 * Token taken from the splash response and sent with the fan-count request in getFans.
	 */
	public static String producttoken="";
	public static ShowUserInfo user=new ShowUserInfo();
	/**
	 * Always the shorter side after initScreenSize swaps the values. The 480x800 defaults apply
	 * only until onCreate runs.
	 */
	public static int screenwidth=480;
	public static int screenheight=800;
	public static Version version;
	public static CheckNew checknew=new CheckNew();
	public static String latitude="";
	public static String longitude="";
	/**
	 * Assigned first in onCreate. Every static helper reaches resources, assets and system
	 * services through it, so none of them may run before onCreate.
	 */
	public static SolraLixDragonApp app;
	/**
	 * deviceDataThread rewrites this to 5, 6 or 7. The value 7 survives only when a Features line
	 * lists neon. The default of 7 holds until that thread finishes.
	 */
	public static int CpuArmVer=7;
	public static long fansNum=0;
	/**
	 * Collects the Processor and Features lines read from /proc/cpuinfo, each followed by a space.
	 */
	public static String cpuinfo="";
	
	/**
	 * After initUserInfo this is never empty. It falls back to imei and then to the current time
	 * plus a random number.
	 */
	public static String imsi;
	public static String imei;
	
	public static final int SIGN_ACTION = 1;
	
	public static  boolean isLePhone = false;
	public static  boolean isMeizu = false;
	/**
	 * The display's scaledDensity, copied in initScreenSize.
	 */
	public static float scalex;
	public static float scaleHeight;
	public static String iconUrl;
	public static String bgUrl;
	public static IWXAPI api;
	public static boolean bind;
	public static Bitmap bOptions1;
	public static Bitmap bOptions2;
	public static Bitmap bOptions3;
	
	public static boolean isDialogShow = false;
	public static boolean isAppImgLock = false;
	
	public static String splash="10";
	/**
	 * Emptied by clearNewsInfo whenever switchAppAction runs.
	 */
	public static HashMap<String, Integer> unreadNewsCount = new HashMap<String, Integer>();
	public static HashMap<Long,ArrayList<WebTab>> tabmap = new HashMap<Long, ArrayList<WebTab>>();
	public static ArrayList<WebTab> tabs = new ArrayList<WebTab>();
	public static HashMap<String,WebTab> tabNameMap = new HashMap<String, WebTab>();
	
	public static int DEFAULT_MUSIC_ICON_SIZE = 60;
	public static int DEFAULT_MUSIC_BG_SIZE = 75;
	public static String SHOP_URL = "";
	public static String QQNUM = "";
	public static String STARSINAUID = "";
	public static String STARSINANAME = "";
	public static String FRIENDLYLINK = "";
	public static String TAG_PHOTO_NAME = "";
	public static String SCOREROLEURL = "";
	public static String SINANICK = "";
	
	public static String VITASRULE = "";
	public static boolean ispad = false;
	
	public static String qrcode = "";
	
	public static int ADMIN = 1;
	public static boolean isAdmin = true;
	public static String[] WebNames;
	public static String[] ShowNames={""};
	
	public static float fit_scale = 1;
	/**
	 * Stays 1 on phones. On pads it becomes the screen width divided by 480.
	 */
	public static float auto_fit_scale = 1.0f;
	public static float fit_h_value = 1.0f;
	/**
	 * Together with fit_h_value, the ratio of the portrait screen to a 480x800 baseline. For
	 * example, 720x1280 gives 1.5 horizontally and 1.6 vertically.
	 */
	public static float fit_v_value = 1.0f;
	
	public static SparseArray<String> levelTitleMap = new SparseArray<String>();
	public static SparseArray<Long> levelScoreMap = new SparseArray<Long>();
	public static int maxBest = 0;
	
	public static String htmlHint = "<html><p><font color='white'>您今天还能给</font><font color='red'> 100 </font><font color='white'>篇文章加精</font></p></html>";
	public static boolean fortest = false;
	
	public static List<Market> markets = new ArrayList<Market>();
	public static List<PushAd> pushAds = new ArrayList<PushAd>();
	public static List<String> ads = new ArrayList<String>();
	public static List<String> adRequestHeaders = new ArrayList<String>();
	public static final String TOAST_ACTION = "com.solralix.toast";
	public static int EXTEND_FANGTUAN_NUM = 0;
	public static SparseArray<StorePrice> storePriceMap = new SparseArray<StorePrice>();
	public static SparseArray<String> ftangsMap = new SparseArray<String>();
	
	/**
	 * Set by readAppPackInfo when the manifest pid appears in the international_appIds asset. It
	 * selects the alternate set of base URLs.
	 */
	public static boolean internationalVersion = false;
	public static String BASE_URL = "";
	public static String BASE_PUBLISH_URL = "";
	
	
	public static final int STORE_EMOJI_PRICE_KEY = 200;
	public static final int STORE_EXTGROUP_PRICE_KEY = 300;
	public static final int STORE_PHOTO_PRICE_KEY = 403;
	public static final int STORE_VIDEO_PRICE_KEY = 402;
	public static final int STORE_AUDIO_PRICE_KEY = 404;
	
	public static List<FtangTagItem> ftangTags = new ArrayList<FtangTagItem>();
	
	/**
	 * Created lazily by getDbOperator. releaseDbInstance calls DbOperator.releaseInstance only
	 * while this is non-null, and it does not set the field back to null.
	 */
	private static DbOperator DbInstance;
	/**
	 * The manifest pid with its first character removed. gotoMainApp compares it against the
	 * AppConfig default ids.
	 */
	public static String metadataPid = "";
	@Override
	public void onCreate() {
		// Assigned before super.onCreate and setAppData because every static init helper
		// dereferences app.
		app=this;
		super.onCreate();
		initDebugStrictMode();
		setAppData();
		
		// The upload service is started here and stopped again in onTerminate.
		Intent startUploadDeamon = new Intent(this,UploadDeamonService.class);
		startService(startUploadDeamon);
		
		registerReceiver(toastReceiver, new IntentFilter(TOAST_ACTION));
		// The action string carries the package name, so each installed package listens on its own
		// action.
		registerReceiver(receiver, new IntentFilter("com.solralix.action.notify"+app.getPackageName()));
		// Registered with LocalBroadcastManager, so only senders inside this process reach the
		// user-info refresh.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateUserReceiver, new IntentFilter(UPDATE_USERINFO_ACTION));
	}

	private static void initDebugStrictMode() {
		// Detects every VM policy violation, logs it and writes it to DropBox. It is applied on
		// every start, whatever the build type.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		builder.detectAll();
		builder.penaltyLog();
		builder.penaltyDropBox();
		StrictMode.VmPolicy vmp = builder.build();
		StrictMode.setVmPolicy(vmp);
	}

	public static void setAppData(){
		// Order matters. readAppPackInfo sets Constants.PID and the base URLs before initUserInfo
		// may start RegTask, which sends PID. initScreenSize sets ispad before RegTask reads it.
		readAppPackInfo();
		initScreenSize();
		initUserInfo();
		UserNotifyTool.initUserNotifySp();
		UpdateVersionSp.initUpdateVersionSp();
		SkinSp.getSkinsp();
		LockScreenSp.initLockScreenSp();
		
		// DbInstance is non-null here only if an earlier step called getDbOperator.
		releaseDbInstance();
	}
	
	private static void initScreenSize() {
		screenwidth=app.getResources().getDisplayMetrics().widthPixels;
		screenheight=app.getResources().getDisplayMetrics().heightPixels;

		// Forces portrait values. For example, a landscape 1280x720 report becomes width 720 and
		// height 1280.
		if(screenheight<screenwidth){
			int temp = screenheight;
			screenheight = screenwidth;
			screenwidth = temp;
		}

		// deviceDataThread is a single Thread object, and a second start throws
		// IllegalThreadStateException, so setAppData must run only once per process.
		app.deviceDataThread.start();
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		scalex = metrics.scaledDensity;
		// Physical size in inches is pixels divided by densityDpi. These use the raw, unswapped
		// metrics, but the diagonal test below is symmetric.
		float mPhysicalScreenWidth = (float) metrics.widthPixels / metrics.densityDpi;
		float mPhysicalScreenHeight = (float) metrics.heightPixels / metrics.densityDpi;


		Log.d("screen", "DisplayMetrics: widthPixels=" + metrics.widthPixels + " xdpi=" + metrics.xdpi
				+ " heightPixels=" + metrics.heightPixels + " ydpi=" + metrics.ydpi);
		Log.d("screen", "Physical screen width=" + mPhysicalScreenWidth + "\", height="
				+ mPhysicalScreenHeight + "\"");

		// A squared diagonal above 72 means a diagonal above about 8.49 inches. For example,
		// 1280x800 at 160 dpi is 8x5 inches, and 64+25=89 counts as a pad.
		if (mPhysicalScreenHeight * mPhysicalScreenHeight + mPhysicalScreenWidth
				* mPhysicalScreenWidth > 72) {
			ispad = true;
		} else {
			ispad = false;
		}
		if(ispad){
			// For example, a pad 800 pixels wide gives auto_fit_scale 800/480, about 1.667.
			auto_fit_scale = screenwidth/480f;
		}
		fit_h_value = screenwidth/480f;
		fit_v_value = screenheight/800f;
		
		// Must come before buildImageFrameBitmap, which needs app resources and sets
		// DEFAULT_MUSIC_ICON_SIZE.
		Utils.initImageCacheDir();
		buildImageFrameBitmap();
	}

	private static void initUserInfo(){
		UserInfoSp.initUserInfoSp();
		TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		imsi= telephonyManager.getSubscriberId();
		imei= telephonyManager.getDeviceId();

		// A blank subscriber id falls back to the device id. If that is also null or empty, the
		// next check makes a unique string from the time and a random number.
		if(imsi==null||imsi.trim().length()==0){
			imsi = imei;
		}
		if(TextUtils.isEmpty(imsi)){
			imsi = String.valueOf(System.currentTimeMillis())+Math.random();
		}
		
		// In normal runs the stored account is loaded, and a guest registration starts only when
		// no uid was stored. With fortest set, the test account is loaded instead and no
		// registration happens.
		if(!fortest){
			//游客登录
			UserInfoSp.initAccount();
			if(myuserid==null||myuserid.length()==0){
				// Only params[0] is read by RegTask.doInBackground, so the null second argument
				// has no effect.
				new RegTask().execute(imsi,null);
			}
		}else{
			UserInfoSp.initAccountForTest();
		}
	}
	
	public static void initAppData(){
		
	}
	
	/**
	 * Switches the active app id at runtime and resets the skin colors and notify tips. It leaves
	 * metadataPid, internationalVersion and the base URLs unchanged.
	 */
	public static void updateApp(String appid){
		Constants.PID = appid;
		AppConfig.setAppId(Constants.PID);
		SkinSp.resetColor();
		
		UserNotifyTool.clearFindTips();
		UserNotifyTool.clearVisitorSp();
	}
	
	/**
	 * Passes null to getUpdate, so the update check shows no waiting dialog.
	 */
	public static void startInitAboutUserInfos(){
		app.executorService.submit(new DownloadMotionThread());
		UserInfoSp.initAccount();
		getUpdate(null);
	}

	/**
	 * A fixed pool of 10 threads with an unbounded queue. Tasks beyond 10 wait in the queue
	 * instead of being rejected. onTerminate calls shutdownNow on it.
	 */
	public ExecutorService executorService = new ThreadPoolExecutor(10, 10, 0L,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	private Thread deviceDataThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Starts from 6, which is kept when neither an architecture line nor a neon feature is
			// found.
			CpuArmVer = 6;
			boolean neon = false;
			
			try {
				Process proc = Runtime.getRuntime().exec("cat /proc/cpuinfo");
				InputStreamReader reader = new InputStreamReader(
						proc.getInputStream());
				int i = 1;
				LineNumberReader line = new LineNumberReader(reader);
				String str;
				String strArch;
				// i is incremented once per line read, so at most the first nine lines are
				// examined.
				while (i < 10) {
					str = line.readLine();
					if (str == null)
						break;
					i++;
					// An architecture line ends the scan. A value containing 7 gives 7, one
					// containing 5 gives 5, and anything else keeps the current value. A Features
					// line placed after it is never read.
					if (str.indexOf("architecture") > -1) {
						strArch = str.substring(str.indexOf(":") + 1,
								str.length()).trim();
						if (strArch.indexOf('7') > -1) {
							CpuArmVer = 7;
						} else {
							if (strArch.indexOf('5') > -1)
								CpuArmVer = 5;
						}
						break;
					}else if (str.indexOf("Features") > -1) {
						strArch = str.substring(str.indexOf(":") + 1,
								str.length()).trim();
						if (strArch.indexOf("neon") > -1) {
							CpuArmVer = 7;
							neon = true;
						}
						cpuinfo+=str+" ";
						continue;
					}else if(str.indexOf("Processor") > -1){
						cpuinfo+=str+" ";
						continue;
					}
				}
				line.close();
				proc.destroy();
			
			
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Version 7 stands only with NEON. For example, architecture 7 with no neon seen in
			// the scanned lines ends as 6.
			if(CpuArmVer==7&&!neon){
				CpuArmVer=6;
			}
			
			// Build.MANUFACTURER is matched case-sensitively against lowercase names, so a value
			// such as "Lenovo" does not set the flag.
			if(Build.MANUFACTURER.indexOf("lenovo")>-1){
				isLePhone = true;
			}else if(Build.MANUFACTURER.indexOf("meizu")>-1){
				isMeizu = true;
			}
			
		}
	});
	
	private static void buildImageFrameBitmap(){
		bOptions1 = Utils.buildBitmapFromResource(app.getResources(), R.drawable.left_img_style_1);
		bOptions2 = Utils.buildBitmapFromResource(app.getResources(), R.drawable.left_img_style_2);
		bOptions3 = Utils.buildBitmapFromResource(app.getResources(), R.drawable.left_img_style_3);
		
		// Scales the icon size by the style-2 bitmap height over 75. For example, a height of 150
		// turns 60 into 120. It multiplies the current value, so a second call would compound.
		DEFAULT_MUSIC_ICON_SIZE = (int)(DEFAULT_MUSIC_ICON_SIZE * ((float)bOptions2.getHeight()/DEFAULT_MUSIC_BG_SIZE));
	}
	
	private static void readAppPackInfo(){
		try {
			//AndroidManifest.xml文件中只需要使用<meta-data>标签描述这些信息即可
			ApplicationInfo appInfo = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(),
							PackageManager.GET_META_DATA);	
			// This channel value becomes Constants.PACKAGENAME, which getUpdate later sends as the
			// "version" parameter.
			Constants.PACKAGENAME = appInfo.metaData.getString("UMENG_CHANNEL");
			Constants.PID = appInfo.metaData.getString("pid");
			if(Constants.PID!=null){
				// Drops the first character of the pid metadata. For example, "x123" becomes
				// "123", and that value also becomes metadataPid.
				Constants.PID = Constants.PID.substring(1);
				SolraLixDragonApp.metadataPid = Constants.PID;
				String appIds = getInternationalAppIds();
				if(appIds!=null){
					// Each comma-separated entry must equal the pid exactly, with no trimming. An
					// empty asset yields one empty entry, which never matches.
					String[] idArray = appIds.split(",");
					if(idArray!=null&&idArray.length>0){
						for(int i=0;i<idArray.length;i++){
							if(idArray[i].equals(SolraLixDragonApp.metadataPid)){
								SolraLixDragonApp.internationalVersion = true;
								break;
							}
						}
					}
				}
			}
			
			Constants.NAME = appInfo.metaData.getString("starname");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Loaded only after Constants.PID is known.
		AppConfig.getAppConfig();
		
		
		File mydir = new File(Utils.getBaseFilePath());
		if(!mydir.exists()){
			// mkdir creates only the last path level, so this relies on the parent directory
			// already existing.
			mydir.mkdir();
		}

		// The international flag decides which set of three base URLs is used for API, publishing
		// and web requests.
		if(internationalVersion){
			SolraLixDragonApp.BASE_URL = "https://eapi.starapp.example/";
			SolraLixDragonApp.BASE_PUBLISH_URL = "https://epublish.starapp.example/";
			Constants.BASE_WEB_URL = "https://eweb.starapp.example/";
		}else{
			SolraLixDragonApp.BASE_URL = "https://api.starapp.example/";
			SolraLixDragonApp.BASE_PUBLISH_URL = "https://publish.starapp.example/";
			Constants.BASE_WEB_URL = "https://web.starapp.example/";
		}
		
		// Called after the base fields above have been assigned for the chosen region.
		Constants.setBaseUrl();
		Constants.setBasePublishUrl();
		Constants.setBaseWebUrl();
		MiLaUtil.setBaseMediaUrl();
	}
	
	public static String getInternationalAppIds(){
		InputStream is = null;
		try {
			is = app.getAssets().open("international_appIds");
			// Reads the whole asset into one buffer sized by available() and decodes it as UTF-8.
			// A missing or unreadable asset returns an empty string, which matches no pid.
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "utf-8");
		} catch (IOException e) {
			return "";
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getIndiaAppId(){
		InputStream is = null;
		try {
			is = app.getAssets().open("india_appId");
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "utf-8");
		} catch (IOException e) {
			// Unlike getInternationalAppIds, a missing asset here becomes an unchecked
			// RuntimeException for the caller.
			throw new RuntimeException(e);
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getFootballStarAppId(){
		InputStream is = null;
		try {
			is = app.getAssets().open("football_player_appId");
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "utf-8");
		} catch (IOException e) {
			// A missing asset is rethrown as a RuntimeException, the same as in getIndiaAppId.
			throw new RuntimeException(e);
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static DbOperator getDbOperator(){
		// Lazily caches the DbOperator singleton on first use.
		if(DbInstance == null){
			DbInstance = DbOperator.getDBOInstance();
		}
		return DbInstance;
	}
	
	public static void releaseDbInstance(){
		if(DbInstance!=null){
			DbOperator.releaseInstance();
		}
	}
	
	private NotifyBroadcastReceiver receiver = new NotifyBroadcastReceiver();
	/**
	 * Shows the "str" extra as a long toast. A missing or empty extra shows nothing.
	 */
	private BroadcastReceiver toastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getStringExtra("str");
			if(!TextUtils.isEmpty(str)){
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Undoes the onCreate registrations, removes every download item from the database and
		// interrupts pooled threads with shutdownNow.
		unregisterReceiver(toastReceiver);
		DbOperator.getDBOInstance().deleteAllDownloadItem();
		unregisterReceiver(receiver);
		executorService.shutdownNow();
		
		Intent startUploadDeamon = new Intent(this,UploadDeamonService.class);
		stopService(startUploadDeamon);
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateUserReceiver);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		dLog.i(TAG, "on low memory");
	}
	
	/**
	 * Receives the result of GetUpdateInfoTask.
	 */
	private static UpdateListener updateListener = new UpdateListener() {

		@Override
		public void onUpdate(Context context, Version version) {
			if (version != null) {
				System.out.println(version);
				// Status 2 or 3 opens the download dialog activity, carrying the Version as an
				// extra. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
				// application context, not an activity.
				if (version.getStatus() == 2||version.getStatus()==3) {
					Intent i = new Intent(SolraLixDragonApp.app, IGDialogDownloadNoBackground.class);
					i.putExtra("version", version);
					i.setFlags( 
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					SolraLixDragonApp.app.startActivity(i);
				}
			}
			// Stored even when null, so a failed check clears any earlier version.
			SolraLixDragonApp.version = version;
		}
	};

	// forwards download status messages as local broadcasts
	public static final Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Status 2 removes the url from DownloadManager before rebroadcasting. Status 5 only
			// rebroadcasts. Both copy the message data into the intent extras.
			case 2: {
				String url = msg.getData().getString("url");
				DownloadManager.getInstance(this).removeItem(url);
				Intent dintent = new Intent("com.solralix.xjt.downloadaction");
				dintent.putExtra("status", 2);
				dintent.putExtras(msg.getData());
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(dintent);
				break;
			}
			case 5: {
				Intent intent = new Intent("com.solralix.xjt.downloadaction");
				intent.putExtra("status", 5);
				intent.putExtras(msg.getData());
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
				break;
			}
			default:
				break;
			}
		}
	};

	public static AsyncTask getUpdate(Context context) {
		// Uses the manifest channel as the version parameter. A null context means no waiting
		// dialog appears.
		return new GetUpdateInfoTask(context, Constants.PACKAGENAME, updateListener).executeA(new String[]{null, null});
	}
	
	
	/**
	 * Fetches update info off the main thread and hands the result to the listener. Its version
	 * field holds whatever string the caller passes in, here the channel name.
	 */
	public static class GetUpdateInfoTask extends com.solralix.xjt.http.AsyncTask<String, String, Version>{
		private Context context;
		private String version;
		private Dialog waiting;
		private UpdateListener listener;
		
		public GetUpdateInfoTask(Context context, String version, UpdateListener listener){
			this.context=context;
			this.listener=listener;
			this.version = version;
		}
		
		@Override
		protected void onPostExecute(Version result) {
			super.onPostExecute(result);
			if(listener!=null){
				listener.onUpdate(context, result);
			}
			// Dismissing runs the dismiss listener, which calls cancel(true) on a task that has
			// already finished.
			if(waiting!=null&&waiting.isShowing()){
				waiting.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A waiting dialog is shown only when a context was supplied. If the user dismisses it
			// early, the request is cancelled.
			if(context!=null){
				waiting = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
				waiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						GetUpdateInfoTask.this.cancel(true);
					}
				});
				waiting.show();
			}
		}
		
		@Override
		protected Version doInBackground(String... params) {
			return getUpdateInfo(version);
		}
	}

	public interface UpdateListener {
		void onUpdate(Context context, Version version);
	}

	/**
	 * Returns null when there is no response or the attachment object is missing. Absent fields
	 * become empty strings or 0 through optString and optInt. The key names are read exactly as
	 * written.
	 */
	public static Version getUpdateInfo(String pkname) {

		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.UPDATEINFO;
		paras.put("version", pkname);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);

		if (json != null) {
			try {
				json = json.getJSONObject("attachment");
				Version info = new Version();
				info.setUrl(json.optString("updateurl"));
				info.setStatus(json.optInt("status"));
				info.setDesc(json.optString("updatedesc"));
				info.setVer(json.optString("updateverison"));
				return info;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	

	/**
	 * A blocking network call. GetSplashTask runs it inside doInBackground, after producttoken has
	 * been set.
	 */
	public static void getFans() {
		String requestUrl = Constants.GETSTARINFO;

		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("pid", Constants.PID);
		paras.put("sid", Constants.SID);
		paras.put("token", producttoken);
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, requestUrl), true, false);
		parseFansJSON(json);
	}

	private static void parseFansJSON(JSONObject json) {
		if (json != null) {
			json = json.optJSONObject("attachment");
		}

		Fans fans;
		// FANSNUM_ACTION goes out as a global broadcast only when the response has an attachment,
		// after fansNum has been updated.
		if (json != null) {
			fans = new Fans();
			fans.fillThis(json);
			fansNum = fans.getFansCount();
			
			Intent intent = new Intent(FANSNUM_ACTION);
			app.sendBroadcast(intent);
		}
	}

	public static final String FANSNUM_ACTION = "com.solralix.fansnum.action";

	// 获取积分相关权限
	public static void getRights() {

		// Runs on its own thread. Only a status of 200 with an attachment updates the user's rcode
		// and rights and saves the account.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = Constants.GETRIGHTS;
				paras.put("uid", myuserid);
				paras.put("token", token);
				paras.put("appid", Constants.PID);
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
				
				if(json!=null&&json.optInt("status") == 200){
					json = json.optJSONObject("attachment");
					if(json!=null){
						json = json.optJSONObject("vitas");
						AdminInfo adminInfo = new AdminInfo();
						AdminInfo.fromLoginJson(adminInfo, json);
						user.setRcode(adminInfo.getRcode());
						user.setRights(adminInfo.getRights());
						UserInfoSp.updateAccountInfo();
					}
				}
			}
		}).start();
	}

	// 发送坐标
	public static void sendLocation(Context context) {
		// Sends nothing unless both coordinates are non-blank. The location is sent as
		// "lat,lng,0.0".
		LocationHelper locationHelper = new LocationHelper(null, context);
		LocationInfo location = locationHelper.getNowLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (latitude != null && !latitude.trim().equals("")
					&& longitude != null && !longitude.trim().equals("")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Reloads the account preferences and prefers the stored uid and token.
						// The in-memory user id and token are used only when no stored value
						// exists.
						UserInfoSp.accountsp = app.getSharedPreferences("account", Context.MODE_PRIVATE);
						String uid = UserInfoSp.accountsp.getString("uid", user.getId()); 
						String token = UserInfoSp.accountsp.getString("token", SolraLixDragonApp.token); 
								
						HashMap<String, String> paras = new HashMap<String, String>();
						String url = Constants.UPDATELOCATION;
						paras.put("uid", uid);
						paras.put("token", token);
						paras.put("location", latitude + "," + longitude + ","+ "0.0");
						ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true, false);
					}
				}).start();
			}
		}
	}
	
	private BroadcastReceiver updateUserReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A sign extra equal to SIGN_ACTION (1) is forwarded as a global
			// BoardFragment.SIGN_ACTION broadcast. The user info refresh runs in every case.
			int sign = intent.getIntExtra("sign", 0);
			if(sign==SIGN_ACTION){
				sendBroadcast(new Intent(BoardFragment.SIGN_ACTION));
			}
			
			boolean saveVisitorCount = intent.getBooleanExtra("save_vistor_count", false);
			
			updateUserInfo(saveVisitorCount);
		}
	};

	private void updateUserInfo(final boolean saveVisitorCount){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = Constants.USERINFO;
				paras.put("uid", user.getId());
				paras.put("token", token);
				// The server receives the fixed size list "300-200,300-150,300-150" with the user
				// info request.
				paras.put("hmtfs", "300-200,300-150,300-150");
				paras.put("appid", Constants.PID);
				paras.put("guid", SolraLixDragonApp.myuserid);
				
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true, false);
				
				if(json!=null){
					// This local variable hides the static user field, so the static field is
					// reached through the class name here.
					JSONObject user = json.optJSONObject("attachment");
					if(user!=null){
						SolraLixDragonApp.user.fillThis(user);
						UserInfoSp.updateAccountInfo();
						
						if(saveVisitorCount){
							final int oldVisitorCount = UserNotifyTool.getOldVisitorCount();
							
							// A count is saved only when it changed and is positive. For example,
							// old 10 and new 15 saves (15, 5). An old value of 0 saves (15, 0), so
							// the first observation records no delta.
							if( (SolraLixDragonApp.user.getVisicount() != oldVisitorCount)&&SolraLixDragonApp.user.getVisicount()>0 ){
								if(oldVisitorCount ==0){
									UserNotifyTool.updateVisitorCount(SolraLixDragonApp.user.getVisicount(), 0);
								}else{
									UserNotifyTool.updateVisitorCount(SolraLixDragonApp.user.getVisicount(), SolraLixDragonApp.user.getVisicount()-oldVisitorCount);
								}
							}
							
							final int oldFansCount = UserNotifyTool.getOldFansCount();
							if( (SolraLixDragonApp.user.getFuns() != oldFansCount)&&SolraLixDragonApp.user.getFuns()>0 ){
								if(oldFansCount == 0){
									UserNotifyTool.updateFansCount(SolraLixDragonApp.user.getFuns(), 0);
								}else{
									UserNotifyTool.updateFansCount(SolraLixDragonApp.user.getFuns(), SolraLixDragonApp.user.getFuns()-oldFansCount);
								}
							}
							// The bubble refresh with update_key 101 is broadcast only when an
							// earlier visitor or fan count existed.
							if(oldVisitorCount != 0 || oldFansCount !=0){
								Intent intent = new Intent("com.solralix.xjt.updatebubble.action");
								intent.putExtra("update_key", 101);
								LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
							}
						}

					}
				}
			}
		}).start();
	
	}
	
	public static boolean checkRoot() { // 判断是否为超级用户
		// Reports root when ExecShell returns any non-null output for the su-binary check.
		return new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
	}
	
	// 获取主程序sinakey
	public static void getMainAppSinaKey() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String requestUrl = Constants.GETMAINAPP_SQUARE;

				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("uid", myuserid);
				paras.put("token", token);
				JSONObject json = ServerStub.JSONRequest(
						ServerStub.buildURL(paras, requestUrl), true, false);
				// Copies the sid and the social login keys from the attachment into
				// MainBoardActivity and Constants. Missing keys become empty strings through
				// optString, not null.
				if (json != null) {
					json = json.optJSONObject("attachment");
					if(json!=null){
						MainBoardActivity.SID_133 = json.optString("sid");
						String sinakey = json.optString("sinakey");
						String sinasecret = json.optString("sinasecSecret");
						String weixinkey = json.optString("weixinkey");
						String sinaredirecturl = json.optString("thirdAurl");
						String twitterKey = json.optString("twKey");
						String twitterSecret = json.optString("twSecret");
						String faceAppId = json.optString("fbKey");
	
	
						Constants.WEIBOKEY = sinakey;
						Constants.WEIBOCONSUMER = sinasecret;
						Constants.WEIXINKEY = weixinkey;
						Constants.WEIBOURL = sinaredirecturl;
						Constants.CONSUMER_KEY = twitterKey;
						Constants.CONSUMER_SECRET = twitterSecret;
						Constants.FACEBOOK_APPID = faceAppId;
					}
					
				}
			}
		}).start();
	}
	
	public static void logoutAction(){
		// Clears the in-memory and stored account first, then the lock screen and relation caches,
		// and broadcasts the UI refresh last so receivers see the cleared state.
		clearUserInfo();
		clearLockScreenData();
		clearRelationUserInfo();
		sendUpdateUIBroadCast();
	}
	
	public static void loginAction(){
		
	}
	
	public static void switchAppAction(){
		// Unlike logoutAction, this keeps the account and only drops unread news counts and
		// relation caches.
		clearNewsInfo();
		clearRelationUserInfo();
		sendUpdateUIBroadCast();
	}
	
	private static void clearLockScreenData(){
		LockScreenSp.clearLockScreenData();
	}
	
	private static void clearUserInfo(){
		SolraLixDragonApp.myuserid = "";
		SolraLixDragonApp.token = "";
		SolraLixDragonApp.user = new ShowUserInfo();
		// Replaces the user object and clears the account and sns-expire preferences with a
		// synchronous commit.
		SharedPreferences.Editor edit = UserInfoSp.accountsp.edit();
		edit.clear();
		edit.commit();
		UserInfoSp.snsexpiresp.edit().clear().commit();
	}
	
	private static void clearRelationUserInfo(){
		// Empties the static notice, group and letter maps so the next user or app starts with
		// empty caches.
		if(NotifyBroadcastReceiver.noticesMap!=null){
			NotifyBroadcastReceiver.noticesMap.clear();
		}
		
		if(GroupListFragment.ftuanMap!=null){
			GroupListFragment.ftuanMap.clear();
		}
		
		if(PrivateLetterFragment.letterMap!=null){
			PrivateLetterFragment.letterMap.clear();
		}
	}
	
	private static void clearNewsInfo(){
		if(unreadNewsCount!=null){
			unreadNewsCount.clear();
		}
	}
	
	private static void sendUpdateUIBroadCast(){
		// Sends a global broadcast whose action carries the package name, and a separate local
		// "refreshAction" broadcast.
		Intent it = new Intent("newnum.refresh"+app.getPackageName());
		app.sendBroadcast(it);
		
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refreshAction"));
	}
	
	public static void gotoMainApp(Context mContext){
		// Chooses the main activity by the manifest pid. When no default id matches, no activity
		// starts, but switchAppAction still runs.
		if(metadataPid.equals(AppConfig.DEFAULT_APPID)){
			Intent intent1 = new Intent(mContext, MainBoardActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent1);
		}else if(metadataPid.equals(AppConfig.DEFAULT_INTERNATIONAL_APPID)){
			Intent intent2 = new Intent(mContext, IndiaMainBoardActivity.class);
			intent2.putExtra("from_board", true);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent2);
		}else if(metadataPid.equals(AppConfig.DEFAULT_FOOTBALL_STARS_APPID)){
			Intent intent3 = new Intent(mContext, FootballMainBoardActivity.class);
			intent3.putExtra("from_board", true);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent3);
		}
		SolraLixDragonApp.switchAppAction();
	}

	/**
	 * All the work happens in doInBackground through getSplash. onPostExecute adds nothing beyond
	 * the superclass.
	 */
	public static class GetSplashTask extends com.solralix.xjt.http.AsyncTask<Object, Void, AsyncRes> {
		Context context;
		
		public GetSplashTask(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		protected void onPostExecute(AsyncRes result) {
			super.onPostExecute(result);
		}

		@Override
		protected AsyncRes doInBackground(Object... params) {
			return getSplash();
		}

		private AsyncRes getSplash() {
			AsyncRes splashIcon = new AsyncRes();

			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.GETSPLASH;
			paras.put("pid", Constants.PID);
			paras.put("name", Constants.NAME);
			// Pads ask for imagetype 100 and read "init" as an array, using its first element.
			// Phones read "init" as a single object.
			if(ispad){
				paras.put("imagetype", "100");
			}
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url));
			System.out.println(json);
			if (json != null) {
				json = json.optJSONObject("attachment");
				if (json != null) {
					// producttoken and LANGUAGE are set before getFans, because getFans sends
					// producttoken.
					producttoken = json.optString("token");
					Constants.LANGUAGE = json.optInt("language");
					getFans();
					if(ispad){
						JSONArray init = json.optJSONArray("init");
						json = init == null ? null : init.optJSONObject(0);
						if(json!=null){
							splashIcon.fillThis(json);
							ResHandler.checkResVersion(splashIcon);
						}
					}else{
						json = json.optJSONObject("init");
						if(json!=null){
							splashIcon.fillThis(json);
							ResHandler.checkResVersion(splashIcon);
						}
					}
				}
			}

			// Always returns an AsyncRes. It stays unfilled when the request or the init data is
			// missing.
			return splashIcon;
		}
	}
	
	/**
	 * Registers the device as a guest user and stores the returned uid, token and admin info.
	 */
	public static class RegTask extends com.solralix.xjt.http.AsyncTask<String, Void, Integer> {
		RegTaskListener listener;
		public RegTask(RegTaskListener listener) {
			super();
			this.listener = listener;
		}

		public RegTask() {
			super();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int ret = -1;
			// Retries every 3 seconds until the server answers 200 or returns 404 or 400. No
			// response, another status, or a JSON error leaves ret at -1, which keeps the loop
			// going.
			while (true) {
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = Constants.CREATEIMSI;
				paras.put("imsi", params[0]);
				paras.put("mac", android.os.Build.MANUFACTURER);
				paras.put("model", android.os.Build.MODEL);
				paras.put("name", "defaultname");
				paras.put("pid", Constants.PID);
				if(ispad){
					paras.put("imagetype", "100");
				}else{
					paras.put("imagetype", "1");
				}
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
				if(json != null){
					if (200 == json.optInt("status")) {
						try {
							json = json.getJSONObject("attachment");
							myuserid = json.optString("uid");
							token = json.optString("token");
							AdminInfo.fromLoginJson(user, json);
							UserInfoSp.updateAccountInfo();
							UserNotifyTool.clearVisitorSp();
							UserNotifyTool.clearFindTips();
							ret = 0;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (404 == json.optInt("status")) {
						// Both 404 and 400 map to the resource id R.string.error. That id stops
						// the loop and reaches onPostExecute as a positive result.
						ret = R.string.error;
					} else if (400 == json.optInt("status")) {
						ret = R.string.error;
					} 
				}
				if (ret == 0 || ret== R.string.error) {
					break;
				} else {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			// Only a result of 0 saves the account, notifies the listener and sends the group
			// update broadcast.
			if(res == 0){
				UserInfoSp.updateAccountInfo();
				if(listener!=null){
					listener.onReg();
				}
				
				Intent intent = new Intent("com.solralix.group.update.action");
				LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
			}else if(res>0){
				
			}
		}
		
	}
	
	/**
	 * onReg is called from RegTask.onPostExecute after a successful registration.
	 */
	public static interface RegTaskListener{
		public void onReg();
	}
}
