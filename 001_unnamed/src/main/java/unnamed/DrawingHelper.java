package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Help: how to use each part of the application
public final class DrawingHelper extends BaseScreen {
    // The screen that opened the help
    public BaseScreen parentScreen = null;
    private AdSource lines = null;
    private Pager scroller = null;

    // Wraps the text ('^' separates paragraphs) to the screen width
    private void setText(String text) {
        lines = new AdSource();
        String[] paragraphs = TextUtil.split(text + "^", "^");
        for (int i = 0; i < paragraphs.length; i++) {
            String[] wrapped = TextUtil.wrapText(paragraphs[i], AppContext.getInstance().getSmallFont(), getCanvas().getWidth() - 15);
            for (int j = 0; wrapped != null && j < wrapped.length; j++) {
                lines.add(wrapped[j]);
            }
            lines.add("");
        }
        scroller = null;
        needsRedraw = true;
    }

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (scroller == null) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                if (scroller.offset > 0) {
                    scroller.scrollUp();
                    needsRedraw = true;
                }
                break;
            case Canvas.DOWN:
                if (scroller.endIndex < scroller.itemCount) {
                    scroller.scrollDown();
                    needsRedraw = true;
                }
                break;
        }
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(Command2 command) {
        if (command == AppContext.getInstance().backCommand) {
            AppContext.getInstance().taskQueue.clear();
            if (parentScreen != null) {
                AppContext.getInstance().mainCanvas.showScreen(parentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            } else {
                AppContext.getInstance().showMainMenu();
            }
            AppContext.getInstance().drawingHelper = null;
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw) {
            if (lines == null) {
                setText(HELP);
            }
            int lineHeight = AppContext.getInstance().getSmallFont().getCharHeight() + 2;
            if (scroller == null) {
                scroller = new Pager(lines.size(), getHeight(), getHeight() / lineHeight);
            }
            g.setColor(0x460101);
            g.fillRect(0, 0, getWidth(), getHeight());
            BitmapFont.current = AppContext.getInstance().getSmallFont();
            BitmapFont.current.setRow(1);
            int y = 3;
            for (int i = scroller.offset; i < scroller.endIndex && i < lines.size(); i++) {
                TextUtil.drawText((String) lines.get(i), 5, y, g);
                y += lineHeight;
            }
            if (scroller.scrollable) {
                AppContext.getInstance().drawStripeBackground(g, getWidth() - 4, 0, scroller.viewHeight, scroller.step, scroller.scrollOffset);
            }
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    private static final String HELP = "Current Matches: live scores of the matches being played. Select a match to see its live scorecard; press Menu for the full scorecard, squads, graphs, commentary, match info, highlights and to send the score by SMS. Press * on the live score to set your alerts.^Recent Matches: scorecards of finished matches.^Schedule: upcoming matches by series or by date; your favourite teams are marked.^Results: results and points tables of each series.^News: the latest cricket headlines.^Cricket Genius: predict the outcome of matches and see the leader board.^Menu > Settings: time zone, alerts and schedule preferences. Menu > Feedback: send us your suggestions. Menu > My Profile: register or update your profile.";

    // Starts the help at its top
    public final void onDone() {
        lines = null;
        scroller = null;
        needsRedraw = true;
    }
}
