/*
 * One lineup entry (shirt number, name, position, shirt colour, person id) that also sorts entries
 * by position.
 */
package com.renretia.apps.footballplus.models;

import java.util.Comparator;

public class LineupItem implements Comparator<LineupItem>{
	
	private int a;
	/**
	 * Spillernummer
	 */
	public String getShirtNumber() {
		return Integer.toString(a);
	}
	
	private String b;
	/**
	 * Navn på spilleren
	 */
	public String getPersonName() {
		return b == null ? "" : b;
	}
	
	private int c;
	/**
	 * Positionsnummeret
	 */
	public int getPosition() {
		return c;
	}
	
	private String d;
	/**
	 * Trøjefarven som Hexadecimal (med # foran: #123456)
	 */
	public String getShirtColor() {
		// Blank or null gives null rather than "#"; "1A2B3C" becomes "#1A2B3C".
		if (d != null && !d.trim().equals(""))
			return "#" + d; 
		else
			return null; 
	}
	
	private int e;
	/**
	 * ID'et for personen
	 */
	public int getPersonId() {
		return e;
	}

	@Override
	public int compare(LineupItem object1, LineupItem object2) {
		// Ascending by position: positions 4 and 2 return 1, so position 2 sorts first. A null on
		// either side counts as equal.
		if (object1 == null || object2 == null)
			return 0;
		else {
			if (object1.c > object2.c) 
				return 1;
			else if (object1.c < object2.c)
				return -1;
			else
				return 0;
		}
	}

}
