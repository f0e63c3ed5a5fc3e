/*
 * Shows a scrollable list of calendar matches parsed from a server reply. onResponse splits the
 * reply on '#' and passes the parts to the calendar screen through setSource. buildImage then
 * lazily turns each part into a MatchItem by splitting it on '^', and repaints an off-screen
 * buffer only while dirty is set. Key presses move the selected index, adjust the vertical offset
 * and ask the owner to refresh. Holding a key repeats it through a Timer whose task replays the
 * last key, and the selected row also gets a ListBox with its detail text in the shared network
 * container.
 */
package com.rennevan.autumn.screens;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.ListBox;
import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.Paginator;
import com.rennevan.autumn.util.RefreshTask;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MatchItem;
import com.rennevan.autumn.storage.MessageListener;

public class CalendarScreen extends AbstractScreen implements MessageListener {
	private Image buffer;
	private Graphics graphics;
	/**
	 * Set whenever the list must be redrawn; buildImage clears it and returns the cached buffer
	 * until it is set again.
	 */
	public boolean dirty;
	private RequestThread task;
	private int pendingKey = 0;
	private int selected = 0;
	private ListBox listBox;
	private Vector items = null;
	private Paginator paginator;
	private MatchData source = null;
	/**
	 * Vertical drawing cursor: paintItems advances it past each row, and buildImage restores the
	 * value it had before painting, so the offset chosen by key handling persists.
	 */
	private int scrollY = 5;
	private Image highlight = null;
	/**
	 * ticker, timer and timerRunning give key repeat: onKeyPressed creates the first two,
	 * startScrolling schedules the ticker, and onKeyReleased cancels and drops them.
	 */
	private RefreshTask ticker = null;
	private Timer timer = null;
	private boolean timerRunning = false;

	public CalendarScreen() {
		buffer = null;
		highlight = null;
		items = null;
		source = null;
		ticker = null;
		timer = null;
		paginator = null;
		task = null;
		dirty = true;
		// Highlight strip for the selected row, tiled to ten pixels narrower than the screen.
		highlight = AppResources.tileImageHorizontally(
				GameCanvas.screenWidth - 10,
				AppResources.getMenuBackground2());
	}

	/**
	 * Drops the buffer, parsed rows, source and paginator, so they are rebuilt only after
	 * setSource supplies new data.
	 */
	protected void onExit() {
		buffer = null;
		source = null;
		paginator = null;
		items = null;
		ticker = null;
		timer = null;
		AppResources.clearImageCache();
		dirty = true;
	}

	protected void onEvent(Caption caption) {
		scrollY = 5;
		if (caption == AppResources.backCommand) {
			AppResources.network.clear();
			selected = 0;
			AppResources.showMenu();
		} else if (caption == AppResources.cancelCommand) {
			// Cancel first dismisses an open message; only when none is shown does it stop the
			// registered request and hide the event queue.
			if (AppResources.canvas.inMessageMode) {
				AppResources.canvas.inMessageMode = false;
			} else {
				if (task != null) {
					task.running = false;
					task = null;
				}
				AppResources.getEventQueue().hide();
			}
			dirty = true;
			getOwner().refresh();
		} else if (caption == AppResources.okCommand) {
			AppResources.canvas.inMessageMode = false;
			dirty = true;
			getOwner().refresh();
		} else if (caption == AppResources.updateCommand) {
			AppResources.canvas.inMessageMode = false;
			AppResources.openDownloadPage();
		}
	}

	public void onResponse(String response) {
		AppResources.network.clear();
		dirty = true;
		// Dropping this screen's rows makes loadItems reparse the source on the next dirty
		// repaint.
		if (items != null) {
			items = null;
		}
		AppResources.getCalendarScreen().setOwner(AppResources.canvas);
		AppResources.getCalendarScreen().setSource(TextUtil.split(response, "#", false));
		AppResources.canvas.showScreen(AppResources.getCalendarScreen(), 0,
				AppResources.getLogoBanner().getHeight());
	}

	protected void paintItems(Graphics g) {
		// Built once, on the first paint after loading: the page size is the height left after one
		// highlighted row, divided by the height of a plain row. Example: content 200, highlight
		// 30, glyph 10 gives (200 - 30) / 15 = 11 rows.
		if (paginator == null) {
			paginator = new Paginator(items.size(), getContentHeight(),
					(getContentHeight() - AppResources
							.getMenuBackground2Height())
							/ (AppResources.labelFont.getGlyphHeight() + 5));
		}
		// Clips to the area from the current cursor downward.
		g.setClip(getFlags(), scrollY, getContentWidth(),
				getContentHeight() - scrollY);
		for (int index = paginator.first; index < paginator.end; index++) {
			MatchItem item = (MatchItem) items.elementAt(index);
			BitmapFont.current = AppResources.fontSet;
			if (index == selected) {
				BitmapFont.current.setRow(0);
				g.drawImage(highlight, getFlags() + 2, scrollY, 0);
				int textY = scrollY + 2;
				TextUtil.drawString(item.competition + " " + item.homeTeam + " v "
						+ item.awayTeam, getFlags() + 8, textY, g);
				// the details box sits below the title line of the selected row
				int detailY = textY + AppResources.fontSet.getGlyphHeight() + 3;
				// Clearing first keeps only the box for the current selection in the shared
				// container.
				AppResources.network.clear();
				// The box's y adds the banner height because the buffer is drawn below the logo
				// banner.
				listBox = new ListBox(item.minute, 5, detailY
						+ AppResources.getLogoBanner().getHeight(),
						getContentWidth() - 15, 2
								+ AppResources.labelFont.getGlyphHeight(),
						AppResources.labelFont, 0, (byte) 0);
				AppResources.network.add(listBox);
				AppResources.network.refresh();
				// The selected row advances the cursor by the highlight height plus 5, other rows
				// by one glyph height plus 5.
				scrollY += AppResources.getMenuBackground2Height() + 5;
			} else {
				BitmapFont.current.setRow(1);
				TextUtil.drawString(item.competition + " " + item.homeTeam + " v "
						+ item.awayTeam, getFlags() + 8, scrollY, g);
				scrollY += BitmapFont.current.getGlyphHeight() + 5;
			}
		}
	}

	public MatchData splitDash(String text) {
		return TextUtil.split(text, "-", false);
	}

	/**
	 * Height left between the logo banner and the command bar.
	 */
	public int getContentHeight() {
		return getOwner().getHeight() 
				- AppResources.getLogoBanner().getHeight()
				- AppResources.getCommandBarImage().getHeight();
	}

	protected String getTitle() {
		return "Calendar";
	}

	public int getContentWidth() {
		return getOwner().getWidth();
	}

	/**
	 * Records the key for repeat and lazily creates the repeat timer; input is ignored while a
	 * message is shown or the event queue is busy.
	 */
	public void onKeyPressed(int i) {
		pendingKey = i;
		if (ticker == null) {
			ticker = new RefreshTask(this);
			timer = new Timer();
		}
		if (AppResources.canvas.inMessageMode
				|| AppResources.getEventQueue().busy) {
			return;
		}
		// Height left over after pageSize rows of menuBackground0 height plus 5; negative when a
		// full page does not fit. Example: height 200, pageSize 11, row 20 gives 200 - 275 = -75.
		int bottomOffset = getContentHeight() - paginator.pageSize
				* (AppResources.getMenuBackground0Height() + 5);
		// Game actions 1 and 6 are the MIDP UP and DOWN actions.
		switch (AppResources.canvas.getGameAction(i)) {
		case 1:
			if (selected <= 0) {
				return;
			}
			selected -= 1;
			// Moving up keeps the bottom offset while still inside a scrollable page, and
			// otherwise returns the list to the top.
			if (selected > paginator.first && paginator.scrollable) {
				scrollY = bottomOffset;
			} else {
				scrollY = 5;
			}
			if (selected < paginator.first) {
				paginator.scrollUp();
			}
			dirty = true;
			getOwner().refresh();
			break;
		case 6:
			if (selected >= paginator.count - 1) {
				return;
			}
			selected += 1;
			// Near the end of the page the rows are shifted up by bottomOffset, or set to 0 when
			// the page fits; the page itself moves only once the selection passes end.
			if (selected >= paginator.end - 1 && paginator.scrollable) {
				if (bottomOffset < 0) {
					scrollY = bottomOffset;
				} else {
					scrollY = 0;
				}
				if (selected >= paginator.end) {
					paginator.scrollDown();
				}
			}
			dirty = true;
			getOwner().refresh();
			break;
		}
	}

	protected void onKeyReleased(int i) {
		// Only a repeat that was actually started is cancelled.
		if (timerRunning && timer != null) {
			timer.cancel();
			timer = null;
			ticker = null;
			timerRunning = false;
		}
	}

	/**
	 * Repeats begin after 200 ms and then run every 100 ms; nothing happens without a timer from
	 * onKeyPressed or when already running.
	 */
	protected void startScrolling(int i) {
		if (timerRunning || timer == null) {
			return;
		}
		timer.schedule(ticker, 200, 100);
		timerRunning = true;
	}

	protected void paint(Graphics g) {
	}

	protected Image buildImage() {
		if (dirty) {
			dirty = false;
			BitmapFont.current = AppResources.labelFont;
			if (buffer == null) {
				buffer = Image.createImage(getContentWidth(), getContentHeight());
			}
			graphics = buffer.getGraphics();
			// Clamps the cursor to at most 5 so a positive offset never pushes the list down.
			if (scrollY > 5) {
				scrollY = 5;
			}
			// Saved because paintItems advances scrollY while drawing.
			int sc = scrollY;
			graphics.setColor(AppResources.getBackgroundColor());
			graphics.fillRect(0, 0, getContentWidth() + 10, getContentHeight());
			if (items == null) {
				loadItems();
			}
			paintItems(graphics);
			graphics.setClip(0, 0, getContentWidth() + 10, getContentHeight());
			// A scroll bar is drawn only when the paginator reports the list as scrollable.
			if (paginator.scrollable) {
				AppResources.drawBar(graphics, getContentWidth() - 4, 0,
						paginator.scrollOffset, paginator.scrollLength, paginator.scrollTrack, 0xe6e6fa, AppResources.getPixelColor(95, 10));
			}
			scrollY = sc;
		}
		return buffer;
	}

	public void onTick() {
		// Replays the last key, so holding it acts as repeated presses.
		onKeyPressed(pendingKey);
	}

	public void openMenu() {
		AppResources.canvas.setSoftKeys(null, AppResources.backCommand, true);
	}

	public void setSource(MatchData data) {
		source = data;
	}

	public void register(RequestThread thread) {
		task = thread;
	}

	public void onShow(int i) {
	}

	public void onHide(int i) {
	}

	protected void loadItems() {
		items = new Vector();
		// Each part must hold five '^'-separated fields in this order: competition, home team,
		// away team, minute and status.
		for (int i = 0; i < source.size(); i++) {
			MatchItem item = new MatchItem();
			MatchData fields = TextUtil.split(source.get(i).toString(), "^", false);
			item.competition = fields.get(0).toString();
			item.homeTeam = fields.get(1).toString();
			item.awayTeam = fields.get(2).toString();
			item.minute = fields.get(3).toString();
			item.status = fields.get(4).toString();
			items.addElement(item);
		}
	}
}
