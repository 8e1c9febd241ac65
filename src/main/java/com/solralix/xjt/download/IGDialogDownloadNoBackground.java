/*
 * Shows the update text from the "version" extra and starts the download when the button is
 * tapped. The receiver is registered in onCreate and unregistered in onDestroy, so it updates the
 * text only while this dialog exists.
 */
package com.solralix.xjt.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solralix.xjt.R;
import com.solralix.xjt.SolraLixDragonApp;
import com.solralix.xjt.entity.Version;

/**
 * The update dialog: the new version's text and a button that downloads it, with the download's
 * progress as SolraLixDragonApp.downloadHandler broadcasts it.
 */
public class IGDialogDownloadNoBackground extends Activity {
	private TextView progressText;
	private Button downloadBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog);
		setTitle(R.string.update_title);
		final Version version = (Version) getIntent().getSerializableExtra("version");
		((TextView) findViewById(R.id.update_desc)).setText(version.getVer() + "\n" + version.getDesc());
		progressText = (TextView) findViewById(R.id.download_progress);
		downloadBtn = (Button) findViewById(R.id.download_btn);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button stops a second tap from calling download again.
				downloadBtn.setEnabled(false);
				DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).download(version.getUrl());
			}
		});
		// downloadReceiver is set by a field initialiser, so it already exists when onCreate
		// registers it.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
				new IntentFilter("com.solralix.xjt.downloadaction"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Status 5 shows the percent. Any other status, including a missing one that reads as
			// 0, shows the finished text.
			if (intent.getIntExtra("status", 0) == 5) {
				progressText.setText("已下载" + intent.getIntExtra("progress", 0) + "%");
			} else {
				progressText.setText("下载完成");
			}
		}
	};
}
