// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {
	/** The library's code for "the request succeeded, but no ad was returned". */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
