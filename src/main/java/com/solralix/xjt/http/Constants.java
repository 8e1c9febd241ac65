/*
 * Holds the app's mutable settings and server endpoints as statics. The endpoint fields stay null
 * until one of the three setters builds them by appending a path to a base. setBaseUrl and
 * setBasePublishUrl read their bases from SolraLixDragonApp, while setBaseWebUrl reads
 * BASE_WEB_URL here. Each setter must run again after its base changes.
 */
package com.solralix.xjt.http;

import com.solralix.xjt.SolraLixDragonApp;

public class Constants {
	/**
	 * Reassigned at run time, including by the tests; SquareBaseFragment and SignTask send it as
	 * appid.
	 */
	public static String PID = "133";
	public static String SID = "";
	public static String NAME = "";
	public static String PACKAGENAME = "";
	public static int LANGUAGE = 0;
	public static int LOGIN_TYPE = 0;

	/**
	 * Must be assigned before setBaseWebUrl runs, since that method reads it.
	 */
	public static String BASE_WEB_URL = "";

	public static String UPDATEINFO;
	public static String GETSTARINFO;
	public static String GETRIGHTS;
	public static String UPDATELOCATION;
	public static String USERINFO;
	public static String GETMAINAPP_SQUARE;
	public static String GETSPLASH;
	public static String CREATEIMSI;
	public static String MAIN_APP_GETSPLASH;
	public static String APP_SWITCH_URL;
	public static String INVITE_URL;
	public static String GETAPPLIST;
	public static String SIGN_URL;
	public static String APP_ADMINS_URL;
	public static String MOTION_URL;
	public static String TIMELINE_URL;
	public static String GAME_GET_URL;
	public static String SIGN_WEB_URL;
	public static String FIND_URL;

	public static String WEIBOKEY = "";
	public static String WEIBOCONSUMER = "";
	public static String WEIXINKEY = "";
	public static String WEIBOURL = "";
	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";
	public static String FACEBOOK_APPID = "";

	public static void setBaseUrl() {
		String base = SolraLixDragonApp.BASE_URL;
		UPDATEINFO = base + "update/info";
		GETSTARINFO = base + "star/info";
		GETRIGHTS = base + "user/rights";
		UPDATELOCATION = base + "user/location";
		USERINFO = base + "user/info";
		GETMAINAPP_SQUARE = base + "main/square";
		GETSPLASH = base + "app/splash";
		CREATEIMSI = base + "user/createimsi";
		MAIN_APP_GETSPLASH = base + "main/splash";
		APP_SWITCH_URL = base + "app/switch";
		INVITE_URL = base + "user/invite";
		GETAPPLIST = base + "main/applist";
		SIGN_URL = base + "app/sign";
		APP_ADMINS_URL = base + "app/admins";
		MOTION_URL = base + "app/motion";
	}

	public static void setBasePublishUrl() {
		TIMELINE_URL = SolraLixDragonApp.BASE_PUBLISH_URL + "timeline/list";
	}

	public static void setBaseWebUrl() {
		// Paths are appended with no separator, so the base must end with its own slash.
		GAME_GET_URL = BASE_WEB_URL + "game/rank";
		SIGN_WEB_URL = BASE_WEB_URL + "sign/resign";
		FIND_URL = BASE_WEB_URL + "find";
	}
}
