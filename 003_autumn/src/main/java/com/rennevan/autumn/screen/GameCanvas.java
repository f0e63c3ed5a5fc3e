/*
 * Full-screen MIDP canvas that owns the app's single drawing surface and the currently active
 * BaseScreen. The constructor fixes the screen size and centering offsets, then switches to the
 * home screen. Key events go to the soft-key commands or to the current screen. Each paint draws,
 * in order, the header, the screen body, the soft-key bar, and then either an overlay message
 * panel or the session overlay. setMessage parses a '%'-separated spec into messageData and
 * panelMode, chooses soft keys and sets active, and the next paint lays the panel out by mode.
 * Instances come only from getInstance.
 */
package com.rennevan.autumn.screen;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.ui.AdRecordStore;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.TextUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameCanvas extends Canvas {

    //keys mapping
    public int repeatKey;
    
    /**
     * Refreshed from currentScreen.getTitle() on every header draw and printed along the bottom of
     * the logo area.
     */
    private String statusText;

    /**
     * Zero means not yet set; the constructor either adopts the real size or keeps a smaller
     * preset value and centers it using the offsets.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    

    /**
     * Shift that centers a preset-size layout on a larger display; stays 0 when the display is not
     * larger than the preset.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    

    /**
     * Line step used to advance the text cursor in drawMessagePanel.
     */
    int fontHeight;

    /**
     * Loaded lazily by drawHeader through loadHeaderImage, and reset to null by clearImages.
     */
    private Image headerImage = null;
    /**
     * Optional picture centered in the space left below the text in panel modes 9, 11 and 13;
     * nothing is drawn while it is null.
     */
    public Image panelImage = null;
    /**
     * Drawn for panel modes 1 to 5; when null it is replaced with the default alert file before
     * drawing.
     */
    private Image alertImage = null;

    private String messageSpec;

    /**
     * Must be non-null before any key event or paint, because those dereference it without a
     * check; the constructor sets it through switchScreen.
     */
    public BaseScreen currentScreen = null;

    private static GameCanvas instance = null;
    /**
     * Sentinels: unitWidth 0 and unitHeight -1 mean not yet computed; both are cached on first
     * use.
     */
    private int unitWidth = 0;
    private int unitHeight = -1;
    private int headerWidth;
    public int selectedIndex;
    /**
     * True while the message panel is shown; it selects the panel soft-key pair in drawSoftKeys
     * and makes paint draw the panel instead of the session overlay.
     */
    public boolean active = false;
    public final byte key1 = 1;
    public final byte key2 = 2;
    public final byte key3 = 3;
    public final byte key4 = 4;
    public final byte key5 = 5;
    public final byte key6 = 6;
    public final byte key7 = 7;
    public final byte key8 = 8;
    public final byte key9 = 9;
    public final byte key10 = 10;
    public final byte key11 = 11;
    public final byte key12 = 12;
    public final byte key13 = 13;
    public final byte key14 = 14;
    public final byte key15 = 15;
    public final byte key16 = 16;
    public final byte key17 = 17;
    public final byte key18 = 18;
    public final byte key19 = 19;
    public final byte key20 = 20;
    public final byte key21 = 21;
    /**
     * Raw key codes compared in keyPressed/keyReleased; they stay 0 until loadSoftKeyCodes runs.
     */
    public int softKeyLeft;
    public int softKeyRight;
    /**
     * -1 until setMessage parses a spec, and it matches no case in drawMessagePanel.
     */
    public byte panelMode = -1;

    /**
     * Target of the current paint: either the back buffer's graphics or the platform graphics.
     */
    private Graphics buffer = null;
    /**
     * Cached by getHeaderBottom; -1 means not computed yet.
     */
    private int headerBottom = -1;
    private int bodyX = -1;
    /**
     * Two soft-key pairs: Alt is used while no panel is shown, Next while one is.
     * leftCommand/rightCommand hold the pair picked by the latest drawSoftKeys and are what
     * keyPressed dispatches.
     */
    private MenuCommand leftCommandAlt = null;
    private MenuCommand rightCommandAlt = null;
    private MenuCommand leftCommandNext = null;
    private MenuCommand rightCommandNext = null;
    private MenuCommand leftCommand = null;
    private MenuCommand rightCommand = null;
    /**
     * Panel geometry; panelX and panelY are reset at the start of drawMessagePanel, and panelY is
     * then advanced as a drawing cursor.
     */
    int panelHeight;
    int panelWidth;
    int panelX;
    int panelY;
    /**
     * Created only when the platform does not double-buffer, so paint can compose off-screen and
     * copy once.
     */
    private Image backBuffer = null;
    int panelPadX;
    int panelPadY;
    /**
     * Parsed from field 3 of the spec in panel modes 9 and 11 respectively.
     */
    public int popupHPos;
    public int popupVPos;

    public final byte noKey = -1;

    /**
     * Fields of the split message spec: index 0 is the mode, 1 the heading, and the rest depend on
     * the mode.
     */
    private DataList messageData = null;

    /**
     * Singleton implementation ensuring there is one only instance of this
     */
    private GameCanvas() {
       
        // A 5 px margin on each side, matching panelPadX.
        panelWidth = getWidth() - 10;
        panelPadX = 5;
        // AppResources.textMeasure must already be set when getInstance first runs.
        fontHeight = AppResources.textMeasure.getHeight();
        panelHeight = 0;
        panelPadY = 5;
        // Based on the offsets as they stand before the size check below adjusts them;
        // drawMessagePanel recomputes both anyway.
        panelX = offsetX + panelPadX;
        panelY = offsetY + panelPadY;
        messageData = new DataList();

        // Full-screen mode is set before reading the size so that the size read next reflects the
        // full-screen area.
        setFullScreenMode(true);
        short h = (short) this.getHeight();
        short w = (short) this.getWidth();

        // Example: with a preset screenHeight of 320 on a 360 px display, 360 > 320, so offsetY =
        // (360 - 320) / 2 = 20. With no preset, or a preset of at least the display height, the
        // real height is adopted and the offset stays 0.
        if (screenHeight == 0 || h <= screenHeight) {
            screenHeight = h;
        } else {
            offsetY = (short) ((h - screenHeight) / 2);
        }

        if (screenWidth == 0 || w <= screenWidth) {
            screenWidth = w;
        } else {
            offsetX = (short) ((w - screenWidth) / 2);
        }


        // With platform double buffering, drawing goes straight to the supplied Graphics and no
        // extra image is allocated.
        backBuffer = (isDoubleBuffered() ? null : Image.createImage(this.getWidth(), this.getHeight()));

        // The home screen is created and attached before the soft keys are set and before it
        // becomes current.
        AppResources.menuTiles = new HomeScreen();
		AppResources.menuTiles.setCanvas(this);

        // altOnly true stores the pair used when no message panel is active.
        setSoftKeys(AppResources.commandMenu, AppResources.commandExit, true);
       
        // The body starts at offsetX, just below the logo.
        switchScreen(AppResources.menuTiles, getBodyX(), getHeaderBottom());
    }

    /**
     * Forces a reload on the next use: drawHeader reloads the header, and drawMessagePanel reloads
     * the alert image for modes 1 to 5.
     */
    public void clearImages() {        
        alertImage = null;
        headerImage = null;
    }

    /**
     * Fills an inset area, outlines it in black with the corner pixels left open, and when corners
     * is true adds a shadow 4 px strip along the bottom and right. Example: x 0, width 50 gives a
     * fill over x 1..44 and a right border at x 45; the bottom shadow is one h1 image per column
     * from x 5 to 44.
     */
    public void drawFrame(Graphics g, int x, int y, int width, int height, int color, boolean corners) {
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(color);
        g.fillRect(x + 1, (y + 1), (width - 6), (height - 6));

        g.setColor(0x0);
        g.drawLine(x, y + 1, x, (y + height - 6)); //left
        g.drawLine(x + 1, y, x + (width - 6), y);//top
        g.drawLine(x + 1, y + height - 5, x + (width - 6), y + height - 5);//bottom
        g.drawLine(x + width - 5, y + 1, x + width - 5, (y + height - 6));//right

        //shadow
        if (corners) {
            //bottom side
            for (int i = x + 5; i < x + width - 5; i++) {
                g.drawImage(AppResources.h1Image(), i, y + height - 4, Graphics.LEFT | Graphics.TOP);
            }
            //middle right side
            for (int i = y + 5; i < y + height - 5; i++) {
                g.drawImage(AppResources.v1Image(), x + width - 4, i, Graphics.LEFT | Graphics.TOP);
            }
            //bottom left
            g.drawImage(AppResources.lbImage(), x + 1, y + height, Graphics.LEFT | Graphics.BOTTOM);
            //top right
            g.drawImage(AppResources.rtImage(), x + width, y + 1, Graphics.RIGHT | Graphics.TOP);
            //bottom right
            g.drawImage(AppResources.rbImage(), x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * @return x coordinate of the body area as an integer
     */
    private int getBodyX() {
        // Always equals offsetX; the field only mirrors it.
        bodyX = offsetX;
        return bodyX;
    }

    /**
     * @return y coordinate of the bottom of the header area as an integer
     */
    private int getHeaderBottom() {
        // Computed once, so offsetY and the logo image must be final by the first call.
        if (headerBottom == -1) {
            headerBottom = offsetY + AppResources.logoImage().getHeight();
        }
        return headerBottom;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     *
     * @return BaseScreen instance representing the currently active screen
     */
    protected BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * getInstance()
     *
     * @return instance of the Canvas
     *
     * Implemented as a singleton ie. there will be only one instance of this
     * class
     */
    public static GameCanvas getInstance() {
        // Created on first call; the constructor already switches to the home screen, so fonts and
        // images in AppResources must be ready before this runs.
        if (instance == null) {
            instance = new GameCanvas();
           instance.setFullScreenMode(true);
        }
        return instance;
    }

    public int getUnitHeight() {
        if (unitHeight == -1) {
            // Derived from the screen width, not its height: a 240 px wide screen gives 24.
            unitHeight = getScreenWidth() / 10;
        }
        return unitHeight;
    }

    protected void keyPressed(int keyCode) {
        // The checks run in order: left soft key, right soft key, repeat key, then everything
        // else. A soft-key press with no command assigned is consumed and not passed to the
        // screen.
        if (keyCode == softKeyLeft) { //left softkey
            if (leftCommand != null) {
                // This flag makes drawSoftKeys show the pressed button image until the key is
                // released.
                AppResources.leftKeyPressed = true;
                currentScreen.handleCommand(leftCommand);
            }

        } else if (keyCode == softKeyRight) { //right softkey
            if (rightCommand != null) {
                AppResources.rightKeyPressed = true;
                currentScreen.handleCommand(rightCommand);
            }

        } else if (keyCode == repeatKey) {
            // The repeat key runs the right command without setting the pressed flag.
            if (rightCommand != null) {
                currentScreen.handleCommand(rightCommand);
            }
        } else {
            currentScreen.onKeyPressed(keyCode);
        }
        // Garbage collection is requested after every key press.
        System.gc();
    }

    protected void keyReleased(int keyCode) {
        if (keyCode == softKeyLeft) {
            // While the menu is open the left key keeps its pressed look; paint also forces
            // leftKeyPressed to equal menuOpen.
            if (!AppResources.menuOpen) {
                AppResources.leftKeyPressed = false;
                refresh();
            }
        } else if (keyCode == softKeyRight) {
            AppResources.rightKeyPressed = false;
            refresh();
        }
        // Unlike keyPressed, every release, soft keys included, reaches the screen.
        currentScreen.onKeyReleased(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        // Game actions are resolved through AppResources.screenCanvas, and only the four
        // directions are forwarded, so holding any other key produces no repeat.
        switch (AppResources.screenCanvas.getGameAction(keyCode)) {
            case Canvas.LEFT:
            case Canvas.UP:
            case Canvas.RIGHT:
            case Canvas.DOWN: {
                currentScreen.onKeyRepeated(keyCode);
                break;
            }
        }
    }

    public void refresh() {
        // serviceRepaints blocks until paint has finished, so callers see the new frame when this
        // returns.
        repaint();
        serviceRepaints();

    }

    public void repaintRegion(int x, int y, int width, int height) {
        repaint(x, y, width, height);
        serviceRepaints();
    }

    /**
     * paint(Graphics g)
     *
     * @param g the device-specific graphics with which to render to the
     * screen
     *
     * renders the header, the current screen, the soft keys and either the
     * message panel or the session overlay
     *
     */
    protected void paint(Graphics g) {
        // Composes into the back buffer when the platform lacks double buffering; otherwise it
        // draws straight to g.
        buffer = backBuffer == null ? g : backBuffer.getGraphics();
        AppResources.leftKeyPressed = AppResources.menuOpen;

        // The whole canvas is cleared to white each frame, so every layer is redrawn.
        buffer.setColor(0xffffff);
        buffer.fillRect(0, 0, getWidth(), getHeight());

        drawHeader(buffer);
        // The body image is placed at x 0 and at the logo's height, and the screen's afterPaint
        // hook runs right after it.
        buffer.drawImage(currentScreen.getBody(), 0, AppResources.logoImage().getHeight(), Graphics.TOP | Graphics.LEFT);
        currentScreen.afterPaint();

        drawSoftKeys(buffer);

        // The AppResources.screen element is shown only when there is no menu, no panel and no
        // visible session. It is painted in every case and uses its own shown or hidden state.
        if (!AppResources.menuOpen && !active && !AppResources.getSession().visible) {
            AppResources.screen.show();
        } else {
            AppResources.screen.hide();
        }
        AppResources.screen.paint(buffer);
        
        
            // The panel takes priority over the session overlay; the session paints only when no
            // panel is active and the menu is closed.
            if (active) {
                drawMessagePanel(buffer);
            }else if (!AppResources.menuOpen) {
                AppResources.getSession().paint(buffer);
            } 
        
        // Copies the composed frame to the display in one step.
        if (backBuffer != null) {
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

    }

    public void drawMessagePanel(Graphics g) {
        // The panel fills the screen height minus the command bar and a 10 px margin.
        panelHeight = getHeight() - AppResources.commandBarImage().getHeight() - 10;
        // Reset every call because panelY is advanced as a cursor further down; without the reset
        // the panel would move down on each repaint.
        panelX = offsetX + panelPadX;
        panelY = offsetY + panelPadY;
        // Cached tenth of the panel width: 230 gives 23. Columns in modes 1 to 4 are placed at
        // multiples of it.
        if (unitWidth == 0) {
            unitWidth = panelWidth / 10;
        }
        // strip
        g.setColor(0xffffff);
         g.drawRect(panelX, panelY, panelWidth, panelHeight);
        // left half of the heading as is, right half mirrored
        g.setClip(panelX + 1, panelY, panelWidth / 2, AppResources.headingImage().getHeight());
        // The heading image, taken from source x 2 × unitHeight, fills the left half unchanged,
        // and the same region is mirrored into the right half, giving a symmetric strip. Each half
        // is clipped so it cannot overlap the other.
        g.drawRegion(AppResources.headingImage(), getUnitHeight() * 2, 0, panelWidth / 2, AppResources.headingImage().getHeight(), Sprite.TRANS_NONE, panelX, panelY, Graphics.TOP | Graphics.LEFT);
        g.setClip(panelX + panelWidth / 2, panelY, panelWidth / 2, AppResources.headingImage().getHeight());
        g.drawRegion(AppResources.headingImage(), getUnitHeight() * 2, 0, panelWidth / 2, AppResources.headingImage().getHeight(), Sprite.TRANS_MIRROR, panelX + panelWidth / 2, panelY, Graphics.TOP | Graphics.LEFT);
        //gradient
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        // The clip is widened to the whole panel, and the gradient covers everything below the
        // heading.
        g.drawImage(AppResources.createGradient(panelWidth, panelHeight - AppResources.headingImage().getHeight(), 0x000000, 100), panelX, panelY + AppResources.headingImage().getHeight(), Graphics.TOP | Graphics.LEFT);

        //heading
        FontHolder.current = AppResources.textMeasureSmall;
        FontHolder.current.setStyle(1);
        // Field 1 is centered: x = panelX + (panelWidth - textWidth) / 2; with 230 and a 90 px
        // text, that is panelX + 70.
        TextUtil.drawText(messageData.get(1).toString(), panelX + ((int) ((panelWidth - AppResources.textMeasureSmall.stringWidth(messageData.get(1).toString())) / 2f)), panelY + 3, g);

        //main
        panelY = AppResources.headingImage().getHeight() + 5 + panelY;
        FontHolder.current = AppResources.textMeasure;
        FontHolder.current.setStyle(1);
        // Modes 1 to 4 draw shaded rows with the menu tile at column 7 and fields 3 and 4 shown as
        // "a (b)". Mode 1 adds a row for field 5 and so reads fields 2 to 8, while modes 2 to 4
        // read 2 to 7. Other modes wrap field 2 as text, and a mode with no case draws only the
        // heading.
        switch (panelMode) {
            case 1:
                FontHolder.current.setStyle(0);
                g.setColor(AppResources.pixelColor(95, 10));
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                g.drawRegion(AppResources.menuTileImage(), 5, 0, getUnitHeight() * 3 + 5, AppResources.menuTileImage().getHeight(), Sprite.TRANS_NONE, panelX + unitWidth * 7, panelY - 3, Graphics.TOP | Graphics.LEFT);
                FontHolder.current.setStyle(0);
                TextUtil.drawText(messageData.get(2).toString(), panelX + 5, panelY + 1, g);
                TextUtil.drawText(messageData.get(3).toString() + " (" + messageData.get(4).toString() + ")", panelX + unitWidth * 7 + 5, panelY + 1, g);

                // Each row advances the cursor by one text line plus 5 px.
                panelY = fontHeight + 5 + panelY;
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                TextUtil.drawText(messageData.get(5).toString(), panelX + 5, panelY + 1, g);

                panelY = fontHeight + 5 + panelY;
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                TextUtil.drawText("4's: " + messageData.get(6).toString(), panelX + 5, panelY + 1, g);
                TextUtil.drawText("6's: " + messageData.get(7).toString(), panelX + unitWidth * 3, panelY + 1, g);
                TextUtil.drawText("SR: " + messageData.get(8).toString(), panelX + unitWidth * 6, panelY + 1, g);
                break;

            case 2:
                FontHolder.current.setStyle(0);
                g.setColor(AppResources.pixelColor(95, 10));
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                g.drawRegion(AppResources.menuTileImage(), 5, 0, getUnitHeight() * 3 + 5, AppResources.menuTileImage().getHeight(), Sprite.TRANS_NONE, panelX + unitWidth * 7, panelY - 3, Graphics.TOP | Graphics.LEFT);

                TextUtil.drawText(messageData.get(2).toString(), panelX + 5, panelY + 1, g);
                TextUtil.drawText(messageData.get(3).toString() + " (" + messageData.get(4).toString() + ")", panelX + unitWidth * 7 + 5, panelY + 1, g);

                panelY = fontHeight + 5 + panelY;
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                TextUtil.drawText("4's: " + messageData.get(5).toString(), panelX + 5, panelY + 1, g);
                TextUtil.drawText("6's: " + messageData.get(6).toString(), panelX + unitWidth * 3, panelY + 1, g);
                TextUtil.drawText("SR: " + messageData.get(7).toString(), panelX + unitWidth * 6, panelY + 1, g);
                break;

            case 3:
                FontHolder.current.setStyle(0);
                g.setColor(AppResources.pixelColor(95, 10));
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                g.drawRegion(AppResources.menuTileImage(), 5, 0, getUnitHeight() * 3 + 5, AppResources.menuTileImage().getHeight(), Sprite.TRANS_NONE, panelX + unitWidth * 7, panelY - 3, Graphics.TOP | Graphics.LEFT);

                TextUtil.drawText(messageData.get(2).toString(), panelX + 5, panelY + 1, g);
                TextUtil.drawText(messageData.get(3).toString() + " (" + messageData.get(4).toString() + ")", panelX + unitWidth * 7 + 5, panelY + 1, g);

                panelY = fontHeight + 5 + panelY;
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                TextUtil.drawText("4's: " + messageData.get(5).toString(), panelX + 5, panelY + 1, g);
                TextUtil.drawText("6's: " + messageData.get(6).toString(), panelX + unitWidth * 3, panelY + 1, g);
                TextUtil.drawText("SR: " + messageData.get(7).toString(), panelX + unitWidth * 6, panelY + 1, g);
                break;

            case 4:
                FontHolder.current.setStyle(0);
                g.setColor(AppResources.pixelColor(95, 10));
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                g.drawRegion(AppResources.menuTileImage(), 5, 0, getUnitHeight() * 3 + 5, AppResources.menuTileImage().getHeight(), Sprite.TRANS_NONE, panelX + unitWidth * 7, panelY - 3, Graphics.TOP | Graphics.LEFT);

                TextUtil.drawText(messageData.get(2).toString(), panelX + 5, panelY + 1, g);
                TextUtil.drawText(messageData.get(3).toString() + " (" + messageData.get(4).toString() + ")", panelX + unitWidth * 7 + 5, panelY + 1, g);
                panelY = fontHeight + 5 + panelY;
                g.fillRect(panelX + 2, panelY, panelWidth - 2, fontHeight + 2);
                TextUtil.drawText("4's: " + messageData.get(5).toString(), panelX + 5, panelY + 1, g);
                TextUtil.drawText("6's: " + messageData.get(6).toString(), panelX + unitWidth * 3, panelY + 1, g);
                TextUtil.drawText("SR: " + messageData.get(7).toString(), panelX + unitWidth * 6, panelY + 1, g);
                break;

            case 5:
                FontHolder.current.setStyle(0);
            	String[] tempText = null;
                // The text is wrapped to the panel width minus 8 and drawn from panelX + 5, one
                // fontHeight per line.
                tempText = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 4);
               for (int tt = 0; tt < tempText.length; tt++) {
                    TextUtil.drawText(tempText[tt], panelX + 5, panelY + 1, g);
                    panelY = panelY + fontHeight;
                }

                break;

            case 6:

                FontHolder.current.setStyle(0);
            	String[] tempText1 = null;

                tempText1 = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 4);
               for (int tt = 0; tt < tempText1.length; tt++) {
                    TextUtil.drawText(tempText1[tt], panelX + 5, panelY + 1, g);
                    panelY = panelY + fontHeight;
                }

                break;

            case 7:
            case 8:
            case 15:
            case 16:
            case 17:
                FontHolder.current.setStyle(0);

            	String[] tempText2 = null;

                // Field 3 is stored in uploader slot 6 on every paint of these modes, not only
                // once. The lines are drawn from panelPadX, which ignores offsetX.
                tempText2 = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 2);
                AppResources.uploader.set(messageData.get(3).toString(), 6);

              for (int tt = 0; tt < tempText2.length; tt++) {
                    TextUtil.drawText(tempText2[tt], panelPadX + 2, panelY, g);
                    panelY = panelY + fontHeight;
                }

                break;

            case 9:
                FontHolder.current.setStyle(0);

            	String[] tempText3 = null;

                tempText3 = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 2);
                // A non-numeric field 3 makes parseInt throw here, in the middle of paint.
                popupHPos = Integer.parseInt(messageData.get(3).toString());
                for (int tt = 0; tt < tempText3.length; tt++) {
                    TextUtil.drawText(tempText3[tt], panelPadX + 2, panelY, g);
                    panelY = panelY + fontHeight;
                }

                if (panelImage != null) {
                    // Centered in the space between the text cursor and panelHeight. Example:
                    // panelHeight 250, cursor 150, image 60 tall gives y = 150 + 20.
                    g.drawImage(panelImage, panelPadX + (int) (((panelWidth) - panelImage.getWidth()) / 2.0), panelY + (int) ((panelHeight - panelY - panelImage.getHeight()) / 2.0), Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 10:
                FontHolder.current.setStyle(0);

            	String[] tokens = null;

                tokens = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 2);

               for (int tt = 0; tt < tokens.length; tt++) {
                    // "N" draws the lines plainly, and any other value appends "%" to each line.
                    // Only "Y" also stores field 3 as the first text record for the selected
                    // match, and it does so on every repaint.
                    if (messageData.get(4).toString().equals("N")) {
                        TextUtil.drawText(tokens[tt].toString(), panelPadX + 2, panelY, g);
                    } else {
                        TextUtil.drawText(tokens[tt].toString() + "%", panelPadX + 2, panelY, g);
                    }
                   panelY = panelY + fontHeight;
                }
                if (messageData.get(4).toString().equals("Y")) {
                    AppResources.getStorage().writeRecord(messageData.get(3).toString().getBytes(), LiveMatchesScreen.selectedMatchId, AdRecordStore.FIRST_TEXT_RECORD);
                }
                break;

            case 11:
                FontHolder.current.setStyle(0);
            	String[] tempText4 = null;
                tempText4 = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 2);
                // Same parsing rule as popupHPos in mode 9, but for the vertical position.
                popupVPos = Integer.parseInt(messageData.get(3).toString());
                for (int tt = 0; tt < tempText4.length; tt++) {
                    TextUtil.drawText(tempText4[tt], panelPadX + 2, panelY, g);
                    panelY = panelY + fontHeight;
                }

                if (panelImage != null) {
                    g.drawImage(panelImage, (int) (panelPadX + (panelWidth - panelImage.getWidth()) / 2.0), panelY + (int) ((panelHeight - panelY - panelImage.getHeight()) / 2.0), Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 12:
                FontHolder.current.setStyle(0);

            	String[] tempText5 = null;

                // Wrapped to the panel width minus 7 and drawn 1 px further right than the other
                // text modes.
                tempText5 = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 7);
              for (int tt = 0; tt < tempText5.length; tt++) {
                    TextUtil.drawText(tempText5[tt], panelPadX + 3, panelY, g);
                    panelY = panelY + fontHeight;
                }

                break;

            case 13:
                FontHolder.current.setStyle(0);

            	String[] tempText6 = null;
                tempText6 = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 2);
                // This mode stores field 3 as the third text record unconditionally, on every
                // repaint, before drawing black text.
                AppResources.getStorage().writeRecord(messageData.get(3).toString().getBytes(), LiveMatchesScreen.selectedMatchId, AdRecordStore.THIRD_TEXT_RECORD);
                g.setColor(0x000);
              for (int tt = 0; tt < tempText6.length; tt++) {
                    TextUtil.drawText(tempText6[tt], panelPadX + 2, panelY, g);
                    panelY = panelY + fontHeight;
                }

                if (panelImage != null) {
                    g.drawImage(panelImage, panelPadX + (int) ((panelWidth - panelImage.getWidth()) / 2.0), panelY + (int) ((panelHeight - panelY - panelImage.getHeight()) / 2.0), Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 14:
                FontHolder.current.setStyle(0);

            	String[] tempText7 = null;
                tempText7 = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 2);
                g.setColor(0x0);
                for (int tt = 0; tt < tempText7.length; tt++) {
                    TextUtil.drawText(tempText7[tt], panelPadX + 2, panelY, g);
                    panelY = panelY + fontHeight;
                }
                // The second text record is written only when field 4 is "Y".
                if (messageData.get(4).toString().equals("Y")) {
                    AppResources.getStorage().writeRecord(messageData.get(3).toString().getBytes(), LiveMatchesScreen.selectedMatchId, AdRecordStore.SECOND_TEXT_RECORD);
                }

                break;

            case 18:
            case 19:
            case 20:
            case 21:
                FontHolder.current.setStyle(0);
                String[] tempText10 = null;

                tempText10 = TextUtil.wrapText(messageData.get(2).toString(), AppResources.textMeasure, panelWidth - 2 * 2);

                for (int tt = 0; tt < tempText10.length; tt++) {
                    // Only mode 21 with field 4 "Y" appends "%" to each line; modes 18 to 20 draw
                    // the lines plainly.
                    if (panelMode == 21 && messageData.get(4).toString().equals("Y")) {
                        TextUtil.drawText(tempText10[tt] + "%", panelPadX + 2, panelY, g);
                    } else {
                        TextUtil.drawText(tempText10[tt], panelPadX + 2, panelY, g);
                    }
                    panelY = panelY + fontHeight;
                }

                break;
        }


        // Modes 1 to 5 center the alert image in the area from one menu-tile height below the
        // cursor down to the panel bottom; when the image is null, the default file is loaded
        // first.
        if (panelMode == 1 || panelMode == 2 || panelMode == 3 || panelMode == 4 || panelMode == 5) {
            int alertY = panelY + AppResources.menuTileImage().getHeight();
            int alertH = panelPadY + panelHeight - alertY - 1;
            if (alertImage == null) {
                setAlertImage(null);
            }
            g.drawImage(alertImage, (int) (panelX + (panelWidth - alertImage.getWidth()) / 2.0), (int) (alertY + (alertH - alertImage.getHeight()) / 2.0), Graphics.TOP | Graphics.LEFT);
        }

    }

    public void drawSoftKeys(Graphics g) {
        // The command pair is picked again on every paint, so keyPressed dispatches whichever pair
        // the last frame showed. That is why setMessage and switchScreen refresh right after
        // changing state.
        if (active) {
            leftCommand = leftCommandNext;
            rightCommand = rightCommandNext;
        } else {
            leftCommand = leftCommandAlt;
            rightCommand = rightCommandAlt;
        }

        FontHolder.current = AppResources.statsNav;
        FontHolder.current.setStyle(0);
        // The command bar is anchored to the canvas bottom; the buttons are drawn over it.
        g.drawImage(AppResources.commandBarImage(), offsetX, getHeight() - AppResources.commandBarImage().getHeight(), Graphics.TOP | Graphics.LEFT);
        if (leftCommand != null) {
            Image img = null;
            int textOffsetY = 0;
            // The pressed image drops the label by 2 px (6 instead of 4) to suggest a press.
            if (AppResources.leftKeyPressed) {
                img = AppResources.pressedButtonImage();
                textOffsetY = getHeight() - AppResources.commandBarImage().getHeight() + 6;
            } else {
                img = AppResources.unpressedButtonImage();
                textOffsetY = getHeight() - AppResources.commandBarImage().getHeight() + 4;
            }

            g.drawImage(img, offsetX, getHeight() - AppResources.commandBarImage().getHeight(), Graphics.TOP | Graphics.LEFT);
            // The label is centered over the width of the unpressed left button image, whichever
            // image is shown.
            TextUtil.drawText(leftCommand.label, offsetX + (int) ((AppResources.unpressedButtonImage().getWidth() - AppResources.statsNav.stringWidth(leftCommand.label)) / 2.0), textOffsetY + 2, g);
        }
        if (rightCommand != null) {
            Image img = null;
            int textOffsetY = 0;
            if (AppResources.rightKeyPressed) {
                // On the right side charImage serves as the pressed image and bottomImage as the
                // unpressed one.
                img = AppResources.charImage();
                textOffsetY = getHeight() - AppResources.commandBarImage().getHeight() + 6;
            } else {
                img = AppResources.bottomImage();
                textOffsetY = getHeight() - AppResources.commandBarImage().getHeight() + 4;
            }

            // Right-anchored at offsetX + screenWidth so the button ends at the right edge of the
            // centered layout.
            g.drawImage(img, offsetX + screenWidth, getHeight() - AppResources.commandBarImage().getHeight(), Graphics.TOP | Graphics.RIGHT);
            // The label is centered over bottomImage, starting one image width left of that right
            // edge.
            TextUtil.drawText(rightCommand.label, offsetX + screenWidth - AppResources.bottomImage().getWidth() + (int) (((AppResources.bottomImage().getWidth() - AppResources.statsNav.stringWidth(rightCommand.label)) / 2.0)), textOffsetY + 2, g);
        }
    }

    private void drawHeader(Graphics g) {
        statusText = currentScreen.getTitle();

        if (headerImage == null) {
            // For the telcos that accept only a supplied image, passing null leaves headerImage
            // null, so this retry happens on every frame until an image is provided.
            loadHeaderImage(null);
        }

        g.drawImage(AppResources.logoImage(), offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

        if (headerImage != null) {
            // Clipped to the area right of the logo, 11 px shorter than the logo, so the header
            // image cannot spill over it.
            g.setClip(AppResources.logoImage.getWidth() + 2, offsetY + 1, getWidth() - AppResources.logoImage.getWidth() - 4, AppResources.logoImage().getHeight() - 11);
            headerWidth = headerImage.getWidth();
            g.drawImage(headerImage, AppResources.logoImage.getWidth() + 3 + (int) (((getWidth() - AppResources.logoImage.getWidth() + 3 - headerImage.getWidth()) / 2.0)), offsetY + 2 + (int) ((AppResources.logoImage.getHeight() - 11 - headerImage.getHeight()) / 2.0), Graphics.TOP | Graphics.LEFT);
            

        }

        // Restores the full-canvas clip; without this, later layers would be clipped to the header
        // area.
        g.setClip(0, 0, getWidth(), getHeight());
        FontHolder.current = AppResources.textMeasureSmall;
        FontHolder.current.setStyle(0);
        // The status text sits 15 px above the bottom of the logo.
        TextUtil.drawText(statusText, offsetX + 2, offsetY + AppResources.logoImage().getHeight() - 15, g);
    }

    public void setSoftKeys(MenuCommand cmdSelect, MenuCommand cmdBack, boolean altOnly) {
        // true sets the pair used with no panel and false the pair used while a panel is active;
        // either change shows only after the next paint.
        if (altOnly) {
            this.leftCommandAlt = cmdSelect;
            this.rightCommandAlt = cmdBack;
        } else {
            this.leftCommandNext = cmdSelect;
            this.rightCommandNext = cmdBack;
        }

    }

    /**
     * switchScreen(BaseScreen screen, int bodyX, int headerBottom)
     *
     * @param screen a new BaseScreen object to replace the current screen
     * @param bodyX the horizontal offset for the body portion of this screen
     * @param headerBottom the vertical offset at which the header ends
     *
     * Switches from the current screen to a new screen implementation.
     *
     */
    public void switchScreen(BaseScreen screen, int bodyX, int headerBottom) {

        // A failure to stop the session is ignored so the switch always completes.
        try {
            AppResources.getSession().stop();
        } catch (Exception e) {
        }
        screen.setBodyX(bodyX);
        screen.setHeaderBottom(headerBottom);

        // The screen is wired to this canvas before becoming current, and refresh then paints it
        // at once.
        screen.setCanvas(this);
        currentScreen = screen;
        refresh();
    }

    public void loadSoftKeyCodes() {
        // Uploader slots 4 and 5 hold the soft-key codes as decimal text; a non-numeric value
        // throws NumberFormatException.
        softKeyLeft = Integer.parseInt(AppResources.uploader.get(4));
        softKeyRight = Integer.parseInt(AppResources.uploader.get(5));
    }

    public void setMessage(boolean active, String messageSpec) {

        // Example: "9%Title%Body%40" splits into mode 9, heading "Title", body "Body" and field 3
        // "40". The mode is cast to a byte, so only values up to 127 keep their meaning.
        if (active) {
            this.messageSpec = messageSpec;
            messageData = TextUtil.split(this.messageSpec, "%", false);
            panelMode = (byte) Integer.parseInt(messageData.get(0).toString());

            // The soft-key choice checks in order: modes 8, 9, 11 and 15 to 17 get reply/remove.
            // Otherwise, once AppResources.loaded is set, yes/no wins even for mode 12. Mode 12
            // gets update/remove, and all others get only OK on the right.
            if (panelMode == 9 || panelMode == 11 || panelMode == 8 || panelMode == 15 || panelMode == 16 || panelMode == 17) {
                setSoftKeys(AppResources.commandReply, AppResources.commandRemove, false);
            } else if (AppResources.loaded) {
                setSoftKeys(AppResources.commandYes, AppResources.commandNo, false);
            } else if (panelMode == 12) {
                setSoftKeys(AppResources.commandUpdate, AppResources.commandRemove, false);
            } else {
                setSoftKeys(null, AppResources.commandOk, false);
            }

        }
        // Deactivating keeps the old messageData and panelMode; paint simply stops drawing them.
        this.active = active;

        refresh();

    }

    public void setAlertImage(Image im) {
        // null selects the default alert file from the resource path; any other image is used as
        // is.
        if (im == null) {
            alertImage = TextUtil.loadImage(AppResources.resPath + "/alertad.png");
        } else {
            alertImage = im;
        }
    }

    public void loadHeaderImage(Image im) {
        // Three telco values only take an image supplied by the caller and never load a file. For
        // every other value a file is chosen by screen size and the argument is ignored.
        if (AppResources.getTelco().equals("tricast") || AppResources.getTelco().equals("getjar") || AppResources.getTelco().equals("mobango")) {
            if (headerImage == null && im != null) {
                headerImage = im;
            }
        } else {
            if (headerImage == null) {
                // A 176 px wide screen of at most 220 px height uses header0, and every other size
                // uses header1. Once set, the image is kept until clearImages.
                if (getWidth() == 176 && getHeight() <= 220) {
                    headerImage = TextUtil.loadImage(AppResources.resPath + "/header0.png");
                } else {
                    headerImage = TextUtil.loadImage(AppResources.resPath + "/header1.png");
                }
            }
        }
    }
}
