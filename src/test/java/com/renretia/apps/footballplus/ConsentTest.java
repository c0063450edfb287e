/*
 * Tests the settings row that opens AdConsentActivity and that activity's consent check, run
 * against the feed server of FeedTestBase. Each test checks two stored results: the
 * SETTINGS_FORCE_ADMOB_CONSENT_V2 flag in localPreferences and the IABTCF_VendorConsents string in
 * the default preferences. The two consent tests also check that package 130 of BundesligaHandler
 * was requested.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.renretia.apps.footballplus.activities.AdConsentActivity;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.activities.SettingsEndspielActivity;
import com.renretia.apps.footballplus.activities.SettingsWorldActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.locks.LockSupport;

/**
 * The consent row of the settings and the consent check of AdConsentActivity.
 */
public class ConsentTest extends FeedTestBase {

	/**
	 * Reads false when the flag was never written, so an absent flag and a cleared flag look the
	 * same.
	 */
	private static boolean forceFlag() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false);
	}

	/**
	 * Returns an empty string when no consent string was stored, which the not-required test
	 * expects.
	 */
	private static String vendorConsents() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("IABTCF_VendorConsents", "");
	}

	@Test
	public void consentRowShowsTheFormAndAnAcceptedFormClearsTheForceFlag() {
		SettingsEndspielActivity settings = SettingsTest.openSettingsFromDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());
		SettingsTest.tapRow(settings, "Privacy and ads");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AdConsentActivity.class.getName(), intent.getComponent().getClassName());

		AdConsentActivity consent = Robolectric.buildActivity(AdConsentActivity.class, intent).setup().get();
		waitFor(consent::isFinishing);

		assertTrue(feed.requests.contains("BundesligaHandler/130/"));
		// After the accepted form, the stored vendor consents string is 755 characters long.
		assertEquals(755, vendorConsents().length());
		assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(consent).getConsentStatus());
		assertFalse(forceFlag());
	}

	@Test
	public void withoutTheVendorListAnAcceptedFormEndsTheCheckAndTheNextCheckAsksAgain() throws Exception {
		// With an empty feed, package 130 brings no vendor list. The consent string is still
		// stored, but the force flag stays set, so the next check asks again.
		DrawerTestBase.onEmptyFeed(empty -> {
			AdConsentActivity consent = Robolectric.buildActivity(AdConsentActivity.class).setup().get();
			// one main-looper task at a time: a form shown again and again would never finish
			for (int i = 0; i < 400 && !consent.isFinishing(); i++) {
				// An idle looper may still be waiting on the background download, so the thread
				// sleeps 25 ms before looking again. 400 rounds bound the idle wait to about 10 s.
				if (shadowOf(Looper.getMainLooper()).isIdle())
					LockSupport.parkNanos(25_000_000);
				else
					shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertTrue(consent.isFinishing());
			assertTrue(empty.requests.contains("BundesligaHandler/130/"));
		});
		assertEquals(755, vendorConsents().length());
		assertTrue(forceFlag());
	}

	@Test
	public void noRowAndNoFormWhereConsentIsNotRequired() {
		// Marks consent as not required in the stored status of the User Messaging Platform before
		// any activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserMessagingPlatform", Context.MODE_PRIVATE).edit().putInt("consent_status", ConsentInformation.ConsentStatus.NOT_REQUIRED).commit();

		assertFalse(SettingsTest.rows(Robolectric.buildActivity(SettingsEndspielActivity.class).setup().get()).toString().contains("Privacy"));
		assertFalse(SettingsTest.rows(Robolectric.buildActivity(SettingsWorldActivity.class).setup().get()).toString().contains("Privacy"));

		AdConsentActivity consent = Robolectric.buildActivity(AdConsentActivity.class).setup().get();
		waitFor(consent::isFinishing);
		assertEquals("", vendorConsents());
		// only an accepted form clears the flag
		assertTrue(forceFlag());
	}
}
