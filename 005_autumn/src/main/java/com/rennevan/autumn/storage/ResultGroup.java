package com.rennevan.autumn.storage;

import java.util.Vector;

/**
 * An innings (batters, bowlers, extras, total), a graph series or a points table group.
 */
public class ResultGroup {
	public String teamName, label, title, summary, runs, wickets, overs, wides, noBalls, legByes, byes, totalExtras;
	public Vector batters = new Vector();
	public Vector bowlers = new Vector();
	public Vector items = new Vector();
	public String[][] values;
}
