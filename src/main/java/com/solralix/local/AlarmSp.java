/*
 * Stores one on/off alarm hint flag in a private preferences file. getAlarmsp opens the file once
 * and caches it, and setHint and getHint use that cached handle.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.xjt.SolraLixDragonApp;

public class AlarmSp {
public static final String ALARM_NAME="alarm_sp";

public static final String ALARM_HINT_KEY="hint_key";

public static int SKIN_RED=200;

public static int SKIN_GREEN=0X08;

public static int SKIN_BLUE=0x01;



private  static SharedPreferences alarmSp;


/**
 * Opens the preferences file on the first call only and reuses it after that. setHint and getHint
 * need this call to have run first.
 */
public static SharedPreferences getAlarmsp() {
	
	if (alarmSp == null) {
		
		
		alarmSp=SolraLixDragonApp.app.getSharedPreferences(ALARM_NAME, Context.MODE_PRIVATE);
		
	}
	
	return alarmSp;
}


/**
 * Reads the cached field directly, so getAlarmsp must have been called earlier. commit writes to
 * disk at once.
 */
public static void setHint(boolean on){
	
	
	Editor editor=alarmSp.edit();
	
	editor.putBoolean(ALARM_HINT_KEY, on);
	
	editor.commit();
}

/**
 * Returns true until setHint has stored a value.
 */
public static boolean getHint(){
	
		return alarmSp.getBoolean(ALARM_HINT_KEY, true)	;
			
}

}
