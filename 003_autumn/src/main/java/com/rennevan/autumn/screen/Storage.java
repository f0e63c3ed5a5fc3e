/*
 * Shows one of two fixed texts, chosen by the static helpMode flag: both are word-wrapped once in
 * the constructor to the content width less 6, and getBody paints the chosen one into an
 * off-screen image on every call. Back drops that image and returns to the menu; other keys do
 * nothing.
 */
package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.ui.TextUtil;

/**
 * The Help text (helpMode) or the About text, Back to Home.
 */
public class Storage extends BaseScreen {
	private Image textImage = null;
	private Graphics textGraphics = null;

	private String[] helpLines = null;
	private String[] aboutLines = null;

	/**
	 * Static and read on each getTitle and getBody call, so it must be set before the screen
	 * paints, and one instance serves both texts.
	 */
	public static boolean helpMode = false;

	public Storage() {
		helpLines = TextUtil.wrapText("Help is avaialble at \n  www.help-site.example",
				AppResources.textMeasure, getContentWidth() - 6);
		aboutLines = TextUtil.wrapText("Cricket Companion is the ideal mobile application for Cricket " +
				"enthusiasts and occasional followers alike. It provides live ball by ball updates of all international Cricket games along with providing " +
				"squad lists, player statistics and batting / bowling graphs amongst other goodies. www.publisher.example",
				AppResources.textMeasure, getContentWidth() - 6);
	}

	protected void handleCommand(MenuCommand command) {
		if (command == AppResources.commandBack) {
			textImage = null;
			textGraphics = null;
			AppResources.showMenu();
		}
	}

	protected String getTitle() {
		return helpMode ? "Help" : "About";
	}

	protected void onKeyPressed(int keyCode) {
	}

	protected Image getBody() {
		if (textImage == null) {
			// The image is made once at body size and reused by every paint until Back releases
			// it.
			textImage = Image.createImage(getContentWidth(), getContentHeight());
			textGraphics = textImage.getGraphics();
		}
		String[] lines = helpMode ? helpLines : aboutLines;
		// TextUtil draws with FontHolder.current, so the text font and its style-1 row are set
		// here before drawing.
		FontHolder.current = AppResources.textMeasure;
		FontHolder.current.setStyle(1);
		textGraphics.setColor(AppResources.backgroundColor());
		textGraphics.fillRect(0, 0, getContentWidth(), getContentHeight());
		for (int i = 0; i < lines.length; i++) {
			// Lines start 5 px in and are spaced by font height plus 3: with a 10 px font they sit
			// at y = 5, 18, 31.
			TextUtil.drawText(lines[i], 5, 5 + i * (FontHolder.current.getHeight() + 3), textGraphics);
		}
		return textImage;
	}

	protected void afterPaint() {
		AppResources.screenCanvas.setSoftKeys(null, AppResources.commandBack, true);
	}
}
