/*
 * Tracks the stored app version and several one-time flags (first start, first login, first
 * opening of a detail menu) in private preferences. initUpdateVersionSp must run before the other
 * accessors, because they use the sp handle without checking it. Each flag reads true until its
 * setter stores false, so a flag can only be turned off. getVersionName does not touch
 * preferences: it builds a display string from the package info and the current user.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.solralix.xjt.SolraLixDragonApp;

public class UpdateVersionSp {
	public static final String UPDATE_VERSION_SP="update_version_sp";
	
	public static final String KEY_VERSION="c_version";
	
	public static final String KEY_UPDATE_FIRST_START="c_first_start";
	
	public static final String KEY_FIRST_LOGIN="c_first_login";
	
	public static final String KEY_FIRST_OPEN_DETAIL_MORE_MENU="key_first_open_detail_more_menu";
	
	private static SharedPreferences sp;
	
	
	/**
	 * Opens the file only once; calling it again does nothing.
	 */
	public static void initUpdateVersionSp(){
		if (sp == null) {
			sp=SolraLixDragonApp.app.getSharedPreferences(UPDATE_VERSION_SP, Context.MODE_PRIVATE);
		}
	}
	
	
	
	public static String getVersion(){
		
		// Returns an empty string until setVersion has stored a version.
		return sp.getString(KEY_VERSION, "");
	}
	
	public static void setVersion(String version){
		
		
		Editor editor=sp.edit();
		editor.putString(KEY_VERSION, version);
		editor.commit();
	}
	
	public static boolean isFirstOpenDetailMoreMenu(){
		
		// Reads true until setHadOpenDetailMoreMenu runs.
		return sp.getBoolean(KEY_FIRST_OPEN_DETAIL_MORE_MENU, true);
		
	}
	
	public static void setHadOpenDetailMoreMenu(){
		
		Editor editor=sp.edit();
		editor.putBoolean(KEY_FIRST_OPEN_DETAIL_MORE_MENU, false);
		editor.commit();
	}
	
	public static boolean isFirst(){
		
		// Reads true until setFirst runs.
		return sp.getBoolean(KEY_UPDATE_FIRST_START, true);
	}
	
	public static void setFirst(){
		
		
		Editor editor=sp.edit();
		editor.putBoolean(KEY_UPDATE_FIRST_START, false);
		editor.commit();
	}
	
	/**
	 * Stores false, so isFirstLogin returns false from then on.
	 */
	public static void setFirstLogin(){
		
		Editor editor=sp.edit();
		editor.putBoolean(KEY_FIRST_LOGIN, false);
		editor.commit();
	}
	
	public static boolean isFirstLogin(){
		
		return sp.getBoolean(KEY_FIRST_LOGIN, true);
	}
	
	/**
	 * Appends the user id in parentheses when the user is registered, so name N with myuserid 42
	 * gives N(42). SolraLixDragonApp.user must be non-null. If the package lookup throws
	 * NameNotFoundException, the method returns null.
	 */
	public static String getVersionName() {
	    String versionName=null;
		PackageManager packageManager = SolraLixDragonApp.app.getPackageManager();
	    try {
	         PackageInfo packInfo = packageManager.getPackageInfo(SolraLixDragonApp.app.getPackageName(),0);
	         versionName = packInfo.versionName;
			if (SolraLixDragonApp.user.getHasRegist() != 0) {
				versionName = versionName + "(" + SolraLixDragonApp.myuserid
						+ ")";
			}
	    } catch (NameNotFoundException e) {
	         e.printStackTrace();
	    }
	    
	    return versionName;
	}
	
	
	
	
}
