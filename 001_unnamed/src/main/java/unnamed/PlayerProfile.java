/*
 * A player's career figures as public strings with no logic; the constructor ignores its owner
 * argument.
 */
package unnamed;

// A player's career figures (player profile reply)
final class PlayerProfile {
    public String name;
    public String country;
    public String matches;
    public String notOut;
    public String runs;
    public String hundreds;
    public String fifties;
    public String average;
    public String highestScore;
    public String wickets;
    public String bowlingAverage;
    public String strikeRate;
    public String bestFigures;
    public String battingStyle;
    public String bowlingStyle;

    PlayerProfile(PlayerProfileScreen owner) {
    }
}
