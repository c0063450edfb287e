package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A team's squad by position, read from JSON with single-letter keys. players holds those without
 * a position. A missing list gives null.
 */
public class TeamPlayers {
	@SerializedName("a")
	private TeamPlayerItem coach;
	@SerializedName("b")
	private ArrayList<TeamPlayerItem> goalKeepers;
	@SerializedName("c")
	private ArrayList<TeamPlayerItem> defenders;
	@SerializedName("d")
	private ArrayList<TeamPlayerItem> midfielders;
	@SerializedName("e")
	private ArrayList<TeamPlayerItem> forwarders;
	@SerializedName("f")
	private ArrayList<TeamPlayerItem> players;

	public TeamPlayerItem getCoach() { return coach; }
	public ArrayList<TeamPlayerItem> getGoalKeepers() { return goalKeepers; }
	public ArrayList<TeamPlayerItem> getDefenders() { return defenders; }
	public ArrayList<TeamPlayerItem> getMidfielders() { return midfielders; }
	public ArrayList<TeamPlayerItem> getForwarders() { return forwarders; }
	public ArrayList<TeamPlayerItem> getPlayers() { return players; }
}
