package com.rennevan.autumn.storage;

/**
 * A batting line of an innings.
 */
public class Batter {
	public String name, dismissal, runs, balls, fours, sixes, strikeRate;
}
