// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// the consent status, kept in the device's shared preferences ("UserMessagingPlatform", key
// "consent_status").
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
	public interface ConsentStatus {
		int UNKNOWN = 0;
		int NOT_REQUIRED = 1;
		int REQUIRED = 2;
		int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	private final SharedPreferences _preferences;

	ConsentInformation(Context context) {
		_preferences = context.getApplicationContext().getSharedPreferences("UserMessagingPlatform", Context.MODE_PRIVATE);
	}

	/**
	 * Learns whether consent applies to this user: an unknown status becomes REQUIRED, or
	 * NOT_REQUIRED for a user tagged under the age of consent, who is not asked. A stored status
	 * stays. Called on the main thread only; the listeners are called there.
	 */
	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, final OnConsentInfoUpdateSuccessListener successListener, final OnConsentInfoUpdateFailureListener failureListener) {
		UserMessagingPlatform.checkMainThread();
		final boolean stored = getConsentStatus() != ConsentStatus.UNKNOWN
				|| setConsentStatus(params.isTagForUnderAgeOfConsent() ? ConsentStatus.NOT_REQUIRED : ConsentStatus.REQUIRED);
		UserMessagingPlatform.onMainThread(new Runnable() {
			@Override
			public void run() {
				if (stored)
					successListener.onConsentInfoUpdateSuccess();
				else
					failureListener.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INTERNAL_ERROR, "The consent status could not be stored."));
			}
		});
	}

	public int getConsentStatus() {
		return _preferences.getInt("consent_status", ConsentStatus.UNKNOWN);
	}

	/**
	 * A form exists wherever consent applies: while it is required and, to change the choice, after
	 * it was obtained.
	 */
	public boolean isConsentFormAvailable() {
		int status = getConsentStatus();
		return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
	}

	boolean setConsentStatus(int status) {
		return _preferences.edit().putInt("consent_status", status).commit();
	}
}
