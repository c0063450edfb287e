// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// the consent form. Showing it stands for a user who accepts every purpose and vendor.
package com.google.android.ump;

import android.app.Activity;
import android.preference.PreferenceManager;

public class ConsentForm {
	/**
	 * The stored consent covers vendor ids 1 to this (755 is Google's id in the IAB's global vendor
	 * list): IABTCF_VendorConsents is this many '1's, one per vendor id.
	 */
	public static final int VENDOR_COUNT = 755;

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}

	ConsentForm() {
	}

	/**
	 * Records the consent as a consent tool does (status OBTAINED, and the IAB TCF vendor consents
	 * in the default shared preferences), then reports the dismissal without error on the main
	 * thread.
	 */
	public void show(Activity activity, final OnConsentFormDismissedListener onConsentFormDismissedListener) {
		UserMessagingPlatform.getConsentInformation(activity).setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);

		StringBuilder vendorConsents = new StringBuilder();
		for (int i = 0; i < VENDOR_COUNT; i++)
			vendorConsents.append('1');
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_VendorConsents", vendorConsents.toString()).commit();

		UserMessagingPlatform.onMainThread(new Runnable() {
			@Override
			public void run() {
				onConsentFormDismissedListener.onConsentFormDismissed(null);
			}
		});
	}
}
