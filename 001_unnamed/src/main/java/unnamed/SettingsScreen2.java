package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class SettingsScreen2 extends BaseScreen {
    private String[] options;
    private int selectedOption;
    private int[] optionChecked;
    private String selectedValue;
    private boolean savePending;

    public SettingsScreen2() {
        this.options = new String[]{"Local Time", "GMT"};
        this.selectedOption = 0;
        this.optionChecked = new int[]{0, 0};
        this.selectedValue = null;
        this.savePending = false;
        String savedValue;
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
        if ((welcomed = AppContext.getInstance().prefs.getValue(26)) != null && !welcomed.equals("")) {
            AppContext.getInstance().mainCanvas.navigate(AppContext.getInstance().saveCommand, AppContext.getInstance().backCommand, true);
        } else {
            AppContext.getInstance().mainCanvas.navigate(AppContext.getInstance().nextCommand, AppContext.getInstance().skipCommand, true);
        }
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKeyAction(int keyCode) {
        if (!AppContext.getInstance().mainCanvas.inputLocked
                && !AppContext.getInstance().getDialogScreen().running && !this.needsRedraw) {
            boolean redraw = false;
            switch (this.getMainCanvas().getGameAction(keyCode)) {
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
                this.getMainCanvas().getScreenWidth();
            }
        }
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(br command) {
        if (command == AppContext.getInstance().saveCommand) {
            this.saveSelection();
            AppContext.getInstance().getMenuCodes().showAlert(5, "Success",
                    "Your prefrences have been saved.", true);
            AppContext.getInstance().mainCanvas.navigate(AppContext.getInstance().getVideoScreen(), 0,
                    AppContext.getInstance().getImageCache().getTitleBarImage().getHeight());
        } else if (command == AppContext.getInstance().backCommand) {
            AppContext.getInstance().summaryScreen = null;
            AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
            AppContext.getInstance().mainCanvas.navigate(AppContext.getInstance().getVideoScreen(), 0,
                    AppContext.getInstance().getImageCache().getTitleBarImage().getHeight());
        } else if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().mainCanvas.inputLocked = false;
            if (this.savePending) {
                this.savePending = false;
                AppContext.getInstance().mainCanvas.navigate(AppContext.getInstance().getRulesScreen(), 0,
                        AppContext.getInstance().getImageCache().getTitleBarImage().getHeight());
            }
            this.needsRedraw = true;
            this.getMainCanvas().getScreenWidth();
        } else if (command == AppContext.getInstance().skipCommand) {
            AppContext.getInstance().prefs.setValue("1", 26);
            AppContext.getInstance().showMenu();
        } else if (command == AppContext.getInstance().nextCommand) {
            this.saveSelection();
            this.savePending = true;
            AppContext.getInstance().getMenuCodes().showAlert(5, "Success",
                    "Your prefrences have been saved.", true);
        } else {
            AppContext.getInstance().mainCanvas.onCommand(command);
        }
    }

    protected final Image paintRows(Graphics g) {
        AppContext.getInstance().taskQueue.clear();
        if (this.needsRedraw) {
            int drawY = 1;
            g.setColor(4587777);
            g.fillRect(0, 0, this.getScreenWidth(), this.getScreenHeight());
            Image splashImg = AppContext.getInstance().getImageCache().getSplashImage();
            g.drawImage(splashImg, (this.getScreenWidth() - splashImg.getWidth()) / 2,
                    (this.getScreenHeight() - splashImg.getHeight()) / 2, 0);
            for (int i = 0; i < this.options.length; ++i) {
                if (i == this.selectedOption) {
                    BitmapFont.current = BitmapFont.getTahomaBoldFont();
                    BitmapFont.current.setRow(0);
                    g.drawImage(AppContext.getInstance().getImageCache().getSelectionImage(), 0, drawY, 0);
                    TextUtil.drawText(this.options[i],
                            5 + AppContext.getInstance().getImageCache().getArrowImage().getWidth(),
                            drawY
                                    + (AppContext.getInstance().getImageCache().getSelectionImage().getHeight()
                                    - BitmapFont.current.getCharHeight()) / 2
                                    + 1, g);
                } else {
                    BitmapFont.current = BitmapFont.getTahomaNormalFont();
                    BitmapFont.current.setRow(1);
                    g.drawImage(AppContext.getInstance().getImageCache().getRowImage(), 0, drawY, 0);
                    TextUtil.drawText(this.options[i],
                            5 + AppContext.getInstance().getImageCache().getArrowImage().getWidth(),
                            drawY
                                    + (AppContext.getInstance().getImageCache().getSelectionImage().getHeight()
                                    - BitmapFont.current.getCharHeight()) / 2
                                    + 1, g);
                }
                if (this.optionChecked[i] == 1) {
                    g.setClip(5, drawY + 1, 12, AppContext.getInstance().getImageCache().getArrowImage().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getArrowImage(), 5, drawY + 3, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(),
                            AppContext.getInstance().mainCanvas.getHeight());
                } else {
                    g.setClip(5, drawY + 3, 12, AppContext.getInstance().getImageCache().getArrowImage().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getArrowImage(), -7, drawY + 3, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(),
                            AppContext.getInstance().mainCanvas.getHeight());
                }
                drawY += AppContext.getInstance().getImageCache().getSelectionImage().getHeight() + 1;
            }
            this.needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    private void saveSelection() {
        AppContext.getInstance().prefs.setValue(this.selectedValue, 20);
    }
}
