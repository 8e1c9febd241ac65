/*
 * Holds the app skin colour as three static RGB components, loaded from a private preferences
 * file. getSkinsp must run before setSkin or resetColor, since those use the skinsp handle it
 * sets.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.http.Constants;

public class SkinSp {
	public static final String COLOR_SP_NAME="SKIN_SP";
	public static final String COLOR_RED="color_red";
	public static final String COLOR_GREEN="color_green";
	public static final String COLOR_BLUE="color_blue";

	private  static SharedPreferences skinsp;
	public static int SKIN_RED=234;
	public static int SKIN_GREEN=0X4A;
	public static int SKIN_BLUE=0x3E;

	public static final int DEFAULT_RED_COLOR=0xffeb4b3f;

	/**
	 * Reopens the file and reloads the colours on every call.
	 */
	public static SharedPreferences getSkinsp() {

		skinsp=SolraLixDragonApp.app.getSharedPreferences(COLOR_SP_NAME, Context.MODE_PRIVATE);
		init();
		return skinsp;
	}

	/**
	 * Order matters here: the colours tied to the current PID are applied first, then any stored
	 * component overrides them. For example, with PID 16 and nothing stored the result is 0, 47,
	 * 147. After setSkin(10, 20, 30) the result is 10, 20, 30.
	 */
	private static void init(){
		initSpecialPidColors();
		SKIN_RED=skinsp.getInt(COLOR_RED, SKIN_RED);
		SKIN_GREEN=skinsp.getInt(COLOR_GREEN, SKIN_GREEN);
		SKIN_BLUE=skinsp.getInt(COLOR_BLUE, SKIN_BLUE);

	}

	/**
	 * Updates the statics and persists all three components in one commit.
	 */
	public static void setSkin(int red,int green,int blue){
		SKIN_RED=red;
		SKIN_GREEN=green;
		SKIN_BLUE=blue;
		Editor editor=skinsp.edit();
		editor.putInt(COLOR_RED, red);
		editor.putInt(COLOR_GREEN, green);
		editor.putInt(COLOR_BLUE, blue);
		editor.commit();
	}

	public static void resetColor(){
		Editor editor=skinsp.edit();
		editor.clear();
		editor.commit();
		// After the clear no stored colors remain. init then yields the pid color if one matches,
		// or else the initial 234, 74, 62.
		SKIN_RED=234;
		SKIN_GREEN=0X4A;
		SKIN_BLUE=0x3E;
		init();
	}


	/**
	 * Constants.PID must be non-null. At most one branch matches, because each compares the same
	 * PID against a different value. Any other PID leaves the current colours as they are.
	 */
	public static void initSpecialPidColors(){
		if (Constants.PID.equals("16")) {
			SKIN_RED=0;
			SKIN_GREEN=47;
			SKIN_BLUE=147;
		}
		if (Constants.PID.equals("35")) {
			SKIN_RED=251;
			SKIN_GREEN=185;
			SKIN_BLUE=223;
		}
		if (Constants.PID.equals("7")) {
			SKIN_RED=57;
			SKIN_GREEN=57;
			SKIN_BLUE=57;
		}
		if (Constants.PID.equals("43")) {
			SKIN_RED=210;
			SKIN_GREEN=143;
			SKIN_BLUE=215;
		}
		if (Constants.PID.equals("44")) {
			SKIN_RED=217;
			SKIN_GREEN=41;
			SKIN_BLUE=47;
		}
		if (Constants.PID.equals("24")) {
			SKIN_RED=98;
			SKIN_GREEN=189;
			SKIN_BLUE=206;
		}
		
	   if (Constants.PID.equals("151")||Constants.PID.equals("1000030")) {
		   SKIN_RED=58;
		   SKIN_GREEN=5;
		   SKIN_BLUE=87;
		}



	}

}
