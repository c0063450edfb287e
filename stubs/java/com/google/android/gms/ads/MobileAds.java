// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the SDK's entry class,
// here only the domain that its load errors name.
package com.google.android.gms.ads;

public class MobileAds {
	public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

	private MobileAds() {
	}
}
