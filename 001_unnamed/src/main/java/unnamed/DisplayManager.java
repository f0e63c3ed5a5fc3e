package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;
import com.rennevan.autumn.main.MainMidlet;

// The app's one canvas: header, the current screen's image, its scrolling labels, the soft key bar and the
// message pop-up; keys go to the pop-up or the screen, soft keys to the screen's command handler
public final class DisplayManager extends Canvas {
    /**
     * There is one canvas for the whole app, made on first use.
     */
    private static DisplayManager instance = null;
    /**
     * keyRepeated counts repeats here, and each new key press resets the count to 0.
     */
    public static int keyRepeat = 0;
    public static int lastKey = 0;

    // The current screen draws into this image
    public Image backBuffer = null;
    public BaseScreen currentScreen = null;
    public int screenX = 0;
    public int screenY = 0;
    // A message pop-up (MessagePanel) is shown
    public boolean popupVisible = false;
    // Link of a type-22 message ("GoTo")
    public String pendingLink = null;
    private SoftKeyCommand leftCommand = null;
    private SoftKeyCommand rightCommand = null;
    private SoftKeyCommand screenLeft = null;
    private SoftKeyCommand screenRight = null;

    private DisplayManager() {
        setFullScreenMode(true);
    }

    public static DisplayManager getInstance() {
        if (instance == null) {
            instance = new DisplayManager();
        }
        return instance;
    }

    // Fills a panel with a frame
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int color, boolean border) {
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, 8, 8);
        if (border) {
            g.setColor(0);
            g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
        }
    }

    public final void init() {
        setFullScreenMode(true);
        // Dropping the buffer makes the next showScreen create one sized for the current screen.
        backBuffer = null;
    }

    // Width of one grid column (a tenth of the screen)
    public final int getCellWidth() {
        // For example, a 240-pixel-wide canvas gives 24.
        return getWidth() / 10;
    }

    public final BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    // Shows a screen at (x, y) below the header
    public final void showScreen(BaseScreen screen, int x, int y) {
        screenX = x;
        screenY = y;
        int h = screen.getHeight();
        // The buffer is recreated only when the size changes. createImage rejects a height of 0 or
        // less, so 1 is used instead.
        if (backBuffer == null || backBuffer.getWidth() != screen.getWidth() || backBuffer.getHeight() != h) {
            backBuffer = Image.createImage(screen.getWidth(), h > 0 ? h : 1);
        }
        if (screen != currentScreen) {
            // the scrolling labels belong to the screen that is gone; the new one adds its own when drawn
            AppContext.getInstance().taskQueue.clear();
        }
        currentScreen = screen;
        screen.needsRedraw = true;
        screen.initCommands();
        refresh();
    }

    // Sets the soft keys; remember = the screen's own keys, restored when a pop-up closes
    // (while a pop-up is shown the screen's own keys are only kept for later)
    public final synchronized void setCommands(SoftKeyCommand left, SoftKeyCommand right, boolean remember) {
        if (remember) {
            screenLeft = left;
            screenRight = right;
        }
        // Remembered keys are applied only while no pop-up shows. Pop-up keys (remember false)
        // always apply, and only an actual change triggers a repaint.
        if ((!remember || !popupVisible) && (left != leftCommand || right != rightCommand)) {
            leftCommand = left;
            rightCommand = right;
            refresh();
        }
    }

    // Closes the message pop-up and gives the screen its soft keys back
    public final void dismissPopup() {
        popupVisible = false;
        AppContext.getInstance().isLoggedIn = false;
        leftCommand = screenLeft;
        rightCommand = screenRight;
        if (currentScreen != null) {
            currentScreen.needsRedraw = true;
        }
        refresh();
    }

    // Commands no screen handles: the pop-up's Ok/Cancel/No, Yes, Reply, Go To, Update
    public final void handleCommand(SoftKeyCommand command) {
        AppContext app = AppContext.getInstance();
        int type = app.getMenuCodes().messageType;
        // Go To acts only with a pending link; without one it falls through to closing the pop-up.
        if (command == app.goToCommand && pendingLink != null) {
            MainMidlet.performPlateformRequest(pendingLink);
            pendingLink = null;
            dismissPopup();
        } else if (command == app.updateCommand) {
            dismissPopup();
            app.launchAndExit();
        } else if (command == app.yesCommand && type == 26) {
            dismissPopup();
            showScreen(app.getRegistrationForm(), 0, app.getImageCache().getHeaderImage().getHeight());
        } else if (command == app.replyCommand) {
            // An empty preference 2 (the e-mail) counts as not registered.
            String email = app.prefs.getValue(2);
            if (email == null || email.equals("")) {
                app.getMenuCodes().show(26, "Registration", "You need to register to reply. Register now?", true);
            } else {
                // The message type becomes the state that handleAction works from.
                app.currentState = type;
                dismissPopup();
                app.handleAction();
            }
        } else if (command == app.exitCommand) {
            app.midlet.exit();
        } else {
            // Ok, Cancel, No and any other command only close the pop-up.
            dismissPopup();
        }
    }

    public final void refresh() {
        repaint();
    }

    protected final void paint(Graphics g) {
        AppContext app = AppContext.getInstance();
        ImageCache images = app.getImageCache();
        int w = getWidth();
        int h = getHeight();
        // The full clip is restored first because a screen may have left a smaller clip on this
        // Graphics.
        g.setClip(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        Image header = images.getHeaderImage();
        if (header != null) {
            g.drawImage(header, 0, 0, 0);
        }
        BaseScreen screen = currentScreen;
        if (screen != null && backBuffer != null) {
            // This is called on every paint; screens draw again only when needsRedraw is set and
            // otherwise return the buffer as it stands.
            Image image = screen.render(backBuffer.getGraphics());
            if (image != null) {
                g.drawImage(image, screenX, screenY, 0);
            }
            g.setClip(0, 0, w, h);
            screen.paintOverlay(g);
            app.taskQueue.paint(g);
            g.setClip(0, 0, w, h);
        }
        if (screen != null && !popupVisible) {
            // the screen's soft keys follow its state (options open, loading...)
            screen.initCommands();
        }
        Image bar = images.getBottomBar();
        int barY = h - bar.getHeight();
        g.drawImage(bar, 0, barY, 0);
        BitmapFont.current = app.getTitleFont();
        BitmapFont.current.setRow(0);
        // The labels are centred vertically in the bar. For example, a 20-pixel bar and a 10-pixel
        // font give barY + 5.
        int textY = barY + (bar.getHeight() - BitmapFont.current.getCharHeight()) / 2;
        if (leftCommand != null) {
            TextUtil.drawText(leftCommand.label, 3, textY, g);
        }
        if (rightCommand != null) {
            // The right label is right-aligned 3 pixels from the edge.
            TextUtil.drawText(rightCommand.label, w - 3 - BitmapFont.current.stringWidth(rightCommand.label), textY, g);
        }
        // The pop-up is drawn last, over the screen and the soft key bar.
        if (popupVisible) {
            g.setClip(0, 0, w, h);
            app.getMenuCodes().drawContent(g);
        }
    }

    /**
     * A preference holds the key code as text; an empty value or one that is not a number gives
     * the fallback.
     */
    private int softKeyCode(int pref, int fallback) {
        String code = AppContext.getInstance().prefs.getValue(pref);
        try {
            return code == null || code.equals("") ? fallback : Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    protected final void keyPressed(int keyCode) {
        lastKey = keyCode;
        keyRepeat = 0;
        BaseScreen screen = currentScreen;
        if (screen != null && !popupVisible) {
            // soft keys as the screen's state is now (a load may have ended since the last paint)
            screen.initCommands();
        }
        // Preferences 4 and 5 may replace the default soft key codes -6 and -7.
        if (keyCode == softKeyCode(4, -6)) {
            if (leftCommand != null && screen != null) {
                // Soft keys reach the screen even while a pop-up shows, and the screen passes on
                // commands it does not handle.
                screen.handleCommand(leftCommand);
            }
        } else if (keyCode == softKeyCode(5, -7)) {
            if (rightCommand != null && screen != null) {
                screen.handleCommand(rightCommand);
            }
        } else if (popupVisible) {
            AppContext.getInstance().getMenuCodes().handleKey(keyCode);
        } else if (screen != null) {
            screen.handleKey(keyCode);
        }
        refresh();
    }

    // A held key goes to the screen's fourth key hook (the screens that scroll on a held key hand it to handleKey)
    protected final void keyRepeated(int keyCode) {
        keyRepeat++;
        // Held soft keys are not repeated, and nothing repeats while a pop-up shows.
        if (!popupVisible && currentScreen != null && keyCode != softKeyCode(4, -6) && keyCode != softKeyCode(5, -7)) {
            currentScreen.onKeyReleased(keyCode);
            refresh();
        }
    }
}
