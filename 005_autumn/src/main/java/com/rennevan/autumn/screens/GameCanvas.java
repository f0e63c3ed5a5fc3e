/*
 * A singleton full-screen canvas that draws the app's frame: a logo and title bar on top, the
 * current screen's image in the middle, and a soft-key bar at the bottom. It can also draw a modal
 * message box or a two-phase slide transition over that frame. Key presses go either to the
 * screen's command handler or to the screen itself, depending on which soft key codes were
 * detected for the handset model. Message mode is entered through setMessage, which splits a
 * '%'-separated string into a field table that drawMessageBox reads on each paint. The static
 * origin and screen-size fields are shared, so other classes see the centred layout computed here.
 */
package com.rennevan.autumn.screens;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.TextUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{

    /**
     * Private so instances come only from getInstance; the soft keys are detected before
     * full-screen sizing is read, and the home menu is shown last, once all layout fields exist.
     */
    private GameCanvas()
    {
        CODE_NONE = -1;
        CODE_1 = 1;
        CODE_2 = 2;
        CODE_3 = 3;
        CODE_4 = 4;
        CODE_5 = 5;
        CODE_6 = 6;
        CODE_13 = 13;
        CODE_8 = 8;
        CODE_9 = 9;
        CODE_10 = 10;
        CODE_11 = 11;
        CODE_14 = 14;
        CODE_12 = 12;
        menuType = -1;
        transitionImage = null;
        transitionBuffer = null;
        adImage = null;
        titleImage = null;
        leftCommandPrimary = null;
        rightCommandPrimary = null;
        currentScreen = null;
        nextScreen = null;
        transitioning = false;
        slideDone = false;
        inMessageMode = false;
        messageText = null;
        titleText = null;
        stringTable = null;
        unitSize = -1;
        columnWidth = 0;
        bodyImage = null;
        cachedContentY = -1;
        cachedOriginX = -1;
        boxWidth = getWidth() - 10;
        marginX = 5;
        // The label font's glyph height is the row pitch for wrapped message text.
        lineHeight = AppResources.labelFont.getGlyphHeight();
        boxHeight = 0;
        marginY = 5;
        boxX = originX + marginX;
        boxY = originY + marginY;
        leftCommand = null;
        rightCommand = null;
        leftCommandAlt = null;
        rightCommandAlt = null;
        // An empty table so drawMessageBox has something to read before the first setMessage call.
        stringTable = new MatchData();
        detectPlatformKeys();
        setFullScreenMode(true);
        // The shorts hold the device size in full-screen mode, compared with the preset static
        // screen size below.
        short short1 = (short)getHeight();
        short short2 = (short)getWidth();
        // Center the layout when the screen is larger than the preset size
        if(screenHeight != 0 && short1 > screenHeight)
            originY = (short)((short1 - screenHeight) / 2);
        else
            screenHeight = short1;
        if(screenWidth != 0 && short2 > screenWidth)
            originX = (short)((short2 - screenWidth) / 2);
        else
            screenWidth = short2;
        // An off-screen image is made only when the platform does not double buffer itself; paint
        // then draws into it and copies it out in one step.
        backBuffer = isDoubleBuffered() ? null : javax.microedition.lcdui.Image.createImage(getWidth(), getHeight());
        // The home menu becomes the shared command menu, gets Menu/Exit as its default soft keys
        // and is painted at once.
        AppResources.commandMenu = new HomeMenu();
        AppResources.commandMenu.setOwner(this);
        setSoftKeys(AppResources.menuCommand, AppResources.exitCommand, true);
        showScreen(AppResources.commandMenu, getOriginX(), getContentY());
    }

    /**
     * Nothing is drawn unless a transition is active. In phase one, two bars of the buffered
     * splash image close in from the left and right edges, one unit per call. In phase two, the
     * new screen image is revealed from the centre outward. Each call draws one frame and asks for
     * another repaint.
     */
    public void drawTransition(Image image, Graphics g)
    {
        if(transitioning)
        {
            // The splash buffer is built once: a white area as tall as the body between the banner
            // and the command bar, with the transition image drawn on it.
            if(transitionImage == null)
            {
                setTransitionImage(null);
                transitionBuffer = javax.microedition.lcdui.Image.createImage(getWidth(), (getHeight() - AppResources.getLogoBanner().getHeight()) -
                AppResources.getCommandBarImage().getHeight());

                Graphics graphics = transitionBuffer.getGraphics();

                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, transitionBuffer.getWidth(), transitionBuffer.getHeight());
                graphics.drawImage(transitionImage, (getWidth() - transitionImage.getWidth()) / 2, ((getHeight() - AppResources.getLogoBanner().getHeight()) - 
                AppResources.getCommandBarImage().getHeight() - transitionImage.getWidth()) / 2, 0);
            }
            // The phases meet when both counters are equal. From the reset values 0 and 10, phase
            // one runs five calls and leaves both counters at 5.
            if(slideStep == slideRemaining)
                slideDone = true;
            if(slideStep < 5 && !slideDone)
            {
                slideStep++;
                slideRemaining--;
                // The left bar covers x from 0 to step tenths of the screen; the second clip
                // covers from `remaining` units to the right edge. At step 3 on a 240 px screen
                // these are 0..72 and 168..240.
                g.setClip(0, AppResources.getLogoBanner().getHeight(), (screenWidth / 10) * slideStep, (getHeight() - (AppResources.getLogoBanner().getHeight() + AppResources.getCommandBarImage().getHeight())));

                g.drawImage(transitionBuffer, 0, AppResources.getLogoBanner().getHeight(), 0);
                g.setClip(getUnitSize() * slideRemaining, AppResources.getLogoBanner().getHeight(), screenWidth - (getUnitSize() * slideRemaining), (getHeight() - (AppResources.getLogoBanner().getHeight() + AppResources.getCommandBarImage().getHeight())));

                g.drawImage(transitionBuffer, 0, AppResources.getLogoBanner().getHeight(), 0);
            } else
            if(slideDone)
            {
                // The half-second pause happens only on the first frame of phase two, while the
                // counters are still equal.
                if(slideStep == slideRemaining)
                    try
                    {
                        Thread.sleep(500L);
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                slideStep--;
                slideRemaining++;
                // At step 4 and remaining 6 the clips are 4u..5u and 5u..6u. Each later frame
                // widens the two bands by one unit outward from the centre, five units from the
                // left edge.
                int i = getUnitSize() * slideStep;
                int j = getUnitSize() * (slideRemaining - 1);
                g.setClip(i, AppResources.getLogoBanner().getHeight(), getUnitSize() * 5 - i, (getHeight() - (AppResources.getLogoBanner().getHeight() + AppResources.getCommandBarImage().getHeight())));
                g.drawImage(image, 0, AppResources.getLogoBanner().getHeight(), 0);
                g.setClip(j, AppResources.getLogoBanner().getHeight(), (getUnitSize() * slideRemaining) - j, (getHeight() - (AppResources.getLogoBanner().getHeight() + AppResources.getCommandBarImage().getHeight())));
                g.drawImage(image, 0, AppResources.getLogoBanner().getHeight(), 0);
                // Phase two ends once step drops below 0. The state is then reset to 0 and 10 so
                // the next transition starts from the same place.
                if(slideStep >= 0)
                    repaint();
                else
                {
                    slideDone = false;
                    transitioning = false;
                    nextScreen = currentScreen;
                    slideStep = 0;
                    slideRemaining = 10;
                }
            }
            if(slideStep >= 0)
                repaint();
        }
    }

    /**
     * Dropping these references makes the next draw reload the default ad and transition images;
     * the title image stays empty until setBannerImage gives a new one.
     */
    public void clearImages()
    {
        adImage = null;
        transitionImage = null;
        titleImage = null;
    }

    /**
     * Arguments are x, y, width, height, fill colour and a shadow flag. The fill and black border
     * stay 5 px inside the right and bottom edges; for example at (0,0) with size 20x10 the fill
     * is (1,1,14,4). When the flag is set, a strip of tile images is drawn one pixel at a time
     * along the bottom and right margins, and corner images finish it.
     */
    public void drawFrame(Graphics graphics, int i, int j, int k, int l, int i1, boolean flag)
    {
        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.setColor(i1);
        graphics.fillRect(i + 1, j + 1, k - 6, l - 6);
        graphics.setColor(0);
        graphics.drawLine(i, j + 1, i, j + l - 6);
        graphics.drawLine(i + 1, j, i + k - 6, j);
        graphics.drawLine(i + 1, (j + l) - 5, i + k - 6, (j + l) - 5);
        graphics.drawLine(i + k - 5, j + 1, i + k - 5, j + l - 6);
        if(flag)
        {
            for(int j1 = i + 5; j1 < (i + k) - 5; j1++)
                graphics.drawImage(AppResources.getHeader1Image(), j1, (j + l) - 4, Graphics.TOP | Graphics.LEFT);

            for(int k1 = j + 5; k1 < (j + l) - 5; k1++)
                graphics.drawImage(AppResources.getV1Image(), (i + k) - 4, k1, Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(AppResources.getLeftBottomImage(), i + 1, j + l, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(AppResources.getRightTopImage(), i + k, j + 1, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(AppResources.getRightBottomImage(), i + k, j + l, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Returns the current static originX and also records it in cachedOriginX.
     */
    private int getOriginX()
    {
        cachedOriginX = originX;
        return cachedOriginX;
    }

    /**
     * Computed once from originY plus the banner height; later changes to originY are not picked
     * up.
     */
    private int getContentY()
    {
        if(cachedContentY == -1)
            cachedContentY = originY + AppResources.getLogoBanner().getHeight();
        return cachedContentY;
    }

    public int getScreenWidth()
    {
        return screenWidth;
    }

    public int getScreenHeight()
    {
        return screenHeight;
    }

    protected AbstractScreen getCurrentScreen()
    {
        return currentScreen;
    }

    /**
     * The instance is created on the first call and reused after that, so every caller shares the
     * same layout state.
     */
    public static GameCanvas getInstance()
    {
        if(instance == null)
        {
            instance = new GameCanvas();
            instance.setFullScreenMode(true);
        }
        return instance;
    }

    /**
     * One tenth of the screen width, computed on first use with integer division: 240 px gives 24,
     * and 245 px also gives 24. It sizes the transition bands and the message-box regions.
     */
    public int getUnitSize()
    {
        if(unitSize == -1)
            unitSize = getScreenWidth() / 10;
        return unitSize;
    }

    /**
     * Soft keys act only when a default caption is set. The event they send comes from
     * leftCommand/rightCommand, which drawSoftKeys last chose, so in message mode the alternate
     * captions are sent. The held flags make the next paint show the button pressed.
     */
    protected void keyPressed(int i)
    {
        if(i == keyLeftSoft)
        {
            if(leftCommandPrimary != null)
            {
                AppResources.leftSoftHeld = true;
                currentScreen.onEvent(leftCommand);
            }
        } else
        if(i == keyRightSoft)
        {
            if(rightCommandPrimary != null)
            {
                AppResources.rightSoftHeld = true;
                currentScreen.onEvent(rightCommand);
            }
        } else
        if(i == keyAltSoft)
        {
            // The extra soft key found on some models works as a second right soft key.
            if(rightCommandPrimary != null)
                currentScreen.onEvent(rightCommand);
        } else
        {
            currentScreen.onKeyPressed(i);
        }
        // A collection is requested after every key press, whichever branch ran.
        System.gc();
    }

    protected void keyReleased(int i)
    {
        if(i == keyLeftSoft)
        {
            // While the app is busy, releasing the left key keeps it drawn as pressed; paint also
            // ties that flag to busy.
            if(!AppResources.busy)
            {
                AppResources.leftSoftHeld = false;
                refresh();
            }
        } else
        if(i == keyRightSoft)
        {
            AppResources.rightSoftHeld = false;
            refresh();
        }
        // The current screen always gets the release, including soft keys.
        currentScreen.onKeyReleased(i);
    }

    protected void keyRepeated(int i)
    {
        // MIDP game actions 1, 2, 5 and 6 are UP, LEFT, RIGHT and DOWN, so only direction keys
        // auto-scroll; the action is looked up through the shared canvas reference.
        switch(AppResources.canvas.getGameAction(i))
        {
        default:
            break;

        case 1:
        case 2:
        case 5:
        case 6:
            currentScreen.startScrolling(i);
            break;
        }
    }

    /**
     * serviceRepaints blocks until the paint has run, so callers see the new frame before they
     * return.
     */
    public void refresh()
    {
        repaint();
        serviceRepaints();
    }

    public void refreshRegion(int i, int j, int k, int l)
    {
        repaint(i, j, k, l);
        serviceRepaints();
    }

    protected void paint(Graphics g)
    {
        // All drawing goes to the back buffer if one exists, otherwise straight to the screen.
        graphics = backBuffer != null ? backBuffer.getGraphics() : g;
        // The left button is drawn pressed exactly while the app is busy, whatever the key state
        // is.
        AppResources.leftSoftHeld = AppResources.busy;
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        drawTitleBar(graphics);
        // The screen's image sits just under the banner; openMenu runs after it so a menu can draw
        // on top.
        Image image = currentScreen.buildImage();
        graphics.drawImage(image, 0, AppResources.getLogoBanner().getHeight(), 0);
        currentScreen.openMenu();
        drawSoftKeys(graphics);
        // The network status indicator is hidden while busy, while a message shows, or while the
        // event queue is busy.
        if(AppResources.busy || inMessageMode || AppResources.getEventQueue().busy)
            AppResources.network.hideStatus();
        else
            AppResources.network.showStatus();
        AppResources.network.drawStatus(graphics);
        // A message box replaces the event overlay; the overlay is drawn only when there is no
        // message and the app is not busy.
        if(inMessageMode)
            drawMessageBox(graphics);
        else
            if(!AppResources.busy)
                AppResources.getEventQueue().drawEvents(graphics);
        if(backBuffer != null)
            g.drawImage(backBuffer, 0, 0, 0);
    }

    /**
     * Draws the box from the field table that setMessage filled: field 0 is the type, field 1 the
     * centred title, and later fields depend on the type. boxY serves as a moving cursor and is
     * reset at the start of each call. For a 240 px wide canvas, boxWidth is 230 and columnWidth
     * 23, so the columns at 3, 6 and 7 start 69, 138 and 161 px into the box.
     */
    public void drawMessageBox(Graphics g)
    {
        boxHeight = (getHeight() - AppResources.getCommandBarImage().getHeight()) - 10;
        boxX = originX + marginX;
        boxY = originY + marginY;
        if(columnWidth == 0)
            columnWidth = boxWidth / 10;
        g.setColor(0xffffff);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        g.setClip(boxX + 1, boxY, boxWidth / 2, AppResources.getHeadingImage().getHeight());
        // The heading image is drawn in two halves; the right half uses transform 2 (mirror), so
        // the heading is symmetric around the centre.
        g.drawRegion(AppResources.getHeadingImage(), getUnitSize() * 2, 0, boxWidth / 2, AppResources.getHeadingImage().getHeight(), 0, boxX, boxY, 0);
        g.setClip(boxX + boxWidth / 2, boxY, boxWidth / 2, AppResources.getHeadingImage().getHeight());
        g.drawRegion(AppResources.getHeadingImage(), getUnitSize() * 2, 0, boxWidth / 2, AppResources.getHeadingImage().getHeight(), 2, boxX + boxWidth / 2, boxY, 0);
        g.setClip(boxX, boxY, boxWidth, boxHeight);
        g.drawImage(AppResources.createGradientImage(boxWidth, boxHeight - AppResources.getHeadingImage().getHeight(), 0, 95), boxX, boxY + AppResources.getHeadingImage().getHeight(), 0);
        BitmapFont.current = AppResources.titleFont;
        BitmapFont.current.setRow(1);
        TextUtil.drawString(stringTable.get(1).toString(), boxX + (boxWidth - AppResources.titleFont.measureWidth(stringTable.get(1).toString())) / 2, boxY + 3, g);
        String[] as = null;
        // The cursor moves below the heading plus a 5 px gap before the type-specific rows.
        boxY = AppResources.getHeadingImage().getHeight() + 5 + boxY;
        BitmapFont.current = AppResources.labelFont;
        BitmapFont.current.setRow(1);
        switch(menuType)
        {
        // Type 1 shows three shaded rows: field 2 on the left with fields 3 and 4 in a tab at
        // column 7, field 5 alone, then fields 6, 7 and 8 as labelled counts. Each row advances
        // the cursor by lineHeight + 5.
        case 1:
            BitmapFont.current.setRow(0);
            g.setColor(AppResources.getPixelColor(95, 10));
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            g.drawRegion(AppResources.getTiledMenuBar(), 5, 0, getUnitSize() * 3 + 5, AppResources.getTiledMenuBar().getHeight(), 0, boxX + columnWidth * 7, boxY - 3, 0);
            BitmapFont.current.setRow(0);
            TextUtil.drawString(stringTable.get(2).toString(), boxX + 5, boxY + 1, g);
            TextUtil.drawString(stringTable.get(3).toString() + " (" + stringTable.get(4).toString() + ")", boxX + columnWidth * 7 + 5, boxY + 1, g);
            boxY = boxY + lineHeight + 5;
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            TextUtil.drawString(stringTable.get(5).toString(), boxX + 5, boxY + 1, g);
            boxY = boxY + lineHeight + 5;
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            TextUtil.drawString("4's: " + stringTable.get(6).toString(), boxX + 5, boxY + 1, g);
            TextUtil.drawString("6's: " + stringTable.get(7).toString(), boxX + columnWidth * 3, boxY + 1, g);
            TextUtil.drawString("SR: " + stringTable.get(8).toString(), boxX + columnWidth * 6, boxY + 1, g);
            break;

        // Types 2 to 4 draw the same layout as type 1 without its single-field row, so the counts
        // come from fields 5, 6 and 7.
        case 2:
            BitmapFont.current.setRow(0);
            g.setColor(AppResources.getPixelColor(95, 10));
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            g.drawRegion(AppResources.getTiledMenuBar(), 5, 0, getUnitSize() * 3 + 5, AppResources.getTiledMenuBar().getHeight(), 0, boxX + columnWidth * 7, boxY - 3, 0);
            TextUtil.drawString(stringTable.get(2).toString(), boxX + 5, boxY + 1, g);
            TextUtil.drawString(stringTable.get(3).toString() + " (" + stringTable.get(4).toString() + ")", boxX + columnWidth * 7 + 5, boxY + 1, g);
            boxY = boxY + lineHeight + 5;
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            TextUtil.drawString("4's: " + stringTable.get(5).toString(), boxX + 5, boxY + 1, g);
            TextUtil.drawString("6's: " + stringTable.get(6).toString(), boxX + columnWidth * 3, boxY + 1, g);
            TextUtil.drawString("SR: " + stringTable.get(7).toString(), boxX + columnWidth * 6, boxY + 1, g);
            break;

        case 3:
            BitmapFont.current.setRow(0);
            g.setColor(AppResources.getPixelColor(95, 10));
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            g.drawRegion(AppResources.getTiledMenuBar(), 5, 0, getUnitSize() * 3 + 5, AppResources.getTiledMenuBar().getHeight(), 0, boxX + columnWidth * 7, boxY - 3, 0);
            TextUtil.drawString(stringTable.get(2).toString(), boxX + 5, boxY + 1, g);
            TextUtil.drawString(stringTable.get(3).toString() + " (" + stringTable.get(4).toString() + ")", boxX + columnWidth * 7 + 5, boxY + 1, g);
            boxY = boxY + lineHeight + 5;
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            TextUtil.drawString("4's: " + stringTable.get(5).toString(), boxX + 5, boxY + 1, g);
            TextUtil.drawString("6's: " + stringTable.get(6).toString(), boxX + columnWidth * 3, boxY + 1, g);
            TextUtil.drawString("SR: " + stringTable.get(7).toString(), boxX + columnWidth * 6, boxY + 1, g);
            break;

        case 4:
            BitmapFont.current.setRow(0);
            g.setColor(AppResources.getPixelColor(95, 10));
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            g.drawRegion(AppResources.getTiledMenuBar(), 5, 0, getUnitSize() * 3 + 5, AppResources.getTiledMenuBar().getHeight(), 0, boxX + columnWidth * 7, boxY - 3, 0);
            TextUtil.drawString(stringTable.get(2).toString(), boxX + 5, boxY + 1, g);
            TextUtil.drawString(stringTable.get(3).toString() + " (" + stringTable.get(4).toString() + ")", boxX + columnWidth * 7 + 5, boxY + 1, g);
            boxY = boxY + lineHeight + 5;
            g.fillRect(boxX + 2, boxY, boxWidth - 2, lineHeight + 2);
            TextUtil.drawString("4's: " + stringTable.get(5).toString(), boxX + 5, boxY + 1, g);
            TextUtil.drawString("6's: " + stringTable.get(6).toString(), boxX + columnWidth * 3, boxY + 1, g);
            TextUtil.drawString("SR: " + stringTable.get(7).toString(), boxX + columnWidth * 6, boxY + 1, g);
            break;

        // Types 5 and 6 word-wrap field 2 to the box width less 8 px and draw one line per
        // lineHeight.
        case 5:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText(stringTable.get(2).toString(), AppResources.labelFont, boxWidth - 8);
            for(int i = 0; i < as.length; i++)
            {
                TextUtil.drawString(as[i], boxX + 5, boxY + 1, g);
                boxY += lineHeight;
            }

            break;

        case 6:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText(stringTable.get(2).toString(), AppResources.labelFont, boxWidth - 8);
            for(int j = 0; j < as.length; j++)
            {
                TextUtil.drawString(as[j], boxX + 5, boxY + 1, g);
                boxY += lineHeight;
            }

            break;

        // Type 8 shows fixed text. Like types 9 to 14, it is placed from marginX, not from boxX,
        // so originX is not added.
        case 8:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText("Get free T-Shirts", AppResources.labelFont, boxWidth - 4);
            for(int k = 0; k < as.length; k++)
            {
                TextUtil.drawString(as[k], marginX + 2, boxY, g);
                boxY += lineHeight;
            }

            break;

        case 9:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText(stringTable.get(2).toString(), AppResources.labelFont, boxWidth - 4);
            // Field 3 must be an integer string, or parseInt throws before anything more is drawn.
            // The value is kept in countValue.
            countValue = Integer.parseInt(stringTable.get(3).toString());
            for(int l = 0; l < as.length; l++)
            {
                TextUtil.drawString(as[l], marginX + 2, boxY, g);
                boxY += lineHeight;
            }

            // The optional body image is centred horizontally, and vertically in the space between
            // the text cursor and boxHeight.
            if(bodyImage != null)
                g.drawImage(bodyImage, marginX + (boxWidth - bodyImage.getWidth()) / 2, boxY + ((boxHeight - boxY) - bodyImage.getHeight()) / 2, 0);
            break;

        case 10:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText(stringTable.get(2).toString(), AppResources.labelFont, boxWidth - 4);
            g.setColor(0);
            for(int i1 = 0; i1 < as.length; i1++)
            {
                // Each wrapped line of type 10 ends with a percent sign. Field 3 goes to the link
                // builder with code 6 only when field 4 is "y" in any case.
                TextUtil.drawString(as[i1].toString() + "%", marginX + 2, boxY, g);
                boxY += lineHeight;
            }

            if(stringTable.get(4).toString().equalsIgnoreCase("y"))
                AppResources.linkBuilder.setValue(stringTable.get(3).toString(), 6);
            break;

        case 11:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText(stringTable.get(2).toString(), AppResources.labelFont, boxWidth - 4);
            // Type 11 follows type 9 but keeps field 3 in pointsValue.
            pointsValue = Integer.parseInt(stringTable.get(3).toString());
            for(int j1 = 0; j1 < as.length; j1++)
            {
                TextUtil.drawString(as[j1], marginX + 2, boxY, g);
                boxY += lineHeight;
            }

            if(bodyImage != null)
                g.drawImage(bodyImage, marginX + (boxWidth - bodyImage.getWidth()) / 2, boxY + ((boxHeight - boxY) - bodyImage.getHeight()) / 2, 0);
            break;

        case 12:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText(stringTable.get(2).toString(), AppResources.labelFont, boxWidth - 7);
            for(int k1 = 0; k1 < as.length; k1++)
            {
                TextUtil.drawString(as[k1], marginX + 3, boxY, g);
                boxY += lineHeight;
            }

            break;

        case 13:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText(stringTable.get(2).toString(), AppResources.labelFont, boxWidth - 4);
            // Type 13 always passes field 3 to the link builder with code 4, before the text is
            // drawn.
            AppResources.linkBuilder.setValue(stringTable.get(3).toString(), 4);
            g.setColor(0);
            for(int l1 = 0; l1 < as.length; l1++)
            {
                TextUtil.drawString(as[l1], marginX + 2, boxY, g);
                boxY += lineHeight;
            }

            if(bodyImage != null)
                g.drawImage(bodyImage, marginX + (boxWidth - bodyImage.getWidth()) / 2, boxY + ((boxHeight - boxY) - bodyImage.getHeight()) / 2, 0);
            break;

        case 14:
            BitmapFont.current.setRow(0);
            as = TextUtil.wrapText(stringTable.get(2).toString(), AppResources.labelFont, boxWidth - 4);
            g.setColor(0);
            for(int i2 = 0; i2 < as.length; i2++)
            {
                TextUtil.drawString(as[i2], marginX + 2, boxY, g);
                boxY += lineHeight;
            }

            // Type 14 is like type 10 without the percent signs, and uses code 5 when field 4 is
            // "y".
            if(stringTable.get(4).toString().equalsIgnoreCase("y"))
                AppResources.linkBuilder.setValue(stringTable.get(3).toString(), 5);
            break;
        }
        // Only types 1 to 5 and any type without a case get the ad image, centred in the space
        // left below the rows and one menu-bar height.
        if(menuType != 6 && menuType != 13 && menuType != 12 && menuType != 9 && menuType != 8 && menuType != 11 && menuType != 10 && menuType != 14)
        {
            int i3 = boxY + AppResources.getTiledMenuBar().getHeight();
            int j3 = (marginY + boxHeight - i3) - 1;
            // With no ad image set, the default one is loaded from the resource.
            if(adImage == null)
                setAdImage(null);
            g.drawImage(adImage, boxX + (boxWidth - adImage.getWidth()) / 2, i3 + (j3 - adImage.getHeight()) / 2, 0);
        }
    }

    private void drawSoftKeys(Graphics g)
    {
        // The captions chosen here are the ones keyPressed sends, so a key press acts on what was
        // last drawn.
        if(inMessageMode)
        {
            leftCommand = leftCommandAlt;
            rightCommand = rightCommandAlt;
        } else
        {
            leftCommand = leftCommandPrimary;
            rightCommand = rightCommandPrimary;
        }
        Image image = null;
        int i = 0;
        BitmapFont.current = AppResources.fontSet;
        BitmapFont.current.setRow(0);
        g.drawImage(AppResources.getCommandBarImage(), originX, getHeight() - AppResources.getCommandBarImage().getHeight(), Graphics.TOP | Graphics.LEFT);
        if(leftCommand != null)
        {
            if(AppResources.leftSoftHeld)
            {
                image = AppResources.getPressedLeftButton();
                // A pressed button's label is drawn 2 px lower than an unpressed one (offset 6
                // against 4), so the label moves with the button image.
                i = (getHeight() - AppResources.getCommandBarImage().getHeight()) + 6;
            } else
            {
                image = AppResources.getUnpressedLeftButton();
                i = (getHeight() - AppResources.getCommandBarImage().getHeight()) + 4;
            }
            g.drawImage(image, originX, getHeight() - AppResources.getCommandBarImage().getHeight(), 0);
            TextUtil.drawString(leftCommand.text, originX + (AppResources.getUnpressedLeftButton().getWidth() - AppResources.fontSet.measureWidth(leftCommand.text)) / 2, 2 + i, g);
        }
        image = null;
        if(rightCommand != null)
        {
            if(AppResources.rightSoftHeld)
            {
                image = AppResources.getPressedLeftButtonWide();
                i = (getHeight() - AppResources.getCommandBarImage().getHeight()) + 6;
            } else
            {
                image = AppResources.getUnpressedLeftButtonWide();
                i = (getHeight() - AppResources.getCommandBarImage().getHeight()) + 4;
            }
            // Anchor 0x18 is TOP | RIGHT, so the right button's right edge lines up with the right
            // edge of the centred layout.
            g.drawImage(image, originX + screenWidth, getHeight() - AppResources.getCommandBarImage().getHeight(), 0x18 | Graphics.RIGHT);
            TextUtil.drawString(rightCommand.text, (originX + screenWidth) - AppResources.getUnpressedLeftButtonWide().getWidth() + (AppResources.getUnpressedLeftButtonWide().getWidth() - AppResources.fontSet.measureWidth(rightCommand.text)) / 2, 2 + i, g);
        }
    }

    /**
     * The screen's title is read on every paint. An optional title image sits in a white rounded
     * panel right of the logo, clipped to the banner height less 11 px.
     */
    private void drawTitleBar(Graphics g)
    {
        titleText = currentScreen.getTitle();
        // setBannerImage(null) leaves an empty title image empty, so this call changes nothing
        // until an image has been given.
        if(titleImage == null)
            setBannerImage(null);
        g.drawImage(AppResources.getLogoBanner(), originX, originY, Graphics.TOP | Graphics.LEFT);
        if(titleImage != null)
        {
            g.setClip(AppResources.logoImage.getWidth() + 2, originY + 1, getWidth() - AppResources.logoImage.getWidth() - 4, AppResources.getLogoBanner().getHeight() - 11);
            titleWidth = titleImage.getWidth();
            titleX = ((getWidth() - AppResources.logoImage.getWidth()) + titleWidth) / 2 + AppResources.logoImage.getWidth();
            g.setColor(0xffffff);
            g.setStrokeStyle(Graphics.SOLID);
            g.fillRoundRect(AppResources.logoImage.getWidth() + 2, originY + 1, getWidth() - AppResources.logoImage.getWidth() - 4, AppResources.getLogoBanner().getHeight() - 11, 10, 10);
            g.drawImage(titleImage, AppResources.logoImage.getWidth() + 3, originY + 2, 0);
        }
        // The clip must be reset here; otherwise the title text and later drawing would be cut to
        // the title panel.
        g.setClip(0, 0, getWidth(), getHeight());
        BitmapFont.current = AppResources.titleFont;
        BitmapFont.current.setRow(0);
        TextUtil.drawString(titleText, originX + 2, (originY + AppResources.getLogoBanner().getHeight()) - 15, g);
    }

    /**
     * The default pair is shown normally. The other pair is shown only in message mode, as
     * drawSoftKeys picks it.
     */
    public void setSoftKeys(Caption leftCommand, Caption rightCommand, boolean forDefaultState)
    {
        if(forDefaultState)
        {
            leftCommandPrimary = leftCommand;
            rightCommandPrimary = rightCommand;
        } else
        {
            leftCommandAlt = leftCommand;
            rightCommandAlt = rightCommand;
        }
    }

    /**
     * The two ints go to setFlags and setMode unchanged. The constructor passes the x origin and
     * the content top. The menu then becomes current and is painted at once.
     */
    public void showScreen(AbstractScreen menu, int y, int height)
    {
        menu.setFlags(y);
        menu.setMode(height);
        menu.setOwner(this);
        currentScreen = menu;
        refresh();
    }

    // Soft key codes differ between handset vendors
    private void detectPlatformKeys()
    {
        String s = AppResources.getDeviceModel();
        if(s.toLowerCase().indexOf("son") >= 0)
        {
            keyLeftSoft = -6;
            keyRightSoft = -7;
            keyAltSoft = -11;
        } else
        if(s.toLowerCase().indexOf("mot") >= 0 || s.toLowerCase().indexOf("j2me") >= 0)
        {
            keyLeftSoft = -21;
            keyRightSoft = -22;
        } else
        {
            keyLeftSoft = -6;
            keyRightSoft = -7;
        }
    }

    /**
     * Example: "5%Notice%Some text" makes type 5, title "Notice" and body "Some text". Unless the
     * app is busy, it shows no left key and OK on the right. Field 0 must parse as an integer, and
     * the cast keeps its low byte. Passing false leaves the last table in place and only leaves
     * message mode.
     */
    public void setMessage(boolean flag, String msg)
    {
        if(flag)
        {
            messageText = msg;
            stringTable = TextUtil.split(messageText, "%", false);
            menuType = (byte)Integer.parseInt(stringTable.get(0).toString());
            // Types 9 and 11 always get reply/cancel. Otherwise being busy takes priority, then
            // type 12 gets update/cancel.
            if(menuType == 9 || menuType == 11)
                setSoftKeys(AppResources.replyCommand, AppResources.cancelCommand, false);
            else
            if(AppResources.busy)
                setSoftKeys(AppResources.yesCommand, AppResources.noCommand, false);
            else
            if(menuType == 12)
                setSoftKeys(AppResources.updateCommand, AppResources.cancelCommand, false);
            else
                setSoftKeys(null, AppResources.okCommand, false);
        }
        inMessageMode = flag;
        refresh();
    }

    /**
     * A null argument loads the default ad image from resources; any other image replaces it as
     * given.
     */
    public void setAdImage(Image image)
    {
        if(image == null)
            adImage = TextUtil.loadImage("/res/alertad.png");
        else
        {
            System.out.println("ad image width ::" + image.getWidth());
            System.out.println("ad image height ::" + image.getHeight());
            adImage = image;
        }
    }

    /**
     * While no title image is set, null is ignored. Once one is set, any argument replaces it,
     * including null, which removes it.
     */
    public void setBannerImage(Image image)
    {
        if(titleImage == null)
        {
            if(image != null)
            {
                System.out.println("ad image width ::" + image.getWidth());
                System.out.println("ad image height ::" + image.getHeight());
                titleImage = image;
            }
        } else
        {
            titleImage = image;
        }
    }

    /**
     * A null argument loads the default transition image; drawTransition relies on this to build
     * its splash buffer.
     */
    public void setTransitionImage(Image image)
    {
        if(image == null)
            transitionImage = TextUtil.loadImage("/res/screentransitionimg.png");
        else
            transitionImage = image;
    }

    /**
     * Constant message type codes matching the numbers handled by drawMessageBox, with -1 for
     * none.
     */
    public final byte CODE_NONE;
    public final byte CODE_1;
    public final byte CODE_2;
    public final byte CODE_3;
    public final byte CODE_4;
    public final byte CODE_5;
    public final byte CODE_6;
    public final byte CODE_13;
    public final byte CODE_8;
    public final byte CODE_9;
    public final byte CODE_10;
    public final byte CODE_11;
    public final byte CODE_14;
    public final byte CODE_12;
    private static GameCanvas instance = null;
    public AbstractScreen currentScreen;
    public AbstractScreen nextScreen;
    /**
     * Message fields from the last setMessage, indexed from 0, where field 0 is the type.
     */
    private MatchData stringTable;
    /**
     * The transition's step count and its remaining count; their meeting point marks the switch
     * between the two slide phases.
     */
    private int slideStep;
    private int slideRemaining;
    private boolean transitioning;
    public boolean inMessageMode;
    private String messageText;
    private String titleText;
    /**
     * Preset layout size and the offsets that centre it. They are static, so all classes share
     * them, and the constructor fills them in.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int originX = 0;
    public static int originY = 0;
    private int cachedOriginX;
    private int cachedContentY;
    private Graphics graphics;
    /**
     * Null when the platform double buffers; otherwise paint draws the whole frame here first.
     */
    private Image backBuffer;
    private boolean slideDone;
    private int columnWidth;
    public int pointsValue;
    int boxWidth;
    int boxX;
    int boxY;
    int marginX;
    int lineHeight;
    int boxHeight;
    int marginY;
    /**
     * Message type parsed from field 0; -1 until a message is set.
     */
    public byte menuType;
    public int countValue;
    public Image bodyImage;
    public int extraCount;
    private Image transitionImage;
    private Image transitionBuffer;
    private Image adImage;
    private Image titleImage;
    /**
     * Captions drawn and sent on the last paint, chosen from the alternate pair in message mode
     * and the primary pair otherwise.
     */
    private Caption leftCommand;
    private Caption rightCommand;
    private Caption leftCommandAlt;
    private Caption rightCommandAlt;
    private Caption leftCommandPrimary;
    private Caption rightCommandPrimary;
    /**
     * Key codes for the handset's soft keys, set by detectPlatformKeys in the constructor.
     */
    private int keyLeftSoft;
    private int keyRightSoft;
    private int keyAltSoft;
    private int unitSize;
    private int titleX;
    private int titleWidth;
}
