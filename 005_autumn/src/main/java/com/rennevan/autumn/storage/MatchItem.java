package com.rennevan.autumn.storage;

/**
 * One row of a list reply (live or recent match, fixture, tournament match, points table line).
 */
public class MatchItem {
	public String alertCountText, matchId, label, homeTeam, awayTeam, elapsed, elapsedText, state;
	public String competition, minute, status;
	public String title, teamA, teamB, key;
	public String id, home, away, summary, details, team, played, won, lost, tied, points, netRunRate;
}
