package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The scrolling text labels of the current screen, moved by an AnimationTask every 35 ms and drawn by the canvas
public final class TaskQueue {
    private Vector items = new Vector();
    private Timer timer = null;
    public boolean paused = false;
    public int panelWidth = 0;

    public final void add(TextLabel label) {
        items.addElement(label);
        panelWidth = label.width;
    }

    // Starts the marquee when a label is wider than its clip
    public final void start() {
        paused = false;
        if (timer != null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (((TextLabel) items.elementAt(i)).isScrolling()) {
                timer = new Timer();
                timer.schedule(new AnimationTask(this), 1000L, 35L);
                return;
            }
        }
    }

    // Stops the marquee and drops the labels
    public final void clear() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        items.removeAllElements();
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            TextLabel l = (TextLabel) items.elementAt(i);
            g.setClip(l.startX, l.y, l.width, l.height);
            BitmapFont.current = l.font;
            BitmapFont.current.setRow(l.row);
            TextUtil.drawText(l.text, l.position, l.y, g);
        }
    }

    static Vector getItems(TaskQueue queue) {
        return queue.items;
    }
}
