package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// About: the application, its version and where it comes from
public final class Flags extends BaseScreen {
    // Cleared by the main menu so that the text is built again when the screen is opened
    public static boolean initialized = false;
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
            AppContext.getInstance().newsScreen = null;
            AppContext.getInstance().showMainMenu();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw) {
            if (lines == null || !initialized) {
                setText(aboutText());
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

    private String aboutText() {
        initialized = true;
        return "CricketCompanion^Version " + AppContext.getInstance().getMidletVersion()
                + "^Live ball by ball coverage of international cricket matches, scorecards, commentary, schedules, results, news and the Cricket Genius prediction competition on your mobile phone.^Please send us your feedback from Menu > Feedback.";
    }
}
