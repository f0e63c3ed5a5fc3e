package unnamed;

import com.rennevan.autumn.main.AppController;

/**
 * Scorecard of a finished match picked from Recent Matches (jc 9); Info shows its match
 * info (jc 9 with minfo 1, on the current matches screen), Back returns to the list.
 */
public final class AboutScreen extends PlayerScreen {

    public AboutScreen() {
        title = "Scorecard";
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys("Info", "Back", true);
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        if (cmd.equals("Info")) {
            app.getScoreForm().lastScreen = this;
            app.state = 1;
            RequestSender.requestRecentFullScoreCard(app.getScoreForm(), CurrentMatchesScreen.matchId);
        } else {
            super.onCommand(cmd);
        }
    }

    protected final void back() {
        AppController app = AppController.getInstance();
        app.canvas.setScreen(app.getTeamForm());
    }
}
