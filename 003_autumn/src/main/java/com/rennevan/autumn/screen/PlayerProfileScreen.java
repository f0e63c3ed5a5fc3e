/*
 * Shows one player's statistics as text rows beside a placeholder photo box. onResponse splits the
 * server reply on '%' into profileData and switches the shared canvas to the profile screen.
 * getBody repaints into an offscreen image only while dirty is set, and paintStats then reads
 * profileData by position. releaseResources drops the image and data and sets dirty, so the next
 * getBody allocates a fresh image. onRequest keeps the running request in callback, where
 * PlayerProfilesList.resetPendingCallback can clear its running flag.
 */
package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.TextUtil;

public class PlayerProfileScreen extends BaseScreen implements Listener {

    private int photoSize;
    private int rowHeight;
    private int canvasWidth;
    private int canvasHeight;
    private boolean dirty;
    private Graphics graphics;
    private DataList profileData;
    public ServerRequestThread callback;
    private int columnX;
    private int startY;
    private Image offscreenImage;

    public PlayerProfileScreen() {
        this.offscreenImage = null;
        this.photoSize = 65;
        // Each text row is the font height plus 3 pixels; paintStats adds one more pixel per row
        // for the separator line.
        this.rowHeight = AppResources.textMeasure.getHeight() + 3;
        this.dirty = true;
        this.profileData = null;
        this.graphics = null;
        this.callback = null;
        this.columnX = this.startY = 0;
        // columnX is first zeroed with startY, then replaced by the screen's horizontal offset, so
        // rows start at that offset.
        this.columnX = this.getOffsetX();
    }

    protected void releaseResources() {
        this.offscreenImage = null;
        this.profileData = null;
        // Setting dirty together with nulling the image makes the next getBody create a new image
        // and repaint it.
        this.dirty = true;
        Runtime.getRuntime().gc();
        System.gc();
    }

    protected void handleCommand(MenuCommand selected) {
        // Back returns to the player list below the logo; Ok clears the canvas active flag and
        // forces a repaint.
        if (selected == AppResources.commandBack) {
            AppResources.screenCanvas.switchScreen(AppResources.getPlayerProfiles(), 0, AppResources.logoImage().getHeight());
        } else if (selected == AppResources.commandOk) {
            AppResources.screenCanvas.active = false;
            this.dirty = true;
            this.getCanvas().refresh();
        }

    }

    /**
     * The parameter carries the reply body, not only errors; its '%'-separated fields become the
     * positional list that paintStats reads.
     */
    public void onResponse(String error) {
        AppResources.screen.clear();
        this.dirty = true;
        this.profileData = TextUtil.split(error, "%", false);
        AppResources.getPlayerProfile().setCanvas(AppResources.screenCanvas);
        AppResources.screenCanvas.switchScreen(AppResources.getPlayerProfile(), 0, AppResources.logoImage().getHeight());
    }

    /**
     * Fields are read by position: 1 then 0 in bold, field 2 skipped, then Inns 3, Not Out 4, Runs
     * 5, 100 6, 50 7, Avg 8, SR 13, HS 9, Overs 10, Wickets 11, Avg 12, Best 14. The reply
     * therefore needs at least 15 fields.
     */
    private void paintStats(Graphics g) {
        int xx;
        int yy = this.startY;
        int itemIndex = 0;
        String nextItem = "";


        xx = this.columnX + 1;
        FontHolder.current = AppResources.textMeasure;
        FontHolder.current.setStyle(Font.STYLE_BOLD);
        // The first row shows field 1, read with itemIndex + 1 so that itemIndex itself does not
        // move yet.
        nextItem = profileData.get(itemIndex + 1).toString();
        TextUtil.drawText(nextItem, xx, yy + 2, g);
        yy += rowHeight + 0;
        // These top separators stop short of the photo box on the right; on a 240-pixel canvas
        // they are 240 - 65 - 4 = 171 pixels long.
        AppResources.drawSeparator(g, columnX, yy, canvasWidth - photoSize - 4);
        yy++;
        nextItem = profileData.get(itemIndex++).toString();
        // This extra increment together with the one after the separator moves itemIndex from 1 to
        // 3, so field 2 is never drawn.
        itemIndex++;
        TextUtil.drawText(nextItem, xx, yy + 2, g);
        yy += rowHeight + 0;
        AppResources.drawSeparator(g, columnX, yy, canvasWidth - photoSize - 4);
        yy++;
        itemIndex++;

        //  innings
        xx = this.columnX + 1;
        TextUtil.drawText("Inns: " + profileData.get(itemIndex++).toString(), xx, yy, g);
        yy += rowHeight + 0;
        AppResources.drawSeparator(g, columnX, yy, canvasWidth - photoSize - 4);
        yy++;

        //  not out
        xx = this.columnX + 1;
        TextUtil.drawText("Not Out: " + profileData.get(itemIndex++).toString(), xx, yy, g);
        yy += rowHeight + 0;
        AppResources.drawSeparator(g, columnX, yy, canvasWidth - photoSize - 4);
        yy++;

        //  runs
        xx = this.columnX + 1;
        TextUtil.drawText("Runs: " + profileData.get(itemIndex++).toString(), xx, yy, g);
        yy += rowHeight + 0;
        AppResources.drawSeparator(g, columnX, yy, canvasWidth - photoSize - 4);
        yy++;
        g.setColor(0xffffff);


        // 100
        xx = this.columnX + 1;
        TextUtil.drawText("100: " + profileData.get(itemIndex++).toString(), xx, yy, g);
        // 50
        xx = this.columnX + canvasWidth / 2;
        TextUtil.drawText("50: " + profileData.get(itemIndex++).toString(), xx, yy, g);

        yy += rowHeight + 0;
        // From here on, separators span the full canvas width.
        AppResources.drawSeparator(g, columnX, yy, canvasWidth);
        yy++;

        // Ave
        xx = this.columnX + 1;
        TextUtil.drawText("Avg: " + profileData.get(itemIndex++).toString(), xx, yy, g);
        // SR
        xx = this.columnX + canvasWidth / 2;
        // SR is read from fixed index 13 rather than from itemIndex; the increment after the
        // wicket row skips that index later.
        TextUtil.drawText("SR: " + profileData.get(13).toString(), xx, yy, g);

        yy += rowHeight + 0;
        AppResources.drawSeparator(g, columnX, yy, canvasWidth);
        yy++;

        // hs
        xx = this.columnX + 1;
        TextUtil.drawText("HS: " + profileData.get(itemIndex++).toString(), xx, yy, g);
        // overs (read but not drawn)
        xx = this.columnX + canvasWidth / 2;
        // The Overs field is consumed only to keep itemIndex aligned; it is never drawn.
        nextItem = "Overs: " + profileData.get(itemIndex++).toString();

        yy += rowHeight + 0;
        AppResources.drawSeparator(g, columnX, yy, canvasWidth);
        yy++;


        // wickets
        xx = this.columnX + 1;
        TextUtil.drawText("Wickets: " + profileData.get(itemIndex++).toString(), xx, yy, g);
        // avg
        xx = this.columnX + canvasWidth / 2;
        TextUtil.drawText("Avg: " + profileData.get(itemIndex++).toString(), xx, yy, g);

        yy += rowHeight + 0;
        AppResources.drawSeparator(g, columnX, yy, canvasWidth);
        yy++;
        // Skips field 13, which has already been shown as SR, so Best reads field 14.
        itemIndex++;

        // best

        xx = this.columnX + 1;
        TextUtil.drawText("Best: " + profileData.get(itemIndex++).toString(), xx, yy, g);


        g.drawRect(this.columnX + this.canvasWidth - this.photoSize - 2, this.startY + 1, this.photoSize, this.photoSize);
        // Centres the word horizontally in the 65-pixel box, using the width of the measuring
        // font; the text baseline sits at the box's vertical middle.
        TextUtil.drawText("Photo", this.columnX + this.canvasWidth - this.photoSize + (this.photoSize - AppResources.textMeasure.stringWidth("Photo")) / 2, this.startY + 1 + this.photoSize / 2, g);
    }

    protected void paintOverlay(Graphics g) {
    }

    public int getContentHeight() {
        // The body fills the canvas height minus the logo above it and the command bar below it.
        return this.getCanvas().getHeight() - AppResources.logoImage().getHeight() - AppResources.commandBarImage().getHeight();
    }

    protected void onKeyReleased(int key) {
    }

    protected String getTitle() {
        return "PlayerProfile";
    }

    public int getContentWidth() {
        return this.getCanvas().getWidth();
    }

    protected void onKeyRepeated(int key) {
    }

    protected void onKeyPressed(int key) {
    }

    protected Image getBody() {
        // The image is allocated on the first dirty paint only; later repaints reuse it at that
        // size, even though canvasWidth and canvasHeight are read again.
        if (dirty) {

            this.dirty = false;
            if (this.offscreenImage == null) {
                this.offscreenImage = Image.createImage(this.getContentWidth(), this.getContentHeight());
                this.graphics = this.offscreenImage.getGraphics();
            }

            this.canvasWidth = this.getContentWidth();
            this.canvasHeight = this.getContentHeight();

            this.graphics.setColor(AppResources.backgroundColor());
            this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            this.paintStats(this.graphics);
        }

        return this.offscreenImage;
    }

    public void refresh() {
    }

    public void afterPaint() {
        // Only Back is offered, on the right soft key.
        AppResources.screenCanvas.setSoftKeys(null, AppResources.commandBack, true);
    }

    public void setProfileData(DataList list) {
    }

    public void onRequest(ServerRequestThread request) {
        // Kept so PlayerProfilesList can stop this request before it completes.
        this.callback = request;
    }
}
