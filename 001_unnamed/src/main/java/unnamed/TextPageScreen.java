package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// A page of text lines in the small font: Up and Down scroll it, Back leaves
public abstract class TextPageScreen extends BaseScreen {
    protected AdSource lines = null;
    protected Pager scroller = null;

    // Wraps the text ('^' separates paragraphs) to the screen width
    protected final void setText(String text) {
        lines = new AdSource();
        String[] paragraphs = TextUtil.split(text + "^", "^");
        for (int i = 0; i < paragraphs.length; i++) {
            // The wrap width leaves room for the x = 5 indent and the scroll stripe at width - 4.
            String[] wrapped = TextUtil.wrapText(paragraphs[i], AppContext.getInstance().getSmallFont(), getCanvas().getWidth() - 15);
            // wrapText may return null, and the paragraph then adds only its blank line.
            for (int j = 0; wrapped != null && j < wrapped.length; j++) {
                lines.add(wrapped[j]);
            }
            // Every paragraph, the last included, is followed by an empty line.
            lines.add("");
        }
        // The pager is dropped so render builds a new one for the new line count.
        scroller = null;
        needsRedraw = true;
    }

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        // Keys do nothing until the first render has built the pager.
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
                // Down works only while lines remain below the window.
                if (scroller.endIndex < scroller.itemCount) {
                    scroller.scrollDown();
                    needsRedraw = true;
                }
                break;
        }
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            // The queue is cleared before showBack, as its contract states.
            AppContext.getInstance().taskQueue.clear();
            showBack();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw && checkLines()) {
            // For example, a char height of 10 plus 2 spacing gives 12, so a 120-px screen pages
            // 10 lines.
            int lineHeight = AppContext.getInstance().getSmallFont().getCharHeight() + lineSpacing();
            if (scroller == null) {
                scroller = new Pager(lines.size(), getHeight(), getHeight() / lineHeight);
            }
            g.setColor(0x460101);
            g.fillRect(0, 0, getWidth(), getHeight());
            BitmapFont.current = AppContext.getInstance().getSmallFont();
            BitmapFont.current.setRow(1);
            int y = paintHead(g, 3);
            // Checking lines.size() stops the last page when endIndex runs past the lines.
            for (int i = scroller.offset; i < scroller.endIndex && i < lines.size(); i++) {
                setLineFont(i);
                TextUtil.drawText((String) lines.get(i), 5, y, g);
                y += lineHeight;
            }
            // The stripe at the right edge is drawn only when the text overflows.
            if (scroller.scrollable) {
                AppContext.getInstance().drawStripeBackground(g, getWidth() - 4, 0, scroller.viewHeight, scroller.step, scroller.scrollOffset);
            }
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    // Before drawing: builds the lines if there are none yet; false if there is nothing to draw
    protected boolean checkLines() {
        if (lines == null) {
            setText("");
        }
        return true;
    }

    // Pixels between the lines
    protected int lineSpacing() {
        return 2;
    }

    // Draws what stands above the lines from y and returns the y of the first line
    protected int paintHead(Graphics g, int y) {
        return y;
    }

    // Sets the font of a line (all are in the small font by default)
    protected void setLineFont(int line) {
    }

    // Back (the task queue is cleared): shows the screen before
    protected abstract void showBack();
}
