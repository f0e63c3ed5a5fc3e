/*
 * Shows three check rows, toggled with Fire, that are loaded from prefs 21 to 23 and written back
 * as "1" or "0" on Next or Save. While pref 26 is empty the screen is part of the first-run setup
 * and offers Next and Skip; afterwards it offers Save and Back. After a save, control passes to
 * the registration InfoScreen, which is either shown (vibration on) or handed the command
 * directly.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Alert preferences: sound, vibration and backlight flash on match alerts (prefs 21, 22, 23)
public final class RulesScreen extends BaseScreen {
    // The screen to go back to (live list, live score or settings)
    public BaseScreen returnScreen = null;
    private final String[] options = {"Sound", "Vibration", "Flash Light"};
    private final boolean[] checked = new boolean[3];
    private int selectedOption = 0;

    public RulesScreen() {
        for (int i = 0; i < 3; i++) {
            // Only the exact string "1" counts as checked, so unset prefs ("" or null) start
            // unchecked; option i maps to pref 21 + i.
            checked[i] = "1".equals(AppContext.getInstance().prefs.getValue(21 + i));
        }
    }

    private boolean inWizard() {
        // Skip sets pref 26 to "1"; empty or null means the first-run setup is still going on.
        String done = AppContext.getInstance().prefs.getValue(26);
        return done == null || done.equals("");
    }

    public final void initCommands() {
        if (inWizard()) {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().nextCommand, AppContext.getInstance().skipCommand, true);
        } else {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().saveCommand, AppContext.getInstance().backCommand, true);
        }
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (AppContext.getInstance().mainCanvas.popupVisible) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                if (selectedOption > 0) {
                    selectedOption--;
                }
                break;
            case Canvas.DOWN:
                if (selectedOption < options.length - 1) {
                    selectedOption++;
                }
                break;
            case Canvas.FIRE:
                checked[selectedOption] = !checked[selectedOption];
                break;
        }
        // Set for every key, even one that changed nothing, so the next render repaints.
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        AppContext app = AppContext.getInstance();
        InfoScreen info = app.getRegistrationScreen();
        if (command == app.nextCommand || command == app.saveCommand) {
            for (int i = 0; i < 3; i++) {
                app.prefs.setValue(checked[i] ? "1" : "0", 21 + i);
            }
            info.setSourceScreen(this);
            if (checked[1]) {
                // vibration chosen: explain it first
                app.mainCanvas.showScreen(info, 0, app.getImageCache().getHeaderImage().getHeight());
            } else {
                // Without vibration the info screen is not shown: it gets Next during setup and OK
                // otherwise, as if it had been confirmed.
                info.handleCommand(command == app.nextCommand ? app.nextCommand : app.okCommand);
            }
        } else if (command == app.backCommand) {
            info.setSourceScreen(this);
            // Back saves nothing: checks toggled so far stay only in this screen's array, and the
            // info screen is sent OK.
            info.handleCommand(app.okCommand);
        } else if (command == app.skipCommand) {
            // Skip leaves prefs 21 to 23 as they were and marks setup done, so later visits offer
            // Save and Back.
            app.prefs.setValue("1", 26);
            app.showMenu();
        } else {
            app.mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw) {
            ImageCache images = AppContext.getInstance().getImageCache();
            g.setColor(0x460101);
            g.fillRect(0, 0, getWidth(), getHeight());
            int y = 1;
            for (int i = 0; i < options.length; i++) {
                Image row = i == selectedOption ? images.getMainMenuSelected() : images.getMainMenuNormal();
                g.drawImage(row, 0, y, 0);
                BitmapFont.current = i == selectedOption ? AppContext.getInstance().getTitleFont() : AppContext.getInstance().getSmallFont();
                BitmapFont.current.setRow(i == selectedOption ? 0 : 1);
                // Text is centred in the row image: with a 20-px row and a 10-px font, y + (20 -
                // 10) / 2 + 1 = y + 6.
                TextUtil.drawText(options[i], 22, y + (row.getHeight() - BitmapFont.current.getCharHeight()) / 2 + 1, g);
                // two 12-px frames: left checked, right unchecked
                g.setClip(5, y + 3, 12, images.getCheckBox().getHeight());
                // At x -7 the image starts 12 px left of x 5, so the clip shows its pixels 12 to
                // 23.
                g.drawImage(images.getCheckBox(), checked[i] ? 5 : -7, y + 3, 0);
                // The full clip is restored so the next row image and text are not cut to the box.
                g.setClip(0, 0, getWidth(), getHeight());
                y += row.getHeight() + 1;
            }
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }
}
