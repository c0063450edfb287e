package com.renretia.apps.footballplus.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renretia.apps.footballplus.helpers.AdHelper;
import com.renretia.apps.footballplus.helpers.Globals;

/**
 * Opened from the consent row of the settings: forces the consent form, runs the consent check and
 * closes when the check is complete.
 */
public class AdConsentActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// AdHelper clears the flag again once a form is accepted.
			getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", true).commit();

			new AdHelper().checkForAdConsent(this, new AdHelper.AdHelperListener() {
				@Override
				public void onCheckForAdConsentComplete() {
					// AdHelper reports on the main thread, where runOnUiThread runs at once.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			});
		} catch (Exception ex) {
			Globals.log(ex);
			finish();
		}
	}
}
