package unnamed;

// One bowling line of a scorecard
public final class BowlerRow {
    public String name;
    /**
     * The figures are kept as the strings that were received and are never parsed.
     */
    public String overs;
    public String maidens;
    public String runs;
    public String wickets;
    public String wides;
    public String noBalls;
    public String economy;
}
