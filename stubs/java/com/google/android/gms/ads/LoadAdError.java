// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {
	private final int _code;
	private final String _message;
	private final String _domain;

	public LoadAdError(int code, String message, String domain) {
		_code = code;
		_message = message;
		_domain = domain;
	}

	@Override
	public String toString() {
		return "{ Code: " + _code + ", Message: " + _message + ", Domain: " + _domain + " }";
	}
}
