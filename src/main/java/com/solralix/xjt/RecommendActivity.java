/*
 * Fills a title bar and a WebView from the launching intent. The intent must carry extras, because
 * getExtras is used without a null check.
 */
package com.solralix.xjt;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A web page under a title bar. Extras: url, title (a String or a string resource id) and
 * titlecolor (the bar's colour).
 */
public class RecommendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_activity);
		TextView title = (TextView) findViewById(R.id.title_text);
		Object text = getIntent().getExtras().get("title");
		// A resource id goes to setText(int), which looks up the string; any other value is cast
		// to String.
		if (text instanceof Integer) {
			title.setText((Integer) text);
		} else {
			title.setText((String) text);
		}
		String color = getIntent().getStringExtra("titlecolor");
		if (color != null) {
			// Color.parseColor accepts forms such as "#RRGGBB" and throws on text it does not
			// recognise.
			title.setBackgroundColor(Color.parseColor(color));
		}
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
