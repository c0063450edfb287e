/*
 * Runs an ad-consent check through Google's User Messaging Platform, then calls back the caller.
 * checkForAdConsent first downloads a list of accepted TCF vendor-consent strings on a worker
 * thread. Then, on the main thread, it requests a consent-info update, decides through
 * shouldAskForAdConsent whether to ask, and if so loads and shows the form. The downloaded list
 * and the ConsentInformation object are fields that the later steps read, so they are filled
 * before those steps run. A failed update or form load ends the check through
 * checkForAdConsentComplete, so the caller is not left waiting.
 */
package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AdHelper
{
    public interface AdHelperListener
    {
        void onCheckForAdConsentComplete();
    }
    /**
     * Signals that the vendor-consent download has ended, whether or not a list was obtained.
     */
    public interface ValidVendorConsentsListener
    {
        void onOk();
    }


    /**
     * Assigned in the download callback just before the update request; shouldAskForAdConsent
     * reads its status only from the update success callback.
     */
    private ConsentInformation _consentInformation = null;
    /**
     * Stays null until the download thread assigns it. A failed download or parse leaves it as it
     * was, and while it is null vendorConsentCountMatches treats every string as not matching.
     */
    private List<String> _validVendorConsents = null;


    public void checkForAdConsent(final Activity activity, final AdHelperListener adHelperListener)
    {
        try
        {
            getValidVendorConsents(new ValidVendorConsentsListener()
            {
                @Override
                public void onOk()
                {
                    try
                    {
                        // The request marks the user as not under the age of consent.
                        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                                .setTagForUnderAgeOfConsent(false)
                                .build();

                        _consentInformation = UserMessagingPlatform.getConsentInformation(activity);
                        _consentInformation.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener()
                        {
                            @Override
                            public void onConsentInfoUpdateSuccess()
                            {
                                try
                                {
                                    // The form is loaded only when UMP has one available and the
                                    // stored settings call for asking; otherwise, or if either
                                    // check throws, the check ends at once.
                                    if (_consentInformation.isConsentFormAvailable() && shouldAskForAdConsent(activity, adHelperListener))
                                        loadAdConsentForm(activity, adHelperListener);
                                    else
                                        checkForAdConsentComplete(adHelperListener);
                                }
                                catch (Exception ex)
                                {
                                    checkForAdConsentComplete(adHelperListener);
                                }
                            }
                        }, new ConsentInformation.OnConsentInfoUpdateFailureListener()
                        {
                            @Override
                            public void onConsentInfoUpdateFailure(FormError formError)
                            {
                                // A failed update ends the check without asking, so the caller
                                // carries on.
                                checkForAdConsentComplete(adHelperListener);
                            }
                        });
                    }
                    catch (Exception ex1)
                    {
                        Globals.log(ex1);
                        checkForAdConsentComplete(adHelperListener);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Globals.log(ex);
            checkForAdConsentComplete(adHelperListener);
        }
    }

    private void loadAdConsentForm(final Activity activity, final AdHelperListener adHelperListener)
    {
        try
        {
            UserMessagingPlatform.loadConsentForm(activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
            {
                @Override
                public void onConsentFormLoadSuccess(final ConsentForm consentForm)
                {
                    try
                    {
                        showConsentForm(activity, consentForm, adHelperListener);
                    }
                    catch (Exception ex)
                    {
                        Globals.log(ex);
                    }
                }
            }, new UserMessagingPlatform.OnConsentFormLoadFailureListener()
            {
                @Override
                public void onConsentFormLoadFailure(FormError formError)
                {
                    // If the form cannot be loaded, the check ends without showing it.
                    checkForAdConsentComplete(adHelperListener);
                }
            });
        }
        catch (Exception ex)
        {
            Globals.log(ex);
            checkForAdConsentComplete(adHelperListener);
        }
    }

    private void showConsentForm(final Activity activity, final ConsentForm consentForm, final AdHelperListener adHelperListener)
    {
        try
        {
            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener()
            {
                @Override
                public void onConsentFormDismissed(FormError formError)
                {
                    try
                    {
                        // A clean dismissal is accepted only if the stored TCF vendor consent
                        // string equals one of the downloaded strings. A mismatch ends the check
                        // with the force flag kept, so the next check asks again; a dismissal
                        // error shows the form again.
                        if (formError == null)
                        {
                            SharedPreferences sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(activity);
                            String vendorConsents = sharedPreferencesDefault.getString("IABTCF_VendorConsents", "");
                            if (!vendorConsentCountMatches(vendorConsents))
                                checkForAdConsentComplete(adHelperListener);
                            else
                            {
                                SharedPreferences sp = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
                                // commit writes synchronously, so the cleared flag is stored
                                // before the caller is notified. With the flag cleared, later
                                // checks fall through to the settings and status tests in
                                // shouldAskForAdConsent.
                                sp.edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false).commit();
                                checkForAdConsentComplete(adHelperListener);
                            }
                        }
                        else
                            loadAdConsentForm(activity, adHelperListener);
                    }
                    catch (Exception ex1)
                    {
                        Globals.log(ex1);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Globals.log(ex);
            checkForAdConsentComplete(adHelperListener);
        }
    }

    /**
     * Decides in a fixed order. The force flag overrides everything, then the NEW_SETTINGS switch
     * can rule out asking, then a REQUIRED or UNKNOWN status means asking, and last a stored
     * vendor-consent string that is not in the downloaded list means asking. Example: with the
     * flag unset, asking enabled and status OBTAINED, a stored string missing from the list
     * returns true.
     */
    private boolean shouldAskForAdConsent(final Activity activity, final AdHelperListener adHelperListener)
    {
        boolean result = false;

        try
        {
            SharedPreferences sp = activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
            SharedPreferences sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(activity);

            if (sp.getBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false))
                return true; // Force ad consent
            if (!Globals.NEW_SETTINGS.shouldAskForConsent())
                return false;
            // Ask for consent if consent status is required or unknown
            result = _consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || _consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN;

            // Also ask for consent if vendor consent is no longer valid
            if (!result)
                result = !vendorConsentCountMatches(sharedPreferencesDefault.getString("IABTCF_VendorConsents", ""));
        }
        catch (Exception ex)
        {
            // The caller completes the check on false.
            Globals.log(ex);
        }

        return result;
    }

    /**
     * A null listener is allowed and simply receives no call.
     */
    private void checkForAdConsentComplete(final AdHelperListener adHelperListener)
    {
        if (adHelperListener != null)
            adHelperListener.onCheckForAdConsentComplete();
    }

    /**
     * Returns true only when the whole string equals one entry of the downloaded list. A null
     * string gives false, and a null list throws inside the loop, which is logged and also gives
     * false. Example: with the list ["A","B"], a stored "B" gives true and a stored "" gives
     * false.
     */
    private boolean vendorConsentCountMatches(final String vendorConsents)
    {
        boolean result = false;

        if (vendorConsents == null)
            return false;

        try
        {
            for (String consent : _validVendorConsents)
            {
                if (consent.equals(vendorConsents))
                    return true;
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }

        return result;
    }

    /**
     * The listener is called whether the download succeeds or fails, so the consent flow goes on
     * even without a list; if the thread cannot be created or started, onOk runs directly on the
     * calling thread.
     */
    private void getValidVendorConsents(final ValidVendorConsentsListener validVendorConsentsListener)
    {
        try
        {
            // The download runs off the calling thread; onOk, and with it the whole UMP flow, is
            // posted back to the main thread, where UMP must be called.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String response = Globals.downloadDataFromSpecificHandler("BundesligaHandler", "YOUR_HANDLER_KEY", "130", "");
                        // The response is parsed as a JSON array of strings. The field is assigned
                        // before onOk is posted, so the main-thread steps see the list.
                        _validVendorConsents = new Gson().fromJson(response, new TypeToken<List<String>>() {}.getType());
                        new Handler(Looper.getMainLooper()).post(validVendorConsentsListener::onOk);
                    }
                    catch (Exception ex)
                    {
                        Globals.log(ex);
                        // On failure the flow still goes on, and _validVendorConsents keeps its
                        // earlier value, which is null on a first check.
                        new Handler(Looper.getMainLooper()).post(validVendorConsentsListener::onOk);
                    }
                }
            };
            thread.start();
        }
        catch (Exception ex)
        {
            Globals.log(ex);
            validVendorConsentsListener.onOk();
        }
    }
}
