/*
 * Read-only record of one match from a team's point of view, with every value kept as the string
 * it was read from under the single-letter JSON keys. Only the lineup flag is interpreted, by
 * isLineupConfirmed.
 */
package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

public class TeamMatch {
    @SerializedName("a")
    private String idSchedule;
    @SerializedName("b")
    private String idTeamOpponent;
    @SerializedName("c")
    private String outcome;
    @SerializedName("d")
    private String score;
    @SerializedName("e")
    private String matchStart;
    @SerializedName("f")
    private String position;
    @SerializedName("g")
    private String homeOrAway;
    /**
     * Stored as text; isLineupConfirmed turns it into a boolean.
     */
    @SerializedName("w")
    private String lineupConfirmed;

    public String getIdSchedule() {
        return this.idSchedule;
    }
    public String getIdTeamOpponent() {
        return this.idTeamOpponent;
    }
    public String getOutcome() {
        return this.outcome;
    }
    public String getScore() {
        return this.score;
    }
    public String getMatchStart() {
        return this.matchStart;
    }
    public String getPosition() {
        return this.position;
    }
    public String getHomeOrAway() {
        return this.homeOrAway;
    }
    /**
     * True only when the value is exactly "1"; a missing value or any other string gives false.
     */
    public boolean isLineupConfirmed() {
        return (lineupConfirmed != null && lineupConfirmed.equals("1")) ;
    }
}
