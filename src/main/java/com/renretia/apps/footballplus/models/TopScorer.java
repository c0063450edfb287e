package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the top scorer list, read from JSON with single-letter keys. Goals are kept as text.
 */
public class TopScorer {
	@SerializedName("a")
	private String idPlayer;
	@SerializedName("b")
	private String playerName;
	@SerializedName("c")
	private String teamShortName;
	@SerializedName("d")
	private String goals;

	public String getIdPlayer() { return idPlayer; }
	public String getPlayerName() { return playerName; }
	public String getTeamShortName() { return teamShortName; }
	public String getGoals() { return goals; }
}
