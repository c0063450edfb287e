/*
 * Fetches the cup team list on its own thread, saves an accepted reply and its time to default
 * shared preferences, and then has TeamCup rebuild its map from it. It must be launched with
 * start() so that the blocking download stays off the caller's thread.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

class TeamCupDownloadThread extends Thread
{
    /**
     * Used only in run to open the default shared preferences.
     */
    final Context context;

    TeamCupDownloadThread(final Context context)
    {
        this.context = context;
    }
    public void run()
    {
        try
        {
            String result = Globals.downloadDataFromSpecificHandler("EndspielHandler", "YOUR_HANDLER_KEY", "71", "");
            // Rejects null, empty and "[]" replies, and replies that are no JSON array. The
            // timestamp is written only when a reply is accepted.
            if (result != null && result.length() > 2 && new Gson().fromJson(result, ArrayList.class) != null)
            {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("TEAM_NAMES_CUP", result);
                editor.putLong("TEAM_NAMES_LAST_TIME_CUP", System.currentTimeMillis());
                // commit finishes the write before the map is rebuilt, so storage and memory hold
                // the same list.
                editor.commit();

                TeamCup.putTeamNamesIntoGlobal(result);
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }
}
