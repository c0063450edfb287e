package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

/**
 * One event of a match (goal, card, substitution), read from JSON with single-letter keys.
 * eventBelongTo is "1" for the home team and "2" for the away team.
 */
public class LiveMatchInfoExtra {
	@SerializedName("a")
	private String playerName;
	@SerializedName("b")
	private String minute;
	@SerializedName("c")
	private String idEventType;
	@SerializedName("d")
	private String assistName;
	@SerializedName("e")
	private String eventBelongTo;

	public String getPlayerName() { return playerName == null ? "" : playerName; }
	public String getMinute() { return minute; }
	public String getIdEventType() { return idEventType; }
	/** A missing assist gives "". */
	public String getAssistName() { return assistName == null ? "" : assistName; }
	public String getEventBelongTo() { return eventBelongTo; }
}
