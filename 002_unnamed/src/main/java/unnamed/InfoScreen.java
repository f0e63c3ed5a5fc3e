/*
 * Keeps one row list that is filled in three ways: setText wraps plain text, setMessage splits
 * formatted paragraphs, and preferences mode, which depends only on the title being "my
 * preferences", lists the five settings. Wrapped rows fit the content width less 10 pixels, and
 * bold rows get the "00" prefix that drawRows turns into a heading. The preferences are read from
 * the config lazily at paint time, toggled with FIRE and written back only on Save. The static
 * helpers (rowHeight, drawRows, moveSelection, scroll) work on a ListScroller window and are
 * shared with the other list screens.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Text screen (About, the Cricket Genius intro, the welcome text) and, when titled
 * "my preferences", the preferences: alert sound, vibration and backlight (config 19-21),
 * the schedule view (22: y = series wise, n = date wise; 29, read by the menu: 0 = series wise) and
 * the time zone (18: F = the phone's own, sent as tz, G = GMT). Also holds the row painting the new list screens share.
 */
public final class InfoScreen extends BaseScreen {

    private static final String PREFERENCES = "my preferences";
    private static final String[] PREF_NAMES = {"Alert sound", "Vibration", "Backlight", "Schedule", "Time zone"};

    private Vector rows = new Vector();
    private ListScroller scroller = null;
    private int selected = 0;
    private String[] prefs = null;
    /**
     * Welcome text kept by show() and shown by leave() once the preferences are left.
     */
    private String pendingMessage = null;
    /**
     * Compared by reference with the app's genius message in showSoftKeys to decide whether Next
     * is offered.
     */
    private String message = null;

    public InfoScreen() {
        title = "Info";
    }

    /**
     * Plain text; "^" and "\n" break lines.
     */
    public final void setText(String text) {
        // Setting the title to "About" also leaves preferences mode.
        title = "About";
        message = null;
        rows = new Vector();
        addText(text, false);
        scroller = null;
        needsRepaint = true;
    }

    /**
     * Formatted text: "^" splits paragraphs, a paragraph starting "111" is bold, "222" plain.
     */
    public final void setMessage(String text) {
        title = "Info";
        message = text;
        rows = new Vector();
        int start = 0;
        // The <= bound makes an empty text or a trailing "^" still yield a paragraph; for "a^b",
        // end 1 gives "a" and start 2, then end 3 gives "b" and start 4 ends the loop. Each
        // paragraph is followed by a blank row.
        while (start <= text.length()) {
            int end = text.indexOf('^', start);
            if (end < 0) {
                end = text.length();
            }
            String para = text.substring(start, end);
            // "111Score" becomes the bold paragraph "Score" and "222x" the plain "x"; any other
            // start is kept as it is.
            boolean bold = para.startsWith("111");
            if (bold || para.startsWith("222")) {
                para = para.substring(3);
            }
            addText(para, bold);
            rows.addElement("");
            start = end + 1;
        }
        scroller = null;
        needsRepaint = true;
    }

    /**
     * First run: the welcome text follows the preferences.
     */
    public final void show() {
        pendingMessage = AppController.getInstance().welcomeMessage;
    }

    private void addText(String text, boolean bold) {
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('^', start);
            int nl = text.indexOf('\n', start);
            // Breaks at whichever of '^' and '\n' comes first: in "a\nb^c" the '\n' at 1 is before
            // the '^' at 3, so the first piece is "a".
            if (end < 0 || (nl >= 0 && nl < end)) {
                end = nl;
            }
            if (end < 0) {
                end = text.length();
            }
            // The bold font is passed for bold text so that wrapping measures the widths the text
            // will be drawn with.
            String[] wrapped = TextUtil.wrapText(text.substring(start, end), bold ? AppController.getInstance().getBoldFont() : AppController.getInstance().getPlainFont(), getContentWidth() - 10);
            for (int i = 0; wrapped != null && i < wrapped.length; i++) {
                rows.addElement(bold ? "00" + wrapped[i] : wrapped[i]);
            }
            start = end + 1;
        }
    }

    private boolean isPreferences() {
        // Preferences mode is a string match on the title, so any method that changes the title
        // also leaves that mode.
        return PREFERENCES.equals(title);
    }

    private void loadPreferences() {
        ConfigStore config = AppController.getInstance().stringTable;
        // Settings 19 to 21 show On only for "1", 22 shows Date wise only for "n", and 18 shows
        // Phone only for "F"; any other value shows the second choice.
        prefs = new String[]{config.getValue(19).equals("1") ? "On" : "Off", config.getValue(20).equals("1") ? "On" : "Off",
            config.getValue(21).equals("1") ? "On" : "Off", config.getValue(22).equals("n") ? "Date wise" : "Series wise",
            config.getValue(18).equals("F") ? "Phone" : "GMT"};
    }

    private void toggle(int index) {
        // The index is the selected row: 0 to 2 are on/off rows, 3 the schedule and 4 the time
        // zone. moveSelection keeps it within 0..4.
        if (index < 3) {
            prefs[index] = prefs[index].equals("On") ? "Off" : "On";
        } else if (index == 3) {
            prefs[3] = prefs[3].equals("Date wise") ? "Series wise" : "Date wise";
        } else {
            prefs[4] = prefs[4].equals("Phone") ? "GMT" : "Phone";
        }
    }

    private void savePreferences() {
        ConfigStore config = AppController.getInstance().stringTable;
        config.setValue(prefs[0].equals("On") ? "1" : "0", 19);
        config.setValue(prefs[1].equals("On") ? "1" : "0", 20);
        config.setValue(prefs[2].equals("On") ? "1" : "0", 21);
        // Setting 22 and setting 29 are written from the same choice with opposite codes: Date
        // wise gives 22 "n" and 29 "1".
        config.setValue(prefs[3].equals("Date wise") ? "n" : "y", 22);
        config.setValue(prefs[3].equals("Date wise") ? "1" : "0", 29);
        config.setValue(prefs[4].equals("Phone") ? "F" : "G", 18);
        // The schedule form's view mode is updated at once, so it follows the new choice without
        // reading the config again.
        AppController.getInstance().getScheduleForm().viewMode = prefs[3].equals("Date wise") ? ScheduleScreen.DATE_TAB : ScheduleScreen.SERIES_TAB;
    }

    public final void showSoftKeys() {
        if (isPreferences()) {
            AppController.getInstance().canvas.setSoftKeys("Save", "Back", true);
        } else if (message == AppController.getInstance().geniusMessage) {
            AppController.getInstance().canvas.setSoftKeys("Next", "Back", true);
        } else {
            AppController.getInstance().canvas.setSoftKeys(null, "Back", true);
        }
    }

    protected final void onKeyPressed(int keyCode) {
        // The scroller stays null until the first paint, so keys before that are dropped.
        if (AppController.getInstance().canvas.dialogOpen || scroller == null) {
            return;
        }
        int action = getOwner().getGameAction(keyCode);
        // In preferences FIRE changes the selected value and UP/DOWN move the selection; other
        // screens only scroll.
        if (isPreferences()) {
            if (action == Canvas.FIRE) {
                toggle(selected);
            } else {
                selected = moveSelection(action, selected, scroller);
            }
        } else {
            scroll(action, scroller);
        }
        needsRepaint = true;
        getOwner().refresh();
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        // Save and Back inside the preferences both go through leave(); only Save stores the
        // toggles first.
        if (cmd.equals("Save") && isPreferences()) {
            savePreferences();
            leave();
        } else if (cmd.equals("Back") && isPreferences()) {
            leave();
        } else if (cmd.equals("Next")) {
            // Next is offered only for the genius text; it ends the first run and opens the genius
            // form.
            message = null;
            app.isFirstRun = false;
            app.canvas.setScreen(app.getGeniusForm());
        } else if (cmd.equals("Back")) {
            // Back from a text screen clears its message and the about and first-run flags before
            // the exit dialog is shown.
            message = null;
            app.aboutShown = false;
            app.isFirstRun = false;
            app.showExitDialog();
        } else {
            app.canvas.handleCommand(cmd);
        }
    }

    /**
     * Leaves the preferences: to the welcome text on the first run, else to the main menu.
     */
    private void leave() {
        // Dropping prefs makes the next visit reload them from the config, so toggles left by Back
        // are lost.
        prefs = null;
        selected = 0;
        if (pendingMessage != null) {
            // setMessage sets the title to "Info", which ends preferences mode before the screen
            // is shown again.
            setMessage(pendingMessage);
            pendingMessage = null;
            AppController.getInstance().canvas.setScreen(this);
        } else {
            // Resetting the title leaves preferences mode for the next use of this screen.
            title = "Info";
            AppController.getInstance().showExitDialog();
        }
    }

    protected final Image paintImage(Graphics g) {
        if (needsRepaint) {
            if (isPreferences()) {
                // The rows are rebuilt from prefs on each repaint so a toggle shows at once.
                if (prefs == null) {
                    loadPreferences();
                }
                rows = new Vector();
                for (int i = 0; i < prefs.length; i++) {
                    rows.addElement(PREF_NAMES[i] + ": " + prefs[i]);
                }
            }
            // The scroller is rebuilt when the row count changes, e.g. from the five preference
            // rows to a longer message.
            if (scroller == null || scroller.itemCount != rows.size()) {
                scroller = new ListScroller(rows.size(), getContentHeight(), getContentHeight() / rowHeight());
            }
            // Text screens pass -1, so no row is highlighted.
            drawRows(g, rows, scroller, isPreferences() ? selected : -1);
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    public final void paint(Graphics g) {
    }

    /** Height of one list row. */
    static int rowHeight() {
        // The font height plus 3 pixels; drawRows advances by this, and the scrollers get content
        // height / rowHeight() visible rows.
        return AppController.getInstance().getPlainFont().getHeight() + 3;
    }

    /**
     * Paints the visible rows of a list into the content image; a row starting "00" is a bold
     * heading, the selected row (-1 = none) is highlighted.
     */
    static void drawRows(Graphics g, Vector rows, ListScroller s, int selected) {
        AppController app = AppController.getInstance();
        g.setColor(0xffffff);
        // The whole content area is cleared to white before the visible rows are drawn.
        g.fillRect(0, 0, getContentWidth(), getContentHeight());
        int y = 1;
        // Draws only the window from firstIndex to endIndex, and stops early if the list has fewer
        // rows.
        for (int i = s.firstIndex; i < s.endIndex && i < rows.size(); i++) {
            String row = (String) rows.elementAt(i);
            boolean heading = row.startsWith("00");
            if (heading) {
                row = row.substring(2);
            }
            // The selected row is drawn on the highlight and in bold; other rows are blue for
            // headings and black otherwise.
            if (i == selected) {
                app.drawHighlightRect(g, 0, y, getContentWidth() - 5, rowHeight() - 1);
            } else {
                g.setColor(heading ? 0x3b5998 : 0);
            }
            g.setFont(heading || i == selected ? app.getBoldFont() : app.getPlainFont());
            TextUtil.drawText(row, 3, y + 1, g);
            y += rowHeight();
        }
        // The scroll bar is drawn only when the scroller reports more rows than fit.
        if (s.scrollable) {
            app.drawTiledScroll(g, getContentWidth() - 4, 0, s.viewHeight, s.step, s.scrollOffset);
        }
    }

    /** Moves a list selection up or down, scrolling the window with it. */
    static int moveSelection(int action, int selected, ListScroller s) {
        if (action == Canvas.UP && selected > 0) {
            selected--;
            // The window scrolls once the selection leaves it: with firstIndex 3 and selected 3,
            // UP gives 2, which is below 3, so scrollUp runs.
            if (selected < s.firstIndex) {
                s.scrollUp();
            }
        } else if (action == Canvas.DOWN && selected < s.itemCount - 1) {
            selected++;
            if (selected >= s.endIndex) {
                s.scrollDown();
            }
        }
        return selected;
    }

    /** Scrolls a text one row up or down. */
    static void scroll(int action, ListScroller s) {
        // Scrolls only while rows remain above the window (UP) or below it (DOWN).
        if (action == Canvas.UP && s.firstIndex > 0) {
            s.scrollUp();
        } else if (action == Canvas.DOWN && s.endIndex < s.itemCount) {
            s.scrollDown();
        }
    }
}
