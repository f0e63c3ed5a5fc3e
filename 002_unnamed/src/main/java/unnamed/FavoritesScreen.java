package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * The loading overlay shown while a request runs: "Loading..." with an ad from the ad
 * server (AdManager) at the bottom of the screen, and Cancel on the right soft key.
 */
public final class FavoritesScreen {

    /** shown: the screen under it takes no keys */
    public boolean busy = false;
    private ScheduleListener current = null;
    private ServerMessage ad = null;
    private Image adImage = null;

    /**
     * Shows the overlay for a request whose reply goes to the listener.
     */
    public final void setListener(ScheduleListener listener) {
        current = listener;
        ad = AdManager.getInstance().loadAds();
        adImage = null;
        if (ad != null && ad.getPayload() != null && ad.getPayload().length > 0) {
            try {
                adImage = Image.createImage(ad.getPayload(), 0, ad.getPayload().length);
            } catch (Exception e) {
                adImage = null;
            }
        }
        busy = true;
        AppController.getInstance().canvas.setSoftKeys(null, "Cancel", false);
    }

    /**
     * Hides the overlay.
     */
    public final void clearState() {
        if (busy) {
            busy = false;
            AppController.getInstance().canvas.refresh();
        }
    }

    /**
     * @return the listener of the last request shown
     */
    public final Object getCurrent() {
        return current;
    }

    public final void paint(Graphics g) {
        if (!busy) {
            return;
        }
        AppController app = AppController.getInstance();
        int w = app.canvas.getWidth();
        int rowH = app.getPlainFont().getHeight() + 2;
        int h = rowH * 3 + 4 + (adImage == null ? 0 : adImage.getHeight() + 2);
        int y = app.canvas.getHeight() - app.getButtonFrame(false).getHeight() - h - 2;
        CanvasHolder.drawBackgroundRect(g, 2, y, w - 4, h, 0xffffff);
        g.setFont(app.getBoldFont());
        g.setColor(0);
        TextUtil.drawText("Loading...", 6, y + 2, g);
        if (ad != null) {
            g.setColor(0x3b5998);
            TextUtil.drawText(ad.getTitle() == null ? "" : ad.getTitle(), 6, y + 2 + rowH, g);
            g.setFont(app.getPlainFont());
            g.setColor(0);
            TextUtil.drawText(ad.getText() == null ? "" : ad.getText(), 6, y + 2 + rowH * 2, g);
            if (adImage != null) {
                g.drawImage(adImage, w / 2, y + 2 + rowH * 3, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
}
