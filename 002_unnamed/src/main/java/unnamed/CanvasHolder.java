package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;
import com.rennevan.autumn.main.MainMidlet;

/**
 * The app's one canvas: a 17 px title bar, the current screen's content image below it,
 * the soft-key bar at the bottom, the scrolling labels, the alert box while one is up and
 * last the screen's own overlay (popup menu). Soft keys (the codes the key wizard stored in
 * config 3 and 4) reach the screen as commands, other keys as key presses.
 */
public final class CanvasHolder extends Canvas {

    private static CanvasHolder instance = null;

    /** an alert box is up: it takes the soft keys, other keys are swallowed */
    public boolean dialogOpen = false;
    /** the content image the screens paint into */
    public Image backBuffer = null;
    /** the link of a "GoTo" alert (type 22) */
    public String statusText = null;
    public boolean active = false;

    private BaseScreen screen = null;
    private String leftLabel = null;
    private String rightLabel = null;
    private boolean screenKeys = true;

    private CanvasHolder() {
        setFullScreenMode(true);
    }

    public static CanvasHolder getInstance() {
        if (instance == null) {
            instance = new CanvasHolder();
        }
        return instance;
    }

    /**
     * Fills w x h, then draws the 0x3b5998 border at w - 1 by h - 1, because drawRect covers one
     * pixel more than its size. For example, w = 10 fills and frames x to x + 9.
     */
    public static void drawBackgroundRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
        g.setColor(0x3b5998);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Takes the real screen size once the canvas is shown full screen.
     */
    public final void init() {
        // Full-screen mode is set again right before the size is read, so getWidth and getHeight
        // give the whole display. All layout in AppController works from these two values.
        setFullScreenMode(true);
        AppController.screenWidth = getWidth();
        AppController.screenHeight = getHeight();
        active = true;
    }

    public final void setScreen(BaseScreen next) {
        if (next == null) {
            return;
        }
        // Setting the same screen again keeps its scrolling labels. Only a change of screen stops
        // them.
        if (next != screen) {
            // the scrolling labels belong to the screen that is left
            AppController.getInstance().eventQueue.stop();
        }
        screen = next;
        screen.setOwner(this);
        screen.needsRepaint = true;
        if (dialogOpen) {
            // the alert keeps its keys; the screen's come back once it is closed
            screenKeys = false;
        } else {
            screen.showSoftKeys();
        }
        refresh();
    }

    public final BaseScreen getCurrentScreen() {
        return screen;
    }

    /**
     * Sets the soft-key labels (null = none); screenKeys false marks an alert's keys
     * (narrow buttons), which give way to the screen's own keys once the alert is closed.
     */
    public final void setSoftKeys(String left, String right, boolean screenKeys) {
        leftLabel = left;
        rightLabel = right;
        this.screenKeys = screenKeys;
        refresh();
    }

    public final void refresh() {
        repaint();
    }

    /**
     * Default handling of the commands a screen leaves to the canvas.
     */
    public final void handleCommand(String cmd) {
        if (cmd.equals("GoTo")) {
            dialogOpen = false;
            AppController.getInstance().getAlertForm().enabled = true;
            if (statusText != null) {
                MainMidlet.performPlateformRequest(statusText);
            }
        } else if (cmd.equals("Update")) {
            dialogOpen = false;
            AppController.getInstance().openPlatformAndExit();
        } else if (cmd.equals("Cancel")) {
            if (!dialogOpen) {
                // the loading overlay's Cancel drops its request; an alert's only closes the alert
                AppController.getInstance().lastSyncTime = System.currentTimeMillis();
            }
            dialogOpen = false;
            AppController.getInstance().getAlertForm().enabled = true;
            // Every Cancel also clears the loading overlay, whether it closed an alert or dropped
            // a request.
            AppController.getInstance().getLoadingOverlay().clearState();
        } else {
            // Ok, Yes, No and the rest close the alert; live polling goes on
            dialogOpen = false;
            AppController.getInstance().getAlertForm().enabled = true;
        }
        // Commands can arrive before any screen is set, so a missing screen is skipped.
        if (screen != null) {
            screen.needsRepaint = true;
        }
        refresh();
    }

    protected final void keyPressed(int keyCode) {
        if (screen == null) {
            return;
        }
        // Key codes are matched as decimal text against config 3 and 4, so -6 must be stored as
        // "-6". Soft keys work even while an alert is up. A soft key whose label is null does
        // nothing.
        String code = Integer.toString(keyCode);
        if (code.equals(AppController.getInstance().stringTable.getValue(3))) {
            if (leftLabel != null) {
                screen.onCommand(leftLabel);
            }
        } else if (code.equals(AppController.getInstance().stringTable.getValue(4))) {
            if (rightLabel != null) {
                screen.onCommand(rightLabel);
            }
        } else if (!dialogOpen) {
            screen.onKeyPressed(keyCode);
        }
        refresh();
    }

    protected final void paint(Graphics g) {
        AppController app = AppController.getInstance();
        // The clip is reset before the background and again after the labels, so the overlays
        // below can cover the whole canvas whatever clip was left.
        g.setClip(0, 0, getWidth(), getHeight());
        AppController.drawBackground(g);
        if (screen == null) {
            return;
        }
        if (!dialogOpen && !app.getLoadingOverlay().busy && !screenKeys) {
            // the alert or the loading overlay is gone: the screen's own soft keys come back
            screenKeys = true;
            screen.showSoftKeys();
        }
        // title bar
        app.drawHighlightRect(g, 0, 0, getWidth(), 17);
        String title = screen.title == null ? "" : screen.title;
        // Centred over the full width. For example, width 176 and a title of 60 px start at x =
        // 58.
        TextUtil.drawText(title, (getWidth() - g.getFont().stringWidth(title)) / 2, 2, g);
        // content
        if (backBuffer == null) {
            // Created on the first paint at the content size and reused by every screen after
            // that, so it keeps the size it was first given.
            backBuffer = Image.createImage(BaseScreen.getContentWidth(), BaseScreen.getContentHeight());
        }
        // The screen paints into the shared buffer and returns what to draw. A null result leaves
        // only the background under the bars.
        Image content = screen.paintImage(backBuffer.getGraphics());
        if (content != null) {
            g.drawImage(content, 0, 17, Graphics.TOP | Graphics.LEFT);
        }
        // soft-key bar
        Image frame = app.getButtonFrame(screenKeys);
        // The bar sits on the bottom edge. Its height follows the frame, which differs for alert
        // keys and screen keys.
        int barY = getHeight() - frame.getHeight();
        g.setFont(app.getBoldFont());
        if (leftLabel != null) {
            g.drawImage(frame, 0, barY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            // The label is centred in its frame. For example, a 20 px frame with a 14 px font puts
            // the text 3 px below the frame top.
            TextUtil.drawText(leftLabel, (frame.getWidth() - g.getFont().stringWidth(leftLabel)) / 2, barY + (frame.getHeight() - g.getFont().getHeight()) / 2, g);
        }
        if (rightLabel != null) {
            g.drawImage(frame, getWidth() - frame.getWidth(), barY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            TextUtil.drawText(rightLabel, getWidth() - frame.getWidth() + (frame.getWidth() - g.getFont().stringWidth(rightLabel)) / 2, barY + (frame.getHeight() - g.getFont().getHeight()) / 2, g);
        }
        app.eventQueue.paint(g);
        g.setClip(0, 0, getWidth(), getHeight());
        app.getLoadingOverlay().paint(g);
        // Drawing order sets what lies on top: labels, then the loading overlay, then the alert
        // box, and last the screen's own overlay.
        if (dialogOpen) {
            app.getCalendarForm().paint(g);
        }
        screen.paint(g);
    }
}
