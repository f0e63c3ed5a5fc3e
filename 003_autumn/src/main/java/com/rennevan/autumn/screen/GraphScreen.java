/*
 * Draws batting or bowling graphs for a match into an off-screen image the size of the content
 * area, and hands that image to the canvas. onResponse splits a '#'-separated server reply into a
 * maximum, a count and one or two ListData series, then switches to the graph screen. getBody
 * redraws only when needsRepaint is set: it draws cumulative line graphs when the static batting
 * flag is true and scrollable bar graphs otherwise. Left and right keys move scrollOffset and
 * visibleEnd to pan the bars. A java.util.Timer is created on key press, scheduled on key repeat
 * and cancelled on release.
 */
package com.rennevan.autumn.screen;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Group;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.model.ListData;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.RefreshTask;
import com.rennevan.autumn.ui.TextUtil;

public class GraphScreen extends BaseScreen
implements Listener
{
	/**
	 * Static, so every instance shares this one flag; it picks line or bar drawing in getBody and
	 * sets the title.
	 */
	public static boolean batting = false;
	private Image graphImage;
	private Graphics graphBuffer;
	public ServerRequestThread listener;
	/**
	 * Plot height in pixels, taken on the first line-graph draw; nothing in this class sets it
	 * back to zero, so it keeps that first height.
	 */
	private int barHeightUnit;
	/**
	 * Sum of column 0 of the first batting series, computed only while zero and never reset in
	 * this class; it sets the line graph's vertical scale.
	 */
	private int totalValue;
	/**
	 * Index of the last bar in view; drawBarGraph leaves it at scrollOffset plus the number of
	 * bars that fit, and the right key stops once it reaches maxVisible - 1.
	 */
	private int visibleEnd;
	/**
	 * Last key pressed, replayed by refresh().
	 */
	private int keyCode = 0;
	private int pointX;
	private int lastX;
	private int pointY;
	private int lastY;
	/**
	 * Line-graph pixels per value unit, times 100.
	 */
	private int scaleFactor;
	private int scrollOffset;
	/**
	 * Item count along the line graph's x axis, from field 0 of the reply; it divides the width,
	 * so a zero makes drawLineGraph throw ArithmeticException.
	 */
	private int maxValue;
	private int maxVisible;
	/**
	 * False while the first series is drawn; after that first call, the second skips the
	 * background, axes and x labels and uses red and blue instead of yellow and green.
	 */
	private boolean drawnOnce;
	private boolean needsRepaint;
	private boolean timerRunning = false;
	private RefreshTask repaintTask;
	private Group graphData;
	private Timer repaintTimer;

	public GraphScreen()
	{
		this.drawnOnce = false;
		this.scrollOffset = 0;
		this.visibleEnd = 0;
		this.maxVisible = 50;
		this.scaleFactor = 0;
		this.barHeightUnit = 0;
		this.totalValue = 0;
		this.pointY = 0;
		this.lastY = 0;
		this.pointX = 0;
		this.lastX = 0;
		this.listener = null;
		this.graphImage = null;
		this.graphBuffer = null;
		this.graphData = null;
		this.repaintTask = null;
		this.repaintTimer = null;
		this.needsRepaint = true;
	}

	/**
	 * Drops the image, its Graphics and the parsed data, and sets needsRepaint so the next getBody
	 * recreates the buffer and replaces the null graphData with an empty Group.
	 */
	protected void releaseGraphResources()
	{
		this.graphImage = null;
		this.graphBuffer = null;
		this.graphData = null;
		this.repaintTask = null;
		this.repaintTimer = null;
		this.needsRepaint = true;
		Runtime.getRuntime().gc();
		System.gc();
	}

	protected void handleCommand(MenuCommand command) {
		// Back resets scrolling, flags the scorecard for redraw, requests it again for the
		// selected match and switches to it below the logo.
		if (command == AppResources.commandBack) {
			AppResources.getScoreCard().needsRedraw = true;
			this.scrollOffset = 0;
			AppResources.getScoreCard().messageShown = true;
			Requests.sendScorecard(AppResources.getScoreCard(), LiveMatchesScreen.selectedMatchId, 3000L);
			AppResources.screenCanvas.switchScreen(AppResources.getScoreCard(), 0, AppResources.logoImage().getHeight());
		} else if (command == AppResources.commandOk) {
			AppResources.screenCanvas.active = false;
			this.needsRepaint = true;
			getCanvas().refresh();
		}
	}

	public void onRowsLoaded(DataList data) {
	}

	public void onResponse(String response)
	{
		AppResources.screen.clear();
		// On a reply of exactly "A" only the clear call runs and the current graph data stays.
		if (!response.equals("A"))
		{
			// Field 0 is the x-axis maximum, field 1 the bar-graph count, and each later field is
			// one series in '@'-separated form.
			DataList data = TextUtil.split(response, "#", false);

			if (this.graphData == null) {
				this.graphData = new Group();
			}

			this.needsRepaint = true;
			this.maxValue = Integer.parseInt(data.elementAt(0).toString());
			this.graphData.count = Integer.parseInt(data.elementAt(1).toString());
			this.graphData.members = parseGraphData(data);
			AppResources.getGraph().onRowsLoaded(data);
			AppResources.screenCanvas.switchScreen(AppResources.getGraph(), 0, AppResources.logoImage().getHeight());
		}
	}

	/**
	 * Plots one series as a cumulative line starting at (20, yEnd). Call it with drawnOnce false
	 * for the first series: that call paints the background, the labelled y gridlines and every
	 * tenth x label, and a second call only adds its own line, dots and legend. Each point's
	 * height is the running total of column 0, and column 1 gives how many 5-pixel dots are
	 * stacked above the point.
	 */
	protected void drawLineGraph(Graphics g, ListData graphInfo, int yStart, int yEnd) {
		int left = 20; int right = getContentWidth() - 2;

		lastY = yEnd;

		if (!this.drawnOnce)
		{
			if (this.totalValue == 0) {
				for (int itemIndex = 0; itemIndex < graphInfo.table.length / 2; itemIndex++) {
					this.totalValue += Integer.parseInt(graphInfo.table[itemIndex][0]);
				}
			}

			g.setColor(13882323);
			g.fillRect(left + 1, yStart, right - (left + 1), yEnd - yStart);
			g.setColor(0);
			g.drawLine(left, yStart, left, yEnd);
		}
		int spare = 0;
		int labelY = yStart - 15; int labelX;
		if (this.drawnOnce) {
			labelX = getContentWidth() - 100;
			g.setColor(16711680);
			g.fillRect(labelX, labelY, 10, 10);
			g.setColor(255);
			g.fillRect(labelX + 10, labelY, 10, 10);
			labelX = getContentWidth() - 75;
		} else {
			labelX = getContentWidth() - 50;
			g.setColor(16776960);
			g.fillRect(labelX, labelY, 10, 10);
			g.setColor(65280);
			g.fillRect(labelX + 10, labelY, 10, 10);
			labelX = getContentWidth() - 25;
		}

		TextUtil.drawText(graphInfo.summary, labelX, labelY, g);

		int valueScale = 4; int spare5 = 0;
		// Horizontal step in hundredths of a pixel, truncated again at each point: with a 240-wide
		// canvas, right - left = 218 and maxValue 50 give 436, so points sit 4 pixels apart.
		int xValue = (right - left) * 100 / maxValue;
		if (this.barHeightUnit == 0) {
			this.barHeightUnit = (yEnd - yStart);
		}
		// Five gridlines are labelled 0, step, 2*step and so on, so the top label exceeds
		// totalValue. Example: height 200 and totalValue 150 give step 38 and scaleFactor 20000 /
		// 152 = 131, so the gridlines sit 49 pixels apart and are labelled 0 to 152.
		int step = this.totalValue / valueScale + 1;
		int spare9;
		int spare6;
		if (!this.drawnOnce) {
			this.scaleFactor = (this.barHeightUnit * 100 / (valueScale * step));
			spare6 = step * this.scaleFactor / 100;
			spare9 = 0;
			// start - spare5 begins at yEnd, so the lowest gridline is the baseline.
			int start = yEnd + 20; spare5 = 20;

			for (int labelIndex = 0; labelIndex <= valueScale; labelIndex++) {
				g.setColor(0);
				g.drawLine(right, start - spare5, left, start - spare5);
				TextUtil.drawText(Integer.toString(spare9), 1, start - spare5 - 8, g);
				spare5 += spare6;
				spare9 += step;
			}
		}

		spare5 = 20;
		this.lastX = 20;

		spare9 = 0;
		for (int index = 0; index < graphInfo.table.length / 2; index++) {
			String wicketText = graphInfo.table[index][0];
			String holedText = graphInfo.table[index][1];
			int wicketCount = Integer.parseInt(wicketText);
			int holedCount = 0;
			if (!holedText.equals("0")) {
				holedCount = Integer.parseInt(holedText);
			}
			spare9 += wicketCount;
			if (this.drawnOnce)
				g.setColor(16711680);
			else {
				g.setColor(16776960);
			}

			this.pointX = (this.lastX + xValue / 100);

			this.pointY = 0;

			// Running total times scaleFactor / 100, measured up from yEnd.
			this.pointY = (yEnd - spare9 * this.scaleFactor / 100);
			g.drawLine(this.lastX, this.lastY, this.pointX, this.pointY);
			this.lastX = this.pointX;
			this.lastY = this.pointY;

			if (this.drawnOnce)
				g.setColor(255);
			else {
				g.setColor(65280);
			}
			for (int dotIndex = 0; dotIndex < holedCount; dotIndex++) {
				g.fillArc(this.pointX, this.pointY - 5, 5, 5, 0, 360);
				this.pointY -= 5;
			}

			// Only the first series adds an x-axis tick and index label, at every tenth point.
			if (((index + 1) % 10 != 0) || (this.drawnOnce))
				continue;
			g.setColor(0);
			g.fillRect(this.pointX, getContentHeight() - 23, 3, 3);
			TextUtil.drawText(Integer.toString(index + 1), this.pointX - 5, getContentHeight() - 10, g);
		}

		this.drawnOnce = true;
	}

	/**
	 * Draws one series as 8-pixel-wide bars from x = 18 with four labelled gridlines, adding a
	 * blue dot per unit of column 1. Bars start at scrollOffset, and the clip hides any that pass
	 * the right edge.
	 */
	protected void drawBarGraph(Graphics g, ListData graphinfo, int startY, int endY)
	{
		// spare2 is how many 8-pixel bars fit beside the axis: a 240-wide canvas gives 205 / 8 =
		// 25.
		int spare2 = (getContentWidth() - 35) / 8; int lineY = 20;
		if (this.scrollOffset == 0) {
			this.visibleEnd = (this.scrollOffset + spare2);
		}
		// Every integer is either above n - 1 or below n, so this sets visibleEnd to the last
		// item; the loop then runs from scrollOffset to the end and the clip trims the rest.
		if ((this.visibleEnd > graphinfo.table.length / 2 - 1) || (this.visibleEnd < graphinfo.table.length / 2)) {
			this.visibleEnd = (graphinfo.table.length / 2 - 1);
		}
		int spare3 = 18;
		g.setColor(13882323);
		g.fillRect(spare3 + 1, startY, getContentWidth() - 22, endY - startY);
		g.setColor(0);
		g.drawLine(spare3, startY, spare3, endY + lineY - spare3);

		TextUtil.drawText(graphinfo.headerText, getContentWidth() - 30, startY - 10, g);

		int spare7 = 0;
		int yDiff = endY - startY;
		int spare8 = 0;
		// count is the y-axis maximum: zero becomes 12 and other values round up to a multiple of
		// 3, written back so later draws reuse it. Example: count 10 becomes 12, and on a
		// 180-pixel plot each unit is 15 pixels, with gridlines every 60 pixels labelled 0, 4, 8
		// and 12.
		if (this.graphData.count == 0) {
			this.graphData.count = 12;
		}
		int remainder = this.graphData.count % 3;
		if (remainder != 0) {
			this.graphData.count += 3 - remainder;
			spare8 = yDiff / this.graphData.count;
		}
		else {
			spare8 = (endY - startY) / this.graphData.count;
		}
		remainder = this.graphData.count / 3;

		int spare10 = remainder * spare8;
		int spare11 = 0;

		int tickY = spare3;
		int spare14 = lineY;

		for (int labelIndex = 0; labelIndex < 4; labelIndex++) {
			g.drawLine(getContentWidth() - 2, endY + tickY - spare14, spare3, endY + tickY - spare14);
			TextUtil.drawText(Integer.toString(spare11), 4, endY + tickY - spare14 - 8, g);
			spare14 += spare10;
			spare11 += remainder;
		}

		int spare15 = 18;
		for (int index = this.scrollOffset; index <= this.visibleEnd; index++) {
			String wicketText = graphinfo.table[index][0];
			String holedText = graphinfo.table[index][1];
			int wicketCount = Integer.parseInt(wicketText);
			int holedCount = 0;
			if (!holedText.equals("0")) {
				holedCount = Integer.parseInt(holedText);
			}
			// Even positions are green and odd ones red, so neighbouring bars differ.
			if ((index + 1) % 2 == 0)
				g.setColor(3329330);
			else {
				g.setColor(16711680);
			}
			// Clips to the plot so tall bars can't draw over the labels; the full clip is restored
			// below for the index label under the axis.
			g.setClip(spare3 + 1, startY, getContentWidth() - 22, endY - startY);

			g.fillRect(spare15, endY - wicketCount * spare8, 8, wicketCount * spare8);
			g.setColor(0);
			g.drawRect(spare15, endY - wicketCount * spare8, 8, wicketCount * spare8);
			g.setColor(255);

			int dotY = endY - 6;
			for (int dotIndex = 0; dotIndex < holedCount; dotIndex++) {
				g.fillArc(spare15 + 2, dotY, 5, 5, 0, 360);
				dotY -= 8;
			}

			g.setClip(0, 0, getContentWidth(), getContentHeight());
			if ((index + 1) % 10 == 0) {
				TextUtil.drawText(Integer.toString(index + 1), spare15, endY + 4, g);
			}
			spare15 += 8;
		}
		// Restores the window end after the full-range draw; onKeyPressed and getBody compare
		// against this value.
		this.visibleEnd = (this.scrollOffset + spare2);
	}

	public int getContentHeight() {
		// Canvas height less the logo and command bar.
		return getCanvas().getHeight() - AppResources.logoImage().getHeight() - AppResources.commandBarImage().getHeight();
	}

	/**
	 * Turns each series field after the first two into a ListData. A field with k values before
	 * its summary and header gets a k-row table, but only the first k/2 rows are filled, one
	 * (column 0, column 1) pair each; that is why callers count items as table.length / 2.
	 */
	private ListData[] parseGraphData(DataList graphdata)
	{
		ListData[] graphs = new ListData[graphdata.size() - 2]; int j = 0;
		for (int i = 2; i < graphdata.size(); i++) {
			ListData info = new ListData();
			DataList data = TextUtil.split(graphdata.elementAt(i).toString(), "@", false);
			// the last two fields are the summary and the header, the rest are value pairs
			info.summary = data.elementAt(data.size() - 2).toString();
			info.headerText = data.elementAt(data.size() - 1).toString();
			info.table = new String[data.size() - 2][2];
			int row = 0; int start = 0;
			while (start < data.size() - 2) {
				info.table[row][0] = data.elementAt(start++).toString();
				info.table[(row++)][1] = data.elementAt(start++).toString();
			}

			graphs[(j++)] = info;
		}

		return graphs;
	}

	protected String getTitle() {
		if (batting) {
			return "Batting Graph";
		}
		return "Bowling Graph";
	}

	public int getContentWidth() {
		return getCanvas().getWidth();
	}

	/**
	 * Creates the repeat task and its timer on first use, for onKeyRepeated. Keys are ignored
	 * while a message or the session overlay is shown. Action 2 (LEFT in MIDP Canvas numbering)
	 * scrolls back one bar while scrollOffset is positive. Action 5 (RIGHT) scrolls forward until
	 * visibleEnd reaches maxVisible - 1, and any other action does nothing.
	 */
	protected void onKeyPressed(int keyCode) {
		this.keyCode = keyCode;
		if (this.repaintTask == null) {
			this.repaintTask = new RefreshTask(this);
			this.repaintTimer = new Timer();
		}
		if ((!AppResources.screenCanvas.active) && (!AppResources.getSession().visible))
			switch (getCanvas().getGameAction(keyCode))
			{
			case 2:
				if (this.scrollOffset > 0)
				{
					this.scrollOffset -= 1;
					this.visibleEnd -= 1;
					this.needsRepaint = true;
					getCanvas().refresh();
				}
				break;
			case 5:
				if (this.visibleEnd < this.maxVisible - 1)
				{
					this.scrollOffset += 1;
					this.visibleEnd += 1;
					this.needsRepaint = true;
					getCanvas().refresh();
				}
				break;
			case 1:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8: }
	}

	protected void onKeyReleased(int keyCode)
	{
		// A cancelled java.util.Timer can't be scheduled again, so the timer and task are dropped
		// and the next press builds new ones.
		if ((this.timerRunning) && (this.repaintTimer != null)) {
			this.repaintTimer.cancel();
			this.repaintTimer = null;
			this.repaintTask = null;
			this.timerRunning = false;
		}
	}

	protected void onKeyRepeated(int keyCode) {
		// The first repeat starts the task after 200 ms and then every 100 ms; timerRunning stops
		// later repeats from scheduling the same TimerTask twice, which Timer rejects.
		if ((!this.timerRunning) && (this.repaintTimer != null)) {
			this.repaintTimer.schedule(this.repaintTask, 200L, 100L);
			this.timerRunning = true;
		}
	}

	protected Image getBody() {
		// The image is rebuilt only when needsRepaint is set; otherwise the previous image is
		// returned unchanged.
		if (this.needsRepaint) {
			this.needsRepaint = false;
			if (this.graphImage == null) {
				this.graphImage = Image.createImage(getContentWidth(), getContentHeight());
				this.graphBuffer = this.graphImage.getGraphics();
			}
			if (this.graphData == null) {
				this.graphData = new Group();
			}
			int startX = 0; int startY = 0;
			// Reset so the first series draws the background and axes.
			this.drawnOnce = false;
			FontHolder.current = AppResources.textMeasure;
			FontHolder.current.setStyle(1);
			this.graphBuffer.setColor(AppResources.backgroundColor());
			this.graphBuffer.fillRect(0, 0, getContentWidth(), getContentHeight());
			if (batting) {
				startY = 20;
				int bottom = getContentHeight() - startY;
				// Both line series start from the baseline at the left axis.
				this.lastY = bottom;
				drawLineGraph(this.graphBuffer, this.graphData.members[0], startY, bottom);
				if (this.graphData.members.length == 2)
					drawLineGraph(this.graphBuffer, this.graphData.members[1], startY, bottom);
			} else {
				int startY1;
				if (this.graphData.members.length == 1) {
					startY1 = 20; int endY1 = getContentHeight() - startY1;
					drawBarGraph(this.graphBuffer, this.graphData.members[0], startY1, endY1);
				} else if (this.graphData.members.length == 2) {
					// With two bowling series, the top half shows one and the bottom half the
					// other. visibleEnd is clamped to a series' last index when it is at or past
					// that series' length but below maxVisible, and the series is drawn only if
					// visibleEnd then falls inside it. drawBarGraph resets visibleEnd, so the
					// second series is checked against that reset value.
					if ((this.visibleEnd < this.maxVisible) && (this.visibleEnd >= this.graphData.members[0].table.length / 2)) {
						this.visibleEnd = (this.graphData.members[0].table.length / 2 - 1);
					}
					if (this.visibleEnd < this.graphData.members[0].table.length / 2) {
						startY1 = 10; int endY1 = (getContentHeight() - 20) / 2;
						drawBarGraph(this.graphBuffer, this.graphData.members[0], startY1, endY1);
					}
					if ((this.visibleEnd < this.maxVisible) && (this.visibleEnd >= this.graphData.members[1].table.length / 2)) {
						this.visibleEnd = (this.graphData.members[1].table.length / 2 - 1);
					}
					if (this.visibleEnd < this.graphData.members[1].table.length / 2) {
						startY1 = (getContentHeight() - 20) / 2 + 15; int endY1 = getContentHeight() - 15;
						drawBarGraph(this.graphBuffer, this.graphData.members[1], startY1, endY1);
					}
				}
			}
		}
		return this.graphImage;
	}

	public void refresh() {
		// Replays the last key through onKeyPressed, so each call repeats the same scroll step.
		onKeyPressed(this.keyCode);
	}

	public void afterPaint() {
		AppResources.screenCanvas.setSoftKeys(null, AppResources.commandBack, true);
	}

	/**
	 * Keeps the request that was just started.
	 */
	public void onRequest(ServerRequestThread justStartedRequest) {
		this.listener = justStartedRequest;
	}
}
