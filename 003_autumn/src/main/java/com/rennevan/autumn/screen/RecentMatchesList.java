/*
 * Lists recent matches and opens the full scorecard for the chosen one. onResponse either passes
 * the '#'-separated reply to the shared recent-matches screen through setMatchList, or, for "N" or
 * a short reply, deletes the "ads" record stores, shows a message and returns to the menu tiles.
 * getBody parses the list lazily with parseMatches, which also builds the Pager, and paints the
 * rows into the static cachedImage. For the selected row it places a DrawItem holding the match
 * mode text on AppResources.screen and records selectedMatchId. Open and FIRE set Counter.current
 * and request the finished scorecard for that id.
 */
package com.rennevan.autumn.screen;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.model.Profile;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.storage.RecordStores;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.DrawItem;
import com.rennevan.autumn.ui.Pager;
import com.rennevan.autumn.ui.RefreshTask;
import com.rennevan.autumn.ui.TextUtil;

public class RecentMatchesList extends BaseScreen implements Listener {

    protected Image getBody() {
        if (this.dirty) {
            this.dirty = false;

            // cachedImage is static, so all instances share it until releaseResources nulls it.
            if (cachedImage == null) {
                cachedImage = Image.createImage(this.getContentWidth(), this.getContentHeight());
            }
            FontHolder.current = AppResources.textMeasure;

            // Rows always start 5 pixels down; this reset overrides any drawY set by the key
            // handlers.
            drawY = 5;
            bufferGraphics = cachedImage.getGraphics();
            bufferGraphics.setColor(AppResources.backgroundColor());
            bufferGraphics.fillRect(0, 0, this.getContentWidth() + 10, this.getContentHeight());
            // The list is parsed only when matches is null; onResponse nulls it so that a new
            // reply is parsed again.
            if (matches == null) {
                parseMatches();
            }
            Profile prf;
            for (int file = this.scrollWindow.first; file < this.scrollWindow.last; file++) {
                prf = (Profile) matches.elementAt(file);
                FontHolder.current = AppResources.statsNav;
                if (file == selectedIndex) {
                    FontHolder.current.setStyle(Font.STYLE_PLAIN);
                    // The selected row draws the highlight image, its first field at offset + 10
                    // and the "label v tag" title at five unit heights from the left.
                    bufferGraphics.drawImage(selectorImage, this.getOffsetX() + 2, drawY, 0);//hilight
                    int fileNameY = drawY + 2;
                    TextUtil.drawText(prf.email, getOffsetX() + 10, fileNameY, bufferGraphics);

                    TextUtil.drawText(prf.title, AppResources.screenCanvas.getUnitHeight() * 5, fileNameY, bufferGraphics);
                    int fileSizeY = fileNameY + AppResources.statsNav.getHeight() + 3;
                    // Any earlier item is cleared first, so only the selected match's mode line is
                    // shown. Its y is offset by the logo height and placed one font row below the
                    // selected row.
                    AppResources.screen.clear();
                    highlightItem = new DrawItem(prf.mode, 5, fileSizeY + AppResources.logoImage().getHeight(), getContentWidth() - 15, AppResources.textMeasure.getHeight() + 2, AppResources.textMeasure, 0x000000, (byte) 0x00);
                    AppResources.screen.addItem(highlightItem);
                    AppResources.screen.start();
                    // The second field of the record is the match id; parseInt throws if it is not
                    // numeric.
                    selectedMatchId = Integer.parseInt(prf.address);
                    // The selected row takes the menu background height plus 5 pixels; other rows
                    // take the font height plus 5.
                    drawY += (AppResources.menuBgHeight() + 5);
                } else {
                    FontHolder.current.setStyle(Font.STYLE_BOLD);
                    TextUtil.drawText(prf.email, getOffsetX() + 5, drawY, bufferGraphics);
                    TextUtil.drawText(prf.title, AppResources.screenCanvas.getUnitHeight() * 5, drawY, bufferGraphics);
                    drawY += (FontHolder.current.getHeight() + 5);
                }
            }
        }
        // The scroll bar is drawn on every call, even when the body is not repainted.
        if (this.scrollWindow.scrollable) {
            AppResources.drawScrollBar(bufferGraphics, getContentWidth() - 4, 0, scrollWindow.viewHeight, scrollWindow.step, scrollWindow.scrollOffset, 0xE6E6FA, AppResources.pixelColor(0x5f, 10));
        }
        return cachedImage;
    }

    protected void releaseResources() {
        cachedImage = null;
        repaintTask = null;
        refreshTimer = null;
        bufferGraphics = null;
        dirty = true;
        Runtime.getRuntime().gc();
        System.gc();
    }

    protected void handleCommand(MenuCommand menuSelected) {
        // Back clears the screen items, resets the selection and stops any pending request. It
        // then returns to the results screen or the home tiles, depending on which class
        // lastScreen is; otherwise it goes nowhere.
        if (menuSelected == AppResources.commandBack) {
            if (AppResources.screen != null) {
                AppResources.screen.clear();
            }
            selectedIndex = 0;
            if (callback != null) {
                callback.running = false;
                callback = null;
                releaseResources();
            }
            if (lastScreen.getClass().isInstance(new ResultsScreen())) {
                AppResources.getResults().dirty = true;
                AppResources.screenCanvas.switchScreen(AppResources.getResults(), 0, AppResources.logoImage().getHeight());
                return;
            } else if (lastScreen.getClass().isInstance(new HomeScreen())) {
                AppResources.screenCanvas.switchScreen(AppResources.menuTiles, 0, AppResources.logoImage().getHeight());
                return;
            }

        } else if (menuSelected == AppResources.commandOpen) {
            // Counter.current is set to this screen before the request is sent.
            Counter.current = this;
            Requests.sendFinishedScorecard(AppResources.getFullScorecard(), selectedMatchId);
        } else if (menuSelected == AppResources.commandOk) {
            AppResources.screenCanvas.active = false;
            dirty = true;
            this.getCanvas().refresh();
        } else if (menuSelected == AppResources.commandRemove) {
            // Remove first clears the canvas's active flag if it is set; only otherwise does it
            // stop the request and the session. In both cases it repaints.
            if (AppResources.screenCanvas.active) {
                AppResources.screenCanvas.active = false;
            } else {
                if (callback != null) {
                    callback.running = false;
                    callback = null;
                }
                AppResources.getSession().stop();
            }

            dirty = true;
            this.getCanvas().refresh();
        } else if (menuSelected == AppResources.commandUpdate) {
            AppResources.screenCanvas.active = false;
            AppResources.openWebsite();
        }
    }

    public void onResponse(String error) {
        AppResources.screen.clear();
        dirty = true;
        // A reply is treated as a match list unless it is "N" or shorter than 10 characters; in
        // those cases the no-matches path below runs.
        if (!(error.equals("N") || error.length() < 10)) {
            if (matches != null) {
                matches = null;
            }
            DataList strings = TextUtil.split(error, "#", false);
            // The list goes to the screen returned by AppResources.getRecentMatches(), which is
            // then shown.
            AppResources.getRecentMatches().setCanvas(AppResources.screenCanvas);
            AppResources.getRecentMatches().setMatchList(strings);
            AppResources.screenCanvas.switchScreen(AppResources.getRecentMatches(), 0, AppResources.logoImage().getHeight());
            return;
        }
        // Every record store whose name starts with "ads" is deleted.
        String[] adstores = RecordStores.listRecordStores();
        for (int i = 0; i < adstores.length; i++) {
            if (adstores[i].startsWith("ads")) {

                RecordStores.delete(adstores[i]);
            }
        }
        // The message text is '%'-separated, in the same form used by other replies.
        AppResources.screenCanvas.setMessage(true, "5%Info%" + " No Live Matches " + "%");
        if (callback != null) {
            callback.running = false;
            callback = null;
            releaseResources();
        }
        AppResources.screenCanvas.switchScreen(AppResources.menuTiles, 0, AppResources.logoImage().getHeight());

    }

    public int getContentHeight() {
        return this.getCanvas().getHeight() - AppResources.logoImage().getHeight() - AppResources.commandBarImage().getHeight();
    }

    protected String getTitle() {
        return "Recent Matches";
    }

    public int getContentWidth() {
        return this.getCanvas().getWidth();
    }

    public void refresh() {
        onKeyPressed(keyCode);
    }

    protected void onKeyReleased(int key) {
        if (timerRunning && refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            repaintTask = null;
            timerRunning = false;
        }
    }

    protected void onKeyRepeated(int key) {
        if (!timerRunning && refreshTimer != null) {
            refreshTimer.schedule(repaintTask, 200, 100);
            timerRunning = true;
        }
    }

    public void onKeyPressed(int key) {
        // The key is stored before the active check, so refresh replays it later.
        keyCode = key;
        if (repaintTask == null) {
            repaintTask = new RefreshTask(this);
            refreshTimer = new Timer();
        }
        if (!AppResources.screenCanvas.active && !AppResources.getSession().visible) {

            // yy is the space left below the visible rows. For example, 250 - 6 × (30 + 5) = 40.
            int yy = getContentHeight() - scrollWindow.visibleRows * (AppResources.menuBgHeight() + 5);
            switch (AppResources.screenCanvas.getGameAction(key)) {
                case Canvas.UP:
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        // This drawY value is overwritten when getBody resets drawY to 5.
                        if (selectedIndex > scrollWindow.first && scrollWindow.scrollable) {
                            drawY = yy;
                        } else {
                            drawY = 5;
                        }
                        if (selectedIndex < scrollWindow.first) {
                            scrollWindow.scrollUp();
                        }
                        dirty = true;
                        this.getCanvas().refresh();
                    }
                    break;
                case Canvas.DOWN:
                    if (selectedIndex < this.scrollWindow.count - 1) {
                        selectedIndex++;
                        // DOWN scrolls only when the pager is scrollable and the selection reaches
                        // last, the exclusive end of the window.
                        if (selectedIndex >= scrollWindow.last - 1 && scrollWindow.scrollable) {
                            if (yy < 5) {
                                drawY = yy;
                            } else {
                                drawY = 5;
                            }
                            if (selectedIndex >= scrollWindow.last) {
                                scrollWindow.scrollDown();
                            }
                        }
                        dirty = true;
                        this.getCanvas().refresh();
                    }
                    break;
                case Canvas.FIRE:
                    // FIRE matches the Open command.
                    Counter.current = this;
                    Requests.sendFinishedScorecard(AppResources.getFullScorecard(), selectedMatchId);
                    break;
            }
        }
    }

    /**
     * The last key code, which refresh replays.
     */
    private int keyCode = 0;
    private Graphics bufferGraphics;
    private Vector matches;
    private DataList matchList;
    private Pager scrollWindow;
    private ServerRequestThread callback = null;
    private Timer refreshTimer;
    private RefreshTask repaintTask;
    /**
     * The highlight image is static and is replaced each time an instance is constructed.
     */
    public static Image selectorImage = null;
    private int selectedIndex = 0;
    private int drawY = 5;
    public boolean dirty;
    private boolean timerRunning = false;
    /**
     * This static field decides where Back goes; it is assigned outside this class.
     */
    public static BaseScreen lastScreen = null;
    /**
     * Set while painting the selected row and sent by Open and FIRE.
     */
    public static int selectedMatchId = 0;
    private DrawItem highlightItem;
    public static int spareCounter = 0;
    public static Image cachedImage = null;

    public RecentMatchesList() {
        this.dirty = true;
        // The highlight bar is the screen width minus 10 pixels.
        selectorImage = AppResources.stretchImage(GameCanvas.screenWidth - 10, AppResources.menuBg2());
    }

    public void afterPaint() {
        if (AppResources.getSession().visible) {
            AppResources.screenCanvas.setSoftKeys(null, AppResources.commandRemove, true);
        } else {
            AppResources.screenCanvas.setSoftKeys(AppResources.commandOpen, AppResources.commandBack, true);
        }
    }

    public void setMatchList(DataList list) {
        // Only stores the list; parsing waits until getBody finds matches null.
        matchList = list;
    }

    public void onRequest(ServerRequestThread request) {
        callback = request;
    }

    /**
     * Each record has five '^'-separated fields: 0 is drawn first, 1 is the match id, 2 and 3 form
     * the title "label v tag", and 4 is the mode text. For example, "A^42^X^Y^Z" gives id 42 and
     * the title "X v Y".
     */
    protected void parseMatches() {
        this.matches = new Vector();
        Profile match;
        DataList tk;
        String tk2;
        String[] list = new String[matchList.size()];

        for (int x = 0; x < this.matchList.size(); ++x) {
            match = new Profile();
            tk2 = matchList.get(x).toString();
            tk = TextUtil.split(tk2, "^", false);
            match.email = tk.get(0).toString();
            match.address = tk.get(1).toString();
            match.label = tk.get(2).toString();
            match.tag = tk.get(3).toString();
            match.title = match.label + " v " + match.tag;
            match.mode = tk.get(4).toString();


            this.matches.addElement(match);
            list[x] = match.address;
        }
        // Visible rows = (height - menuBgHeight) / (font height + 5) + 1. For example, (250 - 30)
        // / (15 + 5) + 1 = 12.
        scrollWindow = new Pager(this.matches.size(), getContentHeight(), (getContentHeight() - AppResources.menuBgHeight()) / (AppResources.statsNav.getHeight() + 5) + 1);
    }
}
