package unnamed;

/**
 * Career figures of one player as read from the profile reply (jc 21).
 */
final class PlayerStats {
    public String headline = "";
    public String subline = "";
    public String innings = "";
    public String notOuts = "";
    public String runs = "";
    public String hundreds = "";
    public String fifties = "";
    public String battingAverage = "";
    public String highestScore = "";
    public String wickets = "";
    public String bowlingAverage = "";
    public String bestBowling = "";
    public String battingStyle = "";
    public String bowlingStyle = "";

    PlayerStats(PlayerProfileScreen owner) {
    }
}
