/*
 * Shows the reply to a tournament request as either a match list or a detail view. onResponse
 * splits the server reply, keeps the match list through setData and stores either a plain result
 * text or a parsed points table. buildImage repaints an offscreen buffer only while dirty is set,
 * and chooses the view from the static showDetail flag and TournamentListScreen.selectedValue. The
 * list and detail rows are built lazily on the first draw, and each build replaces the paginator
 * that key handling reads for selection and scrolling. A key press prepares a Timer and
 * RefreshTask, and once startScrolling schedules them, onTick replays the last key until key
 * release cancels the timer.
 */
package com.rennevan.autumn.screens;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.ListBox;
import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.Paginator;
import com.rennevan.autumn.util.RefreshTask;
import com.rennevan.autumn.util.ScrollBar;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MatchItem;
import com.rennevan.autumn.storage.MessageListener;
import com.rennevan.autumn.storage.ResultGroup;

public class ResultsScreen extends AbstractScreen implements MessageListener{

	private RequestThread activeMenu;
	private String resultText;
	private boolean dirty;
	private ResultGroup currentGroup;
	private MatchItem currentRow;
	/**
	 * Static, so the view choice is shared by every instance: false draws the match list and true
	 * draws the result text or points table.
	 */
	public static boolean showDetail = false;
	/**
	 * Static guard that keeps startScrolling from scheduling the task twice; onKeyReleased clears
	 * it.
	 */
	public static boolean timerRunning = false;
	private Paginator paginator;
	/**
	 * One MatchItem per match, built from data by buildRows; setting it to null makes the next
	 * draw rebuild it and its paginator.
	 */
	private Vector rows;
	/**
	 * Mixed sequence that drawDetail walks in order: a "1"-prefixed group title, a bare "2"
	 * marking the column header, then that group's MatchItem rows.
	 */
	private Vector detailRows;
	/**
	 * Holds the scroll offset set by key handling, but is also used as the running y position
	 * while drawing; buildImage saves and restores it around drawing.
	 */
	private int scrollY;
	/**
	 * Negative when a full page of rows is taller than the content area, and zero or positive when
	 * the page fits.
	 */
	private int maxScroll;
	private Image buffer = null;
	private MatchData groupData;
	private ScrollBar scrollBar = null;
	private ListBox touchArea;
	private RefreshTask refreshTask;
	private Timer timer;
	/* data fed from caller */
	private MatchData data;
	private MatchData groups;
	/** The cursor image. */
	private Image cursorImage = null;
	/** Tracks the selected match. */
	private int selectedIndex;
	/** Height of each detail row. */
	private int rowHeight;
	private int keyCode;
	
	public ResultsScreen() {
		rows = null;
		data=null;
		/* initialize paginator */
		paginator = null;
		/* initialize scroll offset */
		scrollY = 0;
		selectedIndex = 0;
		rowHeight = 18;
		refreshTask=null;
		timer=null;
		activeMenu=null;
		groupData=null;
		detailRows=null;
		groups=null;
		currentGroup=null;
		currentRow=null;

		/* initialize the flag that tells if screen needs refreshing */
		dirty = true;
		resultText = "";
		
		/* build cursor image */
		cursorImage =  AppResources.tileImageHorizontally(
				GameCanvas.screenWidth - 10, AppResources.getMenuBackground2());

	}

	protected void onExit() {
	}

	protected void onEvent(final Caption cmd) {
		/* back key - go back to the main screen */
		if (cmd == AppResources.backCommand) {
			/* release memory for scrollbar */
			scrollBar = null;
			// Removes registered touch areas, such as the summary ListBox added by drawRows, so
			// they do not stay active on the next screen.
			AppResources.network.clear();
			/* set main screen to be redrawn */
			AppResources.getTournamentListScreen().needsRedraw = true;
			/* mark this screen to be redrawn */
			dirty = true;
			/* stop the pending request thread, if any */
			if (activeMenu != null) {
				// The request thread is stopped only by clearing its running flag; dropping the
				// reference keeps a later back press from touching it again.
				activeMenu.running = false;
				activeMenu = null;
				onExit();
			}
			AppResources.canvas.showScreen(AppResources.getTournamentListScreen(), 0,
					AppResources.getLogoBanner().getHeight());
		}
	}

	/**
	 * Expects a reply of the form "matches~extra", where the matches are "#"-separated and extra
	 * is either a result text (selectedValue 0) or a points table for parseData. The reply must
	 * contain at least one "~", because part 1 is read unconditionally.
	 */
	public void onResponse(final String aResult) {
		AppResources.network.clear();
		/* reset whatever old data there has been, to free memory */
		if (rows != null) {
			rows = null;
		}
		dirty = true;
		// A new reply always opens on the match list, and the cleared detailRows forces the detail
		// view to be rebuilt from the new groups.
		showDetail = false; detailRows = null;
		/* parse reply data */
		/* data is separated by "~" - we need 2 parts */
		final MatchData rows1 = TextUtil.split(aResult, "~", false);
		if (TournamentListScreen.selectedValue == 0) {
			/* keep just the result text */
			setResultText((rows1.get(1).toString()));
		} else {
			parseData(rows1.get(1).toString());
		}
		/* split the list into rows & columns */
		final MatchData rows2 = TextUtil.split(rows1.get(0)
				.toString(), "#", false);
		/* display the retrieved table */
		(AppResources.getResultsScreen()).setOwner(AppResources.canvas);
		(AppResources.getResultsScreen()).setData(rows2);
		AppResources.canvas.showScreen(AppResources.getResultsScreen(), 0,
				AppResources.getLogoBanner().getHeight());
	}

	/**
	 * Area left between the logo banner and the command bar; the buffer image and the page sizes
	 * are all sized from it.
	 */
	public int getContentHeight() {
		return AppResources.canvas.getHeight()
				- AppResources.getLogoBanner().getHeight()
				- AppResources.getCommandBarImage().getHeight();
	}

	protected String getTitle() {
		return "Results";
	}

	public int getContentWidth() {
		return AppResources.canvas.getWidth();
	}

	protected void onKeyPressed(int aKey) {
		this.keyCode = aKey;		
		// A java.util.Timer cannot schedule again once cancelled, so the first press after each
		// release creates a new timer and task.
		if (refreshTask == null) {
			refreshTask = new RefreshTask(this);
			timer = new Timer();
		}
		/* only allow scrolling if there is no messagebox displayed */
		if (!AppResources.canvas.inMessageMode && !AppResources.getEventQueue().busy ) {

			/* scroll offset used when the page runs past the screen */
			if (paginator != null) {
				// For example, a 200-pixel content area, a page of 10 rows and a 20-pixel cursor
				// row give 200 - 10 * 25 = -50.
				maxScroll = this.getContentHeight() - paginator.pageSize
						* (AppResources.getMenuBackground2Height() + 5);
			}

			final int i = (AppResources.canvas).getGameAction(aKey);

			switch (i) {
			case Canvas.UP:
				/* select the previous item in this list, if any */
				if ((paginator != null) && (selectedIndex > 0)) {
					selectedIndex--;
					// Keeps the shifted offset while the selection stays below the first visible
					// row, and returns to the top once it reaches it.
					if (selectedIndex > paginator.first
							&& paginator.scrollable) {
						/* keep the list scrolled */
						scrollY = maxScroll;
					} else {
						/* reset scroll back to the beginning */
						scrollY = 0;
					}

					// The page window moves up only when the selection leaves it at the top.
					if (selectedIndex < paginator.first) {
						paginator.scrollUp();
					}
					dirty = true;
					/* force repaint with the selected item up */
					this.getOwner().refresh();
				}
				break;
			case Canvas.DOWN:
				/* select the next item in this list, if any */
				if ((paginator != null)
						&& (selectedIndex < paginator.count - 1)) {
					selectedIndex++;
					// Reaching the next-to-last visible row applies maxScroll only when the page
					// overflows the screen; the window itself moves only once the selection
					// reaches paginator.end.
					if (selectedIndex >= paginator.end - 1
							&& paginator.scrollable) {
						/* scroll only if the page runs past the screen */
						if (maxScroll < 0) {
							scrollY = maxScroll;
						} else {
							scrollY = 0;
						}

						if (selectedIndex >= paginator.end) {
							paginator.scrollDown();
						}
					}
					dirty = true;
					/* force repaint with the selected item down */
					this.getOwner().refresh();
				}
				break;
			case Canvas.LEFT:
				// Switches to the previous tab. Clearing paginator and rows makes the next
				// buildImage rebuild the list before drawing it.
				if(!AppResources.busy){
					AppResources.network.clear();
					scrollBar.selectPrevious();
					paginator = null;
					rows = null;
					showDetail = false;
					dirty = true;
					this.getOwner().refresh();
				}
				break;
			case Canvas.RIGHT:
				// Switches to the detail tab; the cleared detailRows and paginator are rebuilt on
				// the next draw by drawDetail or, for the text view, are not needed.
				if(!AppResources.busy){
					AppResources.network.clear();
					scrollBar.selectNext();
					paginator = null;
					detailRows = null;
					showDetail = true;
					paginator = null;
					dirty = true;
					this.getOwner().refresh();
				}
				break;
			default:
				break;
			}
		}
	}
	protected void onKeyReleased(int aKey) {	
		// Stops key repeat and drops the timer and task so that the next press builds fresh ones.
		if (timerRunning) {
			if (timer != null) {
				timer.cancel();
				timer = null;
				refreshTask = null;
				timerRunning = false;
			}
		}

	}
	protected void startScrolling(int direction) {
		if (timerRunning == false) {
			if (timer != null) {
				// The first repeat runs after 200 ms, then every 100 ms, with each tick calling
				// onTick on this screen.
				timer.schedule(refreshTask,200, 100);
				timerRunning = true;
			}
		}
	}
	protected void paint(Graphics g) {
	}

	/**
	 * Draw table in format home v away result
	 */
	private void drawRows(Graphics g, int offset) {
		// The rows are built lazily, which also creates the paginator used by the loop below.
		if (rows == null) {
			buildRows();
		}
		// Only the current page window from paginator.first to paginator.end is drawn, with
		// scrollY moving down one row at a time.
		for (int i = paginator.first; i < paginator.end; i++) {
			MatchItem m = (MatchItem) rows.elementAt(i);

			// The selected match is drawn on the cursor image in font row 0, with its summary
			// under the title line.
			if (i == selectedIndex) {
				BitmapFont.current = AppResources.fontSet;
				BitmapFont.current.setRow(0);

				g.drawImage(cursorImage, 2 + getFlags(), scrollY, 0);

				int drawY = scrollY + 2;
				TextUtil.drawString(m.title, getFlags() + 10, drawY, g);
				TextUtil.drawString(m.home + " v "
						+ m.away, (AppResources.canvas.getUnitSize() * 5),
						drawY, g);
				int alignX = 5;
				drawY += AppResources.fontSet.getGlyphHeight();
				drawY += 5;
				AppResources.network.clear();
				// The touch area uses canvas coordinates, so the logo banner height is added to
				// the buffer y position. The network is cleared first, so only the selected row's
				// summary is registered.
				touchArea = new ListBox(m.summary, alignX,
						drawY + AppResources.getLogoBanner().getHeight(), this.getContentWidth() - 3 * alignX, AppResources.labelFont.getGlyphHeight() +2 ,
						AppResources.labelFont, 0, (byte) 0);
				AppResources.network.add(
						touchArea);
				AppResources.network.refresh();
				// The selected row takes the cursor image height plus 5, which is taller than a
				// plain row.
				scrollY = scrollY + AppResources.getMenuBackground2Height() + 5;

			} else {
				BitmapFont.current = AppResources.fontSet;
				BitmapFont.current.setRow(1);

				TextUtil.drawString(m.title, getFlags() + 10, scrollY, g);

				TextUtil.drawString(m.home + " v "
						+ m.away, (AppResources.canvas.getUnitSize() * 5),
						scrollY, g);

				// Plain rows advance by one glyph height plus 5 pixels of spacing.
				scrollY += BitmapFont.current.getGlyphHeight() + 5;

			}

		}

	}

	private void drawDetail(Graphics g, int x, int width) {
		// Groups are flattened into detailRows on first use, which also replaces the paginator
		// with one sized for 18-pixel rows.
		if (detailRows == null) {
			buildDetailRows();
		}
		// The table starts at y 5 and ignores the starting y that buildImage sets.
		scrollY = 5;
		BitmapFont.current = AppResources.labelFont;
		BitmapFont.current.setRow(1);
		for (int i = paginator.first; i < paginator.end; i++) {
			if (detailRows.elementAt(i) instanceof MatchItem) {
				currentRow = (MatchItem) detailRows.elementAt(i);

				g.setColor(AppResources.getPixelColor(95, 8));
				g.fillRect(x, scrollY, width, rowHeight - 4);

				TextUtil.drawString(currentRow.team, 2, scrollY, g);

				/* draw the team's flag from the flag strip */
				g.drawRegion(AppResources.getMenuBackground0Image(),
						20 * AppResources
								.indexOfCountry(currentRow.team.toString()), 0,
						20, AppResources.getMenuBackground0Image().getHeight(), 0, 24,
						scrollY, 0);

				TextUtil.drawString(currentRow.played,
						(AppResources.canvas.getUnitSize() * 3) - 2, scrollY, g);

				TextUtil.drawString(currentRow.won,
						(AppResources.canvas.getUnitSize() * 4) - 4, scrollY,
						g);
				TextUtil.drawString(currentRow.lost,
						(AppResources.canvas.getUnitSize() * 5) - 6, scrollY, g);
				TextUtil.drawString(currentRow.tied,
						(AppResources.canvas.getUnitSize() * 6) - 8, scrollY,
						g);
				TextUtil.drawString(currentRow.points,
						(AppResources.canvas.getUnitSize() * 7) - 10,
						scrollY, g);
				TextUtil.drawString(currentRow.netRunRate,
						(AppResources.canvas.getUnitSize() * 8) - 2, scrollY, g);

				scrollY += rowHeight;
			} else if (detailRows.elementAt(i).toString().startsWith("1")) {

				String message = detailRows.elementAt(i).toString();
				// Drops the leading "1" marker so that only the group title is drawn.
				TextUtil.drawString(message.substring(1, message.length()), 5, scrollY,
						g);
				scrollY += rowHeight;
			} else if (detailRows.elementAt(i).toString().startsWith("2")) {

				// A "2" marker draws the column captions at the same x positions as the values in
				// the MatchItem branch.
				TextUtil.drawString("P", (AppResources.canvas.getUnitSize() * 3) - 2, scrollY, g);
				TextUtil.drawString("W", (AppResources.canvas.getUnitSize() * 4) - 4, scrollY, g);
				TextUtil.drawString("L", (AppResources.canvas.getUnitSize() * 5) - 6, scrollY, g);
				TextUtil.drawString("T", (AppResources.canvas.getUnitSize() * 6) - 8,
						scrollY, g);
				TextUtil.drawString("Pt", (AppResources.canvas.getUnitSize() * 7) - 10,
						scrollY, g);
				TextUtil.drawString("NR", (AppResources.canvas.getUnitSize() * 8) - 2,
						scrollY, g);
				scrollY += rowHeight;
			}

		}
	}

	/**
	 * Format result text.
	 */
	private void drawWrappedText(Graphics g, int x, int y, int width) {
		// Any text shorter than 5 characters, including an empty reply part, is treated as
		// missing.
		if (resultText == null || resultText.length() < 5) {
			resultText = "Result not available.";
		}

		String[] myStrings = TextUtil.wrapText(resultText, AppResources.labelFont, width);
		BitmapFont.current = AppResources.labelFont;
		BitmapFont.current.setRow(1);
		for (int i = 0; i < myStrings.length; i++) {
			TextUtil.drawString(myStrings[i], x, y, g);
			y += AppResources.labelFont.getGlyphHeight() + 3; // line spacing
		}
	}

	/**
	 * Draws all items on the screen's graphics buffer image. The created image
	 * buffer is returned and used by the owner display as its contents, to be
	 * drawn on the canvas as a whole.
	 */
	protected Image buildImage() {
		// When nothing has changed, the buffer from the last repaint is returned without
		// redrawing.
		if (dirty) {
			dirty = false;
			/* select the label font for this form */
			BitmapFont.current = AppResources.labelFont;
			/*
			 * check that the graphics buffer for this form is correctly
			 * allocated
			 */
			if (buffer == null) {
				buffer = Image.createImage(this.getContentWidth(), this
						.getContentHeight());
			}

			/* get a graphics object for the buffer image */
			final Graphics g = buffer.getGraphics();

			// A positive scroll offset is clamped to 0, so the offset only ever shifts content
			// upward.
			if (this.scrollY > 0) {
				this.scrollY = 0;
			}
			int oldTranslateY = scrollY;
			int oldTranslateX = 0;
			/* clear the background */
			g.setColor(AppResources.getBackgroundColor());
			g.fillRect(0, 0, this.getContentWidth() + 10, getContentHeight());

			if (scrollBar == null) {
				// The tab bar is created once per visit and released by the back command. Slot 0
				// holds the fixture image and slot 1 the points table image, and LEFT and RIGHT
				// step between them.
				scrollBar = new ScrollBar(0, 0, this
								.getContentWidth() - 3, this
								.getContentHeight() - 3);

				scrollBar.setImage(0, AppResources.getFixtureImage());
				scrollBar.setImage(1, AppResources.getPointsTableImage());
			}
			scrollBar.paint(g);

			// Content starts at y 37, below the tab bar, and the paginators subtract the same 37
			// from the content height.
			scrollY = 37;

			if (showDetail) {
				if (TournamentListScreen.selectedValue == 0) {

					drawWrappedText(g, getFlags() + 5, 40, this
							.getContentWidth() - 20);
				} else {

					drawDetail(g, getFlags() + 2, this.getContentWidth() - 10);
				}
			} else {
				drawRows(g, scrollY);
			}
			g.setClip(0, 0, this.getContentWidth() + 10, this.getContentHeight());

			// The scroll indicator is drawn only when the paginator reports more rows than fit.
			if (paginator != null && paginator.scrollable) {
				AppResources.drawBar(g, this.getContentWidth() - 4, 37,
						paginator.scrollOffset, paginator.scrollLength,
						paginator.scrollTrack, 0xE6E6FA,
						AppResources.getPixelColor(95, 10));
			}
			// Restores the key-driven offset, which drawing used as a running y position.
			scrollY = oldTranslateY;
		}
		return buffer;
	}

	/**
	 * Called by the RefreshTask while a key is held, and replays the last pressed key.
	 */
	public void onTick() {

		/*
		 * Repeat the handling of the key being held down
		 */
		onKeyPressed(keyCode);

	}

	public void openMenu() {
		AppResources.canvas.setSoftKeys(null, AppResources.backCommand, true);

	}

	/** Initializes with results data. */
	public void setData(final MatchData aData) {
		this.data = aData;
	}

	public void register(RequestThread m) {
		activeMenu = m;
	}

	public void onShow(int key) {
		
	}

	/**
	 * Parses text such as "Group A@X$3$2$1$0$4$0.5%Y$3$1$2$0$2$-0.1#Group B@...". Groups are split
	 * on "#", the title and rows on "@", rows on "%", and each row's seven fields on "$".
	 */
	public void parseData(String data) {

		groups = new MatchData();
		final MatchData parts = TextUtil.split(
				data, "#", false);
		for (int i = 0; i < parts.size(); i++) {
			final MatchData rows = TextUtil.split(
					parts.get(i).toString(), "@", false);
			final ResultGroup group = new ResultGroup();
			group.title = rows.get(0).toString();
			final MatchData rows2 = TextUtil.split(
					rows.get(1).toString(), "%", false);
			for (int i1 = 0; i1 < rows2.size(); i1++) {
				final MatchData row = TextUtil.split(rows2
						.get(i1).toString(), "$", false);
				final MatchItem mr = new MatchItem();
				mr.team = row.get(0).toString();
				mr.played = row.get(1).toString();
				mr.won = row.get(2).toString();
				mr.lost = row.get(3).toString();
				mr.tied = row.get(4).toString();
				mr.points = row.get(5).toString();
				mr.netRunRate = row.get(6).toString();
				group.items.addElement(mr);
			}
			groups.add(group);
		}
		// Only the parsed groups are kept; drawDetail reads them through buildDetailRows.
		setGroupData(groups);
	}

	private void setResultText(String text) {
		resultText = text;
	}

	private void setGroupData(MatchData data) {
		groupData = data;
	}

	public void onHide(int key) {

	}
	/**
	 * Each entry of data is split on "^" into title, id, home, away, summary and details, so every
	 * entry needs six fields.
	 */
	protected void buildRows() {
		rows = new Vector();
		String t[]=new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			MatchItem m = new MatchItem();
			MatchData d = TextUtil.split(data.get(i).toString(), "^", false);
			m.title = d.get(0).toString();
			m.id = d.get(1).toString();
			m.home = d.get(2).toString();
			m.away = d.get(3).toString();
			m.summary = d.get(4).toString();
			m.details = d.get(5).toString();
			rows.addElement(m);
			t[i]=m.id;
		}
		/* reinitialize paginator */
		paginator = new Paginator(rows.size(), this.getContentHeight()
				- 37, (this.getContentHeight() - 37 - AppResources
				.getMenuBackground2Height())
				/ (AppResources.fontSet.getGlyphHeight() + 5) + 1);
	}

	public void buildDetailRows() {
		detailRows = new Vector();
		detailRows.removeAllElements();
		// Each group adds two marker entries plus its teams, so two groups of four teams give 12
		// entries.
		for (int i = 0; i < groupData.size(); i++) {
			currentGroup = (ResultGroup) groupData.get(i);
			detailRows.addElement("1" + currentGroup.title);
			detailRows.addElement("2");
			for (int k = 0; k < currentGroup.items.size(); k++) {
				currentRow = (MatchItem) currentGroup.items
						.elementAt(k);
				detailRows.addElement(currentRow);
			}
		}
		/* reinitialize paginator */
		paginator = new Paginator(detailRows.size(),
				this.getContentHeight() - 37,
				(this.getContentHeight() - 37) / rowHeight);
		this.getOwner().refresh();
	}
}
