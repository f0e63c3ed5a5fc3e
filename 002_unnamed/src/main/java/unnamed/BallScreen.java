package unnamed;

import com.rennevan.autumn.main.AppController;

/**
 * Overs graph (runs per over) of the live match (jc 3), an image drawn by the server at the
 * screen's size. Back returns to the live scorecard.
 */
public final class BallScreen extends CacheScreen {

    public BallScreen() {
        super("Graph is not available. Please retry later.");
        title = "Overs Graph";
    }

    protected final void showLoaded() {
        AppController.getInstance().canvas.setScreen(this);
    }

    protected final void back() {
        AppController app = AppController.getInstance();
        app.canvas.setScreen(app.getAlertForm());
        RequestSender.requestLiveUpdate(app.getAlertForm(), CurrentMatchesScreen.matchId, 0L);
    }
}
