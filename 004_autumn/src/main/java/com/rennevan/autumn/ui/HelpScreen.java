/*
 * Shows a help page as an offscreen image. The constructor wraps a short and a long help text to
 * the canvas width. getImage creates the image once, at the size of the space between the logo
 * background and the command bar. It then picks one text by the static flag, clears the image and
 * draws each line. The back command drops the image and resets the commands.
 */
package com.rennevan.autumn.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;

public class HelpScreen extends GraphScreenBase implements Listener {
    private Image helpImage = null;
    private Graphics helpGraphics = null;

    private String[] shortHelpLines = null;
    private String[] longHelpLines = null;
    private String[] activeLines = null;

    /**
     * This is read on every getImage call, so changing it switches texts on the next render
     * without rebuilding the screen.
     */
    public static boolean useShortHelp = false;

    /**
     * Wraps both help texts to the screen width.
     */
    public HelpScreen() {
        // Wrap width is the canvas width minus 6, matching the 5-pixel left indent used when
        // drawing; UiResources.gameCanvas must already exist when this constructor runs.
        shortHelpLines = TextUtil.wrapText("Help is avaialble at \n  www.help-site.example",
                UiResources.textMeasure, getAreaWidth() - 6);
        longHelpLines = TextUtil.wrapText("Cricket Companion is the ideal mobile application for Cricket " +
                "enthusiasts and occasional followers alike. It provides live ball by ball updates of all international Cricket games along with providing " +
                "squad lists, player statistics and batting / bowling graphs amongst other goodies. www.publisher.example",
                UiResources.textMeasure, getAreaWidth() - 6);
    }

    /**
     * Drops the cached image and its graphics.
     */
    protected void releaseResources() {
        helpImage = null;
        helpGraphics = null;
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Handles the menu commands.
     */
    protected void handleCommand(MenuEntry command) {
        // Any command other than back is ignored.
        if (command == UiResources.backCmd) {
            releaseResources();
            UiResources.setupCommands();
        }
    }

    public void onMessage(String message) {
    }

    public int getAreaHeight() {
        // Example: a 320-pixel canvas with a 40-pixel logo and a 30-pixel command bar leaves 250
        // pixels.
        return (UiResources.gameCanvas.getHeight() - UiResources.getLogoBackground().getHeight()
                - UiResources.getCommandBar().getHeight());
    }

    protected String getTitle() {
        return "Help";
    }

    public int getAreaWidth() {
        return UiResources.gameCanvas.getWidth();
    }

    protected void handleKey(int key) {
    }

    protected void onKeyReleased(int param) {
    }

    protected void onKeyRepeated(int param) {
    }

    protected Image getImage() {
        int i;

        // The size is fixed when the image is created; after releaseResources the next call builds
        // a new image.
        if (helpImage == null) {
            helpImage = Image.createImage(getAreaWidth(), getAreaHeight());
            helpGraphics = helpImage.getGraphics();
        }

        if (useShortHelp) {
            activeLines = shortHelpLines;
        } else {
            activeLines = longHelpLines;
        }

        // This sets the shared current font, so any other drawing that uses it afterwards gets row
        // 1.
        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(1);

        helpGraphics.setColor(UiResources.getBackgroundColor());
        // The whole image is cleared first so text from an earlier render does not remain.
        helpGraphics.fillRect(0, 0, getAreaWidth(), getAreaHeight());

        for (i = 0; i < activeLines.length; i++) {
            // Line y is 5 + i*lineHeight + 3; with a line height of 10, the lines start at 8, 18,
            // 28.
            TextUtil.drawText(activeLines[i], 5, 5 + (i * BitmapFont.current.getLineHeight() + 3),
                    helpGraphics);
        }

        return helpImage;
    }

    public void onShown() {
    }

    public void goBack() {
        UiResources.gameCanvas.setCommands(null, UiResources.backCmd, true);
    }

    public void setMatchData(ItemList matchData) {
    }

    public void onEvent(RequestThread t) {
    }

}
