package unnamed;

import com.rennevan.autumn.main.AppController;
import com.rennevan.autumn.main.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
    private byte selectedIndex2 = 0;
    private byte itemCount = 7;
    private byte optionIndex = 0;
    private Caption[] items = new Caption[itemCount];
    public ListScroller scroller = null;
    private String[] menuOptions = null;

    private int itemHeight = 0;

    public MainMenuScreen() {
        this.title = "Main Screen";

        if (AppController.getInstance().getDeviceModel().toLowerCase().indexOf("son") >= 0 || AppController.getInstance().getDeviceModel().toLowerCase().indexOf("nok") >= 0) {

            this.menuOptions = new String[]{"Open", "Setting", "FeedBack", "My Profile", "About", "Privacy Policy"};
        } else {
            this.menuOptions = new String[]{"Open", "Setting", "FeedBack", "My Profile", "About", "Privacy Policy", "Key Setup"};
        }

        Caption captionCurrentMatch = new Caption(this, "Current Matches", null);
        Caption captionRecentMatch = new Caption(this, "Recent Matches", null);
        Caption captionSchedule = new Caption(this, "Schedule", null);
        Caption captionResult = new Caption(this, "Results", null);
        Caption captionCricketGenius = new Caption(this, "Cricket Genius", null);
        Caption captionDownloads = new Caption(this, "Downloads", null);
        Caption captionHelp = new Caption(this, "Help", null);

        this.items[0] = captionCurrentMatch;
        this.items[1] = captionRecentMatch;
        this.items[2] = captionSchedule;
        this.items[3] = captionResult;
        this.items[4] = captionCricketGenius;
        this.items[5] = captionDownloads;
        this.items[6] = captionHelp;
        this.itemHeight = AppController.getInstance().getBoldFont().getHeight() + (3 * 2);
    }

    public final void showSoftKeys() {
        if (AppController.getInstance().hasNetwork) {
            AppController.getInstance().canvas.setSoftKeys("Select", "Cancel", true);
        } else {
            AppController.getInstance().canvas.setSoftKeys("Menu", "Exit", true);
        }

    }

    protected final void onKeyPressed(int keyCode) {
        if (AppController.getInstance().canvas.popupOpen || AppController.getInstance().getFavoritesForm().busy || this.needsRepaint) {
            return;
        }
        switch (AppController.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                if (AppController.getInstance().hasNetwork == false && this.selectedIndex2 > 0) {
                    this.selectedIndex2 = (byte) (this.selectedIndex2 - 1);
                    if (this.selectedIndex2 < this.scroller.firstIndex) {
                        this.scroller.scrollUp();
                    }
                } else if (this.optionIndex > 0) {
                    this.optionIndex = (byte) (optionIndex - 1);
                }
                break;
            case Canvas.DOWN:
                if (AppController.getInstance().hasNetwork == false) {

                    if (this.selectedIndex2 < this.items.length - 1) {
                        this.selectedIndex2 = (byte) (this.selectedIndex2 + 1);
                        if (this.selectedIndex2 >= this.scroller.endIndex && this.scroller.scrollable) {
                            if (this.selectedIndex2 >= this.scroller.endIndex - 1) {
                                this.scroller.scrollDown();
                            }
                        }
                    }
                } else {
                    if (this.optionIndex < this.menuOptions.length - 1) {
                        this.optionIndex = (byte) (this.optionIndex + 1);
                    }
                }
                break;
            case Canvas.FIRE:
                performSelectedAction();
                break;
        }
        requestRepaint();
    }

    private void requestRepaint() {
        this.needsRepaint = true;
        getOwner().goBack();
    }

    private void performSelectedAction() {

        if (AppController.getInstance().hasNetwork) {
            AppController.getInstance().hasNetwork = false;
            switch (this.optionIndex) {
                case 0:
                    runAction(this.selectedIndex2);
                    break;
                case 1:
                    if (AppController.getInstance().stringTable.getString(18).equals("no")) {
                        AppController.getInstance().stringTable.setString("", 18);
                    }
                    openPreferences();
                    return;
                case 2:
                    AppController.getInstance().hasNetwork = false;
                    AppController.getInstance().canvas.showScreen(AppController.getInstance().getNetworkClient());
                    requestRepaint();
                    return;
                case 3:
                    AppController.getInstance().dataSet = null;
                    AppController.getInstance().hasNetwork = false;
                    this.needsRepaint = true;
                    this.selectedIndex2 = 0;
                    getOwner().goBack();

                    if (AppController.getInstance().stringTable.getString(12).equals("")) {
                        AppController.getInstance().loadDataSet().title = "Login";
                    } else {
                        AppController.getInstance().loadDataSet().title = "Profile";
                    }
                    AppController.getInstance().canvas.showScreen(AppController.getInstance().loadDataSet());


                    break;
                case 4:
                    AppController.getInstance().hasNetwork = false;
                    AppController.getInstance().showAbout();
                    return;
                case 5:
                    AppController.getInstance().hasNetwork = false;
                    this.requestRepaint();
                    try {
                        MainMidlet.performPlateformRequest("http://www.vendor.example/privacy.php");
                        return;
                    } catch (Exception ex) {
                    }
                    AppController.getInstance().midlet.repaintScreen();
                    return;
                case 6: {
                    AppController.getInstance().stringTable.setString("", 4);
                    AppController.getInstance().stringTable.setString("", 3);
                    AppController.getInstance().settingsForm = null;
                    AppController.getInstance().display.setCurrent(AppController.getInstance().getSettingsForm());
                    AppController.getInstance().canvas.goBack();
                }
                return;
            }
        } else {
            runAction(this.selectedIndex2);
        }
    }

    protected final Image paintImage(Graphics graphics) {
        try {
            if (this.needsRepaint) {
                if (this.scroller == null) {
                    int mainArea = getContentHeight() - 2;
                    this.scroller = new ListScroller(this.itemCount, mainArea, mainArea / (this.itemHeight + 2));
                }

                AppController.drawBackground(graphics);
                int startY = 2;
                for (int i = this.scroller.firstIndex; i < this.scroller.endIndex; i++) {
                    graphics.setFont(AppController.getInstance().getBoldFont());
                    if (i == this.selectedIndex2) {
                        graphics.setFont(AppController.getInstance().getBoldFont());
                        AppController.getInstance().drawHighlightRect(graphics, 1, startY, getContentWidth() - (1), this.itemHeight);
                    } else {
                        AppController.getInstance().drawBackgroundRect(graphics, 1, startY, getContentWidth() - (1), this.itemHeight);
                    }
                    // Item Text
                    TextUtil.drawText(this.items[i].text, 3 + 2, startY + (this.itemHeight - graphics.getFont().getHeight()) / 2, graphics);
                    startY = startY + this.itemHeight + 2;
                }
                this.needsRepaint = false;
            }
            if (this.scroller.scrollable) {
                AppController.getInstance().drawTiledScroll(graphics, getContentWidth() - (4), 0, this.scroller.scrollBarWidth, this.scroller.scrollBarHeight, this.scroller.scrollBarTile);
            }
        } catch (Exception ex) {
        }
        return AppController.getInstance().canvas.backBuffer;

    }

    protected final void onCommand(String command) {
        if (command.equals("Exit")) {
            AppController.getInstance().isLocked = true;
            AppController.getInstance().getCalendarForm().show(6, "GPRS used", new StringBuffer().append(AppController.getInstance().getTransferStats()).append("\n Are you sure you want to exit?").toString(), true);
            return;
        } else if (command.equals("Yes") && AppController.getInstance().isLocked) {
            MainMidlet.exit();
            return;
        } else if (command.equals("No") && AppController.getInstance().isLocked) {
            AppController.getInstance().canvas.popupOpen = false;
            AppController.getInstance().isLocked = false;
            showSoftKeys();
            getOwner().goBack();
            return;
        } else if (command.equals("Menu")) {
            this.optionIndex = 0;
            AppController.getInstance().hasNetwork = true;
            getOwner().goBack();
            return;
        } else if (command.equals("Select")) {
            performSelectedAction();
            requestRepaint();
            return;
        } else if (command.equals("Cancel")) {
            if (AppController.getInstance().canvas.popupOpen) {
                AppController.getInstance().canvas.popupOpen = false;
                this.needsRepaint = true;
            } else if (AppController.getInstance().hasNetwork) {
                AppController.getInstance().hasNetwork = false;
                this.needsRepaint = true;
            } else {
                if (AppController.getInstance().getMatchesForm().loader != null) {
                    AppController.getInstance().getMatchesForm().loader.running = false;
                    AppController.getInstance().getMatchesForm().loader = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                if (AppController.getInstance().getCommentForm().loader != null) {
                    AppController.getInstance().getCommentForm().loader.running = false;
                    AppController.getInstance().getCommentForm().loader = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                if (AppController.getInstance().getSeriesForm().loader != null) {
                    AppController.getInstance().getSeriesForm().loader.running = false;
                    AppController.getInstance().getSeriesForm().loader = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                if (AppController.getInstance().getTeamForm().loader != null) {
                    AppController.getInstance().getTeamForm().loader.running = false;
                    AppController.getInstance().getTeamForm().loader = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                AppController.getInstance().getFavoritesForm().reset();
            }
            showSoftKeys();
            getOwner().goBack();
            return;
        } else if (command.equals("Detail")) {
            FeedbackForm feedbackForm = new FeedbackForm();
            AppController.getInstance().display.setCurrent(feedbackForm.buildForm());
            return;
        } else {
            AppController.getInstance().canvas.dispatchCommand(command);
            return;
        }
    }

    public static void openPreferences() {
        AppController.getInstance().hasNetwork = false;
        AppController.getInstance().getInfoForm().title = "my preferences";
        AppController.getInstance().canvas.showScreen(AppController.getInstance().getInfoForm());
    }

    private void runAction(byte index2) {
        switch (index2) {
            case 0:
                RequestSender.fetchCurrentMatches(AppController.getInstance().getMatchesForm(), 0L);
                return;
            case 1:
                AppController.getInstance().getTeamForm().returnScreen = this;
                RequestSender.fetchRecentMatches(AppController.getInstance().getTeamForm());

                return;
            case 2:
                String userEmail = AppController.getInstance().stringTable.getString(18);
                if (AppController.getInstance().getCommentForm().comments != null && AppController.getInstance().getCommentForm().commentList != null) {
                    String flag = AppController.getInstance().stringTable.getString(29);
                    if (flag != null && !flag.equals("")) {
                        if (flag.equals("0")) {
                            AppController.getInstance().getCommentForm().commentMode = 1;
                        } else {
                            AppController.getInstance().getCommentForm().commentMode = 0;
                        }
                    } else {
                        AppController.getInstance().getCommentForm().commentMode = 1;
                    }
                    AppController.getInstance().canvas.showScreen(AppController.getInstance().getCommentForm());
                    return;
                }
                if (userEmail.equals("") || userEmail.equals("n")) {

                    AppController.getInstance().stringTable.setString("y", 22);
                    AppController.getInstance().getCommentForm().commentMode = 1;
                    RequestSender.fetchSchedule(AppController.getInstance().getCommentForm());
                } else {
                    AppController.getInstance().getCommentForm().commentMode = 0;
                    RequestSender.fetchSchedule(AppController.getInstance().getCommentForm());
                }
                return;
            case 3:
                RequestSender.fetchResults(AppController.getInstance().getSeriesForm());

                return;
            case 4:
                if (!AppController.getInstance().stringTable.getString(27).equals("") && AppController.getInstance().stringTable.getString(27) != null) {
                    AppController.getInstance().canvas.showScreen(AppController.getInstance().getLoadingForm());
                } else {
                    AppController.getInstance().getInfoForm().setMessage(AppController.getInstance().geniusMessage);
                    AppController.getInstance().stringTable.setString("y", 27);
                    AppController.getInstance().isFirstRun = true;
                    AppController.getInstance().canvas.showScreen(AppController.getInstance().getInfoForm());
                }
                return;
            case 5:
                RequestSender.fetchDownloads(AppController.getInstance().getPredictionForm());
                return;
            case 6:
                AppController.getInstance().hasNetwork = false;
                this.requestRepaint();
                try {
                    StringBuffer buffer = (new StringBuffer()).append("http://wap.product.example/help.php?ver=");
                    buffer.append(AppController.getInstance().getAppVersion());
                    buffer.append("&telco=");
                    AppController appController = AppController.getInstance();
                    MainMidlet.performPlateformRequest(buffer.append(appController.getVendorCode()).toString());
                    return;
                } catch (Exception ex) {
                }
                AppController.getInstance().midlet.repaintScreen();
                return;
        }
    }

    public final void paint(Graphics g) {

        if (AppController.getInstance().hasNetwork) {
            AppController.getInstance().drawMenu(g, this.menuOptions, getSelectedIndex(), this.optionIndex);
        }
    }
}
