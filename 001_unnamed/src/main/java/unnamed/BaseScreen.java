package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// A screen drawn by the DisplayManager canvas below the header and above the soft key bar
public abstract class BaseScreen {
    // Set when the screen must be drawn again into the canvas back buffer
    public boolean needsRedraw = true;

    protected final DisplayManager getCanvas() {
        return DisplayManager.getInstance();
    }

    // Size of the screen's area: the canvas right of its x, between its y and the soft key bar
    protected final int getWidth() {
        return getCanvas().getWidth() - getCanvas().screenX;
    }

    protected final int getHeight() {
        return getCanvas().getHeight() - getCanvas().screenY - AppContext.getInstance().getImageCache().getBottomBar().getHeight();
    }

    // Left margin of the screen's area
    protected final int getContentX() {
        return getCanvas().screenX;
    }

    // Sets the soft key commands when the screen is shown
    protected abstract void initCommands();

    // Draws on the canvas over the screen's image
    protected abstract void paintOverlay(Graphics g);

    protected abstract void handleKey(int keyCode);

    // A key held down (DisplayManager.keyRepeated)
    protected abstract void onKeyReleased(int keyCode);

    // A soft key command (the screen hands on the ones it does not handle to DisplayManager.handleCommand)
    protected abstract void handleCommand(Command2 command);

    // Draws the screen into the back buffer's Graphics when needed and returns the back buffer
    protected abstract Image render(Graphics g);
}
