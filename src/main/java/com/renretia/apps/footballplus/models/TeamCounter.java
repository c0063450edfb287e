package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

/**
 * A count of one event type (cards, penalties) for a team, read from JSON with single-letter keys.
 * The per-player answer uses the same shape, with the player's name in the id field.
 */
public class TeamCounter {
	@SerializedName("a")
	private String idTeam;
	@SerializedName("b")
	private String counter;

	public String getIdTeam() { return idTeam; }
	public String getCounter() { return counter; }
}
