// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): banner sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int _width;
	private final int _height;

	public AdSize(int width, int height) {
		_width = width;
		_height = height;
	}

	/**
	 * An anchored adaptive banner of the given width: as the library does, its height is 15% of the
	 * screen height in the current orientation, kept between 50 and 90 dp.
	 */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenHeight = Math.round(metrics.heightPixels / metrics.density);
		return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f))));
	}

	@Override
	public String toString() {
		return _width + "x" + _height;
	}
}
