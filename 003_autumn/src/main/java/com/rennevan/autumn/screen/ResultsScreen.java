/*
 * Shows a scrollable list of results and opens the detail request for the highlighted one. The
 * server response is '#'-separated, and each record in it is '^'-separated. onResponse splits the
 * text and hands it to the shared results screen through setEntries, which parses each record into
 * a Profile item. Whenever dirty is set, getBody paints the visible page into an off-screen image.
 * Key handling moves selectedIndex, pages the Pager and marks the body dirty, while a Timer
 * replays the last key while it is held. The highlighted row's id goes into a static field that
 * the Open command and the Fire key send with the tour request.
 */
package com.rennevan.autumn.screen;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.model.Profile;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.DrawItem;
import com.rennevan.autumn.ui.Pager;
import com.rennevan.autumn.ui.RefreshTask;
import com.rennevan.autumn.ui.TextUtil;

public class ResultsScreen extends BaseScreen implements Listener {
    /**
     * Off-screen image shared by all instances. It is created once at list size and reused until
     * reset clears it.
     */
    public static Image buffer = null;
    private DataList items;
    private ServerRequestThread callback;
    private int keyCode;
    /**
     * Set while painting, from the highlighted row's token.
     */
    public static int selectedId = 0;
    public static int selectedValue = 0;
    private int selectedIndex = 0;
    /**
     * Row y position used while painting; rows start 5 pixels down.
     */
    private int scrollY = 5;
    /**
     * When false, getBody returns the previous image without redrawing.
     */
    public boolean dirty;
    /**
     * True while refreshTask is scheduled on the repeat timer.
     */
    private boolean scheduled;
    private RefreshTask refreshTask;
    private Pager scroller;
    public static Image highlightImage = null;
    private DrawItem selectedItem;
    private Timer timer;
    /**
     * Raw record strings; items holds the parsed Profile at the same index.
     */
    private DataList entries;

    public ResultsScreen() {
        this.keyCode = 0;
        this.scheduled = false;
        this.entries = null;
        this.refreshTask = null;
        this.timer = null;
        this.callback = null;
        this.scroller = null;
        this.dirty = true;
        this.selectedItem = null;
        this.items = null;
        // The highlight bar is 10 pixels narrower than the screen.
        highlightImage = AppResources.stretchImage(GameCanvas.screenWidth - 10, AppResources.menuBg1());
    }

    /**
     * Dropping buffer makes the next getBody allocate a new image. The scroller and selectedIndex
     * are kept.
     */
    protected void reset() {
        ResultsScreen.buffer = null;
        this.refreshTask = null;
        this.timer = null;
        this.callback = null;
        this.dirty = true;
    }

    protected void handleCommand(MenuCommand command) {
        if (command == AppResources.commandBack) {
            if (AppResources.screen != null) {
                AppResources.screen.clear();
            }
            // Leaving the list resets the selection to the first row.
            this.selectedIndex = 0;
            AppResources.showMenu();
        } else if (command == AppResources.commandOpen) {
            RecentMatchesList.lastScreen = this;
            Requests.sendTour(AppResources.getTourScreen(), ResultsScreen.selectedId);
        } else if (command == AppResources.commandRemove) {
            // Remove first closes an open popup. Only when no popup is open does it stop the
            // pending request thread and the session.
            if (AppResources.screenCanvas.active) {
                AppResources.screenCanvas.active = false;
            } else {
                if (this.callback != null) {
                    // Clearing running asks the thread stored by onRequest to stop.
                    this.callback.running = false;
                    this.callback = null;
                }
                AppResources.getSession().stop();
            }
            this.dirty = true;
            this.getCanvas().refresh();
        } else if (command == AppResources.commandOk) {
            AppResources.screenCanvas.active = false;
            this.dirty = true;
            this.getCanvas().refresh();
        } else if (command == AppResources.commandUpdate) {
            AppResources.screenCanvas.active = false;
            AppResources.openWebsite();
        }
    }

    /**
     * Fills AppResources.getResults(), which is not necessarily this instance, with the records
     * split on '#', then switches to it below the logo.
     */
    public void onResponse(String text) {
        AppResources.screen.clear();
        this.dirty = true;
        AppResources.getResults().setCanvas(AppResources.screenCanvas);
        AppResources.getResults().setEntries(TextUtil.split(text, "#", false));
        AppResources.screenCanvas.switchScreen(AppResources.getResults(), 0, AppResources.logoImage().getHeight());
    }

    public int getListHeight() {
        // Body height excludes the logo at the top and the command bar at the bottom.
        return this.getCanvas().getHeight() - AppResources.logoImage().getHeight() - AppResources.commandBarImage().getHeight();
    }

    protected String getTitle() {
        return "Results";
    }

    public int getListWidth() {
        return this.getCanvas().getWidth();
    }

    public void onKeyPressed(int key) {
        this.keyCode = key;
        // The timer and task are recreated after each release. onKeyReleased cancels the timer,
        // and neither a cancelled Timer nor an already scheduled TimerTask can be scheduled again.
        if (this.refreshTask == null) {
            this.refreshTask = new RefreshTask(this);
            this.timer = new Timer();
        }
        // Keys are ignored while a popup or the session is showing.
        if (AppResources.screenCanvas.active || AppResources.getSession().visible) {
            return;
        }
        // offset that aligns the last visible row with the bottom of the list
        int bottomAlignedY = this.getListHeight() - this.scroller.visibleRows * (AppResources.headingHeight() + 5);
        // Example: a 200-pixel list with 8 visible rows and a 20-pixel heading height gives
        // bottomAlignedY = 200 - 8 * 25 = 0. Keys whose game action is not UP, DOWN or FIRE do
        // nothing.
        switch (AppResources.screenCanvas.getGameAction(key)) {
            case Canvas.UP: {
                // UP does nothing at the first row. Moving above the first visible row pages up.
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    if (this.selectedIndex > this.scroller.first && this.scroller.scrollable) {
                        this.scrollY = bottomAlignedY;
                    } else {
                        this.scrollY = 5;
                    }
                    if (this.selectedIndex < this.scroller.first) {
                        this.scroller.scrollUp();
                    }
                    this.dirty = true;
                    this.getCanvas().refresh();
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                // DOWN stops at count - 1. Reaching last, one past the final visible row, pages
                // down.
                if (this.selectedIndex < this.scroller.count - 1) {
                    ++this.selectedIndex;
                    if (this.selectedIndex >= this.scroller.last - 1 && this.scroller.scrollable) {
                        if (bottomAlignedY < 0) {
                            this.scrollY = bottomAlignedY;
                        } else {
                            this.scrollY = 5;
                        }
                        if (this.selectedIndex >= this.scroller.last) {
                            this.scroller.scrollDown();
                        }
                    }
                    this.dirty = true;
                    this.getCanvas().refresh();
                    break;
                }
                break;
            }
            case Canvas.FIRE: {
                // Fire opens the highlighted record, the same as the Open command.
                RecentMatchesList.lastScreen = this;
                Requests.sendTour(AppResources.getTourScreen(), ResultsScreen.selectedId);
                break;
            }
        }
    }

    protected void onKeyReleased(int keycode) {
        // Releasing a held key stops the auto-repeat.
        if (this.scheduled && this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            this.refreshTask = null;
            this.scheduled = false;
        }
    }

    protected void onKeyRepeated(int keycode) {
        if (!this.scheduled && this.timer != null) {
            // The first repeat fires after 200 ms, then every 100 ms. Each run calls refresh,
            // which replays the last key code.
            this.timer.schedule(this.refreshTask, 200L, 100L);
            this.scheduled = true;
        }
    }

    protected Image getBody() {
        if (this.dirty) {
            this.dirty = false;
            FontHolder.current = AppResources.statsNav;
            if(buffer == null){
                ResultsScreen.buffer = Image.createImage(this.getListWidth(), this.getListHeight());
            }

            this.scrollY = 5;
            int contentY = this.scrollY;
            Graphics graphics = ResultsScreen.buffer.getGraphics();
            graphics.setColor(AppResources.backgroundColor());
            graphics.fillRect( 0, 0, this.getListWidth(), this.getListHeight() );
            // The Pager is built once from the record count. Rows per page is list height divided
            // by row height, for example 200 / (20 + 5) = 8.
            if (this.scroller == null) {
                this.scroller = new Pager(this.entries.size(), this.getListHeight(), this.getListHeight() / (AppResources.headingHeight() + 5));
            }

            // Only rows first through last - 1 of the current page are drawn. Each row advances 5
            // pixels more than the heading height.
            for (int i = this.scroller.first; i < this.scroller.last; ++i) {
                Profile item = (Profile) this.items.get(i);
                FontHolder.current.setStyle(1);
                if (i == this.selectedIndex) {
                    FontHolder.current.setStyle(0);
                    graphics.drawImage(this.highlightImage, this.getOffsetX() + 2, this.scrollY, 0);
                    // Token and last must be decimal integers; parseInt throws
                    // NumberFormatException otherwise.
                    ResultsScreen.selectedId = Integer.parseInt(item.token.toString());
                    ResultsScreen.selectedValue = Integer.parseInt(item.last.toString());
                    AppResources.screen.clear();
                    // The selected row's text is not drawn into the buffer. It is handed to
                    // AppResources.screen as a DrawItem placed in canvas coordinates, which is why
                    // the logo height is added.
                    this.selectedItem = new DrawItem(item.first.toString().toString(), this.getOffsetX() + 10, this.scrollY + 2 + AppResources.logoImage().getHeight(), this.getListWidth() - 22, AppResources.statsNav.getHeight() + 2, AppResources.statsNav, 0, (byte) 0);
                    AppResources.screen.addItem(this.selectedItem);
                    AppResources.screen.start();

                } else {
                    TextUtil.drawText(item.first.toString(), this.getOffsetX() + 10, this.scrollY + 2, graphics);
                }
                this.scrollY += AppResources.headingHeight() + 5;
            }
            // The scroll bar sits 4 pixels in from the right edge and is drawn only when the pager
            // is scrollable.
            if (this.scroller.scrollable) {
                AppResources.drawScrollBar(graphics, (this.getListWidth() - 4), 0, this.scroller.viewHeight, this.scroller.step, this.scroller.scrollOffset, 15132410, AppResources.pixelColor(95, 10));
            }
            this.scrollY = contentY;
        }
        return ResultsScreen.buffer;
    }

    public void refresh() {
        // Replays the last pressed key, which lets the repeat timer keep scrolling.
        this.onKeyPressed(this.keyCode);
    }

    public void afterPaint() {
        // While the session is visible, only Remove is offered.
        if (AppResources.getSession().visible) {
            AppResources.screenCanvas.setSoftKeys(null, AppResources.commandRemove, true);
        } else {
            AppResources.screenCanvas.setSoftKeys(AppResources.commandOpen, AppResources.commandBack, true);
        }
    }

    public void setEntries(DataList entries) {
        this.entries = entries;
        this.items = new DataList();
        Profile item = null;
        DataList parts = null;
        for (int i = 0; i < this.entries.size(); ++i) {
            item = new Profile();
            // Each record needs at least three '^'-separated parts, in the order token, last,
            // first.
            parts = TextUtil.split(this.entries.get(i).toString(), "^", false);
            item.token = parts.get(0).toString();
            item.last = parts.get(1).toString();
            item.first = parts.get(2).toString();
            this.items.add(item);
        }
    }

    public void onRequest(ServerRequestThread thread) {
        // Kept so that Remove can stop the thread.
        this.callback = thread;
    }

}
