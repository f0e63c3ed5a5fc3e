/*
 * Lists three items whose selection opens the time zone, alert (RulesScreen) or schedule screen
 * below the header. Back clears videoScreen and returns to the main menu.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;

// Settings (from the main menu's options): time zone, alerts and schedule preferences
public final class SettingsScreen extends ItemMenuScreen {
    public SettingsScreen() {
        super(new String[] {"Time Zone", "Alerts", "Schedule"});
    }

    protected final void showBack() {
        AppContext.getInstance().videoScreen = null;
        AppContext.getInstance().showMainMenu();
    }

    protected final void openItem() {
        AppContext app = AppContext.getInstance();
        int y = app.getImageCache().getHeaderImage().getHeight();
        if (selectedIndex == 0) {
            app.mainCanvas.showScreen(app.getTimeZoneScreen(), 0, y);
        } else if (selectedIndex == 1) {
            // RulesScreen is told to come back here; any index past 1 opens the games screen.
            app.getRulesScreen().returnScreen = this;
            app.mainCanvas.showScreen(app.getRulesScreen(), 0, y);
        } else {
            app.mainCanvas.showScreen(app.getGamesScreen(), 0, y);
        }
    }
}
