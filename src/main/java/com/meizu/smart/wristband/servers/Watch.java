/*
 * Plain holder of the band settings as the server's text; the values stay strings, so callers
 * parse them and must expect null fields.
 */
package com.meizu.smart.wristband.servers;

/**
 * The band settings the server keeps: smart alerts on ("1") or off ("0"), the band's language, and
 * the minutes between heart rate measures.
 */
public class Watch {
    public String pinflag;
    public String language;
    public String hearbeatcircle;

    public String getPinflag() {
        return pinflag;
    }

    public String getLanguage() {
        return language;
    }

    public String getHearbeatcircle() {
        return hearbeatcircle;
    }
}
