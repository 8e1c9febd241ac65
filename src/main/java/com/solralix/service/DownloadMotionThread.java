/*
 * Fetches the motion list for Constants.PID and copies each listed file into the motion folder
 * under the name the server gives. The network and file work runs inline, so this must run off the
 * main thread, where Android rejects network calls.
 */
package com.solralix.service;

import com.solralix.xjt.http.Constants;
import com.solralix.xjt.http.ServerStub;
import com.solralix.xjt.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves the current app's motion pictures into the motion folder, skipping those already there.
 */
public class DownloadMotionThread implements Runnable {

	@Override
	public void run() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("pid", Constants.PID);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.MOTION_URL), false);
		// A failed request, or an answer without an attachment or a list, leaves list null, and
		// the loop then does nothing.
		json = json == null ? null : json.optJSONObject("attachment");
		JSONArray list = json == null ? null : json.optJSONArray("list");
		File dir = new File(Utils.getBaseFilePath(), "motion");
		dir.mkdirs();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject motion = list.optJSONObject(i);
			File file = new File(dir, motion.optString("name"));
			// Only the final name is checked, so a copy that was cut short earlier is fetched
			// again.
			if (file.exists()) {
				continue;
			}
			try {
				InputStream in = new URL(motion.optString("url")).openStream();
				// The data is written to "name.part" and renamed only after the last byte arrives.
				// A file under its final name has therefore been copied in full.
				File part = new File(dir, file.getName() + ".part");
				FileOutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				part.renameTo(file);
			} catch (Exception e) {
				// A file that fails is logged and skipped, and the loop goes on with the next one.
				e.printStackTrace();
			}
		}
	}
}
