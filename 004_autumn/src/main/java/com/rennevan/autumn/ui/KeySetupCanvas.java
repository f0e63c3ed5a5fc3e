/*
 * Runs a two-step wizard that records the left and right soft key codes as strings in slots 7 and
 * 8 of UiResources.queryBuilder, then hands control to GameCanvas. The constructor decides whether
 * the wizard is needed. keyPressed fills the first empty slot and repaints, and paint picks the
 * step to show from which slots are still empty. Once both slots hold values, pressing the key
 * stored in slot 8 loads the codes into GameCanvas and shows it. Painting shares the static
 * BitmapFont.current with other code, so each drawing block first sets the font it needs.
 */
package com.rennevan.autumn.ui;

import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class KeySetupCanvas extends Canvas {
    private String step1Text = "Step 1 of 2 \nPress Menu option (Left Key).";
    private String step2Text = "Step 2 of 2 \nNow Press Back option (Right Key).";
    private String introText = "Cricket Companion needs to detect the keys on your mobile.";
    private String mappingHelpText = "If you want to change key mapping, you may do that any time by running the wizard again from Menu>Key Setup.";
    /**
     * True while instruction screens should be drawn. The constructor clears it when codes are
     * known or preset, and paint clears it after the final help screen, so later repaints show
     * only the centered logo.
     */
    public boolean wizardActive = false;
    private String wrongKeyMessage = null;
    private int softKeyY = 0;

    /**
     * Key code of the press accepted into slot 7; a repeat of it returns at the top of keyPressed.
     */
    public int lastKeyCode = -65437;

    public KeySetupCanvas() {
        setFullScreenMode(true);
        String deviceModel = UiResources.getDeviceModel();
        // The wizard is skipped when both codes already exist. If either is empty, models whose
        // lowercase name contains "son" or "nok" get -6 and -7 preset, and all other models must
        // run the wizard.
        if (UiResources.queryBuilder.getValue(7).equals("") || UiResources.queryBuilder.getValue(8).equals("")) {
            // Matching models get the -6/-7 soft key codes without running the wizard
            if ((deviceModel.toLowerCase().indexOf("son") >= 0) || (deviceModel.toLowerCase().indexOf("nok") >= 0)) {
                UiResources.queryBuilder.setValue("-6", 7);
                UiResources.queryBuilder.setValue("-7", 8);
                wizardActive = false;
            } else {
                wizardActive = true;
            }
        } else {
            wizardActive = false;
        }
    }

    protected void onEvent(MenuEntry sender) {

    }

    /**
     * Centers the splash logo: x = (width - logoWidth) / 2, e.g. (240 - 100) / 2 = 70.
     */
    private void drawCenteredImage(Graphics g) {
        g.drawImage(UiResources.getSplashLogo(), (getWidth() - UiResources.getSplashLogo().getWidth()) / 2, (getHeight() - UiResources.getSplashLogo().getHeight()) / 2, g.TOP | g.LEFT);
    }

    /**
     * Each press fills the first empty slot, 7 before 8. Once both are filled, only the key equal
     * to slot 8 leaves the wizard, and other keys change nothing.
     */
    protected void keyPressed(int keyCode) {
        if (lastKeyCode == keyCode) return;
        getGameAction(keyCode);
        wrongKeyMessage = null;

        if (lastKeyCode != keyCode) {
            String keyVal = Integer.toString(keyCode);
            String rsk = UiResources.queryBuilder.getValue(8);
            if (UiResources.queryBuilder.getValue(7).equals("")) {
                // Recording this press makes an immediate second press of the same key return at
                // the top, so step 2 needs a different key.
                lastKeyCode = keyCode;
                UiResources.queryBuilder.setValue(keyVal, 7);
                repaint();
                serviceRepaints();
            } else if (rsk.equals("")) {
                // lastKeyCode still holds the left key here, so the right key can be pressed again
                // on the final screen to reach the branch below.
                UiResources.queryBuilder.setValue(keyVal, 8);

                repaint();
                serviceRepaints();
            } else {
                if (keyVal.equals(rsk)) {
                    // GameCanvas loads the stored codes before it becomes the current display.
                    UiResources.gameCanvas = GameCanvas.getInstance();
                    UiResources.gameCanvas.loadKeyCodes();
                    UiResources.display.setCurrent(UiResources.gameCanvas);
                }
            }

        } else {
            wrongKeyMessage = "Wrong kp .";
            repaint();
            serviceRepaints();
        }
    }

    protected void paint(Graphics g) {
        setFullScreenMode(true);
        // Top edge of the command bar image anchored to the screen bottom; arrows and soft key
        // labels are placed relative to it.
        softKeyY = getHeight() - UiResources.getCommandBar().getHeight();
        g.setColor(16415513);
        g.fillRect(0, 0, getWidth(), getHeight());
        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(0);
        g.drawImage(UiResources.getSplashBgTiled(), 0, 0, g.TOP | g.LEFT);
        if (wizardActive) {
            String[] lines = TextUtil.wrapText(introText, UiResources.textMeasure, getWidth() - 10);
            // Layout cursor: with line height 12, the title adds 12 + 15, so the intro starts at y
            // = 67 and each wrapped line adds 17.
            int yPtr = 40;
            if (UiResources.queryBuilder.getValue(7).equals("")) {
                BitmapFont.current = UiResources.textStyle;
                TextUtil.drawText("Key Wizard", 5, yPtr, g);
                yPtr += BitmapFont.current.getLineHeight() + 15;
                BitmapFont.current = UiResources.textMeasure;
                for (int i = 0; i < lines.length; i++) {
                    TextUtil.drawText(lines[i], 3, yPtr, g);
                    yPtr += BitmapFont.current.getLineHeight() + 5;
                }
                yPtr += 10;
                BitmapFont.current = UiResources.textBold;
                lines = TextUtil.wrapText(step1Text, UiResources.textBold, getWidth() - 10);
                for (int i = 0; i < lines.length; i++) {
                    TextUtil.drawText(lines[i], 3, yPtr, g);
                    yPtr += BitmapFont.current.getLineHeight() + 5;
                }
                if (wrongKeyMessage != null)
                    TextUtil.drawText(wrongKeyMessage, 3, yPtr + 10, g);
                // Arrow 3 pixels above the command bar at the left edge, toward the left key; step
                // 2 draws it near the right edge instead.
                g.drawImage(UiResources.getArrowImage(), 10, softKeyY - UiResources.getArrowImage().getHeight() - 3, g.TOP | g.LEFT);
                drawSoftKeys("Menu", "Back", 3, softKeyY, g);
            } else if (UiResources.queryBuilder.getValue(8).equals("")) {
                BitmapFont.current = UiResources.textStyle;
                TextUtil.drawText("Key Wizard", 5, yPtr, g);
                yPtr += BitmapFont.current.getLineHeight() + 15;
                BitmapFont.current = UiResources.textMeasure;
                for (int i = 0; i < lines.length; i++) {
                    TextUtil.drawText(lines[i], 3, yPtr, g);
                    yPtr += BitmapFont.current.getLineHeight() + 5;
                }
                yPtr += 10;
                lines = TextUtil.wrapText(step2Text, UiResources.textBold, getWidth() - 10);
                BitmapFont.current = UiResources.textBold;
                for (int i = 0; i < lines.length; i++) {
                    TextUtil.drawText(lines[i], 3, yPtr, g);
                    yPtr += BitmapFont.current.getLineHeight() + 5;
                }
                if (wrongKeyMessage != null)
                    TextUtil.drawText(wrongKeyMessage, 3, yPtr + 10, g);
                g.drawImage(UiResources.getArrowImage(), getWidth() - 20, softKeyY - UiResources.getArrowImage().getHeight() - 3, g.TOP | g.LEFT);
                drawSoftKeys("Menu", "Back", 3, softKeyY, g);
            } else {
                // BitmapFont.current is still textMeasure from the top of paint, so line heights
                // match the font used for wrapping.
                String[] lns = TextUtil.wrapText(mappingHelpText, UiResources.textMeasure, getWidth() - 10);
                yPtr = 40;
                for (int i = 0; i < lns.length; i++) {
                    TextUtil.drawText(lns[i], 3, yPtr, g);
                    yPtr += BitmapFont.current.getLineHeight() + 5;
                }
                drawSoftKeys(null, "Ok", 3, softKeyY, g);
                wizardActive = false;
            }
        } else drawCenteredImage(g);
    }

    /**
     * Labels sit at startY + 5 while images use softKeyY; callers pass softKeyY for both. Each
     * label is centered in its button image: x = (buttonWidth - textWidth) / 2, e.g. (60 - 24) / 2
     * = 18. The switch to textStyle persists after return.
     */
    private void drawSoftKeys(String lsk, String rsk, int startX, int startY, Graphics g) {
        BitmapFont.current = UiResources.textStyle;
        g.drawImage(UiResources.getCommandBar(), 0, softKeyY, Graphics.LEFT | Graphics.TOP);
        if (lsk != null) {
            g.drawImage(UiResources.getUnpressedLeftButtonStrip(), 0, softKeyY, Graphics.LEFT | Graphics.TOP);
            TextUtil.drawText(lsk, (UiResources.getUnpressedLeftButtonStrip().getWidth() - BitmapFont.current.measureWidth(lsk)) / 2, startY + 5, g);
        }
        if (rsk != null) {
            // The right label adds the button's left edge, width - buttonWidth, then centers
            // within the button the same way.
            g.drawImage(UiResources.getPressedLeftButton(), getWidth() - UiResources.getPressedLeftButton().getWidth(), softKeyY, Graphics.LEFT | Graphics.TOP);
            TextUtil.drawText(rsk, getWidth() - UiResources.getPressedLeftButton().getWidth() + (UiResources.getPressedLeftButton().getWidth() - BitmapFont.current.measureWidth(rsk)) / 2, startY + 5, g);
        }
    }
}
