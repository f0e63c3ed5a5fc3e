/*
 * Shows the live score of one match and a menu that leads to the full scorecard, either team's
 * squad, bowling or batting graphs, or home. Reply text reaches onMessage, is split on "@" into an
 * ItemList, and getImage reads that list by fixed positions to draw the score, two batsman rows
 * and up to two bowler rows into one reused off-screen image. The image is rebuilt only while
 * needsRedraw is set. Keys and commands change shared UiResources flags such as ready (menu shown)
 * and dialogOpen, stop any RequestThread passed in through onEvent, and ask StatReporter to load
 * the target screen. goBack picks soft keys from the same flags.
 */
package com.rennevan.autumn.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.data.DetailPanel;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;
import com.rennevan.autumn.net.StatReporter;

/**
 * selectedIndex counts rows of the menu as drawn, and itemCount is the length of that menu. Both
 * move together, and the navigation code keeps selectedIndex within 0..itemCount-1.
 */
public class LiveScoreScreen extends GraphScreenBase implements Listener {

    /**
     * Positions in the six-entry menu. The four-entry menu is mapped onto these before dispatch.
     */
    private final int firstOption = 0;
    private final int secondOption = 1;
    private final int thirdOption = 2;
    private final int fourthOption = 3;
    private final int fifthOption = 4;
    private final int sixthOption = 5;

    private String headline;
    /**
     * Allocated once at the drawing-area size and redrawn in place. graphics always draws into
     * this image.
     */
    private Image cachedImage;
    private Graphics graphics;
    /**
     * Set through onEvent; commands that leave or reload the screen clear its running flag and
     * drop it.
     */
    public RequestThread popup;
    /**
     * Reset to 0 each time the menu is opened through menuCmd.
     */
    private int selectedIndex = 0;
    public boolean needsRedraw;
    public boolean inMessage;
    public boolean menuEnabled;
    /**
     * Static, so it is shared by every instance. While it is non-null, each full redraw builds a
     * new DetailPanel from it.
     */
    public static String infoMessage = null;
    /**
     * Stays 0 until the menu has been drawn once, so DOWN does nothing before then because 0 < -1
     * fails.
     */
    private int itemCount;
    public static GraphScreenBase lastScreen = null;
    /**
     * Must be set through setMatchData before the first getImage, because drawing calls size() on
     * it.
     */
    private ItemList matchData = null;
    private String secondTeamName;
    private String firstTeamName;
    public static String selectedTeamName = null;
    public String scoreSummary = "";
    private DetailPanel infoBox;

    /**
     * needsRedraw starts true so the first getImage draws everything. menuEnabled starts true, and
     * no request thread is attached.
     */
    public LiveScoreScreen() {
        this.headline = null;
        this.cachedImage = null;
        this.infoBox = null;
        this.needsRedraw = true;
        this.inMessage = false;
        this.menuEnabled = true;
        this.popup = null;
    }

    /**
     * Stops the listener threads of the scorecard, graph and player-list screens by clearing their
     * running flag and dropping the reference. startTime is reset for each thread stopped.
     */
    private void clearDialogs() {
        if (UiResources.getScorecardScreen().listener != null) {
            UiResources.getScorecardScreen().listener.running = false;
            UiResources.getScorecardScreen().listener = null;
            UiResources.startTime = System.currentTimeMillis();
        }
        if (UiResources.getGraphScreen().listener != null) {
            UiResources.getGraphScreen().listener.running = false;
            UiResources.getGraphScreen().listener = null;
            UiResources.startTime = System.currentTimeMillis();
        }
        if (UiResources.getPlayerListScreen().dialog != null) {
            UiResources.getPlayerListScreen().dialog.running = false;
            UiResources.getPlayerListScreen().dialog = null;
            UiResources.startTime = System.currentTimeMillis();
        }
    }

    /**
     * With the image dropped, the next getImage allocates a new one at the current area size and
     * redraws it in full.
     */
    protected void releaseBuffers() {
        this.cachedImage = null;
        this.needsRedraw = true;
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void handleCommand(MenuEntry command) {
        // Leaving the screen stops the settings item, frees canvas images, empties the shared
        // match list and stops any pending request. It then asks StatReporter for the live-matches
        // list and marks that screen dirty so it redraws before being shown below the logo.
        if (command == UiResources.backCmd) {
            UiResources.settings.stop();
            UiResources.gameCanvas.clearImages();
            this.matchData.clear();
            if (popup != null) {
                UiResources.startTime = System.currentTimeMillis();
                popup.running = false;
                popup = null;
            }
            StatReporter.sendLongValue(UiResources.getLiveMatchesScreen(), 3000);
            UiResources.getLiveMatchesScreen().dirty = true;
            UiResources.gameCanvas.showScreen(UiResources.getLiveMatchesScreen(), 0, UiResources.getLogoBackground().getHeight());
        } else if (command == UiResources.openCmd) {
            this.inMessage = false;
            UiResources.ready = false;
            this.needsRedraw = true;
            getDisplay().refresh();
            if (popup != null) {
                UiResources.startTime = System.currentTimeMillis();
                popup.running = false;
                popup = null;
            }
            // The short menu has no graph entries, so its later entries map two options further
            if (LiveMatchesScreen.matchSeries == 1 && selectedIndex > 2) {
                // Example: with the four-entry menu, "Home" sits at row 3. Adding 2 gives 5, which
                // is sixthOption. Rows 0 to 2 mean the same thing in both menus.
                selectedIndex += 2;
            }
            switch (selectedIndex) {
                case firstOption:
                    ScorecardScreen.currentScreen = this;
                    StatReporter.sendMiInfo(UiResources.getScorecardScreen(), LiveMatchesScreen.matchId);
                    break;
                case secondOption:
                    selectedTeamName = firstTeamName;
                    StatReporter.sendTableName(UiResources.getPlayerListScreen(), selectedTeamName, LiveMatchesScreen.matchId);
                    break;
                case thirdOption:
                    selectedTeamName = secondTeamName;
                    StatReporter.sendTableName(UiResources.getPlayerListScreen(), selectedTeamName, LiveMatchesScreen.matchId);
                    break;
                case fourthOption:
                    GraphScreen.battingMode = false;
                    StatReporter.sendMiCode(UiResources.getGraphScreen(), LiveMatchesScreen.matchId);
                    break;
                case fifthOption:
                    GraphScreen.battingMode = true;
                    StatReporter.sendMiCode(UiResources.getGraphScreen(), LiveMatchesScreen.matchId);
                    break;

                case sixthOption:
                    UiResources.gameCanvas.clearImages();
                    UiResources.settings.stop();
                    UiResources.setupCommands();
                    break;

                default:
                    break;
            }
            // Undoes the shift so the highlight stays on the same visible row the next time the
            // menu is drawn.
            if (LiveMatchesScreen.matchSeries == 1 && selectedIndex > 2) {
                selectedIndex -= 2;
            }

        } else if (command == UiResources.cancelCmd) {
            // Cancel closes the menu if it is shown. Otherwise, with no dialog open, it stops the
            // other screens' listeners and hides the info holder. Otherwise it closes the open
            // dialog.
            if (UiResources.ready) {
                UiResources.ready = false;
                this.needsRedraw = true;
            } else if (!UiResources.gameCanvas.dialogOpen) {
                clearDialogs();
                UiResources.getInfoHolder().stop();
            } else if (UiResources.gameCanvas.dialogOpen) {
                UiResources.gameCanvas.dialogOpen = false;
                this.menuEnabled = true;
                this.needsRedraw = true;
            }
            // When no request thread is running, it asks for fresh data for the current match so
            // the score keeps updating.
            if (popup == null) {
                StatReporter.sendMiAndLong(this, LiveMatchesScreen.matchId, 3000);
            }
            getDisplay().refresh();
        } else if (command == UiResources.menuCmd) {
            // The highlight returns to the first entry, and ready makes the next getImage draw the
            // menu over the score.
            this.selectedIndex = 0;
            UiResources.ready = true;
            // A visible info holder is hidden and its request thread stopped before the menu is
            // shown.
            if (UiResources.getInfoHolder().visible) {
                UiResources.getInfoHolder().stop();
                if (popup != null) popup.running = false;
                popup = null;
            }
            getDisplay().refresh();
        } else if (command == UiResources.okCmd) {
            getDisplay().dialogOpen = false;
            this.needsRedraw = true;
            this.menuEnabled = true;
            getDisplay().refresh();
        } else if (command == UiResources.yesCmd) {
            UiResources.midlet.exitApp();
        } else if (command == UiResources.noCmd) {
            // Declining closes the dialog and clears the connected flag, and the screen is
            // redrawn.
            UiResources.gameCanvas.dialogOpen = false;
            UiResources.connected = false;
            this.needsRedraw = true;
            getDisplay().refresh();
        } else if (command == UiResources.replyCmd) {
            UiResources.settings.stop();
            // menuEnabled is cleared because the display switches away from the game canvas to the
            // reply form.
            this.menuEnabled = false;
            UiResources.display.setCurrent(UiResources.getReplyForm().buildReplyForm());
        }
    }

    @Override
    public void onMessage(String str) {
        // Setting inMessage first lets handleKey accept keys even while a dialog or the info
        // holder is visible.
        inMessage = true;
        UiResources.settings.stop();
        // Only replies other than "N" and longer than 40 characters are treated as match data. Any
        // other reply only stops the settings item. The data is applied to the instance
        // UiResources returns, which is shown below the logo.
        if (!str.equals("N") && str.length() > 40) {
            this.needsRedraw = true;
            UiResources.getLiveScoreScreen().setDisplay(UiResources.gameCanvas);
            UiResources.getLiveScoreScreen().setMatchData(TextUtil.split(str, "@", false));
            UiResources.gameCanvas.showScreen(UiResources.getLiveScoreScreen(), 0, UiResources.getLogoBackground().getHeight());
        }
    }

    @Override
    public int getAreaHeight() {
        // Canvas height minus the logo and command bar. For example, 320 - 40 - 30 gives 250
        // pixels.
        return UiResources.gameCanvas.getHeight() - UiResources.getLogoBackground().getHeight() - UiResources.getCommandBar().getHeight();
    }

    @Override
    protected String getTitle() {
        // The title is the "team VS team" text built in getImage. It is empty until the first draw
        // with data, and a null value is turned back into "".
        if (scoreSummary == null) {
            scoreSummary = "";
        }
        return scoreSummary;
    }

    @Override
    public int getAreaWidth() {
        return UiResources.gameCanvas.getWidth();
    }

    @Override
    protected void handleKey(int code) {
        // Keys are ignored while a dialog or the info holder is up, unless a message has arrived.
        if (!inMessage && (UiResources.gameCanvas.dialogOpen || UiResources.getInfoHolder().visible)) {
            //do nothing
        } else {
            switch (getDisplay().getGameAction(code)) {
                case Canvas.UP:
                    // UP and DOWN move only while the menu is shown. At either end the method
                    // returns without a refresh.
                    if (UiResources.ready) {
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                            getDisplay().refresh();
                        } else {
                            return;
                        }
                    }
                    break;
                case Canvas.FIRE:
                    // FIRE on the menu does the same as openCmd: it closes the menu, stops any
                    // request thread, applies the same row remapping, then restores the row.
                    if (UiResources.ready) {
                        UiResources.ready = false;
                        this.needsRedraw = true;
                        getDisplay().refresh();
                        if (popup != null) {
                            UiResources.startTime = System.currentTimeMillis();
                            popup.running = false;
                            popup = null;
                        }
                        if (LiveMatchesScreen.matchSeries == 1 && selectedIndex > 2) {
                            selectedIndex += 2;
                        }
                        switch (selectedIndex) {
                            case firstOption:
                                ScorecardScreen.currentScreen = this;
                                StatReporter.sendMiInfo(UiResources.getScorecardScreen(), LiveMatchesScreen.matchId);
                                break;
                            case secondOption:
                                selectedTeamName = firstTeamName;
                                StatReporter.sendTableName(UiResources.getPlayerListScreen(), selectedTeamName, LiveMatchesScreen.matchId);
                                break;
                            case thirdOption:
                                selectedTeamName = secondTeamName;
                                StatReporter.sendTableName(UiResources.getPlayerListScreen(), selectedTeamName, LiveMatchesScreen.matchId);
                                break;
                            case fourthOption:
                                GraphScreen.battingMode = false;
                                StatReporter.sendMiCode(UiResources.getGraphScreen(), LiveMatchesScreen.matchId);
                                break;
                            case fifthOption:
                                GraphScreen.battingMode = true;
                                StatReporter.sendMiCode(UiResources.getGraphScreen(), LiveMatchesScreen.matchId);
                                break;
                            case sixthOption:
                                UiResources.gameCanvas.clearImages();
                                UiResources.settings.stop();
                                UiResources.setupCommands();
                                break;
                            default:
                                break;
                        }
                        if (LiveMatchesScreen.matchSeries == 1 && selectedIndex > 2) {
                            selectedIndex -= 2;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    if (UiResources.ready) {
                        if (this.selectedIndex < this.itemCount - 1) {
                            this.selectedIndex++;
                            getDisplay().refresh();
                        } else {
                            return;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onKeyRepeated(int i) {
    }

    @Override
    protected void onKeyReleased(int i) {
    }

    @Override
    protected Image getImage() {
        // Without the flag the cached image is returned unchanged, apart from the menu overlay
        // below, which is drawn on every call while ready.
        if (this.needsRedraw) {
            this.needsRedraw = false;
            int counter = 0;
            BitmapFont.current.setRow(1);
            if (this.cachedImage == null) {
                this.cachedImage = Image.createImage(getAreaWidth(), getAreaHeight());
                this.graphics = this.cachedImage.getGraphics();
            }
            this.graphics.setColor(UiResources.getBackgroundColor());
            this.graphics.fillRect(getBodyHeight(), 0, getAreaWidth(), getAreaHeight());
            this.graphics.drawImage(UiResources.getHeadingImage(), 0, 0, 0);
            // Left edge of the first stat column, four cells plus 7 pixels in. For example, a cell
            // width of 10 gives 47.
            int xpos = (UiResources.gameCanvas.getCellWidth()) * 4 + 7;
            // With one entry or none, only the background, heading and menu bar are drawn, and
            // scoreSummary keeps its previous value.
            if (matchData.size() > 1) {
                // Entries 0 and 1 form the title, and entry 2 is the headline. Entry 3 is skipped
                // here but read later for the second flag. Entries 4 and 5 join as
                // "score/wickets", and 6 and 7 are the overs and the rate.
                String team1 = matchData.get(counter++).toString();
                String wicketKeeper1 = matchData.get(counter++).toString();
                String match1 = team1 + " " + "VS" + " " + wicketKeeper1;
                this.scoreSummary = match1;
                this.headline = matchData.get(counter++).toString();
                BitmapFont.current = UiResources.textBold;
                BitmapFont.current.setRow(0);
                TextUtil.drawText(this.headline, 2, 5, this.graphics);
                counter++;
                String batTeamScore = matchData.get(counter++).toString() + "/" + matchData.get(counter++).toString();
                TextUtil.drawText(batTeamScore, 10 + UiResources.gameCanvas.getCellWidth(), 5, this.graphics);
                BitmapFont.current.setRow(1);
                TextUtil.drawText("Ovs:" + matchData.get(counter++).toString(), xpos, 4, this.graphics);
                TextUtil.drawText("RR:" + matchData.get(counter++).toString(), 10 + UiResources.gameCanvas.getCellWidth() * 7, 4, this.graphics);
                this.graphics.drawImage(UiResources.getHeadingImage(), getBodyHeight(), UiResources.getHeadingImage().getHeight() + UiResources.getMenuBar().getHeight(), 0);
                int flagWidth = 20;
                // Each flag is a 20-pixel-wide cell in one strip, chosen by the country index of
                // entry 2. For example, index 3 starts at x = 60.
                this.graphics.drawRegion(UiResources.getFlagsImage(), UiResources.indexOfCountry(matchData.get(2).toString()) * flagWidth, 0, flagWidth, UiResources.getFlagsImage().getHeight(), Sprite.TRANS_NONE, getBodyHeight(), UiResources.getHeadingImage().getHeight() + UiResources.getMenuBar().getHeight() + 5, 0);
                this.graphics.drawImage(UiResources.getBatImage(), flagWidth + 10, UiResources.getHeadingImage().getHeight() + UiResources.getMenuBar().getHeight() + 5, 0);
                if (!matchData.get(32).toString().equals("null")) {
                }

                // Divides the width right of the names into four equal columns. For example, with
                // a width of 240 and a cell of 10, (240 - 40) / 4 = 50, so the columns fall at 47,
                // 97, 147 and 197.
                int relWidth = (GameCanvas.screenWidth - UiResources.gameCanvas.getCellWidth() * 4) / 4;
                TextUtil.drawText("S", xpos, UiResources.getHeadingImage().getHeight() + UiResources.getMenuBar().getHeight() + 3, this.graphics);
                TextUtil.drawText("B", xpos + relWidth, UiResources.getHeadingImage().getHeight() + UiResources.getMenuBar().getHeight() + 3, this.graphics);
                TextUtil.drawText("4", xpos + relWidth * 2, UiResources.getHeadingImage().getHeight() + UiResources.getMenuBar().getHeight() + 3, this.graphics);
                TextUtil.drawText("6", xpos + relWidth * 3, UiResources.getHeadingImage().getHeight() + UiResources.getMenuBar().getHeight() + 3, this.graphics);
                BitmapFont.current = UiResources.textMeasure;
                BitmapFont.current.setRow(1);
                // First batsman: the name is entry 8, entry 9 is skipped, and entries 10 to 13
                // fill the four columns. Entry 14 is read and not drawn.
                TextUtil.drawText(matchData.get(counter++).toString(), getBodyHeight() + 2, 62, this.graphics);
                counter += 1;
                TextUtil.drawText(matchData.get(counter++).toString(), xpos, 62, this.graphics);
                TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth, 62, this.graphics);
                TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth * 2, 62, this.graphics);
                TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth * 3, 62, this.graphics);
                matchData.get(counter++).toString();
                // Second batsman: the name is entry 15, entry 16 is skipped, and entries 17 to 20
                // fill the columns. Entry 21 is read last, so the bowler rows start at 22.
                TextUtil.drawText(matchData.get(counter++).toString(), getBodyHeight() + 2, 74, this.graphics);
                counter += 1;
                TextUtil.drawText(matchData.get(counter++).toString(), xpos, 74, this.graphics);
                TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth, 74, this.graphics);
                TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth * 2, 74, this.graphics);
                TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth * 3, 74, this.graphics);
                String ballsbowled = matchData.get(counter++).toString();
                this.graphics.drawImage(UiResources.getHeadingImage(), getBodyHeight(), 68 + 18, 0);
                // The second flag uses entry 3, the field skipped when reading the score.
                this.graphics.drawRegion(UiResources.getFlagsImage(), UiResources.indexOfCountry(matchData.get(3).toString()) * flagWidth, 0, flagWidth, UiResources.getFlagsImage().getHeight(), Sprite.TRANS_NONE, getBodyHeight(), 91, 0);
                this.graphics.drawImage(UiResources.getBallImage(), 30, 91, 0);
                BitmapFont.current = UiResources.textBold;
                BitmapFont.current.setRow(1);
                TextUtil.drawText("O", xpos, 91 - 2, this.graphics);
                TextUtil.drawText("M", xpos + relWidth, 91 - 2, this.graphics);
                TextUtil.drawText("R", xpos + relWidth * 2, 91 - 2, this.graphics);
                TextUtil.drawText("W", xpos + relWidth * 3, 91 - 2, this.graphics);
                BitmapFont.current = UiResources.textMeasure;
                BitmapFont.current.setRow(1);
                // An entry 22 longer than two characters is taken as a bowler name. Each bowler
                // row draws five entries and then passes three more, so the two rows use entries
                // 22 to 37.
                if (matchData.get(counter).toString().length() > 2) {
                    TextUtil.drawText(matchData.get(counter++).toString(), getBodyHeight() + 2, 91 + 18, this.graphics);
                    TextUtil.drawText(matchData.get(counter++).toString(), xpos, 91 + 18, this.graphics);
                    TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth, 91 + 18, this.graphics);
                    TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth * 2, 91 + 18, this.graphics);
                    TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth * 3, 91 + 18, this.graphics);
                    counter++;
                    matchData.get(counter++).toString();
                    matchData.get(counter++).toString();
                    TextUtil.drawText(matchData.get(counter++).toString(), getBodyHeight() + 2, 91 + 18 + 12, this.graphics);
                    TextUtil.drawText(matchData.get(counter++).toString(), xpos, 91 + 18 + 12, this.graphics);
                    TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth, 91 + 18 + 12, this.graphics);
                    TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth * 2, 91 + 18 + 12, this.graphics);
                    TextUtil.drawText(matchData.get(counter++).toString(), xpos + relWidth * 3, 91 + 18 + 12, this.graphics);
                    counter++;
                    matchData.get(counter++).toString();
                    matchData.get(counter++).toString();
                    // Team names are read from entries 38 and 39 whichever branch runs. The else
                    // path jumps from 22 by 16 to reach the same index.
                    firstTeamName = matchData.get(counter++).toString();
                    secondTeamName = matchData.get(counter++).toString();
                } else {
                    // Skip the two bowler rows
                    counter += 16;
                    firstTeamName = matchData.get(counter++).toString();
                    secondTeamName = matchData.get(counter++).toString();
                    TextUtil.drawText("No Current Bowler", 10, 110, this.graphics);
                }
            }
            this.graphics.drawImage(UiResources.getMenuBar(), getBodyHeight(), UiResources.getHeadingImage().getHeight(), 0);
            // The settings item is always stopped. It is restarted with a new DetailPanel only
            // while a pending message is set.
            UiResources.settings.stop();
            if (infoMessage != null) {
                this.infoBox = new DetailPanel(infoMessage, getBodyHeight() + 10, UiResources.getHeadingImage().getHeight() + 2 + UiResources.getLogoBackground().getHeight(), GameCanvas.screenWidth - 20, UiResources.getMenuBg0Height(), UiResources.textMeasure, 0, (byte) 0);
                UiResources.settings.addItem(this.infoBox);
                UiResources.settings.start();
            }
        }

        // itemCount is set only here, so the DOWN bound depends on the menu having been drawn. The
        // squad entries use the team names from the last full draw.
        if (UiResources.ready) {
            // Series 0 shows six entries, including both graphs. Any other series shows four,
            // which matches the remapping used for series 1.
            if (LiveMatchesScreen.matchSeries == 0) {
                String[] menuItems = {"Full ScoreCard", firstTeamName + " Squad", secondTeamName + " Squad", "Bowling Graph", "Batting Graph", "Home"};
                this.itemCount = (menuItems.length);
                UiResources.drawMenu(this.graphics, menuItems, getBodyHeight(), this.getAreaHeight(), this.selectedIndex);
            } else {
                String[] menuItems = {"Full ScoreCard", firstTeamName + " Squad", secondTeamName + " Squad", "Home"};
                this.itemCount = (menuItems.length);
                UiResources.drawMenu(this.graphics, menuItems, getBodyHeight(), this.getAreaHeight(), this.selectedIndex);
            }
        }
        return this.cachedImage;
    }

    @Override
    public void goBack() {
        if (UiResources.ready) {
            UiResources.gameCanvas.setCommands(UiResources.openCmd, UiResources.cancelCmd, true);
        } else if (UiResources.getInfoHolder().visible && !this.inMessage) {
            UiResources.gameCanvas.setCommands(null, UiResources.cancelCmd, true);
        } else {
            UiResources.gameCanvas.setCommands(UiResources.menuCmd, UiResources.backCmd, true);
        }

    }

    /**
     * Stores the given list itself, and the Back command later clears that same list.
     */
    public void setMatchData(ItemList mInfo) {
        this.matchData = mInfo;
    }

    /**
     * Keeps the request thread so later commands and keys can stop it through its running flag.
     */
    public void onEvent(RequestThread popup) {
        this.popup = popup;
    }

    /**
     * The message takes effect on the next full redraw of any instance, because the field is
     * static.
     */
    public static void setPendingMessage(String message) {
        infoMessage = message;
    }
}
