package com.renretia.apps.footballplus.models;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;

/**
 * Indstillingerne for appen
 */
public class NewSettings {
	
	/**
	 * Stored as text. A value that does not parse gives round 1, which is also the default.
	 */
	private String a = "1";
	/** Aktuelle runde for liga 1 */
	public int getCurrentRoundLiga1() { 
		try {
			return Integer.valueOf(a);
		} catch (Exception ex) { Globals.log(ex); return 1; }
	}
	
	private String b = "1";
	/** Aktuelle runde for liga 2 */
	public int getCurrentRoundLiga2() {
		try {
			return Integer.valueOf(b);
		} catch (Exception ex) { Globals.log(ex); return 1; }
	}
	
	private String c = "1";
	/** Aktuelle runde for liga 3 */
	public int getCurrentRoundLiga3() {
		try {
			return Integer.valueOf(c);
		} catch (Exception ex) { Globals.log(ex); return 1; }
	}
	
	private String d = "1";
	/** Aktuelle runde for pokalen */
	@SuppressWarnings("deprecation")
	public int getCurrentRoundCup() {
		// Looks up the stored round name in the first cup spinner list, ignoring case, and returns
		// its index. It returns 0 when there is no match and 1 if the lookup throws.
		try {
			String[] cup1 = GlobalsToOverride.getSpinnerExtrasCup1();
			for (int i = 0; i < cup1.length; i++){
				if (d.toLowerCase().equals(cup1[i].toLowerCase()))
					return i;
			}
			return 0;
		} catch (Exception ex) { Globals.log(ex); return 1; }
	}
	
	private String e = "1";
	/** Aktuelle runde for Champions League */
	public int getCurrentRoundCL(String[] roundCL1) { 
		try
		{
			for (int i = 0; i < roundCL1.length; i++){
				if (e.toLowerCase().equals(roundCL1[i].toLowerCase()))
					return i;
			}
			return 0;
		} catch (Exception ex) { Globals.log(ex); return 0; }
	}
	
	private String f = "1";
	/** Aktuelle runde for Europa League */
	public int getCurrentRoundEL(String[] roundEL1) { 
		try
		{
			for (int i = 0; i < roundEL1.length; i++){
				if (f.toLowerCase().equals(roundEL1[i].toLowerCase()))
					return i;
			}
			return 0;
		} catch (Exception ex) { Globals.log(ex); return 0; }
	}
	
	/** Om man skal vise dialogen der spørger om samtykke */
	private boolean sa;
	public boolean shouldAskForConsent() { return sa; }
	
	/** Aktuelle runde for endspillet, f.eks. "1/8" */
	private String z = "1/8";
	/**
	 * The default "1/8" is looked up in the first cup list, the same list the cup round uses.
	 */
	public int getCurrentRoundEndspiel() { 
		try
		{
			String[] cup1 = GlobalsToOverride.getSpinnerExtrasCup1();
			for (int i = 0; i < cup1.length; i++){
				if (z.toLowerCase().equals(cup1[i].toLowerCase()))
					return i;
			}
			return 0;
		} catch (Exception ex) { Globals.log(ex); return 0; }
	}
	
	/** URL'en til den egne reklame */
	private String m = "";
	public String getOwnAdUrl() { return m != null ? m : ""; }
	
	public boolean showTeamLogo() { return true; }
		
	/** Reklamer - per antal minutter. -1 for aldrig */
	private String g = "-1";
	/**
	 * -1 means never. A non-numeric value also falls back to -1.
	 */
	public int showInterstitialPerMinute() {
		try {
			return Integer.valueOf(g);
		} catch (Exception ex) { Globals.log(ex); return -1; }
	}
	
	/** Er app'en udløbet ellers kan den endnu bruges? */
	private String h = "false";
	/**
	 * Boolean.valueOf does not throw; anything other than "true", ignoring case, gives false.
	 */
	public boolean appExpired() {
		try {
			return Boolean.valueOf(h);
		} catch (Exception ex) { Globals.log(ex); return false; }
	}

	/** Aktuelle runde for pokal 2 */
	private String k = "1";
	@SuppressWarnings("deprecation")
	public int getCurrentRoundCupTwo() {
		try {
			String[] cup2 = GlobalsToOverride.getSpinnerExtrasCup2();
			for (int i = 0; i < cup2.length; i++){
				if (k.toLowerCase().equals(cup2[i].toLowerCase()))
					return i;
			}
			return 0;
		} catch (Exception ex) { Globals.log(ex); return 1; }
	}
	
	/** Aktuelle runde for pokalen med grupper */
	private String l = "1";
	/**
	 * Uses the first cup list, not the second. It returns 1 on an exception and 0 on no match.
	 */
	@SuppressWarnings("deprecation")
	public int getCurrentRoundCupWithGroups() {
		try {
			String[] cup1 = GlobalsToOverride.getSpinnerExtrasCup1();
			for (int i = 0; i < cup1.length; i++){
				if (l.toLowerCase().equals(cup1[i].toLowerCase()))
					return i;
			}
			return 0;
		} catch (Exception ex) { Globals.log(ex); return 1; }
	}
}
