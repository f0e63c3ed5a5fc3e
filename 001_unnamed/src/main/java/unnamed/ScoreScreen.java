package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Cricket Genius: the prediction competition's leader board, the user's points and the seasons
public final class ScoreScreen extends BaseScreen {
    private final String[] items = {"Leader Board", "My Points", "Seasons"};
    private int selectedIndex = 0;

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (AppContext.getInstance().mainCanvas.popupVisible) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case Canvas.DOWN:
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                }
                break;
            case Canvas.FIRE:
                openItem();
                return;
        }
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(Command2 command) {
        if (command == AppContext.getInstance().selectCommand) {
            openItem();
        } else if (command == AppContext.getInstance().backCommand) {
            AppContext.getInstance().showMainMenu();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    private void openItem() {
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

    protected final Image render(Graphics g) {
        if (needsRedraw) {
            TextUtil.drawRows(g, items, null, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }
}
