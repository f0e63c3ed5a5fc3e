/*
 * Shows live matches from a server reply and opens a score card for the selected one. onResponse
 * treats "N" or a reply under 10 characters as no matches: it deletes stored keys beginning with
 * "ads", shows an info message and returns to the command menu. Otherwise it splits the reply on
 * '#' and shows the live matches screen with those parts. buildImage lazily parses the rows into
 * MatchItem objects, reusing items from the previous load by id, and stores the selected row's id
 * and state in static fields that the open command and the fire key send with the score-card
 * request. A registered RequestThread is stopped whenever the screen goes back or opens a score
 * card.
 */
package com.rennevan.autumn.screens;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.store.AdStore;
import com.rennevan.autumn.util.ListBox;
import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.Paginator;
import com.rennevan.autumn.util.RefreshTask;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MatchItem;
import com.rennevan.autumn.storage.MessageListener;

public class LiveMatchesScreen extends AbstractScreen implements MessageListener {
	private Graphics graphics;
	public boolean dirty;
	/**
	 * Set true on each response and cleared when a score card is opened; openMenu shows only
	 * Cancel while the queue is busy and this flag is false.
	 */
	public boolean noMatches;
	public RequestThread task;
	private int pendingKey = 0;
	private Vector matches;
	private int selected = 0;
	private Paginator paginator;
	private MatchData source = null;
	private int scrollY = 0;
	/**
	 * Static, so the highlight and buffer are shared by every instance; onResponse and onExit null
	 * the buffer so the next build creates a new one.
	 */
	public static Image highlight = null;
	public static Image sharedBuffer = null;
	private RefreshTask ticker = null;
	private Timer timer = null;
	private boolean timerRunning = false;
	/**
	 * Set true when a running request is stopped to open a score card, false when Cancel stops it.
	 */
	public boolean resumeOnExit = false;
	/**
	 * Written by buildImage for the selected row and sent by the open command and the fire key.
	 */
	public static int matchId;
	public static int matchState;
	/**
	 * Maps match id to the MatchItem from the latest loadItems, so a reload keeps the same objects
	 * for matches still listed.
	 */
	public Hashtable matchesByKey;
	private ListBox listBox = null;

	public LiveMatchesScreen() {
		matches = null;
		source = null;
		ticker = null;
		timer = null;
		paginator = null;
		graphics = null;
		task = null;
		listBox = null;
		dirty = true;
		noMatches = false;
		matchesByKey = new Hashtable();
		highlight = AppResources.tileImageHorizontally(GameCanvas.screenWidth - 4, AppResources.getMenuBackground2());
	}

	protected void onExit() {
		sharedBuffer = null;
		ticker = null;
		timer = null;
		graphics = null;
		AppResources.clearImageCache();
		dirty = true;
		// Requests garbage collection once the shared buffer and graphics are dropped.
		Runtime.getRuntime().gc();
		System.gc();
	}

	protected void onEvent(Caption caption) {
		if (caption == AppResources.backCommand) {
			AppResources.canvas.clearImages();
			if (AppResources.network != null) {
				AppResources.network.clear();
			}
			selected = 0;
			if (task != null) {
				AppResources.lastTickTime = System.currentTimeMillis();
				task.running = false;
				task = null;
				onExit();
			}
			AppResources.canvas.showScreen(AppResources.commandMenu, 0, AppResources.getLogoBanner().getHeight());
		} else if (caption == AppResources.openCommand) {
			if (task != null) {
				AppResources.lastTickTime = System.currentTimeMillis();
				task.running = false;
				task = null;
				resumeOnExit = true;
				onExit();
			}
			noMatches = false;
			ScoreCardScreen.currentScreen = this;
			ReportSender.sendScoreCard(AppResources.getScoreCardScreen(), matchId, 0);
		} else if (caption == AppResources.okCommand) {
			AppResources.canvas.inMessageMode = false;
			dirty = true;
			getOwner().refresh();
		} else if (caption == AppResources.cancelCommand) {
			// Cancel first dismisses an open message; otherwise it stops the running request, or
			// resends the live-matches request with 3000 when none runs, and stops any score-card
			// request too.
			if (AppResources.canvas.inMessageMode) {
				AppResources.canvas.inMessageMode = false;
				getOwner().refresh();
			} else { 
				if (task != null) {
					task.running = false;
					task = null;
					AppResources.lastTickTime = System.currentTimeMillis();
					resumeOnExit = false;
				} else {
					ReportSender.sendLiveMatches(this, 3000);
				}
				
				if (AppResources.getScoreCardScreen().activeTask != null) {
					AppResources.getScoreCardScreen().activeTask.running = false;
					AppResources.getScoreCardScreen().activeTask = null;
					AppResources.lastTickTime = System.currentTimeMillis();
				}
				AppResources.getEventQueue().hide();
			}
		} else if (caption == AppResources.updateCommand) {
			AppResources.canvas.inMessageMode = false;
			AppResources.openDownloadPage();
		}
	}

	public void onResponse(String message) {
		noMatches = true;
		AppResources.network.clear();
		dirty = true;
		// Example: "N" has length 1, so it is treated as no live matches.
		if (message.equals("N") || message.length() < 10) {
			// remove cached ads not used any more.
			String[] keys = AdStore.getKeys();
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].startsWith("ads")) {
					AdStore.remove(keys[i]);
				}
			}
			
			AppResources.canvas.setMessage(true, "5%Info% No Live Matches %");
			if (task != null) {
				task.running = false;
				task = null;
				onExit();
			}
			AppResources.canvas.showScreen(AppResources.commandMenu, 0, AppResources.getLogoBanner().getHeight());
		} else {
			if (matches != null) {
				matches = null;
			}
			// Dropped so the next build creates a fresh buffer for the new data.
			sharedBuffer = null;
			MatchData parts = TextUtil.split(message, "#", false);
			AppResources.getLiveMatchesScreen().setOwner(AppResources.canvas);
			AppResources.getLiveMatchesScreen().setSource(parts);
			AppResources.canvas.showScreen(AppResources.getLiveMatchesScreen(), 0, AppResources.getLogoBanner().getHeight());
		}
	}

	public MatchData splitDash(String text) {
		return TextUtil.split(text, "-", false);
	}

	public int getContentHeight() {
		return getOwner().getHeight()
				- AppResources.getLogoBanner().getHeight()
				- AppResources.getCommandBarImage().getHeight();
	}

	protected String getTitle() {
		return "Live Matches";
	}

	public int getContentWidth() {
		return getOwner().getWidth();
	}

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
		// Game actions 1, 6 and 8 are the MIDP UP, DOWN and FIRE actions.
		switch (AppResources.canvas.getGameAction(i)) {
		case 1:
			if (selected <= 0) {
				break;
			}
			selected -= 1;
			if (selected < paginator.first) {
				paginator.scrollUp();
			}
			dirty = true;
			getOwner().refresh();
			break;
		case 6:
			if (selected >= paginator.count - 1) {
				break;
			}
			selected += 1;
			// The page moves down only once the selection has passed end on a scrollable
			// paginator.
			if (selected >= paginator.end - 1 && paginator.scrollable
					&& selected >= paginator.end) {
				paginator.scrollDown();
			}
			dirty = true;
			getOwner().refresh();
			break;
		case 8:
			// FIRE does the same as the open command.
			if (task != null) {
				AppResources.lastTickTime = System.currentTimeMillis();
				task.running = false;
				task = null;
				resumeOnExit = true;
				onExit();
			}
			ScoreCardScreen.currentScreen = this;
			noMatches = false;
			ReportSender.sendScoreCard(AppResources.getScoreCardScreen(), matchId, 0);
			break;
		default:
			break;
		}
	}

	protected void onKeyReleased(int i) {
		if (timerRunning && timer != null) {
			timer.cancel();
			timer = null;
			ticker = null;
			timerRunning = false;
		}
	}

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
			if (sharedBuffer == null) {
				sharedBuffer = Image.createImage(getContentWidth(), getContentHeight());
			}
			graphics = sharedBuffer.getGraphics();
			// The cursor restarts at 5 on every repaint, so rows always start from the same top
			// position.
			scrollY = 5;
			graphics.setColor(AppResources.getBackgroundColor());
			graphics.fillRect(0, 0, getContentWidth() + 10, getContentHeight());
			if (matches == null) {
				loadItems();
			}
			for (int index = paginator.first; index < paginator.end; index++) {
				MatchItem item = (MatchItem) matches.elementAt(index);
				BitmapFont.current = AppResources.fontSet;
				if (index == selected) {
					BitmapFont.current.setRow(0);
					graphics.drawImage(highlight, getFlags() + 2, scrollY, 0);
					TextUtil.drawString(item.label, 5, scrollY + 3, graphics);
					// the details box sits below the label of the selected row
					int detailY = scrollY + AppResources.fontSet.getGlyphHeight() + 8;
					AppResources.network.clear();
					listBox = new ListBox(item.elapsedText, 5, detailY
							+ AppResources.getLogoBanner().getHeight(),
							getContentWidth() - 10, 2
									+ AppResources.labelFont.getGlyphHeight(),
							AppResources.labelFont, 0, (byte) 0);
					AppResources.network.add(listBox);
					AppResources.network.refresh();
					// The id and state fields must be decimal integers, because Integer.parseInt
					// throws NumberFormatException otherwise.
					matchId = Integer.parseInt(item.matchId);
					matchState = Integer.parseInt(item.state);
					scrollY += AppResources.getMenuBackground2Height() + 5;
				} else {
					BitmapFont.current.setRow(1);
					TextUtil.drawString(item.label, 5, scrollY, graphics);
					// Plain rows advance by a glyph height plus 10; the selected row advances by
					// the highlight height plus 5.
					scrollY += BitmapFont.current.getGlyphHeight() + 10;
				}
			}
		}
		return sharedBuffer;
	}

	public void onTick() {
		onKeyPressed(pendingKey);
	}

	public void openMenu() {
		// While a request is in progress and matches are expected, only Cancel is offered.
		if (AppResources.getEventQueue().busy && !noMatches) {
			AppResources.canvas.setSoftKeys(null, AppResources.cancelCommand, true);
		} else {
			AppResources.canvas.setSoftKeys(AppResources.openCommand, AppResources.backCommand, true);
		}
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

	/**
	 * Each part holds five '^'-separated fields: id, home team, away team, elapsed time and state.
	 */
	protected void loadItems() {
		matches = new Vector();
		String[] adKeys = AdStore.getKeys();
		String[] matchIds = new String[source.size()];
		MatchItem mi = null;
		MatchItem pmi = null;
		Hashtable byKey = null;
		for (int i = 0; i < source.size(); i++) {
			// The map is created inside the loop, so with an empty source it stays null and
			// matchesByKey becomes null.
			if (byKey == null) {
				byKey = new Hashtable();
			}
			MatchData fields = TextUtil.split(source.get(i).toString(), "^", false);
			String key = fields.get(0).toString();
			Object cached = matchesByKey.get(key);
			// A known id reuses the earlier item and overwrites its fields with the new values.
			if (cached != null) {
				pmi = (MatchItem) cached;
				mi = pmi;
			} else {
				mi = new MatchItem();
				mi.matchId = key;
			}
			mi.homeTeam = fields.get(1).toString();
			mi.awayTeam = fields.get(2).toString();
			mi.elapsed = fields.get(3).toString();
			mi.label = new StringBuffer().append(mi.homeTeam).append(" v ").append(mi.awayTeam).toString();
			mi.elapsedText = mi.elapsed;
			mi.state = fields.get(4).toString();
			matches.addElement(mi);
			byKey.put(key, mi);
			matchIds[i] = mi.matchId;
		}
		// Replacing the map drops entries for matches that are no longer listed.
		matchesByKey = byKey;
		// A key starting with "ads" survives only if it equals "ads" plus a listed id, ignoring
		// case; for example "ads42" stays while match 42 is listed. Any other key survives when at
		// least one match is listed, and with no matches every key is removed.
		for (int i = 0; i < adKeys.length; i++) {
			boolean found = false;
			for (int x = 0; x < matchIds.length; x++) {
				if (adKeys[i].startsWith("ads")) {
					if (adKeys[i].equalsIgnoreCase("ads"+matchIds[x])) {
						found = true;
					}
				} else {
					found = true;
				}
			}
			if (!found) {
				AdStore.remove(adKeys[i]);
			}
		}
		// Rebuilt on every load; the page holds one row more than the same height formula gives.
		// Example: height 200, highlight 30, glyph 10 gives 170 / 15 + 1 = 12 rows.
		paginator = new Paginator(matches.size(), 
				getContentHeight(), 
				(getContentHeight() - AppResources.getMenuBackground2Height()) / (AppResources.fontSet.getGlyphHeight()+5) + 1);
	}
}
