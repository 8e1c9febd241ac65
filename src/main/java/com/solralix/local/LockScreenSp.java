/*
 * Holds the lock-screen settings in one private preferences file: on/off flags, icon and
 * background URLs, display names, the intro dialog style and a guidance flag. initLockScreenSp
 * must run before any getter or setter, because every one of them uses the static sp handle
 * without checking it. Each setter commits straight away, and clearLockScreenData wipes all keys
 * so that every getter falls back to its default.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.R;

public class LockScreenSp {
	
	
	public static final String LOCK_SCREEN_SP="lock_screen_sp";
	
	public static final String LOCK_SCREEN_ICON="lock_icon";
	
	public static final String STARNAME="star_name";
	
	public static final String TALG="talg";
	
	public static final String USE_LOCKSCREEN="use_lock_screen";
	public static final String USE_RANDOM_SCREEN="use_random_screen";
	
	public static final String LOCKSCREEN_BACKGROUND="lockscreen_background";
	
	public static final String NICKNAME="nick_name";
	public static final String INTRO_DIALOG_STYLE="intro_dialog_style";
	
	/**
	 * The three dialog styles are drawable resource ids. getIntroDialogStyle and
	 * setIntroDialogStyle store one of these raw ids.
	 */
	public static final int WECHAT_DIALOG=R.drawable.lock_screen_wechat;
	public static final int QQ_DIALOG=R.drawable.lock_screen_qq_style;
	public static final int FACEBOOK_DIALOG=R.drawable.lock_screen_fb_style;
	
	/**
	 * Mutable fallback for getLockScreenIcon. The value is read on each call, so changing it
	 * alters the result whenever no icon is stored.
	 */
	public static String DEFAULT_CIRCLE_ICON="";
	
	private static SharedPreferences sp;
	
	
	/**
	 * Opens the file only once; calling it again does nothing.
	 */
	public static void initLockScreenSp(){
		if (sp == null) {
			sp=SolraLixDragonApp.app.getSharedPreferences(LOCK_SCREEN_SP, Context.MODE_PRIVATE);
		}
	}
	
	
	public static boolean useLockScreen(){
		
		// Off until setUseLockScreen(true) is stored.
		return sp.getBoolean(USE_LOCKSCREEN, false);
	}
	public static void setUseLockScreen(boolean use){
		
		Editor editor=sp.edit();
		
		editor.putBoolean(USE_LOCKSCREEN, use);
		
		editor.commit();
	}
	
	
	public static boolean useRandomScreen(){
		
		// Unlike useLockScreen, this flag defaults to on.
		return sp.getBoolean(USE_RANDOM_SCREEN, true);
	}
	public static void setUseRandomScreen(boolean use){
		
		Editor editor=sp.edit();
		
		editor.putBoolean(USE_RANDOM_SCREEN, use);
		
		editor.commit();
	}
	
	
	
	
	
	public static String  getLockScreenIcon(){
		
		return sp.getString(LOCK_SCREEN_ICON, DEFAULT_CIRCLE_ICON);
	}
	
	public static void setLockScreenIcon(String url){
		
		Editor editor=sp.edit();
		editor.putString(LOCK_SCREEN_ICON, url);
		editor.commit();
	}
	
	
	public static String  getLockScreenBackground(){
		
		return sp.getString(LOCKSCREEN_BACKGROUND, "");
	}
	
	public static void setLockScreenBackground(String url){
		
		Editor editor=sp.edit();
		editor.putString(LOCKSCREEN_BACKGROUND, url);
		editor.commit();
	}
	
	
	public static String  getStarName(){
		
		// Falls back to the app_name string resource, looked up on every call.
		return sp.getString(STARNAME, SolraLixDragonApp.app.getResources().getString(R.string.app_name));
	}
	
	public static void setStarName(String name){
		
		Editor editor=sp.edit();
		editor.putString(STARNAME, name);
		editor.commit();
	}
	
	public static String  getNickName(){
		
		// Java evaluates the fallback on every call, even when a nickname is stored, so
		// SolraLixDragonApp.user must be non-null here.
		return sp.getString(NICKNAME, SolraLixDragonApp.user.getNickname());
	}
	
	public static void setNickName(String name){
		
		Editor editor=sp.edit();
		editor.putString(NICKNAME, name);
		editor.commit();
	}
	
	
	public static int  getIntroDialogStyle(){
		
		// Defaults to the WECHAT_DIALOG drawable id.
		return sp.getInt(INTRO_DIALOG_STYLE, WECHAT_DIALOG);
	}
	
	public static void setIntroDialogStyle(int resourceid){
		
		Editor editor=sp.edit();
		editor.putInt(INTRO_DIALOG_STYLE, resourceid);
		editor.commit();
	}
	/**
	 * Removes every key, including the lock-screen and guidance flags. After this, useLockScreen
	 * returns false and useRandomScreen returns true.
	 */
	public static void clearLockScreenData(){
		
		Editor editor=sp.edit();
		editor.clear();
		editor.commit();
	}
	
	
	/**
	 * Can only set the flag to true. Only clearLockScreenData resets it.
	 */
	public static void setGuidance() {

		Editor editor = sp.edit();
		editor.putBoolean(TALG, true);
		editor.commit();

	}

	/**
	 * Returns the caller's default until setGuidance has run.
	 */
	public static boolean getGuidance(boolean defaultValue) {

		return sp.getBoolean(TALG, defaultValue);
	}


}
