// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// the entry point for the consent information and the consent form.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context);
	}

	/**
	 * Loads the form when the consent information has one, else reports the failure; on the main
	 * thread either way.
	 */
	public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener successListener, final OnConsentFormLoadFailureListener failureListener) {
		checkMainThread();
		final boolean available = getConsentInformation(context).isConsentFormAvailable();
		onMainThread(new Runnable() {
			@Override
			public void run() {
				if (available)
					successListener.onConsentFormLoadSuccess(new ConsentForm());
				else
					failureListener.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION, "No available form can be built."));
			}
		});
	}

	/** The library refuses calls off the main thread. */
	static void checkMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Method must be called on the main thread.");
	}

	static void onMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
