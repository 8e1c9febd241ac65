/*
 * Builds full media addresses from the paths the server sends, and picks the media host by
 * SolraLixDragonApp.internationalVersion. setBaseMediaUrl must run first; until it does, the base
 * is empty and a relative path comes back unchanged.
 */
package com.solralix.mila.ui;

import com.solralix.xjt.SolraLixDragonApp;

/**
 * Media URLs: a path the server gives is taken from the media host; a picture URL asks for a size,
 * crop mode, quality and format.
 */
public class MiLaUtil {
	public static String BASE_MEDIA_URL = "";

	public static void setBaseMediaUrl() {
		BASE_MEDIA_URL = SolraLixDragonApp.internationalVersion ? "https://emedia.starapp.example/" : "https://media.starapp.example/";
	}

	public static String getOrigImageUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return BASE_MEDIA_URL + url;
	}

	public static String getPictureUrl(String url, int width, int height, int mode, int quality, String format) {
		// For example, url "a.jpg", width 200, height 100, mode 1, quality 80 and format "webp"
		// give the base plus "a.jpg?imageView/1/w/200/h/100/q/80/format/webp".
		return getOrigImageUrl(url) + "?imageView/" + mode + "/w/" + width + "/h/" + height + "/q/" + quality + "/format/" + format;
	}
}
