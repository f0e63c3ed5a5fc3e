/*
 * Runs a first-start key setup screen that records which raw key codes act as the left and right
 * soft keys, storing them as preference values 4 and 5. The constructor decides whether the wizard
 * is needed. paint then shows one of three screens, chosen from which of those two preferences are
 * still empty. Each keyPressed fills the next empty preference and repaints at once, so the screen
 * moves from step 1 to step 2 to a confirmation text. Once both keys are stored, pressing the
 * saved right key hands control to the midlet's splash drawing.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyWizardCanvas extends Canvas
{
    private Image wizardImage = null;   //image drawn at the centre of the screen
    public int stepIndex = 0;

    private String step1Text = "Step 1 of 2 \nPress Menu option (Left Key).";

    private String step2Text = "Step 2 of 2 \nNow Press Back option (Right Key).";

    private String introText = "CricketCompanion needs to detect the keys on your mobile.";

    private String mappingText = "If you want to change key mapping, you may do that any time by running the wizard again from Menu>Key Setup.";

    /**
     * Set by the constructor and cleared when the confirmation screen is painted, after which
     * paint only shows the centred background.
     */
    public boolean needsWizard = false;

    /**
     * Drawn under the step text when non-null; every handled key press resets it to null first.
     */
    private String errorMessage = null;

    /**
     * Top edge of the bottom bar, recomputed in each wizard paint before drawSoftKeys uses it, so
     * soft keys are only drawn after it is set.
     */
    private int buttonBarY = 0;
    /**
     * Holds the key saved as the left key, so pressing that same key again is ignored and it
     * cannot also be stored as the right key; a key whose code equals the starting value is
     * ignored as well.
     */
    private int lastKeyCode = -65437;

    /**
     * Needs the wizard only when a key preference is empty and the model does not match the two
     * substrings below.
     */
    public KeyWizardCanvas()
    {
        setFullScreenMode(true);

        String deviceModel = AppContext.getInstance().getDeviceModel();

        if (AppContext.getInstance().prefs.getValue(4).equals("") || AppContext.getInstance().prefs.getValue(5).equals(""))
        {
            // Models whose lowercased name contains "son" or "nok" skip the wizard and get both
            // key preferences preset instead.
            if ((deviceModel.toLowerCase().indexOf("son") < 0) && (deviceModel.toLowerCase().indexOf("nok") < 0))
                needsWizard = true;
            else
            {
                AppContext.getInstance().prefs.setValue("-6", 4);
                AppContext.getInstance().prefs.setValue("-7", 5);
            }
        }
        else needsWizard = false;
    }

    /**
     * The order of the checks matters: left key missing gives step 1, right key missing gives step
     * 2, and otherwise the confirmation text is shown.
     */
    protected final void paint(Graphics g)
    {
        String[] steps;
        int yGap, imageWidth, imageHeight, ix, iy;
        setFullScreenMode(true);


        if (!needsWizard)
        {
            g.setColor(4587777);
            g.fillRect(0, 0, getWidth(), getHeight());

            // Centred by halving the spare space, e.g. a 240x320 screen with a 200x300 image draws
            // at (20, 10).
            wizardImage = AppContext.getInstance().getImageCache().getBackground();
            imageWidth = wizardImage.getWidth();
            imageHeight = wizardImage.getHeight();
            ix = ((getWidth() - imageWidth) / 2);
            iy = ((getHeight() - imageHeight) / 2);

            g.drawImage(wizardImage, ix, iy, 0);

            // The loading text is only drawn in debug mode, centred horizontally at a fixed y of
            // 100.
            if (AppContext.isDebugMode)
            {
                BitmapFont.current = AppContext.getInstance().getTitleFont();
                BitmapFont.current.setRow(0);
                String loadingStr = "Welcome back, Please wait...";
                int xloc = (getWidth() - BitmapFont.current.stringWidth(loadingStr)) / 2;

                TextUtil.drawText(loadingStr, xloc, 100, g);
            }
            return;
        }

        g.setColor(4587777);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Soft keys and the arrow hint are placed relative to this y, so it must be computed
        // before either is drawn.
        buttonBarY = getHeight() - AppContext.getInstance().getImageCache().getBottomBar().getHeight();
        steps = TextUtil.wrapText(introText, AppContext.getInstance().getSmallFont(), getWidth() - 10);

        if (AppContext.getInstance().prefs.getValue(4).equals(""))
        {
            yGap = 40;

            BitmapFont.current = AppContext.getInstance().getTitleFont();
            BitmapFont.current.setRow(1);
            TextUtil.drawText("Key Wizard", 5, yGap, g);
            // Lines stack downward from y 40; with a 12-pixel character height the intro starts at
            // 67 and each wrapped line adds 17.
            yGap += (BitmapFont.current.getCharHeight() + 15);
            BitmapFont.current = AppContext.getInstance().getSmallFont();
            BitmapFont.current.setRow(1);

            for (int i = 0; i < steps.length; i++)
            {
                TextUtil.drawText(steps[i], 3, yGap, g);
                yGap += (BitmapFont.current.getCharHeight() + 5);
            }
            yGap += 10;
            BitmapFont.current = AppContext.getInstance().getTitleFont();
            BitmapFont.current.setRow(1);
            String[] stepsOne = TextUtil.wrapText(step1Text, AppContext.getInstance().getTitleFont(), getWidth() - 10);

            for (int i = 0; i < stepsOne.length; i++)
            {
                TextUtil.drawText(stepsOne[i], 3, yGap, g);
                yGap += (BitmapFont.current.getCharHeight() + 5);
            }

            if (errorMessage != null)
                TextUtil.drawText(errorMessage, 3, yGap + 10, g);
            // The arrow sits 3 pixels above the bar at the left edge, pointing the user at the
            // left soft key.
            g.drawImage(AppContext.getInstance().getImageCache().getRightArrow(), 10,
                    buttonBarY - AppContext.getInstance().getImageCache().getRightArrow().getHeight() - 3, 0);
            drawSoftKeys("Menu", "Back", g);

        } // If Left key not defined ends here
        else if (AppContext.getInstance().prefs.getValue(5).equals(""))
        {
            // Same layout as step 1, except the arrow hint is drawn near the right edge instead.
            yGap = 40;
            BitmapFont.current = AppContext.getInstance().getTitleFont();
            BitmapFont.current.setRow(1);
            TextUtil.drawText("Key Wizard", 5, yGap, g);
            yGap += (BitmapFont.current.getCharHeight() + 15);
            BitmapFont.current = AppContext.getInstance().getSmallFont();
            BitmapFont.current.setRow(1);

            for (int i = 0; i < steps.length; i++)
            {
                TextUtil.drawText(steps[i], 3, yGap, g);
                yGap += (BitmapFont.current.getCharHeight() + 5);
            }
            yGap += 10;
            String[] stepsTwo = TextUtil.wrapText(step2Text, AppContext.getInstance().getTitleFont(), getWidth() - 10);

            BitmapFont.current = AppContext.getInstance().getTitleFont();
            BitmapFont.current.setRow(1);

            for (int i = 0; i < stepsTwo.length; i++)
            {
                TextUtil.drawText(stepsTwo[i], 3, yGap, g);
                yGap += (BitmapFont.current.getCharHeight() + 5);
            }

            if (errorMessage != null)
                TextUtil.drawText(errorMessage, 3, yGap + 10, g);

            // Draw the key icon
            g.drawImage(AppContext.getInstance().getImageCache().getRightArrow(), getWidth() - 20,
                    buttonBarY - AppContext.getInstance().getImageCache().getRightArrow().getHeight() - 3, 0);
            drawSoftKeys("Menu", "Back", g);
        } // If Right key not defined ends here
        else
        {
            String[] walkThru = TextUtil.wrapText(mappingText, AppContext.getInstance().getSmallFont(), getWidth() - 10);

            int i = 40;
            BitmapFont.current = AppContext.getInstance().getSmallFont();
            BitmapFont.current.setRow(1);

            for (int j = 0; j < walkThru.length; j++)
            {
                TextUtil.drawText(walkThru[j], 3, i, g);
                i += (BitmapFont.current.getCharHeight() + 5);
            }
            drawSoftKeys(null, "Ok", g);

            // Clearing this means the next repaint shows the background screen rather than the
            // wizard.
            needsWizard = false;
        }
    }

    /**
     * Key presses fill the empty preferences in order: the first press becomes the left key, the
     * next different one becomes the right key.
     */
    protected final void keyPressed(int keyCode)
    {
        // Repeating the key just saved as left is ignored, so step 2 waits for a distinct key.
        if (lastKeyCode == keyCode)
            return;

        getGameAction(keyCode);

        errorMessage = null;

        if (lastKeyCode != keyCode)
        {
            String key = Integer.toString(keyCode);
            String prevKey;

            String rightKey = AppContext.getInstance().prefs.getValue(5);

            prevKey = AppContext.getInstance().prefs.getValue(4);

            if (prevKey.equals(""))
            {
                // Only the left key is remembered here, and this is what the early return above
                // compares against.
                lastKeyCode = keyCode;
                AppContext.getInstance().prefs.setValue(key, 4);
                repaint();
                // Forces the step 2 screen to paint before this handler returns.
                this.serviceRepaints();
                return;
            }

            // Storing the right key makes the next paint show the confirmation screen.
            if (rightKey.equals(""))
            {
                AppContext.getInstance().prefs.setValue(key, 5);
                repaint();
                this.serviceRepaints();
            }
            else
            {
                // Once both keys exist, only the stored right key leaves the wizard; any other key
                // does nothing.
                if (key.equals(rightKey))
                    AppContext.getInstance().midlet.drawSplashes();
            }
        }
        else
        {
            errorMessage = "Wrong kp .";
            repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Either label may be null to omit that button; the bottom bar is always drawn.
     */
    private void drawSoftKeys(String left, String right, Graphics g)
    {
        BitmapFont.current = AppContext.getInstance().getTitleFont();
        BitmapFont.current.setRow(1);

        //Bottom horizontal line
        g.drawImage(AppContext.getInstance().getImageCache().getBottomBar(), 0, buttonBarY, 0);

        // Left Softkey
        if (left != null)
        {
            g.drawImage(AppContext.getInstance().getImageCache().getButtonStretched(false, true), 2, buttonBarY, 0);
            BitmapFont.current = AppContext.getInstance().getCaptionFont();
            BitmapFont.current.setRow(1);
            // The caption is centred within the button's width and vertically within the stretched
            // image's height.
            TextUtil.drawText(left, (AppContext.getInstance().getImageCache().getButtonStretched(false, false).getWidth() -
                    BitmapFont.current.stringWidth(left)) / 2,
                    buttonBarY + (AppContext.getInstance().getImageCache().getButtonStretched(false, true).getHeight() -
                    BitmapFont.current.getCharHeight()) / 2, g);
        }

        // Right Softkey
        if (right != null)
        {
            // With a 240-pixel screen, a 60-pixel button and a 20-pixel label, the button is drawn
            // at x 178 and the label at 180 + 20 = 200.
            g.drawImage(AppContext.getInstance().getImageCache().getButtonStretched(false, true),
                    getWidth() - AppContext.getInstance().getImageCache().getButtonStretched(false, false).getWidth() - 2, buttonBarY, 0);
            BitmapFont.current = AppContext.getInstance().getCaptionFont();
            TextUtil.drawText(right, (getWidth() - AppContext.getInstance().getImageCache().getButtonStretched(false, false).getWidth() +
                    (AppContext.getInstance().getImageCache().getButtonStretched(false, false).getWidth() - BitmapFont.current.stringWidth(right)) / 2),
                    buttonBarY + (AppContext.getInstance().getImageCache().getButtonStretched(false, true).getHeight() -
                    BitmapFont.current.getCharHeight()) / 2, g);
        }
    }

    /**
     * Drops the background reference; the next paint without the wizard fetches it again from the
     * image cache.
     */
    public final void releaseImage()
    {
        wizardImage = null;
    }
}
