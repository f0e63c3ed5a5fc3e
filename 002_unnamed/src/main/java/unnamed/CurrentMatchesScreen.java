package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.rennevan.autumn.main.AppController;

/**
 * Screen listing the current matches. It can also show the info of a single match
 * in place of the list.
 */
public final class CurrentMatchesScreen extends BaseScreen implements ScheduleListener
{
    /** Currently highlighted item index in the match list. */
    private int selectedRow = 0;

    /** Vertical draw position while painting. */
    private int drawY = 0;

    /** ID of the currently selected match. */
    public static int matchId = 0;

    /** Type code of the currently selected match. */
    public static int lastMatchType;

    /** Matches of the last list response. */
    private ScheduleItem[] matches = null;

    /** Scroll state of the visible list. */
    public ListScroller pager = null;

    /** Running connection, if any. */
    public ConnectionThread loader = null;

    /** Temporary reference to the match record currently being processed. */
    private ScheduleItem currentMatch = null;

    /** Lines shown in info mode. */
    private Vector infoLines = null;

    /** True while a match's info is shown instead of the list. */
    private boolean infoMode = false;

    /** Screen to return to when leaving info mode. */
    public BaseScreen lastScreen = null;

    /** Home team name of the selected match. */
    private String team1 = null;

    /** League name of the selected match. */
    private String league = null;

    /** Away team name for the selected match. */
    private String team2 = null;

    /** Score string for the selected match. */
    private String score = null;

    /** Hashtable mapping match ID strings to cached ScheduleItem objects. */
    public Hashtable matchesById = new Hashtable();

    public CurrentMatchesScreen()
    {
        super();
        this.title = "Current Matches";
    }

    protected final void onCommand(String cmd)
    {
        // ── Back ─────────────────────────────────────────────────────────────────
        if (cmd.equals("Back"))
        {
            if (!infoMode)
            {
                // Leaving the list: stop the loader and release resources
                if (AppController.getInstance().eventQueue != null)
                {
                    AppController.getInstance().eventQueue.paused = true;
                }

                AppController.getInstance().currentScreen = this;
                AppController.soundEnabled = false;
                selectedRow = 0;

                releaseLoader();
                AppController.getInstance().isSoundOn = false;
                AppController.getInstance().isPaused = false;
                AppController.getInstance().canvas.setScreen(AppController.getInstance().exitForm);

                // Release all heavyweight objects to free memory
                matches = null;
                // A null pager forces the next paint to rebuild it for whatever content is
                // current.
                pager = null;
                loader = null;
                currentMatch = null;

                System.gc();
                Runtime.getRuntime().gc();
            }
            else
            {
                // Leaving info mode: return to the previous screen
                infoMode = false;
                pager = null;
                AppController.soundEnabled = false;
                // State 0 makes the next loadData parse a match list rather than match info.
                AppController.getInstance().state = 0;

                // The return target depends on lastScreen's type, and for any other type,
                // including null, no screen is set. The requests reuse the static matchId from the
                // last selection.
                if (lastScreen instanceof ErrorScreen)
                {
                    RequestSender.requestCommentary(AppController.getInstance().getCommentaryForm(), matchId, 3000L);
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().getCommentaryForm());
                }
                else if (lastScreen instanceof AboutScreen)
                {
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().getAboutForm());
                }
                else if (lastScreen instanceof CurrentMatchesScreen)
                {
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().scoreForm);
                    RequestSender.requestCurrentMatches(AppController.getInstance().getScoreForm(), 3000L);
                }
                else if (lastScreen instanceof StatusScreen)
                {
                    AppController.getInstance().canvas.setScreen(AppController.getInstance().getAlertForm());
                    RequestSender.requestLiveUpdate(AppController.getInstance().getAlertForm(), matchId, 3000L);
                }
            }
        }
        // ── Select: open the highlighted match ───────────────────────────────────
        else if (cmd.equals("Select"))
        {
            openSelectedMatch();
        }
        // ── Ok: close the alert ──────────────────────────────────────────────────
        else if (cmd.equals("Ok"))
        {
            AppController.getInstance().getAlertForm().needsUpdate = true;
            AppController.getInstance().canvas.dialogOpen = false;
            getOwner().refresh();

            if (AppController.forceRefresh)
            {
                AppController.getInstance().canvas.setScreen(AppController.getInstance().loadDataSet());
                releaseLoader();
            }
        }
        // ── Cancel: stop the connection or dismiss modal ─────────────────────────
        else if (cmd.equals("Cancel"))
        {
            if (AppController.getInstance().canvas.dialogOpen)
            {
                AppController.getInstance().canvas.dialogOpen = false;
                getOwner().refresh();
            }
            else
            {
                if (loader != null)
                {
                    // clearState zeroes lastSyncTime, so the current time must be stamped after
                    // it. With no loader, the list is requested again after 3000 ms instead.
                    clearState();
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }
                else
                {
                    RequestSender.requestCurrentMatches(this, 3000L);
                }

                if (AppController.getInstance().getAlertForm().pendingItem != null)
                {
                    AppController.getInstance().getAlertForm().pendingItem.m_bRunning = false;
                    AppController.getInstance().getAlertForm().pendingItem = null;
                    AppController.getInstance().lastSyncTime = System.currentTimeMillis();
                }

                AppController.getInstance().getLoadingOverlay().clearState();
            }
        }
        // ── Update ───────────────────────────────────────────────────────────────
        else if (cmd.equals("Update"))
        {
            AppController.getInstance().canvas.dialogOpen = false;
            AppController.getInstance().openPlatformAndExit();
        }
        // ── Default: pass any other command to the canvas ────────────────────────
        else
        {
            AppController.getInstance().canvas.handleCommand(cmd);
        }

        // Every command ends with a garbage collection request, whichever branch ran.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Requests the alert form for the currently highlighted match.
     */
    private void openSelectedMatch()
    {
        lastScreen = this;
        releaseLoader();
        // Passes the fields captured by the last paint. They stay null until the selected row has
        // been drawn once.
        saveCurrentMatch();
        AppController.soundEnabled = false;

        // Mark the alert form for update and request it without delay
        AppController.getInstance().getAlertForm().needsUpdate = true;
        // A delay of 0 requests at once, unlike the 3000 ms used by the other requests.
        RequestSender.requestLiveUpdate(AppController.getInstance().getAlertForm(), matchId, 0L);
    }

    /**
     * Passes the selected match's teams, league and score to the generic form.
     */
    public final void saveCurrentMatch()
    {
        AppController.getInstance().getGenericForm().saveMatch(team1, team2, league, score);
    }

    /** Stops the background loader thread if one is running. */
    private void releaseLoader()
    {
        if (loader != null)
        {
            // Stopping here stamps the current time. clearState and the alert path in loadData
            // reset lastSyncTime to 0 instead.
            AppController.getInstance().lastSyncTime = System.currentTimeMillis();
            loader.m_bRunning = false;
            loader = null;
        }
    }

    /**
     * Handles keyboard input.
     * Up/down navigate the selection or scroll the info text.
     * Fire selects the highlighted match.
     *
     * @param keyCode platform key code
     */
    public final void onKeyPressed(int keyCode)
    {
        while (AppController.getInstance().isSoundOn);

        // Keys are dropped while a dialog or the loading overlay is up and while a repaint is
        // pending. This keeps the selection moving at most one row per drawn frame.
        if (AppController.getInstance().canvas.dialogOpen
                || AppController.getInstance().getLoadingOverlay().busy
                || needsRepaint)
        {
            return;
        }

        int gameAction = AppController.getInstance().canvas.getGameAction(keyCode);
        switch (gameAction)
        {
            case Canvas.UP:
                // Move selection up, scrolling the list if needed
                if (!infoMode)
                {
                    if (selectedRow > 0)
                    {
                        selectedRow--;
                        // Keeps the selection inside the visible window when it moves above the
                        // first shown row.
                        if (selectedRow < pager.firstIndex)
                        {
                            pager.scrollUp();
                        }
                        requestRepaint();
                    }
                }
                else if (pager.firstIndex > 0)
                {
                    // In info mode the keys scroll the text, and selectedRow is left unchanged.
                    pager.scrollUp();
                    requestRepaint();
                }
                break;

            case Canvas.DOWN:
                // Move selection down, scrolling the list if needed
                if (!infoMode)
                {
                    if (selectedRow < pager.itemCount - 1)
                    {
                        selectedRow++;
                        // Scrolls only once the selection reaches endIndex and the list is
                        // scrollable.
                        if (selectedRow >= pager.endIndex - 1
                                && pager.scrollable
                                && selectedRow >= pager.endIndex)
                        {
                            pager.scrollDown();
                        }
                        requestRepaint();
                    }
                }
                else if (pager.endIndex < pager.itemCount)
                {
                    pager.scrollDown();
                    requestRepaint();
                }
                break;

            case Canvas.FIRE:
                if (!infoMode)
                {
                    openSelectedMatch();
                }
                break;
        }
    }

    /**
     * Marks the screen dirty and asks the owner to refresh.
     */
    private void requestRepaint()
    {
        needsRepaint = true;
        getOwner().refresh();
    }

    protected final Image paintImage(Graphics g)
    {
        try
        {
            if (!infoMode)
            {
                // ── Render the live match list ───────────────────────────────────
                if (needsRepaint)
                {
                    // Lazily initialize the pager, accounting for the expanded selected row
                    if (pager == null)
                    {
                        int boldH = AppController.getInstance().getBoldFont().getHeight();
                        int plainH = AppController.getInstance().getPlainFont().getHeight();
                        // The first row is the expanded selected one, and the rest are counted at
                        // plainH + 1 each. E.g. height 200, bold 14, plain 12: (200 - 29) / 13 + 1
                        // = 14 rows.
                        int visibleCount = (getContentHeight()
                                - (boldH + plainH + 3)) / (plainH + 1) + 1;
                        pager = new ListScroller(matches.length, getContentHeight(), visibleCount);
                    }

                    // Clear the image buffer
                    g.setColor(16777215);
                    g.fillRect(0, 0, getContentWidth(), getContentHeight());

                    Graphics bufferGfx = g;

                    try
                    {
                        drawY = 1;

                        for (int i = pager.firstIndex; i < pager.endIndex; i++)
                        {
                            currentMatch = null;
                            currentMatch = matches[i];
                            bufferGfx.setFont(AppController.getInstance().getBoldFont());
                            bufferGfx.setColor(0);

                            if (i == selectedRow)
                            {
                                // ── Highlighted item: expanded two-line layout ───
                                int rowH = AppController.getInstance().getBoldFont().getHeight()
                                        + AppController.getInstance().getPlainFont().getHeight() + 3;
                                AppController.getInstance().drawHighlightRect(
                                        bufferGfx, 0, drawY, getContentWidth(), rowH);
                                // The event queue is paused while the floating label is added, and
                                // resumed once the selected fields are stored.
                                AppController.getInstance().eventQueue.paused = true;

                                bufferGfx.setFont(AppController.getInstance().getBoldFont());
                                bufferGfx.setColor(16777215);
                                TextUtil.drawText(currentMatch.versionLabel, 5, drawY + 1, bufferGfx);
                                drawY = drawY + bufferGfx.getFont().getHeight() + 2;

                                FloatingLabel detail = new FloatingLabel(
                                        currentMatch.location + ", " + currentMatch.time,
                                        5, drawY + 17,
                                        getContentWidth() - 10,
                                        AppController.getInstance().getPlainFont().getHeight() + 2,
                                        AppController.getInstance().getPlainFont(),
                                        16777215, (byte)0);
                                AppController.getInstance().eventQueue.addItem(detail);
                                drawY = drawY + bufferGfx.getFont().getHeight() + 2;

                                // Remember the selected match's fields
                                matchId      = currentMatch.id;
                                team1        = currentMatch.category;
                                team2        = currentMatch.date;
                                league       = currentMatch.majorVersion;
                                score        = currentMatch.minorVersion;
                                lastMatchType = currentMatch.duration;

                                AppController.getInstance().eventQueue.paused = false;
                            }
                            else
                            {
                                // ── Normal item ──────────────────────────────────
                                AppController.getInstance().drawBackgroundRect(
                                        bufferGfx, 0, drawY, getContentWidth(),
                                        bufferGfx.getFont().getHeight() + 2);
                                TextUtil.drawText(currentMatch.versionLabel, 5, drawY + 1, bufferGfx);
                                drawY = drawY + bufferGfx.getFont().getHeight() + 3;
                            }
                        }

                        if (pager.scrollable)
                        {
                            AppController.getInstance().drawTiledScroll(bufferGfx,
                                    getContentWidth() - 4, 0,
                                    pager.viewHeight, pager.step, pager.scrollOffset);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Cleared even when drawing threw, so a failed frame is not redrawn until
                    // another repaint is requested.
                    needsRepaint = false;
                }
            }
            else if (needsRepaint)
            {
                // ── Render the match info text ───────────────────────────────────
                if (pager == null)
                {
                    // One line per plain height + 2 pixels below a 5-pixel top margin. E.g. height
                    // 200, plain 12: 195 / 14 = 13 lines.
                    pager = new ListScroller(infoLines.size(),
                            getContentHeight() - 5,
                            (getContentHeight() - 5)
                                    / (AppController.getInstance().getPlainFont().getHeight() + 2));
                }

                try
                {
                    drawY = 5;
                    g.setColor(16777215);
                    g.fillRect(0, 0, getContentWidth(), getContentHeight());
                    g.setColor(0);

                    for (int i = pager.firstIndex; i < pager.endIndex; i++)
                    {
                        String line = (String)infoLines.elementAt(i);

                        // A "00" prefix marks a header and is stripped before drawing. Every line,
                        // header or not, advances by the plain font height plus 2.
                        if (line.startsWith("00"))
                        {
                            // ── Bold header line ─────────────────────────────────
                            g.setFont(AppController.getInstance().getBoldFont());
                            TextUtil.drawText(line.substring(2), 5, drawY, g);
                            drawY += AppController.getInstance().getPlainFont().getHeight() + 2;
                            g.setFont(AppController.getInstance().getPlainFont());
                        }
                        else
                        {
                            TextUtil.drawText(line, 5, drawY, g);
                            drawY += AppController.getInstance().getPlainFont().getHeight() + 2;
                        }
                    }

                    if (pager.scrollable)
                    {
                        AppController.getInstance().drawTiledScroll(g,
                                getContentWidth() - 4, 0,
                                pager.viewHeight, pager.step, pager.scrollOffset);
                    }
                }
                catch (Exception ex)
                {
                    // Drawing errors are ignored
                }

                needsRepaint = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Always returns the canvas back buffer, whether or not anything was redrawn.
        return AppController.getInstance().canvas.backBuffer;
    }

    /**
     * Parses a match-list response from the server and populates the match array,
     * or parses a match info response.
     */
    public final void loadData(InputStream responseStream)
    {
        StreamReader reader = new StreamReader();

        // ── Info mode: parse the match info response ─────────────────────────────
        if (AppController.getInstance().state == 1)
        {
            try
            {
                // loadInfoLines sets state 1, so responses keep being parsed as match info until
                // Back or a failed response resets it to 0.
                int responseCode = reader.readInt(responseStream);
                // Code 2 means info lines follow. Any other code shows the not-available alert and
                // stops the loader.
                if (responseCode == 2)
                {
                    loadInfoLines(reader, responseStream);
                    return;
                }

                // Unexpected response code
                AppController.getInstance().state = 0;
                AppController.getInstance().getCalendarForm().show(5, "Info",
                        "Match Info is not available. Please retry later.", true);
                AppController.soundEnabled = false;
                if (loader != null)
                {
                    loader.m_bRunning = false;
                    loader = null;
                }
                return;
            }
            catch (Exception e)
            {
                // A read failure returns quietly, leaving state and the loader as they were.
                return;
            }
        }

        // ── List mode: parse the live match list ─────────────────────────────────
        try
        {
            if (AppController.getInstance().eventQueue != null)
            {
                AppController.getInstance().eventQueue.paused = true;
            }

            // Release cached images before building the new list
            AppController.getInstance().releaseImages();
            AppController.getInstance().getRecordStore();

            // Record store names, checked below for stale "ads" stores
            String[] storeNames = RecordStore.listRecordStores();
            currentMatch = null;

            // Track which match IDs arrive in this batch
            Hashtable idTracker = null;
            // A positive count is followed by that many match records, and -1 hands the rest of
            // the stream to the calendar dialog. Zero or any other negative value is read as an
            // alert.
            int matchCount = reader.readInt(responseStream);

            // Busy-wait until the paused flag is cleared
            while (AppController.getInstance().isPaused);

            // Stays true while the response is parsed, and onKeyPressed spins until it is cleared.
            // Every exit from the list path must therefore reset it, as the success, alert and
            // catch paths do.
            AppController.getInstance().isSoundOn = true;

            if (matchCount > 0)
            {
                Vector received = new Vector();
                AppController.soundEnabled = true;

                for (int i = 0; i < matchCount; i++)
                {
                    if (idTracker == null)
                    {
                        idTracker = new Hashtable();
                    }

                    int matchId2 = reader.readInt(responseStream);
                    // Keys are the decimal string of the ID, e.g. "42", the same form used when
                    // filling the tracker below.
                    Object existing = matchesById.get(Integer.toString(matchId2));

                    if (existing != null)
                    {
                        // Reuse the existing item object
                        currentMatch = (ScheduleItem)existing;
                    }
                    else
                    {
                        currentMatch = new ScheduleItem();
                        currentMatch.id = matchId2;
                    }

                    // Fields are taken in stream order: the type code, then eight strings.
                    // Reordering these reads shifts every following field.
                    currentMatch.duration     = reader.readInt(responseStream);
                    currentMatch.venue        = reader.readString(responseStream);
                    currentMatch.notes        = reader.readString(responseStream);
                    currentMatch.time         = reader.readString(responseStream);
                    currentMatch.majorVersion = reader.readString(responseStream);
                    currentMatch.category     = reader.readString(responseStream);
                    currentMatch.minorVersion = reader.readString(responseStream);
                    currentMatch.date         = reader.readString(responseStream);
                    currentMatch.location     = reader.readString(responseStream).trim();
                    // The label joins the two team names, e.g. "Lions v Tigers". paintImage later
                    // copies category and date into team1 and team2.
                    currentMatch.versionLabel = currentMatch.category + " v " + currentMatch.date;
                    currentMatch.imageUrl     = currentMatch.location;

                    idTracker.put(Integer.toString(matchId2), currentMatch);
                    received.addElement(currentMatch);
                }

                matches = new ScheduleItem[received.size()];
                received.copyInto(matches);

                // Replacing the map with this batch's tracker drops cached items for matches that
                // were not sent again. Matches that were sent again keep their ScheduleItem
                // object.
                matchesById = idTracker;

                // Delete "ads" stores for matches that are no longer in the list
                for (int si = 0; si < storeNames.length; si++)
                {
                    // A store name is kept unless it starts with "ads" and matches none of the new
                    // IDs. E.g. with matches 7 and 9, "ads7" stays and "ads8" is deleted. Names
                    // without the prefix are never deleted here.
                    boolean found = false;

                    for (int mi = 0; mi < matchCount; mi++)
                    {
                        if (storeNames[si].startsWith("ads"))
                        {
                            currentMatch = matches[mi];
                            if (!storeNames[si].equals("ads" + currentMatch.id))
                            {
                                continue;
                            }
                        }
                        found = true;
                    }

                    if (!found)
                    {
                        AppController.getInstance().getRecordStore().deleteStore(storeNames[si]);
                    }
                }

                // Build (or rebuild) the scroller
                pager = null;
                int boldH2   = AppController.getInstance().getBoldFont().getHeight();
                int plainH2  = AppController.getInstance().getPlainFont().getHeight();
                int visible2 = (getContentHeight() - (boldH2 + plainH2 + 3)) / (plainH2 + 1) + 1;
                // Uses the same row formula as paintImage, so paging matches the new match count.
                pager = new ListScroller(matches.length, getContentHeight(), visible2);

                needsRepaint  = true;
                infoMode      = false;
                AppController.getInstance().isSoundOn = false;

                // If the background loader is still running, switch to the score form
                if (loader != null && loader.m_bRunning)
                {
                    AppController.getInstance().canvas
                            .setScreen(AppController.getInstance().getScoreForm());
                }

                Runtime.getRuntime().gc();
                System.gc();
            }
            else if (matchCount == -1)
            {
                // A count of -1 hands the rest of the stream to the calendar dialog
                AppController.getInstance().getCalendarDialog().result     = true;
                AppController.getInstance().getCalendarDialog().nextDialog = AppController.getInstance().exitForm;
                AppController.getInstance().getCalendarDialog().setupFromStream(reader, responseStream);
                releaseLoader();
            }
            else
            {
                // Otherwise the response is an alert with a type code
                int alertType = reader.readInt(responseStream);
                String alertTitle = reader.readString(responseStream);
                String alertBody  = reader.readString(responseStream);

                // Types 12 and 22 carry one more string
                if (alertType == 12)
                {
                    AppController.pendingUrl = reader.readString(responseStream);
                }
                else if (alertType == 22)
                {
                    AppController.getInstance().canvas.statusText = reader.readString(responseStream);
                }

                if (loader != null)
                {
                    loader.m_bRunning = false;
                    AppController.getInstance().lastSyncTime = 0L;
                    loader = null;
                }

                AppController.getInstance().canvas
                        .setScreen(AppController.getInstance().exitForm);
                AppController.getInstance().getCalendarForm()
                        .show(alertType, alertTitle, alertBody, true);
            }

            AppController.getInstance().isSoundOn = false;

            // Show the pending dialog if one was requested
            if (AppController.getInstance().hasAlerts)
            {
                AppController.getInstance().hasAlerts = false;
                AppController.getInstance().getAlertDialog().show();
            }
        }
        catch (Exception e)
        {
            // Clearing isSoundOn here ends the key-handler spin even when parsing failed.
            AppController.getInstance().isSoundOn = false;
            AppController.soundEnabled = false;
            if (loader != null)
            {
                loader.m_bRunning = false;
                loader = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            AppController.getInstance().getCalendarForm().show(5, "Info",
                    "Live matches info is not available. Please retry later.", true);
            e.printStackTrace();
        }
    }

    /**
     * Parses a match info response body and populates {@link #infoLines}.
     *
     * @param reader      StreamReader helper
     * @param inputStream source byte stream
     */
    public final void loadInfoLines(StreamReader reader, InputStream inputStream)
    {
        try
        {
            infoLines = new Vector();
            infoLines.addElement("00Date and Time");

            String dateTimeStr = reader.readString(inputStream);
            infoLines.addElement(dateTimeStr);

            int lineCount = reader.readInt(inputStream);

            for (int i = 0; i < lineCount; i++)
            {
                // Lines are stored as "key=value"; a "00" prefix makes the key a bold header
                String rawLine = reader.readString(inputStream);
                // Each line must contain "=". Without it indexOf gives -1, substring throws, and
                // the empty catch leaves infoLines partly filled with info mode not entered.
                int eq = rawLine.indexOf("=");
                String key   = "00" + rawLine.substring(0, eq);
                // Only the first "=" splits, so values may contain "=". E.g. "Venue=Main Ground"
                // gives a bold "Venue" header and the text "  Main Ground", since addWrappedLine
                // adds a second leading space.
                String value = " " + rawLine.substring(eq + 1);

                infoLines.addElement(key);
                addWrappedLine(value);
            }

            Runtime.getRuntime().gc();
            System.gc();
            releaseLoader();

            AppController.getInstance().isSoundOn  = false;
            // State 1 routes the next loadData to the info parser. A null pager makes the next
            // paint size it to infoLines.
            infoMode                                = true;
            AppController.getInstance().state       = 1;
            AppController.soundEnabled              = true;
            needsRepaint                            = true;
            pager                                   = null;

            // Switch to the score form to display the info text
            AppController.getInstance().canvas
                    .setScreen(AppController.getInstance().getScoreForm());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Wraps a line to the content width and appends each wrapped
     * sub-line to {@link #infoLines}.
     */
    private void addWrappedLine(String text)
    {
        // Wraps 8 pixels narrower than the content area; text is drawn from x = 5.
        String[] lines = TextUtil.wrapText(text,
                AppController.getInstance().getPlainFont(),
                getContentWidth() - 8);
        for (int i = 0; i < lines.length; i++)
        {
            infoLines.addElement(" " + lines[i]);
        }
    }

    /**
     * Shows appropriate soft-key labels depending on whether the screen is in
     * list mode or info mode.
     */
    public final void showSoftKeys()
    {
        if (!infoMode)
        {
            AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
        }
        else
        {
            // Info mode offers no Select key, matching FIRE doing nothing there.
            AppController.getInstance().canvas.setSoftKeys(null, "Back", true);
        }
    }

    /** Stores the running connection. */
    public final void setLoader(ConnectionThread thread)
    {
        loader = thread;
    }

    /** Draws nothing; the screen is drawn by {@link #paintImage}. */
    public final void paint(Graphics g)
    {
    }

    /** Resets the sync state by stopping the loader and clearing the last-sync timestamp. */
    public final void clearState()
    {
        if (loader != null)
        {
            loader.m_bRunning = false;
            loader = null;
        }
        AppController.getInstance().lastSyncTime = 0L;
    }
}
