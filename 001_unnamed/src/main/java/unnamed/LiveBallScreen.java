package unnamed;

import com.rennevan.autumn.main.AppContext;

// Wagon wheel of an innings or a player, drawn by the server for this screen's size
public final class LiveBallScreen extends TournamentScreen {
    protected final BaseScreen backScreen() {
        return AppContext.getInstance().getMatchDetailScreen();
    }
}
