/*
 * Runs a two-step soft key wizard that records the raw key codes of the left and right soft keys
 * into slots 4 and 5 of AppResources.uploader, then hands the display to the GameCanvas instance.
 * The constructor decides whether the wizard runs at all. keyPressed fills the slots in order and
 * repaints. paint chooses which step to draw purely from which slots are still empty strings.
 * lastKeyCode holds the first key captured, so that key cannot also be taken as the second.
 */
package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.ui.TextUtil;

public class KeyWizardCanvas extends Canvas
{
    private String introText = "Cricket Companion needs to detect the keys on your mobile.";
    private String step1Text = "Step 1 of 2 \nPress Menu option (Left Key).";
    private String step2Text = "Step 2 of 2 \nNow Press Back option (Right Key).";
    private String doneText = "If you want to change key mapping, you may do that any time by running the wizard again from Menu>Key Setup.";

    /**
     * Read by paint to choose between the wizard steps and the centered logo; paint clears it once
     * the final screen has been drawn.
     */
    public boolean wizardActive;

    /**
     * Message drawn under the current step's text; keyPressed resets it to null on each accepted
     * key.
     */
    private String errorText;
    /**
     * Top of the command bar, recomputed at the start of every paint from the canvas height minus
     * the bar image height; drawSoftKeys and the arrow positions read it.
     */
    private int softKeyY;
    /**
     * Starts at -65437 so any real first press is accepted, and is updated only when slot 4 is
     * filled.
     */
    public int lastKeyCode;

    public KeyWizardCanvas()
    {
        this.wizardActive = false;
        this.errorText = null;
        this.softKeyY = 0;

        this.lastKeyCode = -65437;

        this.setFullScreenMode(true);

        String platform = AppResources.getModel();

        // Both slots already hold codes, so a mapping exists and the wizard is skipped.
        if (!AppResources.uploader.get(4).equals("") && !AppResources.uploader.get(5).equals("")){
            wizardActive = false;
        } else if (platform.toLowerCase().indexOf("son") < 0 && platform.toLowerCase().indexOf("nok") < 0){
            this.wizardActive = true;
        } else {
            //known platforms get the default soft key codes without the wizard
            AppResources.uploader.set("-6", 4);
            AppResources.uploader.set("-7", 5);
            this.wizardActive = false;
        }
    }

    protected void onScreenChanged(MenuCommand menuCommand) {}

    private void drawCenteredLogo(Graphics g)
    {
        // Centers the logo: on a 240 by 320 canvas with a 100 by 60 logo, the top-left corner
        // lands at (70, 130).
        g.drawImage(AppResources.splashLogoImage(),
                (this.getWidth() - AppResources.splashLogoImage().getWidth()) / 2,
                (this.getHeight() - AppResources.splashLogoImage().getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode)
    {
        // Ignores a repeat of the stored key, which after step 1 stops the same key from being
        // recorded as the second soft key.
        if (this.lastKeyCode == keyCode){
            return;
        }
        this.getGameAction(keyCode);
        this.errorText = null;
        if (lastKeyCode != keyCode) {

            String newKeyCode = Integer.toString(keyCode);
            String second = AppResources.uploader.get(5);
            String first = AppResources.uploader.get(4);

            // Slots are filled strictly in order, and only the first capture updates lastKeyCode.
            if (first.equals("")) {
                this.lastKeyCode = keyCode;

                AppResources.uploader.set(newKeyCode, 4);
                this.repaint();
                // serviceRepaints after repaint makes the next step's screen draw before this
                // method returns.
                this.serviceRepaints();
            } else if (second.equals("")) {
                AppResources.uploader.set(newKeyCode, 5);
                this.repaint();
                this.serviceRepaints();
            } else if (newKeyCode.equals(second)){
                AppResources.screenCanvas = GameCanvas.getInstance();
                AppResources.screenCanvas.loadSoftKeyCodes();
                AppResources.display.setCurrent(AppResources.screenCanvas);
            }

        } else {
            this.errorText = "Wrong kp .";
            this.repaint();
            this.serviceRepaints();
        }
    }

    protected void paint(Graphics g)
    {
        this.setFullScreenMode(true);
        int y = 0;
        String[] lines = null;
        // Computed first because drawSoftKeys and both arrow placements position themselves from
        // it.
        this.softKeyY = this.getHeight() - AppResources.commandBarImage().getHeight();
        g.setColor(0xFA7B19);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        FontHolder.current = AppResources.textMeasure;
        FontHolder.current.setStyle(0);
        g.drawImage(AppResources.splashBgTile(), 0, 0, Graphics.TOP | Graphics.LEFT);
        if (this.wizardActive)
        {
            // Intro text is wrapped 5 pixels inside each edge (width minus 10) and drawn from y =
            // 40 in both key steps.
            lines = TextUtil.wrapText(this.introText, AppResources.textMeasure, this.getWidth() - 10);
            y = 40;
            //****** Key 1 entry option ******//
            if (AppResources.uploader.get(4).equals("")){
                //Setup title
                FontHolder.current = AppResources.statsNav;
                TextUtil.drawText("Key Wizard", 5, y, g);
                // Each text line then advances y by the font height plus 5, so with a 12-pixel
                // font three intro lines take 51 pixels.
                y += FontHolder.current.getHeight() + 15;
                FontHolder.current = AppResources.textMeasure;
                for (int i = 0; i < lines.length; i++)
                {
                    TextUtil.drawText(lines[i], 3, y, g);
                    y += FontHolder.current.getHeight() + 5;
                }
                y += 10;
                //Key1 text
                FontHolder.current = AppResources.textMeasureSmall;
                lines = TextUtil.wrapText(this.step1Text, AppResources.textMeasureSmall, this.getWidth() - 10);
                for (int i = 0; i < lines.length; i++)
                {
                    TextUtil.drawText(lines[i], 3, y, g);
                    y += FontHolder.current.getHeight() + 5;
                }
                if (this.errorText != null)
                {
                    TextUtil.drawText(this.errorText, 3, y + 10, g);
                }
                // The arrow sits 3 pixels above the command bar at x = 10, pointing at the left
                // soft key for step 1.
                g.drawImage(AppResources.arrowImage(), 10,	this.softKeyY - AppResources.arrowImage().getHeight() - 3, Graphics.TOP | Graphics.LEFT);
                this.drawSoftKeys("Menu", "Back", 3, this.softKeyY, g);
                //****** Key 2 entry option ******//
            } else if (AppResources.uploader.get(5).equals("")){
                //Setup title
                FontHolder.current = AppResources.statsNav;
                TextUtil.drawText("Key Wizard", 5, y, g);
                y += FontHolder.current.getHeight() + 15;
                FontHolder.current = AppResources.textMeasure;
                for (int i = 0; i < lines.length; i++)
                {
                    TextUtil.drawText(lines[i], 3, y, g);
                    y += FontHolder.current.getHeight() + 5;
                }
                y += 10;
                //Key2 text
                lines = TextUtil.wrapText(this.step2Text, AppResources.textMeasureSmall, this.getWidth() - 10);
                FontHolder.current = AppResources.textMeasureSmall;
                for (int i = 0; i < lines.length; i++)
                {
                    TextUtil.drawText(lines[i], 3, y, g);
                    y += FontHolder.current.getHeight() + 5;
                }
                if (this.errorText != null)
                {
                    TextUtil.drawText(this.errorText, 3, y + 10, g);
                }
                // For step 2 the arrow moves to 20 pixels from the right edge, over the right soft
                // key.
                g.drawImage(AppResources.arrowImage(), this.getWidth() - 20, this.softKeyY - AppResources.arrowImage().getHeight() - 3, Graphics.TOP | Graphics.LEFT);
                this.drawSoftKeys("Menu", "Back", 3, this.softKeyY, g);
            } else {
                // Both slots are filled: shows the closing text with only a right-hand Ok label.
                lines = TextUtil.wrapText(this.doneText, AppResources.textMeasure, this.getWidth() - 10);
                y = 40;
                for (int i = 0; i < lines.length; i++)
                {
                    TextUtil.drawText(lines[i], 3, y, g);
                    y += FontHolder.current.getHeight() + 5;
                }
                this.drawSoftKeys(null, "Ok", 3, this.softKeyY, g);
                // Cleared after a single paint, so any later repaint falls through to the centered
                // logo while keyPressed still waits for the slot 5 key.
                this.wizardActive = false;
            }
        } else
        {
            this.drawCenteredLogo(g);
        }
    }

    /**
     * Draws the command bar at softKeyY and centers each non-null label over its button image; a
     * null label leaves that side as plain bar. Labels are drawn at y + 5 in the statsNav font.
     */
    private void drawSoftKeys(String softText1, String softText2, int x, int y, Graphics g)
    {
        FontHolder.current = AppResources.statsNav;
        g.drawImage(AppResources.commandBarImage(), 0, this.softKeyY, Graphics.TOP | Graphics.LEFT);
        if (softText1 != null)
        {
            g.drawImage(AppResources.unpressedButtonImage(), 0, this.softKeyY, Graphics.TOP | Graphics.LEFT);
            TextUtil.drawText(softText1, (AppResources.unpressedButtonImage().getWidth() - FontHolder.current.stringWidth(softText1)) / 2, y + 5, g);
        }
        if (softText2 != null)
        {
            g.drawImage(AppResources.bottomImage(), this.getWidth() - AppResources.bottomImage().getWidth(), this.softKeyY, Graphics.TOP | Graphics.LEFT);
            // The right label is centered inside the right-aligned image: with a width of 240, a
            // 60-pixel image and 30-pixel text, it starts at 180 + 15 = 195.
            TextUtil.drawText(softText2, this.getWidth() - AppResources.bottomImage().getWidth() + (AppResources.bottomImage().getWidth() - FontHolder.current.stringWidth(softText2)) / 2, y + 5, g);
        }
    }
}
