/*
 * Gson fills the fields from the keys "a" to "h" by their annotations, and the getters hand them
 * back unchanged, so callers get each list in the feed's order.
 */
package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One team's half of a lineup, read from JSON with single-letter keys. A missing line gives null.
 */
public class LineupForTeam {
	/**
	 * Unlike the lists below, "a" holds a single object, and so does the coach under "g".
	 */
	@SerializedName("a")
	private LineupItem goalKeeper;
	/**
	 * Gson matches JSON by these key letters alone. A field can be renamed freely, but changing a
	 * letter stops that value from being read.
	 */
	@SerializedName("b")
	private ArrayList<LineupItem> starters;
	@SerializedName("c")
	private ArrayList<LineupItem> defenders;
	@SerializedName("d")
	private ArrayList<LineupItem> midfielders;
	@SerializedName("e")
	private ArrayList<LineupItem> forwarders;
	@SerializedName("f")
	private ArrayList<LineupItem> substitutions;
	@SerializedName("g")
	private LineupItem coach;
	@SerializedName("h")
	private String teamLogoGuid;

	public LineupItem getGoalKeeper() { return goalKeeper; }
	public ArrayList<LineupItem> getStarters() { return starters; }
	public ArrayList<LineupItem> getDefenders() { return defenders; }
	public ArrayList<LineupItem> getMidfielders() { return midfielders; }
	public ArrayList<LineupItem> getForwarders() { return forwarders; }
	public ArrayList<LineupItem> getSubstitutions() { return substitutions; }
	public LineupItem getCoach() { return coach; }
	public String getTeamLogoGuid() { return teamLogoGuid; }
}
