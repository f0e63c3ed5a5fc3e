/*
 * Holds one live score reply as public strings plus batsman and bowler row arrays, and has no
 * logic; the constructor ignores its owner argument.
 */
package unnamed;

// The live score of a match (live update reply)
final class MatchData {
    public String title;
    public String subtitle;
    public String batsmanName;
    public String bowlerName;
    public String battingTeamName;
    public String bowlingTeamName;
    public String battingScore;
    public String bowlingScore;
    public String overs;
    public String runRate;
    public String requiredRate;
    public String battingLine;
    public String bowlingLine;
    public String[] notes;
    public BatsmanRow[] batsmen;
    public BowlerRow[] bowlers;

    MatchData(HomeScreen owner) {
    }
}
