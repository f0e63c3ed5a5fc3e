/*
 * Turns a server reply into a scorecard you can page through. onRequest keeps the request thread.
 * onResponse splits the text into innings and switches the canvas to the shared full-scorecard
 * screen. getBody builds the row list for the current innings on demand and repaints the visible
 * window into an off-screen buffer only when dirty is set. Key handling moves the cursor over
 * player rows, scrolls the Pager and changes innings by nulling rows. Every handled key or
 * response sets dirty and asks the canvas to refresh.
 */
package com.rennevan.autumn.screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.Pager;
import com.rennevan.autumn.ui.TextUtil;

/**
 * Full scorecard of a match (jc=7 live, jc=9 finished): one innings at a time,
 * LEFT/RIGHT change the innings, UP/DOWN move over the batsmen and bowlers,
 * FIRE opens the selected row's details. Back returns to the screen in current.
 */
public class Counter extends BaseScreen implements Listener {
	/**
	 * Marker strings stand for the fixed rows in rows. Player rows are DataLists, so isPlayer and
	 * getBody tell the two kinds apart by type.
	 */
	private static final String TEAM = "1", BAT_HEADER = "2", BOWL_TEAM = "3", BOWL_HEADER = "4", EXTRAS = "5", TOTAL = "6";

	/** The screen Back returns to: the live scorecard or the recent matches list. */
	public static BaseScreen current = null;

	/**
	 * The thread that delivered this scorecard. Remove stops it by clearing its running flag.
	 */
	public ServerRequestThread statsNav;
	/** One entry per innings, each the six parts: name, batsmen, extras, total, bowling side, bowlers. */
	private DataList innings;
	/**
	 * Index into innings. Changing it sets rows to null, so the next paint rebuilds the rows for
	 * that innings.
	 */
	public int inningsIndex;
	/**
	 * A mix of marker strings and player DataLists, in drawing order. When null, the next getBody
	 * call rebuilds it through buildRows.
	 */
	public Vector rows;
	/**
	 * Index into rows of the highlighted player row. The key handling never moves it below 2, the
	 * row after the team and batting header.
	 */
	public int cursor;
	/**
	 * Whether the cursor row shows its two extra detail lines. Any move or innings change resets
	 * it, and FIRE toggles it.
	 */
	private boolean expanded;
	/**
	 * getBody repaints the buffer only while this is set, so every state change must set it before
	 * refreshing.
	 */
	private boolean dirty = true;
	private int lineHeight;
	private int drawY;
	private Pager pager;
	private Image buffer;
	private Graphics graphics;
	private Image highlightImage;

	public Counter() {
		// The row step is the font height plus 3 pixels of spacing.
		lineHeight = AppResources.textMeasure.getHeight() + 3;
		highlightImage = AppResources.stretchImage(GameCanvas.screenWidth - 15, AppResources.menuBg0());
	}

	protected void handleCommand(MenuCommand command) {
		if (command == AppResources.commandBack) {
			// Dropping the buffer makes getBody create a fresh image the next time this screen is
			// shown.
			buffer = null;
			if (current instanceof ScoreCardScreen) {
				AppResources.getScoreCard().needsRedraw = true;
				AppResources.getScoreCard().messageShown = true;
				// Before returning to the live scorecard, it asks again for the selected match's
				// scorecard, passing 3000L.
				Requests.sendScorecard(AppResources.getScoreCard(), LiveMatchesScreen.selectedMatchId, 3000L);
				AppResources.screenCanvas.switchScreen(AppResources.getScoreCard(), 0, AppResources.logoImage().getHeight());
			} else {
				AppResources.getRecentMatches().dirty = true;
				AppResources.screenCanvas.switchScreen(AppResources.getRecentMatches(), 0, AppResources.logoImage().getHeight());
			}
		} else if (command == AppResources.commandRemove) {
			// Stops the request thread and drops it, then stops the session so afterPaint goes
			// back to showing Back.
			if (statsNav != null) {
				statsNav.running = false;
				statsNav = null;
			}
			AppResources.getSession().stop();
			getCanvas().refresh();
		} else if (command == AppResources.commandOk) {
			// Clearing active lets onKeyPressed take keys again. dirty forces a full repaint.
			AppResources.screenCanvas.active = false;
			dirty = true;
			getCanvas().refresh();
		}
	}

	/**
	 * "#" splits the reply into innings, and "~" splits each innings into its parts. For example,
	 * "A~b~c~d~E~f#G~..." gives a first innings whose field(0) is "A" and field(4) is "E". The
	 * view resets to the first innings with rows unbuilt.
	 */
	public void onResponse(String message) {
		AppResources.screen.clear();
		DataList parts = TextUtil.split(message, "#", false);
		innings = new DataList();
		for (int i = 0; i < parts.size(); i++) {
			innings.add(TextUtil.split(parts.get(i).toString(), "~", false));
		}
		inningsIndex = 0;
		rows = null;
		dirty = true;
		AppResources.getFullScorecard().setCanvas(AppResources.screenCanvas);
		AppResources.screenCanvas.switchScreen(AppResources.getFullScorecard(), 0, AppResources.logoImage().getHeight());
	}

	public void onRequest(ServerRequestThread thread) {
		statsNav = thread;
	}

	/**
	 * Splits one part of the current innings on "$". It assumes onResponse has filled innings.
	 */
	private DataList part(int index) {
		return TextUtil.split(field(index), "$", false);
	}

	private String field(int index) {
		return ((DataList) innings.get(inningsIndex)).get(index).toString();
	}

	/** Rows: team, batting header, batsmen, extras, total, bowling side, bowling header, bowlers. */
	private void buildRows() {
		rows = new Vector();
		rows.addElement(TEAM);
		rows.addElement(BAT_HEADER);
		DataList list = part(1);
		for (int i = 0; i < list.size(); i++) {
			// Each batsman is one DataList of his "@"-separated fields.
			rows.addElement(TextUtil.split(list.get(i).toString(), "@", false));
		}
		rows.addElement(EXTRAS);
		rows.addElement(TOTAL);
		rows.addElement(BOWL_TEAM);
		rows.addElement(BOWL_HEADER);
		list = part(5);
		for (int i = 0; i < list.size(); i++) {
			DataList bowler = TextUtil.split(list.get(i).toString(), "@", false);
			// The "B" at index 0 marks a bowler for drawPlayer and shifts his fields up by one.
			bowler.insertElementAt("B", 0);
			rows.addElement(bowler);
		}
		// The cursor starts at row 2, the first batsman. With no batsmen, row 2 is EXTRAS.
		cursor = 2;
		// Shows (height - 10) / lineHeight - 2 rows. For example, a height of 200 and a lineHeight
		// of 15 give 190 / 15 = 12, so 10 rows.
		pager = new Pager(rows.size(), getContentHeight(), (getContentHeight() - 10) / lineHeight - 2);
	}

	protected String getTitle() {
		if (inningsIndex == 0 || inningsIndex == 1)
			return "1st Inning";
		return "2nd Inning";
	}

	/**
	 * The bounds check comes first, so a forward scan that runs past the end returns false.
	 */
	private boolean isPlayer(int row) {
		return row < rows.size() && rows.elementAt(row) instanceof DataList;
	}

	protected void onKeyPressed(int keyCode) {
		// keepKey runs before the guard, so a held key keeps repeating even while its presses are
		// ignored.
		keepKey(keyCode);
		if (AppResources.screenCanvas.active || AppResources.getSession().visible || rows == null) {
			return;
		}
		switch (AppResources.screenCanvas.getGameAction(keyCode)) {
		case Canvas.UP:
			expanded = false;
			if (cursor > 2) {
				cursor--;
				// Skips back over marker rows. From the first bowler it passes the header, bowling
				// side, total and extras to the last batsman.
				while (cursor > 2 && !isPlayer(cursor)) {
					cursor--;
				}
			}
			// Scrolls until the cursor is in view. When the cursor is at row 2, it scrolls to the
			// top so the team and header rows show again.
			while (pager.first > 0 && (cursor < pager.first || cursor == 2)) {
				pager.scrollUp();
			}
			break;
		case Canvas.DOWN:
			expanded = false;
			int next = cursor + 1;
			// Finds the next player row. If there is none, the cursor stays where it is.
			while (next < rows.size() && !isPlayer(next)) {
				next++;
			}
			if (next < rows.size()) {
				cursor = next;
			}
			// Scrolls down one step at a time until the cursor lies before pager.last.
			while (cursor >= pager.last && pager.last < rows.size()) {
				pager.scrollDown();
			}
			break;
		case Canvas.FIRE:
			expanded = !expanded;
			break;
		case Canvas.RIGHT:
			expanded = false;
			if (inningsIndex < innings.size() - 1) {
				inningsIndex++;
				rows = null;
			}
			break;
		case Canvas.LEFT:
			expanded = false;
			if (inningsIndex > 0) {
				inningsIndex--;
				rows = null;
			}
			break;
		default:
			// Other keys return without setting dirty or refreshing.
			return;
		}
		dirty = true;
		getCanvas().refresh();
	}

	private void drawTeam(Graphics g, String name, Image icon) {
		// Centres a 70-pixel block of flag, name and icon. The flag is a 20-pixel slice of the
		// flags strip at countryIndex * 20, so index 3 starts at x 60.
		int x = (getContentWidth() - 70) / 2;
		g.drawRegion(AppResources.flagsImage(), AppResources.countryIndex(name) * 20, 0, 20,
				AppResources.flagsImage().getHeight(), 0, x, drawY, 0);
		TextUtil.drawText(name, x + 25, drawY + 3, g);
		g.drawImage(icon, x + 50, drawY, 0);
		drawY += lineHeight + 4;
	}

	private void drawPlayer(Graphics g, DataList p, int row) {
		int unit = AppResources.screenCanvas.getUnitHeight();
		boolean bowler = "B".equals(p.get(0).toString());
		// Bowler rows carry the "B" marker, so their name is at index 1 and not 0.
		int f = bowler ? 1 : 0;
		FontHolder.current.setStyle(1);
		if (row == cursor) {
			FontHolder.current.setStyle(0);
			g.drawImage(highlightImage, getOffsetX() + 2, drawY - 2, 0);
		}
		TextUtil.drawText(p.get(f).toString(), getOffsetX() + 4, drawY, g);
		if (bowler) {
			// Bowlers show field 5 "/" field 4. Batsmen show field 2 with field 3 in brackets.
			TextUtil.drawText(p.get(5).toString() + "/" + p.get(4).toString(), unit * 7, drawY, g);
		} else {
			TextUtil.drawText(p.get(2).toString() + "(" + p.get(3).toString() + ")", unit * 7, drawY, g);
		}
		drawY += lineHeight;
		// The expanded cursor row takes two more lines. Their field layout differs between bowlers
		// and batsmen.
		if (row == cursor && expanded) {
			if (bowler) {
				TextUtil.drawText("Ovs:" + p.get(2) + " M:" + p.get(3) + " Eco:" + p.get(6), getOffsetX() + 5, drawY, g);
				drawY += lineHeight;
				TextUtil.drawText("Wd:" + p.get(7) + " NB:" + p.get(8), getOffsetX() + 5, drawY, g);
			} else {
				TextUtil.drawText(p.get(1).toString(), getOffsetX() + 5, drawY, g);
				drawY += lineHeight;
				TextUtil.drawText("4s:" + p.get(4) + " 6s:" + p.get(5) + " SR:" + p.get(6), getOffsetX() + 5, drawY, g);
			}
			drawY += lineHeight;
		}
	}

	/**
	 * Redraws only when dirty. Otherwise it returns the same buffer image as the last paint.
	 */
	protected Image getBody() {
		if (dirty) {
			dirty = false;
			if (buffer == null) {
				buffer = Image.createImage(getContentWidth(), getContentHeight());
				graphics = buffer.getGraphics();
			}
			if (rows == null) {
				buildRows();
			}
			FontHolder.current = AppResources.textMeasure;
			FontHolder.current.setStyle(1);
			graphics.setColor(AppResources.backgroundColor());
			graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
			int unit = AppResources.screenCanvas.getUnitHeight();
			// Rows differ in height: team rows take lineHeight + 4, the total row lineHeight + 3,
			// and an expanded row three lines. So drawY adds up each row's height instead of using
			// i * lineHeight.
			drawY = 5;
			for (int i = pager.first; i < pager.last; i++) {
				Object row = rows.elementAt(i);
				FontHolder.current.setStyle(1);
				if (row instanceof DataList) {
					drawPlayer(graphics, (DataList) row, i);
				} else if (TEAM.equals(row)) {
					drawTeam(graphics, field(0), AppResources.batImage());
				} else if (BOWL_TEAM.equals(row)) {
					drawTeam(graphics, field(4), AppResources.ballImage());
				} else if (BAT_HEADER.equals(row) || BOWL_HEADER.equals(row)) {
					TextUtil.drawText("Name", getOffsetX() + 5, drawY, graphics);
					TextUtil.drawText(BAT_HEADER.equals(row) ? "R(B)" : "W/R", unit * 7, drawY, graphics);
					drawY += lineHeight;
				} else if (EXTRAS.equals(row)) {
					DataList ex = part(2);
					// Shows extras field 4 first as "Ex", then fields 0 to 3.
					TextUtil.drawText("Ex:" + ex.get(4) + " W:" + ex.get(0) + " NB:" + ex.get(1) + " LB:" + ex.get(2)
							+ " B:" + ex.get(3), getOffsetX() + 5, drawY, graphics);
					drawY += lineHeight;
				} else if (TOTAL.equals(row)) {
					DataList total = part(3);
					TextUtil.drawText(total.get(0) + ": " + total.get(1) + "/" + total.get(2), getOffsetX() + 5, drawY, graphics);
					TextUtil.drawText("Ovs:" + total.get(3), unit * 6, drawY, graphics);
					drawY += lineHeight + 3;
				}
			}
			if (pager.scrollable) {
				AppResources.drawScrollBar(graphics, getContentWidth() - 4, 0, pager.viewHeight, pager.step,
						pager.scrollOffset, 0xe6e6fa, AppResources.pixelColor(95, 10));
			}
		}
		return buffer;
	}

	protected void afterPaint() {
		// Shows Remove while the session is visible. Otherwise it shows Back.
		if (AppResources.getSession().visible) {
			AppResources.screenCanvas.setSoftKeys(null, AppResources.commandRemove, true);
		} else {
			AppResources.screenCanvas.setSoftKeys(null, AppResources.commandBack, true);
		}
	}
}
