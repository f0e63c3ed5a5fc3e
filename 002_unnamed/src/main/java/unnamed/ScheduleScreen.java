/*
 * Shows a downloaded match schedule as a scrollable list in two views: a date view over entries,
 * and a series view that lists group keys and then the matches of one chosen group. loadData
 * parses the stream into entries, entriesByGroup and groupKeys. paintImage draws only the rows
 * from pager.firstIndex up to pager.endIndex, and gives the row at selectedRow a two-line
 * highlight plus a FloatingLabel run on the shared event queue. onKeyPressed moves selectedRow and
 * scrolls pager. onCommand and Fire switch views through viewMode, seriesMode and selectMode, then
 * call reloadView, which nulls pager so the next paint rebuilds it for the new list's size.
 */
package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

public final class ScheduleScreen extends BaseScreen implements ScheduleListener {

    /**
     * Either DATE_TAB or SERIES_TAB; paintImage uses it to pick the date list or paintList.
     */
    public int viewMode;

    /**
     * Index into whichever list is on screen, not into the visible window; every view switch puts
     * it back to 0.
     */
    private int selectedRow = 0;
    /**
     * paintImage sets this to 0 before laying out rows, so the first row always starts at y = 2.
     */
    private int padding = 5;

    /**
     * Assigned while paintList draws the highlighted group row, so when Select or Fire turns on
     * selectMode it holds the group highlighted in the last painted frame.
     */
    private Vector seriesEntries; //holds view for series wise
    public Vector entries = null; //vector for calendar
    /**
     * Scratch reference shared by loadData, both painters and the Fire handler; each of them
     * overwrites it.
     */
    private ScheduleItem entryItem;
    /**
     * Null means the next paint must build a new scroller for the current list; reloadView, Back
     * and loadData set it to null whenever that list changes.
     */
    public ListScroller pager = null;

    /**
     * Maps each groupKey to a Vector of its matches, in the order they arrived.
     */
    private Hashtable entriesByGroup; //calendar
    /**
     * Group keys indexed by row of the series group list; loadData rebuilds it after each parsed
     * match.
     */
    public String[] groupKeys;
    private String groupName; //calendar series wise
    /**
     * Height of a one-line, unselected row: plain font height plus 3, e.g. 14 + 3 = 17.
     */
    private int r_height = AppController.getInstance().getPlainFont().getHeight() + 3;
    /**
     * Thread feeding loadData; loadData checks its m_bRunning flag after parsing, and
     * releaseLoader clears that flag.
     */
    public ConnectionThread loader;

    private int duplicate = 0;
    public static final byte SERIES_TAB = 1; //Series main view
    public static final byte DATE_TAB = 0; //Date wise main view
    /**
     * Set by showSoftKeys when string table entry 22 is "n" and the group list is shown; it lets
     * Fire open a group, just as an entry of "y" does.
     */
    private boolean returnToSelect = false;
    private boolean selectMode;
    /**
     * Set by loadData on the first parsed match and cleared only when the loader is still running
     * once parsing ends; while it is set, key presses are ignored and the soft keys are empty.
     */
    private boolean dataLoaded;
    /**
     * Inside the series view, true shows the group list; false together with selectMode shows one
     * group's matches.
     */
    private boolean seriesMode;
    /**
     * Row of the open menu; key handling keeps it within menuItems.
     */
    private byte menuIndex = 0;
    private String[] menuItems = new String[0];
    private long readTime; // when the list was read: a match's "millis until start" count from it

    /**
     * Starts in the date view with no data; seriesMode begins true, so the series view opens on
     * the group list.
     */
    public ScheduleScreen() {
        super();
        viewMode = DATE_TAB;
        entries = null;
        entryItem = null;
        loader = null;
        duplicate = 0;
        groupKeys = null;
        entriesByGroup = null;
        seriesEntries = null;
        groupName = null;
        returnToSelect = false;
        dataLoaded = false;
        seriesMode = true;
        selectMode = false;
        title = "Schedule";
    }

    /**
     * Handles a soft-key or menu command by its label; any label not matched here is passed on to
     * canvas.handleCommand.
     */
    protected final void onCommand(String commandId) {

        if (commandId.equals("Back")) {
            // Back stops the running floating label, shows the exit dialog and drops the scroller;
            // in the series view seriesMode is set again, so a later visit starts from the group
            // list.
            AppController.getInstance().eventQueue.stop();
            AppController.getInstance().showExitDialog();
            selectedRow = 0;
            pager = null;

            if (viewMode == SERIES_TAB) {
                seriesMode = true;
            }

        } else if (commandId.equals("Cancel")) {
            // Cancel closes only the top layer: the menu if it is open, else a dialog, else it
            // stops loading through clearState and the loading overlay.
            if (AppController.getInstance().menuOpen) {
                AppController.getInstance().menuOpen = false;
            } else if (AppController.getInstance().canvas.dialogOpen) {
                AppController.getInstance().canvas.dialogOpen = false;
            } else {
                clearState();
                AppController.getInstance().getLoadingOverlay().clearState();
            }
            requestRepaint();

        } else if (commandId.equals("Ok")) {
            AppController.getInstance().canvas.dialogOpen = false;
            // Ok closes the dialog and refreshes the owning screen; when
            // AppController.forceRefresh is set, the canvas instead gets the screen returned by
            // loadDataSet.
            getOwner().refresh();
            if (AppController.forceRefresh) {
                AppController.getInstance().canvas.setScreen(AppController.getInstance().loadDataSet());
            }
        } else if (commandId.equals("Select")) {
            // Select works only from the group list; it opens the group that the last paint of the
            // highlighted row left in seriesEntries.
            if (seriesMode) {
                viewMode = SERIES_TAB;
                seriesMode = false;
                selectMode = true;
                reloadView();
            }
        } else if (commandId.equals("Date wise")) {
            // Switching views keeps the loaded data; reloadView resets only the selection and the
            // scroller.
            viewMode = DATE_TAB;
            reloadView();

        } else if (commandId.equals("Series")) {
            // Series always lands on the group list, even after a group was open, because
            // paintList checks seriesMode before selectMode.
            viewMode = SERIES_TAB;
            seriesMode = true;
            reloadView();

        } else if (commandId.equals("Menu")) {
            // Opening the menu starts its selection at the first item; paint draws the menu over
            // the list.
            AppController.getInstance().menuOpen = true;
            menuIndex = 0;
            requestRepaint();

        } else {
            AppController.getInstance().canvas.handleCommand(commandId);
        }
    }

    /**
     * Resets the view for a new list: selection to the top, soft keys for the new mode, the
     * floating label stopped, and pager nulled so paintImage creates one sized for the list now
     * shown. The loader reference is dropped without touching its running flag.
     */
    private void reloadView() {
        selectedRow = 0;
        showSoftKeys();
        AppController.getInstance().eventQueue.stop();
        pager = null;
        loader = null;
        // Asks the VM to collect garbage before the redraw; both calls are only hints.
        System.gc();
        Runtime.getRuntime().gc();
        requestRepaint();
    }

    /**
     * Moves the selection by the key's game action. Keys are dropped while a dialog is open, the
     * loading overlay is busy, a repaint is still pending or dataLoaded is set, so a frame is
     * painted between moves.
     */
    public final synchronized void onKeyPressed(int keyId) {
        if (AppController.getInstance().canvas.dialogOpen
                || AppController.getInstance().getLoadingOverlay().busy
                || needsRepaint || dataLoaded) {
            return;
        }

        switch (AppController.getInstance().canvas.getGameAction(keyId)) {
            case Canvas.UP:
                if (AppController.getInstance().menuOpen == false) {
                    if (selectedRow > 0) {
                        selectedRow--;
                        // When the selection moves above the first visible row, the window scrolls
                        // up to keep it shown.
                        if (selectedRow < pager.firstIndex) {
                            pager.scrollUp();
                        }
                        requestRepaint();
                    }
                } else if (menuIndex > 0) {
                    menuIndex--;
                    requestRepaint();
                }
                break;


            case Canvas.DOWN:
                if (AppController.getInstance().menuOpen == false) {
                    // Down stops at the last item, pager.itemCount - 1.
                    if (selectedRow < pager.itemCount - 1) {
                        selectedRow++;
                        // Scrolling happens only when the new row falls at or past endIndex and
                        // pager.scrollable is set; e.g. with rows 0 to 5 visible (endIndex 6),
                        // moving from 5 to 6 triggers scrollDown. The inner check is always true
                        // when the outer one is.
                        if (selectedRow >= pager.endIndex) {
                            if (pager.scrollable) {
                                if (selectedRow >= pager.endIndex - 1) {
                                    pager.scrollDown();
                                }
                            }
                        }
                        requestRepaint();
                    }
                } else if (menuIndex < menuItems.length - 1) {
                    menuIndex++;
                    requestRepaint();
                }

                break;

            case Canvas.FIRE:
                // Fire on the group list opens the highlighted group when string table entry 22 is
                // "y" or returnToSelect is set; the group opened is the seriesEntries left by the
                // last paint.
                if (((AppController.getInstance().stringTable.getValue(22)).equals("y")
                        || returnToSelect) && viewMode == SERIES_TAB && seriesMode) {
                    seriesMode = false;
                    selectMode = true;
                    reloadView();
                } else if (viewMode == DATE_TAB && Long.parseLong(((ScheduleItem) entries.elementAt(selectedRow)).date) > 0) {
                    // the chosen match, yet to start, becomes a favourite: the app is started at its start time
                    entryItem = (ScheduleItem) entries.elementAt(selectedRow);
                    // The record text is the id, "_", the absolute start time in milliseconds,
                    // then "_": with id 7, readTime 1000000 and date 60000 it stores "7_1060000_"
                    // in the FavoriteMatches store.
                    AppController.getInstance().getRecordStore().addRecord((entryItem.id + "_" + (readTime + Long.parseLong(entryItem.date)) + "_").getBytes(), "FavoriteMatches");
                    AppController.getInstance().midlet.updateRegistry();
                    AppController.getInstance().getCalendarForm().show(5, "Info", "Application would auto start at " + entryItem.time + ".", true);
                }
                break;
        }
    }

    /**
     * Marks the screen dirty and asks the canvas to redraw; paintImage draws only while
     * needsRepaint is set, and key input waits until it is cleared.
     */
    private void requestRepaint() {
        needsRepaint = true;
        AppController.getInstance().canvas.refresh();
    }

    /**
     * Redraws the list into g when a repaint is pending, and always returns the canvas back
     * buffer. Drawing errors are swallowed and needsRepaint is cleared anyway, so a failed frame
     * stays on screen until the next requestRepaint.
     */
    protected final synchronized Image paintImage(Graphics g) {

        if (this.needsRepaint) {
            

            try {
                g.setColor(0xffffff);
                g.fillRect(0, 0, getContentWidth(), getContentHeight());
                int totalHeight = 0;
                // Because padding is zeroed here, rows start at y = 2 in both views.
                padding = 0;

                if (viewMode == DATE_TAB) {
                    totalHeight = totalHeight + padding + 2;
                    
                    try {
                        
                        // Visible rows = (content height - bold height) / r_height; with height
                        // 200, bold 16 and r_height 17 that is 184 / 17 = 10. The bold height is
                        // held back because the highlighted row, at bold + plain + 4 pixels, is
                        // one bold height plus 1 taller than r_height.
                        if (pager == null) {
                            pager = new ListScroller(entries.size(), getContentHeight(), (getContentHeight()
                                    - AppController.getInstance().getBoldFont().getHeight()) / r_height);
                        }
                        for (int i = pager.firstIndex; i < pager.endIndex; i = i + 1) {
                            entryItem = (ScheduleItem) entries.elementAt(i);

                            g.setFont(AppController.getInstance().getBoldFont());
                            g.setColor(0x000000);

                            if (i == selectedRow) {

                                // The highlighted row spans two lines: the version label in bold
                                // and, below it, the title, venue and time as a floating label.
                                AppController.getInstance().drawHighlightRect(g, 0, totalHeight, getContentWidth(), g.getFont().getHeight()
                                        + AppController.getInstance().getPlainFont().getHeight() + 3);

                                AppController.getInstance().eventQueue.stop();
                                TextUtil.drawText(entryItem.versionLabel, 2, totalHeight + 1, g);

                                g.setFont(AppController.getInstance().getPlainFont());

                                AppController.getInstance().eventQueue.stop();
                                //rotate effect
                                FloatingLabel effect = new FloatingLabel(
                                        entryItem.title + " - " + entryItem.venue + ", " + entryItem.time,
                                        2, totalHeight + AppController.getInstance().getBoldFont().getHeight() + 2 + 17, getContentWidth() - 10, AppController.getInstance().getPlainFont().getHeight() + 2,
                                        AppController.getInstance().getPlainFont(),
                                        0xffffff,
                                        (byte) 0);

                                AppController.getInstance().eventQueue.addItem(effect);
                                AppController.getInstance().eventQueue.start();
                                // Advances past the taller highlighted row: bold plus plain height
                                // plus 4.
                                totalHeight = totalHeight + AppController.getInstance().getBoldFont().getHeight() + AppController.getInstance().getPlainFont().getHeight() + 4;

                            } else {
                                //draw item
                                
                                AppController.getInstance().drawBackgroundRect(g, 0, totalHeight, getContentWidth(), g.getFont().getHeight() + 2);

                                // Clipping to content width - 10 cuts long labels short of the
                                // scroll bar column; the full clip is restored right after.
                                g.setClip(2, totalHeight, getContentWidth() - 10, g.getFont().getHeight() + 2);
                                TextUtil.drawText(entryItem.versionLabel, 2, totalHeight + 1, g);
                                g.setClip(0, 0, getContentWidth(), getContentHeight());
                                totalHeight = totalHeight + r_height;
                            }
                        }

                    } catch (Exception e) {
                    }

                    

                } else if (viewMode == SERIES_TAB) {
                    totalHeight = totalHeight + padding + 2;

                    paintList(g, totalHeight);

                    
                }

                // The scroll bar is drawn in the rightmost 4 pixels only when pager reports a
                // scrollable list; a null pager here ends in the outer catch.
                if (pager.scrollable) {
                    AppController.getInstance().drawTiledScroll(g, getContentWidth() - 4, 0,
                            pager.viewHeight, pager.step, pager.scrollOffset);
                }

                
            } catch (Exception e) {
               
            }
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    /**
     * Draws the series view from y. With seriesMode it lists groupKeys; with selectMode it lists
     * seriesEntries, using the same two-line highlight as the date view. Exceptions are swallowed,
     * so paintImage still finishes the frame.
     */
    private void paintList(Graphics g, int y) {

        try {
            if (seriesMode) {
                if (pager == null) {
                    // All group rows are one line tall, so the window size is content height /
                    // (plain height + 3), with no room held back.
                    pager = new ListScroller(entriesByGroup.size(), getContentHeight(), getContentHeight() / (AppController.getInstance().getPlainFont().getHeight() + 3));
                }
                g.setFont(AppController.getInstance().getBoldFont());
                for (int i = pager.firstIndex; i < pager.endIndex; i = i + 1) {

                    // Row i of the group list shows groupKeys[i]; pager was sized from
                    // entriesByGroup, which has the same count.
                    groupName = (String) groupKeys[i];

                    g.setColor(0x000000);
                    if (i == selectedRow) {

                        //draw highlight
                        AppController.getInstance().drawHighlightRect(g, 0, y, getContentWidth(), g.getFont().getHeight() + 2);

                        AppController.getInstance().eventQueue.stop();
                        FloatingLabel effect = new FloatingLabel(
                                groupName,
                                2, y + 1 + 17, getContentWidth() - 10, AppController.getInstance().getBoldFont().getHeight() + 2,
                                AppController.getInstance().getBoldFont(),
                                0xffffff,
                                (byte) 0);

                        AppController.getInstance().eventQueue.addItem(effect);
                        AppController.getInstance().eventQueue.start();


                        y = y + g.getFont().getHeight() + 3;
                        // This is the group that Select and Fire later open.
                        seriesEntries = ((Vector) entriesByGroup.get(groupName));


                    } else {
                        //draw item
                        AppController.getInstance().drawBackgroundRect(g, 0, y, getContentWidth(), g.getFont().getHeight() + 2);

                        g.setClip(2, y, getContentWidth() - 10, g.getFont().getHeight() + 2);
                        TextUtil.drawText(groupName, 2, y + 1, g);
                        g.setClip(0, 0, getContentWidth(), getContentHeight());

                        y = y + g.getFont().getHeight() + 3;
                    }

                }
                // list ends here after series wise filter
            } else if (selectMode) {

                //when user choose an item
                if (pager == null) //create it
                {
                    // Sized like the date list, but from this group's match count.
                    pager = new ListScroller(seriesEntries.size(), getContentHeight(), (getContentHeight()
                            - AppController.getInstance().getBoldFont().getHeight()) / r_height);
                }

                g.setFont(AppController.getInstance().getBoldFont());
                for (int i = pager.firstIndex; i < pager.endIndex; i = i + 1) {
                    entryItem = (ScheduleItem) seriesEntries.elementAt(i);
                    g.setColor(0x000000);
                    if (i == selectedRow) {
                        //draw highlight
                        AppController.getInstance().drawHighlightRect(g, 0, y, getContentWidth(), g.getFont().getHeight()
                                + AppController.getInstance().getPlainFont().getHeight() + 3);
                        AppController.getInstance().eventQueue.stop();
                        TextUtil.drawText(entryItem.versionLabel, 2, y + 1, g);

                        g.setFont(AppController.getInstance().getPlainFont());

                        AppController.getInstance().eventQueue.stop();

                        //rotate effect
                        FloatingLabel effect1 = new FloatingLabel(
                                entryItem.title + " - " + entryItem.venue + ", " + entryItem.time,
                                2, y + AppController.getInstance().getBoldFont().getHeight() + 2 + 17,
                                getContentWidth() - 10, AppController.getInstance().getPlainFont().getHeight() + 2,
                                AppController.getInstance().getPlainFont(),
                                0xffffff,
                                (byte) 0);

                        AppController.getInstance().eventQueue.addItem(effect1);
                        AppController.getInstance().eventQueue.start();
                        y = y + AppController.getInstance().getBoldFont().getHeight()
                                + AppController.getInstance().getPlainFont().getHeight() + 4;

                    } else {
                        //draw item
                        
                        g.setFont(AppController.getInstance().getBoldFont());
                        AppController.getInstance().drawBackgroundRect(g, 0, y, getContentWidth(), g.getFont().getHeight() + 2);

                        g.setClip(2, y, getContentWidth() - 10, g.getFont().getHeight() + 2);
                        TextUtil.drawText(entryItem.versionLabel, 2, y + 1, g);
                        g.setClip(0, 0, getContentWidth(), getContentHeight());

                        // Unselected rows advance by r_height.
                        y = y + r_height;
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses a schedule stream. It begins with an int count; a positive count is followed by that
     * many matches, each an int id and seven strings: date, title, major and minor version, venue,
     * time and groupKey. A count of zero or less means an error record follows instead. Any
     * exception while reading shows a generic info dialog and releases the loader.
     */
    public final synchronized void loadData(InputStream inputstream) {


        // The group map is rebuilt from scratch on each call; floating labels are stopped and
        // images released before parsing begins.
        entriesByGroup = new Hashtable();
        AppController.getInstance().eventQueue.stop();
        AppController.getInstance().releaseImages();

        try {

            StreamReader in = new StreamReader();
            int status = in.readInt(inputstream);

            if (status > 0) {
                readTime = System.currentTimeMillis();
                entries = null;
                entries = new Vector();
                entries.removeAllElements();

                for (int i = 0; i < status; i = i + 1) {
                    entryItem = new ScheduleItem();
                    entryItem.id = in.readInt(inputstream);
                    entryItem.date = in.readString(inputstream);
                    entryItem.title = in.readString(inputstream);
                    entryItem.majorVersion = in.readString(inputstream);
                    entryItem.minorVersion = in.readString(inputstream);
                    entryItem.venue = in.readString(inputstream);
                    // Built as "major v minor", e.g. "2" and "1" give "2 v 1"; this is the text
                    // shown on each row.
                    entryItem.versionLabel = entryItem.majorVersion + " v " + entryItem.minorVersion;
                    entryItem.time = in.readString(inputstream);
                    entryItem.groupKey = in.readString(inputstream);

                    entries.addElement(entryItem);

                    
                    
                    // Matches sharing a groupKey go into the same Vector, so each group lists its
                    // matches in stream order.
                    if (entriesByGroup.containsKey(entryItem.groupKey)) {
                        Vector items = (Vector) entriesByGroup.get(entryItem.groupKey);
                        items.addElement(entryItem);
                        duplicate++;
                        entriesByGroup.put(entryItem.groupKey, items);

                    } else {
                        Vector items = new Vector();
                        items.addElement(entryItem);
                        entriesByGroup.put(entryItem.groupKey, items);
                    }

                    //select first item
                    selectedRow = 0;
                    //store group keys in reverse enumeration order
                    groupKeys = new String[entriesByGroup.size()];
                    // The keys are rebuilt after every match and stored backwards: an enumeration
                    // of A, B, C gives groupKeys C, B, A. Hashtable does not define its
                    // enumeration order, so the group order on screen follows the table, not the
                    // stream.
                    Enumeration g = entriesByGroup.keys();

                    for (int i2 = 0; i2 < groupKeys.length; i2 = i2 + 1) {

                        groupKeys[groupKeys.length - i2 - 1] = (String) g.nextElement();
                    }

                    // The first parsed match switches the canvas to the schedule form; each later
                    // one drops pager and repaints, so the list grows on screen as matches arrive.
                    if (!dataLoaded) {
                        dataLoaded = true;
                        AppController.getInstance().canvas.setScreen(
                                AppController.getInstance().getScheduleForm());
                    } else {
                        pager = null;
                        requestRepaint();
                    }

                }

                System.gc();
                Runtime.getRuntime().gc();
                // If the loader is still running after parsing, dataLoaded is cleared so keys work
                // again, and the form is shown once more with a fresh scroller.
                if (loader != null) {
                    if (loader.m_bRunning) {
                        dataLoaded = false;
                        pager = null;
                        AppController.getInstance().canvas.setScreen(AppController.getInstance().getScheduleForm());
                    }
                }

            } else {
                //error messages exists
                int iErrorCode = in.readInt(inputstream);
                // An error record is an int code, a title and a message. Code 22 adds a
                // status-text string right after the message, and code 12 adds a pending URL that
                // is read after the dialog is shown, so these reads must stay in this order.
                String errorTitle = in.readString(inputstream);
                String errorMsg = in.readString(inputstream);
                if (iErrorCode == 22) {
                    AppController.getInstance().canvas.statusText = in.readString(inputstream);
                }
                AppController.getInstance().getCalendarForm().show(iErrorCode, errorTitle, errorMsg, true);

                //set download uri if any
                if (iErrorCode == 12) {
                    AppController.pendingUrl = in.readString(inputstream);
                }
                // After an error the loader is stopped and the canvas moves to the exit form.
                releaseLoader();
                AppController.getInstance().canvas.setScreen(AppController.getInstance().exitForm);
                System.gc();
                Runtime.getRuntime().gc();

            }

            // Pending alerts are shown once, after either branch, with the flag cleared first.
            if (AppController.getInstance().hasAlerts) {
                AppController.getInstance().hasAlerts = false;
                AppController.getInstance().getAlertDialog().show();
            }


        } catch (Exception e) {
            AppController.getInstance().getCalendarForm().show(5, "Info",
                    "Calendar info is not available. Please retry later.", true);

            releaseLoader();
            System.gc();
            Runtime.getRuntime().gc();
            e.printStackTrace();
        }
    }

    /**
     * Clears the loader's running flag and drops the reference, so loadData's end-of-parse check
     * no longer sees a running loader. Does nothing when there is no loader.
     */
    private void releaseLoader() {
        if (loader != null) {
            loader.m_bRunning = false;
            loader = null;
        }
    }

    public final void setLoader(ConnectionThread loader) {
        this.loader = loader;
    }

    /**
     * Chooses soft-key labels from the current state. While dataLoaded is set no labels are shown;
     * an open menu gets Select and Cancel. Otherwise string table entry 22 decides: with "y" only
     * the group list gets a Date wise key, and Fire opens groups; with "n" the date view offers
     * Series and the group list offers Select. Any other value leaves the keys as they were.
     */
    public final void showSoftKeys() {

        if (dataLoaded) {
            AppController.getInstance().canvas.setSoftKeys(null, null, true);
        } else if (AppController.getInstance().menuOpen) {
            AppController.getInstance().canvas.setSoftKeys(
                    "Select", "Cancel", true);
        } else if ((AppController.getInstance().stringTable.getValue(22)).equals("y")) {
            if (viewMode == DATE_TAB) {
                AppController.getInstance().canvas.setSoftKeys(
                        null, "Back", true);

            } else if (seriesMode) {
                AppController.getInstance().canvas.setSoftKeys(
                        "Date wise", "Back", true);

            } else if (selectMode) {
                AppController.getInstance().canvas.setSoftKeys(
                        null, "Back", true);

            }
        } else if ((AppController.getInstance().stringTable.getValue(22)).equals("n")) {
            if (viewMode == DATE_TAB) {
                // returnToSelect is kept in step with the labels: false here, and true when the
                // group list shows Select.
                returnToSelect = false;

                AppController.getInstance().canvas.setSoftKeys(
                        "Series", "Back", true);

            } else if (viewMode == SERIES_TAB) {
                if (seriesMode) {
                    returnToSelect = true;

                    AppController.getInstance().canvas.setSoftKeys(
                            "Select", "Back", true);

                } else if (selectMode) {
                    AppController.getInstance().canvas.setSoftKeys(
                            null, "Back", true);

                }
            }
        }


    }

    /**
     * Draws the menu over the screen while it is open, passing the owner's selected index and
     * menuIndex.
     */
    public final void paint(Graphics g) {
        if (AppController.getInstance().menuOpen) {
            AppController.getInstance().drawMenu(g, menuItems, getSelectedIndex(), menuIndex);
        }
    }

    /**
     * Stops any loading and resets the controller's lastSyncTime to 0.
     */
    public final void clearState() {
        releaseLoader();
        AppController.getInstance().lastSyncTime = 0l;
    }
}
