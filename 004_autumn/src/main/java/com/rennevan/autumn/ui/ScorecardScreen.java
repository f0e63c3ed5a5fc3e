/*
 * Shows a cricket scorecard one innings at a time. onMessage splits a delimited server reply into
 * one Menu per innings, holding FormStrings batting rows, extras, a summary, the bowling team name
 * and RowData bowling rows. buildRows flattens the selected innings into one Vector that mixes
 * these objects with digit-tagged marker strings. getImage paints the visible slice of that Vector
 * into a cached off-screen image, below a strip of flags with one flag per innings. handleKey
 * moves the cursor and the Layout window together, toggles the expanded view of a row and switches
 * innings, and a Timer replays held keys.
 */
package com.rennevan.autumn.ui;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.FormStrings;
import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.api.Menu;
import com.rennevan.autumn.api.RowData;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.Layout;
import com.rennevan.autumn.data.RefreshTask;
import com.rennevan.autumn.data.ScrollFrame;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;
import com.rennevan.autumn.net.StatReporter;

/**
 * Screen for one scorecard; it receives the parsed reply through readFlags and stops a running
 * RequestThread on cancel.
 */
public class ScorecardScreen extends GraphScreenBase implements Listener {
    /**
     * Tag digits for the marker strings in rows: buildRows prefixes each marker with one of these,
     * and getImage reads the first character back to choose how to draw it. Value 3 tags the
     * bowling-team title row.
     */
    private final int rowBatting;
    private final int rowBattingHeader;
    private final int rowTeamName;
    private final int rowBowlingHeader;
    private final int rowTeamHeader;
    private final int rowInningsSummary;
    /**
     * Row pitch in pixels: the font line height plus 3 px of spacing.
     */
    private int lineHeight;

    /**
     * Request thread registered through onEvent, so that the cancel command can stop it.
     */
    public RequestThread listener;
    /**
     * Visible window over rows: step is the first index drawn and position is one past the last,
     * as getImage's loop uses them.
     */
    private Layout scroller;
    /**
     * Flattened rows of the selected innings; null means getImage must rebuild them through
     * buildRows.
     */
    private Vector rows;
    /**
     * Innings being drawn; buildRows and the extras and summary rows reassign it.
     */
    private Menu selectedInnings;
    /**
     * One Menu per innings, in the order onMessage parsed them.
     */
    private ItemList matchData;
    /**
     * Flag strip at the top of the image, created lazily with one item per innings.
     */
    private ScrollFrame scrollBar;
    /**
     * Set by every change; getImage redraws only while this is true and returns the cached image
     * otherwise.
     */
    private boolean needsRepaint;
    private int contentWidth;
    private int leftX;

    /**
     * Index into matchData of the innings shown; LEFT and RIGHT keep it within 0 to size-1.
     */
    private int inningsIndex;
    /**
     * Index in rows of the selected row. It starts at 2 because rows 0 and 1 are the team title
     * and the batting header.
     */
    private int cursor;
    /**
     * True while the selected row shows its three-line detail view.
     */
    private boolean expanded;
    /**
     * Last key handled, replayed by onShown.
     */
    private int currentAction;
    /**
     * True while refreshTask is scheduled on the timer for a held key.
     */
    private boolean timerRunning;
    private RefreshTask refreshTask;
    /**
     * Off-screen image that getImage draws into and returns; it is created once per release cycle.
     */
    private Image cachedImage;
    private Graphics offscreenGraphics;
    /**
     * Running y position shared by getImage and the row-drawing methods; each draw advances it.
     */
    private int drawY;

    private Timer timer;
    /**
     * Tiled bars drawn behind the selected row, one for the expanded state and one for the
     * collapsed state.
     */
    private Image arrowOpenImage;
    private Image arrowClosedImage;

    /**
     * Screen that opened this one; the back command uses it to choose where to return.
     */
    public static GraphScreenBase currentScreen = null;

    public ScorecardScreen() {
        rowTeamName = 1;
        rowBattingHeader = 2;
        rowBatting = 3;
        rowBowlingHeader = 4;
        rowTeamHeader = 5;
        rowInningsSummary = 6;

        // Points at the first batting row, past the team title (0) and batting header (1).
        cursor = 2;
        lineHeight = UiResources.textMeasure.getLineHeight() + 3;
        inningsIndex = 0;
        currentAction = 0;
        expanded = false;
        timerRunning = false;

        cachedImage = null;
        arrowOpenImage = null;
        arrowClosedImage = null;
        scroller = null;
        refreshTask = null;
        timer = null;
        rows = null;
        matchData = null;
        selectedInnings = null;
        scrollBar = null;

        needsRepaint = true;
        listener = null;
        // The left text margin is taken from getBodyHeight() plus 3.
        leftX = getBodyHeight() + 3;
        contentWidth = UiResources.gameCanvas.getWidth() - 3;
        // Both bars are 15 px narrower than the screen, tiled from two different menu backgrounds.
        arrowOpenImage = UiResources.createTiledImage(GameCanvas.screenWidth - 15, UiResources.getMenuBg2());
        arrowClosedImage = UiResources.createTiledImage(GameCanvas.screenWidth - 15, UiResources.getMenuBg0());

    }

    /**
     * Drops the parsed data, images and strip so they can be collected, and cancels a pending
     * repeat timer. readFlags must run again before the next getImage, because buildRows reads
     * matchData.
     */
    protected void release() {
        matchData = null;
        scroller = null;
        selectedInnings = null;

        cachedImage = null;
        refreshTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerRunning = false;
        rows = null;
        if (scrollBar != null) {
            scrollBar.release();
        }
        scrollBar = null;

        needsRepaint = true;
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Handles three commands: back returns to the calling screen, cancel stops an in-flight
     * request, and ok closes a dialog.
     */
    protected void handleCommand(MenuEntry command) {
        if (command == UiResources.backCmd) {
            UiResources.getLiveScoreScreen().inMessage = true;
            // Clearing the strip makes getImage rebuild the flags for the next match shown.
            scrollBar = null;
            cursor = 2;
            // Returns to the live-score screen after sending the match id with 3000, or to the
            // match list after marking it dirty.
            if (currentScreen instanceof LiveScoreScreen) {
                UiResources.getLiveScoreScreen().needsRedraw = true;
                StatReporter.sendMiAndLong(UiResources.getLiveScoreScreen(),
                        LiveMatchesScreen.matchId,  3000L);
                UiResources.gameCanvas.showScreen(UiResources.getLiveScoreScreen(), 0, UiResources.getLogoBackground().getHeight());
            } else if (currentScreen instanceof MatchListScreen) {
                UiResources.getMatchListScreen().dirty = true;
                UiResources.gameCanvas.showScreen(UiResources.getMatchListScreen(), 0, UiResources.getLogoBackground().getHeight());

            }
        } else if (command == UiResources.cancelCmd) {
            // Setting running to false signals the request thread to stop; the reference is then
            // dropped.
            if (listener != null) {
                listener.running = false;
                listener = null;
            }
            UiResources.getInfoHolder().stop();
            getDisplay().refresh();

        } else if (command == UiResources.okCmd) {
            // Closes the dialog and forces a full redraw, since the dialog may have covered the
            // image.
            UiResources.gameCanvas.dialogOpen = false;
            needsRepaint = true;
            getDisplay().refresh();
        }
    }

    /**
     * Parses the reply: innings are separated by "#", and each innings has six "~" fields: team
     * key, batting rows, extras, summary, bowling-team name and bowling rows. Lists inside a field
     * are separated by "$", and row sub-fields by "@". The result goes to the shared scorecard
     * screen, which is then shown.
     */
    public void onMessage(String message) {

        UiResources.settings.stop();
        needsRepaint = true;
        int i, j;

        ItemList menus = new ItemList();

        ItemList items = TextUtil.split(message, "#", false);
        for (i = 0; i < items.size(); i++) {
            ItemList foo = TextUtil.split(items.get(i).toString(), "~", false);
            Menu menu = new Menu();
            menu.iconKey = foo.get(0).toString();
            // Each batting row has seven "@" parts: name, second line, runs, balls, fours, sixes
            // and strike rate, drawn in that sense by drawBattingRow.
            ItemList fo = TextUtil.split(foo.get(1).toString(), "$", false);
            for (j = 0; j < fo.size(); j++) {
                ItemList bar = TextUtil.split(fo.get(j).toString(), "@", false);
                FormStrings item = new FormStrings();
                item.label = bar.get(0).toString();
                item.footer = bar.get(1).toString();
                item.title = bar.get(2).toString();
                item.header = bar.get(3).toString();
                item.text = bar.get(4).toString();
                item.error = bar.get(5).toString();
                item.caption = bar.get(6).toString();
                menu.items.addElement(item);
            }
            // Extras come as W, NB, LB and B in that order, as drawTeamHeader labels them.
            fo = TextUtil.split(foo.get(2).toString(), "$", false);
            menu.tryText = fo.get(0).toString();
            menu.extra = fo.get(1).toString();
            menu.url = fo.get(2).toString();
            menu.name = fo.get(3).toString();
            menu.symbol = fo.get(4).toString();
            // Summary parts: team label, runs, wickets and overs, as drawInningsSummary prints
            // them.
            fo = TextUtil.split(foo.get(3).toString(), "$", false);
            menu.longName = fo.get(0).toString();
            menu.keyName = fo.get(1).toString();
            menu.index = fo.get(2).toString();
            menu.icon = fo.get(3).toString();
            // The fifth field is the bowling team name, used for the title row tagged 3.
            menu.caption = foo.get(4).toString();
            // Each bowling row has eight "@" parts, and drawBowlingRow prints them as name, overs,
            // maidens, runs, wickets, W/R pair, no-balls and economy.
            fo = TextUtil.split(foo.get(5).toString(), "$", false);
            for (j = 0; j < fo.size(); j++) {
                ItemList bar = TextUtil.split(fo.get(j).toString(), "@", false);
                RowData item = new RowData();
                item.phone = bar.get(0).toString();
                item.id = bar.get(1).toString();
                item.email = bar.get(2).toString();
                item.city = bar.get(3).toString();
                item.zip = bar.get(4).toString();
                item.name = bar.get(5).toString();
                item.country = bar.get(6).toString();
                item.address = bar.get(7).toString();
                menu.children.addElement(item);
            }
            menus.add(menu);
        }

        // Works on the shared instance from UiResources, not necessarily on this object.
        UiResources.getScorecardScreen().setDisplay(UiResources.gameCanvas);
        UiResources.getScorecardScreen().readFlags(menus);
        UiResources.gameCanvas.showScreen(UiResources.getScorecardScreen(), 0, UiResources.getLogoBackground().getHeight());
    }

    /**
     * Draws one batting row at drawY. The selected row gets the highlight font and a bar. When
     * expanded, it takes three lines: name with R(B), then the second text line, then 4s, 6s and
     * SR.
     */
    public void drawBattingRow(Graphics g, Object obj, int row) {
        FormStrings bat = (FormStrings) obj;
        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(1);

        if (cursor == row) {
            BitmapFont.current.setRow(0);
            // Pulls the expanded row up so its three lines end inside the window. For example,
            // with position 15 and cursor 14, delta is 1 and drawY moves up 2 lines; at cursor 12,
            // delta is 3 and nothing moves.
            if (expanded && cursor == row && cursor >= (scroller.position - 3)) {
                int delta = scroller.position - cursor;
                drawY -= lineHeight * (3 - delta);
            }
            if (expanded) {
                g.drawImage(arrowOpenImage, leftX + 2, drawY - 2, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(arrowClosedImage, leftX + 2, drawY - 2, Graphics.LEFT | Graphics.TOP);
            }
        }

        if ((cursor == row) && expanded) {
            //Draw expanded content
            TextUtil.drawText(bat.label, leftX + 4, drawY, g);
            if (bat.title.length() > 0) {
                // Runs and balls appear only when the runs field is non-empty, in column 7 of the
                // cell grid.
                TextUtil.drawText(bat.title + "(" + bat.header + ")", UiResources.gameCanvas.getCellWidth() * 7, drawY, g);
            }
            drawY += lineHeight;
            TextUtil.drawText(bat.footer, leftX + 5, drawY, g);
            drawY += lineHeight;
            TextUtil.drawText("4s:" + bat.text, leftX + 5, drawY, g);
            TextUtil.drawText("6s:" + bat.error, UiResources.gameCanvas.getCellWidth() * 3, drawY, g);

            TextUtil.drawText("SR:" + bat.caption, UiResources.gameCanvas.getCellWidth() * 6, drawY, g);
            drawY += lineHeight;
        } else {
            //Draw Normal Text
            TextUtil.drawText(bat.label, leftX + 4, drawY, g);
            if (bat.title.length() > 0) {
                TextUtil.drawText(bat.title + "(" + bat.header + ")", UiResources.gameCanvas.getCellWidth() * 7, drawY, g);
            }
            drawY += lineHeight;
        }
    }

    /**
     * Bowling counterpart of drawBattingRow, with the same highlight and bottom-shift rules.
     * Expanded, it adds overs and maidens on one line, then N, W and Eco on the next.
     */
    public void drawBowlingRow(Graphics g, Object obj, int row) {
        RowData bowl = (RowData) obj;
        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(1);
        if (cursor == row) {
            BitmapFont.current.setRow(0);

            if ((expanded) && (cursor == row) && (cursor >= (scroller.position - 3))) {
                int delta = scroller.position - cursor;
                drawY -= lineHeight * (3 - delta);
            }
            if (expanded) {
                g.drawImage(arrowOpenImage, leftX + 2, drawY - 2, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(arrowClosedImage, leftX + 2, drawY - 2, Graphics.LEFT | Graphics.TOP);
            }
        }

        if ((cursor == row) && expanded) {
            //Draw expanded content
            TextUtil.drawText(bowl.phone, leftX + 4, drawY, g);
            if (bowl.zip.length() > 0) {
                TextUtil.drawText(bowl.zip + "/" + bowl.city, UiResources.gameCanvas.getCellWidth() * 6, drawY, g);
            }
            drawY += lineHeight;
            TextUtil.drawText("Ovs: " + bowl.id, leftX + 5, drawY, g);
            TextUtil.drawText("M: " + bowl.email, UiResources.gameCanvas.getCellWidth() * 6, drawY, g);
            drawY += lineHeight;
            TextUtil.drawText("N:" + bowl.address, leftX + 5, drawY, g);
            TextUtil.drawText("W:" + bowl.country, UiResources.gameCanvas.getCellWidth() * 3, drawY, g);
            TextUtil.drawText("Eco: " + bowl.name, UiResources.gameCanvas.getCellWidth() * 6, drawY, g);
            drawY += lineHeight;
        } else {
            //Draw Normal Text
            TextUtil.drawText(bowl.phone, leftX + 4, drawY, g);
            if (bowl.zip.length() > 0) {
                TextUtil.drawText(bowl.zip + "/" + bowl.city, UiResources.gameCanvas.getCellWidth() * 6, drawY, g);
            }
            drawY += lineHeight;
        }
    }

    /**
     * Draws the extras line of the innings at five column positions, advancing one line.
     */
    public void drawTeamHeader(Graphics g, Menu innings) {
        //Draw Extras

        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(1);

        TextUtil.drawText("Ex:", leftX + 5, drawY, g);
        TextUtil.drawText("W:" + innings.tryText, UiResources.gameCanvas.getCellWidth() * 2, drawY, g);
        TextUtil.drawText("NB:" + innings.extra, UiResources.gameCanvas.getCellWidth() * 4, drawY, g);
        TextUtil.drawText("LB:" + innings.url, UiResources.gameCanvas.getCellWidth() * 6, drawY, g);
        TextUtil.drawText("B:" + innings.name, UiResources.gameCanvas.getCellWidth() * 8, drawY, g);
        drawY += lineHeight;
    }

    /**
     * Draws the innings total, as team, runs/wickets and overs, then leaves 3 px of extra space
     * before the bowling section.
     */
    public void drawInningsSummary(Graphics g, Menu innings) {
        //Draw Summary

        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(1);
        TextUtil.drawText(innings.longName + ": " + innings.keyName + "/" + innings.index, leftX + 5, drawY, g);
        TextUtil.drawText("Ovs:" + innings.icon, UiResources.gameCanvas.getCellWidth() * 4 + 10, drawY, g);
        drawY = drawY + lineHeight + 3;
    }

    /**
     * Image height is the display height minus the logo band and the command bar.
     */
    public int getAreaHeight() {
        return (getDisplay().getHeight() - UiResources.getLogoBackground().getHeight()
                - UiResources.getCommandBar().getHeight());
    }

    /**
     * Indexes 0 and 1 give "1st Inning"; any other index, such as 2 or 3, gives "2nd Inning".
     */
    protected String getTitle() {
        if (inningsIndex == 0 || inningsIndex == 1)
            return "1st Inning";
        return "2nd Inning";

    }

    public int getAreaWidth() {
        return getDisplay().getWidth();
    }

    /**
     * Records the key and lazily creates the repeat timer and task before the dialog check, so a
     * held key can repeat even while input is ignored. Each move clears the expanded view and
     * requests a redraw.
     */
    protected void handleKey(int key) {

        currentAction = key;
        if (refreshTask == null) {
            refreshTask = new RefreshTask(this);
            timer = new Timer();
        }

        // Keys do nothing while a dialog or the info overlay is up.
        if (UiResources.gameCanvas.dialogOpen || UiResources.getInfoHolder().visible)
            return;

        int keyCode = UiResources.gameCanvas.getGameAction(key);
        switch (keyCode) {
            case Canvas.UP:
                expanded = false;

                // The cursor never goes above index 2, the first batting row.
                if (cursor > 2) {
                    cursor--;
                    // Landing on the bowling header means the cursor crossed the 4-row block
                    // between sections. It skips the block to the last batting row, and the window
                    // scrolls back 4 as well. For example, with 10 batting rows, the first bowling
                    // row is 16, UP gives 15, and 15 - 4 = 11.
                    if (rows.elementAt(cursor).toString().startsWith("4")) {
                        cursor -= 4;
                        int i = 0;
                        while (i < 4) {
                            scroller.previous();
                            i++;
                        }
                    }
                    // Scrolls one more row when the cursor rises above the first visible row.
                    if (cursor < scroller.step) {
                        scroller.previous();
                    }
                    needsRepaint = true;
                    getDisplay().refresh();

                } else if (cursor == 2) {
                    // At the first batting row, UP still scrolls the window up to reveal the title
                    // rows.
                    if (scroller.step > 0) {
                        scroller.previous();
                        needsRepaint = true;
                        getDisplay().refresh();
                    }

                }

                break;
            case Canvas.DOWN:
                expanded = false;

                // Stops at the last row; totalCount is the row count passed to Layout.
                if (cursor < (scroller.totalCount - 1)) {
                    cursor++;
                    // Landing on the extras marker skips the 4-row block forward to the first
                    // bowling row and advances the window 4 rows. With 10 batting rows, 11 becomes
                    // 12 and then 16.
                    if (rows.elementAt(cursor).toString().startsWith("5")) {
                        cursor += 4;
                        int i = 0;
                        while (i < 4) {
                            scroller.advance();
                            i++;
                        }

                    }

                    // Scrolls one row when the cursor passes the last visible row.
                    if (cursor >= scroller.position) {
                        scroller.advance();
                    }
                    needsRepaint = true;
                    getDisplay().refresh();
                }
                break;
            case Canvas.FIRE:
                if (expanded) expanded = false;
                else
                    expanded = true;
                needsRepaint = true;
                getDisplay().refresh();
                break;
            // Moves the flag highlight, then changes innings when one exists; clearing rows makes
            // getImage rebuild them, which also resets the cursor and the window.
            case Canvas.RIGHT:
                expanded = false;
                scrollBar.selectNext();

                if (inningsIndex < matchData.size() - 1) {
                    inningsIndex++;
                    rows = null;
                }
                needsRepaint = true;
                getDisplay().refresh();
                break;
            case Canvas.LEFT:
                expanded = false;

                scrollBar.selectPrevious();
                if (inningsIndex > 0) {
                    inningsIndex--;
                    rows = null;
                }
                needsRepaint = true;
                getDisplay().refresh();
                break;
            default:
                break;
        }
    }

    /**
     * A cancelled Timer cannot be reused, and a scheduled task cannot be scheduled again, so both
     * are dropped here and the next keypress creates them again.
     */
    protected void onKeyReleased(int param) {
        if (timerRunning && timer != null) {
            timer.cancel();
            timer = null;
            refreshTask = null;
            timerRunning = false;
        }
    }

    protected void onKeyRepeated(int param) {
        if (!timerRunning && timer != null) {
            // Repeats begin after 200 ms and then run every 100 ms, once per held key.
            timer.schedule(refreshTask, 200, 100);
            timerRunning = true;
        }
    }

    /**
     * Paints only when something changed. It draws the background, the flag strip from y 0, then
     * rows step to position-1 from y 37, then a scroll bar when the list exceeds the window.
     */
    protected Image getImage() {
        if (needsRepaint) {
            needsRepaint = false;
            int i;
            BitmapFont.current = UiResources.textBold;
            BitmapFont.current.setRow(1);

            if (cachedImage == null) {
                cachedImage = Image.createImage(getAreaWidth(), getAreaHeight());
                offscreenGraphics = cachedImage.getGraphics();
            }

            drawY = 0;

            offscreenGraphics.setColor(UiResources.getBackgroundColor());
            offscreenGraphics.fillRect(0, 0, getAreaWidth() + 10, getAreaHeight());

            if (scrollBar == null) {
                scrollBar = new ScrollFrame(0, 0, getAreaWidth() - 3, getAreaHeight() - 3);
                for (i = 0; i < matchData.size(); i++) {
                    Menu menu = (Menu) matchData.get(i);
                    int offset = UiResources.indexOfCountry(menu.iconKey);
                    // Cuts the team's flag from the shared strip: each flag is 20 px wide, so team
                    // index 3 starts at x 60.
                    Image img = Image.createImage(UiResources.getFlagsImage(),
                            offset * 20, 0, 20, UiResources.getFlagsImage().getHeight(), 0);
                    scrollBar.addItem(i, img);
                }
            }

            if (rows == null) {
                rows = buildRows();
            }


            scrollBar.paint(offscreenGraphics);
            drawY = 37;
            // Marker strings need no cursor handling; only batting and bowling objects can be
            // selected.
            for (i = scroller.step; i < scroller.position; i++) {
                Object obj = rows.elementAt(i);
                if (obj instanceof FormStrings) {
                    drawBattingRow(offscreenGraphics, obj, i);
                    if ((expanded) && (i == cursor)) {
                        // The expanded row uses three lines, so the next two rows are skipped to
                        // keep the window's height.
                        i = i + 2;
                    }
                } else if (rows.elementAt(i) instanceof RowData) {
                    drawBowlingRow(offscreenGraphics, obj, i);
                    if ((expanded) && (i == cursor)) {
                        i = i + 2;
                    }
                } else {
                    // Prefixes 1, 3, 5 and 6 carry text after the digit, so only the tag is kept.
                    // The bare headers "2" and "4" are parsed whole.
                    String temp = rows.elementAt(i).toString();
                    int rowType;
                    if (temp.startsWith("1")) {
                        rowType = rowTeamName;
                    } else if (temp.startsWith("3")) {
                        rowType = rowBatting;
                    } else if (temp.startsWith("5")) {
                        rowType = rowTeamHeader;
                    } else if (temp.startsWith("6")) {
                        rowType = rowInningsSummary;
                    } else {
                        rowType = Integer.parseInt(temp);
                    }

                    // Centres a flag, name and icon group using twice the bat image width plus 25
                    // px.
                    int x = (contentWidth - (UiResources.getBatImage().getWidth() + UiResources.getBatImage().getWidth() + 25)) / 2;
                    Image img1;
                    int offset;
                    Image img = null;
                    int width = 20;

                    switch (rowType) {
                        case 2://Batting Header
                            BitmapFont.current.setRow(1);
                            TextUtil.drawText("Name", leftX + 5, drawY + 1, offscreenGraphics);
                            TextUtil.drawText("R(B)", UiResources.gameCanvas.getCellWidth() * 7, drawY + 1, offscreenGraphics);
                            drawY += lineHeight;
                            break;
                        case 4: //Bowling header
                            BitmapFont.current.setRow(1);
                            TextUtil.drawText("Name", leftX + 5, drawY + 1, offscreenGraphics);
                            TextUtil.drawText("W/R", UiResources.gameCanvas.getCellWidth() * 6, drawY + 1, offscreenGraphics);
                            drawY += lineHeight;
                            break;
                        case 5://Extras
                            // The digits after the tag are the innings index that buildRows
                            // stored.
                            offset = Integer.parseInt(temp.substring(1, temp.length()));
                            selectedInnings = (Menu) matchData.get(offset);
                            drawTeamHeader(offscreenGraphics, selectedInnings);
                            break;
                        case 6://InningsSummary
                            offset = Integer.parseInt(temp.substring(1, temp.length()));

                            selectedInnings = (Menu) matchData.get(offset);
                            drawInningsSummary(offscreenGraphics, selectedInnings);
                            break;
                        case 1: //Team Name
                            BitmapFont.current.setRow(1);
                            // Strips the tag; the remaining team key chooses the flag and is drawn
                            // as the name, with the bat icon after it.
                            temp = temp.substring(1, temp.length());
                            img1 = UiResources.getFlagsImage();
                            offset = UiResources.indexOfCountry(temp);
                            offscreenGraphics.drawRegion(img1, offset * width, 0, width, UiResources.getFlagsImage().getHeight(), 0, x, drawY, 0);
                            TextUtil.drawText(temp, x + width + 5, drawY + 3, offscreenGraphics);
                            img = UiResources.getBatImage();
                            offscreenGraphics.drawImage(img, x + width + 5 + 25, drawY - 1, Graphics.LEFT | Graphics.TOP);
                            drawY = drawY + lineHeight + 5;
                            break;
                        case 3: //Bowling Team Name
                            BitmapFont.current.setRow(1);
                            temp = temp.substring(1, temp.length());
                            img1 = UiResources.getFlagsImage();
                            offset = UiResources.indexOfCountry(temp);
                            offscreenGraphics.drawRegion(img1, offset * width, 0, width, UiResources.getFlagsImage().getHeight(), 0, x, drawY, 0);
                            TextUtil.drawText(temp, x + width + 5, drawY + 3, offscreenGraphics);
                            // Same layout as the team title but with the ball icon, and 2 px less
                            // spacing below.
                            img = UiResources.getBallImage();
                            offscreenGraphics.drawImage(img, x + width + 5 + 25, drawY, Graphics.LEFT | Graphics.TOP);
                            drawY = drawY + lineHeight + 3;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (scroller.multiPage) {
                UiResources.drawProgressBar(offscreenGraphics, getAreaWidth() - 4, 0, scroller.viewSize,
                        scroller.stepSize, scroller.offset, 0xe6e6fa, UiResources.getPixelRgb(95, 10));
            }
        }
        return cachedImage;
    }

    /**
     * Replays the last key when the screen is shown again, which also recreates the repeat timer
     * if it is missing.
     */
    public void onShown() {
        handleKey(currentAction);
    }

    /**
     * Shows only the back command.
     */
    public void goBack() {
        UiResources.gameCanvas.setCommands(null, UiResources.backCmd, true);
    }

    /**
     * Stores the parsed innings and builds rows for the current inningsIndex; buildRows assigns
     * rows itself.
     */
    public void readFlags(ItemList menus) {
        matchData = menus;

        buildRows();
    }

    public void onEvent(RequestThread rt) {
        listener = rt;
    }

    /**
     * Builds rows in the order team title, batting header, batting rows, extras, summary, bowling
     * title, bowling header, bowling rows. The four middle markers form the block that UP and DOWN
     * skip. It also resets the cursor and replaces the scroller.
     */
    protected Vector buildRows() {

        cursor = 2;
        rows = new Vector();
        rows.removeAllElements();
        selectedInnings = (Menu) matchData.get(inningsIndex);
        rows.addElement(rowTeamName + selectedInnings.iconKey);
        rows.addElement(rowBattingHeader + "");

        for (int i = 0; i < selectedInnings.items.size(); i++) {
            rows.addElement(selectedInnings.items.elementAt(i));
        }
        // The extras and summary tags carry the innings index so getImage can look the Menu up
        // again.
        rows.addElement(rowTeamHeader + "" + inningsIndex);
        rows.addElement(rowInningsSummary + "" + inningsIndex);
        rows.addElement(rowBatting + "" + selectedInnings.caption);
        rows.addElement(rowBowlingHeader + "");
        for (int i = 0; i < selectedInnings.children.size(); i++) {
            rows.addElement(selectedInnings.children.elementAt(i));
        }
        // The window holds (area height - 45) / lineHeight rows; for example, an area of 200 px
        // with 15 px lines gives 155 / 15 = 10 rows.
        scroller = new Layout(rows.size(), getAreaHeight(), (getAreaHeight()-35 - 10) / lineHeight);

        return rows;
    }

}
