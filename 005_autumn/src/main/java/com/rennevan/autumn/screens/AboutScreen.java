/*
 * Shows a fixed block of about text on a screen whose image fills the area between the logo banner
 * and the command bar. The text is wrapped once, when the screen is built, using the shared label
 * font. buildImage draws those lines into an off-screen image that it reuses until onExit drops
 * it. Back returns to the menu, and OK turns off the canvas message mode before refreshing the
 * owner. The key, scroll, listener and entry callbacks do nothing.
 */
package com.rennevan.autumn.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MessageListener;

public class AboutScreen extends AbstractScreen implements MessageListener {
	private Image buffer;
	private String aboutText;
	private int textY;
	private String[] lines;
	
	public AboutScreen() {
		this.textY = 5;
		this.aboutText = "Cricket Companion is the ideal mobile application for Cricket enthusiasts and occasional followers alike. It provides live ball by ball updates of all international Cricket games along with providing squad lists, player statistics and batting / bowling graphs amongst other goodies. www.mobilestudio.example";
		// Wrapping happens only here, so the line array keeps the width the canvas had at
		// construction; the width is reduced by 6 to leave room for the 5-pixel left margin used
		// when drawing.
		this.lines = TextUtil.wrapText(this.aboutText, AppResources.labelFont, this.getContentWidth() - 6);
		this.buffer = null;
	}
	
	protected void onExit() {
		this.buffer = null;
		
		// After the buffer is dropped, the next buildImage call allocates a fresh image at the
		// content size current at that time.
		AppResources.clearImageCache();
	}
	
	protected void onEvent(final Caption command) {
		if (command == AppResources.backCommand) {
			AppResources.showMenu();
		} else if (command == AppResources.okCommand) {
			// The shared canvas flag is cleared before the owner refresh, so the refresh already
			// sees message mode off.
			AppResources.canvas.inMessageMode = false;
			this.getOwner().refresh();
		}
	}
	
	public void onResponse(final String data) {
		
	}
	
	public MatchData parseRecord(final String data) {
		// Splits the string on "-" and passes false through unchanged to TextUtil.split.
		final MatchData record = TextUtil.split(data, "-", false);
		return record;
	}
	
	public int getContentHeight() {
		// For example, a 320-pixel owner with a 40-pixel banner and a 30-pixel command bar gives
		// 320 - 40 - 30 = 250.
		return this.getOwner().getHeight() - AppResources.getLogoBanner().getHeight() - AppResources.getCommandBarImage().getHeight();
	}
	
	protected String getTitle() {
		return "About";
	}
	
	public int getContentWidth() {
		return AppResources.canvas.getWidth(); // full screen
	}
	
	protected void onKeyPressed(final int key) {
		
	}
	
	protected void onKeyReleased(final int key) {
		
	}
	
	protected void startScrolling(final int dir) {
		
	}
	
	protected void paint(final Graphics g) {
		
	}

	protected Image buildImage() {
		// BitmapFont.current is a shared static, so this label font and its row 1 stay selected
		// for any drawing done after this call.
		BitmapFont.current = AppResources.labelFont;
		BitmapFont.current.setRow(1);
		
		if (this.buffer == null) {
			this.buffer = Image.createImage(this.getContentWidth(), this.getContentHeight());
		}
		
		final Graphics g = this.buffer.getGraphics();
		
		// Reset on every build so that repeated calls start from the top instead of continuing
		// below the last line.
		this.textY = 5;
		
		g.setColor(AppResources.getBackgroundColor());
		g.fillRect(this.getFlags(), 0, this.getContentWidth(), this.getContentHeight());
		
		// Lines are 13 pixels apart from y = 5, so the third line is drawn at 5 + 2 * 13 = 31;
		// lines below the image height fall outside the image.
		for (int i = 0; i < lines.length; i++) {
			TextUtil.drawString(lines[i], 5, this.textY, g);
			this.textY += 13;
		}
		
		return this.buffer;
	}

	public void openMenu() {
		// Only the Back command is offered; the first soft key is left empty.
		AppResources.canvas.setSoftKeys(null, AppResources.backCommand, true);
	}

	public void setEntry(final MatchData record) {
			
	}

	public void register(final RequestThread callback) {
		
	}
	
	public void onShow(final int type) {}
	
	public void onHide(final int type) {}
}
