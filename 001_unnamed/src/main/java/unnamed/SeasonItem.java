package unnamed;

// A Cricket Genius season
final class SeasonItem {
    public int id;
    public String name;

    SeasonItem(SeasonListScreen owner) {
    }
}
