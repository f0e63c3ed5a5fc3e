/*
 * Advances the owning AdScreen's animation on each timer tick: it cycles a frame index, scrolls an
 * overlong title left, scrolls the text lines up, and then repaints.
 */
package unnamed;

import java.util.TimerTask;

import com.rennevan.autumn.main.AppContext;

final class TickTask
extends TimerTask {
    private final AdScreen owner;

    TickTask(AdScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        // Post-increment modulo 3 cycles 0, 1, 2; frame 7 gives 1.
        AdScreen.setFrameIndex(this.owner, this.owner.frame++ % 3);
        if (AdScreen.getTitleWidth(this.owner) > AdScreen.getLoaderX(this.owner) - 10) {
            // Once the title has scrolled fully left, it restarts at loaderX - 10.
            if (AdScreen.getTitleX(this.owner) > 5 - AdScreen.getTitleWidth(this.owner)) {
                AdScreen.setTitleX(this.owner, AdScreen.getTitleX(this.owner) - 1);
            } else {
                AdScreen.setTitleX(this.owner, AdScreen.getLoaderX(this.owner) - 10);
            }
        } else {
            AdScreen.setTitleX(this.owner, 5);
        }
        if (AdScreen.hasMoreLines(this.owner)) {
            // With lineHeight 12 and 4 lines, scrolling stops at -36 and then resets below.
            if (AdScreen.getScrollY(this.owner) > -(AdScreen.getLineHeight(this.owner) * (AdScreen.getLines(this.owner).length - 1))) {
                AdScreen.decrementScrollY(this.owner, 1);
            } else {
                AdScreen.setScrollY(this.owner, AdScreen.getLineHeight(this.owner) * AdScreen.getVisibleLines(this.owner));
            }
        }
        // Repaints only while the screen is running.
        if (this.owner.running) {
            AppContext.getInstance().mainCanvas.refresh();
        }
    }
}
