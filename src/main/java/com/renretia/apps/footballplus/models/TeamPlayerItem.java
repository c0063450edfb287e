package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

/**
 * One person of a squad, read from JSON with single-letter keys. Missing values give "".
 */
public class TeamPlayerItem {
	@SerializedName("a")
	private String shirtNumber;
	@SerializedName("b")
	private String personName;

	public String getShirtNumber() { return shirtNumber == null ? "" : shirtNumber; }
	public String getPersonName() { return personName == null ? "" : personName; }
}
