package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Fetches the cup list, stores it under the keys TeamCup.initTeamNames reads, and then reloads
 * TeamCup.TeamNames.
 */
class TeamCupDownloadThread extends Thread
{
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
            // Rejects null, empty and "[]" replies. The timestamp is written only when a reply is
            // accepted.
            if (result != null && result.length() > 2)
            {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("TEAM_NAMES_CUP", result);
                editor.putLong("TEAM_NAMES_LAST_TIME_CUP", System.currentTimeMillis());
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
