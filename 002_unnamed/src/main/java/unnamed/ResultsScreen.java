/*
 * Drives a results screen with four views chosen by viewState: a five-item menu (1), a paged
 * leader board (2), a seasons list whose rows carry an id and text (3), and a paged points history
 * (5). Keys and soft-key commands move selectedRow or the overlay menu cursor and call selectItem,
 * which switches view and sends a request through RequestSender. The reply arrives in loadData,
 * which parses rows for whatever view is current, rebuilds the paging options and marks the screen
 * for repaint. paintImage redraws only when needsRepaint is set, lays rows out through a
 * ListScroller and shows the highlighted row as a scrolling FloatingLabel on the controller's
 * shared event queue.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

public final class ResultsScreen extends BaseScreen implements ScheduleListener {
    private int selectedRow;
    private ListScroller scroller;
    private ConnectionThread listener;
    /**
     * Leader board entries of the current page, rebuilt by each successful loadData in view 2;
     * each is a ClientConfig holding a name and an integer code.
     */
    private Vector pages;
    /**
     * Rows of the points history, each a ClientConfig with value, label, hint and summary strings.
     */
    private Vector rankRows;
    /**
     * Rows of the seasons list, each a TextUtil with an id in value and display text in text.
     */
    private Vector quizRows;
    private int rowHeight;
    /**
     * Current view: 1 menu, 2 leader board, 3 seasons list, 5 points history; any other value
     * draws nothing and leaves the soft keys unchanged.
     */
    private int viewState;
    private String pageLabel;
    private String headerText;
    private String[] menuItems;
    /**
     * Height of the two header bands drawn above the leader board rows.
     */
    private int topOffset;
    private int pageLabelX;
    /**
     * Scratch entry shared by the loaders and drawing loops; it holds whatever was last read or
     * drawn.
     */
    private ClientConfig currentEntry;
    /**
     * Vertical offset that centres plain-font text inside a row of rowHeight.
     */
    private int textBaseline;
    private int pageCount;
    private int currentPage;
    /**
     * Options of the overlay menu, built by buildPageButtons; null until the first successful load
     * of view 2 or 5.
     */
    private String[] softKeyLabels;
    /**
     * The three index fields map overlay cursor positions to actions in selectItem:
     * prevSoftKeyIndex moves to the next page, pageSoftKeyIndex to the previous one,
     * nextSoftKeyIndex loads the points history; the value 10 marks an action that is not offered.
     */
    private byte nextSoftKeyIndex;
    private byte prevSoftKeyIndex;
    private byte pageSoftKeyIndex;
    private int cursor;
    /**
     * Height of the expanded selected row in view 5: room for a bold line and a plain line plus 3
     * pixels.
     */
    private int rankRowHeight;
    /**
     * Stays -1 and rank stays null until readRankings parses a reply.
     */
    private int points;
    private String rank;
    private TextUtil currentRow;
    /**
     * Id of the highlighted seasons row, captured while painting view 3 and sent by selectItem.
     */
    private int selectedId;
    /**
     * Set while showing a leader board opened from the seasons list; Back, failed replies and
     * paging then work on that board and list instead of the season board.
     */
    private boolean awaitingQuiz;
    /**
     * Set when leaving the menu; if paint then finds the controller's isConnected flag set, the
     * view falls back to the menu instead of drawing the new list.
     */
    private boolean pendingNavigation;
    /**
     * 1 after paging forward, 2 after paging back, so paint can undo the page change when it finds
     * isConnected set.
     */
    private byte pageDirection;
    /**
     * Entry count announced by the last leader board reply.
     */
    private int pageSize;

    public ResultsScreen() {
        this.selectedRow = 0;
        this.scroller = null;
        this.viewState = 1;
        this.pageLabel = "Page of";
        this.headerText = "  Name                Score";
        this.menuItems = new String[]{"Leader Board", "My Points",
                                      "Current Quiz", "Seasons", "Rules"};
        this.topOffset = 0;
        this.pageLabelX = -1;
        this.currentEntry = null;
        this.textBaseline = -1;
        this.pageCount = 0;
        this.currentPage = 1;
        this.softKeyLabels = null;
        this.nextSoftKeyIndex = (byte)0;
        this.prevSoftKeyIndex = (byte)1;
        this.pageSoftKeyIndex = (byte)2;
        this.cursor = 0;
        // Sized for the two lines of the selected points row.
        this.rankRowHeight = AppController.getInstance().getBoldFont().getHeight() + AppController.getInstance().getPlainFont().getHeight() + 3;
        this.points = -1;
        this.rank = null;
        this.currentRow = null;
        this.selectedId = -1;
        this.awaitingQuiz = false;
        this.pendingNavigation = false;
        this.pageDirection = (byte)0;
        this.pageSize = 0;
        this.title = "Leader Board";
        this.rowHeight = 15;
        Image image;
        // A throwaway 15-pixel-high image supplies a Graphics for font measurement before the
        // screen is shown.
        Graphics graphics = (image = Image.createImage(this.getContentWidth(), 15)).getGraphics();
        graphics.setFont(AppController.getInstance().getBoldFont());
        // Centres the widest expected label, "10 Page of 10", in the bold font; drawPage uses this
        // x for every page label, so shorter labels sit left of centre.
        this.pageLabelX = (this.getContentWidth() - graphics.getFont().stringWidth((new StringBuffer()).append("10 ").append(this.pageLabel).append(" 10").toString())) / 2;
        graphics.setFont(AppController.getInstance().getPlainFont());
        // Example: with an 11-pixel plain font, (15 - 11) / 2 = 2 pixels below the row top.
        this.textBaseline = (this.rowHeight - graphics.getFont().getHeight()) / 2;
        // Addition binds before the shift: (15 + 2) << 1 = 34, two 15-pixel header rows each with
        // a 2-pixel gap.
        this.topOffset = this.rowHeight + 2 << 1;
    }

    /**
     * Returns to the top of the current list; dropping the scroller makes the next paint rebuild
     * it for the present row count.
     */
    private void resetState() {
        this.selectedRow = 0;
        this.scroller = null;
        this.showSoftKeys();
        this.requestRepaint();
    }

    /**
     * Routes soft-key commands: Select acts like the fire key, Menu or Cancel-while-open toggles
     * the page overlay, Back steps out of the current view, and anything else goes to the canvas.
     */
    protected final void onCommand(String action) {
        if(action.equals("Select")) {
            this.selectItem();
        } else if(action.equals("Menu") || action.equals("Cancel") && AppController.getInstance().menuOpen) {
            // the page menu opens and closes
            this.cursor = 0;
            AppController.getInstance().menuOpen = action.equals("Menu");
            this.showSoftKeys();
            this.requestRepaint();
        } else {
            // Commands other than Back leave this screen; when the controller's isSubscribed flag
            // is set, goBack runs first.
            if(!action.equals("Back")) {
                if(AppController.getInstance().isSubscribed) {
                    AppController.getInstance().goBack();
                }

                AppController.getInstance().canvas.handleCommand(action);
            } else {
                // Back from a board opened from the seasons list returns to that list at page 1;
                // from the menu it drops the lists and asks to exit; from any other view reset
                // sets viewState to 1 and resetState redraws the menu.
                this.cursor = 0;
                if(this.awaitingQuiz) {
                    this.viewState = 3;
                    this.awaitingQuiz = false;
                    this.currentPage = 1;
                    this.resetState();
                } else if(this.viewState == 1) {
                    this.clearAndCollect();
                    AppController.getInstance().showExitDialog();
                } else {
                    this.clearAndCollect();
                    this.resetState();
                }
            }
        }
    }

    /**
     * While needsRepaint is set onKeyPressed ignores keys, so each key moves at most one step per
     * drawn frame.
     */
    private void requestRepaint() {
        this.needsRepaint = true;
        this.getOwner().refresh();
    }

    /**
     * Keys are ignored while a dialog is open, the loading overlay is busy or a repaint is still
     * pending.
     */
    public final void onKeyPressed(int keyCode) {
        if(!AppController.getInstance().canvas.dialogOpen && !AppController.getInstance().getLoadingOverlay().busy && !this.needsRepaint) {
            // Game actions 1, 6 and 8 are the MIDP UP, DOWN and FIRE codes.
            switch(AppController.getInstance().canvas.getGameAction(keyCode)) {
                case 1:
                    // In the list views Up moves the overlay cursor when the menu is open and the
                    // row otherwise; the menu view only moves the row.
                    if(this.viewState != 2 && this.viewState != 3 && this.viewState != 5) {
                        if(this.viewState == 1 && this.selectedRow > 0) {
                            --this.selectedRow;
                            this.requestRepaint();
                        }
                    } else if(AppController.getInstance().menuOpen) {
                        if(this.cursor > 0) {
                            --this.cursor;
                            this.requestRepaint();
                        }
                    } else if(this.selectedRow > 0) {
                        --this.selectedRow;
                        // firstIndex is the first visible row, so stepping above it scrolls the
                        // window up one step.
                        if(this.selectedRow < this.scroller.firstIndex) {
                            this.scroller.scrollUp();
                        }

                        this.requestRepaint();
                    }
                    break;
                case 6:
                    if(this.viewState == 2) {
                        if(AppController.getInstance().menuOpen) {
                            if(this.cursor < this.softKeyLabels.length - 1) {
                                ++this.cursor;
                                this.requestRepaint();
                            }
                        } else if(this.selectedRow < this.pages.size() - 1) {
                            ++this.selectedRow;
                            // endIndex is exclusive, so the window scrolls when the selection
                            // steps just past the visible rows, and only when the list is longer
                            // than the view.
                            if(this.selectedRow >= this.scroller.endIndex && this.scroller.scrollable && this.selectedRow >= this.scroller.endIndex - 1) {
                                this.scroller.scrollDown();
                            }

                            this.requestRepaint();
                        }
                    } else if(this.viewState == 5) {
                        if(AppController.getInstance().menuOpen) {
                            if(this.cursor < this.softKeyLabels.length - 1) {
                                ++this.cursor;
                                this.requestRepaint();
                            }
                        } else if(this.selectedRow < this.rankRows.size() - 1) {
                            ++this.selectedRow;
                            if(this.selectedRow >= this.scroller.endIndex && this.scroller.scrollable && this.selectedRow >= this.scroller.endIndex - 1) {
                                this.scroller.scrollDown();
                            }

                            this.requestRepaint();
                        }
                    } else if(this.viewState == 1) {
                        // menuItems has five entries, so the selection stops at row 4.
                        if(this.selectedRow < this.menuItems.length - 1) {
                            ++this.selectedRow;
                            this.requestRepaint();
                        }
                    } else if(this.viewState == 3 && this.selectedRow < this.quizRows.size() - 1) {
                        ++this.selectedRow;
                        if(this.selectedRow >= this.scroller.endIndex && this.scroller.scrollable && this.selectedRow >= this.scroller.endIndex - 1) {
                            this.scroller.scrollDown();
                        }

                        this.requestRepaint();
                    }
                    break;
                case 8:
                    this.selectItem();
            }
        }

    }

    /**
     * Acts on the current selection; each branch that loads data sets viewState before sending,
     * because loadData parses the reply according to the view it finds.
     */
    private void selectItem() {
        if(this.viewState == 3) {
            // Opens the board of the season whose id paint captured in selectedId; awaitingQuiz
            // lets Back and failed replies return to this list.
            this.awaitingQuiz = true;
            this.viewState = 2;
            this.visibleRowCount();
            RequestSender.requestLeaderBoard(this, 1, this.selectedId);
        } else if(this.viewState == 1) {
            ResultsScreen screen = this;
            // Set before any request so a paint that finds isConnected set returns to the menu
            // rather than showing the new view.
            screen.pendingNavigation = true;
            // Row indices follow menuItems: 0 Leader Board, 1 My Points, 2 Current Quiz, 3
            // Seasons, 4 Rules.
            if(screen.selectedRow == 0) {
                screen.currentPage = 1;
                screen.viewState = 2;
                RequestSender.requestSeasonLeaderBoard(AppController.getInstance().getGeniusForm(), screen.currentPage, screen.visibleRowCount());
            } else if(screen.selectedRow == 2) {
                // Current Quiz hands control to the controller: this screen is recorded as current
                // and isSubscribed set, so later non-Back commands call goBack; viewState stays 1.
                AppController.getInstance().currentScreen = screen;
                AppController.getInstance().isSubscribed = true;
                RequestSender.requestQuiz(String.valueOf(AppController.getInstance().getMatchListForm().readAd(2, CurrentMatchesScreen.matchId)), 0);
            } else if(screen.selectedRow == 3) {
                screen.viewState = 3;
                RequestSender.requestSeasonsList(screen);
            } else if(screen.selectedRow == 1) {
                screen.viewState = 5;
                screen.currentPage = 1;
                ResultsScreen geniusForm = AppController.getInstance().getGeniusForm();
                int page = screen.currentPage;
                screen.visibleRowCount();
                RequestSender.requestMyPoints(geniusForm, page);
            } else if(screen.selectedRow == 4) {
                RequestSender.openRules();
            }
        } else {
            int page;
            // In the paged views Select acts only when the overlay is open; it stops the floating
            // labels and closes the overlay before choosing.
            if(AppController.getInstance().menuOpen) {
                ResultsScreen screen = this;
                AppController.getInstance().eventQueue.stop();
                AppController.getInstance().menuOpen = false;
                if(screen.awaitingQuiz) {
                    // currentPage changes before the request and pageDirection records the way, so
                    // paint can undo it when isConnected is set; e.g. at page 2 Next sets 3 with
                    // direction 1, and an undo brings it back to 2.
                    if(screen.cursor == screen.prevSoftKeyIndex) {
                        screen.pageDirection = (byte)1;
                        ++screen.currentPage;
                        page = screen.currentPage;
                        screen.visibleRowCount();
                        RequestSender.requestLeaderBoard(screen, page, screen.selectedId);
                        return;
                    }

                    if(screen.cursor == screen.pageSoftKeyIndex) {
                        screen.pageDirection = (byte)2;
                        --screen.currentPage;
                        page = screen.currentPage;
                        screen.visibleRowCount();
                        RequestSender.requestLeaderBoard(screen, page, screen.selectedId);
                    }

                    return;
                }

                if(screen.viewState == 2) {
                    if(screen.cursor == screen.prevSoftKeyIndex) {
                        screen.pageDirection = (byte)1;
                        ++screen.currentPage;
                        RequestSender.requestSeasonLeaderBoard(AppController.getInstance().getGeniusForm(), screen.currentPage, screen.visibleRowCount());
                    } else if(screen.cursor == screen.pageSoftKeyIndex) {
                        screen.pageDirection = (byte)2;
                        --screen.currentPage;
                        RequestSender.requestSeasonLeaderBoard(AppController.getInstance().getGeniusForm(), screen.currentPage, screen.visibleRowCount());
                    } else if(screen.cursor == screen.nextSoftKeyIndex) {
                        // Loads page 1 of the points history into the screen from getGeniusForm
                        // and redraws from the top of the list.
                        screen.currentPage = 1;
                        ResultsScreen geniusForm = AppController.getInstance().getGeniusForm();
                        page = screen.currentPage;
                        screen.visibleRowCount();
                        RequestSender.requestMyPoints(geniusForm, page);
                        screen.resetState();
                    }
                } else if(screen.viewState == 5) {
                    if(screen.cursor == screen.prevSoftKeyIndex) {
                        screen.pageDirection = (byte)1;
                        ++screen.currentPage;
                        ResultsScreen geniusForm = AppController.getInstance().getGeniusForm();
                        page = screen.currentPage;
                        screen.visibleRowCount();
                        RequestSender.requestMyPoints(geniusForm, page);
                    } else if(screen.cursor == screen.pageSoftKeyIndex) {
                        screen.pageDirection = (byte)2;
                        --screen.currentPage;
                        ResultsScreen geniusForm = AppController.getInstance().getGeniusForm();
                        page = screen.currentPage;
                        screen.visibleRowCount();
                        RequestSender.requestMyPoints(geniusForm, page);
                    }
                }
            }
        }

    }

    /**
     * Rows of rowHeight + 2 pixels that fit below the two header bands; e.g. a 200-pixel content
     * area gives (200 - 34) / 17 = 9.
     */
    private int visibleRowCount() {
        return (this.getContentHeight() - this.topOffset) / (this.rowHeight + 2);
    }

    /**
     * Redraws only when needsRepaint is set, then always clips to the content area and returns the
     * canvas back buffer; an exception while drawing is printed and leaves needsRepaint set, so
     * the next call draws again.
     */
    protected final Image paintImage(Graphics graphics) {
        try {
            if(this.needsRepaint) {
                // Floating labels from the previous frame are stopped; the branch that highlights
                // a row starts a new one.
                if(AppController.getInstance().eventQueue != null) {
                    AppController.getInstance().eventQueue.stop();
                }

                int y;
                Graphics listGraphics;
                if(this.viewState == 1) {
                    int itemY = 1;
                    // 16777215 is 0xFFFFFF, white.
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());

                    for(int item = 0; item < this.menuItems.length; ++item) {
                        graphics.setFont(AppController.getInstance().getBoldFont());
                        if(item == this.selectedRow) {
                            AppController.getInstance().drawHighlightRect(graphics, 1, itemY, this.getContentWidth() - 1, this.rowHeight);
                        } else {
                            AppController.getInstance().drawBackgroundRect(graphics, 1, itemY, this.getContentWidth() - 1, this.rowHeight);
                        }

                        TextUtil.drawText(this.menuItems[item], 5, itemY + this.textBaseline, graphics);
                        itemY = itemY + this.rowHeight + 2;
                    }
                } else if(this.viewState == 2) {
                    // isConnected acts as a one-shot flag here: it is cleared, then either the
                    // menu is restored because a navigation from it was pending, or the last page
                    // change is reversed before drawing; soft keys are refreshed and another paint
                    // is requested.
                    if(AppController.getInstance().isConnected) {
                        AppController.getInstance().isConnected = false;
                        if(this.pendingNavigation) {
                            this.pendingNavigation = false;
                            this.viewState = 1;
                        } else {
                            if(this.pageDirection == 1) {
                                --this.currentPage;
                            } else if(this.pageDirection == 2) {
                                ++this.currentPage;
                            }

                            this.drawPage(graphics);
                        }

                        this.showSoftKeys();
                        this.requestRepaint();
                    } else {
                        this.pendingNavigation = false;
                        this.drawPage(graphics);
                    }
                } else if(this.viewState == 5) {
                    if(AppController.getInstance().isConnected) {
                        AppController.getInstance().isConnected = false;
                        if(this.pendingNavigation) {
                            this.pendingNavigation = false;
                            this.viewState = 1;
                        } else {
                            if(this.pageDirection == 1) {
                                --this.currentPage;
                            } else if(this.pageDirection == 2) {
                                ++this.currentPage;
                            }

                            this.drawRankings(graphics);
                        }

                        this.showSoftKeys();
                        this.requestRepaint();
                    } else {
                        this.pendingNavigation = false;
                        this.drawRankings(graphics);
                    }
                } else if(this.viewState == 3) {
                    this.pendingNavigation = false;
                    listGraphics = graphics;
                    ResultsScreen screen = this;
                    if(this.scroller == null) {
                        // Built lazily for the current row count, with a view height that leaves
                        // room for one header row; e.g. 200 pixels gives (200 - 15) / 17 = 10
                        // rows.
                        screen.scroller = new ListScroller(screen.quizRows.size(), this.getContentHeight() - screen.rowHeight, (this.getContentHeight() - screen.rowHeight) / (screen.rowHeight + 2));
                    }

                    AppController.getInstance().eventQueue.stop();
                    listGraphics.setColor(16777215);
                    listGraphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
                    y = 2;

                    for(int index = screen.scroller.firstIndex; index < screen.scroller.endIndex; ++index) {
                        screen.currentRow = (TextUtil)screen.quizRows.elementAt(index);
                        listGraphics.setFont(AppController.getInstance().getBoldFont());
                        listGraphics.setColor(0);
                        if(index == screen.selectedRow) {
                            AppController.getInstance().drawHighlightRect(listGraphics, 1, y, this.getContentWidth() - 1, screen.rowHeight);
                            AppController.getInstance().eventQueue.stop();
                            // The highlighted row's text runs as a white bold FloatingLabel on the
                            // event queue, 17 pixels below the row's own y.
                            FloatingLabel label = new FloatingLabel(screen.currentRow.text, 5, y + screen.textBaseline + 17, this.getContentWidth() - 12, AppController.getInstance().getBoldFont().getHeight() + 2, AppController.getInstance().getBoldFont(), 16777215, (byte)0);
                            AppController.getInstance().eventQueue.addItem(label);
                            AppController.getInstance().eventQueue.start();
                            // selectedId follows the highlight, so Select in this view opens the
                            // row last drawn as selected.
                            screen.selectedId = screen.currentRow.value;
                        } else {
                            AppController.getInstance().drawBackgroundRect(listGraphics, 1, y, this.getContentWidth() - 1, screen.rowHeight);
                            TextUtil.drawText(screen.currentRow.text, 5, y + screen.textBaseline, listGraphics);
                        }

                        y = y + screen.rowHeight + 2;
                    }

                    // The scroll bar runs 4 pixels in from the right edge, starting at topOffset.
                    if(screen.scroller.scrollable) {
                        AppController controller = AppController.getInstance();
                        int x = this.getContentWidth() - 4;
                        int top = screen.topOffset;
                        int thumbOffset = screen.scroller.scrollOffset;
                        int trackSize = screen.scroller.viewHeight;
                        int thumbSize = screen.scroller.step;
                        AppController.getInstance();
                        controller.drawTiledScroll(listGraphics, x, top, trackSize, thumbSize, thumbOffset);
                    }
                }

                this.needsRepaint = false;
            }
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
        }

        graphics.setClip(0, 0, this.getContentWidth(), this.getContentHeight());
        return AppController.getInstance().canvas.backBuffer;
    }

    /**
     * Draws view 2: a page indicator band, the column header, then the visible entries with their
     * scores right-aligned.
     */
    private void drawPage(Graphics graphics) {
        AppController.getInstance().eventQueue.stop();
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
        // Sized for pages and the space under the two headers; it stays until resetState, reset or
        // loadData drops it.
        if(this.scroller == null) {
            this.scroller = new ListScroller(this.pages.size(), this.getContentHeight() - this.topOffset, (this.getContentHeight() - this.topOffset) / (this.rowHeight + 2));
        }

        int y = 0;
        graphics.setFont(AppController.getInstance().getBoldFont());
        AppController.getInstance().drawBackgroundRect(graphics, 0, 0, this.getContentWidth(), this.rowHeight);
        // E.g. "Page 2 of 5", drawn at the x centred in the constructor.
        TextUtil.drawText((new StringBuffer()).append("Page ").append(String.valueOf(this.currentPage)).append(" of ").append(String.valueOf(this.pageCount)).toString(), this.pageLabelX, 0 + this.textBaseline, graphics);
        y = this.rowHeight + 2;
        graphics.setFont(AppController.getInstance().getBoldFont());
        AppController.getInstance().drawBackgroundRect(graphics, 0, y, this.getContentWidth(), this.rowHeight);
        TextUtil.drawText(this.headerText, 2, y + this.textBaseline, graphics);
        y = y + this.rowHeight + 2;
        // With no entries currentEntry becomes null, the disabled check is skipped and the loop
        // below draws the visible range.
        this.currentEntry = this.pages.size() > 0 ? (ClientConfig)this.pages.elementAt(0) : null;
        if(this.currentEntry != null && !this.currentEntry.enabled) {
            // a disabled first entry carries a message instead of scores
            AppController.getInstance().drawHighlightRect(graphics, 1, y, this.getContentWidth() - 1, this.rowHeight);
            AppController.getInstance().eventQueue.stop();
            FloatingLabel label = new FloatingLabel(this.currentEntry.name, 5, y + this.textBaseline + 17, this.getContentWidth() - 1 - 6, AppController.getInstance().getBoldFont().getHeight() + 2, AppController.getInstance().getBoldFont(), 16777215, (byte)0);
            AppController.getInstance().eventQueue.addItem(label);
            AppController.getInstance().eventQueue.start();
        } else {
            for(int index = this.scroller.firstIndex; index < this.scroller.endIndex; ++index) {
                this.currentEntry = (ClientConfig)this.pages.elementAt(index);
                String shortName = null;
                // Unselected names longer than 11 characters keep their first 10; e.g. a
                // 12-character name shows 10 characters, an 11-character one shows whole.
                if(this.currentEntry.name.length() > 11) {
                    shortName = this.currentEntry.name.substring(0, 10);
                } else {
                    shortName = this.currentEntry.name;
                }

                graphics.setFont(AppController.getInstance().getBoldFont());
                if(index == this.selectedRow) {
                    AppController.getInstance().drawHighlightRect(graphics, 1, y, this.getContentWidth() - 1, this.rowHeight);
                    AppController.getInstance().eventQueue.stop();
                    // The selected name is shown whole in a 60-pixel-wide floating label.
                    FloatingLabel label = new FloatingLabel(this.currentEntry.name, 5, y + this.textBaseline + 17, 60, AppController.getInstance().getBoldFont().getHeight() + 2, AppController.getInstance().getBoldFont(), 16777215, (byte)0);
                    AppController.getInstance().eventQueue.addItem(label);
                    AppController.getInstance().eventQueue.start();
                } else {
                    AppController.getInstance().drawBackgroundRect(graphics, 1, y, this.getContentWidth() - 1, this.rowHeight);
                    TextUtil.drawText(shortName, 5, y + this.textBaseline, graphics);
                }

                // The score ends 10 pixels from the right edge, measured with the bold font set
                // for the row.
                TextUtil.drawText(String.valueOf(this.currentEntry.code), this.getContentWidth() - graphics.getFont().stringWidth((new StringBuffer()).append("").append(this.currentEntry.code).toString()) - 10, y + this.textBaseline, graphics);
                y = y + this.rowHeight + 2;
            }
        }

        if(this.scroller.scrollable) {
            AppController controller = AppController.getInstance();
            int x = this.getContentWidth() - 4;
            int top = this.topOffset;
            int thumbOffset = this.scroller.scrollOffset;
            int trackSize = this.scroller.viewHeight;
            int thumbSize = this.scroller.step;
            AppController.getInstance();
            controller.drawTiledScroll(graphics, x, top, trackSize, thumbSize, thumbOffset);
        }

    }

    /**
     * Draws view 5: a band with rank and points, then the history rows; the selected row grows to
     * rankRowHeight and shows two floating lines.
     */
    private void drawRankings(Graphics graphics) {
        AppController.getInstance().eventQueue.stop();
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());
        if(this.scroller == null) {
            // Rows per view reserve one expanded row and count the rest at rowHeight; e.g. content
            // height 200 and rankRowHeight 30 give (200 - 15 - 30) / 15 = 10.
            this.scroller = new ListScroller(this.rankRows.size(), this.getContentHeight() - this.rowHeight, (this.getContentHeight() - this.rowHeight - this.rankRowHeight) / this.rowHeight);
        }

        int top = 0;
        graphics.setFont(AppController.getInstance().getBoldFont());
        AppController.getInstance().drawBackgroundRect(graphics, 0, top, this.getContentWidth(), this.rowHeight);
        // rank must already be set by readRankings; an empty rank hides the Rank label.
        if(!this.rank.equals("")) {
            TextUtil.drawText((new StringBuffer()).append("Rank: ").append(this.rank).toString(), 1, top + this.textBaseline, graphics);
        }

        TextUtil.drawText((new StringBuffer()).append("Points: ").append(this.points).toString(), 70, top + this.textBaseline, graphics);
        int y = this.rowHeight + 2;

        for(int index = this.scroller.firstIndex; index < this.scroller.endIndex; ++index) {
            this.currentEntry = (ClientConfig)this.rankRows.elementAt(index);
            graphics.setFont(AppController.getInstance().getBoldFont());
            graphics.setColor(0);
            if(index == this.selectedRow) {
                // the selected row is taller and shows two lines of details
                AppController.getInstance().drawHighlightRect(graphics, 1, y, this.getContentWidth() - 1, this.rankRowHeight);
                AppController.getInstance().eventQueue.stop();
                FloatingLabel firstLine = new FloatingLabel((new StringBuffer()).append(this.currentEntry.label).append("    ").append(this.currentEntry.value).toString(), 5, y + 1 + 17, this.getContentWidth() - 12, AppController.getInstance().getBoldFont().getHeight() + 2, AppController.getInstance().getBoldFont(), 16777215, (byte)0);
                FloatingLabel secondLine = new FloatingLabel((new StringBuffer()).append("Quiz type: ").append(this.currentEntry.hint).append("   ").append("Result: ").append(this.currentEntry.summary).toString(), 5, y + 2 + AppController.getInstance().getBoldFont().getHeight() + 17, this.getContentWidth() - 12, AppController.getInstance().getPlainFont().getHeight() + 2, AppController.getInstance().getPlainFont(), 16777215, (byte)0);
                AppController.getInstance().eventQueue.addItem(firstLine);
                AppController.getInstance().eventQueue.addItem(secondLine);
                AppController.getInstance().eventQueue.start();
                y = y + this.rankRowHeight + 2;
            } else {
                AppController.getInstance().drawBackgroundRect(graphics, 1, y, this.getContentWidth() - 1, this.rowHeight);
                String line = (new StringBuffer()).append(this.currentEntry.label).append("    ").append(this.currentEntry.value).toString();
                // Unselected lines over 20 characters keep their first 19; e.g. a 25-character
                // line shows 19.
                if(line.length() > 20) {
                    line = line.substring(0, 19);
                }

                TextUtil.drawText(line, 5, y + this.textBaseline, graphics);
                y = y + this.rowHeight + 2;
            }
        }

        if(this.scroller.scrollable) {
            AppController controller = AppController.getInstance();
            int x = this.getContentWidth() - 4;
            // The scroll bar starts below the single header band.
            int scrollTop = this.rowHeight + 2;
            int thumbOffset = this.scroller.scrollOffset;
            int trackSize = this.scroller.viewHeight;
            int thumbSize = this.scroller.step;
            AppController.getInstance();
            controller.drawTiledScroll(graphics, x, scrollTop, trackSize, thumbSize, thumbOffset);
        }

    }

    /**
     * Parses a server reply for the current view. A first int other than 1 marks a message reply:
     * the view falls back and the message is shown only while the loader runs. Otherwise rows are
     * parsed by viewState, selection and scroller reset, and the screen from getGeniusForm made
     * current if the loader still runs. Any exception ends parsing silently, keeping what was read
     * so far.
     */
    public final void loadData(InputStream stream) {
        try {
            StreamReader reader;
            int status;
            if((status = (reader = new StreamReader()).readInt(stream)) != 1) {
                int messageType = reader.readInt(stream);
                String heading = reader.readString(stream);
                String message = reader.readString(stream);
                // Types 12 and 22 carry one more string: a URL kept in pendingUrl, or status text
                // for the canvas.
                if(messageType == 12) {
                    AppController.pendingUrl = reader.readString(stream);
                } else if(messageType == 22) {
                    AppController.getInstance().canvas.statusText = reader.readString(stream);
                }

                // A failed season board returns to the seasons list; any other failed reply
                // returns to the menu.
                if(this.awaitingQuiz) {
                    this.awaitingQuiz = false;
                    this.viewState = 3;
                } else {
                    this.viewState = 1;
                }

                // With no running loader the message is dropped, but the view has already fallen
                // back.
                if(this.listener == null || !this.listener.m_bRunning) {
                    return;
                }

                AppController.getInstance().canvas.setScreen(AppController.getInstance().getGeniusForm());
                AppController.getInstance().getCalendarForm().show(messageType, heading, message, true);
                return;
            }

            if(this.viewState == 2) {
                this.pageCount = reader.readInt(stream);
                this.pages = new Vector();
                if(this.pageCount > 0) {
                    // pageSize follows only when pageCount is positive; each entry is a name
                    // string, a code int and a flag int, with an image after the flag when it is
                    // 1.
                    this.pageSize = reader.readInt(stream);
                    int index = 0;

                    while(index < this.pageSize) {
                        this.currentEntry = new ClientConfig(this);
                        this.currentEntry.name = reader.readString(stream);
                        this.currentEntry.code = reader.readInt(stream);
                        this.pages.addElement(this.currentEntry);

                        // A failed read of the flag or image is swallowed so the loop goes on to
                        // the next entry.
                        try {
                            // an optional image follows each entry; it is read and discarded
                            if(reader.readInt(stream) == 1) {
                                reader.readImage(stream);
                            }
                        } catch (Exception ignored) {
                            ;
                        }

                        ++index;
                    }
                }

                this.buildPageButtons();
            } else if(this.viewState == 5) {
                this.readRankings(stream, reader);
            } else if(this.viewState == 3) {
                this.readQuizzes(stream, reader);
            }

            // The scroller is dropped so the next paint sizes it for the new rows; selection and
            // overlay cursor return to the top.
            this.scroller = null;
            this.needsRepaint = true;
            this.selectedRow = 0;
            this.cursor = 0;
            System.gc();
            Runtime.getRuntime().gc();
            if(this.listener != null && this.listener.m_bRunning) {
                AppController.getInstance().canvas.setScreen(AppController.getInstance().getGeniusForm());
            }
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * Builds overlay options from currentPage and pageCount: e.g. page 2 of 3 offers Next Page at
     * index 0 and Prev. Page at 1, page 3 of 3 only Prev. Page, page 1 of 3 only Next Page. With
     * one page or none, the single empty label makes showSoftKeys hide the Menu key.
     */
    private void buildPageButtons() {
        // an index of 10 marks an option that is not offered
        if(this.pageCount > 1) {
            if(this.currentPage > 1 && this.currentPage != this.pageCount) {
                String[] labels = new String[]{"Next Page", "Prev. Page"};
                this.prevSoftKeyIndex = (byte)0;
                this.pageSoftKeyIndex = (byte)1;
                this.nextSoftKeyIndex = (byte)10;
                this.softKeyLabels = labels;
            } else if(this.currentPage == this.pageCount && this.pageCount > 1) {
                String[] labels = new String[]{"Prev. Page"};
                this.pageSoftKeyIndex = (byte)0;
                this.prevSoftKeyIndex = (byte)10;
                this.nextSoftKeyIndex = (byte)10;
                this.softKeyLabels = labels;
            } else if(this.pageCount > this.currentPage) {
                String[] labels = new String[]{"Next Page"};
                this.prevSoftKeyIndex = (byte)0;
                this.pageSoftKeyIndex = (byte)10;
                this.nextSoftKeyIndex = (byte)10;
                this.softKeyLabels = labels;
            }
        } else {
            this.softKeyLabels = new String[]{""};
        }

    }

    /**
     * Reads pageCount, an entry count, four strings per entry in the order value, label, hint,
     * summary, then points and rank.
     */
    private void readRankings(InputStream stream, StreamReader reader) {
        try {
            this.pageCount = reader.readInt(stream);
            int count = reader.readInt(stream);
            this.rankRows = new Vector();
            int index = 0;

            while(index < count) {
                this.currentEntry = new ClientConfig(this);
                this.currentEntry.value = reader.readString(stream);
                this.currentEntry.label = reader.readString(stream);
                this.currentEntry.hint = reader.readString(stream);
                this.currentEntry.summary = reader.readString(stream);
                this.rankRows.addElement(this.currentEntry);
                ++index;
            }

            this.points = reader.readInt(stream);
            this.rank = reader.readString(stream);
            // With zero entries a placeholder row is added so the list has a row to select and
            // draw.
            if(count == 0) {
                this.currentEntry = new ClientConfig(this);
                this.currentEntry.label = "Your points are not available.";
                this.currentEntry.value = this.currentEntry.hint = this.currentEntry.summary = "";
                this.rankRows.addElement(this.currentEntry);
            }

            this.cursor = 0;
            this.buildPageButtons();
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * Reads a count followed by that many (int id, string text) pairs into quizRows; on a read
     * error the rows read so far remain.
     */
    private void readQuizzes(InputStream stream, StreamReader reader) {
        try {
            int count = reader.readInt(stream);
            this.quizRows = new Vector();

            int index = 0;

            while(index < count) {
                this.currentRow = new TextUtil(this);
                this.currentRow.value = reader.readInt(stream);
                this.currentRow.text = reader.readString(stream);
                this.quizRows.addElement(this.currentRow);
                ++index;
            }
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * Chooses soft-key labels: Select/Cancel while the overlay is open, Select/Back in the menu
     * and seasons list, no left key when the board has one page, and Menu/Back for paged views,
     * including a board opened from the seasons list; other views leave the keys as they are.
     */
    public final void showSoftKeys() {
        if(AppController.getInstance().menuOpen) {
            AppController.getInstance().canvas.setSoftKeys("Select", "Cancel", true);
            return;
        }

        if(this.viewState == 1) {
            AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
            return;
        }

        if(this.viewState == 3) {
            if(!this.awaitingQuiz) {
                AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
                return;
            }
        } else {
            if(this.viewState != 2 && this.viewState != 5) {
                return;
            }

            // softKeyLabels must be built here; it is null until buildPageButtons runs.
            if(this.softKeyLabels[0].equals("")) {
                AppController.getInstance().canvas.setSoftKeys(null, "Back", true);
                return;
            }
        }

        AppController.getInstance().canvas.setSoftKeys("Menu", "Back", true);
    }

    /**
     * loadData switches screens and shows messages only while this loader's m_bRunning is true.
     */
    public final void setLoader(ConnectionThread loader) {
        this.listener = loader;
    }

    /**
     * Draws the overlay menu on top while it is open, marking the cursor position.
     */
    public final void paint(Graphics graphics) {
        if(AppController.getInstance().menuOpen) {
            AppController.getInstance().drawMenu(graphics, this.softKeyLabels, this.getSelectedIndex(), this.cursor);
        }

    }

    /**
     * Stops the loader by clearing its flag and detaching it, so later replies no longer switch
     * screens; also zeroes the controller's lastSyncTime.
     */
    public final void clearState() {
        if(this.listener != null) {
            this.listener.m_bRunning = false;
            this.listener = null;
        }

        AppController.getInstance().lastSyncTime = 0L;
    }

    /**
     * Drops all list data and returns to the menu; softKeyLabels and page counters are kept.
     */
    public final void reset() {
        this.scroller = null;
        this.selectedRow = 0;
        this.listener = null;
        this.quizRows = null;
        this.pages = null;
        this.rankRows = null;
        this.cursor = 0;
        this.viewState = 1;
    }

    /**
     * Also stops the floating labels and requests garbage collection so the dropped lists can be
     * reclaimed.
     */
    private void clearAndCollect() {
        this.reset();
        AppController.getInstance().eventQueue.stop();
        System.gc();
        Runtime.getRuntime().gc();
    }
}
