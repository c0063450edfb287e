/*
 * Holds both teams' lineups plus formations, attendance, officials and venue for one match; the
 * String getters return an empty string instead of null.
 */
package com.renretia.apps.footballplus.models;

public class Lineup {
	
	private LineupForTeam a; // team home
	private LineupForTeam b; // team away
	
	private String c; // formation home
	private String d; // formation away
	
	private String e; // spectators
	private String f; // referee
	private String g; // venue name
	
	private String h; // assistant referee 1
	private String i; // assistant referee 2
	
	public LineupForTeam getTeamHome() { 
		return a; 
	}
	
	public LineupForTeam getTeamAway() { 
		return b; 
	}
	
	public String getFormationHome() { 
		return c == null ? "" : c; 
	}
	
	public String getFormationAway() { 
		return d == null ? "" : d; 
	}
	
	public String getSpectators() { 
		return e == null ? "" : e; 
	}
	
	public String getReferee() { 
		return f == null ? "" : f; 
	}
	
	public String getVenueName() { 
		if (g == null) return "";
		// Names longer than 30 characters are cut to their first 29 plus "...", so 35 characters
		// become 32. The field itself is overwritten, so later calls return the cut value.
		if (g.length() > 30) 
			g = g.substring(0, 29) + "...";
		return g; 
	}
	
	public String getAssistantReferee1() { 
		return h == null ? "" : h; 
	}
	
	public String getAssistantReferee2() { 
		return i == null ? "" : i; 
	}
}
