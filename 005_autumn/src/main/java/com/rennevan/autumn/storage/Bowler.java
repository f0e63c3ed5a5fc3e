package com.rennevan.autumn.storage;

/**
 * A bowling line of an innings.
 */
public class Bowler {
	public String name, overs, maidens, runs, wickets, economy, wides, noBalls;
}
