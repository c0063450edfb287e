package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Keeps one ad loaded ahead for the match popup. Only a loaded ad is shown; after it is placed a
 * new one is requested for the next popup.
 */
public class NativePopup {

	private static AdView _adView = null;
	private static boolean _adLoaded = false;

	/**
	 * Requests a new ad unless one is already loaded and waiting.
	 */
	public static void prepareNativeAds(final Activity activity) {
		try {
			if (_adView != null && _adLoaded)
				return;

			_adLoaded = false;
			final AdView adView = new AdView(activity);
			// Medium rectangle, 300 x 250 dp.
			adView.setAdSize(new AdSize(300, 250));
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// A late answer for an ad that was replaced meanwhile is ignored.
					if (adView == _adView)
						_adLoaded = true;
				}

				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					Globals.log("Native ad failed to load -> " + adError);
				}
			});
			_adView = adView;
			adView.loadAd(new AdRequest.Builder().build());
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	/**
	 * Places the loaded ad at the end of parent; without a loaded ad nothing is added.
	 */
	public static void addNativeAd(final Activity activity, final LinearLayout parent) {
		try {
			if (_adView == null || !_adLoaded)
				return;

			parent.addView(_adView);
			// The placed ad belongs to this popup now; the next popup gets a new one.
			_adView = null;
			_adLoaded = false;
			prepareNativeAds(activity);
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
}
