/*
 * Subclasses pass the captions to the constructor and define openItem and showBack; this class
 * keeps selectedIndex inside the array and draws the rows. Any key other than Fire flags a redraw;
 * Fire and Select both open the selected item.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// A fixed menu of items drawn by TextUtil.drawRows: Up and Down move the selection, Select and Fire open the item, Back leaves
public abstract class ItemMenuScreen extends BaseScreen {
    private final String[] items;
    /**
     * Protected so that a subclass's openItem can read which item is chosen.
     */
    protected int selectedIndex = 0;

    protected ItemMenuScreen(String[] items) {
        this.items = items;
    }

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        // Arrow keys are ignored while a pop-up is shown.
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
                // With no items, items.length - 1 is -1, so Down never moves and openItem is still
                // called with index 0.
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

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().selectCommand) {
            openItem();
        } else if (command == AppContext.getInstance().backCommand) {
            showBack();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        // When no redraw is flagged, the back buffer keeps the last drawing.
        if (needsRedraw) {
            TextUtil.drawRows(g, items, null, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // Opens the selected item
    protected abstract void openItem();

    // Shows the screen Back goes to
    protected abstract void showBack();
}
