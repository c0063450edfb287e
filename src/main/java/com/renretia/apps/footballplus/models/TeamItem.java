/*
 * Holds a team's id, short name, full name and active flag as read from JSON keys "a" to "d"; only
 * the full name can be changed after construction.
 */
package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;
import com.renretia.apps.footballplus.helpers.Globals;

public class TeamItem {
    @SerializedName("a")
    private String idTeam;
    @SerializedName("b")
    private String teamNameShort;
    @SerializedName("c")
    private String teamName;
    /**
     * Kept as a string; getIsActive turns it into a boolean.
     */
    @SerializedName("d")
    private String isActive;

    public TeamItem(String idTeam, String teamNameShort, String teamName, String isActive) {
        this.idTeam = idTeam;
        this.teamNameShort = teamNameShort;
        this.teamName = teamName;
        this.isActive = isActive;
    }

    public String getIdTeam() {
        return this.idTeam;
    }

    public String getTeamNameShort() {
        return this.teamNameShort;
    }

    public String getTeamName() {
        return this.teamName;
    }

    public void setTeamName(final String teamName) {
        this.teamName = teamName;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; any other value,
     * including null, gives false.
     */
    public Boolean getIsActive() {
        try {
            return Boolean.parseBoolean(this.isActive);
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return false;
    }
}
