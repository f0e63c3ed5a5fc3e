/*
 * Cricket Genius menu with three fixed items. openItem clears the app's task queue and resets the
 * search screen's menuId to -1. It then asks for the leader board or the user's points, both with
 * arguments 1 and 10, into the search screen, or for the seasons list into the dialog.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;

// Cricket Genius: the prediction competition's leader board, the user's points and the seasons
public final class ScoreScreen extends ItemMenuScreen {
    public ScoreScreen() {
        super(new String[] {"Leader Board", "My Points", "Seasons"});
    }

    protected final void showBack() {
        AppContext.getInstance().showMainMenu();
    }

    protected final void openItem() {
        AppContext app = AppContext.getInstance();
        app.taskQueue.clear();
        app.getSearchScreen().menuId = -1;
        if (selectedIndex == 0) {
            NotificationHelper.requestLeaderBoard(app.getSearchScreen(), 1, 10);
        } else if (selectedIndex == 1) {
            NotificationHelper.requestMyPoints(app.getSearchScreen(), 1, 10);
        } else {
            NotificationHelper.requestSeasonsList(app.getDialog());
        }
    }
}
