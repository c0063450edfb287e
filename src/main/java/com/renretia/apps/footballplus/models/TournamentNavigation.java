package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The groups of a tournament with their teams, read from JSON with single-letter keys; the drawer
 * shows each group's team logos.
 */
public class TournamentNavigation {
	@SerializedName("a")
	private ArrayList<Group> groups;

	public ArrayList<Group> getGroups() { return groups; }

	public static class Group {
		@SerializedName("a")
		private ArrayList<GroupItem> items;

		public ArrayList<GroupItem> getItems() { return items; }
	}

	public static class GroupItem {
		@SerializedName("a")
		private String idTeam;
		@SerializedName("b")
		private String teamLogoGuid;

		public String getIdTeam() { return idTeam; }
		public String getTeamLogoGuid() { return teamLogoGuid; }
	}
}
