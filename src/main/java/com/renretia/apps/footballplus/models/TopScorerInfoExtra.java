package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

/**
 * One match in which a top scorer scored, read from JSON with single-letter keys.
 */
public class TopScorerInfoExtra {
	@SerializedName("a")
	private String matchStart;
	@SerializedName("b")
	private String teamHomeShortName;
	@SerializedName("c")
	private String teamAwayShortName;

	public String getMatchStart() { return matchStart; }
	public String getTeamHomeShortName() { return teamHomeShortName; }
	public String getTeamAwayShortName() { return teamAwayShortName; }
}
