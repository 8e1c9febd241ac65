/*
 * Keeps the app id and the last used app and session ids in private preferences, and keeps
 * Constants.PID in step with the stored app id. getAppConfig must run first: it sets the shared
 * preferences handle and fills the two application-supplied default ids that readAppId compares
 * against. readAppId and setAppId both write Constants.PID, so a caller that reads the id also
 * changes global state.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.http.Constants;

public class AppConfig {
	
	
	public static final String APP_CONFIG_SPNAME="app_config";
	
	public static final String KEY_LAST_APPID="last_pid";
	
	public static final String KEY_LAST_SID="last_sid";
	
	private static SharedPreferences appConfigSp;
	
	public static final String DEFAULT_APPID="133";
	
	public static final String KEY_APPID="appid";
	
	public static final String DEFAULT_SID="0";
	
	public static String DEFAULT_INTERNATIONAL_APPID="";
	
	public static String DEFAULT_FOOTBALL_STARS_APPID="";
	
	/**
	 * Reopens the file and refreshes both application-supplied defaults on every call, not just
	 * the first.
	 */
	public static SharedPreferences getAppConfig(){
		
		
		appConfigSp=SolraLixDragonApp.app.getSharedPreferences(APP_CONFIG_SPNAME, Context.MODE_PRIVATE);
		
		DEFAULT_INTERNATIONAL_APPID=SolraLixDragonApp.getIndiaAppId();
		
		DEFAULT_FOOTBALL_STARS_APPID=SolraLixDragonApp.getFootballStarAppId();
		
		return appConfigSp;
		
	}
	
	/**
	 * Only swaps pid when pid is one of the three default ids and the stored id is not. For
	 * example, pid 133 with 500 stored sets Constants.PID to 500 and returns 500. With nothing
	 * stored, the fallback 133 is a default, so pid comes back unchanged. pid must be non-null.
	 */
	public static String readAppId(String pid){
		
		if(pid.equals(DEFAULT_APPID)||pid.equals(DEFAULT_INTERNATIONAL_APPID)||pid.equals(DEFAULT_FOOTBALL_STARS_APPID)){
			
			String appid=appConfigSp.getString(KEY_APPID, DEFAULT_APPID);
			
			if (!appid.equals(DEFAULT_APPID)&&!appid.equals(DEFAULT_INTERNATIONAL_APPID)&&!appid.equals(DEFAULT_FOOTBALL_STARS_APPID)) {
				
				Constants.PID=appid;
				
				pid=appid;
			}
		}
		
		return pid;
	}
	
	/**
	 * Updates the in-memory PID first and then persists it, so later readAppId calls can apply the
	 * same override.
	 */
	public static void setAppId(String appid){
		
		Constants.PID=appid;
		
		Editor se=appConfigSp.edit();
		se.putString(KEY_APPID, appid);
		se.commit();
	}
	
	public static void setLastIds(String pid,String sid){
		
		// Both ids go into one editor, so a single commit writes them together.
		Editor se=appConfigSp.edit();
		se.putString(KEY_LAST_APPID, pid);
		se.putString(KEY_LAST_SID, sid);
		se.commit();
	}
	
	public static String getLastAppId(){
		
		return appConfigSp.getString(KEY_LAST_APPID, DEFAULT_APPID);
	}
	
	public static String getLastSid(){
		
		return appConfigSp.getString(KEY_LAST_SID, DEFAULT_SID);
	}
}
