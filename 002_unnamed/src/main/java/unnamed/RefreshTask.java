package unnamed;

import java.util.TimerTask;

import com.rennevan.autumn.main.AppController;

/**
 * Moves the scrolling labels of a TextOverlay one pixel to the left on each run,
 * wraps a label round once its text has left its box, and repaints the canvas.
 */
final class RefreshTask extends TimerTask {
    private final TextOverlay owner;

    RefreshTask(TextOverlay owner) {
        this.owner = owner;
    }

    public final void run() {
        Record items = TextOverlay.getItems(owner);
        if (owner.paused || items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            FloatingLabel item = (FloatingLabel) items.get(i);
            if (item.isAnimated()) {
                item.x--;
                if (item.x + item.font.stringWidth(item.text) <= item.clipX) {
                    item.x = item.clipX + item.clipWidth;
                }
            }
        }
        AppController.getInstance().canvas.refresh();
    }
}
