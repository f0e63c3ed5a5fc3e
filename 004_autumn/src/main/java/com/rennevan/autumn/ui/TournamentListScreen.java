/*
 * Shows a scrollable list of tournaments parsed from a '#'-separated message, with each entry
 * '^'-separated into an id, a count and a display text. Key presses move selectedIndex and page a
 * Layout window, held keys repeat through a java.util.Timer running a RefreshTask, and each change
 * sets dirty so getImage redraws the off-screen buffer on the next refresh. While drawing, the
 * selected row publishes its id and count in static fields and hands a DetailPanel with its text
 * to UiResources.settings. Opening, by command or FIRE, stores this screen as
 * MatchListScreen.previousScreen and sends selectedId through StatReporter.
 */
package com.rennevan.autumn.ui;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.data.DetailPanel;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.Layout;
import com.rennevan.autumn.data.RefreshTask;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;
import com.rennevan.autumn.net.StatReporter;

public class TournamentListScreen extends GraphScreenBase implements Listener {
    /**
     * Public static and set only in getImage when the selected row is drawn, so it reflects the
     * last redraw rather than the latest key press.
     */
    public static int selectedId = 0;
    /**
     * Off-screen image sized to the list area, created lazily in getImage and dropped by
     * resetState.
     */
    public static Image buffer = null;
    private int keyCode = 0;
    private int selectedIndex = 0;
    /**
     * Y of the first drawn row in buffer: 5 at the top, or the negative bottom offset from
     * handleKey to push rows up when a page overflows the area.
     */
    private int scrollY = 5;
    public boolean dirty = true;
    private ItemList items = null;
    private RefreshTask task = null;
    private Timer timer = null;
    private boolean timerRunning = false;
    private DetailPanel detailPanel = null;
    private RequestThread callback = null;
    private Layout layout = null;
    public static int selectedCount = 0;
    public static Image selectionIcon = null;

    public TournamentListScreen() {
        // Selection image is the first menu background tiled to a width of screenWidth - 10.
        selectionIcon = UiResources.createTiledImage(GameCanvas.screenWidth - 10, UiResources.getMenuBg1());
    }

    protected void resetState() {
        // Dropping the timer and task lets handleKey rebuild them, while items, layout and
        // selectedIndex are kept.
        buffer = null;
        task = null;
        timer = null;
        callback = null;
        dirty = true;
    }

    protected void handleCommand(MenuEntry entry) {
        if (entry == UiResources.backCmd) {
            if (UiResources.settings != null) {
                UiResources.settings.stop();
            }
            // Back stops settings and returns the selection to row 0 before the main commands are
            // restored.
            selectedIndex = 0;
            UiResources.setupCommands();
        } else if (entry == UiResources.openCmd) {
            MatchListScreen.previousScreen = this;
            StatReporter.sendTourIdVoid(UiResources.getResultsScreen(), selectedId);
        } else if (entry == UiResources.cancelCmd) {
            // Cancel first closes an open dialog; only when none is open does it stop the pending
            // request by clearing its running flag and stop the info holder.
            if (UiResources.gameCanvas.dialogOpen) {
                UiResources.gameCanvas.dialogOpen = false;
            } else {
                if (callback != null) {
                    callback.running = false;
                    callback = null;
                }
                UiResources.getInfoHolder().stop();
            }
            dirty = true;
            getDisplay().refresh();
        } else if (entry == UiResources.okCmd) {
            UiResources.gameCanvas.dialogOpen = false;
            dirty = true;
            getDisplay().refresh();
        } else if (entry == UiResources.updateCmd) {
            UiResources.gameCanvas.dialogOpen = false;
            UiResources.openBrowser();
        }
    }

    /**
     * Rows are split on '#' here and each row is split again on '^' in getImage; the screen is
     * shown at y equal to the logo height.
     */
    public void onMessage(String message) {
        UiResources.settings.stop();
        dirty = true;
        UiResources.getTournamentListScreen().setDisplay(UiResources.gameCanvas);
        UiResources.getTournamentListScreen().setItems(TextUtil.split(message, "#", false));
        UiResources.gameCanvas.showScreen(UiResources.getTournamentListScreen(), 0, UiResources.getLogoBackground().getHeight());
    }

    public int getAreaHeight() {
        // Area between the logo background and the command bar, e.g. a display 320 high with a 60
        // logo and a 20 bar gives 240.
        return getDisplay().getHeight() - UiResources.getLogoBackground().getHeight() - UiResources.getCommandBar().getHeight();
    }

    protected String getTitle() {
        return "Results";
    }

    public int getAreaWidth() {
        return getDisplay().getWidth();
    }

    public void handleKey(int keyCode) {
        this.keyCode = keyCode;
        // A cancelled java.util.Timer cannot be scheduled again, so onKeyReleased nulls both and
        // they are rebuilt here on the next press; onKeyRepeated only schedules when they exist.
        if (task == null) {
            task = new RefreshTask(this);
            timer = new Timer();
        }
        // Keys are ignored while a dialog or the info holder is shown.
        if ((!UiResources.gameCanvas.dialogOpen) && (!UiResources.getInfoHolder().visible)) {
            // Negative when a full page of rows, each the menu background height plus a 5 pixel
            // gap, is taller than the area: area 200, pageSize 10, row 20 gives 200 - 250 = -50.
            int bottom = getAreaHeight() - layout.pageSize * (UiResources.getMenuBg1Height() + 5);
            // Cases match the MIDP game actions UP (1), DOWN (6) and FIRE (8).
            switch (UiResources.gameCanvas.getGameAction(keyCode)) {
                case 1:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        // Moving up beyond layout.step on a multi-page list keeps the bottom
                        // offset, otherwise rows restart at y 5; once selectedIndex drops below
                        // step the window moves back a page.
                        if ((selectedIndex > layout.step) && (layout.multiPage)) {
                            scrollY = bottom;
                        } else {
                            scrollY = 5;
                        }
                        if (selectedIndex < layout.step) {
                            layout.previous();
                        }
                        dirty = true;
                        getDisplay().refresh();
                    }
                    break;
                case 6:
                    if (selectedIndex < layout.totalCount - 1) {
                        selectedIndex++;
                        // On reaching the last visible row (position is one past it) the view
                        // aligns to the bottom only if the page overflows, and the window advances
                        // once selectedIndex reaches position.
                        if ((selectedIndex >= layout.position - 1) && (layout.multiPage)) {
                            if (bottom < 0) {
                                scrollY = bottom;
                            } else {
                                scrollY = 5;
                            }
                            if (selectedIndex >= layout.position) {
                                layout.advance();
                            }
                        }
                        dirty = true;
                        getDisplay().refresh();
                    }
                    break;
                case 8:
                    // FIRE opens the selected tournament exactly as openCmd does.
                    MatchListScreen.previousScreen = this;
                    StatReporter.sendTourIdVoid(UiResources.getResultsScreen(), selectedId);
            }
        }
    }

    protected void onKeyReleased(int key) {
        if ((timerRunning) && (timer != null)) {
            timer.cancel();
            timer = null;
            task = null;
            timerRunning = false;
        }
    }

    protected void onKeyRepeated(int key) {
        if ((!timerRunning) && (timer != null)) {
            // First repeat fires after 200 ms and then every 100 ms until the key is released.
            timer.schedule(task, 200L, 100L);
            timerRunning = true;
        }
    }

    protected Image getImage() {
        if (dirty) {
            dirty = false;
            BitmapFont.current = UiResources.textStyle;
            if (buffer == null) {
                buffer = Image.createImage(getAreaWidth(), getAreaHeight());
            }
            // Saved because each drawn row advances scrollY by its height plus 5, and restoring it
            // makes the next redraw start from the same offset.
            int savedScrollY = this.scrollY;
            Graphics graphics = buffer.getGraphics();
            graphics.setColor(UiResources.getBackgroundColor());
            graphics.fillRect(0, 0, getAreaWidth(), getAreaHeight());
            if (layout == null) {
                // Built once from the item count, so items must be set before the first draw; the
                // third argument is rows per area, e.g. 240 / 20 = 12.
                layout = new Layout(items.size(), getAreaHeight(), getAreaHeight() / UiResources.getMenuBg1Height());
            }
            // Only rows from layout.step up to but not including layout.position are drawn.
            for (int row = layout.step; row < layout.position; row++) {
                // Parts 0 and 1 must parse as integers and part 2 is the text drawn.
                ItemList parts = TextUtil.split(items.get(row).toString(), "^", false);
                BitmapFont.current.setRow(1);
                // The selected row uses font row 0 and the selection image, while others use font
                // row 1 and plain text.
                if (row == selectedIndex) {
                    BitmapFont.current.setRow(0);
                    graphics.drawImage(selectionIcon, getBodyHeight() + 2, this.scrollY, 0);
                    selectedId = Integer.parseInt(parts.get(0).toString());
                    selectedCount = Integer.parseInt(parts.get(1).toString());
                    // Settings is stopped, given a DetailPanel placed at the row's screen position
                    // (buffer y plus logo height), then restarted, which happens on every redraw
                    // of the selected row.
                    UiResources.settings.stop();
                    detailPanel = new DetailPanel(parts.get(2).toString(), getBodyHeight() + 10,
                            this.scrollY + 2 + UiResources.getLogoBackground().getHeight(), getAreaWidth() - 22,
                            UiResources.textStyle.getLineHeight() + 2, UiResources.textStyle, 0, (byte) 0);
                    UiResources.settings.addItem(detailPanel);
                    UiResources.settings.start();
                } else {
                    TextUtil.drawText(parts.get(2).toString(), getBodyHeight() + 10, this.scrollY + 2, graphics);
                }
                this.scrollY += UiResources.getMenuBg1Height() + 5;
            }
            if (layout.multiPage) {
                // Scroll indicator along the right edge, drawn only when the list spans more than
                // one page.
                UiResources.drawProgressBar(graphics, getAreaWidth() - 4, 0, layout.viewSize, layout.stepSize,
                        layout.offset, 15132410, UiResources.getPixelRgb(95, 10));
            }
            this.scrollY = savedScrollY;
        }
        return buffer;
    }

    public void onShown() {
        // Replays the last key code, which also rebuilds the repeat timer and task if they were
        // dropped.
        handleKey(keyCode);
    }

    public void goBack() {
        // While the info holder is shown only Cancel is offered; otherwise Open and Back.
        if (UiResources.getInfoHolder().visible) {
            UiResources.gameCanvas.setCommands(null, UiResources.cancelCmd, true);
        } else {
            UiResources.gameCanvas.setCommands(UiResources.openCmd, UiResources.backCmd, true);
        }
    }

    public void setItems(ItemList items) {
        this.items = items;
    }

    public void onEvent(RequestThread callback) {
        // Kept so that Cancel can stop the running request.
        this.callback = callback;
    }
}
