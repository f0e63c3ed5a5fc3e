/*
 * Shows the matches of one series as caption and detail rows, built by setData from a calendar
 * grouped by series name. Up and Down move the selection, no key opens a row, and Back clears the
 * task queue and returns to the ranking screen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Schedule by series: the matches of one series of the calendar ('*' marks a favourite)
public final class TipScreen extends BaseScreen {
    private String[] captions = null;
    private String[] details = null;
    private int selectedIndex = 0;

    // index: the series chosen; keys: series names in calendar order; groups: series name -> Vector of AdInfo
    public final void setData(int index, Vector keys, Hashtable groups) {
        // Example: with keys ["X", "Y"] and index 1, the rows come from groups.get("Y"); a
        // selected match whose author is "A v B" becomes "* A v B", with its thumbUrl as the
        // detail line.
        Vector matches = (Vector) groups.get(keys.elementAt(index));
        captions = new String[matches.size()];
        details = new String[matches.size()];
        for (int i = 0; i < captions.length; i++) {
            AdInfo match = (AdInfo) matches.elementAt(i);
            captions[i] = (match.selected ? "* " : "") + match.author;
            details[i] = match.thumbUrl;
        }
        // The selection restarts at the top for each new series.
        selectedIndex = 0;
        needsRedraw = true;
    }

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (AppContext.getInstance().mainCanvas.popupVisible || captions == null) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case Canvas.DOWN:
                if (selectedIndex < captions.length - 1) {
                    selectedIndex++;
                }
                break;
        }
        // Any key, even one with no action, forces a repaint.
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            AppContext.getInstance().taskQueue.clear();
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRankingScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        // Nothing is drawn until setData has given rows; the shared back buffer is returned either
        // way.
        if (needsRedraw && captions != null) {
            TextUtil.drawRows(g, captions, details, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }
}
