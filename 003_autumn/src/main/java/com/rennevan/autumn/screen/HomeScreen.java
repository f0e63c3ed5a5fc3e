/*
 * Shows the home menu: four entries with icons, one marked by a stretched background image, and a
 * popup of five submenu labels that can be drawn over them. Up and down keys move either the
 * highlight or the popup cursor, depending on AppResources.menuOpen. Fire or the Open soft key
 * runs the chosen entry, and each main entry starts a server request for its target screen. The
 * rows are drawn into a static image that all instances share and are redrawn only when
 * needsRedraw is set, while the popup is painted on top on every call.
 */
package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Card;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.ui.TextUtil;

public class HomeScreen extends BaseScreen
{
	private final int ACTION_SUBMENU = 3;
	private final int ACTION_LIVE = 0;
	private final int ACTION_RECENT = 1;
	private final int ACTION_RESULTS = 2;
	private final int ACTION_CALENDAR = 3;
	private final int ACTION_PROFILE = 2;
	private final int ACTION_HELP = 4;
	private final int ACTION_OPEN = 0;
	private final int ACTION_ABOUT = 1;
	/**
	 * Static and shared by every HomeScreen; releaseResources clears it and getBody recreates it
	 * at content size.
	 */
	public static Image sharedBuffer = null;
	private Graphics buffer;
	private int visibleItemCount;
	/**
	 * Popup cursor from 0 to 4, indexing submenuLabels; 0 is Open, which runs the highlighted main
	 * entry.
	 */
	private int submenuIndex;
	/**
	 * First main entry shown; adding selectedItemOffset gives the highlighted entry.
	 */
	private int firstItemIndex;
	private int selectedItemOffset;
	/**
	 * Top of the highlight image, recomputed as itemsTop + offset * 26.
	 */
	private int cursorY;
	private int itemWidth;
	private int itemsTop;
	private boolean needsRedraw;
	private String[] submenuLabels;
	/**
	 * Cached by getRowOffset; -1 means not yet computed.
	 */
	int rowOffset;
	private Card[] menuItems;
	public static Image tabIcon = null;

	public HomeScreen()
	{
		cursorY = 5;
		firstItemIndex = 0;
		selectedItemOffset = 0;
		visibleItemCount = 4;
		submenuIndex = 0;
		itemWidth = 0;
		buffer = null;
		menuItems = new Card[visibleItemCount];
		submenuLabels = new String[]{ "Open", "My Profile", "Help", "About", "Key Setup" };
		needsRedraw = true;
		rowOffset = -1;		
		Card live   = new Card("Live Matches",   null, AppResources.liveImage());
		Card recent = new Card("Recent Matches", null, AppResources.helpImage());
		Card results   = new Card("Results",   null, AppResources.pointsTableImage());
		Card calendar = new Card("Calendar",     null, AppResources.fixtureImage());

		int index = 0;
		this.menuItems[(index++)] = live;
		this.menuItems[(index++)] = recent;
		this.menuItems[(index++)] = results;
		this.menuItems[(index++)] = calendar;
		// highlight width: text width of the first item plus 30% of the screen width
		for (int itemIndex = firstItemIndex; itemIndex < this.menuItems.length; itemIndex++)
			if (itemWidth < AppResources.statsNav.stringWidth(this.menuItems[0].getName()) + 3 * (GameCanvas.screenWidth / 10)) {
				itemWidth = (AppResources.statsNav.stringWidth(this.menuItems[0].getName()) + 3 * (GameCanvas.screenWidth / 10));
			}

		// The highlight image stretched to that width is static, so any instance's getBody can
		// draw it.
		tabIcon = AppResources.stretchImage(this.itemWidth, AppResources.menuBg1());
	}

	/**
	 * Maps a main-entry index to its action: 0 live matches, 1 recent matches, 2 results, 3
	 * calendar; any other value does nothing.
	 */
	private void dispatchMenuAction(int action)
	{
		switch (action)
		{
		case 0:
			openLiveMatches();
			break;
		case 1:
			// Recent matches are told to return to this screen.
			RecentMatchesList.lastScreen = this;
			openRecentMatches();
			break;
		case 2:
			openResults();
			break;
		case 3:
			openCalendar();
		}
	}

	/**
	 * Frees the shared buffer; needsRedraw makes the next getBody recreate and redraw it.
	 */
	protected void releaseResources() {
		sharedBuffer = null;
		needsRedraw = true;
		Runtime.getRuntime().gc();
		System.gc();
	}

	protected void handleCommand(MenuCommand mappedCommand) {
		// Exit asks for confirmation through the canvas message, which includes the transfer
		// statistics; Yes and No below answer it.
		if (mappedCommand == AppResources.commandExit) {
			AppResources.loaded = true;
			AppResources.screenCanvas.setMessage(true, "6% GPRS Used%" + 
					AppResources.formatTransferStats() +
					"\n" + 
					" Are you Sure You want to Exit?" + 
					"%");
			getCanvas().refresh();
		}
		else if (mappedCommand == AppResources.commandYes) {
			AppResources.midlet.showEndAd();
		}
		else if (mappedCommand == AppResources.commandNo) {
			// No dismisses the message and restores the normal soft keys.
			AppResources.screenCanvas.active = false;
			AppResources.loaded = false;
			needsRedraw = true;
			afterPaint();
			getCanvas().refresh();
		} else { if (mappedCommand == AppResources.commandMenu)
			{
				submenuIndex = 0;
				AppResources.menuOpen = true;
				getCanvas().refresh();
			}
			else
			{
				// Open closes the popup and redraws to wipe it, then runs the chosen submenu
				// entry.
				if (mappedCommand == AppResources.commandOpen)
				{
					AppResources.menuOpen = false;
					needsRedraw = true;
					getCanvas().refresh();
					switch (submenuIndex)
					{
					case 0:
						dispatchMenuAction(firstItemIndex + selectedItemOffset);
						break;
					case 1:
						showMyProfile();
						break;
					case 2:
						openHelp();
						break;
					case 3:
						openAbout();
						break;
					case 4:
						openKeySetup();
					}

					needsRedraw = true;
					getCanvas().refresh();
				}
				else
				{
					// Remove backs out one layer at a time: first a shown message, then the open
					// popup, and otherwise it stops any live-matches request (stamping startTime)
					// and stops the session.
					if (mappedCommand == AppResources.commandRemove)
					{
						if (AppResources.screenCanvas.active) {
							AppResources.screenCanvas.active = false;
							needsRedraw = true;
						} else {
							if (AppResources.menuOpen) {
								AppResources.menuOpen = false;
								needsRedraw = true;
							}
							else {
								if (AppResources.getLiveMatches().listener != null)
								{
									AppResources.startTime = System.currentTimeMillis();
									AppResources.getLiveMatches().listener.running = false;
									AppResources.getLiveMatches().listener = null;
								}

								AppResources.getSession().stop();
							}
						}
						afterPaint();
						getCanvas().refresh();
					} else { if (mappedCommand == AppResources.commandReply) {
							FeedbackForm screen = new FeedbackForm();
							AppResources.display.setCurrent(screen.buildReplyForm());
						} else { if (mappedCommand == AppResources.commandOk) {
								AppResources.screenCanvas.active = false;
								needsRedraw = true;
								getCanvas().refresh();
							}
							else
								if (mappedCommand == AppResources.commandUpdate)
								{
									AppResources.screenCanvas.active = false;
									AppResources.openWebsite();
								}
						}
					}
				}
			}
		}
	}

	public int getContentHeight() {
		return getCanvas().getHeight() - AppResources.logoImage().getHeight() - AppResources.commandBarImage().getHeight();
	}

	private int getRowOffset() {
		if (this.rowOffset == -1) {
			// Three twentieths of the screen width, e.g. 36 on a 240-pixel screen; the highlight
			// image is drawn two pixels left of it.
			this.rowOffset = getCanvas().getScreenWidth() * 3 / 20;
		}
		return this.rowOffset;
	}

	private int getRowHeight() {
		return 24;
	}

	protected String getTitle() {
		return "Home";
	}

	public int getContentWidth() {
		return getCanvas().getScreenWidth();
	}

	/**
	 * Shows the shared help screen in about mode; openHelp differs only in setting
	 * Storage.helpMode to true.
	 */
	private void openAbout()
	{
		AppResources.menuOpen = false;
		needsRedraw = true;
		getCanvas().refresh();
		AppResources.getHelpScreen();
		Storage.helpMode = false;
		AppResources.getHelpScreen().setCanvas(AppResources.screenCanvas);
		AppResources.screenCanvas.switchScreen(AppResources.getHelpScreen(), 0, AppResources.logoImage().getHeight());
	}

	private void openHelp()
	{
		AppResources.menuOpen = false;
		needsRedraw = true;
		getCanvas().refresh();
		AppResources.getHelpScreen();
		Storage.helpMode = true;
		AppResources.getHelpScreen().setCanvas(AppResources.screenCanvas);
		AppResources.screenCanvas.switchScreen(AppResources.getHelpScreen(), 0, AppResources.logoImage().getHeight());
	}

	private void openKeySetup() {
		AppResources.menuOpen = false;
		needsRedraw = true;
		getCanvas().refresh();
		// Opens the key layout screen with its wizard active, after storing empty strings under
		// uploader slots 4 and 5.
		AppResources.getLayout().wizardActive = true;
		AppResources.getLayout().lastKeyCode = -65437;
		AppResources.uploader.set("", 4);
		AppResources.uploader.set("", 5);
		AppResources.display.setCurrent(AppResources.getLayout());
	}

	/**
	 * Keys are ignored while a message or the session overlay is shown. Action 1 (UP in MIDP
	 * numbering) moves the highlight up when the popup is closed and the highlight isn't at the
	 * top; otherwise it falls through to moving the popup cursor up. Action 6 (DOWN) moves the
	 * highlight, scrolls once the highlight is on the last visible row, or moves the popup cursor
	 * when the popup is open. Action 8 (FIRE) runs the popup choice or main entry
	 * selectedItemOffset.
	 */
	protected void onKeyPressed(int keyCode) {
		if ((!AppResources.screenCanvas.active) && (!AppResources.getSession().visible)) {
			switch (AppResources.screenCanvas.getGameAction(keyCode))
			{
			case 1:
				if (!AppResources.menuOpen) {
					if (selectedItemOffset > 0) {
						selectedItemOffset -= 1;
						cursorY = (itemsTop + selectedItemOffset * (getRowHeight() + 2));
						needsRedraw = true;
						getCanvas().refresh();
						return;
					}
				}

				if (submenuIndex <= 0) break;
				submenuIndex -= 1;
				getCanvas().refresh();

				break;
			case 6:
				if (!AppResources.menuOpen) {
					if (selectedItemOffset < visibleItemCount - 1) {
						selectedItemOffset += 1;
						getCanvas().refresh();
					} else if (firstItemIndex + selectedItemOffset < menuItems.length - 1) {
						firstItemIndex += 1;
					}
					// Example: offset 2 puts the highlight at 5 + 2 * 26 = 57 once getBody has set
					// itemsTop to 5.
					cursorY = (itemsTop + selectedItemOffset * (getRowHeight() + 2));
					needsRedraw = true;
					getCanvas().refresh();

					break;
				}

				if (submenuIndex >= submenuLabels.length - 1) break;
				submenuIndex += 1;
				getCanvas().refresh();

				break;
			case 8:
				if (AppResources.menuOpen)
				{
					AppResources.menuOpen = false;
					needsRedraw = true;
					getCanvas().refresh();
					switch (submenuIndex)
					{
					case 0:
						dispatchMenuAction(firstItemIndex + selectedItemOffset);
						break;
					case 1:
						showMyProfile();
						break;
					case 2:
						openHelp();
						break;
					case 3:
						openAbout();
						break;
					case 4:
						openKeySetup();
					}

				}
				else
				{
					dispatchMenuAction(selectedItemOffset);
				}
			case 4:
			case 5:
			case 7: } } }

	protected void onKeyReleased(int keyCode) {
	}

	protected void onKeyRepeated(int keyCode) {
	}

	/**
	 * Each opener passes its target screen to the matching request.
	 */
	private void openCalendar() {
		Requests.sendTimezone(AppResources.getCalendar());
	}

	private void openResults()
	{
		Requests.sendTours(AppResources.getResults());
	}

	private void openLiveMatches() {
		Requests.sendLiveMatches(AppResources.getLiveMatches(), 0L);
	}

	private void showMyProfile() {
		AppResources.display.setCurrent(AppResources.getFeedbackForm().buildInfoForm());
	}

	private void openRecentMatches()
	{
		Requests.sendRecentMatches(AppResources.getRecentMatches());
	}

	protected void paintOverlay(Graphics g)
	{
	}

	/**
	 * Rows are redrawn only when needsRedraw is set, but the popup is painted over the buffer on
	 * every call, so closing the popup must set needsRedraw to erase it.
	 */
	protected Image getBody() {
		if (this.needsRedraw) {
			this.needsRedraw = false;
			FontHolder.current = AppResources.statsNav;

			if (sharedBuffer == null) {
				sharedBuffer = Image.createImage(getContentWidth(), getContentHeight());
			}
			this.buffer = sharedBuffer.getGraphics();
			this.buffer.setColor(AppResources.backgroundColor());
			this.buffer.fillRect(0, 0, getContentWidth(), getContentHeight());
			int extraPadding = 0;
			this.itemsTop = 5;
			int extraY = 0;
			int spare = extraPadding;
			int itemIndex = this.firstItemIndex;

			for (int visibleIndex = 0; (itemIndex < this.menuItems.length) && (visibleIndex < this.visibleItemCount); itemIndex++) {
				FontHolder.current.setStyle(1);

				// The highlighted row gets style 0 and the stretched background at cursorY; the
				// other rows use style 1.
				if (itemIndex == this.selectedItemOffset + this.firstItemIndex)
				{
					FontHolder.current.setStyle(0);
					int tabX = getRowOffset() - 2;
					this.buffer.drawImage(tabIcon, tabX, this.cursorY, 0);
				}

				// Rows sit 26 pixels apart from itemsTop, plus 3: row 1 starts at 5 + 26 + 3 = 34.
				int rowY = this.itemsTop + visibleIndex * (getRowHeight() + 2) + 3;
				int imageX = getOffsetX() + (2 * getCanvas().getUnitHeight() - this.menuItems[itemIndex].getImage().getWidth() / 2);

				// Centres the icon in a 17-pixel band: a 13-pixel icon lands at rowY + 17 - 15 =
				// rowY + 2.
				int imageY = rowY + (17 - (this.menuItems[itemIndex].getImage().getHeight() + 17) / 2);
				this.buffer.drawImage(this.menuItems[itemIndex].getImage(), imageX, imageY, 0);

				int textX = getOffsetX() + 3 * getCanvas().getUnitHeight();

				TextUtil.drawText(this.menuItems[itemIndex].getName(), textX, rowY + 2 + extraY, this.buffer);

				spare = extraPadding;
				extraY = 0;
				visibleIndex++;
			}
		}

		if (AppResources.menuOpen) {
			AppResources.drawMenu(this.buffer, this.submenuLabels, getOffsetX(), getContentHeight(), this.submenuIndex);
		}
		return sharedBuffer;
	}

	/**
	 * Soft keys follow the state: Open and Remove while the popup is open, only Remove while the
	 * session is visible, otherwise Menu and Exit.
	 */
	public void afterPaint() {
		if (AppResources.menuOpen) {
			AppResources.screenCanvas.setSoftKeys(AppResources.commandOpen, AppResources.commandRemove, true);
		} else if (AppResources.getSession().visible) {
			AppResources.screenCanvas.setSoftKeys(null, AppResources.commandRemove, true);
		} else {
			AppResources.screenCanvas.setSoftKeys(AppResources.commandMenu, AppResources.commandExit, true);
		}
	}
}
