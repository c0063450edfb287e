/*
 * Reduced team record carrying only an id and a full name, read from the same JSON keys as
 * TeamItem's id and full name.
 */
package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

public class TeamItemLight {
    @SerializedName("a")
    private String idTeam;
    @SerializedName("c")
    private String teamName;

    public TeamItemLight(String idTeam, String teamName) {
        this.idTeam = idTeam;
        this.teamName = teamName;
    }

    public String getIdTeam() {
        return this.idTeam;
    }

    public String getTeamName() {
        return this.teamName;
    }
}
