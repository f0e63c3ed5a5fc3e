/*
 * Parses a scorecard response into one ResultGroup per innings, then renders the selected innings
 * as a scrollable list in an off-screen image. onResponse splits the text and passes the list to
 * applyConfig. applyConfig calls buildRows, which flattens the innings into a Vector of Batter and
 * Bowler objects and type-prefixed strings, and creates the Paginator. buildImage redraws that
 * Vector only when dirty is set, through the shared drawY position that each draw method advances.
 * Key handling moves the cursor and the pager, switches innings with LEFT and RIGHT, toggles a
 * three-line detail view with FIRE, and replays the last key on a Timer while a key is held.
 */
package com.rennevan.autumn.screens;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.Paginator;
import com.rennevan.autumn.util.RefreshTask;
import com.rennevan.autumn.util.ScrollBar;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.storage.Batter;
import com.rennevan.autumn.storage.Bowler;
import com.rennevan.autumn.storage.MessageListener;
import com.rennevan.autumn.storage.ResultGroup;

public class InningsScreen extends AbstractScreen implements MessageListener {
	/**
	 * Row-type codes that buildRows writes as the first character of string rows and buildImage
	 * reads back by prefix, so each must stay a single digit; ROW_BATTER marks the team title row
	 * above the batters, not a batter itself.
	 */
	private final int ROW_BATTER = 1;
	private final int ROW_BATTER_HEADER = 2;
	private final int ROW_BOWLER_SUMMARY = 3;
	private final int ROW_BOWLER_HEADER = 4;
	private final int ROW_EXTRAS = 5;
	private final int ROW_OVERS = 6;
	/**
	 * Height of one text row: the label font's glyph height plus 3 pixels of spacing.
	 */
	private int lineHeight = AppResources.labelFont.getGlyphHeight() + 3;
	private int leftX;
	private int innerWidth;
	/**
	 * The screen the back command returns to; onEvent compares its class with ScoreCardScreen and
	 * MatchListScreen.
	 */
	public static AbstractScreen activeScreen = null;
	/**
	 * Used as an index into rows: index 2 is the first batter, after the team title row and the
	 * column header.
	 */
	private int cursor = ROW_BATTER_HEADER;
	/**
	 * Last key code pressed, replayed by onTick while a key is held down.
	 */
	private int lastKey = 0;
	private MatchData inningsList = null;
	private ResultGroup currentInnings = null;
	private int inningsIndex = 0;
	private ScrollBar scroller = null;
	/**
	 * When false, buildImage returns the previous backBuffer without drawing, so every state
	 * change sets this to true before refreshing.
	 */
	private boolean dirty = true;
	public RequestThread listener = null;
	/**
	 * When true, the row under the cursor is drawn over three lines instead of one.
	 */
	private boolean showDetails = false;
	/**
	 * Ensures startScrolling schedules the timer only once per press, and that onKeyReleased
	 * cancels only a timer that was scheduled.
	 */
	private boolean timerRunning = false;
	private Image backBuffer = null;
	/**
	 * Highlight bars drawn behind the selected row, built in the constructor by tiling a menu
	 * background across screenWidth - 15 pixels; expandedIcon is used while details are shown.
	 */
	private Image expandedIcon = null;
	private Image collapsedIcon = null;

	/**
	 * Window over rows: first and end bound the rows drawn on the page, and count is the total
	 * number of rows.
	 */
	private Paginator pager = null;
	private RefreshTask refreshTask = null;
	private Timer timer = null;
	/**
	 * Flattened rows of the current innings; null tells buildImage to rebuild them for
	 * inningsIndex.
	 */
	private Vector rows = null;
	private Graphics backGraphics;
	/**
	 * Running y position while drawing; each draw method paints at it and then advances it by the
	 * height it used.
	 */
	private int drawY;

	public InningsScreen() {
		leftX = getFlags() + 3;
		innerWidth = AppResources.canvas.getWidth() - 3;
		expandedIcon = AppResources.tileImageHorizontally(
				GameCanvas.screenWidth - 15,
				AppResources.getMenuBackground2());
		collapsedIcon = AppResources.tileImageHorizontally(
				GameCanvas.screenWidth - 15,
				AppResources.getMenuBackground0());
	}

	/**
	 * Drops every per-innings reference and the cached images so they can be collected, and sets
	 * dirty so the next show draws afresh instead of reusing a discarded buffer.
	 */
	protected void onExit() {
		inningsList = null;
		pager = null;
		currentInnings = null;
		backBuffer = null;
		refreshTask = null;
		timer = null;
		rows = null;
		AppResources.clearImageCache();

		scroller.dispose();
		scroller = null;
		dirty = true;
		Runtime.getRuntime().gc();
		System.gc();

	}

	protected void onEvent(Caption source) {
		if (source == AppResources.backCommand) {
			AppResources.getScoreCardScreen().waitingForTask = true;
			scroller = null;
			AppResources.getScoreCardScreen().contentChanged = false;
			cursor = ROW_BATTER_HEADER;
			// The class of activeScreen is tested against a newly built instance of each candidate
			// screen; when returning to the score card, a score card request is also sent before
			// that screen is shown.
			if (activeScreen.getClass().isInstance(new ScoreCardScreen())) {
				AppResources.getScoreCardScreen().needsRedraw = true;
				ReportSender.sendScoreCard(AppResources.getScoreCardScreen(),
						LiveMatchesScreen.matchId, 3000L);
				AppResources.canvas.showScreen(AppResources.getScoreCardScreen(),
						0, AppResources.getLogoBanner().getHeight());
			} else if (activeScreen.getClass().isInstance(
					new MatchListScreen())) {
				AppResources.getMatchListScreen().needsRepaint = true;
				AppResources.canvas.showScreen(AppResources.getMatchListScreen(), 0,
						AppResources.getLogoBanner().getHeight());
			}
		} else if (source == AppResources.cancelCommand) {

			// Clearing the running flag stops the registered request thread, and dropping the
			// reference makes a second cancel do nothing.
			if (listener != null) {
				listener.running = false;
				listener = null;
			}
			AppResources.getEventQueue().hide();
			getOwner().refresh();

		} else if (source == AppResources.okCommand) {
			// Leaving message mode re-enables key handling in onKeyPressed, and dirty forces a
			// redraw without the message.
			AppResources.canvas.inMessageMode = false;
			dirty = true;
			getOwner().refresh();

		}
	}

	/**
	 * Expects "#" between innings; within an innings "~" separates team name, batters, extras,
	 * score line, summary and bowlers, in that order. Lists use "$" between entries and "@"
	 * between a player's fields, which are read by position: seven per batter, eight per bowler.
	 */
	public void onResponse(String inningsData) {
		AppResources.network.clear();
		dirty = true;
		MatchData list = new MatchData();
		MatchData inningsSections = TextUtil.split(inningsData, "#", false);

		for (int sectionIndex = 0; sectionIndex < inningsSections.size(); sectionIndex++) {
			MatchData parts = TextUtil.split(inningsSections.get(sectionIndex)
					.toString(), "~", false);
			ResultGroup group = new ResultGroup();

			group.teamName = parts.get(0).toString();

			MatchData batters = TextUtil.split(parts.get(1).toString(), "$",
					false);

			for (int batterIndex = 0; batterIndex < batters.size(); batterIndex++) {
				MatchData fields = TextUtil.split(batters.get(batterIndex)
						.toString(), "@", false);
				Batter player = new Batter();
				player.name = fields.get(0).toString();
				player.dismissal = fields.get(1).toString();
				player.runs = fields.get(2).toString();
				player.balls = fields.get(3).toString();
				player.fours = fields.get(4).toString();
				player.sixes = fields.get(5).toString();
				player.strikeRate = fields.get(6).toString();
				group.batters.addElement(player);
			}

			// Extras hold five "$" values: wides, no-balls, leg byes, byes and the total.
			MatchData extraInfo = TextUtil.split(parts.get(2).toString(), "$",
					false);
			group.wides = extraInfo.get(0).toString();
			group.noBalls = extraInfo.get(1).toString();
			group.legByes = extraInfo.get(2).toString();
			group.byes = extraInfo.get(3).toString();
			group.totalExtras = extraInfo.get(4).toString();
			// Score line holds four "$" values: label, runs, wickets and overs.
			MatchData description = TextUtil.split(parts.get(3).toString(),
					"$", false);
			group.label = description.get(0).toString();
			group.runs = description.get(1).toString();
			group.wickets = description.get(2).toString();
			group.overs = description.get(3).toString();
			group.summary = parts.get(4).toString();
			MatchData bowlers = TextUtil.split(parts.get(5).toString(), "$",
					false);

			for (int bowlerIndex = 0; bowlerIndex < bowlers.size(); bowlerIndex++) {
				MatchData fields = TextUtil.split(bowlers.get(bowlerIndex)
						.toString(), "@", false);
				Bowler spell = new Bowler();
				spell.name = fields.get(0).toString();
				spell.overs = fields.get(1).toString();
				spell.maidens = fields.get(2).toString();
				spell.runs = fields.get(3).toString();
				spell.wickets = fields.get(4).toString();
				spell.economy = fields.get(5).toString();
				spell.wides = fields.get(6).toString();
				spell.noBalls = fields.get(7).toString();
				group.bowlers.addElement(spell);
			}
			list.add(group);
		}

		// The parsed list goes to the shared innings screen held by AppResources, which is then
		// shown below the logo banner.
		AppResources.getInningsScreen().setOwner(AppResources.canvas);
		AppResources.getInningsScreen().applyConfig(list);
		AppResources.canvas.showScreen(AppResources.getInningsScreen(), 0,
				AppResources.getLogoBanner().getHeight());
	}

	/**
	 * Draws one batter at drawY. Collapsed, it shows the name and runs(balls) on one line;
	 * expanded, it adds the dismissal and a line of fours, sixes and strike rate, advancing drawY
	 * by three lines.
	 */
	public void drawBatterRow(Graphics g, Object rowObj, int rowIndex) {
		Batter player = (Batter) rowObj;
		BitmapFont.current = AppResources.labelFont;
		BitmapFont.current.setRow(1);
		if (cursor == rowIndex) {
			BitmapFont.current.setRow(0);
			// When the expanded row lies in the last three rows of the page, drawY is moved up so
			// its three lines end at the page bottom. For pager.end 15 and cursor 14, distance is
			// 1 and drawY rises two lines; for cursor 12 it does not move.
			if (showDetails && cursor == rowIndex
					&& cursor >= pager.end - 3) {
				// we need the correct postion of drawy so that it
				// doesnt go down beyond page end
				int distance = pager.end - cursor;
				drawY -= lineHeight * (3 - distance);
			}
			if (showDetails) {
				g.drawImage(expandedIcon, leftX + 2, drawY - 2, 0);
			} else {
				g.drawImage(collapsedIcon, leftX + 2, drawY - 2, 0);
			}

		}
		if (cursor == rowIndex && showDetails) {
			TextUtil.drawString(player.name, leftX + 4, drawY, g);
			// The runs column, at seven unit sizes, is drawn only when runs is non-empty.
			if (player.runs.length() > 0) {
				TextUtil.drawString(
						player.runs + "(" + player.balls + ")",
						AppResources.canvas.getUnitSize()
								* 7, drawY, g);
			}
			drawY += lineHeight;
			TextUtil.drawString(player.dismissal, leftX + 5,
					drawY, g);
			drawY += lineHeight;
			TextUtil.drawString("4s:" + player.fours, leftX + 5, drawY,
					g);
			TextUtil.drawString("6s:" + player.sixes,
					AppResources.canvas.getUnitSize()
					* 3, drawY, g);
			TextUtil.drawString("SR:" + player.strikeRate,
					AppResources.canvas.getUnitSize()
					* 6, drawY, g);
			drawY += lineHeight;
		} else {
			TextUtil.drawString(player.name, leftX + 4,
					drawY, g);

			if (player.runs.length() > 0) {
				TextUtil.drawString(
						player.runs + "(" + player.balls + ")",
						AppResources.canvas.getUnitSize()
								* 7, drawY, g);
			}
			drawY += lineHeight;
		}
	}

	/**
	 * Uses the same highlight and page-end rules as drawBatterRow. Collapsed, it shows the name
	 * and wickets/runs; expanded, it adds wickets with maidens, then no-balls, wides and economy.
	 */
	public void drawBowlerRow(Graphics g, Object rowObj, int rowIndex) {
		Bowler spell = (Bowler) rowObj;
		BitmapFont.current = AppResources.labelFont;
		BitmapFont.current.setRow(1);
		if (cursor == rowIndex) {
			BitmapFont.current.setRow(0);
			if (showDetails && cursor == rowIndex
					&& cursor >= pager.end - 3) {
				// we need the correct postion of drawy so that it
				// doesnt go down beyond page end
				int distance = pager.end - cursor;
				drawY -= lineHeight * (3 - distance);
			}
			if (showDetails) {
				g.drawImage(expandedIcon, leftX + 2, drawY - 2, 0);
			} else {
				g.drawImage(collapsedIcon, leftX + 2, drawY - 2, 0);
			}
		}
		if (cursor == rowIndex && showDetails) {
			TextUtil.drawString(spell.name, leftX + 4, drawY,
					g);

			if (spell.wickets.length() > 0) {
				TextUtil.drawString(
						spell.wickets + "/" + spell.runs,
						AppResources.canvas.getUnitSize()
								* 6, drawY, g);
			}
			drawY += lineHeight;
			TextUtil.drawString("Wkts: " + spell.wickets, leftX + 5,
					drawY, g);
			TextUtil.drawString("M: " + spell.maidens,
					AppResources.canvas.getUnitSize()
					* 6, drawY, g);
			drawY += lineHeight;
			TextUtil.drawString("N:" + spell.noBalls, leftX + 5, drawY,
					g);
			TextUtil.drawString("W:" + spell.wides,
					AppResources.canvas.getUnitSize()
					* 3, drawY, g);
			TextUtil.drawString("Eco: " + spell.economy,
					AppResources.canvas.getUnitSize()
					* 6, drawY, g);
			drawY += lineHeight;
		} else {
			TextUtil.drawString(spell.name, leftX + 4, drawY,
					g);
			if (spell.wickets.length() > 0) {
				TextUtil.drawString(
						spell.wickets + "/" + spell.runs,
						AppResources.canvas.getUnitSize()
								* 6, drawY, g);
			}
			drawY += lineHeight;
		}
	}

	/**
	 * Draws one line of extras for the given innings, with columns at 2, 4, 6 and 8 unit sizes.
	 */
	public void drawExtrasRow(Graphics g, ResultGroup inningsData) {
		BitmapFont.current = AppResources.labelFont;
		BitmapFont.current.setRow(1);
		TextUtil.drawString("Ex:", leftX + 5, drawY, g);
		TextUtil.drawString("W:" + inningsData.wides,
				AppResources.canvas.getUnitSize() * 2, drawY, g);
		TextUtil.drawString("NB:" + inningsData.noBalls,
				AppResources.canvas.getUnitSize() * 4, drawY, g);
		TextUtil.drawString("LB:" + inningsData.legByes,
				AppResources.canvas.getUnitSize() * 6, drawY, g);
		TextUtil.drawString("B:" + inningsData.byes,
				AppResources.canvas.getUnitSize()
				* 8, drawY, g);
		drawY += lineHeight;
	}

	/**
	 * Draws "label: runs/wickets" and the overs, then leaves 3 extra pixels below before the
	 * bowling section.
	 */
	public void drawOversRow(Graphics g, ResultGroup inningsData) {
		BitmapFont.current = AppResources.labelFont;
		BitmapFont.current.setRow(1);
		TextUtil.drawString(inningsData.label + ": " + inningsData.runs + "/"
				+ inningsData.wickets, leftX + 5, drawY, g);
		TextUtil.drawString("Ovs:" + inningsData.overs,
				AppResources.canvas.getUnitSize()
				* 4 + 10, drawY, g);
		drawY = drawY + lineHeight + 3;
	}

	public MatchData splitDashes(String data) {
		return TextUtil.split(data, "-", false);
	}

	/**
	 * Space left for the list: the owner height minus the logo banner above and the command bar
	 * below.
	 */
	public int getContentHeight() {
		return getOwner().getHeight()
				- AppResources.getLogoBanner().getHeight()
				- AppResources.getCommandBarImage().getHeight();
	}

	protected String getTitle() {
		// Index 0 and 1 both give "1st Inning"; any other index gives "2nd Inning".
		if (inningsIndex == 0 || inningsIndex == 1) {
			return "1st Inning";
		}
		return "2nd Inning";
	}

	public int getContentWidth() {
		return getOwner().getWidth();
	}

	protected void onKeyPressed(int keyCode) {
		lastKey = keyCode;
		// The timer and task are created on the first press after a release, because onKeyReleased
		// cancels and discards them, and a cancelled java.util.Timer cannot schedule again.
		if (refreshTask == null) {
			refreshTask = new RefreshTask(this);
			timer = new Timer();
		}
		// Keys are ignored while a message is shown or the event queue is busy; the timer is still
		// created first.
		if (AppResources.canvas.inMessageMode
				|| AppResources.getEventQueue().busy) {
			return;
		}

		switch (AppResources.canvas.getGameAction(keyCode)) {
		case Canvas.UP:
			showDetails = false;
			if (cursor > ROW_BATTER_HEADER) {
				cursor--;
				// Moving up from the first bowler lands on the bowler header, so four is
				// subtracted to skip header, summary, overs and extras and reach the last batter,
				// with the pager scrolled up to match.
				if (rows.elementAt(cursor).toString().startsWith("4")) {
					cursor = cursor - 4;
					for (int i = 0; i < 4; i++) {
						pager.scrollUp();
					}
				}
				if (cursor < pager.first) {
					pager.scrollUp();
				}
				dirty = true;
				getOwner().refresh();
			} else if (cursor == ROW_BATTER_HEADER && pager.first > 0) {
				pager.scrollUp();
				dirty = true;
				getOwner().refresh();
			}

			break;
		case Canvas.LEFT:
			showDetails = false;
			scroller.selectPrevious();
			// inningsIndex stays within 0 and size - 1, and rows = null makes buildImage rebuild
			// rows for the new innings; the scroller moves even when the index is already at the
			// edge.
			if (inningsIndex > 0) {
				inningsIndex--;
				rows = null;
			}
			dirty = true;
			getOwner().refresh();
			break;
		case Canvas.DOWN:
			showDetails = false;
			if (cursor < pager.count - 1) {
				cursor++;
				// Moving down from the last batter lands on extras ("5"), so four is added to skip
				// extras, overs, summary and header and reach the first bowler.
				if (rows.elementAt(cursor).toString().startsWith("5")) {
					cursor = cursor + 4;
					for (int i = 0; i < 4; i++) {
						pager.scrollDown();
					}
				}
				if (cursor >= pager.end) {
					pager.scrollDown();
				}
				dirty = true;
				getOwner().refresh();
			}
			break;
		case Canvas.RIGHT:
			showDetails = false;
			scroller.selectNext();
			if (inningsIndex < inningsList.size() - 1) {
				inningsIndex++;
				rows = null;
			}
			dirty = true;
			getOwner().refresh();
			break;
		case Canvas.FIRE:
			// FIRE toggles between the one-line and three-line forms of the selected row.
			if (showDetails) {
				showDetails = false;
			} else {
				showDetails = true;
			}
			dirty = true;
			getOwner().refresh();
			break;
		default:
			break;
		}

	}

	protected void onKeyReleased(int keyCode) {
		// Ends key repeat; the timer and task are discarded so the next press builds new ones.
		if (timerRunning && timer != null) {
			timer.cancel();
			timer = null;
			refreshTask = null;
			timerRunning = false;
		}
	}

	protected void startScrolling(int keyCode) {
		// After 200 ms the task fires every 100 ms. This has an effect only after onKeyPressed has
		// created the timer.
		if (!timerRunning && timer != null) {
			timer.schedule(refreshTask, (long) 200, (long) 100);
			timerRunning = true;
		}
	}

	protected void paint(Graphics g) {
	}

	/**
	 * Draws into a back buffer created once at content size and returns it; when dirty is false
	 * the previous picture is returned unchanged.
	 */
	protected Image buildImage() {

		if (dirty) {

			dirty = false;
			BitmapFont.current = AppResources.titleFont;
			BitmapFont.current.setRow(1);
			if (backBuffer == null) {
				backBuffer = Image.createImage(this.getContentWidth(),
						this.getContentHeight());
			}

			backGraphics = backBuffer.getGraphics();
			drawY = 0;

			backGraphics.setColor(AppResources.getBackgroundColor());
			backGraphics.fillRect(0, 0, this.getContentWidth() + 10, this
					.getContentHeight());

			// The scroller is built once per visit with one tab image per innings: a 20-pixel-wide
			// slice of the menu background strip at indexOfCountry(teamName) * 20, so index 3
			// takes x 60 to 80.
			if (scroller == null) {
				scroller = new ScrollBar(0, 0, this.getContentWidth() - 3, this
						.getContentHeight() - 3);

				for (int i = 0; i < inningsList.size(); i++) {
					ResultGroup inningsData = (ResultGroup) inningsList.get(i);
					scroller
							.setImage(
									i,
									Image
											.createImage(
													AppResources
															.getMenuBackground0Image(),
													AppResources
															.indexOfCountry(inningsData.teamName)
															* 20,
													0,
													20,
													AppResources
															.getMenuBackground0Image()
															.getHeight(), 0));

				}
			}

			if (rows == null) {
				rows = buildRows();
			}

			scroller.paint(backGraphics);
			// Rows start 37 pixels down, below the scroller painted at the top of the buffer.
			drawY = 37;
			for (int index = pager.first; index < pager.end; index++) {
				int iconSize = 20;
				Object rowObj = rows.elementAt(index);
				if (rowObj instanceof Batter) {
					drawBatterRow(backGraphics, rowObj, index);
					// An expanded row used three lines, so the next two rows are skipped to keep
					// the drawn height within the page.
					if (showDetails && index == cursor) {
						index = index + 2;
					}
				} else if (rows.elementAt(index) instanceof Bowler) {
					drawBowlerRow(backGraphics, rowObj, index);
					if (showDetails && index == cursor) {
						index = index + 2;
					}
				} else {
					// Title, summary, extras and overs rows carry text after their digit and are
					// matched by prefix; the two header rows are the bare digit and are parsed
					// whole.
					int rowType = 0;
					String rowText = rows.elementAt(index).toString();
					if (rowText.startsWith("1")) {
						rowType = ROW_BATTER;
					} else if (rowText.startsWith("3")) {
						rowType = ROW_BOWLER_SUMMARY;
					} else if (rowText.startsWith("5")) {
						rowType = ROW_EXTRAS;
					} else if (rowText.startsWith("6")) {
						rowType = ROW_OVERS;
					} else {
						rowType = Integer.parseInt(rowText);
					}

					// Centres a block twice the battery image width plus 25 pixels: for innerWidth
					// 237 and a 16-pixel image, (237 - 57) / 2 = 90.
					int xStart = (innerWidth - (AppResources.getBatteryImage()
							.getWidth()
							+ AppResources.getBatteryImage().getWidth() + 25)) / 2;

					switch (rowType) {
					case ROW_BATTER:
						BitmapFont.current.setRow(1);
						// Title row: the team's flag slice at xStart, the name 25 pixels to its
						// right and the battery image 25 pixels further.
						String name = rowText.substring(1, rowText.length());
						backGraphics.drawRegion(AppResources
								.getMenuBackground0Image(), AppResources
								.indexOfCountry(name)
								* iconSize, 0, iconSize, AppResources
								.getMenuBackground0Image().getHeight(), 0,
								xStart, drawY, 0);

						TextUtil.drawString(name, xStart + iconSize + 5, drawY
								+ 3, backGraphics);
						backGraphics.drawImage(AppResources.getBatteryImage(),
								xStart + iconSize + 5 + 25, drawY - 1, 0);
						drawY = drawY + lineHeight + 5;
						break;
					case ROW_BATTER_HEADER:

						BitmapFont.current.setRow(1);
						TextUtil.drawString("Name", leftX + 5,
								drawY + 1, backGraphics);

						TextUtil.drawString("R(B)",
								AppResources.canvas.getUnitSize()
								* 7, drawY + 1, backGraphics);

						drawY = drawY + lineHeight;
						break;
					case ROW_BOWLER_SUMMARY:

						BitmapFont.current.setRow(1);
						String side = rowText.substring(1, rowText.length());
						backGraphics.drawRegion(AppResources
								.getMenuBackground0Image(), AppResources
								.indexOfCountry(side)
								* iconSize, 0, iconSize, AppResources
								.getMenuBackground0Image().getHeight(), 0,
								xStart, drawY, 0);

						TextUtil.drawString(side, xStart + iconSize + 5, drawY
								+ 3, backGraphics);
						backGraphics.drawImage(AppResources.getBallImage(),
								xStart + iconSize + 5 + 25, drawY, 0);
						drawY = drawY + lineHeight + 3;
						break;
					case ROW_BOWLER_HEADER:

						BitmapFont.current.setRow(1);
						TextUtil.drawString("Name", leftX + 5,
								drawY + 1, backGraphics);

						TextUtil.drawString("W/R",
								AppResources.canvas.getUnitSize()
								* 6, drawY + 1, backGraphics);

						drawY = drawY + lineHeight;
						break;
					case ROW_EXTRAS:
						// The digits after the prefix are the innings index written by buildRows,
						// used to look the innings up again.
						int innings = Integer.parseInt(rowText.substring(1,
								rowText.length()));
						currentInnings = (ResultGroup) inningsList.get(innings);
						drawExtrasRow(backGraphics, currentInnings);
						break;
					case ROW_OVERS:
						int questions = Integer.parseInt(rowText.substring(1,
								rowText.length()));

						currentInnings = (ResultGroup) inningsList
								.get(questions);
						drawOversRow(backGraphics, currentInnings);
						break;
					}
				}

			}

			// A scroll bar is drawn along the right edge when the pager reports more rows than fit
			// on the page.
			if (pager.scrollable) {
				AppResources.drawBar(backGraphics, getContentWidth() - 4, 0,
						pager.scrollOffset, pager.scrollLength, pager.scrollTrack,
						0xe6e6fa, AppResources.getPixelColor(95, 10));

			}

		}

		return backBuffer;
	}

	public void onTick() {

		// Replays the last key press, so a held key keeps moving the cursor.
		onKeyPressed(lastKey);

	}

	public void openMenu() {
		AppResources.canvas.setSoftKeys(null, AppResources.backCommand, true);

	}

	public void applyConfig(MatchData inningsData) {
		// Resets to the first innings; buildRows also resets the cursor, stores rows and builds a
		// new pager.
		this.inningsList = inningsData;
		inningsIndex = 0;

		buildRows();
	}

	public void register(RequestThread listener) {
		// Kept so the cancel command can stop this request thread.
		this.listener = listener;

	}

	public void onShow(int code) {
	}

	public void onHide(int code) {
	}

	// Rows are either player objects or strings that start with their row type
	protected Vector buildRows() {
		// For an innings with b batters and w bowlers the order is: title, header, b batters,
		// extras, overs, bowling summary, bowler header, w bowlers, giving b + w + 6 rows. Key
		// handling relies on this order.
		cursor = ROW_BATTER_HEADER;
		rows = new Vector();
		rows.removeAllElements();
		currentInnings = (ResultGroup) inningsList.get(inningsIndex);
		rows.addElement("" + ROW_BATTER + currentInnings.teamName);
		rows.addElement("" + ROW_BATTER_HEADER);
		for (int batterIndex = 0; batterIndex < currentInnings.batters.size(); batterIndex++) {

			rows.addElement(currentInnings.batters.elementAt(batterIndex));

		}
		rows.addElement("" + ROW_EXTRAS + inningsIndex);
		rows.addElement("" + ROW_OVERS + inningsIndex);
		rows.addElement("" + ROW_BOWLER_SUMMARY + currentInnings.summary);
		rows.addElement("" + ROW_BOWLER_HEADER);
		for (int bowlerIndex = 0; bowlerIndex < currentInnings.bowlers.size(); bowlerIndex++) {
			rows.addElement(currentInnings.bowlers.elementAt(bowlerIndex));

		}

		// Visible rows are the content height less 45 pixels, divided by lineHeight: a 245-pixel
		// area with lineHeight 13 gives 200 / 13 = 15 rows.
		pager = new Paginator(rows.size(), getContentHeight(), (getContentHeight()
				- 35 - 10)
				/ lineHeight);
		return rows;

	}

}
