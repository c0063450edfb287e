package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows the own ad, a web page whose URL comes from the feed's settings, in a dialog.
 */
public class WebViewPopup {

	private static Dialog _dialog = null;

	/**
	 * Without an own-ad URL nothing is shown. While the ad is open, a further call (another
	 * standings view being built) does not open a second one. A tap outside or the back key closes
	 * it; links on the page open outside the app.
	 */
	public static void showOwnAd(final Activity activity) {
		try {
			final String url = Globals.NEW_SETTINGS.getOwnAdUrl();
			if (url.equals("") || (_dialog != null && _dialog.isShowing()))
				return;

			final WebView webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url);

			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(webView);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// 90 % of the screen's width and 80 % of its height.
			final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.9f), (int) (metrics.heightPixels * 0.8f));
			_dialog = dialog;
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
}
