package unnamed;

import com.rennevan.autumn.main.AppContext;

// About: the application, its version and where it comes from
public final class Flags extends TextPageScreen {
    // Cleared by the main menu so that the text is built again when the screen is opened
    public static boolean initialized = false;

    protected final void showBack() {
        AppContext.getInstance().newsScreen = null;
        AppContext.getInstance().showMainMenu();
    }

    protected final boolean checkLines() {
        if (lines == null || !initialized) {
            setText(aboutText());
        }
        return true;
    }

    private String aboutText() {
        initialized = true;
        return "CricketCompanion^Version " + AppContext.getInstance().getMidletVersion()
                + "^Live ball by ball coverage of international cricket matches, scorecards, commentary, schedules, results, news and the Cricket Genius prediction competition on your mobile phone.^Please send us your feedback from Menu > Feedback.";
    }
}
