package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Settings (from the main menu's options): time zone, alerts and schedule preferences
public final class SettingsScreen extends BaseScreen {
    private final String[] items = {"Time Zone", "Alerts", "Schedule"};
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
            AppContext.getInstance().videoScreen = null;
            AppContext.getInstance().showMainMenu();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    private void openItem() {
        AppContext app = AppContext.getInstance();
        int y = app.getImageCache().getHeaderImage().getHeight();
        if (selectedIndex == 0) {
            app.mainCanvas.showScreen(app.getSummaryScreen(), 0, y);
        } else if (selectedIndex == 1) {
            app.getRulesScreen().returnScreen = this;
            app.mainCanvas.showScreen(app.getRulesScreen(), 0, y);
        } else {
            app.mainCanvas.showScreen(app.getGamesScreen(), 0, y);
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
