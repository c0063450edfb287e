/*
 * Collects a device's push registration: the token, app and locale details, and notification
 * choices for three leagues, a cup, Champions League and Europa League. Every boolean setter
 * stores "1" or "0" instead of a boolean, and String setters store their value as given. There are
 * no getters, and any field never set stays null.
 */
package com.renretia.apps.footballplus.models;

public class PushAndroid {
    private String a; // token
    public void setToken(String token) { a = token; }

    private String f; // has all
    public void setHasAll(boolean fValue) { f = fValue ? "1" : "0"; }

    private String g;
    public void setLiga1(boolean fValue) { g = fValue ? "1" : "0"; }

    private String h;
    public void setLiga1Goal(boolean fValue) { h = fValue ? "1" : "0"; }

    private String i;
    public void setLiga1StartStop(boolean fValue) { i = fValue ? "1" : "0"; }

    private String j;
    public void setLiga1Pause(boolean fValue) { j = fValue ? "1" : "0"; }

    private String v;
    /**
     * Takes a prebuilt string of team ids as is; passing null leaves the field null.
     */
    public void setUnSelectedTeamIdsLiga1(String value) { v = value; }

    private String y;
    public void setLiga1Lineup(boolean fValue) { y = fValue ? "1" : "0"; }

    private String k;
    public void setLiga2(boolean fValue) { k = fValue ? "1" : "0"; }

    private String l;
    public void setLiga2Goal(boolean fValue) { l = fValue ? "1" : "0"; }

    private String m;
    public void setLiga2StartStop(boolean fValue) { m = fValue ? "1" : "0"; }

    private String n;
    public void setLiga2Pause(boolean fValue) { n = fValue ? "1" : "0"; }

    private String w;
    public void setUnSelectedTeamIdsLiga2(String value) { w = value; }

    private String o;
    public void setLiga3(boolean fValue) { o = fValue ? "1" : "0"; }

    private String p;
    public void setLiga3Goal(boolean fValue) { p = fValue ? "1" : "0"; }

    private String q;
    public void setLiga3StartStop(boolean fValue) { q = fValue ? "1" : "0"; }

    private String r;
    public void setLiga3Pause(boolean fValue) { r = fValue ? "1" : "0"; }

    private String x;
    public void setUnSelectedTeamIdsLiga3(String value) { x = value; }

    private String s; // cup
    public void setCup(boolean fValue) { s = fValue ? "1" : "0"; }

    private String t; // Champions League
    public void setCL(boolean fValue) { t = fValue ? "1" : "0"; }

    private String u; // Europa League
    public void setEL(boolean fValue) { u = fValue ? "1" : "0"; }

    private String b;
    /**
     * Unlike the boolean flags, the pro flag arrives already as a string and is not converted to
     * "1" or "0".
     */
    public void setIsPro(String fValue) { b = fValue; }

    private String c;
    public void setAppVersion(String fValue) { c = fValue; }

    private String d;
    public void setPushTableSuffix(String fValue) { d = fValue; }

    private String la;
    public void setLanguage(String fValue) { la = fValue; }

    private String tz;
    public void setTimeZone(String fValue) { tz = fValue; }
}
