/*
 * Shows the tournament list as a page of rows drawn into a static image buffer, and redraws only
 * when needsRedraw is set. onResponse splits the server reply at '#' into records, and each record
 * is split at '^' into code, value and label. Drawing the selected row also publishes its code and
 * value in static fields and places a ListBox for its label in AppResources.network; open and FIRE
 * send that code. setContent must come before the first buildImage, because the Paginator is built
 * from content.size(), and onKeyPressed relies on that Paginator. Holding a key repeats it through
 * a Timer whose RefreshTask calls onTick.
 */
package com.rennevan.autumn.screens;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.ListBox;
import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.Paginator;
import com.rennevan.autumn.util.RefreshTask;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MessageListener;

public class TournamentListScreen extends AbstractScreen implements MessageListener {
    private MatchData content;
    private int yOffset;
    private int currentKey;
    public static Image buffer;
    private boolean timerScheduled;
    private RefreshTask refreshTask;
    private Timer timer;
    public boolean needsRedraw;
    private Paginator pageLayout;
    private RequestThread callback;
    private int selectedRow;
    private ListBox inputField;
    public static int selectedCode = 0;
    public static int selectedValue = 0;
    public static Image selectionImage;

    public TournamentListScreen() {
        this.selectedRow = 0; // first row
        this.yOffset = 5;
        this.currentKey = 0;
        this.timerScheduled = false;
        this.content = null;
        this.refreshTask = null;
        this.timer = null;
        this.callback = null;
        this.pageLayout = null;
        this.needsRedraw = true;
        this.inputField = null;

        // The highlight strip is the first menu background tiled across the screen width minus 10
        // pixels.
        TournamentListScreen.selectionImage = AppResources.tileImageHorizontally(GameCanvas.screenWidth - 10, AppResources.getMenuBackground1());
    }

    /**
     * Dropping the static buffer makes the next buildImage create it again; pageLayout and
     * selectedRow are kept, so the list comes back at the same page and row.
     */
    protected void onExit() {
        TournamentListScreen.buffer = null;
        this.refreshTask = null;
        this.timer = null;
        this.callback = null;

        AppResources.clearImageCache();
        this.needsRedraw = true;
    }

    protected void onEvent(final Caption command) {
        // Back empties the network list and puts the selection back on row 0 before showing the
        // command menu below the banner.
        if (command == AppResources.backCommand) {
            if (AppResources.network != null) AppResources.network.clear();
            this.selectedRow = 0;
            AppResources.canvas.showScreen(AppResources.commandMenu, 0, AppResources.getLogoBanner().getHeight());
        } else if (command == AppResources.openCommand) {
            // Uses the code stored the last time the selected row was drawn.
            ReportSender.sendTourDetail(AppResources.getResultsScreen(), TournamentListScreen.selectedCode);
        } else if (command == AppResources.cancelCommand) {
            // The first Cancel only closes a shown message; a later one stops the registered
            // request by clearing its running flag and hides the event queue.
            if (AppResources.canvas.inMessageMode) {
                AppResources.canvas.inMessageMode = false;
            } else {
                if (this.callback != null) {
                    this.callback.running = false;
                    this.callback = null;
                }

                AppResources.getEventQueue().hide();
            }

            this.needsRedraw = true;
            this.getOwner().refresh();
        } else if (command == AppResources.okCommand) {
            AppResources.canvas.inMessageMode = false;
            this.needsRedraw = true;
            this.getOwner().refresh();
        } else if (command == AppResources.updateCommand) {
            AppResources.canvas.inMessageMode = false;
            AppResources.openDownloadPage();
        }
    }

    /**
     * Works on the shared instance from AppResources. Each '#'-separated piece of the reply
     * becomes one row.
     */
    public void onResponse(final String records) {
        AppResources.network.clear();

        this.needsRedraw = true;
        AppResources.getTournamentListScreen().setOwner(AppResources.canvas);
        AppResources.getTournamentListScreen().setContent(TextUtil.split(records, "#", false));
        AppResources.canvas.showScreen(AppResources.getTournamentListScreen(), 0, AppResources.getLogoBanner().getHeight());
    }

    public MatchData parseRecord(final String data) {
        MatchData record = TextUtil.split(data, "-", false);
        return record;
    }

    /**
     * Example: a 320-pixel owner with a 40-pixel banner and a 30-pixel command bar leaves 250.
     */
    public int getContentHeight() {
        return this.getOwner().getHeight() - AppResources.getLogoBanner().getHeight() - AppResources.getCommandBarImage().getHeight();
    }

    protected String getTitle() {
        return "Results";
    }

    public int getContentWidth() {
        return this.getOwner().getWidth();
    }

    public void onKeyPressed(final int key) {
        // Kept so onTick can replay the same key while it is held.
        this.currentKey = key;

        // A java.util.Timer cannot be reused after cancel, so a new one is made after each
        // release; startScrolling is what schedules it.
        if (this.refreshTask == null) {
            this.refreshTask = new RefreshTask(this);
            this.timer = new Timer();
        }

        // Keys are ignored while a message is shown or the event queue is busy.
        if (!AppResources.canvas.inMessageMode && !AppResources.getEventQueue().busy) {
            // Space left after a full page of rows. Example: height 250, page size 10 and a
            // 22-pixel background give 250 - 10 * 27 = -20, which is negative when a page
            // overflows.
            final int max = this.getContentHeight() - this.pageLayout.pageSize * (AppResources.getMenuBackground1Height() + 5);

            switch (AppResources.canvas.getGameAction(key)) {
                case Canvas.UP: {
                    if (this.selectedRow > 0) {
                        --this.selectedRow;

                        if (this.selectedRow > this.pageLayout.first && this.pageLayout.scrollable) {
                            this.yOffset = max;
                        } else {
                            this.yOffset = 5;
                        }

                        // The page moves up only once the selection passes above the first visible
                        // row.
                        if (this.selectedRow < this.pageLayout.first) {
                            this.pageLayout.scrollUp();
                        }

                        this.needsRedraw = true;
                        this.getOwner().refresh();
                    }

                    break;
                }
                // FIRE does the same as the open command.
                case Canvas.FIRE: {
                    ReportSender.sendTourDetail(AppResources.getResultsScreen(), TournamentListScreen.selectedCode);
                    break;
                }
                case Canvas.DOWN: {
                    // Stops at the last record, count - 1.
                    if (this.selectedRow < this.pageLayout.count - 1) {
                        ++this.selectedRow;

                        if (this.selectedRow >= this.pageLayout.end - 1 && this.pageLayout.scrollable) {
                            if (max < 0) {
                                this.yOffset = max;
                            } else {
                                this.yOffset = 5;
                            }

                            // end is exclusive, so the page moves down once the selection reaches
                            // the first row below it.
                            if (this.selectedRow >= this.pageLayout.end) {
                                this.pageLayout.scrollDown();
                            }
                        }

                        this.needsRedraw = true;
                        this.getOwner().refresh();
                    }

                    break;
                }
            }
        }
    }

    protected void onKeyReleased(final int key) {
        // Cancelling and dropping both the timer and the task lets the next press build a fresh
        // pair.
        if (this.timerScheduled && this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            this.refreshTask = null;

            this.timerScheduled = false;
        }
    }

    protected void startScrolling(final int dir) {
        // Repeats begin after 200 ms and then run every 100 ms; the flag keeps one schedule per
        // press, and dir is not used.
        if (!this.timerScheduled && this.timer != null) {
            this.timer.schedule(this.refreshTask, 200L, 100L);
            this.timerScheduled = true;
        }
    }

    protected void paint(final Graphics g) {
    }

    public void onShow(final int type) {
    }

    public void onHide(final int type) {
    }

    protected Image buildImage() {
        // Without needsRedraw the cached buffer is returned as it is.
        if (this.needsRedraw) {
            this.needsRedraw = false;

            BitmapFont.current = AppResources.fontSet;

            if (TournamentListScreen.buffer == null) {
                TournamentListScreen.buffer = Image.createImage(this.getContentWidth(), this.getContentHeight());
            }

            // Rows always start 5 pixels down; origY keeps this value so yOffset can be put back
            // after the loop.
            this.yOffset = 5;
            final int origY = this.yOffset;
            final Graphics g = TournamentListScreen.buffer.getGraphics();
            g.setColor(AppResources.getBackgroundColor());
            g.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());

            if (this.pageLayout == null) {
                // Built once, with rows per page equal to content height divided by the background
                // height; example 250 / 22 = 11.
                this.pageLayout = new Paginator(this.content.size(), this.getContentHeight(), this.getContentHeight() / AppResources.getMenuBackground1Height());
            }

            for (int i = this.pageLayout.first; i < this.pageLayout.end; ++i) {
                // Fields 0 and 1 must be integers, because Integer.parseInt throws
                // NumberFormatException on anything else; field 2 is the label.
                final MatchData record = TextUtil.split(this.content.get(i).toString(), "^", false);

                BitmapFont.current.setRow(1);

                // Only the selected row clears the network list and puts a new ListBox there, so
                // it holds one entry for the current selection. Its y adds the banner height,
                // which the drawString for the other rows does not.
                if (i == this.selectedRow) {
                    BitmapFont.current.setRow(0);
                    g.drawImage(TournamentListScreen.selectionImage, this.getFlags() + 2, this.yOffset, 0);
                    TournamentListScreen.selectedCode = Integer.parseInt(record.get(0).toString());
                    TournamentListScreen.selectedValue = Integer.parseInt(record.get(1).toString());
                    AppResources.network.clear();

                    this.inputField = new ListBox(record.get(2).toString(), this.getFlags() + 10, this.yOffset + 2 + AppResources.getLogoBanner().getHeight(), this.getContentWidth() - 22, AppResources.fontSet.getGlyphHeight() + 2, AppResources.fontSet, 0, (byte) 0);

                    AppResources.network.add(this.inputField);
                    AppResources.network.refresh();
                } else {
                    TextUtil.drawString(record.get(2).toString(), this.getFlags() + 10, this.yOffset + 2, g);
                }

                // Each row takes the background height plus a 5-pixel gap.
                this.yOffset += AppResources.getMenuBackground1Height() + 5;
            }

            if (this.pageLayout.scrollable) {
                // The scroll bar is drawn 4 pixels in from the right edge.
                AppResources.drawBar(g, this.getContentWidth() - 4, 0, this.pageLayout.scrollOffset, this.pageLayout.scrollLength, this.pageLayout.scrollTrack, 15132410, AppResources.getPixelColor(95, 10));
            }

            this.yOffset = origY;
        }

        return TournamentListScreen.buffer;
    }

    public void onTick() {
        // Replays the last pressed key for each timer tick.
        this.onKeyPressed(this.currentKey);
    }

    public void openMenu() {
        // While a request is busy the only soft key offered is Cancel.
        if (AppResources.getEventQueue().busy) {
            AppResources.canvas.setSoftKeys(null, AppResources.cancelCommand, true);
        } else {
            AppResources.canvas.setSoftKeys(AppResources.openCommand, AppResources.backCommand, true);
        }
    }

    public void setContent(final MatchData data) {
        this.content = data;
    }

    public void register(final RequestThread callback) {
        // Kept so the cancel command can stop this request.
        this.callback = callback;
    }
}
