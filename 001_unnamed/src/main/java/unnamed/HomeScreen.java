/*
 * Shows a live match scorecard. readStream decodes a server response into a fresh MatchData,
 * render paints it into the shared back buffer through drawScorecard, and a pop-up menu sends the
 * user to other screens. The AppContext singleton holds most of the shared state. Its
 * isNetworkBusy flag also marks the menu as open, so UP/DOWN move the menu selection while it is
 * true and scroll the scorecard through the Pager while it is false. Some text is queued as
 * TextLabel tasks on taskQueue rather than drawn directly. The popup field holds the request
 * thread passed to onResponse, and many paths stop it before navigating away.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class HomeScreen extends BaseScreen implements AdLoadListener {

    //~ Instance fields --------------------------------------------------------

    private int selectedIndex = 0;
    /**
     * Content height used to size the pager. It starts at 260 and the constructor raises it to the
     * screen height when that is larger, so it is never below 260.
     */
    private int minHeight = 260;

    /**
     * Number of scroll steps taken downward. handleKey keeps it between 0 and scroller.itemCount -
     * 1.
     */
    private int scrollIndex = 0;
    /**
     * Created lazily by render on the first redraw. Setting it to null (executeMenuAction, back)
     * makes the next redraw build a new one.
     */
    public Pager scroller = null;

    //--- Live data
    public String currentBatsman = null;
    /**
     * currentBatsman and currentBowler are copied from matchData during each drawScorecard and
     * later passed to the match detail screen by the second menu item.
     */
    public String currentBowler = null;
    /**
     * Static, so the value is shared by every instance. setMessage ignores null, so the last
     * non-null text stays until the back command clears it.
     */
    private static String message = null;

    /**
     * Holds the length of matchData.notes and is recomputed on every drawScorecard pass. It sets
     * how many ball icons are laid out in the notes row.
     */
    private int squadSize = 0;

    //--- Menu data
    private String[] menuItems = {
        "Full Scorecard",
        "Squads",
        "Graphs",
        "Commentary View",
        "Match Info",
        "Match Highlights",
        "Send Match Status",
        "Home",
    };

    /**
     * Request thread handed in through onResponse. Stopping it always means setting running to
     * false and then dropping the reference.
     */
    public ServerRequestThread popup = null;
    public boolean needsRefresh = true;

    /**
     * Set true whenever a status-1 scorecard response is parsed. The OK command requests another
     * live update only while it is true and returns home when it is false.
     */
    private boolean hasScorecard = true;

    /**
     * Replaced as a whole by readStream on each status-1 response. drawScorecard reads it without
     * null checks, so drawing depends on a previous successful parse.
     */
    private MatchData matchData = null;

    /**
     * columnWidth and columnX lay out the four numeric stat columns that the batting and bowling
     * tables share.
     */
    private int columnWidth = 0;
    private int columnX = 0;

    //~ Static methods ---------------------------------------------------------

    //--- Setters
    public static void setMessage(String value) {
        // A null argument leaves the previous message in place.
        if (value != null) {
            message = value;
        }
    }

    //~ Constructors -----------------------------------------------------------

    public HomeScreen() {
        super();

        //--- Content Height
        if (getHeight() > minHeight) {
            minHeight = getHeight();
        }

        // Taller displays get narrower columns that start further right. Example: width 240, cell
        // width 10 and height above 220 give columnWidth (240 - 40) / 4 - 11 = 39 and columnX 50 +
        // 24 = 74, so the columns sit at x 69, 113, 152 and 191.
        if (DisplayManager.getInstance().getHeight() > 220) {
            columnWidth = ((DisplayManager.getInstance().getWidth() - (DisplayManager.getInstance().getCellWidth() << 2)) / 4) -
                          11;
            columnX = (DisplayManager.getInstance().getCellWidth() * 5) + 24;
        } else {
            columnWidth = ((DisplayManager.getInstance().getWidth() - (DisplayManager.getInstance().getCellWidth() << 2)) / 4) -
                          6;
            columnX = (DisplayManager.getInstance().getCellWidth() * 5) + 4;
        }
    }

    //~ Methods ----------------------------------------------------------------

    protected final void handleKey(int keyCode) {
        // While a pop-up dialog is visible, every key goes to that dialog and none reach the menu
        // or the scorecard.
        if (AppContext.getInstance().mainCanvas.popupVisible) {
            AppContext.getInstance().getMenuCodes().handleKey(keyCode);
            getCanvas().refresh();
        } else if (!AppContext.getInstance().mainCanvas.popupVisible &&
                       !(AppContext.getInstance()
                                   .getDialogScreen().running) && !needsRedraw) {
            // Keys are handled only when no pop-up or dialog is up and no redraw is pending, so a
            // redraw must finish before the next key is taken.
            switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:

                // With the menu open, UP moves the selection and stops at the first item.
                if (
                    AppContext.getInstance().isNetworkBusy &&
                        (selectedIndex > 0)
                ) {
                    --selectedIndex;
                    getCanvas().refresh();
                } else if (
                    (AppContext.getInstance().isNetworkBusy == false) &&
                        (scrollIndex > 0)
                ) {
                    // With the menu closed, UP scrolls the scorecard back one step. needsRedraw is
                    // set because render only repaints when that flag is true.
                    --scrollIndex;

                    if (scroller.offset <= 4) {
                        AppContext.getInstance();
                    }

                    scroller.scrollUp();
                    needsRedraw = true;
                    getCanvas().refresh();
                }

                break;

            case Canvas.DOWN:

                // DOWN stops at the last menu item, index 7 for the eight entries.
                if (
                    AppContext.getInstance().isNetworkBusy &&
                        (selectedIndex < (menuItems.length - 1))
                ) {
                    ++selectedIndex;
                    getCanvas().refresh();
                } else if (
                    (AppContext.getInstance().isNetworkBusy == false) &&
                        (scrollIndex < (scroller.itemCount - 1))
                ) {
                    ++scrollIndex;

                    if (scroller.offset > 4) {
                        AppContext.getInstance().taskQueue.clear();
                    }

                    scroller.scrollDown();
                    needsRedraw = true;
                    getCanvas().refresh();
                }

                break;

            case Canvas.FIRE:

                // FIRE acts only while the menu is open and runs the highlighted entry.
                if (AppContext.getInstance().isNetworkBusy) {
                    executeMenuAction();
                }

                break;
            }

            // '*' key opens the rules screen
            if (keyCode == 42) {
                HomeScreen screen = this;

                // A pending request thread is stopped and startTime is reset to 0 before leaving
                // for the rules screen.
                if (popup != null) {
                    AppContext.getInstance().startTime = 0;
                    screen.popup.running = false;
                    screen.popup = null;
                }

                // Sets the rules screen to return here when it is dismissed.
                AppContext.getInstance().getRulesScreen().returnScreen = this;
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRulesScreen(),
                        0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            }
        }
    }

    /**
     * Repaints only when needsRedraw is set. Otherwise the existing back buffer is returned
     * unchanged.
     */
    protected final Image render(Graphics graphics) {
        if (needsRedraw) {
            //--- Create pager object
            if (scroller == null) {
                // The pager arguments are in 10-pixel units. Example: minHeight 320 and height 300
                // give Pager(32, 300, 31).
                scroller = new Pager(minHeight / 10, getHeight(),
                                     (getHeight() / 10) + 1);
            }

            graphics.setColor(0x460101);
            graphics.fillRect(0, 0, getWidth(), getHeight());

            // When the display is taller than the content, the scorecard is drawn unscrolled.
            // Otherwise it is shifted up 10 pixels per offset step, so offset 3 starts drawing at
            // y = -30.
            if (DisplayManager.getInstance().getHeight() > minHeight) {
                drawScorecard(graphics, 0);
            } else {
                drawScorecard(graphics, scroller.offset * -10);
            }

            // A 4-pixel scroll indicator strip is drawn on the right edge only when the pager
            // reports the content as scrollable.
            if (scroller.scrollable) {
                AppContext.getInstance().drawStripeBackground(graphics,
                        getWidth() - 4, 0, scroller.viewHeight,
                        scroller.step,
                        scroller.scrollOffset);
            }

            // Cleared so later calls return the same buffer until a key, command or response asks
            // for a redraw.
            needsRedraw = false;
        }

        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    /**
     * Lays out the scorecard from top to bottom, advancing y after each section: batting line and
     * overs, run rates, message, notes row, batting table, then bowling table. y starts at the
     * negative scroll offset, so sections above the view get negative coordinates. Label tasks are
     * queued only for sections whose y is positive.
     */
    private void drawScorecard(Graphics graphics, int y) {

        //--- Draw match information
        //-- Match title
        y = 2 + y;
        (BitmapFont.current = AppContext.getInstance().getSecondaryFont())
            .setRow(1);

        TextLabel label = null;

        // Labels from the previous pass are discarded so each pass queues its own set once.
        AppContext.getInstance().taskQueue.clear();

        // TextLabel y positions add the header image height, while drawText calls at the same y do
        // not. Label coordinates are therefore offset from the direct drawing.
        if (y > 0) {
            // In display mode 0 the batting line bound ends 8 pixels short of where the
            // right-aligned overs text starts, so the two do not collide. In any other mode the
            // overs are not drawn and the bound is getWidth() - 8.
            if (ErrorScreen.displayMode == 0) {
                label = new TextLabel(matchData.battingLine,
                        getContentX() + 5,
                        y +
                        AppContext.getInstance()
                                  .getImageCache().getHeaderImage()
                                  .getHeight(),
                        (getWidth() -
                        BitmapFont.current.stringWidth(matchData.overs)) -
                            13,
                        (y + BitmapFont.current.charHeight) + 2,
                        AppContext.getInstance().getSecondaryFont(), 1,
                        (byte) 1);
            } else {
                label = new TextLabel(matchData.battingLine,
                        getContentX() + 5,
                        y +
                        AppContext.getInstance()
                                  .getImageCache().getHeaderImage()
                                  .getHeight(),
                        getWidth() - 8,
                        (y + BitmapFont.current.getCharHeight()) + 2,
                        AppContext.getInstance().getSecondaryFont(), 1,
                        (byte) 1);
            }

            AppContext.getInstance().taskQueue.add(label);
        }

        // The overs text is right-aligned 5 pixels from the edge. Example: width 240 and string
        // width 60 place it at x 175.
        if (ErrorScreen.displayMode == 0) {
            TextUtil.drawText(matchData.overs,
                (getWidth() -
                    BitmapFont.current.stringWidth(matchData.overs)) - 5,
                y, graphics);
        }

        //-- Required run rate
        y += BitmapFont.current.charHeight;
        (BitmapFont.current = AppContext.getInstance().getTitleFont())
            .setRow(0);

        graphics.drawImage(AppContext.getInstance()
                                     .getImageCache().getLiveSmallBackground(), 0,
                y, 0);

        // In display mode 1, with a non-empty bowling score, the bowling team line replaces the
        // run rate.
        if ((ErrorScreen.displayMode == 1) &&
                (matchData.bowlingScore != null) &&
                !matchData.bowlingScore.equals("")) {
            TextUtil.drawText(matchData.bowlingLine, 5, y + 3, graphics);
        } else {
            TextUtil.drawText(matchData.runRate, 5, y + 3, graphics);
        }

        // readStream sets requiredRate to null when it should be hidden, so nothing is drawn at
        // the right.
        if (matchData.requiredRate != null) {
            TextUtil.drawText(matchData.requiredRate,
                (getWidth() -
                    BitmapFont.current.stringWidth(matchData.requiredRate)) -
                5, y + 3, graphics);
        }

        //-- Match message
        y += BitmapFont.current.getCharHeight() + 3;

        if (y > 0) {
            label = new TextLabel(message, getContentX() + 5,
                    (y +
                    AppContext.getInstance()
                              .getImageCache().getHeaderImage()
                              .getHeight()) + 1,
                    getWidth() - 10,
                    (y + BitmapFont.current.charHeight) + 2,
                    AppContext.getInstance().getSmallFont(), 0,
                    (byte) 0);
            AppContext.getInstance().taskQueue.add(label);
        }

        y += BitmapFont.current.charHeight + 3;

        // Black 21-pixel band behind the notes row. It is drawn even when there are no notes.
        drawBackground(graphics, 0, y, getWidth());
        (BitmapFont.current = AppContext.getInstance().getTitleFont())
            .setRow(0);

        squadSize = matchData.notes.length;

        Image icon;
        // Vertical offset that centres title-font text on the main-menu row image. Example: image
        // height 21 and character height 11 give 5.
        int textOffset = (AppContext.getInstance()
                                    .getImageCache().getMainMenuNormal().getHeight() -
                         BitmapFont.current.getCharHeight()) / 2;

        // The notes row is drawn only when there is at least one note and the row is visible.
        if (squadSize > 0 && y > 0) {
            drawBackground(graphics, 0, y, getWidth());

            icon = AppContext.getInstance().getImageCache().getWhiteBall();

            // Centres the icons, each taking its width plus 5 pixels. Example: width 240, icon
            // width 20 and 4 notes give x = (240 - 100) / 2 = 70.
            int x = (getWidth() -
                ((icon.getWidth() + 5) * squadSize)) / 2;

            for (int n = 0; n < squadSize; ++n) {
                graphics.drawImage(icon, x, y + 1, 0);

                // Notes longer than one character become labels bounded by the icon width minus 4.
                // Single characters are drawn directly, centred on the icon.
                if (matchData.notes[n].length() > 1) {
                    label = new TextLabel(matchData.notes[n], x + 2,
                            ((AppContext.getInstance()
                                        .getImageCache().getHeaderImage()
                                        .getHeight() + y) +
                            ((AppContext.getInstance()
                                        .getImageCache().getWhiteBall()
                                        .getHeight() -
                            BitmapFont.current.getCharHeight()) / 2)) +
                            2, icon.getWidth() - 4,
                            (BitmapFont.current.charHeight + 2),
                            AppContext.getInstance().getTitleFont(), 0,
                            (byte) 1);
                    AppContext.getInstance().taskQueue.add(label);
                } else {
                    TextUtil.drawText(matchData.notes[n],
                        x +
                        ((icon.getWidth() -
                        BitmapFont.current.stringWidth(matchData.notes[n])) / 2),
                        (y + textOffset) + 1, graphics);
                }

                x += icon.getWidth() + 5;
            }
        }

        // textOffset is reused as the fixed 21-pixel band height, matching drawBackground.
        textOffset = 21;
        y += textOffset + 3;

        // label is non-null only if at least one task was queued in this pass, so the queue is
        // started only when it has work.
        if (label != null) {
            AppContext.getInstance().taskQueue.start();
        }

        //--- Create batting table
        int i = 2;
        (BitmapFont.current = AppContext.getInstance().getSecondaryFont())
            .setRow(1);

        int teamCode = AppContext.getInstance()
                                 .getTeamCode(matchData.battingTeamName);

        // For any team code other than 26, a 20-pixel-wide flag is cut from the flags strip at
        // code * 20 (code 3 starts at x 60), followed by the name and then the bat icon. For 26,
        // only the bat icon and the name are drawn.
        if (teamCode != 26) {
            graphics.drawRegion(AppContext.getInstance()
                                          .getImageCache().getFlags(),
                AppContext.getInstance()
                          .getTeamCode(matchData.battingTeamName) * 20,
                0, 20,
                AppContext.getInstance()
                          .getImageCache().getFlags().getHeight(),
                0, 5, y + i, 0);

            TextUtil.drawText(matchData.battingTeamName, 30, y + i, graphics);

            graphics.drawImage(AppContext.getInstance()
                                         .getImageCache().getBatIcon(),
                    (25 +
                    BitmapFont.current.stringWidth(matchData.battingTeamName)) +
                11, y - (i - 1), 0);
        } else {
            graphics.drawImage(AppContext.getInstance()
                                         .getImageCache().getBatIcon(), 3,
                    y - (i + 1), 0);
            BitmapFont.current.setRow(1);
            TextUtil.drawText(matchData.battingTeamName,
                3 +
                AppContext.getInstance()
                          .getImageCache().getBatIcon().getWidth() +
                i, y, graphics);
        }

        y += BitmapFont.current.charHeight;
        (BitmapFont.current = AppContext.getInstance().getPrimaryFont())
            .setRow(1);

        // Column headers use the same x positions as the batsman values below them.
        TextUtil.drawText("S", columnX - 5, y, graphics);
        TextUtil.drawText("B", columnX + columnWidth, y, graphics);
        TextUtil.drawText("4s", columnX + (columnWidth << 1), y, graphics);
        TextUtil.drawText("6s", columnX + (columnWidth * 3), y, graphics);

        y += BitmapFont.current.charHeight + 1;
        (BitmapFont.current = AppContext.getInstance().getSmallFont())
            .setRow(0);

        int k;

        // Each batsman row sits on the main-menu row image, with text 5 pixels down. y advances by
        // the image height plus 1 pixel.
        for (k = 0; k < matchData.batsmen.length; ++k) {
            graphics.drawImage(AppContext.getInstance()
                                         .getImageCache().getMainMenuNormal(), 0,
                y, 0);
            TextUtil.drawText(matchData.batsmen[k].name, 5, y + 5,
                graphics);
            TextUtil.drawText(matchData.batsmen[k].runs, columnX - 5,
                y + 5, graphics);
            TextUtil.drawText(matchData.batsmen[k].balls,
                columnX + columnWidth, y + 5, graphics);
            TextUtil.drawText(matchData.batsmen[k].fours,
                columnX + (columnWidth << 1), y + 5, graphics);
            TextUtil.drawText(matchData.batsmen[k].sixes,
                columnX + (columnWidth * 3), y + 5, graphics);

            y = ((y + AppContext.getInstance()
                                .getImageCache().getMainMenuNormal()
                                .getHeight()) + 1);
        }

        //--- Create bowling table
        y += 2;
        // k is reused to hold the bowling team code, with the same flag rule as the batting team.
        k = AppContext.getInstance().getTeamCode(matchData.bowlingTeamName);
        (BitmapFont.current = AppContext.getInstance().getSecondaryFont())
            .setRow(1);

        if (k != 26) {
            graphics.drawRegion(AppContext.getInstance()
                                          .getImageCache().getFlags(),
                k * 20, 0, 20,
                AppContext.getInstance()
                          .getImageCache().getFlags().getHeight(),
                0, 5, y + i, 0);
            TextUtil.drawText(matchData.bowlingTeamName, 30, y + i, graphics);
            graphics.drawImage(AppContext.getInstance()
                                         .getImageCache().getBallIcon(),
                    (30 +
                    BitmapFont.current.stringWidth(matchData.bowlingTeamName)) +
                3, y, 0);
        } else {
            graphics.drawImage(AppContext.getInstance()
                                         .getImageCache().getBallIcon(), 3,
                    y - 1, 0);
            BitmapFont.current.setRow(1);
            TextUtil.drawText(matchData.bowlingTeamName,
                3 +
                AppContext.getInstance()
                          .getImageCache().getBallIcon().getWidth() +
                i, y, graphics);
        }

        y += BitmapFont.current.getCharHeight();
        (BitmapFont.current = AppContext.getInstance().getPrimaryFont())
            .setRow(1);

        // With no bowlers, a single placeholder row replaces the headers and table. currentBatsman
        // and currentBowler are still refreshed in that case.
        if (matchData.bowlers.length > 0) {
            //--- Bowler table title
            TextUtil.drawText("O", columnX - 5, y, graphics);
            TextUtil.drawText("M", columnX + columnWidth, y, graphics);
            TextUtil.drawText("R", columnX + (columnWidth << 1), y, graphics);
            TextUtil.drawText("W", columnX + (columnWidth * 3), y, graphics);

            //--- Create bowler table content
            y += BitmapFont.current.getCharHeight() + 1;

            (BitmapFont.current = AppContext.getInstance().getSmallFont())
                .setRow(0);

            // Bowler rows follow the batsman layout: same row image, 5-pixel text inset and column
            // positions.
            for (i = 0; i < matchData.bowlers.length; ++i) {
                graphics.drawImage(AppContext.getInstance()
                                             .getImageCache().getMainMenuNormal(), 0,
                        y, 0);
                TextUtil.drawText(matchData.bowlers[i].name, 5, y + 5,
                    graphics);
                TextUtil.drawText(matchData.bowlers[i].overs, columnX -
                    5, y + 5, graphics);
                TextUtil.drawText(matchData.bowlers[i].maidens,
                    columnX + columnWidth, y + 5, graphics);
                TextUtil.drawText(matchData.bowlers[i].runs,
                    columnX + (columnWidth << 1), y + 5, graphics);
                TextUtil.drawText(matchData.bowlers[i].wickets,
                    columnX + (columnWidth * 3), y + 5, graphics);

                y = ((y + AppContext.getInstance()
                                    .getImageCache().getMainMenuNormal()
                                    .getHeight()) + 1);
                currentBatsman = matchData.batsmanName;
                currentBowler = matchData.bowlerName;
            }
        } else {
            (BitmapFont.current = AppContext.getInstance().getTitleFont())
                .setRow(0);
            currentBatsman = matchData.batsmanName;
            currentBowler = matchData.bowlerName;

            y += 5;
            graphics.drawImage(AppContext.getInstance()
                                         .getImageCache().getMainMenuNormal(), 0,
                    y, 0);
            TextUtil.drawText("No Current Bowler", 5, y + 5, graphics);
        }
    }

    /**
     * Decodes one server response. Its first int is a status. Status 1 rebuilds the scorecard,
     * status 2 passes the stream to the link screen, and status 3 passes it to the help screen's
     * commentary parser. Any other status reads nothing more and changes no screen. Any exception
     * ends in an information dialog and a switch to the innings screen.
     */
    public final void readStream(InputStream stream) {
        // Cleared first, so render leaves the back buffer alone until this method decides to
        // redraw.
        needsRedraw = false;

        try {
            AppContext.getInstance().getImageCache().clearCache();

            StreamCodec codec;
            int status;

            if ((status = (codec = new StreamCodec()).readInt(stream)) == 1) {
                AppContext.getInstance().taskQueue.clear();
                // isExiting is set here and tested again after the optional dialog. If it is still
                // true, the screen redraws in place; otherwise control moves to the innings
                // screen.
                AppContext.isExiting = true;

                hasScorecard = true;
                matchData = null;
                matchData = new MatchData(this);

                // Fields are read in the exact order the stream sends them. Reordering any read
                // misaligns every value after it.
                matchData.title = codec.readString(stream);
                matchData.subtitle = codec.readString(stream);
                matchData.batsmanName = codec.readString(stream);
                matchData.bowlerName = codec.readString(stream);
                matchData.battingTeamName = codec.readString(stream);
                matchData.bowlingTeamName = codec.readString(stream);
                matchData.battingScore = codec.readString(stream);
                matchData.bowlingScore = codec.readString(stream);
                matchData.overs = codec.readString(stream);
                matchData.runRate = codec.readString(stream);
                matchData.runRate = "RR: " + matchData.runRate;
                matchData.requiredRate = codec.readString(stream);

                // The required rate is kept only in display mode 0 and when it does not start with
                // "0.", so "0.00" is hidden and "7.50" becomes "Req. RR: 7.50". An empty required
                // rate or an empty bowling score also hides it.
                if (!matchData.requiredRate.startsWith("0.") &&
                        (ErrorScreen.displayMode == 0)) {
                    if (((matchData.requiredRate.trim().length() <= 0) &&
                            matchData.requiredRate.equals("")) ||
                            (matchData.bowlingScore.equals("") &&
                            (matchData.bowlingScore.trim().length() <= 0))) {
                        matchData.requiredRate = null;
                    } else {
                        matchData.requiredRate = ("Req. RR: " +
                                matchData.requiredRate);
                    }
                } else {
                    matchData.requiredRate = null;
                }

                // Pre-built display lines, for example a team name "A" and score "120/3" give "A:
                // 120/3".
                matchData.battingLine = ((matchData.battingTeamName + ": " +
                        matchData.battingScore));
                matchData.bowlingLine = ((matchData.bowlingTeamName + ": " +
                        matchData.bowlingScore));
                matchData.overs = ("OVER: " + matchData.overs);

                // Arrays are count-prefixed. A negative count throws while the array is allocated,
                // and the catch block turns that into the error dialog.
                matchData.notes = new String[codec.readInt(stream)];

                for (int i = 0; i < matchData.notes.length; ++i) {
                    matchData.notes[i] = codec.readString(stream);
                }

                int batsmanCount = codec.readInt(stream);
                matchData.batsmen = null;
                matchData.batsmen = new BatsmanRow[batsmanCount];

                for (int i = 0; i < batsmanCount; ++i) {
                    BatsmanRow batsman;

                    (batsman = new BatsmanRow()).name = codec.readString(stream);
                    // One string and two ints per batsman are read only to keep the stream
                    // aligned. They are not stored.
                    codec.readString(stream);
                    codec.readInt(stream);
                    codec.readInt(stream);

                    // Numeric stats are stored as strings because drawScorecard passes them
                    // straight to drawText.
                    batsman.runs = Integer.toString(codec.readInt(stream));
                    batsman.balls = Integer.toString(codec.readInt(stream));
                    batsman.fours = Integer.toString(codec.readInt(stream));
                    batsman.sixes = Integer.toString(codec.readInt(stream));
                    batsman.dismissal = codec.readString(stream);

                    matchData.batsmen[i] = batsman;
                }

                int bowlerCount = codec.readInt(stream);
                matchData.bowlers = null;
                matchData.bowlers = new BowlerRow[bowlerCount];

                for (int i = 0; i < bowlerCount; ++i) {
                    BowlerRow bowler;

                    (bowler = new BowlerRow()).name = codec.readString(stream);
                    // One int per bowler is skipped to stay aligned with the stream. The remaining
                    // values arrive already as strings.
                    codec.readInt(stream);
                    bowler.overs = codec.readString(stream);
                    bowler.maidens = codec.readString(stream);
                    bowler.runs = codec.readString(stream);
                    bowler.wickets = codec.readString(stream);
                    bowler.wides = codec.readString(stream);
                    bowler.noBalls = codec.readString(stream);
                    bowler.economy = codec.readString(stream);
                    matchData.bowlers[i] = bowler;
                }

                AppContext.getInstance().getDialogScreen().hide();

                // Garbage collection is requested after the large allocations of a full parse.
                Runtime.getRuntime().gc();
                System.gc();

                // If a request thread is still running, the metrics helper screen is shown after
                // the parse.
                if ((popup != null) && popup.running) {
                    needsRedraw = true;
                    AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                                    .getMetricsHelper(), 0,
                            AppContext.getInstance()
                                      .getImageCache().getHeaderImage()
                                      .getHeight());
                }
            } else if (status == 2) {
                // Status 2 stores the match id on the highlights screen, then lets the link screen
                // read the rest of the stream.
                AppContext.getInstance().isInitialized = true;
                AppContext.getInstance().getHighlightsScreen().requestCode = ErrorScreen.matchId;
                AppContext.getInstance().getLinkScreen()
                          .parseResponse(codec, stream);
                System.gc();
                Runtime.getRuntime().gc();
            } else if (status == 3) {
                // Status 3 sets the help screen to return to the innings screen and hides its
                // separators before it parses the commentary.
                AppContext.getInstance().isInitialized = true;
                AppContext.getInstance().getHelpScreen().returnScreen = AppContext.getInstance().inningsScreen;
                AppContext.getInstance().getHelpScreen().showSeparators = false;
                AppContext.getInstance().getHelpScreen()
                          .parseCommentary(codec, stream);
            }

            // Only a scorecard response carries the trailing flag. A value of 1 is followed by a
            // dialog type, a title and a text.
            if (status == 1) {
                // Optional server dialog appended to the scorecard
                if (codec.readInt(stream) == 1) {
                    hasScorecard = true;

                    int dialogType = codec.readInt(stream);
                    String dialogTitle = codec.readString(stream);
                    String dialogText = codec.readString(stream);

                    ((ErrorScreen) AppContext.getInstance().getInningsScreen()).needsRedraw = true;
                    AppContext.getInstance().getDialogScreen().hide();

                    AppContext.getInstance().getMenuCodes()
                              .show(dialogType, dialogTitle, dialogText, true);
                }

                if (AppContext.isExiting) {
                    needsRedraw = true;
                    AppContext.getInstance().mainCanvas.refresh();
                } else {
                    // A still-pending request thread is stopped before leaving for the innings
                    // screen.
                    if (popup != null) {
                        popup.running = false;
                        popup = null;
                    }

                    System.gc();
                    Runtime.getRuntime().gc();
                    AppContext.getInstance().getDialogScreen().hide();
                    AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                                    .getInningsScreen(), 0,
                            AppContext.getInstance()
                                      .getImageCache().getHeaderImage()
                                      .getHeight());
                }
            }
        } catch (Exception e) {
            // Any failure while reading, including an I/O error or a bad count, clears isExiting.
            // It then stops the request thread, hides the dialog screen, shows an information
            // dialog and moves to the innings screen.
            AppContext.isExiting = false;

            if (popup != null) {
                popup.running = false;
                popup = null;
            }

            System.gc();
            Runtime.getRuntime().gc();
            AppContext.getInstance().getDialogScreen().hide();
            AppContext.getInstance().getMenuCodes()
                      .show(5, "Info",
                    "Live scorecard is not available. Please retry later.",
                    true);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                            .getInningsScreen(), 0,
                    AppContext.getInstance()
                              .getImageCache().getHeaderImage()
                              .getHeight());
            e.printStackTrace();
        }
    }

    /**
     * Dispatches soft-key commands by identity against the shared command objects in AppContext.
     * Each branch sets its own mix of refresh flags, pop-up state and navigation.
     */
    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            needsRefresh = true;
            // showHome switches screens first. The references held by this screen are then dropped
            // so the garbage collector can reclaim the match data.
            showHome();

            HomeScreen screen = this;

            screen.scroller = null;
            screen.currentBatsman = null;
            screen.currentBowler = null;
            message = null;
            screen.menuItems = null;
            screen.popup = null;
            screen.matchData = null;
            AppContext.getInstance().metricsHelper = null;
            Runtime.getRuntime().gc();
            System.gc();
        } else if (command == AppContext.getInstance().selectCommand) {
            needsRefresh = true;
            // Runs whichever menu entry is currently selected.
            executeMenuAction();
        } else if (command == AppContext.getInstance().cancelCommand) {
            // Cancel closes the menu when it is open. With no pop-up it stops every pending
            // request thread and hides the dialog screen. With a pop-up visible it only hides the
            // pop-up.
            if (AppContext.getInstance().isNetworkBusy) {
                AppContext.getInstance().isNetworkBusy = false;
                needsRedraw = true;
            } else if (!AppContext.getInstance().mainCanvas.popupVisible) {
                clearPopups();
                AppContext.getInstance().getDialogScreen().hide();
            } else if (AppContext.getInstance().mainCanvas.popupVisible) {
                AppContext.getInstance().mainCanvas.popupVisible = false;
                needsRedraw = true;
            }

            // When no request thread remains, another live update is requested for the current
            // match.
            if (popup == null) {
                NotificationHelper.requestLiveUpdate(this,
                    ErrorScreen.matchId, 3000L);
            }

            needsRefresh = true;
            getCanvas().refresh();
        } else if (command == AppContext.getInstance().menuCommand) {
            needsRefresh = true;
            // Opening the menu always starts at the first entry. isNetworkBusy is the flag that
            // paintOverlay and handleKey treat as "menu open".
            selectedIndex = 0;
            AppContext.getInstance().isNetworkBusy = true;

            if (AppContext.getInstance()
                              .getDialogScreen().running) {
                AppContext.getInstance().getDialogScreen()
                          .hide();
                popup.running = false;
                popup = null;
            }

            getCanvas().refresh();
        } else if (command == AppContext.getInstance().okCommand) {
            AppContext.getInstance().mainCanvas.popupVisible = false;
            needsRefresh = true;
            needsRedraw = true;

            // After the pop-up is dismissed, live updates resume only if a scorecard has been
            // parsed. If none has, the screen returns home.
            if ((popup == null) && hasScorecard) {
                NotificationHelper.requestLiveUpdate(this,
                    ErrorScreen.matchId, 3000L);
            }

            AppContext.getInstance().mainCanvas.refresh();

            if (!hasScorecard) {
                showHome();
            }

            // When the touch flag is set, OK clears the task queue and that flag, moves to the
            // registration form, and resets the upload counter.
            if (AppContext.isTouchEnabled) {
                AppContext.getInstance().taskQueue.clear();

                AppContext.isTouchEnabled = false;
                AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                                .getRegistrationForm(), 0,
                        AppContext.getInstance()
                                  .getImageCache().getHeaderImage()
                                  .getHeight());

                // reset counter
                ServerRequestThread.uploadCounter = 0;

                // startTime is stamped with the current time when the pending request thread is
                // stopped on this path.
                if (popup != null) {
                    AppContext.getInstance().startTime = System.currentTimeMillis();
                    popup.running = false;
                    popup = null;
                }
            }
        } else if (command == AppContext.getInstance().yesCommand) {
            // Yes records this screen as previousScreen, then moves to the registration form with
            // needsRefresh cleared.
            AppContext.getInstance().mainCanvas.popupVisible = false;
            AppContext.getInstance().isSearching = true;
            AppContext.getInstance().previousScreen = this;
            AppContext.getInstance().taskQueue.clear();
            needsRefresh = false;
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                            .getRegistrationForm(), 0,
                    AppContext.getInstance()
                              .getImageCache().getHeaderImage()
                              .getHeight());
        } else if (command == AppContext.getInstance().noCommand) {
            needsRefresh = true;
            // No hides the pop-up, clears isLoggedIn and redraws this screen.
            AppContext.getInstance().mainCanvas.popupVisible = false;
            AppContext.getInstance().isLoggedIn = false;
            needsRedraw = true;
            getCanvas().refresh();
        } else if (command == AppContext.getInstance().replyCommand) {
            AppContext.getInstance().isSearching = true;

            AppContext.getInstance().taskQueue.clear();

            needsRefresh = false;

            // Preference slot 2 holds the stored user name. currentState is set from the menu
            // dialog's message type before the name is checked.
            String userName = AppContext.getInstance().prefs.getValue(2);
            AppContext.getInstance().currentState = AppContext.getInstance()
                             .getMenuCodes().messageType;

            // Without a stored name, dialog type 26 asks the user to register. With a name, the
            // reply is handled by AppContext.handleAction.
            if ((userName == null) || userName.equals("")) {
                AppContext.getInstance().getMenuCodes()
                          .show(26,
                    "Registration",
                    "You must register yourself with CricketCompanion in order to reply. Do you want to register now?",
                    true);

            } else {
                AppContext.getInstance().handleAction();

                needsRedraw = true;
                getCanvas().refresh();
            }
        }
    }

    /**
     * Records the request thread so that later navigation can stop it.
     */
    public final void onResponse(ServerRequestThread request) {
        popup = request;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    /**
     * Stops the request threads held by the teams, tournament and live screens and by this screen.
     * startTime is stamped only when one of the first three was running.
     */
    private void clearPopups() {
        if (AppContext.getInstance().getTeamsScreen().dialog != null) {
            AppContext.getInstance().getTeamsScreen().dialog.running = false;
            AppContext.getInstance().getTeamsScreen().dialog = null;
            AppContext.getInstance().startTime = System.currentTimeMillis();
        }

        if (AppContext.getInstance()
                          .getTournamentScreen().pendingRequest != null) {
            AppContext.getInstance().getTournamentScreen().pendingRequest.running = false;
            AppContext.getInstance().getTournamentScreen().pendingRequest = null;
            AppContext.getInstance().startTime = System.currentTimeMillis();
        }

        if (AppContext.getInstance()
                          .getLiveScreen().popup != null) {
            AppContext.getInstance().getLiveScreen().popup.running = false;
            AppContext.getInstance().getLiveScreen().popup = null;
            AppContext.getInstance().startTime = System.currentTimeMillis();
        }

        if (popup != null) {
            popup.running = false;
            popup = null;
        }
    }

    /**
     * Chooses the soft keys. With the menu open they are select and cancel. With no dialog screen
     * running, or while isExiting is set, they are menu and back. Otherwise only cancel is shown.
     */
    public final void initCommands() {
        if (AppContext.getInstance().isNetworkBusy) {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance()
                            .selectCommand,
                    AppContext.getInstance().cancelCommand,
                    true);
        } else if (!AppContext.getInstance()
                                  .getDialogScreen().running ||
                       AppContext.isExiting) {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance()
                            .menuCommand,
                    AppContext.getInstance().backCommand,
                    true);
        } else {
            AppContext.getInstance().mainCanvas.setCommands(null,
                AppContext.getInstance().cancelCommand, true);
        }
    }

    private void executeMenuAction() {
        // Closes the menu, drops the pager and stops any pending request before acting on the
        // selection.
        AppContext.isExiting = false;
        AppContext.getInstance().isNetworkBusy = false;
        needsRedraw = true;
        getCanvas().refresh();
        scroller = null;

        if (popup != null) {
            AppContext.getInstance().startTime = System.currentTimeMillis();
            popup.running = false;
            popup = null;
        }

        // Case numbers follow the order of menuItems, so reordering that array changes which
        // action each entry runs.
        switch (selectedIndex) {
        case 0:
            // Full scorecard: the teams screen is given the match id and receives the
            // full-scorecard request as its listener.
            ScorecardScreen.currentScreen = this;
            AppContext.getInstance().getTeamsScreen().pendingIndex = ErrorScreen.matchId;
            AppContext.getInstance().taskQueue.clear();
            NotificationHelper.requestFullScoreCard(AppContext.getInstance()
                             .getTeamsScreen(),
                ErrorScreen.matchId);

            break;

        case 1: {
            AppContext.getInstance().taskQueue.clear();

            HomeScreen screen = this;
            // Squads: passes the batsman and bowler names captured during the last draw to the
            // match detail screen.
            AppContext.getInstance().getMatchDetailScreen().returnScreen = screen;
            AppContext.getInstance().getMatchDetailScreen()
                      .setPlayers(screen.currentBatsman,
                screen.currentBowler);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                            .getMatchDetailScreen(), 0,
                    AppContext.getInstance()
                              .getImageCache().getHeaderImage()
                              .getHeight());

            break;
        }

        case 2:
            AppContext.getInstance().taskQueue.clear();
            // Graphs: the poll screen is initialised with the match id and display mode, then
            // shown.
            AppContext.getInstance().getPollScreen().pendingScreen = this;
            AppContext.getInstance().getPollScreen()
                      .init(ErrorScreen.matchId,
                ErrorScreen.displayMode);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                            .getPollScreen(), 0,
                    AppContext.getInstance()
                              .getImageCache().getHeaderImage()
                              .getHeight());

            break;

        case 3:
            // Commentary: copies the title, subtitle and player names to the help screen before
            // requesting commentary from index 0.
            AppContext.getInstance().getHelpScreen().showSeparators = true;
            AppContext.getInstance().getHelpScreen().returnScreen = this;
            AppContext.getInstance().isInitialized = false;
            AppContext.getInstance().getHelpScreen().label = matchData.title;
            AppContext.getInstance().getHelpScreen().subtitle = matchData.subtitle;
            AppContext.getInstance().getHelpScreen().heading = matchData.batsmanName;
            AppContext.getInstance().getHelpScreen().detail = matchData.bowlerName;
            AppContext.getInstance().taskQueue.clear();
            NotificationHelper.requestCommentary(AppContext.getInstance()
                             .getHelpScreen(),
                ErrorScreen.matchId, 0);
            break;

        case 4:
            AppContext.getInstance().taskQueue.clear();
            // Match info: resets currentPage to 1 and requests a live update with the link screen
            // as listener.
            AppContext.getInstance().getLinkScreen().returnScreen = this;
            AppContext.getInstance().isInitialized = false;
            AppContext.getInstance().currentPage = 1;
            NotificationHelper.requestLiveUpdate(AppContext.getInstance()
                          .getLinkScreen(),
                ErrorScreen.matchId, 0L);

            break;

        case 5:
            AppContext.getInstance().taskQueue.clear();
            // Highlights: requests the range between the highlights screen's firstIndex and
            // lastIndex.
            AppContext.getInstance().getHighlightsScreen().returnScreen = this;
            AppContext.getInstance().getHighlightsScreen().requestCode = ErrorScreen.matchId;
            NotificationHelper.requestMatchHighlights(AppContext.getInstance()
                             .getHighlightsScreen(),
                ErrorScreen.matchId,
                AppContext.getInstance()
                          .getHighlightsScreen().firstIndex,
                AppContext.getInstance()
                          .getHighlightsScreen().lastIndex);
            break;

        case 6: {
            AppContext.getInstance().taskQueue.clear();

            HomeScreen screen = this;
            // Share text joins the batting line and overs with fixed text, for example "A: 120/3 ,
            // OVER: 15.2 , " followed by the fixed invitation.
            String shareText = (((screen.matchData.battingLine +
                " , ") + screen.matchData.overs) +
                " , Follow the URL to get Free Live Cricket Score Updates ( http://wap.livescores.example )");
            AppContext.getInstance().getCardScreen().setShareText(shareText);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                            .getCardScreen(), 0,
                    AppContext.getInstance()
                              .getImageCache().getHeaderImage()
                              .getHeight());

            break;
        }

        case 7:
            // Home entry: returns to the main menu and drops the metrics helper reference.
            AppContext.getInstance().taskQueue.clear();
            AppContext.getInstance().showMainMenu();
            AppContext.getInstance().metricsHelper = null;
            System.gc();

            break;
        }
    }

    /**
     * Returns to the innings screen. It resets the upload counter and page, stops the pending
     * request, clears isExiting and requests the live matches list before switching screens.
     */
    public final void showHome() {
        AppContext.getInstance().taskQueue.clear();

        ServerRequestThread.uploadCounter = 0;

        AppContext.getInstance().currentPage = 0;

        if (popup != null) {
            AppContext.getInstance().startTime = System.currentTimeMillis();
            popup.running = false;
            popup = null;
        }

        AppContext.isExiting = false;
        NotificationHelper.requestLiveMatches(AppContext.getInstance()
                             .getInningsScreen(), 3000L);
        ((ErrorScreen) AppContext.getInstance().getInningsScreen()).needsRedraw = true;
        AppContext.getInstance().getInningsScreen().pendingMessage = null;
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance()
                        .getInningsScreen(), 0,
                AppContext.getInstance().getImageCache().getHeaderImage()
                          .getHeight());
    }

    /**
     * The menu is drawn over the scorecard only while the menu flag is set.
     */
    public final void paintOverlay(Graphics graphics) {
        if (AppContext.getInstance().isNetworkBusy) {
            AppContext.getInstance().drawMenuPopup(graphics, menuItems,
                    getContentX(), selectedIndex);
        }
    }

    /**
     * Stops every pending request thread and resets startTime to 0.
     */
    public final void onDone() {
        clearPopups();
        AppContext.getInstance().startTime = 0;
    }

    // Fills a 21 pixel high black band across the given width
    private static void drawBackground(Graphics graphics, int x, int y, int width) {
        graphics.setColor(0);
        graphics.fillRect(0, y, width, 21);
    }
}
