/*
 * Full-screen MIDP canvas that serves as the one display surface for the app. It paints a title
 * bar, the current screen's image, a two-button soft-key bar and, while a dialog is open, a
 * message panel whose layout is chosen by a numeric type taken from a "%"-separated message. Key
 * events either fire the soft-key command pair chosen at the last paint or go to the current
 * screen. paint and the key handlers share flags held in UiResources (paused, netBusy, ready) as
 * well as the fields currentScreen, dialogOpen and the two command pairs. getInstance builds the
 * canvas and shows the home screen, loadKeyCodes must run before the soft keys are recognised, and
 * setDialog must parse a message before paint can draw its panel.
 */
package com.rennevan.autumn.ui;

import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameCanvas extends Canvas
{

    //===== SYSTEM KEY CODES =====\\
    public int keyLeftSoft;
    public int keyRightSoft;
    /**
     * Byte constants with keyNone at -1 as the "no key" value; they are not read anywhere in this
     * class.
     */
    public final byte keyNone = -1;
    public final byte key1 = 1;
    public final byte key2 = 2;
    public final byte key3 = 3;
    public final byte key4 = 4;
    public final byte key5 = 5;
    public final byte key6 = 6;
    public final byte key13 = 13;
    public final byte key8 = 8;
    public final byte key9 = 9;
    public final byte key10 = 10;
    public final byte key11 = 11;
    public final byte key14 = 14;
    public final byte key12 = 12;
    
    /**
     * Dialog layout selector; it stays -1 until setDialog parses a message, and closing a dialog
     * does not reset it.
     */
    public byte messageType = -1; 
    private Image alertImage = null;
    private Image contentImage = null;
    
    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * obtain a canvas.
     */
    private static GameCanvas instance = null;
    /**
     * Logical content size; a value of 0 means "not preset" and makes the constructor adopt the
     * canvas size.
     */
    public static int screenWidth, screenHeight;
    /**
     * Offsets that centre the content when the canvas is larger than a preset screen size; both
     * stay 0 otherwise.
     */
    public static int screenOffsetX = 0;
    public static int screenOffsetY = 0;
    
    public int keyClear;
    /**
     * Panel geometry used by drawPanel; panelY works as a moving cursor while the panel's rows are
     * drawn.
     */
    int paddingX,paddingY,panelHeight,lineHeight, panelX, panelY;
    
    /**
     * Main soft-key pair, shown whenever no dialog is open.
     */
    private MenuEntry leftCommand = null;
    private MenuEntry rightCommand = null;
    
    /**
     * Screen whose image, title and key handling the canvas uses; paint and the key handlers
     * assume it is non-null.
     */
    public GraphScreenBase currentScreen = null;
    public GraphScreenBase pendingScreen = null; 
    
    public boolean dialogOpen = false;
    int panelWidth;
    private String messageText = null;
    private String title = null;
    private ItemList parsedMessage = null;
    private int contentWidth, contentX;
        
    //===== STATIC INITIALIZER =====

    static
    {
        // Zero marks both sizes as unset, so the first constructor run takes the real canvas
        // dimensions unless other code presets them.
        screenWidth = screenHeight = 0;
    }
 
    /**
     * Builds the canvas, works out the centring offsets, creates the home screen and shows it.
     * Field initializers such as titleBarHeight = -1 run before this body even though they are
     * declared further down.
     */
    private GameCanvas()
    {
        // Leaves 5 px of padding on each side of the dialog panel, matching paddingX.
        panelWidth = getWidth() - 10;
        paddingX = 5;
        lineHeight = UiResources.textMeasure.getLineHeight();
        panelHeight = 0;
        paddingY = 5;
        panelX = screenOffsetX + paddingX;
        panelY = screenOffsetY + paddingY;
        
        activeLeftCommand = null;
        activeRightCommand = null;
        altLeftCommand = null;
        altRightCommand = null;
        parsedMessage = new ItemList();
        
        setFullScreenMode(true);
        
        // The size is read after switching to full-screen mode, so it includes the area that
        // full-screen mode frees up.
        short tempScreenHeight = (short) getHeight();
        short tempScreenWidth = (short) getWidth();
        
        // If a height was preset and the canvas is taller, the content is centred vertically; for
        // example a preset of 320 on a 360 px canvas gives screenOffsetY = (360 - 320) / 2 = 20.
        // In every other case the canvas height becomes the logical height.
        if (screenHeight != 0 && tempScreenHeight > screenHeight)
        {
            screenOffsetY = (short) ((tempScreenHeight - screenHeight) / 2);
        }
        else
        {
            screenHeight = tempScreenHeight;
        }

        // The same centring rule as for the height, applied horizontally.
        if (screenWidth != 0 && tempScreenWidth > screenWidth)
        {
            screenOffsetX = (short) ((tempScreenWidth - screenWidth) / 2);
        }
        else
        {
            screenWidth = tempScreenWidth;
        }
        
        // When the platform already double-buffers, paint draws straight into the supplied
        // Graphics; otherwise it draws into this image and copies it to the screen at the end.
        offscreenImage = isDoubleBuffered() ? null : Image.createImage(getWidth(), getHeight());
                
        UiResources.homeScreen = new HomeScreen();
        UiResources.homeScreen.setDisplay(GameCanvas.this);
        // true stores these as the main pair, which drawCommands shows while no dialog is open.
        setCommands(UiResources.menuCmd, UiResources.exitCmd,true);
        // The home screen receives the horizontal offset and the title-bar height as its placement
        // values.
        showScreen(UiResources.homeScreen,computeOriginX(),getTitleBarHeight());
    }

    /**
     * Drops both cached images; drawPanel reloads the default alert image on its next call, while
     * the content image stays null until setContentImage receives a non-null image.
     */
    public void clearImages()
    {
        alertImage=null;
        contentImage = null;
    }
    
    /**
     * Draws a filled box with a 1 px black outline. The rightmost 4 columns and bottom 4 rows are
     * kept for the optional shadow: for x = 0 and width = 50 the fill covers columns 1..44, the
     * right edge sits at column 45 and the shadow at column 46.
     */
    public void drawFrame(Graphics g, int x, int y, int width, int height, int color, boolean shadow)
    {
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(color);
        // The fill is inset by 1 px, so the outline drawn next encloses it exactly.
        g.fillRect((x + 1),(y + 1),(width - 6),(height - 6));
        g.setColor(0x00000000);
        // Each outline segment stops 1 px short of the corners, so the four corner pixels stay
        // undrawn.
        g.drawLine(x,(y + 1),x,(y + height - 6));
        g.drawLine((x + 1),y,(x + width - 6),y);
        g.drawLine((x + 1),(y + height - 5),(x + width - 6),(y + height - 5));
        g.drawLine((x + width - 5),(y + 1),(x + width - 5),(y + height - 6));
        
        // The shadow tiles a one-pixel image once per column along the bottom and once per row
        // along the right, then places three corner pieces anchored to the box's outer edges.
        if (shadow)
        {
            for (int ix = x + 5; ix < x + width - 5; ix++)
            {
                g.drawImage(UiResources.getH1Image(), ix, y + height - 4, Graphics.LEFT | Graphics.TOP);
            }

            for (int iy = y + 5; iy < y + height - 5; iy++)
            {
                g.drawImage(UiResources.getV1Image(), x + width - 4, iy, Graphics.LEFT | Graphics.TOP);
            }

            g.drawImage(UiResources.getLbImage(), x + 1, y + height, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(UiResources.getRtImage(), x + width, y + 1, Graphics.RIGHT | Graphics.TOP);
            g.drawImage(UiResources.getRbImage(), x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
    
    /**
     * Caches the horizontal screen offset in originX and returns it as the x placement value for
     * screens.
     */
    private int computeOriginX()
    {
        originX = screenOffsetX;
        return originX;
    }
    
    /**
     * Computed once from the vertical offset plus the logo background height; -1 means it has not
     * been computed yet, so later changes to screenOffsetY are not picked up.
     */
    private int getTitleBarHeight()
    {
        if (titleBarHeight == -1)
        {
            titleBarHeight = screenOffsetY + UiResources.getLogoBackground().getHeight();
        }

        return titleBarHeight;
    }

    public int getScreenWidth()
    {
        return screenWidth;
    }
    public int getScreenHeight()
    {
        return screenHeight;
    }
    protected GraphScreenBase getCurrentScreen()
    {
        return currentScreen;
    }

    /**
     * Gets the singleton instance of this canvas
     */
    public static GameCanvas getInstance()
    {
        // The first call runs the constructor, which also builds and shows the home screen; every
        // later call returns that same object.
        if (instance == null)
        {
            instance = new GameCanvas();
            instance.setFullScreenMode(true);
        }

        return instance;
    }

    /**
     * Gets a value that determines the minimum space between the columns
     */
    public int getCellWidth()
    {
        // Cached on first use as a tenth of the logical width, for example 240 / 10 = 24; -1 marks
        // it as not yet computed.
        if (cachedCellWidth == -1)
        {
            cachedCellWidth = getScreenWidth() / 10;
        }

        return cachedCellWidth;
    }
    
    //===== METHODS =====

    protected void keyPressed(int keyCode)
    {
        // Soft keys fire the active command pair that drawCommands picked during the last paint,
        // so the command fired matches the buttons on screen. The left key is checked first, so if
        // both soft keys share a code only the left command runs.
        if (keyCode == keyLeftSoft)
        {
            if (leftCommand!=null){
                // Set before dispatching; drawCommands reads this flag to choose between the
                // pressed and unpressed left button images.
                UiResources.paused = true;
                currentScreen.handleCommand(activeLeftCommand);
            }
        }
        else if (keyCode == keyRightSoft)
        {
            if (rightCommand!=null){ 
                // Read by drawCommands to choose the pressed right strip, and cleared again in
                // keyReleased.
                UiResources.netBusy = true;
                currentScreen.handleCommand(activeRightCommand);
            }
        }
        else if (keyCode == keyClear)
        { 
            // The clear key fires the right-hand command like the right soft key, but without
            // setting netBusy.
            if (rightCommand!=null)
            {
                currentScreen.handleCommand(activeRightCommand);
            }
        }
        else
        { 
            // Any other key, including navigation keys, is handled by the current screen.
            currentScreen.handleKey(keyCode);
        }     
        
        // Asks the VM to collect garbage after every key press.
        System.gc();
    }

    /**
     * Undoes the pressed-button flags and repaints so the bar shows the released state. The left
     * flag is cleared only while UiResources.ready is false; the right flag is always cleared.
     * Every release, soft keys included, is still passed on to the current screen.
     */
    protected void keyReleased(int keyCode)
    {
        if (keyCode == keyLeftSoft)
        {
            if (!UiResources.ready)
            {
                UiResources.paused = false;
                refresh(); //update command bar
            }
        }
        else if (keyCode == keyRightSoft)
        { 
            UiResources.netBusy = false;
            refresh(); //update command bar
        }

        currentScreen.onKeyReleased(keyCode);
    }
    
    /**
     * Only the four directional game actions are passed on as repeats; fire, soft keys and any
     * other key produce no repeat events.
     */
    protected void keyRepeated(int keyCode)
    {      
        switch (UiResources.gameCanvas.getGameAction(keyCode))
        { 
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
                //notify the current screen
                currentScreen.onKeyRepeated(keyCode);
                break;
            default:
                break;
        }
    }
    
    /**
     * serviceRepaints blocks until the queued paint has finished, so when this returns the screen
     * and the active command pair are up to date.
     */
    public void refresh()
    {
        repaint();
        serviceRepaints();
    }
    
    /**
     * Same blocking repaint as refresh, limited to the given rectangle.
     */
    public void refreshRegion(int x, int y, int width, int height)
    {
        repaint(x, y, width, height);
        serviceRepaints();
    }
    
    /**
     * Painting order sets the stacking order: background, title, screen image, command bar, the
     * settings layer, then the dialog panel or status info on top.
     */
    protected void paint(Graphics g)
    {
                 
        // Draws straight to the device Graphics when the platform double-buffers, otherwise into
        // the offscreen image.
        bufferGraphics = offscreenImage == null ? g : offscreenImage.getGraphics();
        
        // Copies UiResources.ready into UiResources.paused on every paint; drawCommands later uses
        // paused to pick the left button image.
        UiResources.paused =  UiResources.ready ;
            
        //Clear Screen
        bufferGraphics.setColor(0xFFFFFF);
        // Clears the whole canvas, including any border outside the centred content.
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
        
        drawTitle(bufferGraphics);
        // The screen image is placed just below the logo background, at x 0.
        bufferGraphics.drawImage(currentScreen.getImage(), 0, UiResources.getLogoBackground().getHeight(),
               Graphics.LEFT | Graphics.TOP);
        currentScreen.goBack();
        //Draw and cache command bar
        drawCommands(bufferGraphics);
        
        // The settings layer runs only while UiResources.ready is false, no dialog is open and the
        // info holder is hidden; in every other case it is suspended. It is painted in both cases.
        if(!UiResources.ready && !dialogOpen && !UiResources.getInfoHolder().visible)
        {
            UiResources.settings.resume();
        }
        else 
        {
            UiResources.settings.suspend();           
        }
        
        UiResources.settings.paint(bufferGraphics);
        
        // An open dialog replaces the status info; the two are never painted together.
        if (dialogOpen)
        {
            drawPanel(bufferGraphics);
        }
        else if (!UiResources.ready)
        {
           //draw status info
            UiResources.getInfoHolder().paint(bufferGraphics);
        }
            
        // A non-null offscreen image means the frame was drawn off screen and must now be copied
        // to the device.
        if (offscreenImage != null)
        { 
            //Flush the buffer to the screen
            g.drawImage(offscreenImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
         
    }

    /**
     * Draws the dialog panel from the fields of parsedMessage, where field 0 is the type and field
     * 1 the heading title. panelX and panelY are reset on each call because the body advances
     * panelY as it draws rows; without the reset, every repaint would start lower. The clip is
     * left set to the panel rectangle when the method returns.
     */
    public void drawPanel(Graphics g)
    {      
        // The panel stops 10 px above the command bar, so the bar stays visible beneath the
        // dialog.
        panelHeight = getHeight() - UiResources.getCommandBar().getHeight() - 10;
        
        panelX = screenOffsetX + paddingX;
        panelY = screenOffsetY + paddingY;
        // Column unit for the tabular layouts, computed once; for a 230 px panel it is 23, which
        // puts the right-hand column at 7 * 23 = 161 px.
        if (columnSpacing == 0)
        {
                columnSpacing = panelWidth / 10;
        }
        
        //draw border
        g.setColor(0xFFFFFF);
        g.drawRect(panelX, panelY, panelWidth, panelHeight);
        
        //draw the heading
        
        g.setClip(panelX + 1, panelY, panelWidth / 2, UiResources.getHeadingImage().getHeight());
      
        
        //draw the left half of the heading
        g.drawRegion(UiResources.getHeadingImage(), getCellWidth() * 2 , 0 ,
                panelWidth / 2, UiResources.getHeadingImage().getHeight(), 0, panelX,
                panelY, Graphics.TOP | Graphics.LEFT);
        
        //draw the right half as its mirror image
        g.setClip(panelX + panelWidth / 2, panelY, panelWidth / 2, UiResources.getHeadingImage().getHeight());               
        // The right half draws the same slice of the heading image, mirrored, so the heading is
        // symmetric around the panel's centre; each half is clipped to its own side.
        g.drawRegion(UiResources.getHeadingImage(), getCellWidth() * 2 , 0 , panelWidth / 2,
                UiResources.getHeadingImage().getHeight(), 
                Sprite.TRANS_MIRROR, panelX + panelWidth / 2, panelY, Graphics.LEFT | Graphics.TOP);
        
        // back to panel clipping area
        g.setClip(panelX, panelY, panelWidth, panelHeight);         
        //draw menu box
      
        g.drawImage(UiResources.createGradientImage(panelWidth, panelHeight - UiResources.getHeadingImage().getHeight(), 0x000000, 100),
                panelX, panelY + UiResources.getHeadingImage().getHeight(), Graphics.LEFT | Graphics.TOP);
        
        //draw the title
        
        BitmapFont.current = UiResources.textBold;
        // The title comes from field 1 and is centred; a 230 px panel with an 80 px title starts
        // it at panelX + 75.
        BitmapFont.current.setRow(1);
        TextUtil.drawText(parsedMessage.get(1).toString(), panelX + (panelWidth - UiResources.textBold.measureWidth(
        parsedMessage.get(1).toString())) / 2 , panelY + 3,g); 
        
        // Moves the cursor 5 px below the heading, where the body starts.
        panelY += UiResources.getHeadingImage().getHeight() + 5;
        
        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(1);
        
        // Field numbers below refer to the "%"-separated parts of the message. Types that no case
        // covers draw no body text.
        switch (messageType)
        {
            // Wraps field 2 to the panel width, parses field 3 into countValue on every paint (a
            // non-numeric value throws NumberFormatException), then centres extraImage in the
            // space left below the text.
            case 9:
                String[] wrapLines;
                BitmapFont.current.setRow(0);
                wrapLines = TextUtil.wrapText(parsedMessage.get(2).toString(), UiResources.textMeasure, panelWidth - 4);
                countValue = Integer.parseInt(parsedMessage.get(3).toString());      
                    for (int i = 0; i < wrapLines.length; i++)
                {
                    TextUtil.drawText(wrapLines[i], paddingX + 2,panelY, g);
                    panelY += lineHeight;
                }
                if(extraImage != null)
                {
                    // Vertical centring in the remaining space: with panelHeight 250, panelY 100
                    // and a 50 px image, y = 100 + (250 - 100 - 50) / 2 = 150.
                    g.drawImage(extraImage,
                        paddingX + (panelWidth - extraImage.getWidth()) / 2,
                        panelY + (panelHeight - panelY - extraImage.getHeight()) / 2,0);
                }
                
                break;
            // Field 4 controls the "%" suffix: only "N" omits it. Because "%" separates the
            // fields, a percent sign cannot appear inside the text and is appended here instead.
            case 10:
                BitmapFont.current.setRow(0);
                wrapLines = TextUtil.wrapText(parsedMessage.get(2).toString(), UiResources.textMeasure, panelWidth - 4);
                for (int i = 0; i < wrapLines.length; i++)
                {
                    if(parsedMessage.get(4).toString().equals("N"))
                    {
                        TextUtil.drawText(wrapLines[i].toString(), paddingX + 2,panelY,g);
                    }
                    else
                    {
                        TextUtil.drawText(wrapLines[i].toString() + "%", paddingX + 2,panelY,g);
                    }
                    panelY += lineHeight;
                }
                // Only the exact value "Y" stores field 3 in query slot 6, so any other value that
                // is not "N" still shows the "%" suffix but stores nothing. This runs on every
                // repaint while the dialog is open.
                if(parsedMessage.get(4).toString().equals("Y"))
                {
                    UiResources.queryBuilder.setValue(parsedMessage.get(3).toString(), 6);  
                }
                
                break;
            // Same layout as type 9, except that field 3 goes into amountValue.
            case 11:
                BitmapFont.current.setRow(0);
                wrapLines = TextUtil.wrapText(parsedMessage.get(2).toString(), UiResources.textMeasure, panelWidth - 4);     
                amountValue = Integer.parseInt(parsedMessage.get(3).toString());      
                    for (int i = 0; i < wrapLines.length; i++)
                {
                    TextUtil.drawText(wrapLines[i], paddingX + 2,panelY, g);
                    panelY += lineHeight;
                }
                if(extraImage != null)
                {
                    g.drawImage(extraImage, 
                        paddingX + (panelWidth - extraImage.getWidth()) / 2,
                        panelY + (panelHeight - panelY - extraImage.getHeight()) / 2,0);
                }
                
                break;
                
            // Tabular layout: a header row holds field 2 on the left and "field3 (field4)" in
            // column 7 over a slice of the menu bar image. Each row is filled lineHeight + 2 high
            // and rows are lineHeight + 5 apart, which leaves a 3 px gap. This type adds a row for
            // field 5 and reads fields up to index 8.
            case 1:
                BitmapFont.current.setRow(0);
                // The row background colour is taken from a pixel of a UiResources image; later
                // fillRect calls in this case reuse it.
                g.setColor(UiResources.getPixelRgb(95, 10));
                g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                
                g.drawRegion(UiResources.getMenuBar(), 5, 0, 3 * getCellWidth() + 5,
                    UiResources.getMenuBar().getHeight(), 0, panelX + columnSpacing * 7,
                    panelY - 3, Graphics.LEFT | Graphics.TOP);
                
                BitmapFont.current.setRow(0);
                TextUtil.drawText(parsedMessage.get(2).toString(),panelX + 5, panelY + 1,g);
                TextUtil.drawText((parsedMessage.get(3).toString() + " (" + parsedMessage.get(4).toString() + ")"),
                    panelX + columnSpacing * 7 + 5,panelY + 1,g);
                //break line
                panelY += lineHeight + 5;
                
                g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                
                TextUtil.drawText(parsedMessage.get(5).toString(), panelX + 5, panelY + 1, g);
                
                panelY += lineHeight + 5;
                
                g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                
                
                // The three labelled values start at columns 0 (plus 5 px), 3 and 6.
                TextUtil.drawText("4's: " + parsedMessage.get(6).toString(), panelX + 5, 
                    panelY + 1, g);
                TextUtil.drawText("6's: " + parsedMessage.get(7).toString(), panelX +
                    columnSpacing * 3, panelY + 1,g);
                TextUtil.drawText("SR: " + parsedMessage.get(8).toString(),panelX +
                    columnSpacing * 6, panelY + 1,g);
                
                break;
            // Same header as type 1 without its extra row; the labelled values come from fields 5
            // to 7.
            case 3:
                BitmapFont.current.setRow(0);
                       
                    g.setColor(UiResources.getPixelRgb(95, 10));
                    g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                    g.drawRegion(UiResources.getMenuBar(), 5, 0, 3 * getCellWidth() + 5,
                    UiResources.getMenuBar().getHeight(), 0, panelX + columnSpacing * 7,
                        panelY - 3,Graphics.LEFT | Graphics.TOP);
                    TextUtil.drawText(parsedMessage.get(2).toString(), panelX + 5, panelY + 1, g);
                    TextUtil.drawText((parsedMessage.get(3).toString() +  
                        " (" + parsedMessage.get(4).toString() + ")"), panelX + columnSpacing * 7 + 5,panelY + 1, g);
                    //break line
                    panelY += lineHeight + 5;
                
                    g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                    TextUtil.drawText("4's: " + parsedMessage.get(5).toString(), panelX + 5,
                        panelY + 1, g);
                    TextUtil.drawText("6's: " + parsedMessage.get(6).toString(), panelX + 
                        columnSpacing * 3, panelY + 1, g);
                    TextUtil.drawText("SR: " + parsedMessage.get(7).toString(), panelX +
                        columnSpacing * 6, panelY + 1, g);
                
                break;
            // Same drawing as type 3.
            case 2:
                BitmapFont.current.setRow(0);
                  
                    g.setColor(UiResources.getPixelRgb(95, 10));
                    g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                    g.drawRegion(UiResources.getMenuBar(), 5, 0, 3 * getCellWidth() + 5,
                        UiResources.getMenuBar().getHeight(), 0, panelX + columnSpacing * 7,
                        panelY - 3,Graphics.LEFT | Graphics.TOP);
                    TextUtil.drawText(parsedMessage.get(2).toString(), panelX + 5, panelY + 1, g);
                    TextUtil.drawText((parsedMessage.get(3).toString() + 
                        " (" + parsedMessage.get(4).toString() + ")"), panelX + columnSpacing * 7 + 5,
                        panelY + 1, g);
                    //break line
                    panelY += lineHeight + 5;
                
                    g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                    TextUtil.drawText("4's: " + parsedMessage.get(5).toString(), panelX + 5,
                        panelY + 1, g);
                    TextUtil.drawText("6's: " + parsedMessage.get(6).toString(), panelX +
                        columnSpacing * 3,panelY + 1,g);
                    TextUtil.drawText("SR: " + parsedMessage.get(7).toString(), panelX +
                        columnSpacing * 6, panelY + 1, g);
                
                break;
            // Same drawing as types 2 and 3.
            case 4:
                BitmapFont.current.setRow(0);
                  
                    g.setColor(UiResources.getPixelRgb(95, 10));
                    g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                    g.drawRegion(UiResources.getMenuBar(), 5, 0, 3 * getCellWidth() + 5,
                    UiResources.getMenuBar().getHeight() , 0, panelX + columnSpacing * 7,
                        panelY - 3,Graphics.LEFT | Graphics.TOP);
                    TextUtil.drawText(parsedMessage.get(2).toString(), panelX + 5,panelY + 1, g);
                    TextUtil.drawText((parsedMessage.get(3).toString() +
                        " (" + parsedMessage.get(4).toString() + ")"), panelX + columnSpacing * 7 + 5,
                        panelY + 1,g);
                    //break line
                    panelY += lineHeight + 5;
                
                    g.fillRect(panelX + 2,panelY,panelWidth - 2,lineHeight + 2);
                    TextUtil.drawText("4's: " + parsedMessage.get(5).toString(), panelX + 5,
                        panelY + 1, g);
                    TextUtil.drawText("6's: " + parsedMessage.get(6).toString(), panelX +
                        columnSpacing * 3, panelY + 1, g);
                    TextUtil.drawText("SR: " + parsedMessage.get(7).toString(), panelX +
                        columnSpacing * 6, panelY + 1, g);
                
                break;
            // Plain wrapped text indented to panelX + 5, with 8 px taken off the wrap width to
            // match.
            case 5:
                BitmapFont.current.setRow(0);
                wrapLines = TextUtil.wrapText(parsedMessage.get(2).toString(), UiResources.textMeasure, panelWidth - 8);
                for (int i = 0; i < wrapLines.length; i++)
                {
                    TextUtil.drawText(wrapLines[i], panelX + 5,panelY + 1,g);
                    panelY += lineHeight;
                }
                break;
              
            // Same drawing as type 5.
            case 6:
                BitmapFont.current.setRow(0);
                wrapLines = TextUtil.wrapText(parsedMessage.get(2).toString(), UiResources.textMeasure, panelWidth - 8);
                for (int i = 0; i < wrapLines.length; i++)
                {
                    TextUtil.drawText(wrapLines[i], panelX + 5,panelY + 1, g);
                    panelY += lineHeight;
                }
                break;
                
            case 8:
                BitmapFont.current.setRow(0);
                // The body text is a fixed literal; the message supplies only the type and the
                // heading title.
                wrapLines = TextUtil.wrapText("Get free T-Shirts", UiResources.textMeasure, panelWidth - 4);
                for (int i = 0; i < wrapLines.length; i++)
                {
                    TextUtil.drawText(wrapLines[i], paddingX + 2,panelY,g);
                    panelY += lineHeight;
                }
                
                break;
            case 13:
                BitmapFont.current.setRow(0);
                wrapLines = TextUtil.wrapText(parsedMessage.get(2).toString(), UiResources.textMeasure, panelWidth - 4);
                // Stores field 3 in query slot 4 on every paint while this dialog is open, without
                // any check of field 4.
                UiResources.queryBuilder.setValue(parsedMessage.get(3).toString(), 4);               
                g.setColor(0x000000);
                for (int i = 0; i < wrapLines.length; i++)
                {
                    TextUtil.drawText(wrapLines[i], paddingX + 2,panelY,g);
                    panelY += lineHeight;
                }
                
                if(extraImage != null)
                {
                    g.drawImage(extraImage,
                        paddingX + (panelWidth - extraImage.getWidth()) / 2,
                        panelY + (panelHeight - panelY - extraImage.getHeight()) / 2,0);
                }
               
                break;
            // Wrapped 7 px narrower and drawn 3 px in from paddingX.
            case 12:
                BitmapFont.current.setRow(0);
                wrapLines = TextUtil.wrapText(parsedMessage.get(2).toString(), UiResources.textMeasure, panelWidth - 7);
                for (int i = 0; i < wrapLines.length; i++)
                {
                    TextUtil.drawText(wrapLines[i], paddingX + 3,panelY,g);
                    panelY += lineHeight;
                }
                
                break;
            case 14:
                BitmapFont.current.setRow(0);
                wrapLines = TextUtil.wrapText(parsedMessage.get(2).toString(), UiResources.textMeasure, panelWidth - 4);
               
                g.setColor(0x000000);
                
                for (int i = 0; i < wrapLines.length; i++)
                {
                    TextUtil.drawText(wrapLines[i], paddingX + 2,panelY,g);
                    panelY += lineHeight;
                }
                
                // As with type 10, only an exact "Y" in field 4 stores field 3, here in query slot
                // 5.
                if(parsedMessage.get(4).toString().equals("Y"))
                {
                    UiResources.queryBuilder.setValue(parsedMessage.get(3).toString(), 5);  
                }
               
                break;
        }

        // Types 1 to 5, and any type with no case, get the alert image; the types listed here
        // never do.
        if (messageType != 6 && messageType != 13 && messageType != 12 && messageType != 9
            && messageType != 8 && messageType != 11 && messageType != 10 && messageType != 14)
        {
            int menuBarY = panelY + UiResources.getMenuBar().getHeight();
            // Space left between the menu bar line and the panel's bottom edge: with paddingY 5,
            // panelHeight 250, panelY 150 and a 20 px menu bar, menuBarY is 170 and the area is 5
            // + 250 - 170 - 1 = 84 px.
            int alertAreaHeight =  paddingY + panelHeight - menuBarY - 1;

            if (alertImage == null)
            {
                // Loads the default alert image the first time it is needed, or again after
                // clearImages.
                setAlertImage(null);
            }

            g.drawImage(alertImage,panelX + (panelWidth - alertImage.getWidth()) / 2,
                menuBarY + (alertAreaHeight - alertImage.getHeight()) / 2,0);
        }
    }
 
    /**
     * Target of the current paint, either the device Graphics or the offscreen image's Graphics.
     */
    private Graphics bufferGraphics;
    private Image offscreenImage;
    /**
     * Stays 0 until the first drawPanel call computes it.
     */
    private int columnSpacing;
    /**
     * -1 marks the cell width as not yet computed.
     */
    private int cachedCellWidth = -1;
    
    /**
     * Chooses which command pair is active (the dialog pair while a dialog is open, otherwise the
     * main pair) and draws it. keyPressed fires whatever was chosen here, so a new pair takes
     * effect only after a repaint. A null command is simply not drawn.
     */
    public void drawCommands(Graphics g)
    {      
        if (dialogOpen)
        {           
            this.activeLeftCommand = altLeftCommand;
            this.activeRightCommand = altRightCommand;
        }
        else
        {
            this.activeLeftCommand = leftCommand;
            this.activeRightCommand = rightCommand;
        }
         
        BitmapFont.current = UiResources.textStyle;
        BitmapFont.current.setRow(0);
            
            //draw the command bar
            g.drawImage(UiResources.getCommandBar(),screenOffsetX,
                getHeight() - UiResources.getCommandBar().getHeight(),
                Graphics.LEFT | Graphics.TOP);
           
            // Holds whichever button image is chosen next; yVal is the label baseline, 2 px lower
            // when pressed so the text moves down with the button.
            Image dummyImage = null;
            int yVal = 0;
            
            if (activeLeftCommand != null)
            {  
                if (UiResources.paused)
                {
                    dummyImage = UiResources.getPressedLeftButton();
                    yVal = getHeight() - UiResources.getCommandBar().getHeight() + 6;
                       
                }
                else
                {
                    dummyImage = UiResources.getUnpressedLeftButton();
                     yVal = getHeight() - UiResources.getCommandBar().getHeight() + 4;
                }
                
                //left command button
                g.drawImage(dummyImage,screenOffsetX,getHeight() - UiResources.getCommandBar().getHeight(),Graphics.LEFT | Graphics.TOP);
                // Centres the label within the unpressed left button's width; for a 60 px button
                // and a 30 px label it starts 15 px from screenOffsetX.
                TextUtil.drawText(activeLeftCommand.label, screenOffsetX + (UiResources.getUnpressedLeftButton().getWidth() -
                UiResources.textStyle.measureWidth(activeLeftCommand.label)) / 2,
                yVal + 2, g);
                
            }    
            if (activeRightCommand != null){
                
                if (UiResources.netBusy)
                {
                    dummyImage  = UiResources.getPressedLeftButtonStrip();
                    yVal = getHeight() - UiResources.getCommandBar().getHeight() + 6;
                }
                else
                {
                    dummyImage = UiResources.getUnpressedLeftButtonStrip();
                    yVal = getHeight() - UiResources.getCommandBar().getHeight() + 4;
                }
                // The right strip is anchored by its right edge to the right edge of the logical
                // screen.
                g.drawImage(dummyImage,
                    screenOffsetX + screenWidth,getHeight() - UiResources.getCommandBar().getHeight(),Graphics.RIGHT | Graphics.TOP);
                // Centres the label within the strip: for screenWidth 240, a 60 px strip and a 30
                // px label, x = 240 - 60 + 15 = 195, plus screenOffsetX.
                TextUtil.drawText(activeRightCommand.label, screenOffsetX + screenWidth - 
                UiResources.getUnpressedLeftButtonStrip().getWidth() + 
                (UiResources.getUnpressedLeftButtonStrip().getWidth() - UiResources.textStyle.
                measureWidth(activeRightCommand.label)) / 2,yVal + 2, g);
            }
    }

    /**
     * Draws the logo background, an optional content image in a white rounded box to the right of
     * the logo, and the current screen's title in bold near the bottom of the logo area.
     */
    private void drawTitle(Graphics g)
    {
        // Re-read on every paint, so a screen can change its title between repaints.
        title = currentScreen.getTitle();
        
        if(contentImage == null)
        {
            setContentImage(null);
        }
        
        g.drawImage(UiResources.getLogoBackground(), screenOffsetX,screenOffsetY,20);
        
       if(contentImage != null){
        // The clip keeps the content image inside the rounded box: 2 px right of the logo and 11
        // px shorter than the logo background.
        g.setClip(UiResources.logoImage.getWidth() + 2, screenOffsetY + 1, getWidth() - 
            UiResources.logoImage.getWidth() - 4, UiResources.getLogoBackground().getHeight() - 11);   
        
        contentWidth = contentImage.getWidth();
        
        contentX = (getWidth() - UiResources.logoImage.getWidth() + contentWidth)/ 2 + 
            UiResources.logoImage.getWidth();
            
        g.setColor(0xFFFFFF);
        g.setStrokeStyle(Graphics.SOLID);
        g.fillRoundRect(UiResources.logoImage.getWidth() + 2, screenOffsetY + 1,
            getWidth() - UiResources.logoImage.getWidth() - 4, UiResources.getLogoBackground().getHeight() - 11,10,10);
        
        g.drawImage(contentImage,  UiResources.logoImage.getWidth() + 3, screenOffsetY + 2, 0);
         
        }
        //reset clip
        g.setClip(0, 0, getWidth(),getHeight());
        BitmapFont.current = UiResources.textBold;
        BitmapFont.current.setRow(0);
        // Drawn after the clip is reset to the full canvas, so neither the title nor the later
        // drawing in paint is cut off by the content box clip.
        TextUtil.drawText(title, screenOffsetX + 2, screenOffsetY +
            UiResources.getLogoBackground().getHeight() - 15,g);
    }
  
    /**
     * Initialised before the constructor body runs, so the constructor's call to getTitleBarHeight
     * sees -1 and computes the value.
     */
    private int originX = -1, titleBarHeight = -1;

    /**
     * main = true sets the pair shown with no dialog open; false sets the dialog pair. Either way
     * the change shows only after drawCommands runs on the next paint.
     */
    public void setCommands(MenuEntry leftCommand, MenuEntry rightCommand, boolean main)
    {
        if (main)
        {
            this.leftCommand = leftCommand;
            this.rightCommand = rightCommand;
        }
        else
        {
            this.altLeftCommand = leftCommand;
            this.altRightCommand = rightCommand;
        }
    }
    
    /**
     * The pair chosen by drawCommands at the last paint; the key handlers fire these.
     */
    private MenuEntry activeLeftCommand = null;
    private MenuEntry activeRightCommand = null;
    private MenuEntry altLeftCommand = null;
    private MenuEntry altRightCommand = null;

    /**
     * Makes a screen current and repaints it synchronously. Any exception from stopping the info
     * holder is swallowed so switching screens still goes ahead. x and y go to the screen's
     * setBodyHeight and setLayer as they stand.
     */
    public void showScreen(GraphScreenBase screen, int x, int y)
    {
        try
        {
            UiResources.getInfoHolder().stop();
            
        }catch(Exception e){
        }
     
        screen.setBodyHeight(x);
        screen.setLayer(y);
        screen.setDisplay(this);
        // Set before refresh, so the blocking paint already draws the new screen and its title.
        currentScreen = screen;
        refresh();             
    }
    
    /**
     * Reads the soft key codes from query slots 7 and 8; a non-numeric value throws
     * NumberFormatException. Until this runs both codes are 0.
     */
    public void loadKeyCodes()
    {
        keyLeftSoft = Integer.parseInt(UiResources.queryBuilder.getValue(7));
        keyRightSoft = Integer.parseInt(UiResources.queryBuilder.getValue(8));
    }

    public int selection;

    /**
     * Opening parses the message into fields, sets the type from field 0 and picks the dialog
     * command pair. Closing only clears dialogOpen, keeping the last message and type. Either way
     * refresh repaints at once, so drawCommands swaps the active pair.
     */
    public void setDialog(boolean open, String message)
    {
        if (open)
        {
            messageText = message;
            parsedMessage = TextUtil.split(messageText,"%",false);
            
            //get the message type
            messageType = (byte) Integer.parseInt(parsedMessage.get(0).toString());
            
            //depending on the type of message
            //select the appropriate command buttons    
            if(messageType == 9 || messageType == 11)
            {
                // Types 9 and 11 always get reply/cancel, whatever the connection state.
                setCommands(UiResources.replyCmd,UiResources.cancelCmd, false);
            }    
            else
            {              
                // A connected state takes precedence over type 12, so type 12 gets yes/no when
                // connected and update/cancel only when not connected.
                if(UiResources.connected)
                {
                    setCommands(UiResources.yesCmd,UiResources.noCmd, false);                                
                }  
                else if(messageType == 12)
                {
                    setCommands(UiResources.updateCmd,UiResources.cancelCmd, false);                   
                }
                else
                {
                    // No left command, so only the OK button is drawn on the right.
                    setCommands(null,UiResources.okCmd, false);                   
                }
            }
        }

        dialogOpen = open;
        refresh();
    }
    
    /**
     * Optional image that types 9, 11 and 13 centre below their text; it is never drawn when null.
     */
    public Image extraImage;
    /**
     * Filled from field 3 of the message during painting of types 9 and 11 respectively.
     */
    public int countValue,amountValue;
    
    /**
     * A null argument loads the default alert image from the resource path; any other image is
     * used as given.
     */
    public void setAlertImage(Image alertImage)
    {
        if (alertImage == null)
        {
            this.alertImage = TextUtil.loadImage(UiResources.resPath + "/alertad.png");
        }
        else
        {
            this.alertImage = alertImage;
        }
    }
    /**
     * While no content image is set, a null argument is ignored; once one is set, any argument
     * including null replaces it, and null removes the box from the title bar.
     */
    public void setContentImage(Image contentImage)
    {
        if(this.contentImage == null){
            
            if(contentImage != null)
            {
                this.contentImage = contentImage;
            }
        }
        else
        {
            this.contentImage = contentImage;
        }
        
    }

}
