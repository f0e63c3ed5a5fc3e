/*
 * Parses a '#'-separated message into one or two series of score/wicket pairs and renders them as
 * graphs into an off-screen image. onMessage fills graphData and maxValue and shows the screen.
 * getImage redraws only while needsRedraw is set, and battingMode chooses the layout: drawBarGraph
 * draws a cumulative line with the second series overlaid, while drawLineGraph draws one bar per
 * row in one panel or two stacked panels. Left/right keys move the scroll window (scrollOffset to
 * lastVisibleIndex), and a Timer with a RefreshTask runs only between a key repeat and the key's
 * release. Fields such as secondInnings, scaleFactor, totalValue and plotHeight carry values from
 * the first series' pass into the second.
 */
package com.rennevan.autumn.ui;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.api.Menu;
import com.rennevan.autumn.api.MenuList;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.RefreshTask;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;
import com.rennevan.autumn.net.StatReporter;

public class GraphScreen extends GraphScreenBase implements Listener {
	/**
	 * Static, so it is shared by every instance; it picks the title and which drawing method
	 * getImage uses.
	 */
	public static boolean battingMode = false;

	public RequestThread listener;
	private Image cachedImage;
	private Graphics bufferGraphics;
	/**
	 * Holds the parsed series in items (one Menu each) and, in count, the second header value,
	 * which drawLineGraph uses as its vertical unit count.
	 */
	private MenuList graphData;

	private RefreshTask refreshTask;
	private Timer refreshTimer;
	/**
	 * Starts true so the first getImage call builds the image; every state change sets it again
	 * before asking the display to refresh.
	 */
	private boolean needsRedraw = true;
	private int lastKeyCode = 0;
	private boolean timerRunning = false;

	// Scroll/navigation
	private int scrollOffset;
	private int lastVisibleIndex;
	/**
	 * Caps how far right scrolling may move lastVisibleIndex, so at most 50 rows can be reached.
	 */
	private int visibleCount = 50; // max items to show

	// Scaling
	private int scaleFactor = 0;
	/**
	 * Set only when still zero, so it keeps the height from the first cumulative graph drawn.
	 */
	private int plotHeight = 0;
	/**
	 * Sum of first-series scores; onMessage resets it to zero so the next drawBarGraph pass
	 * recomputes it.
	 */
	private int totalValue = 0;
	private int currentY = 0;
	private int previousY = 0;
	private int currentX = 0;
	private int previousX = 0;

	// State
	private boolean secondInnings = false;
	/**
	 * First header value of the message; drawBarGraph divides the plot width by it to get the x
	 * advance per row.
	 */
	private int maxValue;

	public GraphScreen() {
		secondInnings = false;
		scrollOffset = 0;
		lastVisibleIndex = 0;
	}

	/**
	 * Drops the buffer and data and sets needsRedraw, so the next getImage must rebuild the image
	 * and its Graphics from scratch.
	 */
	protected void releaseResources() {
		cachedImage = null;
		bufferGraphics = null;
		graphData = null;
		refreshTask = null;
		refreshTimer = null;
		needsRedraw = true;
		Runtime.getRuntime().gc();
		System.gc();
	}

	public void onEvent(RequestThread thread) {
		listener = thread;
	}

	/**
	 * Back resets scrolling and hands control to the live score screen; OK closes the dialog and
	 * forces a repaint of this graph.
	 */
	protected void handleCommand(MenuEntry cmd) {
		if (cmd == UiResources.backCmd) {
			UiResources.getLiveScoreScreen().needsRedraw = true;
			scrollOffset = 0;
			UiResources.getLiveScoreScreen().menuEnabled = true;
			StatReporter.sendMiAndLong(UiResources.getLiveScoreScreen(), LiveMatchesScreen.matchId, 3000L);
			// The y argument is the logo height, which places the screen below the logo, matching
			// how getAreaHeight subtracts it.
			UiResources.gameCanvas.showScreen(UiResources.getLiveScoreScreen(), 0, UiResources.getLogoBackground().getHeight());
		} else if (cmd == UiResources.okCmd) {
			UiResources.gameCanvas.dialogOpen = false;
			needsRedraw = true;
			getDisplay().refresh();
		}
	}

	public void onMessage(String data) {
		UiResources.settings.stop();

		// A message equal to "A" is ignored and leaves the current graph as it is.
		if (!data.equals("A")) {
			ItemList rows = TextUtil.split(data, "#", false);

			if (graphData == null) {
				graphData = new MenuList();
			}

			needsRedraw = true;
			totalValue = 0;
			// Row 0 is the x-axis maximum and row 1 the unit count; from row 2 on, each entry is
			// one series that parseGraphData reads.
			maxValue = Integer.parseInt(rows.get(0).toString());
			graphData.count = Integer.parseInt(rows.get(1).toString());
			graphData.items = parseGraphData(rows);

			UiResources.getGraphScreen().setDisplay(UiResources.gameCanvas);
			UiResources.getGraphScreen().onDataParsed(rows);
			UiResources.gameCanvas.showScreen(UiResources.getGraphScreen(), 0, UiResources.getLogoBackground().getHeight());
		}
	}

	/**
	 * Draws a cumulative worm: each row adds its score to a running total and a line segment joins
	 * the totals. The first call paints the background, axis and y labels and sets scaleFactor;
	 * the second call reuses them, draws in other colours and skips the labels.
	 */
	protected void drawBarGraph(Graphics g, Menu menu, int yTop, int yBottom) {
		int xLeft = 20;
		int xRight = this.getAreaWidth() - 2;
		previousY = yBottom;

		if (!secondInnings) {
			if (totalValue == 0) {
				// The total is taken from the series passed on the first call only, so the second
				// series is drawn on the first one's scale.
				for (int row = 0; row < menu.grid.length / 2; row++)
					totalValue += Integer.parseInt(menu.grid[row][0]);
			}

			g.setColor(0xd3d3d3);
			g.fillRect(xLeft + 1, yTop, xRight - (xLeft + 1), yBottom - yTop);
			g.setColor(0x0);
			g.drawLine(xLeft, yTop, xLeft, yBottom);
		}

		int legendY = yTop - 15;
		int step;

		// The legend squares and key text shift left for the second series so that both legends
		// stay visible.
		if (secondInnings) {
			step = this.getAreaWidth() - 100;
			g.setColor(0xff0000);
			g.fillRect(step, legendY, 10, 10);
			g.setColor(0x00ff);
			g.fillRect(step + 10, legendY, 10, 10);
			step = this.getAreaWidth() - 75;
		} else {
			step = this.getAreaWidth() - 50;
			g.setColor(0xffff00);
			g.fillRect(step, legendY, 10, 10);
			g.setColor(0xff00);
			g.fillRect(step + 10, legendY, 10, 10);
			step = this.getAreaWidth() - 25;
		}
		TextUtil.drawText(menu.iconKey, step, legendY, g);

		int yLabels = 4;
		// Scaled by 100 to keep two digits of precision; for example, width 240 gives xRight 238,
		// and with maxValue 20 the result is 218*100/20 = 1090, so each row advances 10 pixels.
		int xStep = ((xRight - xLeft) * 100) / maxValue;

		if (plotHeight == 0) {
			plotHeight = yBottom - yTop;
		}

		// Label interval: a total of 150 gives 150/4+1 = 38, so the labels read 0, 38, 76, 114 and
		// 152, and the top label always exceeds the total.
		step = (totalValue / yLabels) + 1;

		if (!secondInnings) {
			// Pixels per unit times 100: a plot height of 200 gives 20000/152 = 131, and then
			// yStep = 38*131/100 = 49 pixels between grid lines.
			scaleFactor = (plotHeight * 100) / (step * yLabels);
			int yStep = (step * scaleFactor) / 100;
			int label = 0;
			// yPos and yOffset both start 20 above yBottom, so the first grid line lies on yBottom
			// and each later one is yStep higher.
			int yPos = yBottom + 20;
			int yOffset = 20;

			for (int i = 0; i <= yLabels; i++) {
				g.setColor(0x0);
				g.drawLine(xRight, yPos - yOffset, xLeft, yPos - yOffset);
				TextUtil.drawText(Integer.toString(label), 1, (yPos - yOffset) - 8, g);
				yOffset += yStep;
				label += step;
			}
		}

		int xPos = 20;
		previousX = 20;
		int accumulated = 0;
		int scoreValue;
		int wicketValue;

		// grid has twice as many rows as pairs (see parseGraphData), so only the first half holds
		// data.
		for (int row = 0; row < menu.grid.length / 2; row++) {
			String sv = menu.grid[row][0];
			String wv = menu.grid[row][1];
			scoreValue = Integer.parseInt(sv);
			wicketValue = 0;
			if (!wv.equals("0")) {
				wicketValue = Integer.parseInt(wv);
			}
			accumulated += scoreValue;

			if (secondInnings) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0xffff00);
			}

			currentX = previousX + xStep / 100;
			currentY = 0;
			// yBottom minus the running total in pixels, so the line climbs as runs accumulate.
			currentY = yBottom - ((accumulated * scaleFactor) / 100);

			g.drawLine(previousX, previousY, currentX, currentY);
			previousX = currentX;
			previousY = currentY;

			if (secondInnings) {
				g.setColor(0xff);
			} else {
				g.setColor(0xff00);
			}

			// One 5-pixel dot per wicket, stacked upward from the line's new point.
			for (int ball = 0; ball < wicketValue; ball++) {
				g.fillArc(currentX, currentY - 5, 5, 5, 0, 360);
				currentY -= 5;
			}

			// Every tenth row gets an x tick and its number, on the first series only.
			if ((row + 1) % 10 == 0) {
				if (!secondInnings) {
					g.setColor(0x0);
					g.fillRect(currentX, this.getAreaHeight() - 23, 3, 3);
					TextUtil.drawText(Integer.toString(row + 1), currentX - 5, this.getAreaHeight() - 10, g);
				}
			}
		}

		// Marks that the next call on this pass draws the overlay; getImage clears it before each
		// redraw.
		secondInnings = true;
	}

	/**
	 * Draws one 8-pixel bar per row from scrollOffset to lastVisibleIndex, with height score times
	 * the pixels per unit, and wicket dots over each bar.
	 */
	protected void drawLineGraph(Graphics g, Menu menu, int yTop, int yBottom) {
		// Number of 8-pixel bars that fit beside the axis; the window spans this many rows plus
		// one.
		int visibleStep = (this.getAreaWidth() - 35) / 8;

		if (scrollOffset == 0) {
			lastVisibleIndex = scrollOffset + visibleStep;
		}

		// Clamps the window to the last data pair, so a short series does not index past the
		// filled half of grid.
		if (lastVisibleIndex > (menu.grid.length / 2) - 1) {
			lastVisibleIndex = (menu.grid.length / 2) - 1;
		}

		int padding = 18;

		g.setColor(0xd3d3d3);
		g.fillRect(padding + 1, yTop, this.getAreaWidth() - (padding + 4), yBottom - yTop);
		g.setColor(0x0);
		g.drawLine(padding, yTop, padding, yBottom + (20) - padding);

		TextUtil.drawText(menu.caption, this.getAreaWidth() - 30, yTop - 10, g);

		int plotArea = yBottom - yTop;
		int range;

		// A zero count falls back to 12 and is then rounded up to a multiple of 3 so the four
		// labels are evenly spaced. For example, 10 becomes 12, and a 180-pixel plot gives 15
		// pixels per unit. The rounded value is stored back in graphData.
		graphData.count = graphData.count == 0 ? 12 : graphData.count;
		int yOffset = graphData.count % 3;

		if (yOffset != 0) {
			graphData.count = graphData.count + (3 - yOffset);
			yOffset = plotArea / graphData.count;
		} else {
			yOffset = (yBottom - yTop) / graphData.count;
		}

		range = graphData.count / 3;
		// Pixels between label lines: with count 12, range is 4 and the scale is 60, so the labels
		// read 0, 4, 8 and 12.
		int scale = range * yOffset;
		int label = 0;
		int xPos = 18;
		int yPos = 20;

		for (int i = 0; i < 4; i++) {
			g.drawLine(this.getAreaWidth() - 2, (yBottom + padding) - yPos, padding, (yBottom + padding) - yPos);
			TextUtil.drawText(Integer.toString(label), 4, (yBottom + padding) - yPos - 8, g);
			yPos += scale;
			label += range;
		}

		xPos = padding;

		String scoreStr;
		String wicketStr;
		int scoreValue;
		int wicketValue;

		for (int row = scrollOffset; row <= lastVisibleIndex; row++) {
			scoreStr = menu.grid[row][0];
			wicketStr = menu.grid[row][1];

			scoreValue = Integer.parseInt(scoreStr);
			wicketValue = 0;
			if (!wicketStr.equals("0")) {
				wicketValue = Integer.parseInt(wicketStr);
			}

			if ((row + 1) % 2 == 0) {
				g.setColor(0x32cd32);
			} else {
				g.setColor(0xff0000);
			}

			// The clip cuts bars taller than the plot at its top edge and is widened to the full
			// area again after drawing.
			g.setClip(padding + 1, yTop, this.getAreaWidth() - (padding + 4), yBottom - yTop);
			g.fillRect(xPos, yBottom - scoreValue * yOffset, 8, scoreValue * yOffset);
			g.setColor(0x0);
			g.drawRect(xPos, yBottom - scoreValue * yOffset, 8, scoreValue * yOffset);
			g.setClip(0, 0, this.getAreaWidth(), this.getAreaHeight());

			if ((row + 1) % 10 == 0) {
				g.fillRect(xPos, yBottom, 8, 3);
				TextUtil.drawText(Integer.toString(row + 1), xPos, yBottom + 2, g);
			}

			int barStart = (xPos + 8) - 8;
			g.setColor(0xff);
			int dotY = yBottom - 6;
			// Wicket dots sit 8 pixels apart, moving up from just above the baseline.
			for (int ball = 0; ball < wicketValue; ball++) {
				g.fillArc(barStart + 2, dotY, 5, 5, 0, 360);
				dotY -= 8;
			}

			xPos += 8;
		}

		// Resets the window end from scrollOffset, undoing the clamp above, so a later panel or
		// pass clamps again against its own data.
		lastVisibleIndex = scrollOffset + visibleStep;
	}

	/*
	 * Layout / helper methods
	 */
	public int getAreaHeight() {
		// The drawable height is the display minus the logo banner and the command bar.
		return getDisplay().getHeight() - UiResources.getLogoBackground().getHeight() - UiResources.getCommandBar().getHeight();
	}

	/**
	 * Each entry splits on '@'. The last two items are the legend key and caption, and the rest
	 * are score/wicket pairs. For example, "3@0@5@1@k@c" gives pairs [3,0] and [5,1]. Grid is
	 * sized to the item count, so here it has 4 rows, of which only 2 are filled.
	 */
	private Menu[] parseGraphData(ItemList parsedData) {
		Menu[] list = new Menu[parsedData.size() - 2];
		int idx = 0;
		for (int i = 2; i < parsedData.size(); i++) {
			Menu mi = new Menu();
			ItemList rowData = TextUtil.split(parsedData.get(i).toString(), "@", false);

			mi.iconKey = rowData.get(rowData.size() - 2).toString();
			mi.caption = rowData.get(rowData.size() - 1).toString();

			mi.grid = new String[rowData.size() - 2][2];
			int gridRow = 0;
			int item = 0;

			// Values come in score/wicket pairs
			while (item < rowData.size() - 2) {
				mi.grid[gridRow][0] = rowData.get(item++).toString();
				mi.grid[gridRow++][1] = rowData.get(item++).toString();
			}

			list[idx++] = mi;
		}
		return list;
	}

	protected String getTitle() {
		return battingMode ? "Batting Graph" : "Bowling Graph";
	}

	public int getAreaWidth() {
		return getDisplay().getWidth();
	}

	public void onDataParsed(ItemList parsedData) {
	}

	/*
	 * Input / timer handling
	 */
	protected void handleKey(int action) {
		// Remembered so onShown can replay the last key.
		lastKeyCode = action;

		// A cancelled Timer cannot be scheduled again, so a new task and timer are made whenever
		// the release handler has discarded them.
		if (refreshTask == null) {
			refreshTask = new RefreshTask(this);
			refreshTimer = new Timer();
		}

		if (UiResources.gameCanvas.dialogOpen || UiResources.getInfoHolder().visible) {
			return;
		}

		switch (getDisplay().getGameAction(action)) {
		case Canvas.LEFT:
			if (scrollOffset > 0) {
				scrollOffset -= 1;
				lastVisibleIndex -= 1;
				needsRedraw = true;
				getDisplay().refresh();
			}
			break;
		case Canvas.RIGHT:
			// Scrolling right stops once the window end reaches visibleCount - 1.
			if (lastVisibleIndex < visibleCount - 1) {
				scrollOffset += 1;
				lastVisibleIndex += 1;
				needsRedraw = true;
				getDisplay().refresh();
			}
			break;
		}
	}

	protected void onKeyReleased(int keyCode) {
		if (!timerRunning) {
			return;
		}
		if (refreshTimer != null) {
			// Cancels the repeat timer and drops both objects, so the next key press creates fresh
			// ones.
			refreshTimer.cancel();
			refreshTimer = null;
			refreshTask = null;
			timerRunning = false;
		}
	}

	protected void onKeyRepeated(int keyCode) {
		if (timerRunning) {
			return;
		}
		if (refreshTimer != null) {
			// Runs the task after 200 ms and then every 100 ms while the key is held; timerRunning
			// stops it being scheduled twice.
			refreshTimer.schedule(refreshTask, 200L, 100L);
			timerRunning = true;
		}
	}

	/*
	 * Render / utils
	 */
	protected Image getImage() {
		// Returns the last rendered image unchanged until something sets needsRedraw.
		if (!needsRedraw) {
			return this.cachedImage;
		}

		needsRedraw = false;

		if (cachedImage == null) {
			cachedImage = Image.createImage(getAreaWidth(), getAreaHeight());
			bufferGraphics = cachedImage.getGraphics();
		}

		if (graphData == null) {
			graphData = new MenuList();
		}

		// Cleared so drawBarGraph treats its first call on this pass as the first series.
		secondInnings = false;

		int yOffset = 0;
		int descent = 0;

		BitmapFont.current = UiResources.textMeasure;
		BitmapFont.current.setRow(1);
		bufferGraphics.setColor(UiResources.getBackgroundColor());
		bufferGraphics.fillRect(0, 0, getAreaWidth(), getAreaHeight());

		if (battingMode) {
			yOffset = 20;
			descent = this.getAreaHeight() - yOffset;
			previousY = descent;
			drawBarGraph(bufferGraphics, graphData.items[0], yOffset, descent);
			// A second series is overlaid on the same axes as the first.
			if (graphData.items.length == 2) {
				drawBarGraph(bufferGraphics, graphData.items[1], yOffset, descent);
			}
		} else {
			if (graphData.items.length == 1) {
				yOffset = 20;
				descent = this.getAreaHeight() - yOffset;
				drawLineGraph(bufferGraphics, graphData.items[0], yOffset, descent);
			} else if (graphData.items.length == 2) {
				// lastVisibleIndex is shared by both panels, so it is clamped to each series' pair
				// count before that panel draws. A panel is skipped when the index still exceeds
				// its data.
				if (lastVisibleIndex < visibleCount) {
					if (lastVisibleIndex >= graphData.items[0].grid.length / 2) {
						lastVisibleIndex = graphData.items[0].grid.length / 2 - 1;
					}
				}
				if (lastVisibleIndex < graphData.items[0].grid.length / 2) {
					yOffset = 10;
					descent = (this.getAreaHeight() - 20 ) / 2;
					drawLineGraph(bufferGraphics, graphData.items[0], yOffset, descent);
				}

				if (lastVisibleIndex < visibleCount) {
					if (lastVisibleIndex >= graphData.items[1].grid.length / 2) {
						lastVisibleIndex = graphData.items[1].grid.length / 2 - 1;
					}
				}
				if (lastVisibleIndex < graphData.items[1].grid.length / 2) {
					// The bottom panel begins 15 pixels below the top panel's base and ends 15
					// pixels above the area's bottom.
					yOffset = (this.getAreaHeight() - 20 ) / 2 + 15;
					descent = this.getAreaHeight() - 15;
					drawLineGraph(bufferGraphics, graphData.items[1], yOffset, descent);
				}
			}
		}
		return this.cachedImage;
	}

	public void onShown() {
		// Replays the last key so the screen shows the state that key produced; a zero code
		// matches neither LEFT nor RIGHT.
		handleKey(lastKeyCode);
	}

	public void goBack() {
		UiResources.gameCanvas.setCommands(null, UiResources.backCmd, true);
	}

}
