package unnamed;

import com.rennevan.autumn.main.AppContext;

// Saves the favourite matches found in the calendar while the screen ignores commands, and sets the alarm of the first
final class MatchLoader extends Thread {
    private final FavoriteMatchesScreen screen;

    MatchLoader(FavoriteMatchesScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.setSuspended(true);
        if (screen.getFavoriteCount() > 0) {
            screen.saveFavorites();
            AppContext.getInstance().midlet.updateRegistry();
        }
        screen.setSuspended(false);
    }
}
