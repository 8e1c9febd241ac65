/*
 * Remembers one channel id in a private preferences file. Both public methods first call
 * getPublishsp so the cached handle exists, then use the field directly.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.xjt.SolraLixDragonApp;

public class PublishSp {
	
	public static final String PUBLISH_SP_NAME="publish_sp";
	
	
	public static final String FTAG_CHANNELS_KEY="ftag_channel";
	
	public static final int FTAG_CHANNELS_DEFAULT_VALUE=-1;

	
private  static SharedPreferences publishSp;


/**
 * Opens the file on the first call and caches it for the rest of the process.
 */
private static SharedPreferences getPublishsp() {
	
	if (publishSp == null) {
		
		
		publishSp=SolraLixDragonApp.app.getSharedPreferences(PUBLISH_SP_NAME, Context.MODE_PRIVATE);
		
	}
	
	return publishSp;
}
/**
 * Writes only when fid differs from the stored value, so repeat calls do no disk write.
 */
public static void setChannel(int fid){
	getPublishsp();
	if (fid!=getChannel()) {
		Editor editor=publishSp.edit();
		editor.putInt(FTAG_CHANNELS_KEY, fid);
		editor.commit();
	}
	
}

/**
 * Returns -1 until setChannel has stored a channel.
 */
public static int getChannel(){
 getPublishsp();
	return publishSp.getInt(FTAG_CHANNELS_KEY, FTAG_CHANNELS_DEFAULT_VALUE);
	
}	
}
