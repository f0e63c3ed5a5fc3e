package unnamed;

// One batting line of a scorecard
public final class BatsmanRow {
    public String name;
    public String dismissal;
    /**
     * The figures are kept as the strings that were received and are never parsed.
     */
    public String runs;
    public String balls;
    public String fours;
    public String sixes;
    public String strikeRate;
}
