/*
 * Shows a scrollable list of matches parsed from a server reply and opens the scorecard of the
 * chosen one. onMessage splits the reply into entries and shows the shared screen instance.
 * getImage then builds rows and a Layout pager on first use, and repaints into a static off-screen
 * image only while dirty is set. handleKey moves selectedIndex and the pager window and sets
 * dirty. Painting the selected row stores its id in the static selectedMatchId, which FIRE and the
 * open command send to StatReporter. A java.util.Timer made on a key press is scheduled on key
 * repeat and dropped on release.
 */
package com.rennevan.autumn.ui;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.api.SessionState;
import com.rennevan.autumn.data.DetailPanel;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.Layout;
import com.rennevan.autumn.data.RefreshTask;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;
import com.rennevan.autumn.net.StatReporter;
import com.rennevan.autumn.storage.RecordStorage;

public class MatchListScreen extends GraphScreenBase implements Listener {

	private ItemList matchList;
	/**
	 * Static, so every instance paints into the same image; releaseResources clears it and the
	 * next getImage allocates one sized to the current area.
	 */
	public static Image sharedBuffer = null;
	private Graphics bufferGraphics;
	/**
	 * Taken from the selected row's note field each time that row is painted, so it follows
	 * selectedIndex only after a redraw.
	 */
	public static int selectedMatchId;
	public static int savedIndex;
	private int selectedIndex = 0;
	public static Image selectorIcon = null;
	private Vector rows;
	private Layout pager;
	private int lastKey = 0;
	/**
	 * Y of the next row while painting; getImage resets it to 5 before each full redraw.
	 */
	private int rowY = 5;
	private Timer scrollTimer;
	private boolean timerActive = false;
	private RefreshTask scrollTask;
	/**
	 * Chooses the target of the back command in handleCommand; any other value leaves this screen
	 * showing.
	 */
	public static GraphScreenBase previousScreen = null;
	private DetailPanel highlightBox;
	/**
	 * When true the next getImage repaints every visible row; when false it returns the image as
	 * last painted.
	 */
	public boolean dirty;
	/**
	 * Request thread handed over by onEvent; back, cancel and an empty reply stop it by clearing
	 * its running flag and dropping the reference.
	 */
	private RequestThread dialog;

	public MatchListScreen() {
		matchList = null;
		this.rows = null;
		this.pager = null;
		this.scrollTask = null;
		this.scrollTimer = null;
		this.bufferGraphics = null;
		this.dialog = null;
		this.dirty = true;
		// Highlight image for the selected row, tiled to 10 px narrower than the screen.
		selectorIcon = UiResources.createTiledImage(
				GameCanvas.screenWidth - 10, UiResources.getMenuBg2());
	}

	/**
	 * A cancelled java.util.Timer cannot take new tasks, so timer and task are both nulled for
	 * handleKey to recreate; dirty forces a full repaint when the screen is next shown.
	 */
	protected void releaseResources() {
		sharedBuffer = null;
		scrollTask = null;
		if (scrollTimer != null) {
			scrollTimer.cancel();
		}
		scrollTimer = null;
		timerActive = false;
		bufferGraphics = null;
		this.dirty = true;
		Runtime.getRuntime().gc();
		System.gc();
	}

	protected void handleCommand(MenuEntry s) {
		// Back stops UiResources.settings, resets the selection and any running request, then
		// shows whichever screen previousScreen holds; the tournament list is flagged dirty so it
		// repaints.
		if (s == UiResources.backCmd) {
			if (UiResources.settings != null) {
				UiResources.settings.stop();
			}
			selectedIndex = 0;

			if (dialog != null) {
				dialog.running = false;
				dialog = null;
				releaseResources();
			}

			if (previousScreen instanceof TournamentListScreen) {
				UiResources.getTournamentListScreen().dirty = true;
				UiResources.gameCanvas.showScreen(UiResources.getTournamentListScreen(),
						0, UiResources.getLogoBackground().getHeight());
			} else if (previousScreen instanceof HomeScreen) {
				UiResources.gameCanvas.showScreen(UiResources.homeScreen, 0,
						UiResources.getLogoBackground().getHeight());

			}

		} else {
			if (s == UiResources.openCmd) {
				ScorecardScreen.currentScreen = this;
				// Registers this screen as ScorecardScreen.currentScreen before requesting the
				// scorecard for selectedMatchId, the same as FIRE in handleKey.
				StatReporter.sendMiOnly(UiResources.getScorecardScreen(), this.selectedMatchId);
			} else if (s == UiResources.okCmd) {
				UiResources.gameCanvas.dialogOpen = false;
				this.dirty = true;
				getDisplay().refresh();
			} else if (s == UiResources.cancelCmd) {
				// Cancel first closes an open dialog; only when no dialog is open does it stop the
				// request thread and the info holder.
				if (UiResources.gameCanvas.dialogOpen == true) {
					UiResources.gameCanvas.dialogOpen = false;
				} else {
					if (dialog != null) {
						dialog.running = false;
						dialog = null;
					}
					UiResources.getInfoHolder().stop();
				}
				this.dirty = true;
				getDisplay().refresh();
			} else if (s == UiResources.updateCmd) {
				UiResources.gameCanvas.dialogOpen = false;
				UiResources.openBrowser();

			}

		}
	}

	public void onMessage(String message) {
		
		UiResources.settings.stop();
		this.dirty = true;
		
		// A reply of "N", or one under 10 characters, means no matches: record stores whose names
		// start with "ads" are deleted, a dialog is raised and the home screen is shown instead.
		if(message.equals("N") || message.length() < 10){
			
			String[] stores = RecordStorage.listStores();
			for (int i = 0; i < stores.length; i++) {
				if (stores[i].startsWith("ads")) {
					RecordStorage.deleteStore(stores[i]);
				}
			}
			
			UiResources.gameCanvas.setDialog(true, "5%Info% No Live Matches %");
			
			if (dialog != null) {
				dialog.running = false;
				dialog = null;
				releaseResources();
			}

			UiResources.gameCanvas.showScreen(UiResources.homeScreen, 0,
					UiResources.getLogoBackground().getHeight());
		}else {
		
		// Clearing rows makes the next getImage call buildRows on the new list.
		if (rows != null) {
			rows = null;
		}

		// Entries are separated by "#"; buildRows splits each one again on "^".
		ItemList messages = TextUtil.split(message, "#", false);
		UiResources.getMatchListScreen().setDisplay(UiResources.gameCanvas);
		UiResources.getMatchListScreen().setMatchList(messages);
				
		UiResources.gameCanvas.showScreen(UiResources.getMatchListScreen(), 0, UiResources.getLogoBackground().getHeight());
		}
		

	}

	public ItemList splitMatchInfo(String matchInfo) {
		ItemList split = TextUtil.split(matchInfo, "-", false);

		return split;
	}

	public int getAreaHeight() {

		// Height left between the logo background and the command bar; it is also the height of
		// the shared image.
		return getDisplay().getHeight()
				- UiResources.getLogoBackground().getHeight()
				- UiResources.getCommandBar().getHeight();

	}

	protected String getTitle() {
		return "Recent Matches";
	}

	public int getAreaWidth() {
		return getDisplay().getWidth();
	}

	public void handleKey(int key) {
		
		lastKey = key;

		// Timer and task are created here on demand and nulled on key release, so each
		// press-and-hold gets a fresh pair.
		if (scrollTask == null) {
			scrollTask = new RefreshTask(this);
			scrollTimer = new Timer();
		}

		// Keys are ignored while a dialog or the info holder is visible.
		if (!UiResources.gameCanvas.dialogOpen
				&& !UiResources.getInfoHolder().visible) {

			// Space left after pageSize rows of selector height plus 5; e.g. an area of 200,
			// pageSize 6 and a selector height of 25 leave 200 - 6 * 30 = 20.
			int availableHeight = getAreaHeight() - ((pager.pageSize) * ((UiResources
					.getMenuBg2Height()) + 5));

			switch (UiResources.gameCanvas.getGameAction(key)) {
			case GameCanvas.UP:

				if (selectedIndex > 0) {

					selectedIndex--;
					if (selectedIndex > pager.step && pager.multiPage == true) {
						rowY = availableHeight;
					} else {
						rowY = 5;
					}

					// Moving above the first visible index scrolls the window back.
					if (selectedIndex < pager.step) {
						pager.previous();
					}
					this.dirty = true;
					getDisplay().refresh();
				}

				break;
			case GameCanvas.DOWN:
				if (selectedIndex < pager.totalCount - 1) {
					selectedIndex++;
					// On a multi-page list the window advances only once selectedIndex reaches
					// pager.position, the first index past the visible rows.
					if (selectedIndex >= pager.position - 1
							&& pager.multiPage == true) {
						if (availableHeight < 5) {
							rowY = availableHeight;
						} else {
							rowY = 5;
						}
						if (selectedIndex >= pager.position) {
							pager.advance();
						}
					}
					this.dirty = true;
					getDisplay().refresh();

				}
				break;
			case GameCanvas.FIRE:
				
				ScorecardScreen.currentScreen = this;
				StatReporter.sendMiOnly(UiResources.getScorecardScreen(), this.selectedMatchId);

				break;

			}
		}
	}

	protected void onKeyReleased(int key) {
		if (timerActive && scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
			scrollTask = null;

			timerActive = false;
		}
	}

	protected void onKeyRepeated(int key) {
		if (!timerActive && scrollTimer != null) {
			// Repeats begin 200 ms after the first repeat event and then fire every 100 ms;
			// timerActive keeps the same task from being scheduled twice, which java.util.Timer
			// rejects.
			scrollTimer.schedule(scrollTask, 200, 100);
			timerActive = true;
		}
	}

	protected Image getImage() {

		if (dirty) {
			dirty = false;
			if (sharedBuffer == null) {
				sharedBuffer = Image.createImage(this.getAreaWidth(),
						this.getAreaHeight());
			}
			BitmapFont.current = UiResources.textMeasure;
			this.rowY = 5;
			bufferGraphics = sharedBuffer.getGraphics();
			bufferGraphics.setColor(UiResources.getBackgroundColor());
			bufferGraphics.fillRect(0, 0, getAreaWidth() + 10, getAreaHeight());

			

			if (rows == null) {
				buildRows();

			}

			// Only indexes from pager.step up to, but not including, pager.position are painted.
			for (int index = pager.step; index < pager.position; index++) {

				SessionState state = (SessionState) rows.elementAt(index);
				BitmapFont.current = UiResources.textStyle;

				// Draw selector box
				if (index == selectedIndex) {
					// The selected row uses BitmapFont row 0 and the other rows use row 1.
					BitmapFont.current.setRow(0);
					bufferGraphics.drawImage(this.selectorIcon,
							this.getBodyHeight() + 2, rowY, 0);
					int textY = rowY + 2;
					TextUtil.drawText(state.subtitle, this.getBodyHeight() + 10,
							textY, bufferGraphics);
					TextUtil.drawText(state.hintText, UiResources.gameCanvas
							.getCellWidth() * 5, textY, bufferGraphics);
					int panelY = textY + UiResources.textStyle.getLineHeight() + 3;
					// The settings item is stopped, given a DetailPanel showing this match's
					// errorText one line below the row, and restarted, so the panel moves with the
					// selection; its Y adds the logo background height to the buffer position.
					UiResources.settings.stop();
					 highlightBox = new DetailPanel(state.errorText, 5,
							panelY + UiResources.getLogoBackground()
									.getHeight(), getAreaWidth() - 5 - 10,
							UiResources.textMeasure.getLineHeight() + 2,
							UiResources.textMeasure, 0, (byte)( 0));

					UiResources.settings.addItem(highlightBox);
					UiResources.settings.start();
					// Integer.parseInt throws NumberFormatException if the note field is not a
					// decimal number.
					selectedMatchId = Integer.parseInt(state.note);
					// The selected row advances by the selector height plus 5; other rows advance
					// by the font line height plus 5.
					rowY += UiResources.getMenuBg2Height() + 5;

				} else {
					BitmapFont.current.setRow(1);
					TextUtil.drawText(state.subtitle, this.getBodyHeight() + 5,
							rowY, bufferGraphics);
					TextUtil.drawText(state.hintText, UiResources.gameCanvas
							.getCellWidth() * 5, rowY, bufferGraphics);
					rowY += BitmapFont.current.getLineHeight() + 5;
				}

			}
		}

		// Runs on every call, dirty or not, whenever pager.multiPage is set.
		if (pager.multiPage) {
			UiResources.drawProgressBar(bufferGraphics, this.getAreaWidth()-4, 0, pager.viewSize, pager.stepSize,
					pager.offset, 0xe6e6fa, UiResources.getPixelRgb(95, 10));
		}

		return sharedBuffer;
	}

	public void onShown() {
		// Replays the last key so the selection and pager are applied again when the screen
		// reappears.
		handleKey(lastKey);

	}

	public void goBack() {
		// While the info holder is visible only cancel is offered; otherwise open and back are
		// offered.
		if (UiResources.getInfoHolder().visible) {
			UiResources.gameCanvas.setCommands(null, UiResources.cancelCmd,
					true);

		} else {
			UiResources.gameCanvas.setCommands(UiResources.openCmd,
					UiResources.backCmd, true);
		}
	}

	public void setMatchList(ItemList info) {
		this.matchList = info;

	}

	public void onEvent(RequestThread dialog) {
		this.dialog = dialog;

	}

	public void onPointerReleased(int key) {

	}

	/**
	 * Each entry must split on "^" into at least five fields. Field 0 is the subtitle and field 1
	 * the numeric id kept in note. Fields 2 and 3 are joined as "A v B" for hintText, and field 4
	 * is the errorText shown in the detail panel.
	 */
	protected void buildRows() {
		rows = new Vector();

		String[] ads = new String[matchList.size()];

		for (int i = 0; i < matchList.size(); i++) {
			SessionState state = new SessionState();
			ItemList fields = TextUtil.split(matchList.get(i).toString(), "^",
					false);

			state.subtitle = fields.get(0).toString();
			state.note = fields.get(1).toString();
			state.tip = fields.get(2).toString();
			state.summary = fields.get(3).toString();
			state.hintText = state.tip + " v " + state.summary;
			state.errorText = fields.get(4).toString();
			rows.addElement(state);
			ads[i] = state.note;
		}

		// The third argument is (area height - selector height) / (line height + 5) + 1; e.g. (200
		// - 30) / 20 + 1 = 9.
		pager = new Layout(rows.size(), getAreaHeight(), (getAreaHeight() - UiResources.getMenuBg2Height())
				/ (UiResources.textStyle.getLineHeight() + 5) + 1);

	}
}
