/*
 * Displays tournament results from a message split on '~': in list mode a paged list of rows with
 * a detail panel under the selected one, and in detail mode either wrapped result text or a table
 * of groups. onMessage parses the message, stores the raw rows and either the text or the groups,
 * then shows this screen. getImage lazily turns the raw rows or the groups into a Vector and
 * builds a Layout pager on the first paint after they are cleared. Up and down move selectedIndex
 * and step the pager; left and right switch the ScrollFrame tab and clear the paging so the next
 * paint rebuilds it. Holding a key schedules a RefreshTask on a Timer that key release cancels,
 * and the static flags detailMode and timerRunning plus UiResources.settings are shared with the
 * rest of the program.
 */
package com.rennevan.autumn.ui;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.api.Menu;
import com.rennevan.autumn.api.SessionState;
import com.rennevan.autumn.data.DetailPanel;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.Layout;
import com.rennevan.autumn.data.RefreshTask;
import com.rennevan.autumn.data.ScrollFrame;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;

/**
 * Receives the server reply through onMessage and the request thread that produced it through
 * onEvent, keeping the thread only so that Back can stop it.
 */
public class ResultsScreen extends GraphScreenBase implements Listener {
    private Image buffer = null;
    private RequestThread resultListener;
    private int lastKeyCode;
    private int rowHeight;
    private int selectedIndex;
    private int scrollY;
    private int maxScroll;
    private Menu currentGroup;
    private boolean needsRepaint;
    /**
     * Static, so every instance and other screens see one mode: false paints the row list, true
     * paints the result text or the group table.
     */
    public static boolean detailMode = false;

    /**
     * True while the refresh task is scheduled; it makes onKeyRepeated schedule only once and
     * onKeyReleased cancel only a running timer.
     */
    public static boolean timerRunning = false;
    private RefreshTask refreshTask;
    private Vector rows;
    private SessionState currentRow;
    private String resultText;
    private Layout pager;
    private Image cursorImage = null;
    private ScrollFrame frame = null;
    private DetailPanel highlight;
    private Timer timer;
    /**
     * Flattened group table: for each group a string "1" plus its name, a string "2" marking the
     * column headings, then its SessionState rows.
     */
    private Vector flatItems;
    private ItemList groups;
    private ItemList rawRows;
    private ItemList groupList;

    public ResultsScreen() {
        this.rows = null;
        this.rawRows = null;
        this.pager = null;
        this.scrollY = 0;
        this.selectedIndex = 0;
        // Height of one group table line; buildFlatItems divides by it to get the page size.
        this.rowHeight = 18;
        this.refreshTask = null;
        this.timer = null;
        this.resultListener = null;
        this.groupList = null;
        this.flatItems = null;
        this.groups = null;
        this.currentGroup = null;
        this.currentRow = null;
        this.needsRepaint = true;
        this.resultText = "";
        // Background for the selected list row, tiled to ten pixels less than the screen width.
        cursorImage = UiResources.createTiledImage(GameCanvas.screenWidth - 10, UiResources.getMenuBg2());
    }

    /**
     * Back resets the selection and mode, drops the tab frame so it is rebuilt on return, and
     * clears the request thread's running flag before showing the tournament list below the logo.
     */
    protected void handleCommand(MenuEntry command) {
        if (command == UiResources.backCmd) {
            this.selectedIndex = 0;
            this.detailMode = false;
            this.frame = null;
            UiResources.settings.stop();
            UiResources.getTournamentListScreen().dirty = true;
            this.needsRepaint = true;
            if (this.resultListener != null) {
                this.resultListener.running = false;
                this.resultListener = null;
            }
            UiResources.gameCanvas.showScreen(UiResources.getTournamentListScreen(), 0, UiResources.getLogoBackground().getHeight());
        }
    }

    /**
     * Section 0 of the message holds '#'-separated rows; section 1 is plain result text when
     * TournamentListScreen.selectedCount is 0 and group data otherwise. Clearing rows makes the
     * next list paint call buildRows on the new raw rows.
     */
    public void onMessage(String message) {
        ItemList sections;

        UiResources.settings.stop();
        if (this.rows != null) {
            this.rows = null;
        }
        this.needsRepaint = true;
        // Both sections are read without a size check, so the message must contain at least one
        // '~'.
        sections = TextUtil.split(message, "~", false);

        if (TournamentListScreen.selectedCount == 0) {
            this.setResultText(sections.get(1).toString());
        } else {
            this.parseGroups(sections.get(1).toString());
        }
        ItemList lines = TextUtil.split(sections.get(0).toString(), "#", false);
        UiResources.getResultsScreen().setDisplay(UiResources.gameCanvas);
        UiResources.getResultsScreen().setRawRows(lines);
        UiResources.gameCanvas.showScreen(UiResources.getResultsScreen(), 0, UiResources.getLogoBackground().getHeight());
    }

    /**
     * Height left for the screen body after the logo on top and the command bar at the bottom.
     */
    public int getAreaHeight() {
        return UiResources.gameCanvas.getHeight() - UiResources.getLogoBackground().getHeight() - UiResources.getCommandBar().getHeight();
    }

    protected String getTitle() {
        return "Results";
    }

    public int getAreaWidth() {
        return UiResources.gameCanvas.getWidth();
    }

    /**
     * Creates the RefreshTask and Timer on the first key after a release, so onKeyRepeated has a
     * task to schedule. Keys are ignored while a dialog or the info holder is showing.
     */
    protected void handleKey(int key) {
        lastKeyCode = key;
        if (refreshTask == null) {
            this.refreshTask = new RefreshTask(this);
            this.timer = new Timer();
        }

        if (!UiResources.gameCanvas.dialogOpen && !UiResources.getInfoHolder().visible) {
            if (this.pager != null) {
                // Negative when a page of highlighted-height rows is taller than the area; for
                // example area 200, pageSize 10 and a row height of 20 plus 5 give 200 - 250 =
                // -50.
                maxScroll = getAreaHeight() - (pager.pageSize * (UiResources.getMenuBg2Height() + 5));
            }
            switch (UiResources.gameCanvas.getGameAction(key)) {
                // Down: moves the selection until the last item, and on a multi-page layout, once
                // the selection reaches the last visible item, applies the scroll offset and
                // advances the pager when the selection passes the window's end.
                case 6:
                    if (this.pager != null) {
                        if (this.selectedIndex < this.pager.totalCount - 1) {
                            selectedIndex++;

                            if (selectedIndex >= pager.position - 1 && pager.multiPage) {
                                if (maxScroll < 0) {
                                    scrollY = maxScroll;
                                } else {
                                    scrollY = 0;
                                }
                                if (selectedIndex >= pager.position) {
                                    pager.advance();
                                }
                            }
                            needsRepaint = true;
                            getDisplay().refresh();
                        }
                    }
                    break;
                // Up: in detail mode the selection stops at 2, because indices 0 and 1 of the
                // flattened table are the first group's name and column headings; in list mode it
                // stops at 0.
                case 1:
                    if (this.pager != null && this.selectedIndex > 0) {
                        if (detailMode && selectedIndex > 2) {
                            selectedIndex--;
                        } else if (!detailMode) {
                            selectedIndex--;
                        }

                        if (selectedIndex > pager.step && pager.multiPage) {
                            scrollY = maxScroll;
                        } else {
                            scrollY = 0;
                        }

                        // Steps the window back when the selection falls before its start, and in
                        // detail mode also when it is back at index 2 while the window is not at
                        // the start, so the first headings come back into view.
                        if (selectedIndex < pager.step) {
                            pager.previous();
                        } else {
                            if (detailMode && selectedIndex == 2 && pager.step > 0) {
                                pager.previous();
                            }
                        }


                        this.needsRepaint = true;
                        getDisplay().refresh();
                    }
                    break;
                // Left, only when UiResources.ready is false: shows the previous tab and returns
                // to list mode. Clearing pager and rows makes drawRows rebuild both from rawRows.
                case 2:
                    if (!UiResources.ready) {
                        UiResources.settings.stop();
                        this.frame.selectPrevious();
                        this.pager = null;
                        this.rows = null;
                        this.detailMode = false;
                        this.needsRepaint = true;
                        this.selectedIndex = 0;
                        getDisplay().refresh();
                        break;
                    }
                    break;

                // Right, only when UiResources.ready is false: shows the next tab in detail mode
                // and starts the selection at 2, the first data row after the first group's two
                // header entries.
                case 5:
                    if (!UiResources.ready) {
                        UiResources.settings.stop();
                        this.frame.selectNext();
                        this.pager = null;
                        this.flatItems = null;
                        this.detailMode = true;
                        this.pager = null;
                        this.needsRepaint = true;
                        this.selectedIndex = 2;

                        getDisplay().refresh();
                    }
                    break;

            }
        }
    }


    /**
     * Cancels the repeat timer and drops it with its task, so the next handleKey makes new ones; a
     * cancelled java.util.Timer cannot be scheduled again.
     */
    protected void onKeyReleased(int i) {
        if (timerRunning && this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            this.refreshTask = null;
            timerRunning = false;
        }
    }

    /**
     * Repeats the task after 200 ms and then every 100 ms; the flag keeps a second schedule of the
     * same task off the timer.
     */
    protected void onKeyRepeated(int i) {
        if (!timerRunning && this.timer != null) {
            this.timer.schedule(this.refreshTask, 200L, 100L);
            timerRunning = true;
        }
    }

    /**
     * Draws the rows in the pager window from step up to position, using scrollY as a running y.
     * The selected row advances by the cursor image height plus 5, and other rows by the line
     * height plus 5.
     */
    private void drawRows(Graphics g, int startY) {
        SessionState row;

        if (this.rows == null) {
            buildRows();
        }
        // pager is non-null here because buildRows creates it whenever rows was null.
        for (int i = this.pager.step; i < this.pager.position; i++) {
            row = (SessionState) this.rows.elementAt(i);
            BitmapFont.current = UiResources.textStyle;
            if (i == this.selectedIndex) {
                BitmapFont.current.setRow(0);

                g.drawImage(cursorImage, getBodyHeight() + 2, this.scrollY, 0);

                int y = this.scrollY + 2;
                TextUtil.drawText(row.subtitle, getBodyHeight() + 10, y, g);

                // The "a v b" hint text starts five cell widths from the left edge.
                TextUtil.drawText(row.hintText, ((UiResources.gameCanvas.getCellWidth() * 5)), y, g);
                y = y + UiResources.textStyle.getLineHeight() + 5;

                // the selected row shows its detail text in a panel below it
                UiResources.settings.stop();
                this.highlight = new DetailPanel(row.errorText, 5,
                        y + UiResources.getLogoBackground().getHeight(), this.getAreaWidth() - 15,
                        UiResources.textMeasure.getLineHeight() + 2,
                        UiResources.textMeasure, 0,(byte)0);
                UiResources.settings.addItem(highlight);
                UiResources.settings.start();
                this.scrollY = this.scrollY + UiResources.getMenuBg2Height() + 5;
            } else {
                BitmapFont.current.setRow(1);
                TextUtil.drawText(row.subtitle, getBodyHeight() + 10, this.scrollY, g);

                TextUtil.drawText(row.hintText, ((UiResources.gameCanvas.getCellWidth() * 5)), this.scrollY, g);

                this.scrollY = this.scrollY + BitmapFont.current.getLineHeight() + 5;
            }
        }
    }

    /**
     * Draws the flattened group table from the pager window, telling entries apart by type and by
     * their leading marker character.
     */
    private void drawGroupList(Graphics g, int x, int w) {
        String header;

        if (this.flatItems == null) {
            buildFlatItems();
        }
        // Content starts 37 pixels down, the same offset that buildRows and buildFlatItems
        // subtract from the area height.
        this.scrollY = 37;
        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(1);
        for (int i = this.pager.step; i < this.pager.position; i++) {
            if (this.flatItems.elementAt(i) instanceof SessionState) {
                this.currentRow = (SessionState) this.flatItems
                        .elementAt(i);
                g.setColor(UiResources.getPixelRgb(95, 8));
                g.fillRect(x, this.scrollY, w, this.rowHeight - 4);

                TextUtil.drawText(this.currentRow.extra, 2, this.scrollY, g);

                // The flags image is a strip of 20-pixel cells; a country index of 3 copies the
                // cell at x 60 and draws it at x 24.
                g.drawRegion(UiResources.getFlagsImage(), (UiResources.indexOfCountry(this.currentRow.extra.toString())) * 20, 0, 20, UiResources.getFlagsImage().getHeight(), 0, 24, scrollY, 0);
                // Six numeric columns sit at 3 to 8 cell widths, each moved left by a small
                // offset; the "2" headings below use the same positions.
                TextUtil.drawText(this.currentRow.status, ((UiResources.gameCanvas.getCellWidth() * 3) - 2), this.scrollY, g);

                TextUtil.drawText(this.currentRow.warning, ((UiResources.gameCanvas.getCellWidth() * 4) - 4), this.scrollY, g);

                TextUtil.drawText(this.currentRow.caption, ((UiResources.gameCanvas.getCellWidth() * 5) - 6), this.scrollY, g);

                TextUtil.drawText(this.currentRow.input, ((UiResources.gameCanvas.getCellWidth() * 6) - 8), this.scrollY, g);

                TextUtil.drawText(this.currentRow.detail, ((UiResources.gameCanvas.getCellWidth() * 7) - 10), this.scrollY, g);

                TextUtil.drawText(this.currentRow.message, ((UiResources.gameCanvas.getCellWidth() * 8) - 2), this.scrollY, g);


                // The selected row is outlined with a dotted white rectangle.
                if (i == this.selectedIndex) {
                    g.setStrokeStyle(Graphics.DOTTED);
                    g.setColor(16777215);
                    g.drawRect(x, this.scrollY - 1, w, this.rowHeight - 2);
                }

                this.scrollY += this.rowHeight;
            } else if ((header = this.flatItems
                    .elementAt(i).toString()).startsWith("1")) {
                header = header.substring(1, header.length());
                TextUtil.drawText(header, 5, this.scrollY, g);

                this.scrollY += this.rowHeight;
            } else if (this.flatItems
                    .elementAt(i).toString().startsWith("2")) {
                TextUtil.drawText("P", ((UiResources.gameCanvas.getCellWidth() * 3) - 2), this.scrollY, g);

                TextUtil.drawText("W", ((UiResources.gameCanvas.getCellWidth() * 4) - 4), this.scrollY, g);

                TextUtil.drawText("L", ((UiResources.gameCanvas.getCellWidth() * 5) - 6), this.scrollY, g);

                TextUtil.drawText("T", ((UiResources.gameCanvas.getCellWidth() * 6) - 8), this.scrollY, g);

                TextUtil.drawText("Pt", ((UiResources.gameCanvas.getCellWidth() * 7) - 10), this.scrollY, g);

                TextUtil.drawText("NR", ((UiResources.gameCanvas.getCellWidth() * 8) - 2), this.scrollY, g);

                this.scrollY += this.rowHeight;
            }
        }
    }

    private void drawText(Graphics g, int x, int y, int w) {
        // Null or very short text (under 5 characters) is replaced by a fixed message.
        if (this.resultText == null || this.resultText.length() < 5) {
            this.resultText = "Result not available.";
        }


        String[] lines = TextUtil.wrapText(this.resultText, UiResources.textMeasure, w);
        BitmapFont.current = UiResources.textMeasure;
        BitmapFont.current.setRow(1);
        for (int i = 0; i < lines.length; i++) {

            TextUtil.drawText(lines[i], x, y, g);
            y = y + UiResources.textMeasure.getLineHeight() + 3;
        }

    }

    /**
     * Repaints into the cached buffer only when needsRepaint is set, otherwise returns the last
     * image. The buffer is created once at the area size.
     */
    protected Image getImage() {
        if (this.needsRepaint) {
            this.needsRepaint = false;
            BitmapFont.current = UiResources.textMeasure;
            if (this.buffer == null) {
                this.buffer = Image.createImage(this.getAreaWidth(), this.getAreaHeight());
            }
            Graphics g = this.buffer.getGraphics();
            int x = 0;
            int yCopy;
            // scrollY is clamped to at most 0 and saved, because the drawing methods below use it
            // as their running y; it is restored after painting.
            if (this.scrollY > 0) {
                this.scrollY = 0;
            }
            yCopy = this.scrollY;
            g.setColor(UiResources.getBackgroundColor());
            g.fillRect(0, 0, this.getAreaWidth() + 10, this.getAreaHeight());

            // The frame holds the two tabs, fixtures at 0 and points table at 1, and is created
            // only when null, which happens at start and after Back.
            if (this.frame == null) {
                this.frame = new ScrollFrame(0, 0, this.getAreaWidth() - 3, this.getAreaHeight() - 3);
                this.frame.addItem(0, UiResources.getFixtureImage());
                this.frame.addItem(1, UiResources.getPointsTableImage());
            }

            this.frame.paint(g);

            this.scrollY = 37;

            if (this.detailMode) {
                if (TournamentListScreen.selectedCount == 0) {
                    drawText(g, (getBodyHeight() + 5), 40,
                            this.getAreaWidth() - 20);
                } else {
                    drawGroupList(g, (getBodyHeight() + 2), this.getAreaWidth() - 10);
                }
            } else {
                drawRows(g, this.scrollY);
            }

            g.setClip(0, 0, this.getAreaWidth() + 10, this.getAreaHeight());

            // The scroll bar is drawn only when the pager has more than one page.
            if (this.pager != null && this.pager.multiPage) {
                UiResources.drawProgressBar(g, (this.getAreaWidth() - 4), 37,
                        this.pager.viewSize, this.pager.stepSize,
                        this.pager.offset, 15132410, UiResources.getPixelRgb(95, 10));
            }

            this.scrollY = yCopy;
        }
        return this.buffer;
    }

    /**
     * Replays the last key so that showing the screen applies the same movement and creates the
     * timer.
     */
    public void onShown() {

        this.handleKey(this.lastKeyCode);
    }

    public void goBack() {
        UiResources.gameCanvas.setCommands(null, UiResources.backCmd,
                true);
    }

    public void setRawRows(ItemList rawRows) {
        this.rawRows = rawRows;
    }

    public void onEvent(RequestThread event) {
        this.resultListener = event;
    }

    /**
     * Group data is split on '#' into groups, each "name@options"; options split on '%' and each
     * option's seven fields on '$', in the order they are assigned below.
     */
    public void parseGroups(String message) {
        this.groups = new ItemList();
        ItemList groupSections = TextUtil.split(message, "#", false);
        for (int i = 0; i < groupSections.size(); i++) {
            ItemList groupData = TextUtil.split(groupSections.get(i).toString(), "@", false);
            Menu group = new Menu();
            group.name = groupData.get(0).toString();
            ItemList optionParts = TextUtil.split(groupData.get(1).toString(), "%", false);
            for (int j = 0; j < optionParts.size(); j++) {
                ItemList fields = TextUtil.split(optionParts.get(j).toString(), "$", false);
                SessionState option = new SessionState();
                option.extra = fields.get(0).toString();
                option.status = fields.get(1).toString();
                option.warning = fields.get(2).toString();
                option.caption = fields.get(3).toString();
                option.input = fields.get(4).toString();
                option.detail = fields.get(5).toString();
                option.message = fields.get(6).toString();
                group.options.addElement(option);
            }
            this.groups.add(group);
        }
        this.setGroupList(this.groups);
    }

    private void setResultText(String text) {
        this.resultText = text;
    }

    private void setGroupList(ItemList groups) {
        this.groupList = groups;
    }

    /**
     * Each raw row splits on '^' into six fields. The page size is the number of normal lines that
     * fit below the offset once one highlighted row is taken out, plus one; for example area 220,
     * image height 20 and line height 12 give (183 - 20) / 17 + 1 = 10.
     */
    protected void buildRows() {
        this.rows = new Vector();
        String[] dateHeaders = new String[this.rawRows.size()];

        for (int i = 0; i < this.rawRows.size(); i++) {
            SessionState row = new SessionState();
            ItemList rowFields = TextUtil.split(this.rawRows.get(i).toString(), "^", false);
            row.subtitle = rowFields.get(0).toString();
            row.note = rowFields.get(1).toString();
            row.tip = rowFields.get(2).toString();
            row.summary = rowFields.get(3).toString();
            // Two fields joined as "a v b" form the text drawn in the row's second column.
            row.hintText = row.tip + " v " + row.summary;
            row.errorText = rowFields.get(4).toString();
            row.prompt = rowFields.get(5).toString();
            this.rows.addElement(row);
            dateHeaders[i] = row.note;
        }
        this.pager = new Layout(this.rows.size(),
                this.getAreaHeight() - 37, (this.getAreaHeight() - 37
                - UiResources.getMenuBg2Height())
                / (UiResources.textStyle.getLineHeight() + 5) + 1);
    }

    /**
     * Rebuilds the flattened table from groupList, so parseGroups must have run first. The page
     * size is how many 18-pixel lines fit below the offset, for example 183 / 18 = 10.
     */
    public void buildFlatItems() {
        this.flatItems = new Vector();
        this.flatItems.removeAllElements();
        for (int i = 0; i < this.groupList.size(); i++) {
            this.currentGroup = (Menu) this.groupList.get(i);
            this.flatItems.addElement("1" + this.currentGroup.name);
            this.flatItems.addElement("2");
            for (int j = 0; j < this.currentGroup.options.size(); j++) {
                this.currentRow = (SessionState) this.currentGroup.options.elementAt(j);
                this.flatItems.addElement(this.currentRow);
            }
        }
        this.pager = new Layout(this.flatItems.size(),
                this.getAreaHeight() - 37, (this.getAreaHeight()
                - 37) / this.rowHeight)
        ;

        this.getDisplay().refresh();
    }
}
