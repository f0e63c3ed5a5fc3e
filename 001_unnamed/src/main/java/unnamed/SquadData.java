/*
 * Record for one squad entry: batsmen, bowlers and matches vectors created empty by the
 * constructor, plus descriptive text fields left null until assigned.
 */
package unnamed;

import java.util.Vector;

public final class SquadData
{

    public SquadData()
    {
        batsmen = new Vector();
        bowlers = new Vector();
        matches = new Vector();
    }

    public Vector batsmen;
    public Vector bowlers;
    public Vector matches;
    public String name;
    public String country;
    public String role;
    public String battingStyle;
    public String bowlingStyle;
    public String nickname;
    public String debutYear;
    public String notes;
    public String extra;
    public String teamName;
    public String coach;

    {
    	// The instance initializer runs before the constructor body and only restates the null
    	// default.
    	name = null;
    	extra = null;
    }
}
