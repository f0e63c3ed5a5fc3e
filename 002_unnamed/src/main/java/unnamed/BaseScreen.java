package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Base class for all screens in the application.
 */
public abstract class BaseScreen {
    /**
     * Screen title
     */
    public String title = null;

    /**
     * Flag indicating if screen needs to be repainted
     */
    public boolean needsRepaint = true;

    /**
     * Reference to parent canvas holder
     */
    private CanvasHolder owner;

    /**
     * Currently selected index
     */
    private int selectedIndex;

    /**
     * Content area height in pixels
     */
    public static int contentHeight = -1;

    /**
     * Content area width in pixels
     */
    public static int contentWidth = -1;

    /**
     * Bar height in pixels
     */
    private int barHeight;

    /**
     * Paints the current form
     */
    public abstract void paint(Graphics g);

    /**
     * Show softkeys for this form
     */
    public abstract void showSoftKeys();

    /**
     * Handles key press
     */
    protected abstract void onKeyPressed(int keyCode);

    /**
     * Handles command actions.
     */
    protected abstract void onCommand(String cmd);

    /**
     * Paints the screen and returns the image to display.
     */
    protected abstract Image paintImage(Graphics g);

    /**
     * Sets the owner of the form
     */
    final void setOwner(CanvasHolder o) {
        owner = o;
    }

    /**
     * Returns the owner of the form
     */
    final CanvasHolder getOwner() {
        return owner;
    }

    /**
     * Resets the currently selected index.
     */
    public final void resetSelected(int value) {
        selectedIndex = 0;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setBarHeight(int height) {
        barHeight = 17;
    }

    /**
     * Return the current height of the bar.
     */
    public final int getBarHeight() {
        return barHeight;
    }

    /**
     * Return the content height of the screen.
     * @return the content height of the screen.
     */
    public static int getContentHeight() {
        if (contentHeight == -1) {
            contentHeight = CanvasHolder.getInstance().getHeight()
                    - 17 - AppController.getInstance()
                            .getButtonFrame(false).getHeight();
        }
        return contentHeight;
    }

    /**
     * @return Return the content width of the screen.
     */
    public static int getContentWidth() {
        if (contentWidth == -1) {
            contentWidth = CanvasHolder.getInstance().getWidth();
        }
        return contentWidth;
    }

}
