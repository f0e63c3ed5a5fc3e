/*
 * Help page built from the fixed HELP text. checkLines fills the lines on first use and again
 * after onDone has set them to null. onDone also drops the scroller, so the next visit starts at
 * the top. showBack returns to parentScreen when one is set, otherwise to the main menu, and then
 * clears the app's drawingHelper reference.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;

// Help: how to use each part of the application
public final class DrawingHelper extends TextPageScreen {
    // The screen that opened the help
    public BaseScreen parentScreen = null;

    protected final void showBack() {
        if (parentScreen != null) {
            AppContext.getInstance().mainCanvas.showScreen(parentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            AppContext.getInstance().showMainMenu();
        }
        AppContext.getInstance().drawingHelper = null;
    }

    protected final boolean checkLines() {
        if (lines == null) {
            // Filled lazily, so the text is wrapped only when the page is first painted.
            setText(HELP);
        }
        return true;
    }

    private static final String HELP = "Current Matches: live scores of the matches being played. Select a match to see its live scorecard; press Menu for the full scorecard, squads, graphs, commentary, match info, highlights and to send the score by SMS. Press * on the live score to set your alerts.^Recent Matches: scorecards of finished matches.^Schedule: upcoming matches by series or by date; your favourite teams are marked.^Results: results and points tables of each series.^News: the latest cricket headlines.^Cricket Genius: predict the outcome of matches and see the leader board.^Menu > Settings: time zone, alerts and schedule preferences. Menu > Feedback: send us your suggestions. Menu > My Profile: register or update your profile.";

    // Starts the help at its top
    public final void onDone() {
        lines = null;
        scroller = null;
        needsRedraw = true;
    }
}
