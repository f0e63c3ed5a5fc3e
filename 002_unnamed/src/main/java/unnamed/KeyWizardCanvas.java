/*
 * Full-screen canvas for a two-step wizard that learns the left and right soft-key codes and saves
 * them as strings in string table slots 3 and 4. The constructor shows the wizard only when a slot
 * is empty and the device model name contains neither "son" nor "nok"; for those models it writes
 * "-6" and "-7" directly. While the wizard runs, paint draws the screen for whichever slot is
 * still empty, and keyPressed fills that slot and repaints. Each key press therefore advances the
 * screen. Once both slots are set, paint shows a hint and clears showIntro, and pressing the
 * stored back key calls drawSplashes. Without the wizard, paint draws a centred background image
 * for the current step.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

public final class KeyWizardCanvas extends Canvas {
    private Image image = null;
    /**
     * Set by other code. It picks the background image, and the value 3 also sets the first-run
     * flag.
     */
    public int step = 0;
    private String introText = "Cricket Companion needs to detect the keys on your mobile.";
    private String hintText = "If you want to change key mapping, you may do that any time by running the wizard again from Menu>Key Setup.";
    public boolean showIntro = false;
    /**
     * Message shown under the step text; null hides it, and every key press resets it.
     */
    private String errorText = null;
    /**
     * Y coordinate of the top of the soft-key frame, recomputed on each wizard paint.
     */
    private int bottomY = 0;
    /**
     * Code of the key saved as the menu key, so pressing that same key again is ignored instead of
     * being stored as the back key.
     */
    private int lastKey = -65437;
    private String step1Text = "Step 1 of 2 \nPress Menu option (Left Key).";
    private String step2Text = "Step 2 of 2 \nNow Press Back option (Right Key).";

    public KeyWizardCanvas() {
        setFullScreenMode(true);
        String model = AppController.getInstance().getDeviceModel();
        // The wizard is needed only when at least one soft-key slot is still empty.
        if (AppController.getInstance().stringTable.getValue(3).equals("")
                || AppController.getInstance().stringTable.getValue(4).equals(
                        "")) {
            if (model.toLowerCase().indexOf("son") >= 0
                    || model.toLowerCase().indexOf("nok") >= 0) {
                AppController.getInstance().stringTable.setValue("-6", 3);
                AppController.getInstance().stringTable.setValue("-7", 4);
                showIntro = false;
            } else {
                showIntro = true;
            }
        } else {
            showIntro = false;
        }
    }

    protected final void paint(Graphics g) {
        setFullScreenMode(true);
        String[] wrappedStep;
        int i;
        String[] wrappedText;
        int topY;
        if (!showIntro) {
            // Step 3 marks the app as first-run and draws its background centred. Any failure to
            // load or draw the image is swallowed, which leaves the plain fill.
            if (step == 3) {
                AppController.getInstance().isFirstRun = true;
                g.setColor(14212843);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setFont(AppController.getInstance().getBoldFont());
                g.setColor(16089632);
                try {
                    image = AppController.getInstance().loadBackgroundImage(step);
                    // Centres the image, for example on a 240-pixel-wide screen with a 200-pixel
                    // image: x = (240 - 200) / 2 = 20.
                    g.drawImage(image, (getWidth() - image.getWidth()) / 2,
                            (getHeight() - image.getHeight()) / 2, 0);                    
                } catch (Exception e) {
                    
                }
            } else {
                g.setColor(14870256);
                g.fillRect(0, 0, getWidth(), getHeight());
                image = AppController.getInstance().loadBackgroundImage(step);
                // A null or failed image is caught here, so only the fill is shown.
                try {
                    g.drawImage(image, (getWidth() - image.getWidth()) / 2,
                            (getHeight() - image.getHeight()) / 2, 0);
                } catch (Exception e) {
                }

                // Static flag read from the controller; while it is set, a waiting message is
                // centred at y 100 over the image.
                if (AppController.isRestarting) {
                    g.setFont(AppController.getInstance().getBoldFont());
                    g.setColor(0);
                    TextUtil
                            .drawText(
                                    "Welcome back, Please wait...",
                                    (getWidth() - g.getFont().stringWidth(
                                            "Welcome back, Please wait...")) / 2,
                                    100, g);
                }
            }
        } else {
            AppController.drawBackground(g);
            // For example, a screen height of 320 and a frame height of 30 give bottomY = 290. The
            // arrow and the soft-key labels are placed relative to this value.
            bottomY = getHeight()
                    - AppController.getInstance().getButtonFrame(false).getHeight();
            // The intro is wrapped once to the screen width minus 10 and is shared by both step
            // screens.
            wrappedText = TextUtil
                    .wrapText(introText, AppController.getInstance().getPlainFont(),
                            getWidth() - 10);
            // An empty slot 3 means the menu key has not been pressed yet, so step 1 is shown.
            if (AppController.getInstance().stringTable.getValue(3).equals(
                    "")) {
                topY = 40;

                g.setFont(AppController.getInstance().getBoldFont());
                g.setColor(0);
                TextUtil.drawText("Key Wizard", 5, topY, g);
                // Each line moves topY down by the font height plus a gap. With a 16-pixel font
                // the title sits at y 40 and the intro starts at 40 + 16 + 15 = 71.
                topY = topY + g.getFont().getHeight() + 15;

                g.setFont(AppController.getInstance().getPlainFont());
                g.setColor(0);
                for (i = 0; i < wrappedText.length; i++) {
                    TextUtil.drawText(wrappedText[i], 3, topY, g);
                    topY = topY + g.getFont().getHeight() + 5;
                }
                topY += 10;
                g.setFont(AppController.getInstance().getBoldFont());
                g.setColor(0);
                wrappedStep = TextUtil.wrapText(step1Text, AppController.getInstance()
                        .getBoldFont(), getWidth() - 10);
                for (i = 0; i < wrappedStep.length; i++) {
                    TextUtil.drawText(wrappedStep[i], 3, topY, g);
                    topY = topY + g.getFont().getHeight() + 5;
                }
                if (errorText != null) {
                    // The error line is drawn 10 pixels below the last step line.
                    TextUtil.drawText(errorText, 3, topY + 10, g);
                }
                // The arrow sits 10 pixels from the left edge and 3 pixels above the frame,
                // pointing at the left soft key that step 1 asks for.
                g.drawImage(AppController.getInstance().getArrowImage(), 10, bottomY
                        - AppController.getInstance().getArrowImage().getHeight() - 3, 0);
                drawSoftKeys("Menu", "Back", bottomY, g);
            } else if (AppController.getInstance().stringTable.getValue(4)
                    .equals("")) {
                topY = 40;
                g.setFont(AppController.getInstance().getBoldFont());
                g.setColor(0);
                TextUtil.drawText("Key Wizard", 5, topY, g);
                topY = topY + g.getFont().getHeight() + 15;

                g.setFont(AppController.getInstance().getPlainFont());
                g.setColor(0);
                for (i = 0; i < wrappedText.length; i++) {
                    TextUtil.drawText(wrappedText[i], 3, topY, g);
                    topY = topY + g.getFont().getHeight() + 5;
                }
                topY += 10;

                wrappedStep = TextUtil.wrapText(step2Text, AppController.getInstance()
                        .getBoldFont(), getWidth() - 10);
                g.setFont(AppController.getInstance().getBoldFont());
                g.setColor(0);
                for (i = 0; i < wrappedStep.length; i++) {
                    TextUtil.drawText(wrappedStep[i], 3, topY, g);
                    topY = topY + g.getFont().getHeight() + 5;
                }
                if (errorText != null) {
                    TextUtil.drawText(errorText, 3, topY + 10, g);
                }
                // The arrow sits 20 pixels from the right edge, pointing at the right soft key
                // that step 2 asks for.
                g.drawImage(AppController.getInstance().getArrowImage(), getWidth() - 20,
                        bottomY - AppController.getInstance().getArrowImage().getHeight() - 3,
                        0);
                drawSoftKeys("Menu", "Back", bottomY, g);
            } else {
                // Show hint
                topY = 40;

                // Both keys are known: the intro is replaced by the hint, and only the right "Ok"
                // label is drawn.
                wrappedText = TextUtil.wrapText(hintText, AppController.getInstance()
                        .getPlainFont(), getWidth() - 10);
                g.setFont(AppController.getInstance().getPlainFont());
                g.setColor(0);
                for (i = 0; i < wrappedText.length; i++) {
                    TextUtil.drawText(wrappedText[i], 3, topY, g);
                    topY = topY + g.getFont().getHeight() + 5;
                }
                drawSoftKeys(null, "Ok", bottomY, g);

                // Clearing showIntro makes the next paint draw the background-image screen.
                // keyPressed still waits for the back key.
                showIntro = false;
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        // A repeat of the saved menu key is dropped, so the back key must differ from the menu
        // key.
        if (lastKey == keyCode) {
            return;
        }
        errorText = null;
        if (lastKey != keyCode) {
            String keyCodeStr = Integer.toString(keyCode);
            String presentBack = AppController.getInstance().stringTable
                    .getValue(4);
            String presentMenu = AppController.getInstance().stringTable
                    .getValue(3);
            // Slots are filled in order: the first new key becomes the menu key and the next
            // becomes the back key.
            if (presentMenu.equals("")) {
                // This is Menu key
                lastKey = keyCode;
                AppController.getInstance().stringTable.setValue(keyCodeStr,
                        3);
                // serviceRepaints forces the next wizard screen to be drawn before this handler
                // returns.
                this.repaint();
                this.serviceRepaints();

            } else if (presentBack.equals("")) {
                AppController.getInstance().stringTable.setValue(keyCodeStr,
                        4);
                this.repaint();
                this.serviceRepaints();

            } else {
                // With both slots set, only the stored back key leaves the wizard; any other key
                // does nothing.
                if (keyCodeStr.equals(presentBack)) {
                    AppController.getInstance().midlet.drawSplashes();
                } 
            }
        } else {
            // If the same key is pressed.
            errorText = "Wrong kp .";
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Draws the soft-key frames at the bottom corners. Each label is centred in a 50-pixel band
     * and drawn 5 pixels below y.
     */
    private void drawSoftKeys(String leftTitle, String rightTitle, int y,
            Graphics g) {
        g.setFont(AppController.getInstance().getBoldFont());
        g.setColor(0);
        if (leftTitle != null) {
            g.drawImage(AppController.getInstance().getButtonFrame(false), 0,
                    getHeight() - AppController.getInstance().getButtonOverImage().getHeight(), 0);
            // Centres the label in the left 50 pixels. For example, a 30-pixel label starts at (50
            // - 30) / 2 = 10.
            TextUtil.drawText(leftTitle, (50 - g.getFont().stringWidth(
                    leftTitle)) / 2, y + 5, g);
        }
        if (rightTitle != null) {
            g.drawImage(AppController.getInstance().getButtonFrame(false),
                    getWidth() - AppController.getInstance().getButtonFrame(false).getWidth(),
                    getHeight() - AppController.getInstance().getButtonOverImage().getHeight(), 0);
            // Centres the label in the right 50 pixels. On a 240-pixel screen a 30-pixel label
            // starts at 240 - 50 + 10 = 200.
            TextUtil.drawText(rightTitle, getWidth()
                    - 50
                    + ((50 - g.getFont().stringWidth(rightTitle)) / 2), y + 5, g);
        }
    }

    /**
     * Drops the cached image reference; paint reloads the image on its next call.
     */
    public final void clearImage() {
        image = null;
    }

    
}
