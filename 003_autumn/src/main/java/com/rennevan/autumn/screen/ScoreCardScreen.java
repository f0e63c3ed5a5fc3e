/*
 * Shows a live match summary: the two teams, the score, the overs and run rate, the two current
 * batsmen and two current bowlers, and a popup menu that opens further match screens. A server
 * reply reaches onResponse as one "@"-separated string. Its fields are stored with setScoreData,
 * and getBody draws them in a fixed positional order into an off-screen image. handleCommand and
 * onKeyPressed share selectedIndex, menuOpen and the running request thread. Each menu action
 * first stops that thread by clearing its running flag and resetting AppResources.startTime, then
 * sends the request for the chosen screen.
 */
package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.DrawItem;
import com.rennevan.autumn.ui.TextUtil;

public class ScoreCardScreen extends BaseScreen implements Listener {

	/**
	 * Fixed menu positions, 0 to 5. The switch statements below use the literal values.
	 */
	private final int menuBowlingGraph;
	private final int menuBattingGraph;
	private final int menuScoreCard;
	private final int menuHome;
	private final int menuSquadAway;
	private final int menuSquadHome;

	private String headline;
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Supplied through onRequest. It is stopped by setting running to false and then dropped, so a
	 * later command can tell whether a request is still in flight.
	 */
	public ServerRequestThread requestThread;
	private int selectedIndex;
	/**
	 * When set, getBody draws the whole buffer again from scoreData. When clear, it only draws the
	 * menu over the existing image.
	 */
	public boolean needsRedraw;
	public boolean messageShown;
	public boolean menuActive;
	private int menuSize;
	/**
	 * Static, so screen and team selections are shared by every instance and read by other
	 * screens.
	 */
	public static BaseScreen activeScreen;
	private String awayTeam;
	private String homeTeam;
	public String statusText;
	public static String selectedTeam;
	private DrawItem textBox;

	// text shown in a box below the header when set
	public static String pendingText;
	/**
	 * Positional fields from the server reply. getBody reads up to index 39, so the list needs at
	 * least 40 entries once it has more than one.
	 */
	private DataList scoreData;

	/**
	 * Handles soft-key commands. Each branch changes shared AppResources flags, and the branches
	 * that change what is shown end with a refresh or a screen switch.
	 */
	protected void handleCommand(MenuCommand command) {
		if (command == AppResources.commandBack) {
			// go back to rankings
			AppResources.screen.clear();
			AppResources.screenCanvas.clearImages();
			scoreData.clear();
			if (requestThread != null) {
				AppResources.startTime = System.currentTimeMillis();
				requestThread.running = false;
				requestThread = null;
			}
			Requests.sendLiveMatches(AppResources.getLiveMatches(), 3000L);
			AppResources.getLiveMatches().dirty = true;
			AppResources.screenCanvas.switchScreen(AppResources.getLiveMatches(),
					0, AppResources.logoImage().getHeight());
		} else if (command == AppResources.commandOpen) {
			messageShown = false;
			AppResources.menuOpen = false;
			needsRedraw = true;
			getCanvas().refresh();

			if (requestThread != null) {
				AppResources.startTime = System.currentTimeMillis();
				requestThread.running = false;
				requestThread = null;
			}
			// the four-item menu has no graph entries, so its Home entry maps to index 5
			if ((LiveMatchesScreen.selectedMatchStatus == 1) && (selectedIndex > 2)) {
				selectedIndex = selectedIndex + 2;
			}
			switch (selectedIndex) {
			case 0:// Full scorecard
				// Stores this screen in Counter.current before the full scorecard request.
				Counter.current = this;
				Requests.sendFullScorecard(AppResources.getFullScorecard(),LiveMatchesScreen.selectedMatchId);
				break;

			case 1:// Home squad
				selectedTeam = homeTeam;
				Requests.sendSquad(AppResources.getPlayerProfiles(),selectedTeam, LiveMatchesScreen.selectedMatchId);
				break;
			case 2:// Away squad
				selectedTeam = awayTeam;
				Requests.sendSquad(AppResources.getPlayerProfiles(),selectedTeam, LiveMatchesScreen.selectedMatchId);
				break;
			case 3:// Bowling Graph
				GraphScreen.batting = false;
				Requests.sendGraph(AppResources.getGraph(),LiveMatchesScreen.selectedMatchId);
				break;
			case 4:// Batting Graph
				GraphScreen.batting = true;
				Requests.sendGraph(AppResources.getGraph(),LiveMatchesScreen.selectedMatchId);
				break;

			case 5:// Home
				AppResources.screenCanvas.clearImages();
				AppResources.screen.clear();
				AppResources.showMenu();
				break;

			}
			if ((LiveMatchesScreen.selectedMatchStatus == 1) && (selectedIndex > 2)) {
				selectedIndex = selectedIndex - 2;
			}
		} else if (command == AppResources.commandRemove) {
			// The Remove key has three cases. It closes an open menu, stops the session and child
			// requests when the canvas is inactive, or deactivates the canvas. Whichever case
			// runs, polling restarts below if no request thread is left.
			if (AppResources.menuOpen) {
				AppResources.menuOpen = false;
				needsRedraw = true;

			} else if (!AppResources.screenCanvas.active) {
				clearPendingDialogs();
				AppResources.getSession().stop();
			} else if (AppResources.screenCanvas.active) {
				AppResources.screenCanvas.active = false;
				menuActive = true;
				needsRedraw = true;
			}
			if (requestThread == null) {
				Requests.sendScorecard(this,LiveMatchesScreen.selectedMatchId, 3000L);
			}
			getCanvas().refresh();
		} else if (command == AppResources.commandMenu) {
			selectedIndex = 0;
			AppResources.menuOpen = true;
			// Opening the menu while the session is visible also stops the session and the polling
			// thread.
			if (AppResources.getSession().visible) {
				AppResources.getSession().stop();
				requestThread.running = false;
				requestThread = null;
			}
			getCanvas().refresh();

		} else if (command == AppResources.commandOk) {
			getCanvas().active = false;
			needsRedraw = true;
			menuActive = true;
			getCanvas().refresh();
		} else if (command == AppResources.commandYes) {
			AppResources.midlet.showEndAd();
		} else if (command == AppResources.commandNo) {
			AppResources.screenCanvas.active = false;
			AppResources.loaded = false;
			needsRedraw = true;
			getCanvas().refresh();
		} else if (command == AppResources.commandReply) {
			AppResources.screen.clear();
			menuActive = false;
			AppResources.display.setCurrent(AppResources.getFeedbackForm().buildReplyForm());
		}
	}

	/**
	 * Stops the pending requests of the full scorecard, stats and history screens.
	 */
	private void clearPendingDialogs() {
		if (AppResources.getFullScorecard().statsNav != null) {
			AppResources.getFullScorecard().statsNav.running = false;
			AppResources.getFullScorecard().statsNav = null;
			AppResources.startTime = System.currentTimeMillis();
		}
		if (AppResources.getGraph().listener!= null) {
			AppResources.getGraph().listener.running = false;
			AppResources.getGraph().listener = null;
			AppResources.startTime = System.currentTimeMillis();
		}
		if (AppResources.getPlayerProfiles().listener != null) {
			AppResources.getPlayerProfiles().listener.running = false;
			AppResources.getPlayerProfiles().listener = null;
			AppResources.startTime = System.currentTimeMillis();
		}
	}

	/**
	 * The menu starts closed on index 0 with redraw pending. scoreData stays null until
	 * setScoreData is called, so getBody must not run before that.
	 */
	public ScoreCardScreen() {
		this.menuScoreCard = 0;
		this.menuSquadHome = 1;
		this.menuSquadAway = 2;
		this.menuBowlingGraph = 3;
		this.menuBattingGraph = 4;
		this.menuHome = 5;
		this.selectedIndex = 0;
		this.headline = null;
		this.statusText = "";
		this.scoreData = null;
		this.buffer = null;
		this.textBox = null;
		this.needsRedraw = true;
		this.messageShown = false;
		this.menuActive = true;
		this.requestThread = null;
	}

	/**
	 * Drops the cached image so that getBody creates a new one at the current content and footer
	 * size, then asks the VM to collect garbage.
	 */
	protected void releaseBuffer() {
		buffer = null;
		needsRedraw = true;
		Runtime.getRuntime().gc();
		System.gc();
	}

	public int getContentWidth() {
		return AppResources.screenCanvas.getWidth();
	}

	/**
	 * Space between the logo and the command bar. For example, a 320-pixel canvas with a 40-pixel
	 * logo and a 30-pixel bar gives 250.
	 */
	public int getFooterHeight() {
		return AppResources.screenCanvas.getHeight()
				- AppResources.logoImage().getHeight()
				- AppResources.commandBarImage().getHeight();
	}

	protected String getTitle() {
		if (statusText == null) {
			statusText = "";
		}
		return statusText;
	}

	/**
	 * Keys are ignored while a dialog or session is up unless a server message has been shown.
	 * FIRE opens the highlighted menu entry, using the same index shift as handleCommand.
	 */
	protected void onKeyPressed(int keyCode) {
		if (!messageShown
				&& (AppResources.screenCanvas.active || AppResources.getSession().visible)) {
			return;
		}
		switch (getCanvas().getGameAction(keyCode)) {
		case Canvas.FIRE:
			if (AppResources.menuOpen) {
				AppResources.menuOpen = false;
				needsRedraw = true;
				getCanvas().refresh();

				if (requestThread != null) {
					AppResources.startTime = System.currentTimeMillis();
					requestThread.running = false;
					requestThread = null;
				}
				// the four-item menu has no graph entries, so its Home entry maps to index 5
				if ((LiveMatchesScreen.selectedMatchStatus == 1) && (selectedIndex > 2)) {
					selectedIndex = selectedIndex + 2;
				}
				switch (selectedIndex) {
				case 0:// Full scorecard
					Counter.current = this;
					Requests.sendFullScorecard(AppResources.getFullScorecard(),LiveMatchesScreen.selectedMatchId);
					break;

				case 1:// Home squad
					selectedTeam = homeTeam;
					Requests.sendSquad(AppResources.getPlayerProfiles(),selectedTeam, LiveMatchesScreen.selectedMatchId);
					break;
				case 2:// Away squad
					selectedTeam = awayTeam;
					Requests.sendSquad(AppResources.getPlayerProfiles(),selectedTeam, LiveMatchesScreen.selectedMatchId);
					break;
				case 3:// Bowling Graph
					GraphScreen.batting = false;
					Requests.sendGraph(AppResources.getGraph(),LiveMatchesScreen.selectedMatchId);
					break;
				case 4:// Batting Graph
					GraphScreen.batting = true;
					Requests.sendGraph(AppResources.getGraph(),LiveMatchesScreen.selectedMatchId);
					break;

				case 5:// Home
					AppResources.screenCanvas.clearImages();
					AppResources.screen.clear();
					AppResources.showMenu();
					break;

				}
				if ((LiveMatchesScreen.selectedMatchStatus == 1) && (selectedIndex > 2)) {
					selectedIndex = selectedIndex - 2;
				}
			}
			break;
		case Canvas.UP:
			if (AppResources.menuOpen && (selectedIndex > 0)) {
				selectedIndex--;
				getCanvas().refresh();
			}
			break;
		case Canvas.DOWN:
			// menuSize is set by getBody when it draws the menu, so DOWN stops at the last entry
			// of whichever menu is shown.
			if (AppResources.menuOpen && (selectedIndex < (menuSize - 1))) {
				selectedIndex++;
				getCanvas().refresh();
			}
			break;
		}
	}
	
	protected void onKeyRepeated(int keyCode) {
		
	}
	
	protected void onKeyReleased(int keyCode) {
		
	}

	/**
	 * A reply of "N", or any reply of 40 characters or fewer, only clears the overlay. A longer
	 * reply is split on "@" into the shared score card screen, which is then shown below the logo.
	 */
	public void onResponse(String msg) {
		messageShown = true;
		AppResources.screen.clear();
		if ((msg.equals("N"))
				|| (msg.length() <= 40)) {

		} else {
			needsRedraw = true;
			AppResources.getScoreCard().setCanvas(AppResources.screenCanvas);
			AppResources.getScoreCard().setScoreData(TextUtil.split(msg, "@", false));
			AppResources.screenCanvas.switchScreen(AppResources.getScoreCard(), 0, AppResources.logoImage().getHeight());
		}
	}

	/**
	 * Draws from a running index i, so every field must be read or skipped in order. The layout
	 * is: 0 and 1 are the team names for the title, 2 is the headline and batting flag, 3 is the
	 * bowling flag, 4 and 5 are runs and wickets, 6 is overs and 7 is run rate. Each batsman then
	 * takes 7 fields and each bowler 8, and 38 and 39 are the squad team names.
	 */
	protected Image getBody() {
		String[] items;
		if (needsRedraw) {
			needsRedraw = false;
			int i = 0;
			FontHolder.current.setStyle(Font.STYLE_BOLD);
			if (buffer == null) {
				// The buffer is created once and reused until releaseBuffer drops it.
				buffer = Image.createImage(getContentWidth(), getFooterHeight());
				bufferGraphics = buffer.getGraphics();
			}
			bufferGraphics.setColor(AppResources.backgroundColor());
			Object g=null;
			bufferGraphics.fillRect(getOffsetX(), 0, getContentWidth(),
					getFooterHeight());
			bufferGraphics.drawImage(AppResources.headingImage(), 0, 0, 0);
			// Left edge of the stats columns. For example, a unit height of 20 gives 87.
			int OVXStart = AppResources.screenCanvas.getUnitHeight() * 4 + 7;

			if (scoreData.size() > 1) {
				
				// Also sets the title text that getTitle returns.
				statusText = scoreData.get(i++).toString() + " " + "VS" + " "
						+ scoreData.get(i++).toString();
				headline = scoreData.get(i++).toString();
				FontHolder.current= AppResources.textMeasureSmall;
				FontHolder.current.setStyle(Font.STYLE_PLAIN);
				TextUtil.drawText(headline, 2, 5,bufferGraphics);
				
				// Skips index 3, which is read later only for the bowling team's flag.
				i++;
				//XXX/XX
				TextUtil.drawText(
						scoreData.get(i++).toString() + "/" + scoreData.get(i++).toString(),
						AppResources.screenCanvas.getUnitHeight() + 10, 5,
						bufferGraphics);
				
				FontHolder.current.setStyle(Font.STYLE_BOLD);
				//Ovs:
				TextUtil.drawText("Ovs:" + scoreData.get(i++).toString(),
						OVXStart, 4, bufferGraphics);
				//Run rate
				TextUtil.drawText("RR:" + scoreData.get(i++).toString(),
						AppResources.screenCanvas.getUnitHeight() * 7 + 10, 4,
						bufferGraphics);
				bufferGraphics.drawImage(
						AppResources.headingImage(),
						getOffsetX(),
						AppResources.headingImage().getHeight()
								+ AppResources.menuTileImage().getHeight(), 0);
				
				// Flag of the batting team:
				int flagwidth = 20;
				// The flags image is a strip of 20-pixel cells. The cell is chosen by countryIndex
				// of field 2, so index 4 starts at x = 80.
				bufferGraphics
						.drawRegion(
								AppResources.flagsImage(),
								AppResources.countryIndex(scoreData.get(2)
										.toString())
										* flagwidth,
								0,
								flagwidth,
								AppResources.flagsImage().getHeight(),
								0,
								getOffsetX(),
								AppResources.headingImage().getHeight()
										+ AppResources.menuTileImage()
												.getHeight() + 5, 0);
				bufferGraphics.drawImage(AppResources.batImage(),
						flagwidth + 10, AppResources.headingImage().getHeight()
								+ AppResources.menuTileImage().getHeight() + 5,
						0);
				if (!scoreData.get(32).toString()
						.equals("null")) {
					
				}

				// Score details:
				int gap = (GameCanvas.screenWidth - AppResources.screenCanvas
						.getUnitHeight() * 4) / 4;

				// S B 4 6
				TextUtil.drawText("S", OVXStart,
						AppResources.headingImage().getHeight()
								+ AppResources.menuTileImage().getHeight() + 3,
						bufferGraphics);
				TextUtil.drawText("B", OVXStart + gap,
						AppResources.headingImage().getHeight()
								+ AppResources.menuTileImage().getHeight() + 3,
						bufferGraphics);
				TextUtil.drawText("4", OVXStart + gap * 2,
						AppResources.headingImage().getHeight()
								+ AppResources.menuTileImage().getHeight() + 3,
						bufferGraphics);
				TextUtil.drawText("6", OVXStart + gap * 3,
						AppResources.headingImage().getHeight()
								+ AppResources.menuTileImage().getHeight() + 3,
						bufferGraphics);
				// batsman 1
				FontHolder.current= AppResources.textMeasure; 
				FontHolder.current.setStyle(Font.STYLE_BOLD);
				// Batsman 1 uses indices 8 to 14: the name, a skipped field, four columns, and a
				// field that is read but not drawn.
				TextUtil.drawText(scoreData.get(i++).toString(),
						getOffsetX() + 2, 62, bufferGraphics);
				i++;
				TextUtil.drawText(scoreData.get(i++).toString(), OVXStart,
						62, bufferGraphics);
				TextUtil.drawText(scoreData.get(i++).toString(), OVXStart
						+ gap, 62, bufferGraphics);
				TextUtil.drawText(scoreData.get(i++).toString(), OVXStart
						+ gap * 2, 62, bufferGraphics);
				TextUtil.drawText(scoreData.get(i++).toString(), OVXStart
						+ gap * 3, 62, bufferGraphics);
				scoreData.get(i++).toString();
				// batsman 2
				TextUtil.drawText(scoreData.get(i++).toString(),
						getOffsetX() + 2, 74, bufferGraphics);
				i++;
				TextUtil.drawText(scoreData.get(i++).toString(), OVXStart,
						74, bufferGraphics);
				TextUtil.drawText(scoreData.get(i++).toString(), OVXStart
						+ gap, 74, bufferGraphics);
				TextUtil.drawText(scoreData.get(i++).toString(), OVXStart
						+ gap * 2, 74, bufferGraphics);
				TextUtil.drawText(scoreData.get(i++).toString(), OVXStart
						+ gap * 3, 74, bufferGraphics);
				scoreData.get(i++).toString();

				// bowlers
				bufferGraphics.drawImage(AppResources.headingImage(),
						getOffsetX(), 86, 0);
				// Flag of the bowling team:
				bufferGraphics
						.drawRegion(
								AppResources.flagsImage(),
								AppResources.countryIndex(scoreData.get(3)
										.toString())
										* flagwidth,
								0,
								flagwidth,
								AppResources.flagsImage().getHeight(),
								0,
								getOffsetX(),
								91,
								0);
				bufferGraphics.drawImage(AppResources.ballImage(),
						flagwidth + 10, 91, 0);

				FontHolder.current= AppResources.textMeasureSmall;
				FontHolder.current.setStyle(Font.STYLE_BOLD);
				// OMRW
				TextUtil.drawText("O", OVXStart, 89,bufferGraphics);
				TextUtil.drawText("M", OVXStart + gap, 89,bufferGraphics);
				TextUtil.drawText("R", OVXStart + gap * 2, 89,bufferGraphics);
				TextUtil
						.drawText("W", OVXStart + gap * 3, 89, bufferGraphics);
				FontHolder.current= AppResources.textMeasure; 
				FontHolder.current.setStyle(Font.STYLE_BOLD);
				// bowler 1
				if (scoreData.get(i)
						.toString().length() > 2) {
					// Each bowler uses 8 fields: the name, four columns, a skipped field and two
					// fields that are read but not drawn. Bowler 1 uses 22 to 29 and bowler 2 uses
					// 30 to 37.
					TextUtil.drawText(scoreData.get(i++).toString(),
							getOffsetX() + 2, 109, bufferGraphics);
					TextUtil.drawText(scoreData.get(i++).toString(),
							OVXStart, 109, bufferGraphics);
					TextUtil.drawText(scoreData.get(i++)
							.toString(), OVXStart + gap, 109,
							bufferGraphics);
					TextUtil.drawText(scoreData.get(i++)
							.toString(), OVXStart + gap * 2, 109,
							bufferGraphics);
					TextUtil.drawText(scoreData.get(i++).toString(),
							OVXStart + gap * 3, 109, bufferGraphics);
					i++;

					scoreData.get(i++).toString();
					scoreData.get(i++).toString();
					// bowler 2
					TextUtil.drawText(scoreData.get(i++).toString(),
							getOffsetX() + 2, 121, bufferGraphics);
					TextUtil.drawText(scoreData.get(i++).toString(),
							OVXStart, 121, bufferGraphics);
					TextUtil.drawText(scoreData.get(i++)
							.toString(), OVXStart + gap, 121,
							bufferGraphics);
					TextUtil.drawText(scoreData.get(i++)
							.toString(), OVXStart + gap * 2, 121,
							bufferGraphics);
					TextUtil.drawText(scoreData.get(i++).toString(),
							OVXStart + gap * 3, 121, bufferGraphics);
					i++;
					scoreData.get(i++).toString();
					scoreData.get(i++).toString();

					homeTeam = scoreData.get(i++).toString();
					awayTeam = scoreData.get(i++).toString();
				} else {
					// Sixteen skips match the two 8-field bowler blocks, so the team names are
					// still read from 38 and 39.
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					i++;
					homeTeam=scoreData.get(i++).toString();
					awayTeam = scoreData.get(i++).toString();
					TextUtil.drawText("No Current Bowler", 10, 110, bufferGraphics);
				}

			}
			bufferGraphics.drawImage(AppResources.menuTileImage(),
					getOffsetX(), AppResources.headingImage().getHeight(), 0);
			// Clears the overlay, then adds a new text box below the heading and logo when
			// pendingText is set.
			AppResources.screen.clear();
			
			if (pendingText != null) {
				textBox = new DrawItem(pendingText, getOffsetX() + 10, AppResources.headingImage().getHeight() + 2
						+ AppResources.logoImage().getHeight(), GameCanvas.screenWidth - 20,
						AppResources.menuBg0Height(),
						AppResources.textMeasure, 0, (byte) 0);
				AppResources.screen.addItem(textBox);
				AppResources.screen.start();
			}
			
		}
		// The menu is drawn on every call, even without a full redraw. Status 0 shows six entries
		// including both graphs, and any other status shows four. Squad labels use the team names
		// read at 38 and 39, which are null before the first full draw.
		if (AppResources.menuOpen) {
			if (LiveMatchesScreen.selectedMatchStatus == 0) {
				items = new String[] { "Full ScoreCard",homeTeam + " Squad", awayTeam + " Squad",
						"Bowling Graph", "Batting Graph", "Home" };
				menuSize = items.length;
				AppResources.drawMenu(bufferGraphics, items, getOffsetX(),
						getFooterHeight(), selectedIndex);
			} else {
				items = new String[] { "Full ScoreCard",homeTeam + " Squad", awayTeam + " Squad",
						"Home" };
				menuSize = items.length;
				AppResources.drawMenu(bufferGraphics, items, getOffsetX(),
						getFooterHeight(), selectedIndex);
			}
		}
		return buffer;
	}

	/**
	 * The soft keys follow the state: Open and Remove while the menu is open, only Remove while
	 * the session is visible and no message has been shown, and Menu and Back otherwise.
	 */
	public void afterPaint() {
		if (AppResources.menuOpen) {
			AppResources.screenCanvas.setSoftKeys(AppResources.commandOpen,
					AppResources.commandRemove, true);
		} else {
			if (AppResources.getSession().visible
					&& !messageShown) {
				AppResources.screenCanvas.setSoftKeys(null,
						AppResources.commandRemove, true);
			} else {
				AppResources.screenCanvas.setSoftKeys(AppResources.commandMenu,
						AppResources.commandBack, true);
			}
		}
	}

	public void setScoreData(DataList scoreData) {
		this.scoreData = scoreData;
	}

	/**
	 * Listener callback that records the thread so that the commands above can stop it.
	 */
	public void onRequest(ServerRequestThread requestThread) {
		this.requestThread = requestThread;
	}

	/**
	 * The text is used on the next full redraw of any instance, since the field is static.
	 */
	public static void setPendingText(String pendingText) {
		ScoreCardScreen.pendingText = pendingText;
	}
}
