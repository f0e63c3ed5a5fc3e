/*
 * Shows one player's statistics, parsed from a server reply whose fields are separated by "%".
 * onMessage stores the fields and shows the shared screen instance. getImage repaints into an
 * off-screen image only while dirty is set. drawStats lays the values out in rows divided by
 * separators, with a square photo placeholder at the top right. The screen has no selection or
 * scrolling, so its key handlers do nothing.
 */
package com.rennevan.autumn.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;

public class PlayerDetailScreen extends GraphScreenBase implements Listener {

	private Image buffer = null;
	private Graphics bufferGraphics;
	private int contentHeight;
	private int contentWidth;
	private int textX;
	/**
	 * Top of the stats block; nothing in this class assigns it, so it stays 0 and painting starts
	 * at the top of the image.
	 */
	private int panelY;

	private int rowHeight = UiResources.textMeasure.getLineHeight() + 3;
	/**
	 * Side of the square photo placeholder; separators in the upper rows stop short of it.
	 */
	private int photoSize = 65;
	private ItemList playerStats = null;
	private boolean dirty = true;

	public PlayerDetailScreen() {
		bufferGraphics = null;
		this.textX = getBodyHeight();
	}

	/**
	 * After this, getImage allocates a new image on the next paint, so playerStats must first be
	 * set again by onMessage.
	 */
	protected void releaseResources() {
		buffer = null;
		playerStats = null;
		dirty = true;
		Runtime.getRuntime().gc();
		System.gc();

	}

	protected void handleCommand(MenuEntry s) {
		if (s == UiResources.backCmd) {

			UiResources.gameCanvas.showScreen(UiResources.getPlayerListScreen(), 0,
					UiResources.getLogoBackground().getHeight());

		} else if (s == UiResources.okCmd) {
			UiResources.gameCanvas.dialogOpen = false;
			this.dirty = true;
			getDisplay().refresh();
		}

	}

	public void onMessage(String message) {

		UiResources.settings.stop();
		this.dirty = true;
		
		// drawStats reads these fields by position and needs at least 15 of them.
		ItemList info = TextUtil.split(message, "%", false);
		this.playerStats = info;
		UiResources.getPlayerDetailScreen().setDisplay(UiResources.gameCanvas);
		UiResources.gameCanvas.showScreen(UiResources.getPlayerDetailScreen(), 0,
				UiResources.getLogoBackground().getHeight());

	}

	private void drawStats(Graphics graphics) {
		 // Counter y reads field 1 and then field 0 as two header lines and skips field 2. It then
		 // takes fields 3 to 12 and 14 in order, while the SR value is read directly from field
		 // 13.
		 int ypos = this.panelY;
		
		int y = 0;

		String name = "";

		BitmapFont.current = UiResources.textMeasure; 
		BitmapFont.current.setRow(1);
		
		TextUtil.drawText( playerStats.get(1).toString(), textX+1, ypos+2, graphics);
		
		// Each row adds rowHeight and each separator one more pixel, so rows are rowHeight + 1
		// apart.
		ypos += this.rowHeight;
		
		// Upper separators span contentWidth - photoSize - 4 so they end left of the photo box;
		// below the 100/50 row they span the full width.
		UiResources.drawSeparator(graphics, textX, ypos, contentWidth
				- photoSize - 4);
		ypos++;

		name = playerStats.get(y++).toString();
		y++;
		 TextUtil.drawText( name, textX+1, ypos+2, graphics);
		 
		 ypos += this.rowHeight;
		 
		
			UiResources.drawSeparator(graphics, textX, ypos, contentWidth
					- photoSize - 4);
			
			ypos++;

		y++;

		Object obj = playerStats.get(y++).toString();
		
		TextUtil.drawText( "Inns: "+obj, textX+1, ypos, graphics);
		 
		 ypos += this.rowHeight;
		 
		
			UiResources.drawSeparator(graphics, textX, ypos, contentWidth
					- photoSize - 4);
			++ypos;

		Object obj1 = playerStats.get(y++).toString();
		
		TextUtil.drawText( "Not Out: "+obj1, textX+1, ypos, graphics);
		
		ypos += this.rowHeight;
		
		UiResources.drawSeparator(graphics, textX, ypos, contentWidth
				- photoSize - 4);
		++ypos;

		Object obj3 = playerStats.get(y++).toString();
		
		TextUtil.drawText( "Runs: "+obj3, textX+1, ypos, graphics);
		
		ypos += this.rowHeight;
		
		UiResources.drawSeparator(graphics, textX, ypos, contentWidth
				- photoSize - 4);
		++ypos;
		
		graphics.setColor(0xffffff);

		Object obj4 = playerStats.get(y++).toString();
		
		TextUtil.drawText( "100: "+obj4, textX+1, ypos, graphics);
		
		

		Object obj5 = playerStats.get(y++).toString();
		
		// Second column starts at half the content width.
		TextUtil.drawText( "50: "+obj5, textX+contentWidth/2, ypos, graphics);
		
		ypos += this.rowHeight;

		
			UiResources.drawSeparator(graphics, textX, ypos, contentWidth);
			++ypos;

		Object obj6 = playerStats.get(y++).toString();
		
		TextUtil.drawText( "Avg: "+obj6, textX+1, ypos, graphics);
		
		

		Object obj7 = playerStats.get(13).toString();
		
		TextUtil.drawText( "SR: "+obj7, textX+contentWidth/2, ypos, graphics);
		
		ypos += this.rowHeight;

		
			UiResources.drawSeparator( graphics, textX, ypos, contentWidth);
			++ypos;

		Object obj8 = playerStats.get(y++).toString();
		
		TextUtil.drawText( "HS: "+obj8, textX+1, ypos, graphics);
		

		Object obj9 = playerStats.get(y++).toString();
		
		String txt = "Overs: "+obj9;
		
		 ypos += this.rowHeight;
		
		
			UiResources.drawSeparator(graphics, textX, ypos, contentWidth);
			++ypos;

		Object obj10 = playerStats.get(y++).toString();
		
		TextUtil.drawText( "Wickets: "+obj10, textX+1, ypos, graphics);
		

		Object obj11 = playerStats.get(y++).toString();
		
		TextUtil.drawText( "Avg: "+obj11, textX+contentWidth/2, ypos, graphics);
		
		ypos += this.rowHeight;
		
		
			UiResources.drawSeparator(graphics, textX, ypos, contentWidth);
			++ypos;

		y++;

		Object obj12 = playerStats.get(y++).toString();
		
		TextUtil.drawText( "Best: "+obj12, textX+1, ypos, graphics);
		
		// Placeholder box set 2 px in from the right edge at the top of the stats block.
		graphics.drawRect(textX + contentWidth - photoSize-2, this.panelY+1, photoSize,photoSize);

		// Centres "Photo" across the box; e.g. photoSize 65 and a text width of 25 place it 20 px
		// in, at half the box height.
		TextUtil.drawText("Photo", textX + contentWidth - photoSize + (photoSize-UiResources.textMeasure.measureWidth("Photo"))/2, this.panelY +1+photoSize/2, graphics);
	
	}

	public int getAreaHeight() {
		return getDisplay().getHeight()
				- UiResources.getLogoBackground().getHeight()
				- UiResources.getCommandBar().getHeight();
	}

	protected String getTitle() {
		return "PlayerProfile";
	}

	public int getAreaWidth() {
		return getDisplay().getWidth();
	}

	protected void handleKey(int key) {

	}

	protected void onKeyReleased(int key) {

	}

	protected void onKeyRepeated(int key) {

	}

	protected void paintOverlay(Graphics graphics) {

	}

	protected Image getImage() {

		if (dirty) {
			dirty = false;
			if (buffer == null) {
				buffer = Image.createImage(this.getAreaWidth(),
						this.getAreaHeight());

				// Graphics are taken only when a new image is made and then reused on later
				// repaints.
				bufferGraphics = buffer.getGraphics();
			}

			this.contentWidth = this.getAreaWidth();
			this.contentHeight = this.getAreaHeight();

			bufferGraphics.setColor(UiResources.getBackgroundColor());
			bufferGraphics.fillRect(0, 0, contentWidth, contentHeight);

			drawStats(bufferGraphics);

		}

		return buffer;

	}

	public void onShown() {
		
		
	}

	public void goBack() {
		// Only back is offered, since nothing here can be opened.
		UiResources.gameCanvas.setCommands(null, UiResources.backCmd, true);
	}

	public void setPlayerStats(ItemList info) {

	}

	public void onEvent(RequestThread dialog) {

	}

}
