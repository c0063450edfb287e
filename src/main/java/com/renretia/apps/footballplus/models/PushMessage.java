/*
 * Read side of an incoming push message: type, schedule and event owner ids, both teams' ids,
 * names and scores, and the source table name. Only the team names can be replaced after creation.
 */
package com.renretia.apps.footballplus.models;

public class PushMessage {
	private String a;
	/** Typen af besked */
	public String getMessageType() { return a; }
	
	private String b;
	public String getIdSchedule() { return b; } 
	
	private String c;
	/** ID'et for ejeren af eventen */
	public String getIdEventOwner() { return c; }
	
	private String d;
	public String getIdTeamHome() { return d; } 
	
	private String e;
	public String getIdTeamAway() { return e; }
	
	private String f;
	public String getNameTeamHome() { return f; } 
	public void setNameTeamHome(String value) { f = value; } 
	
	private String g;
	public String getNameTeamAway() { return g; }
	public void setNameTeamAway(String value) { g = value; } 
	
	private String h;
	public String getScoreHome() { return h; } 
	
	private String i;
	public String getScoreAway() { return i; }
	
	private String j;
	/**
	 * Null becomes an empty string here, while the other getters return null as is.
	 */
	public String getFromPushTableName() { return j == null ? "" : j; } 
}
