/*
 * Carries one match's live state as raw strings: ids, scores, half-time scores, status id, league
 * type id, names and flags. Status predicates test the status id l against fixed sets of values,
 * and the score helpers parse or format the score strings. Team-name getters prefer
 * Team.getAlternativeTeamName over the stored name. Parsing getters log failures through
 * Globals.log and return a default instead of throwing.
 */
package com.renretia.apps.footballplus.models;

import android.content.Context;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.Team;

public class Live extends BaseModel{
	
	private String j;
	/** ID'et for programpunktet */
	public String getIdSchedule() { return j; }
	
	private String f;
	public String getScoreLiveHome() { return f; }
	
	private String g;
	public String getScoreLiveAway() { return g; }
	
	private String b;
	public String getIdTeamHome() { return b; }
	
	private String c;
	public String getIdTeamAway() { return c; }
	
	private String k;
	/** Kampens starttid i millisekunder siden 1970 */
	public String getTimeSince1970() { return k; }
	
	private String l;
	/** ID på status for kampen. Et tal mellem 1 og 17. */
	public String getIdStatus() { return l; }
	
	private String m;
	public String getMatchStarted() { return m; }
	
	private String n;
	public String getSecondHalfStarted() { return n; }
	
	private String s;
	public String getScoreHalfTimeHome() { return s; }
	
	private String t;
	public String getScoreHalfTimeAway() { return t; }
	
	public String tlg1;
	public String getTeamLogoGuid1() { return tlg1; }
	
	public String tlg2;
	public String getTeamLogoGuid2() { return tlg2; }
	
	private String q;
	public String getLigaTypeId() { return q == null ? "" : q; }
	public void setLigaTypeId(String fValue) { q = fValue; }
	/**
	 * True only for league type ids "5" to "8"; null gives false.
	 */
	public boolean isEuro() { 
		return q != null && 
				(q.equals("5") || 
						q.equals("6")  || 
						q.equals("7") || 
						q.equals("8"));
	}
	/**
	 * Null or non-numeric type ids, such as "abc", are logged and give NOT_SET; numeric ids are
	 * passed to GAME_TYPE.fromKey.
	 */
	public Globals.GAME_TYPE getGameType() { 
		try
		{
			if (q == null) return Globals.GAME_TYPE.NOT_SET;
			return Globals.GAME_TYPE.fromKey(Integer.parseInt(q));
		}
		catch (Exception ex) { 
			Globals.log(ex);
			return Globals.GAME_TYPE.NOT_SET;
		}
	}
	
	public boolean IsOfSpecialInterestLast = false;
	public boolean IsOfNoSpecialInterestFirst = false;
	
	/**
	 * These predicates overlap. Status "2" counts as started, not started and postponed at once,
	 * and every active id is also live, so callers must test them in a deliberate order.
	 */
	public boolean isStarted() { return l != null && !l.equals("1"); }
	public boolean isNotStarted() { return (l != null && l.equals("2")) || (l != null && l.equals("1")); }
	public boolean isFinished() { return (l != null && l.equals("6")) || (l != null && l.equals("15")) || (l != null && l.equals("16")); }
	public boolean isPostponed() { return l != null && l.equals("2"); }
	public boolean isCancelled() { return l != null && l.equals("5"); }
	public boolean isActive() { return l != null && (l.equals("7") || l.equals("9") || l.equals("11") || l.equals("13") || l.equals("14")); }
	public boolean isLive() { return l != null && 
			(l.equals("7") || l.equals("8") || l.equals("9") || 
			l.equals("11") || l.equals("12") || l.equals("13") || 
			l.equals("14")|| l.equals("17")); 
	}
	
	/**
	 * Status "1" shows "-". A null or "-1" half-time score shows only the live score. Otherwise s
	 * "1" and f "2" give "(1)  2", with two spaces.
	 */
	public String getHalfTimeAndLiveScoreHome() { 
		if (l != null && l.equals("1"))
			return "-";
		if (s == null || s.equals("-1")) 
			return f;
		return "(" + s + ")  " + f;
	}
	public String getHalfTimeAndLiveScoreAway() { 
		if (l != null && l.equals("1"))
			return "-";
		if (t == null || t.equals("-1")) 
			return g;
		return "(" + t + ")  " + g;
	}
	
	/**
	 * Null, empty or unparseable scores give 0.
	 */
	public int getScoreLiveHomeAsInt() { 
		try {
			if (f != null && !f.equals(""))
				return Integer.valueOf(f);
		} catch (Exception ex) { Globals.log(ex); }
		return 0;
	}
	
	public int getScoreLiveAwayAsInt() { 
		try {
			if (g != null && !g.equals(""))
				return Integer.valueOf(g);
		} catch (Exception ex) { Globals.log(ex); }
		return 0;
	}
	
	private String o;
	/**
	 * A non-empty alternative name for the home team id wins; otherwise the stored name o is used,
	 * or an empty string if it is null.
	 */
	public String getTeamLongNameHome(Context context) { 
		String alternativeName = Team.getAlternativeTeamName(context, getIdTeamHome());
		if (!alternativeName.equals("")) return alternativeName;
		return o != null ? o : ""; 
	}
	
	private String p;
	public String getTeamLongNameAway(Context context) { 
		String alternativeName = Team.getAlternativeTeamName(context, getIdTeamAway());
		if (!alternativeName.equals("")) return alternativeName;
		return p != null ? p : ""; 
	}
	
	/**
	 * Missing or empty defaults to showing notifications; any value other than null, "" or "1"
	 * turns them off.
	 */
	private String v;
	/** Skal der vises en notifikation for scorerne? */
	public boolean showNotificationFavorite() { return v == null || v.equals("") || v.equals("1"); }
		
	private String w;
	/** Er opstillingerne bekræftet ellers kan de ændres endnu? */
	public boolean isLineupConfirmed() { return w != null && w.equals("1"); }
	
	private String x;
	public String getGroupName() { return x != null ? x : ""; }
	
	public Live() {}
	
	/**
	 * Sets only ids, scores, match time, half-time scores, the lineup flag and logo ids. Status,
	 * league type and names stay null, so every status predicate returns false, the score display
	 * skips its "-" case, and name getters fall back to the alternative name or an empty string.
	 */
	public Live(String fidSchedule, String fScoreHome, String fScoreAway, 
			String fMatchTime, String fIdTeamHome,
			String fIdTeamAway, String fScoreHomeHalfTime, String fScoreAwayHalfTime,
			String isLineupConfirmed,
			String fGuid1, String fGuid2) {
		j = fidSchedule;
		f = fScoreHome;
		g = fScoreAway;
		k = fMatchTime;
		b = fIdTeamHome;
		c = fIdTeamAway;
		s = fScoreHomeHalfTime;
		t = fScoreAwayHalfTime;
		w = isLineupConfirmed;
		tlg1 = fGuid1;
		tlg2 = fGuid2;
	}
}
