package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One group's table, read from JSON with single-letter keys. A name like "A_2" means group A of
 * phase 2.
 */
public class GroupStanding {
	@SerializedName("a")
	private String groupName;
	@SerializedName("b")
	private ArrayList<Standings> standings;

	public String getGroupName() { return groupName; }
	public ArrayList<Standings> getStandings() { return standings; }
}
