/*
 * Lets the user choose between local time and GMT, stored under preference key 20 as "0" or "1".
 * The constructor loads the stored choice. Up and down move the highlight, the fire key checks the
 * highlighted option, and a command writes the choice. Preference 26 picks the flow. When it is
 * set, Save and Back return to the video screen. When it is empty, Next saves and waits for OK on
 * the confirmation before opening the rules screen, while Skip sets 26 and opens the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class TimeZoneScreen extends BaseScreen {
    private String[] options;
    /**
     * Index of the highlighted row, moved by up and down; it is separate from which option is
     * checked.
     */
    private int selectedOption;
    /**
     * Holds 1 at the checked option's index and 0 elsewhere; exactly one entry is 1 after
     * construction and after each fire key.
     */
    private int[] optionChecked;
    /**
     * The choice as written to preference 20: the checked index as "0" or "1".
     */
    private String selectedValue;
    /**
     * Set by Next so that dismissing the following confirmation with OK moves on to the rules
     * screen.
     */
    private boolean savePending;

    public TimeZoneScreen() {
        this.options = new String[]{"Local Time", "GMT"};
        this.selectedOption = 0;
        this.optionChecked = new int[]{0, 0};
        this.selectedValue = null;
        this.savePending = false;
        String savedValue;
        // Any stored non-empty value other than "0" counts as GMT. With no value, Local Time is
        // checked and "0" is written, so the preference exists afterwards.
        if ((savedValue = AppContext.getInstance().prefs.getValue(20)) != null
                && !savedValue.equals("")) {
            if (savedValue.equals("0")) {
                this.optionChecked[0] = 1;
                this.selectedValue = "0";
            } else {
                this.optionChecked[1] = 1;
                this.selectedValue = "1";
            }
        } else {
            this.optionChecked[0] = 1;
            AppContext.getInstance().prefs.setValue("0", 20);
            this.selectedValue = "0";
        }
    }

    public final void initCommands() {
        String welcomed;
        // A non-empty preference 26 means the first-run flow was finished or skipped, so Save and
        // Back are offered instead of Next and Skip.
        if ((welcomed = AppContext.getInstance().prefs.getValue(26)) != null && !welcomed.equals("")) {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().saveCommand, AppContext.getInstance().backCommand, true);
        } else {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().nextCommand, AppContext.getInstance().skipCommand, true);
        }
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (!AppContext.getInstance().mainCanvas.popupVisible
                && !AppContext.getInstance().getDialogScreen().running && !this.needsRedraw) {
            boolean redraw = false;
            switch (this.getCanvas().getGameAction(keyCode)) {
                case 1:
                    if (this.selectedOption > 0) {
                        --this.selectedOption;
                        redraw = true;
                    }
                    break;
                case 6:
                    if (this.selectedOption < this.options.length - 1) {
                        ++this.selectedOption;
                        redraw = true;
                    }
                    break;
                // Fire checks the highlighted option and unchecks the other; it asks for a redraw
                // even when that option was already checked.
                case 8:
                    if (this.optionChecked[this.selectedOption] != 1) {
                        this.optionChecked[0] = 0;
                        this.optionChecked[1] = 0;
                        this.optionChecked[this.selectedOption] = 1;
                        this.selectedValue = Integer.toString(this.selectedOption);
                    }
                    redraw = true;
            }
            if (redraw) {
                this.needsRedraw = true;
                this.getCanvas().refresh();
            }
        }
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().saveCommand) {
            this.saveSelection();
            AppContext.getInstance().getMenuCodes().show(5, "Success",
                    "Your prefrences have been saved.", true);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getVideoScreen(), 0,
                    AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else if (command == AppContext.getInstance().backCommand) {
            // Back leaves without saving and drops AppContext's reference, so the next visit
            // rebuilds from the stored preference.
            AppContext.getInstance().timeZoneScreen = null;
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getVideoScreen(), 0,
                    AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else if (command == AppContext.getInstance().okCommand) {
            // OK dismisses the popup; after Next it continues to the rules screen, otherwise it
            // only repaints.
            AppContext.getInstance().mainCanvas.popupVisible = false;
            if (this.savePending) {
                this.savePending = false;
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRulesScreen(), 0,
                        AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            }
            this.needsRedraw = true;
            this.getCanvas().refresh();
        } else if (command == AppContext.getInstance().skipCommand) {
            // Skip marks the first-run flow as done without writing the time zone; the constructor
            // already stored a default if none existed.
            AppContext.getInstance().prefs.setValue("1", 26);
            AppContext.getInstance().showMenu();
        } else if (command == AppContext.getInstance().nextCommand) {
            // Next saves at once, and the screen change waits for OK on the confirmation popup.
            this.saveSelection();
            this.savePending = true;
            AppContext.getInstance().getMenuCodes().show(5, "Success",
                    "Your prefrences have been saved.", true);
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        // The task queue is cleared on every call, even when nothing is repainted.
        AppContext.getInstance().taskQueue.clear();
        if (this.needsRedraw) {
            int drawY = 1;
            g.setColor(4587777);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            Image splashImg = AppContext.getInstance().getImageCache().getBackground();
            g.drawImage(splashImg, (this.getWidth() - splashImg.getWidth()) / 2,
                    (this.getHeight() - splashImg.getHeight()) / 2, 0);
            for (int i = 0; i < this.options.length; ++i) {
                if (i == this.selectedOption) {
                    BitmapFont.current = BitmapFont.getTahomaBoldFont();
                    BitmapFont.current.setRow(0);
                    g.drawImage(AppContext.getInstance().getImageCache().getMainMenuSelected(), 0, drawY, 0);
                    // Text starts 5 pixels past the check box width and is centered in the row:
                    // with 25-pixel rows and 11-pixel characters it sits (25-11)/2+1 = 8 pixels
                    // down.
                    TextUtil.drawText(this.options[i],
                            5 + AppContext.getInstance().getImageCache().getCheckBox().getWidth(),
                            drawY
                                    + (AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight()
                                    - BitmapFont.current.getCharHeight()) / 2
                                    + 1, g);
                } else {
                    BitmapFont.current = BitmapFont.getTahomaNormalFont();
                    BitmapFont.current.setRow(1);
                    g.drawImage(AppContext.getInstance().getImageCache().getMainMenuNormal(), 0, drawY, 0);
                    TextUtil.drawText(this.options[i],
                            5 + AppContext.getInstance().getImageCache().getCheckBox().getWidth(),
                            drawY
                                    + (AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight()
                                    - BitmapFont.current.getCharHeight()) / 2
                                    + 1, g);
                }
                // The check box image is drawn through a 12-pixel-wide clip at x 5. Checked shows
                // its columns 0 to 11, while unchecked moves it to x -7 to show columns 12 to 23.
                // Each branch resets the clip to the whole canvas so later drawing is not cut.
                if (this.optionChecked[i] == 1) {
                    g.setClip(5, drawY + 1, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), 5, drawY + 3, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(),
                            AppContext.getInstance().mainCanvas.getHeight());
                } else {
                    g.setClip(5, drawY + 3, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), -7, drawY + 3, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(),
                            AppContext.getInstance().mainCanvas.getHeight());
                }
                drawY += AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight() + 1;
            }
            this.needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    /**
     * Writes selectedValue to preference 20; Save and Next both call it.
     */
    private void saveSelection() {
        AppContext.getInstance().prefs.setValue(this.selectedValue, 20);
    }
}
