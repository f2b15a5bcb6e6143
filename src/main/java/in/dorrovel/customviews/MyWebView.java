/*
 * A WebView that renders an HTML fragment inside a fixed page template. Every constructor applies
 * the same settings, and setText builds and loads the page while keeping the raw fragment for
 * getText.
 */
package in.dorrovel.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {

	private String text, html;

	public MyWebView(Context context) {
		super(context);

		configureSettings();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		configureSettings();
	}

	public MyWebView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		configureSettings();
	}

	@TargetApi(21)
	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		configureSettings();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);

		configureSettings();
	}

	private void configureSettings() {
		// JavaScript is on so the bundled script can run, pages are never served from cache, and
		// pinch zoom works without on-screen zoom buttons.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);
	}
	
	public void setText(String text) {
		this.text = text;
		// The fragment is placed inside the body as it is, after a head that loads jQuery from the
		// app's assets.
		this.html = "<html><head>" + "<script src=\"file:///android_asset/jquery.min.js\"></script>" + "</head><body>" +	text + "</body></html>";
		// With the assets folder as the base URL, relative references in the fragment resolve
		// there; about:blank is used as the history URL.
		loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "about:blank");
	}
	
	public String getText() {
		return text;
	}

}
