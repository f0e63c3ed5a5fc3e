/*
 * Lists the players of the selected match and opens a profile for the chosen one. onResponse
 * splits the '#'-separated reply into records, and setPlayerList turns each record into a Row
 * holding an id and a name. getBody lazily builds a Pager over the list and paints the visible
 * rows into an offscreen image while dirty is set. Painting the selected row stores its id in the
 * static selectedPlayerId, which Open and FIRE send when requesting the profile. onKeyPressed
 * creates a Timer and RefreshTask, onKeyRepeated schedules them while a key is held, onKeyReleased
 * cancels them, and refresh replays the last key code.
 */
package com.rennevan.autumn.screen;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.model.Row;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.Pager;
import com.rennevan.autumn.ui.RefreshTask;
import com.rennevan.autumn.ui.TextUtil;

public class PlayerProfilesList extends BaseScreen implements Listener {

    private DataList playerList;
    private Pager scrollWindow;
    private int rowHeight = AppResources.textMeasure.getHeight() + 3;
    private int lastKeyCode;
    private Image offscreenImage;
    private int selectedIndex;
    private int columnX;
    private int startY;
    private int canvasWidth;
    private int canvasHeight;
    private boolean dirty;
    private Image selectorImage;
    private DataList players;
    public ServerRequestThread listener;
    /**
     * Written in paintRows rather than in the key handlers, so it matches the highlighted row only
     * after a repaint has run.
     */
    public static int selectedPlayerId;
    private boolean timerRunning;
    private RefreshTask repaintTask;
    private Timer refreshTimer;

    /**
     * Constructs a new PlayerProfilesList instance and initializes default state values.
     */
    public PlayerProfilesList() {
        this.offscreenImage = null;
        this.scrollWindow = null;
        this.playerList = null;
        this.lastKeyCode = 0;
        this.timerRunning = false;
        this.repaintTask = null;
        this.refreshTimer = null;
        this.dirty = true;
        this.selectorImage = null;
        this.players = null;
        this.listener = null;
        // The highlight bar is stretched to the canvas width minus 15 pixels.
        this.selectorImage = AppResources.stretchImage(AppResources.screenCanvas.getWidth() - 15, AppResources.menuBg0());
        this.selectedIndex = 0;
        this.columnX = this.getOffsetX();
        this.startY = 0;
    }

    /**
     * Stops a profile request still in flight by clearing its running flag and dropping the
     * reference, then resets AppResources.startTime; it does nothing when no request is pending.
     */
    private void resetPendingCallback() {
        if (AppResources.getPlayerProfile().callback != null) {
            AppResources.getPlayerProfile().callback.running = false;
            AppResources.getPlayerProfile().callback = null;
            AppResources.startTime = System.currentTimeMillis();
        }
    }

    protected void releaseResources() {
        this.offscreenImage = null;
        this.dirty = true;
        Runtime.getRuntime().gc();
        System.gc();
    }

    protected void handleCommand(MenuCommand selectedMenu) {
        if (selectedMenu == AppResources.commandBack) {
            // Back resets the selection, frees the image, marks the scorecard screen for redraw,
            // requests the scorecard for the current match, and then switches to that screen.
            this.selectedIndex = 0;
            this.releaseResources();
            AppResources.getScoreCard().needsRedraw = true;
            AppResources.getScoreCard().messageShown = true;
            Requests.sendScorecard(AppResources.getScoreCard(), LiveMatchesScreen.selectedMatchId, 3000L);
            AppResources.screenCanvas.switchScreen(AppResources.getScoreCard(), 0, AppResources.logoImage().getHeight());
        } else if (selectedMenu == AppResources.commandOpen) {
            // Open sends the id stored by the last paint, together with the current match id, with
            // the profile screen as the receiver.
            Requests.sendPlayerProfile(AppResources.getPlayerProfile(), selectedPlayerId, LiveMatchesScreen.selectedMatchId);
        } else if (selectedMenu == AppResources.commandOk) {
            AppResources.screenCanvas.active = false;
            dirty = true;
            this.getCanvas().refresh();
        } else if (selectedMenu == AppResources.commandRemove) {
            // Remove first stops any pending profile request and then stops the session.
            this.resetPendingCallback();
            AppResources.getSession().stop();
        }
    }

    public void onResponse(String error) {
        AppResources.screen.clear();
        this.dirty = true;
        // '#' separates player records; each record is split further in setPlayerList.
        this.setPlayerList(TextUtil.split(error, "#", false));
        AppResources.getPlayerProfiles().setCanvas(AppResources.screenCanvas);
        AppResources.screenCanvas.switchScreen(AppResources.getPlayerProfiles(), 0, AppResources.logoImage().getHeight());
    }

    private void paintRows(Graphics g) {
        // The first row starts one small-font height plus one pixel below startY.
        int rowY = this.startY + AppResources.textMeasureSmall.getHeight() + 1;
        FontHolder.current = AppResources.textMeasure;

        // Only the rows between the Pager's first and last (exclusive) are drawn.
        for (int i = this.scrollWindow.first; i < this.scrollWindow.last; ++i) {
            Row r = (Row) players.get(i);
            // FontHolder.current is shared, so the style is set to bold for every row and switched
            // to plain only for the selected one.
            FontHolder.current.setStyle(Font.STYLE_BOLD);

            if (i == this.selectedIndex) {
                FontHolder.current.setStyle(Font.STYLE_PLAIN);
                // parseInt throws NumberFormatException if the id cell is not a decimal integer.
                selectedPlayerId = Integer.parseInt(r.cell4);
                g.drawImage(this.selectorImage, this.columnX + 2, rowY - 3, 0);
            }
            TextUtil.drawText(r.cell3, this.columnX + 5, rowY, g);
            rowY = rowY + this.rowHeight;
            // Each row advances by rowHeight plus one pixel.
            ++rowY;
        }
        if (this.scrollWindow.scrollable) {
            AppResources.drawScrollBar(g, this.canvasWidth - 4, 0, this.scrollWindow.viewHeight, this.scrollWindow.step, this.scrollWindow.scrollOffset, 0xe6e6fa, AppResources.pixelColor(0x5f, 10));
        }
    }

    protected void paintOverlay(Graphics g) {
    }

    public int getContentHeight() {
        return this.getCanvas().getHeight() - AppResources.logoImage().getHeight() - AppResources.commandBarImage().getHeight();
    }

    protected String getTitle() {
        return "Player Profiles";
    }

    public int getContentWidth() {
        return this.getCanvas().getWidth();
    }

    public void refresh() {
        // Replays the last key code, so a timer-driven refresh repeats the same movement.
        this.onKeyPressed(lastKeyCode);
    }

    protected void onKeyReleased(int key) {
        // A cancelled java.util.Timer cannot be scheduled again, so it is discarded here; the next
        // press sees a null repaintTask and creates a new pair.
        if (this.timerRunning && this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
            this.repaintTask = null;
            this.timerRunning = false;
        }
    }

    protected void onKeyRepeated(int key) {
        // The flag makes sure the task is scheduled once per hold, repeating every 100 ms after
        // 200 ms; scheduling the same TimerTask twice throws IllegalStateException.
        if (!this.timerRunning && this.refreshTimer != null) {
            this.refreshTimer.schedule(this.repaintTask, 200, 100);
            this.timerRunning = true;
        }
    }

    protected void onKeyPressed(int key) {
        // Keys are ignored while the canvas is active or the session is visible.
        if (!AppResources.screenCanvas.active && !AppResources.getSession().visible) {
            lastKeyCode = key;
            if (this.repaintTask == null) {
                this.repaintTask = new RefreshTask(this);
                this.refreshTimer = new Timer();
            }
            switch (this.getCanvas().getGameAction(key)) {
                case Canvas.UP:
                    // UP does nothing at index 0; otherwise it scrolls the window up once the
                    // selection moves above the first visible row.
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        if (this.selectedIndex < this.scrollWindow.first) {
                            this.scrollWindow.scrollUp();
                        }
                        this.dirty = true;
                        this.getCanvas().refresh();
                    }
                    break;

                case Canvas.DOWN:
                    if (this.selectedIndex < this.scrollWindow.count - 1) {
                        ++this.selectedIndex;
                        // Scrolls only when the new index reaches last and the pager is
                        // scrollable. For example, with first 0 and last 5, moving from 4 to 5
                        // scrolls down.
                        if (this.selectedIndex >= this.scrollWindow.last - 1 && this.scrollWindow.scrollable && this.selectedIndex >= this.scrollWindow.last) {
                            this.scrollWindow.scrollDown();
                        }
                        this.dirty = true;
                        this.getCanvas().refresh();
                    }
                    break;

                case Canvas.FIRE:
                    // FIRE behaves like the Open command.
                    Requests.sendPlayerProfile(AppResources.getPlayerProfile(), selectedPlayerId, LiveMatchesScreen.selectedMatchId);
                    break;
            }
        }
    }

    protected Image getBody() {
        if (dirty) {
            dirty = false;
            if (this.offscreenImage == null) {
                this.offscreenImage = Image.createImage(this.getContentWidth(), this.getContentHeight());
            }

            canvasWidth = this.getContentWidth();
            canvasHeight = this.getContentHeight();

            if (this.scrollWindow == null) {
                // The Pager is rebuilt only after setPlayerList nulls it. Its visible row count is
                // (canvasHeight - 5) / rowHeight; for example, (200 - 5) / 15 gives 13 rows.
                this.scrollWindow = new Pager(this.playerList.size(), canvasHeight, (canvasHeight - 5) / rowHeight);
            }
            // A Graphics object is taken from the image on each repaint rather than kept in a
            // field.
            Graphics g = this.offscreenImage.getGraphics();
            g.setColor(AppResources.backgroundColor());
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            this.paintRows(g);
        }

        return this.offscreenImage;
    }

    public void afterPaint() {
        // While the session is visible, only Remove is offered; otherwise Open and Back are
        // offered.
        if (AppResources.getSession().visible) {
            AppResources.screenCanvas.setSoftKeys(null, AppResources.commandRemove, true);
        } else {
            AppResources.screenCanvas.setSoftKeys(AppResources.commandOpen, AppResources.commandBack, true);
        }
    }

    /**
     * Each record has the form "id%name". For example, "17%Smith" gives cell4 "17", used as the
     * id, and cell3 "Smith", used as the label. A record without a '%' would fail at parts.get(1).
     */
    public void setPlayerList(DataList list) {
        this.playerList = list;
        // Nulling the pager makes getBody rebuild it with the new player count, and the selection
        // returns to the top.
        this.scrollWindow = null;
        this.selectedIndex = 0;
        this.dirty = true;
        this.players = new DataList();
        String value = null;
        DataList parts = null;
        Row row;
        for (int i = 0; i < this.playerList.size(); i++) {
            row = new Row();
            value = this.playerList.get(i).toString();
            parts = TextUtil.split(value, "%", false);
            row.cell4 = parts.get(0).toString();
            row.cell3 = parts.get(1).toString();
            this.players.add(row);
        }
    }

    public void onRequest(ServerRequestThread request) {
        // Kept so the request can be stopped elsewhere; this screen's own commands never read it.
        this.listener = request;
    }
}
