/*
 * Provides an abstract base for tab fragments. Subclasses supply refresh(fromCache), and this
 * class decides when it runs, installs the shared options menu, sets elevation on two optional
 * layouts and manages one adaptive banner. onResume refreshes from cache while _firstTime is set.
 * The first time the fragment becomes visible to the user, it clears _firstTime and does a full
 * refresh; later visibility changes refresh from cache. The banner in _adView is destroyed when it
 * is rebuilt and when the view is destroyed.
 */
package com.renretia.apps.footballplus.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.activities.DashboardActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;

public abstract class BaseFragment extends Fragment
{
    /**
     * Holds at most one live banner; setupBannersWithSandwich destroys the previous banner before
     * creating a new one.
     */
    private AdView _adView;
    protected View _rootView;
    protected String _packageId = "";
    protected String _extras = "";
    protected int _listAdsAdded;
    /**
     * Stays true until the first setUserVisibleHint(true), which is the only place it is cleared.
     */
    protected boolean _firstTime = true;

    protected void setElevation(@NonNull final View rootView) {
        try {
            // The value 10 is passed to View.setElevation, which takes pixels rather than dp.
            toggleElevation(rootView, 10);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    protected void removeElevation(@NonNull final View rootView) {
        try {
            toggleElevation(rootView, 0);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Either layout id may be missing from the view, so each is null-checked on its own. Elevation
     * is applied only on Lollipop and later.
     */
    private void toggleElevation(@NonNull final View rootView, final float elevation) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LinearLayout llElevation = (LinearLayout) rootView.findViewById(R.id.llElevation);
                if (llElevation != null)
                    llElevation.setElevation(elevation);

                llElevation = (LinearLayout) rootView.findViewById(R.id.llElevation2);
                if (llElevation != null)
                    llElevation.setElevation(elevation);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * True limits the refresh to data already in the cache files.
     */
    public abstract void refresh(boolean fromCache);

    @Override
    public void onResume() {
        super.onResume();
        try {
            // For example, a first resume calls refresh(true); the tab becoming visible then calls
            // refresh(false) and clears the flag; later resumes refresh nothing here, and later
            // visibility changes call refresh(true).
            if (_firstTime)
                refresh(true);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (_firstTime) {
                    _firstTime = false;
                    refresh(false);
                } else {
                    refresh(true);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The banner is built with the view, so it is released with it.
        if (_adView != null)
            _adView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        try {
            super.onActivityCreated(savedInstanceState);

            // Without this call, onCreateOptionsMenu below would not be invoked for this fragment.
            setHasOptionsMenu(true);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        try {
            // Clears any items that are already present, so inflating the main menu does not stack
            // duplicates.
            if (menu != null)
                menu.clear();
            inflater.inflate(R.menu.main, menu);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            switch (item.getItemId()) {
                case R.id.menu_dashboard:
                    // Opens the dashboard and finishes the current activity, so the dashboard
                    // replaces it.
                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    return true;
                case R.id.menu_refresh:
                    // Manual refresh always skips the cache.
                    refresh(false);
                    return true;
                case R.id.menu_settings:
                    // The settings activity class comes from
                    // GlobalsToOverride.getSettingsActivity, and the request code is 0.
                    Intent i = new Intent(getActivity(), GlobalsToOverride.getSettingsActivity());
                    startActivityForResult(i, 0);
                    return true;
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }

        // Unhandled ids, or an exception above, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private static AdSize getAdSize(@NonNull final Activity activity) {
        AdSize result = null;
        try {
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Converts the width to dp for the adaptive size; for example, 1080 px at density
            // 2.625 gives 411.
            int adWidth = (int) (widthPixels / density);

            // Get adaptive ad size and return for setting on the ad view.
            result = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } catch (Exception ex) {
            Globals.log(ex);
        }
        // Returns null on failure, and the caller then falls back to AdSize.BANNER.
        return result;
    }

    protected void setupBannersWithSandwich(final LinearLayout llAd)
    {
        try {
            if (llAd == null)
                return;

            // Top-scorer fragments show the container at once; other fragments keep it as it is
            // until onAdLoaded makes it visible.
            if (this instanceof ViewPagerTopScorerFragment)
                llAd.setVisibility(View.VISIBLE);

            // A banner rebuilt after onAdClosed releases the one it replaces.
            if (_adView != null)
                _adView.destroy();
            _adView = new AdView(getActivity());

            final AdSize adSize = getAdSize(getActivity());
            if (adSize != null)
                _adView.setAdSize(adSize);
            else
                _adView.setAdSize(AdSize.BANNER);

            _adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // A load makes the container visible and a failure is only logged. When the ad is
            // closed, the whole banner is rebuilt in the same container by calling this method
            // again.
            _adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try
                    {
                        llAd.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex)
                    {
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adRequestError) {
                    try {
                        Globals.log("Banner failed to load -> " + adRequestError);
                    } catch (Exception ex) {
                    }

                }

                @Override
                public void onAdClosed() {
                    try {
                        setupBannersWithSandwich(llAd);
                    } catch (Exception ex) {
                    }
                }

            });

            // Removes the previous banner's view before the new one is added.
            llAd.removeAllViews();

            AdRequest.Builder builder = new AdRequest.Builder();
            llAd.addView(_adView);
            _adView.loadAd(builder.build());
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }
}
