/*
 * Preference keys for liveness settings and the default detection list, a space-separated sequence
 * that Settings.getSequencesInt parses.
 */
package com.sensetime.sample.liveness.tool;

public class Constants {
	public final static String DETECTLIST = "detectList";
	public final static String COMPLEXITY = "comlexity";
	public final static String OUTPUTTYPE = "outputtype";
	public final static String NOTICE = "notice";
	public final static String DEFAULTDETECTLIST = "BLINK MOUTH NOD YAW";
}
