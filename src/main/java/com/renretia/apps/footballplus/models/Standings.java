/*
 * Holds one team's row of a league table as read from JSON, and can recompute a whole table from
 * live match data. CalcBlitz reads cached live games, or starts a download when the cache is
 * empty, and passes them to CalcBlitzInternal. That method adds each qualifying live score to the
 * teams' totals, then sorts with this class's own compare. It renumbers the positions and then
 * calls checkForSamePoints, which orders teams level on points by their head-to-head results from
 * the cached schedule. Every change is made in place on the list that was passed in.
 */
package com.renretia.apps.footballplus.models;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * An instance is both a table row and a comparator, so a default instance passed to
 * Collections.sort gives the points-based order, while makeItSortByName switches that instance to
 * alphabetical order.
 */
public class Standings implements Comparator<Standings>, Cloneable {
    /**
     * Numeric columns such as points and goals are kept as strings and are parsed to int each time
     * they are compared or updated.
     */
    @SerializedName("a")
    private String position;
    @SerializedName("c")
    private String gamesPlayed;
    @SerializedName("d")
    private String goalsDiff;
    @SerializedName("e")
    private String points;
    @SerializedName("f")
    private String idTeam;
    @SerializedName("g")
    private String gamesWon;
    @SerializedName("h")
    private String gamesDraw;
    @SerializedName("i")
    private String gamesLost;
    @SerializedName("j")
    private String goalsFor;
    @SerializedName("k")
    private String goalsAgainst;
    /**
     * Only the first row's updateTime is read by CalcBlitzInternal, as the reference time for
     * every live game.
     */
    @SerializedName("l")
    private String updateTime;
    /**
     * CalcBlitzInternal keeps info labels with rank slots, not with teams, so a label stays on the
     * row at the same index after sorting.
     */
    @SerializedName("m")
    private String info;
    @SerializedName("t")
    private String teamLongName;
    /**
     * Returned unchanged by getTeamLogoGuid.
     */
    public String tlg;
    /**
     * Set to true by setIsLive and CalcBlitzInternal when a matching live game reports isLive();
     * nothing in this class sets it back to false.
     */
    public boolean isLive = false;
    /**
     * Read only by compare, together with _context, and both are set together by makeItSortByName.
     */
    private boolean sortByTeamName = false;
    private Context _context = null;
    /**
     * clone does not copy this field, so a clone starts with false.
     */
    public Boolean isLastItemOfThisInfoType = false;

    /**
     * Shallow copy: the clone shares the same String objects and Context as the original.
     */
    @Override
    public Standings clone() {
        Standings item = new Standings();
        item.position = this.position;
        item.gamesPlayed = this.gamesPlayed;
        item.goalsDiff = this.goalsDiff;
        item.points = this.points;
        item.idTeam = this.idTeam;
        item.gamesWon = this.gamesWon;
        item.gamesDraw = this.gamesDraw;
        item.gamesLost = this.gamesLost;
        item.goalsFor = this.goalsFor;
        item.goalsAgainst = this.goalsAgainst;
        item.updateTime = this.updateTime;
        item.info = this.info;
        item.teamLongName = this.teamLongName;
        item.tlg = this.tlg;
        item.isLive = this.isLive;
        item.sortByTeamName = this.sortByTeamName;
        item._context = this._context;
        return item;
    }

    public String getPosition() {
        return this.position;
    }

    /**
     * Integer.valueOf throws NumberFormatException if position is null or not numeric.
     */
    public int getPositionAsInt() {
        return Integer.valueOf(this.position);
    }

    public String getGamesPlayed() {
        return this.gamesPlayed;
    }

    public String getGoalsDiff() {
        return this.goalsDiff;
    }

    public String getPoints() {
        return this.points;
    }

    /**
     * Used by checkForSamePoints to find neighbouring teams that are level on points.
     */
    public int getPointsAsInt() {
        return Integer.valueOf(this.points);
    }

    public String getIdTeam() {
        return this.idTeam;
    }

    public String getGamesWon() {
        return this.gamesWon;
    }

    public String getGamesDraw() {
        return this.gamesDraw;
    }

    public String getGamesLost() {
        return this.gamesLost;
    }

    public String getGoalsFor() {
        return this.goalsFor;
    }

    public String getGoalsAgainst() {
        return this.goalsAgainst;
    }

    public String getInfo() {
        return this.info;
    }

    public String getTeamLogoGuid() {
        return tlg;
    }

    /**
     * An alternative name from Team.getAlternativeTeamName takes precedence over the JSON name
     * whenever it is not empty; with neither available the result is "".
     */
    public String getTeamLongName(Context _context) {
        String overRideTeamName = Team.getAlternativeTeamName(_context, getIdTeam());
        if (!overRideTeamName.equals("")) {
            return overRideTeamName;
        }
        if (this.teamLongName != null)
            return this.teamLongName;
        return "";
    }

    /**
     * Must be called before this instance is used as a comparator, because the name lookups in
     * compare need the stored context.
     */
    public void makeItSortByName(Context _context) {
        this.sortByTeamName = true;
        this._context = _context;
    }

    /**
     * By default, rows are ordered by points descending, then goal difference descending, then
     * goals for descending, then games played ascending.
     */
    @Override
    public int compare(Standings lhs, Standings rhs) {
        try {
            if (sortByTeamName) {
                // When no long name is available, the team name from
                // Team.getTeamItemFromOnlineCache is used instead, so the comparison is never made
                // against an empty name.
                String lhsName = lhs.getTeamLongName(_context).equals("") ? Team.getTeamItemFromOnlineCache(_context, lhs.getIdTeam()).getTeamName() : lhs.getTeamLongName(_context);
                String rhsName = rhs.getTeamLongName(_context).equals("") ? Team.getTeamItemFromOnlineCache(_context, rhs.getIdTeam()).getTeamName() : rhs.getTeamLongName(_context);
                return lhsName.compareTo(rhsName);
            } else {
                int lhs_points = Integer.parseInt(lhs.points);
                int rhs_points = Integer.parseInt(rhs.points);
                int lhs_goalsFor = Integer.parseInt(lhs.goalsFor);
                int rhs_goalsFor = Integer.parseInt(rhs.goalsFor);
                int lhs_goalsDiff = Integer.parseInt(lhs.goalsDiff);
                int rhs_goalsDiff = Integer.parseInt(rhs.goalsDiff);
                int lhs_gamesPlayed = Integer.parseInt(lhs.gamesPlayed);
                int rhs_gamesPlayed = Integer.parseInt(rhs.gamesPlayed);

                // Subtracting rhs from lhs puts higher values first; with lhs on 40 points and rhs
                // on 42 the result is 2, so lhs sorts after rhs.
                if (rhs_points != lhs_points) return rhs_points - lhs_points;
                if (rhs_goalsDiff != lhs_goalsDiff) return rhs_goalsDiff - lhs_goalsDiff;
                if (rhs_goalsFor != lhs_goalsFor) return rhs_goalsFor - lhs_goalsFor;
                // Here the order is reversed, so of two teams equal on everything above, the one
                // with fewer games played ranks higher.
                if (lhs_gamesPlayed != rhs_gamesPlayed) return lhs_gamesPlayed - rhs_gamesPlayed;
                return 0;
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric string reaching parseInt, is logged and the pair
            // is treated as equal.
            Globals.log(e);
        }
        return 0;
    }

    /**
     * On a cache hit, the recomputed list is returned at once. On a miss, the same unchanged list
     * is returned, and a background download refreshes the cache and recomputes that list in place
     * later.
     */
    public static ArrayList<Standings> CalcBlitz(final Context context, final ArrayList<Standings> items, final String cacheFileKey) {
        try {
            // Read from the live cache file (which could be outdated)
            String storedLiveItems = Globals.readFromCacheFile(context, Globals.getCurrentCacheLive("2", cacheFileKey));

            // A null or empty live cache counts as a miss.
            if (storedLiveItems != null && !storedLiveItems.equals("")) {

                return CalcBlitzInternal(context, items, storedLiveItems);
            } else {
                // Runs on the thread that called CalcBlitz once the download has finished. It
                // rereads the freshly written cache and updates the list the caller already holds;
                // its return value is discarded.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {

                            String storedItems2 = Globals.readFromCacheFile(context, Globals.getCurrentCacheLive("2", cacheFileKey));

                            CalcBlitzInternal(context, items, storedItems2);
                        } catch (Exception ex) {
                            Globals.log(ex);
                        }
                    }
                };

                // The download runs off the calling thread, and the handler is notified only after
                // the cache file has been written, so the reread sees the new data.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            String json = Globals.downloadData("2", "");

                            Globals.writeToCacheFile(context, Globals.getCurrentCacheLive("2", cacheFileKey), json);
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                    }
                };
                t.start();

            }

            // On the cache-miss path this is the list exactly as received; the live update arrives
            // later through the handler.
            return items;

        } catch (Exception e) {
            // Any failure in reading the cache or starting the download makes the method return
            // null instead of the list.
            return null;
        }
    }

    /**
     * Only sets isLive flags: scores, points and order are left untouched. It applies the same
     * status filter as CalcBlitzInternal.
     */
    public static ArrayList<Standings> setIsLive(ArrayList<Standings> items, final String storedLiveItems) {
        try {
            Gson gson = new Gson();

            ArrayList<Live> liveItems = gson.fromJson(storedLiveItems, new TypeToken<ArrayList<Live>>() {
            }.getType());
            for (int i_nrOfTeams = 0; i_nrOfTeams < liveItems.size(); i_nrOfTeams++) {
                // Only games with status 6, 7, 8 or 9 are taken into account

                if (liveItems.get(i_nrOfTeams).getIdStatus().equals("6") || liveItems.get(i_nrOfTeams).getIdStatus().equals("7") || liveItems.get(i_nrOfTeams).getIdStatus().equals("8") || liveItems.get(i_nrOfTeams).getIdStatus().equals("9")) {

                    for (int j = 0; j < items.size(); j++) {
                        // A team is matched whether it plays at home or away in the live game, and
                        // only a game reporting isLive() sets the flag.
                        if (items.get(j).idTeam.equals(liveItems.get(i_nrOfTeams).getIdTeamHome())) {

                            if(liveItems.get(i_nrOfTeams).isLive())
                                items.get(j).isLive = true;
                        } else if (items.get(j).idTeam.equals(liveItems.get(i_nrOfTeams).getIdTeamAway())) {
                            if(liveItems.get(i_nrOfTeams).isLive())
                            items.get(j).isLive = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }

        // The same list is returned even when parsing fails, in which case the flags set before
        // the failure remain.
        return items;


    }
    /**
     * Assumes items is non-empty, because items.get(0) is read for the reference time, and that
     * every numeric field parses as an int.
     */
    private static ArrayList<Standings> CalcBlitzInternal(final Context context, ArrayList<Standings> items, final String storedLiveItems) {
        Gson gson = new Gson();

        ArrayList<Live> liveItems = gson.fromJson(storedLiveItems, new TypeToken<ArrayList<Live>>() {
        }.getType());

        // Store Ranking information type first
        String[] rankInfoType = new String[items.size()];
        // The labels are captured by index before sorting so that each can be put back on the same
        // slot after the rows have moved.
        for (int i = 0; i < items.size(); i++) {
            rankInfoType[i] = items.get(i).info;
        }

        for (int i_nrOfTeams = 0; i_nrOfTeams < liveItems.size(); i_nrOfTeams++) {

            // Only games with status 6, 7, 8 or 9 are taken into account
            if (!(liveItems.get(i_nrOfTeams).getIdStatus().equals("6") || liveItems.get(i_nrOfTeams).getIdStatus().equals("7") || liveItems.get(i_nrOfTeams).getIdStatus().equals("8") || liveItems.get(i_nrOfTeams).getIdStatus().equals("9"))) {
                continue;
            }

            // Live item should be newer than standing item in order to take it into account
            Date storedDateLiveItem = Globals.convertStringToDate(liveItems.get(i_nrOfTeams).getTimeSince1970());
            // Every live game is compared against this single timestamp, not against each team's
            // own updateTime.
            Date storedDateStandingItem = Globals.convertStringToDate(items.get(0).updateTime);

            // A live game with the same time as the standings or an earlier one is skipped,
            // because the table is taken to already include it.
            if(storedDateLiveItem.compareTo(storedDateStandingItem) <= 0)
                continue;

            for (int j = 0; j < items.size(); j++) {
                // Add the live score to the goals, points and games of the teams playing
                int goalsBesidesLive = new Integer(items.get(j).goalsFor);
                int goalsAgainstBesidesLive = new Integer(items.get(j).goalsAgainst);
                int intGoalsDiff = new Integer(items.get(j).goalsDiff);
                int goalsScoredHomeLive = new Integer(liveItems.get(i_nrOfTeams).getScoreLiveHome());
                int goalsScoredAwayLive = new Integer(liveItems.get(i_nrOfTeams).getScoreLiveAway());
                int intPointsFor = new Integer(items.get(j).points);
                int intGamesPlayed = new Integer(items.get(j).gamesPlayed);
                int intWin = new Integer(items.get(j).gamesWon);
                int intDraw = new Integer(items.get(j).gamesDraw);
                int intLoss = new Integer(items.get(j).gamesLost);

                if (items.get(j).idTeam.equals(liveItems.get(i_nrOfTeams).getIdTeamHome())) {


                    // Example: a home team on 30 points with 20 for, 10 against and a difference
                    // of 10 is leading 2-1. It becomes 22 for, 11 against, a difference of 11, 33
                    // points, and one more win and game played.
                    int goalsScoredLive = goalsBesidesLive + goalsScoredHomeLive;
                    int goalsAgainstLive = goalsAgainstBesidesLive + goalsScoredAwayLive;
                    int goalsDiffLive = intGoalsDiff + (goalsScoredHomeLive - goalsScoredAwayLive);
                    items.get(j).goalsFor = new Integer(goalsScoredLive).toString();
                    items.get(j).goalsAgainst = new Integer(goalsAgainstLive).toString();
                    items.get(j).goalsDiff = new Integer(goalsDiffLive).toString();
                    if (goalsScoredHomeLive > goalsScoredAwayLive) {
                        // Count 3 points
                        intPointsFor += 3;
                        items.get(j).points = new Integer(intPointsFor).toString();
                        items.get(j).gamesWon = new Integer(intWin + 1).toString();
                    } else if (goalsScoredHomeLive == goalsScoredAwayLive) {
                        // Add draw
                        intPointsFor++;
                        items.get(j).points = new Integer(intPointsFor).toString();
                        items.get(j).gamesDraw = new Integer(intDraw + 1).toString();
                    } else if (goalsScoredHomeLive < goalsScoredAwayLive) {
                        items.get(j).gamesLost = new Integer(intLoss + 1).toString();
                    }
                    // Games played goes up for a win, a draw or a loss alike.
                    items.get(j).gamesPlayed = new Integer(++intGamesPlayed).toString();
                    if(liveItems.get(i_nrOfTeams).isLive())
                        items.get(j).isLive = true;
                } else if (items.get(j).idTeam.equals(liveItems.get(i_nrOfTeams).getIdTeamAway())) {


                    // Mirrors the home case with the scores swapped; in the 2-1 example the away
                    // team gains 1 for, 2 against, a difference of -1, one loss and no points.
                    int goalsScoredLive = goalsBesidesLive + goalsScoredAwayLive;
                    int goalsAgainstLive = goalsAgainstBesidesLive + goalsScoredHomeLive;
                    int goalsDiffLive = intGoalsDiff + (goalsScoredAwayLive - goalsScoredHomeLive);
                    items.get(j).goalsFor = new Integer(goalsScoredLive).toString();
                    items.get(j).goalsAgainst = new Integer(goalsAgainstLive).toString();
                    items.get(j).goalsDiff = new Integer(goalsDiffLive).toString();

                    if (goalsScoredHomeLive < goalsScoredAwayLive) {
                        // Count 3 points
                        intPointsFor += 3;
                        items.get(j).points = new Integer(intPointsFor).toString();
                        items.get(j).gamesWon = new Integer(intWin + 1).toString();
                    } else if (goalsScoredHomeLive == goalsScoredAwayLive) {
                        // Add draw
                        intPointsFor++;
                        items.get(j).points = new Integer(intPointsFor).toString();
                        items.get(j).gamesDraw = new Integer(intDraw + 1).toString();
                    } else if (goalsScoredHomeLive > goalsScoredAwayLive) {
                        items.get(j).gamesLost = new Integer(intLoss + 1).toString();
                    }

                    items.get(j).gamesPlayed = new Integer(++intGamesPlayed).toString();
                    if(liveItems.get(i_nrOfTeams).isLive())
                        items.get(j).isLive = true;
                }
            }

        }

        // Sort the list
        Collections.sort(items, new Standings());

        // Fix Ranking numbering
        for (int i = 0; i < items.size(); i++) {
            // Positions are rewritten 1..n from the new order, so any position value read from
            // JSON is discarded.
            items.get(i).position = new Integer(i + 1).toString();
            // The label captured at this index before the sort goes back onto whichever team now
            // occupies it.
            items.get(i).info = rankInfoType[i];
        }

        // The return value is not used; only the in-place swaps matter here.
        checkForSamePoints(context, items);

        return items;
    }


    /**
     * Makes one pass over adjacent pairs, so a team moved down at index i is compared again with
     * the row at i+2 on the next step. The result is true if any swap was made.
     */
    private static boolean checkForSamePoints(final Context context, ArrayList<Standings> items) {
        // Read Cache file
        String storedItems = Globals.readFromCacheFile(context, Globals.getCurrentCacheSchedule());
        // With no cached schedule the table is left as sorted by compare.
        if (storedItems.equals("")) {
            return false;
        }

        Gson gson = new Gson();
        ArrayList<Schedule> itemsStored = gson.fromJson(storedItems, new TypeToken<ArrayList<Schedule>>() {
        }.getType());

        boolean bInverted = false;

        for (int i = 0; i < items.size(); i++) {
            // The last index has no following neighbour and is skipped.
            if(i >= items.size() - 1)
                continue;
            if (items.get(i).getPointsAsInt() == items.get(i + 1).getPointsAsInt()) {
                String team_i = items.get(i).getIdTeam();
                String team_i_plus_1 = items.get(i + 1).getIdTeam();
                // Now check match

                int win_i = 0;
                int win_i_plus_1 = 0;
                int goals_i = 0;
                int goals_i_plus_1 = 0;
                // Every finished meeting between the two teams counts, in either home/away
                // arrangement, with goals credited to each team's own side.
                for (int j = 0; j < itemsStored.size(); j++) {
                    Schedule scheduleItem = itemsStored.get(j);
                    // Only interested in played matches
                    if (!scheduleItem.isFinished())
                        continue;

                    if (scheduleItem.getIdTeamHome().equals(team_i) && scheduleItem.getIdTeamAway().equals(team_i_plus_1)) {
                        if (scheduleItem.getScoreHomeAsInt() > scheduleItem.getScoreAwayAsInt()) {
                            win_i++;
                        } else if (scheduleItem.getScoreHomeAsInt() < scheduleItem.getScoreAwayAsInt()) {
                            win_i_plus_1++;
                        }
                        goals_i += scheduleItem.getScoreHomeAsInt();
                        goals_i_plus_1 += scheduleItem.getScoreAwayAsInt();
                    } else if (scheduleItem.getIdTeamHome().equals(team_i_plus_1) && scheduleItem.getIdTeamAway().equals(team_i)) {
                        if (scheduleItem.getScoreHomeAsInt() > scheduleItem.getScoreAwayAsInt()) {
                            win_i_plus_1++;
                        } else if (scheduleItem.getScoreHomeAsInt() < scheduleItem.getScoreAwayAsInt()) {
                            win_i++;
                        }
                        goals_i += scheduleItem.getScoreAwayAsInt();
                        goals_i_plus_1 += scheduleItem.getScoreHomeAsInt();
                    }

                }
                // Example: A sits above B, both on 50 points. B beat A 2-0 and they drew 1-1, so
                // wins are 0 to 1 and A drops below B. With equal wins, head-to-head goals decide,
                // and a full tie leaves the order alone.
                if ((win_i < win_i_plus_1) || (win_i == win_i_plus_1 && goals_i < goals_i_plus_1)) {
                    // Swap team_i and team_i_plus_1

                    Collections.swap(items, i, i + 1);
                    // The position strings and info labels are swapped back so each slot keeps
                    // its original position number and label.
                    String passivePosition = items.get(i).position;
                    // The position strings and info labels are swapped back, so each slot keeps
                    // its original position number and label.
                    String activePosition = items.get(i + 1).position;
                    items.get(i).position = activePosition;
                    items.get(i + 1).position = passivePosition;
                    String passiveInfo = items.get(i).info;
                    items.get(i).info = items.get(i + 1).info;
                    items.get(i + 1).info = passiveInfo;
                    bInverted = true;
                }


            }
        }

        // True means at least one pair was reordered by head-to-head results.
        return bInverted;

    }

}
