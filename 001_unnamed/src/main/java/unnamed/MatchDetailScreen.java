/*
 * Holds two team names set by setPlayers and lets Up and Down choose one. Select or Fire asks for
 * that team's squad for LiveScreen or, when loading is set, its wagon wheel for LiveBallScreen,
 * both for the match in ErrorScreen.matchId. Back clears the scrolling labels and goes to the poll
 * screen when loading is set. It restarts live updates on the metrics helper when returnScreen is
 * a HomeScreen; otherwise it goes to returnScreen, or to the main menu when that is null.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Chooses one of the two teams of the live match: its squad, or (loading set, from the graphs menu) its wagon wheel
public final class MatchDetailScreen extends BaseScreen {
    /**
     * Where Back goes when loading is not set, unless it is a HomeScreen, which sends Back to the
     * metrics helper.
     */
    public BaseScreen returnScreen = null;
    // Set when the chosen team's wagon wheel is wanted instead of its squad
    public boolean loading = false;
    private String[] teams = null;
    private int selectedIndex = 0;

    public final void setPlayers(String team1, String team2) {
        // Null names become empty strings, so drawing and requests always get a string.
        teams = new String[] {team1 == null ? "" : team1, team2 == null ? "" : team2};
        selectedIndex = 0;
        needsRedraw = true;
    }

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (AppContext.getInstance().mainCanvas.popupVisible || teams == null) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                // With only two rows, Up always picks the first team and Down the second, so no
                // bounds check is needed.
                selectedIndex = 0;
                break;
            case Canvas.DOWN:
                selectedIndex = 1;
                break;
            case Canvas.FIRE:
                openTeam();
                return;
        }
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().selectCommand) {
            openTeam();
        } else if (command == AppContext.getInstance().backCommand) {
            // The scrolling labels belong to this screen and are removed before another one shows.
            AppContext.getInstance().taskQueue.clear();
            if (loading) {
                // Cleared so that the screen next opens as the squad chooser unless the graphs
                // menu sets it again.
                loading = false;
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getPollScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else if (returnScreen instanceof HomeScreen) {
                AppContext.getInstance().getMetricsHelper().needsRedraw = true;
                // The scroller is dropped and a new live update request is made for the match
                // before the screen shows.
                AppContext.getInstance().getMetricsHelper().scroller = null;
                NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else if (returnScreen != null) {
                AppContext.getInstance().mainCanvas.showScreen(returnScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else {
                AppContext.getInstance().showMainMenu();
            }
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    private void openTeam() {
        if (teams == null) {
            return;
        }
        String team = teams[selectedIndex];
        // The scrolling labels are cleared before the request starts.
        AppContext.getInstance().taskQueue.clear();
        if (loading) {
            // Teams are numbered from 1: the first is 1, the second 2.
            NotificationHelper.requestWagonGraph(AppContext.getInstance().getLiveBallScreen(), ErrorScreen.matchId, selectedIndex + 1, team);
        } else {
            // The squad screen gets the team name, which its profile requests pass on, and a fresh
            // selection before the squad is requested.
            AppContext.getInstance().getLiveScreen().teamName = team;
            AppContext.getInstance().getLiveScreen().selectedIndex = 0;
            NotificationHelper.requestSquad(AppContext.getInstance().getLiveScreen(), team, ErrorScreen.matchId);
        }
    }

    protected final Image render(Graphics g) {
        // Nothing is drawn until setPlayers has supplied the teams.
        if (needsRedraw && teams != null) {
            TextUtil.drawRows(g, teams, null, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }
}
