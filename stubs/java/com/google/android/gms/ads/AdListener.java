// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): banner events.
package com.google.android.gms.ads;

/**
 * As in the library, every event is ignored unless a subclass overrides it.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(LoadAdError loadAdError) {
	}

	public void onAdClosed() {
	}
}
