package unnamed;

// Alert count the server last announced for a live match
public final class AlertRecord {
    public String alertCount = null;
}
