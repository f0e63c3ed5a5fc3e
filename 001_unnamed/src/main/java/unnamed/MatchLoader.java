package unnamed;

// Saves the favourite matches found in the calendar while the screen ignores commands
final class MatchLoader extends Thread {
    private final FavoriteMatchesScreen screen;

    MatchLoader(FavoriteMatchesScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.setSuspended(true);
        if (screen.getFavoriteCount() > 0) {
            screen.saveFavorites();
        }
        screen.setSuspended(false);
    }
}
