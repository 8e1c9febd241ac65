/*
 * Paths and bitmaps for the app; its files go below the app's internal files folder.
 */
package com.solralix.xjt.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solralix.xjt.SolraLixDragonApp;

import java.io.File;

public class Utils {

	/**
	 * The app's own folder: downloads, motion pictures and the image cache live below it.
	 */
	public static String getBaseFilePath() {
		return SolraLixDragonApp.app.getFilesDir().getAbsolutePath() + "/xjt";
	}

	public static void initImageCacheDir() {
		// mkdirs also makes the xjt folder, and its result is ignored, so a folder that already
		// exists is fine.
		new File(getBaseFilePath(), "imagecache").mkdirs();
	}

	/**
	 * decodeResource returns null when the resource is not a decodable image.
	 */
	public static Bitmap buildBitmapFromResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}
}
