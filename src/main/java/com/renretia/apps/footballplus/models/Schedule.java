/*
 * One fixture in a round: round, ids, short team names, start time, full-time and half-time
 * scores, TV id, logo ids and lineup flag. A fixture counts as finished once both full-time scores
 * are non-empty, and the score display helpers rely on the same test.
 */
package com.renretia.apps.footballplus.models;

import com.renretia.apps.footballplus.helpers.Globals;

public class Schedule {
	private String a;
	public String getRound() { return a; }
	public void setRound(String fValue) { a = fValue; }
	/**
	 * Null or non-numeric rounds are logged and give 0.
	 */
	public int getRoundAsInt() { 
		try{ return Integer.valueOf(a); } 
		catch (Exception ex) { Globals.log(ex); return 0; } 
	}
	
	private String b;
	/** ID'et for programpunktet */
	public String getIdSchedule() { return b; }
	
	private String d;
	public String getTeamShortHome() { return d; }
	
	private String e;
	public String getTeamShortAway() { return e; }
	
	private String f;
	/** Kampens starttid */
	public String getMatchTime() { return f; }
	
	private String g;
	public String getScoreHome() { return g; }
	/**
	 * Unlike getRoundAsInt, this catches nothing: a null, empty or non-numeric score throws
	 * NumberFormatException, so check isFinished first.
	 */
	public int getScoreHomeAsInt() { return Integer.valueOf(g); }
	
	private String h;
	public String getScoreAway() { return h; }
	public int getScoreAwayAsInt() { return Integer.valueOf(h); }
	
	/**
	 * Defaults to "-1" rather than null.
	 */
	private String i = "-1";
	public String getIdTv() { return i; }
	
	private String j;
	public String getIdTeamHome() { return j; }
	
	private String k;
	public String getIdTeamAway() { return k; }
	
	public String s;
	public String getScoreHalfTimeHome() { return s; }
	
	public String t;
	public String getScoreHalfTimeAway() { return t; }
	
	public String tlg1;
	public String getTeamLogoGuid1() { return tlg1; }
	
	public String tlg2;
	public String getTeamLogoGuid2() { return tlg2; }
	
	public boolean isFinished() { return  (g != null && !g.equals("")) && (h != null && !h.equals("")); }
	
	/**
	 * An empty half-time score is "" here, not "-1" as in Live. g "3" with s "" gives "3", and
	 * with s "1" gives "(1)  3".
	 */
	public String getHalfTimeAndLiveScoreHome() { 
		if (g == null || g.equals(""))
			return "-";
		if (s == null || s.equals("")) 
			return g;
		return "(" + s + ")  " + g;
	}
	public String getHalfTimeAndLiveScoreAway() { 
		if (h == null || h.equals(""))
			return "-";
		if (t == null || t.equals("")) 
			return h;
		return "(" + t + ")  " + h;
	}
	
	private String w;
	/** Er opstillingerne bekræftet ellers kan de ændres endnu? */
	public boolean isLineupConfirmed() { return w != null && w.equals("1"); }
	public String isLineupConfirmedStringValue() { return w; }
}
