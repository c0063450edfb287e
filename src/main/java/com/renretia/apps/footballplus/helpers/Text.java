/*
 * Maps numeric id strings from standing and match data to display text, looked up as string
 * resources through the passed Context. Both static methods compare the id by exact string
 * equality and return an empty string for null or unmatched ids.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;

import com.renretia.apps.footballplus.R;

public class Text {
	/**
	 * Returns the standing info text (CL/EL places, relegation, promotion, play-off)
	 * for the given standing type id
	 */
	public static CharSequence getStandingInfoTextFromId(Context fActivity, String fIdStandingType) {
		// Null and empty ids both yield empty text, and matching is exact, so " 1" or "01" also
		// fall through to the final empty result. Ids 1 to 9 come from resources and may keep
		// styling, since getText returns a CharSequence. Ids 10 to 12 return fixed literals that
		// bypass the resources.
		if (fIdStandingType == null) return "";
		else if (fIdStandingType.equals(""))
			return "";
		
		else if (fIdStandingType.equals("1") )
			return fActivity.getText(R.string.txtStandingCL);
		else if (fIdStandingType.equals("2") )
			return fActivity.getText(R.string.txtStandingCLKval);
		else if (fIdStandingType.equals("3") )
			return fActivity.getText(R.string.txtStandingEL);
		else if (fIdStandingType.equals("4") )
			return fActivity.getText(R.string.txtStandingELKval);
		else if (fIdStandingType.equals("5") )
			return fActivity.getText(R.string.txtStandingOut);
		else if (fIdStandingType.equals("6") )
			return fActivity.getText(R.string.txtStandingOutPlayOff);
		else if (fIdStandingType.equals("7") )
			return fActivity.getText(R.string.txtStandingUp);
		else if (fIdStandingType.equals("8") )
			return fActivity.getText(R.string.txtStandingUpPlayOff);
		else if (fIdStandingType.equals("9") )
			return fActivity.getText(R.string.txtStandingELPlayOff);
		else if (fIdStandingType.equals("10") )
			return "M.SPIL";
		else if (fIdStandingType.equals("11") )
			return "GRP 1";
		else if (fIdStandingType.equals("12") )
			return "GRP 2";
		else
			return "";
	}
	
	/**
	 * Covers status ids "1" through "17", each mapped to the matching statusIdN resource. toString
	 * drops any styling from getText, so callers get a plain String. Null or any other id, such as
	 * "0" or "18", returns an empty string.
	 */
	public static String getStatusText(Context fActivity, String fStatusId) {
		if (fStatusId == null) return "";
		else if (fStatusId.equals("1"))
			return fActivity.getText(R.string.statusId1).toString();
		else if (fStatusId.equals("2"))
			return fActivity.getText(R.string.statusId2).toString();
		else if (fStatusId.equals("3"))
			return fActivity.getText(R.string.statusId3).toString();
		else if (fStatusId.equals("4"))
			return fActivity.getText(R.string.statusId4).toString();
		else if (fStatusId.equals("5"))
			return fActivity.getText(R.string.statusId5).toString();
		else if (fStatusId.equals("6"))
			return fActivity.getText(R.string.statusId6).toString();
		else if (fStatusId.equals("7"))
			return fActivity.getText(R.string.statusId7).toString();
		else if (fStatusId.equals("8"))
			return fActivity.getText(R.string.statusId8).toString();
		else if (fStatusId.equals("9"))
			return fActivity.getText(R.string.statusId9).toString();
		else if (fStatusId.equals("10"))
			return fActivity.getText(R.string.statusId10).toString();
		else if (fStatusId.equals("11"))
			return fActivity.getText(R.string.statusId11).toString();
		else if (fStatusId.equals("12"))
			return fActivity.getText(R.string.statusId12).toString();
		else if (fStatusId.equals("13"))
			return fActivity.getText(R.string.statusId13).toString();
		else if (fStatusId.equals("14"))
			return fActivity.getText(R.string.statusId14).toString();
		else if (fStatusId.equals("15"))
			return fActivity.getText(R.string.statusId15).toString();
		else if (fStatusId.equals("16"))
			return fActivity.getText(R.string.statusId16).toString();
		else if (fStatusId.equals("17"))
			return fActivity.getText(R.string.statusId17).toString();
		else
			return "";
	}
}
