package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.activities.SettingsActivity;
import com.renretia.apps.footballplus.activities.SettingsEndspielActivity;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationAdapter.NavigationType;
import com.renretia.apps.footballplus.navigation.NavigationItem;

/**
 * What differs between the tables (competition sets) of the app: the drawer entries and the cup
 * rounds. Push_Table names the table shown: "Endspiel" (a final tournament) or "Denmark".
 */
public class GlobalsToOverride {

    public static String Push_Table = "Endspiel";

    private static final String MY_CHECK = "YOUR_HANDLER_KEY";

    /**
     * Builds the drawer entries of Push_Table (any table other than "Denmark" gets the Endspiel
     * list), the dashboard entry last. It also refreshes the cache "NAVIGATION-<Push_Table>" with
     * the teams of the groups from package 131 of the first entry's handler, at most hourly.
     */
    public static NavigationAdapter getNavigationAdapter(final Context context) {
        NavigationAdapter adapter = new NavigationAdapter(context);
        if (Push_Table.equals("Denmark")) {
            adapter.addItem(new NavigationItem("Superliga", 1, NavigationType.LIGA, "SuperligaHandler", MY_CHECK, 6, 22, "", 0, "liga1"));
            adapter.addItem(new NavigationItem("NordicBet Liga", 1, NavigationType.LIGA, "NordicBetHandler", MY_CHECK, 6, 22, "", 0, "liga2"));
            adapter.addItem(new NavigationItem("2. division", 1, NavigationType.LIGA_EXTENTED, "DivisionHandler", MY_CHECK, 6, 22, "", 0, "liga3"));
            adapter.addItem(new NavigationItem("Superliga: " + context.getString(R.string.tab_topscorers), 1, NavigationType.STAT_HIGHSCORE, "SuperligaHandler", MY_CHECK, 6, 22, "", 0, "liga1"));
            adapter.addItem(new NavigationItem(context.getString(R.string.menu_cup), 1, NavigationType.CUP, "EndspielHandler", MY_CHECK, 0, 0, "", 0, "cup"));
            adapter.addItem(new NavigationItem(context.getString(R.string.menu_cup) + " 2", 1, NavigationType.CUP_TWO, "EndspielHandler", MY_CHECK, 0, 0, "", 0, "cuptwo"));
            adapter.addItem(new NavigationItem(context.getString(R.string.menu_cup) + " (" + context.getString(R.string.txtGroup) + ")", 1, NavigationType.CUP_WITH_GROUPS, "EndspielHandler", MY_CHECK, 0, 0, "", 0, "cupwithgroups"));
            adapter.addItem(new NavigationItem(context.getString(R.string.txtStandingCL), 1, NavigationType.CL_LIVE, "EndspielHandler", MY_CHECK, 0, 0, "", 0, "cl"));
            adapter.addItem(new NavigationItem(context.getString(R.string.txtStandingEL), 1, NavigationType.EL_LIVE, "EndspielHandler", MY_CHECK, 0, 0, "", 0, "el"));
            adapter.addItem(new NavigationItem(context.getString(R.string.tab_live), 1, NavigationType.ONLY_LIVE, "EndspielHandler", MY_CHECK, 0, 0, "", 0, "gt=15"));
        } else {
            adapter.addItem(new NavigationItem(context.getString(R.string.tab_live), 1, NavigationType.INTERNATIONAL_LIVE, "EndspielHandler", MY_CHECK, 2, 3, "", 6, "int"));
            for (String group : new String[]{"A", "B", "C", "D", "E", "F"}) {
                adapter.addItem(new NavigationItem(Globals.onlyFirstCharIsUpper(context.getString(R.string.txtGroup)) + " " + group, 2, NavigationType.LIVE_WITH_GROUP, "EndspielHandler", MY_CHECK, 2, 3, "", 6, group, true));
            }
            adapter.addItem(new NavigationItem(context.getString(R.string.menu_knockout), 1, NavigationType.INTERNATIONAL, "EndspielHandler", MY_CHECK, 0, 0, "", 6, ""));
            adapter.addItem(new NavigationItem(context.getString(R.string.tab_topscorers), 1, NavigationType.TOP_SCORER, "EndspielHandler", MY_CHECK, 0, 0, "", 6, "int"));
        }
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_dashboard), 1, NavigationType.DASHBOARD, "", "", -1, -1, "", -1, ""));

        downloadNavigation(context.getApplicationContext(), adapter);
        return adapter;
    }

    /**
     * Runs on its own thread. Only a JSON object is stored, together with the time, so a failed
     * download is tried again by the next call; the adapter is then redrawn on the main thread.
     */
    private static void downloadNavigation(final Context context, final NavigationAdapter adapter) {
        final String table = Push_Table;
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (System.currentTimeMillis() - settings.getLong("NAVIGATION_LAST_TIME_" + table, 0) <= 3600000)
            return;

        final NavigationItem item = adapter.getItem(0);
        new Thread() {
            public void run() {
                try {
                    String result = Globals.downloadDataFromSpecificHandler(item.getHandler(), item.getMyCheck(), "131", "");
                    if (result.startsWith("{")) {
                        Globals.writeToCacheFile(context, "NAVIGATION-" + table, result);
                        settings.edit().putLong("NAVIGATION_LAST_TIME_" + table, System.currentTimeMillis()).commit();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception ex) {
                    Globals.log(ex);
                }
            }
        }.start();
    }

    /** The settings screen of Push_Table: the Denmark rows, or the Endspiel ones for the others. */
    public static Class<?> getSettingsActivity() {
        return Push_Table.equals("Denmark") ? SettingsActivity.class : SettingsEndspielActivity.class;
    }

    /**
     * Round keys of the first cup (also the cup with groups and the Endspiel knockout rounds),
     * parallel to getSpinnerNamesCup1. The Endspiel starts at "1/8".
     */
    public static String[] getSpinnerExtrasCup1() {
        if (Push_Table.equals("Denmark"))
            return new String[]{"1", "2", "3", "1/8", "1/4", "1/2", "Final"};
        return new String[]{"1/8", "1/4", "1/2", "Final"};
    }

    public static String[] getSpinnerNamesCup1(final Context context) {
        String[] names = new String[]{context.getString(R.string.spinnerEight), context.getString(R.string.spinnerQuarter),
                context.getString(R.string.spinnerSemi), context.getString(R.string.spinnerFinal)};
        if (!Push_Table.equals("Denmark"))
            return names;
        String round = context.getString(R.string.spinnerRound);
        return new String[]{round + " 1", round + " 2", round + " 3", names[0], names[1], names[2], names[3]};
    }

    /** Round keys of the second cup, parallel to getSpinnerNamesCup2. */
    public static String[] getSpinnerExtrasCup2() {
        return new String[]{"1", "2", "1/16", "1/8", "1/4", "1/2", "Final"};
    }

    public static String[] getSpinnerNamesCup2(final Context context) {
        String round = context.getString(R.string.spinnerRound);
        return new String[]{round + " 1", round + " 2", context.getString(R.string.spinnerSixteen), context.getString(R.string.spinnerEight),
                context.getString(R.string.spinnerQuarter), context.getString(R.string.spinnerSemi), context.getString(R.string.spinnerFinal)};
    }
}
