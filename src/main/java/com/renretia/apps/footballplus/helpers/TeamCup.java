/*
 * Keeps a cup-specific map from team ID to name in TeamNames, filled from the TEAM_NAMES_CUP
 * preference and refreshed at most hourly by TeamCupDownloadThread, which calls back into
 * putTeamNamesIntoGlobal. getTeamName reads the cup map first and falls back to Team.TeamNames;
 * containsTeamHomeOrTeamAway tests whether a match involves a listed team.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.models.TeamItemLight;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TeamCup
{
    public static volatile Map<String, String> TeamNames;

    /**
     * Returns the cup name when it is non-empty, else the name from Team.TeamNames. If TeamNames
     * is still null the exception is logged and "" is returned; if the fallback throws, the null
     * or empty value from the cup map is returned.
     */
    public static String getTeamName(final String idTeam)
    {
        String result = "";
        try
        {
            result = TeamNames.get(idTeam);
            if (result == null || result.equals(""))
            {
                result = Team.TeamNames.get(idTeam).getTeamName();
            }
        }
        catch(Exception ex)
        {
            Globals.log(ex);
        }
        return result;
    }

    public static void initTeamNames(final Context context)
    {
        try
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // The default here is empty, so a first run takes the download branch and TeamNames
            // stays null until a reply is accepted.
            String TeamNamesString = settings.getString("TEAM_NAMES_CUP", "");
            if (TeamNamesString != null && TeamNamesString.length() > 0)
            {
                if (TeamNames == null)
                {
                    TeamNames = new HashMap<String, String>();
                    putTeamNamesIntoGlobal(TeamNamesString);
                }
                long LastTimeNamesDownloaded = settings.getLong("TEAM_NAMES_LAST_TIME_CUP", 0);
                long LastTimeNamesDiff = System.currentTimeMillis() - LastTimeNamesDownloaded;
                if ((LastTimeNamesDiff) > 3600000)
                {
                    downloadTeamNames(context);
                }
            }
            else
            {
                downloadTeamNames(context);
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * False while the map is still null, for example before the first download succeeds, so
     * callers get no match rather than an exception.
     */
    public static boolean containsTeamHomeOrTeamAway(final String teamHomeId, final String teamAwayId)
    {
        if (TeamNames == null)
        {
            return false;
        }

        return TeamNames.containsKey(teamHomeId) || TeamNames.containsKey(teamAwayId);
    }

    /**
     * Package-private so TeamCupDownloadThread can publish a downloaded list; the first entry wins
     * on duplicate IDs, and null or empty input leaves the map unchanged.
     */
    static void putTeamNamesIntoGlobal(String TeamNamesString)
    {
        try
        {
            if (TeamNamesString == null || TeamNamesString.length() == 0)
            {
                return;
            }

            Map<String, String> teamNames = new HashMap<String, String>();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<TeamItemLight>>()
            {
            }.getType();
            ArrayList<TeamItemLight> data = gson.fromJson(TeamNamesString, type);
            for (int i = 0; i < data.size(); i++)
            {
                if (!teamNames.containsKey(data.get(i).getIdTeam()))
                {
                    teamNames.put(data.get(i).getIdTeam(), data.get(i).getTeamName());
                }
            }
            // Published only when complete, so readers see the old map or the whole new one.
            TeamNames = teamNames;
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    private static void downloadTeamNames(final Context context)
    {
        new TeamCupDownloadThread(context).start();
    }
}
