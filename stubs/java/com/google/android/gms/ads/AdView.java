// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a banner view whose
// ads never load; every request ends in onAdFailedToLoad with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize _adSize;
	private String _adUnitId;
	private AdListener _adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		_adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		_adListener = adListener;
	}

	/**
	 * Releases the banner: a load still pending reports to no listener.
	 */
	public void destroy() {
		_adListener = null;
	}

	/**
	 * Reports the failure on the main thread, after the caller returned, as the library does.
	 */
	public void loadAd(AdRequest adRequest) {
		final LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show for " + _adUnitId + " (" + _adSize + ").", MobileAds.ERROR_DOMAIN);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_adListener != null)
					_adListener.onAdFailedToLoad(error);
			}
		});
	}
}
