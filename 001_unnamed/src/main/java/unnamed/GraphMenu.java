/*
 * Shows a menu of graph choices for a match as a stack of image rows, with the selected row drawn
 * in bold on a different background. init must run before the screen is drawn or keyed, because it
 * fills the item list that render, handleKey and select read. Up and down keys move the selection
 * and trigger a redraw. Fire or the select soft key maps the row to an overs-graph request, or to
 * the match detail screen for the last row. Back returns to the home or commentary screen named by
 * pendingScreen, restarts that screen's periodic request and frees the menu items, so init must
 * run again before this menu is reused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class GraphMenu extends BaseScreen {

	public BaseScreen pendingScreen;

	private int inning;

	private int inningsType;

	private String[] menuItems;

	private int selected;

	public GraphMenu() {
		pendingScreen = null;
		inning = 0;
		inningsType = 0;
		menuItems = null;

		selected = 0;
	}

	/**
	 * An innings value of 0 gives four entries, and any other value gives six, one graph per
	 * innings.
	 */
	public final void init(int inning, int innings) {
		inningsType = innings;
		this.inning = inning;
		if (innings == 0)
			menuItems = (new String[] { "1st Inning Graph", "2nd Inning Graph", "RunRate Graph", "Wagon Wheels" });
		else
			menuItems = (new String[] { "1st Inning Graph", "2nd Inning Graph", "3rd Inning Graph", "4th Inning Graph",
					"RunRate Graph", "Wagon Wheels" });
	}

	protected final void handleCommand(SoftKeyCommand command) {
		if (command == AppContext.getInstance().selectCommand) {
			select(selected);
		} else if (command == AppContext.getInstance().backCommand) {
			// A back press does nothing when pendingScreen is neither a HomeScreen nor a
			// CommentaryScreen.
			if ((pendingScreen instanceof HomeScreen)) {
				AppContext.getInstance().taskQueue.clear();
				AppContext.isExiting = false;
				((HomeScreen) AppContext.getInstance().getMetricsHelper()).needsRedraw = true;
				AppContext.getInstance().getMetricsHelper().scroller = null;
				NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
				AppContext.getInstance().mainCanvas
						.showScreen(AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				clearAssets();
				return;
			}
			if ((pendingScreen instanceof CommentaryScreen)) {
				((CommentaryScreen) AppContext.getInstance().getHelpScreen()).needsRedraw = true;
				AppContext.getInstance().getHelpScreen().scroller = null;
				NotificationHelper.requestCommentary(AppContext.getInstance().getHelpScreen(), ErrorScreen.matchId, 3000);
				AppContext.getInstance().mainCanvas
						.showScreen(AppContext.getInstance().getHelpScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				clearAssets();
				return;
			}
		} else {
			AppContext.getInstance().mainCanvas.handleCommand(command);
		}
	}

	protected final Image render(Graphics graphics) {
		// The task queue is cleared on every call, even when needsRedraw is false and nothing is
		// painted.
		AppContext.getInstance().taskQueue.clear();
		if (needsRedraw) {
			graphics.setColor(0x460101);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			Image IMG_BUNNER = AppContext.getInstance().getImageCache().getHeaderImage();
			graphics.drawImage(IMG_BUNNER, (getWidth() - IMG_BUNNER.getWidth()) / 2,
					(getHeight() - IMG_BUNNER.getHeight()) / 2, 0);
			// curx is the vertical offset of the next row, and each row adds its image height plus
			// a 1 px gap; with 20 px row images the rows start at 0, 21, 42 and so on.
			int curx = 0;
			for (int i = 0; i < menuItems.length; i++) {
				if (i == selected) {
					BitmapFont.current = (BitmapFont.getTahomaBoldFont());
					BitmapFont.current.setRow(0);
					graphics.drawImage(AppContext.getInstance().getImageCache().getMainMenuSelected(), 0, curx, 0);
					TextUtil.drawText(menuItems[i], 5, (curx + (AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight() - BitmapFont.current
							.getCharHeight()) / 2) + 1, graphics);
					curx = (curx + AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight()) + 1;
				} else {
					BitmapFont.current = (BitmapFont.getTahomaNormalFont());
					BitmapFont.current.setRow(1);
					graphics.drawImage(AppContext.getInstance().getImageCache().getMainMenuNormal(), 0, curx, 0);
					// Text in unselected rows is centred using the selected image's height, so
					// both row kinds place text at the same offset.
					TextUtil.drawText(menuItems[i], 5, (curx + (AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight() - BitmapFont.current
							.getCharHeight()) / 2) + 1, graphics);
					curx = (curx + AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight()) + 1;
				}
			}

			needsRedraw = false;
		}
		return AppContext.getInstance().mainCanvas.backBuffer;
	}

	protected final void onKeyReleased(int i) {
	}

	protected final void handleKey(int key) {
		// Keys are ignored while a popup or dialog is up or a redraw is still pending, so each
		// press moves the selection by at most one row per frame.
		if (AppContext.getInstance().mainCanvas.popupVisible || AppContext.getInstance().getDialogScreen().running || needsRedraw)
			return;
		// The MIDP Canvas game action codes used here are UP = 1, DOWN = 6 and FIRE = 8.
		switch (getCanvas().getGameAction(key)) {
		default:
			break;

		case 1: // '\001'
			if (selected > 0) {
				selected--;
				needsRedraw = true;
				getCanvas().refresh();
			}
			break;

		case 6: // '\006'
			if (selected < menuItems.length - 1) {
				selected++;
				needsRedraw = true;
				getCanvas().refresh();
			}
			break;

		case 8: // '\b'
			select(selected);
			break;
		}
	}

	public final void paintOverlay(Graphics graphics) {
	}

	public final void initCommands() {
		AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
	}

	private void select(int index) {
		// In the four-entry menu, indexes 2 and 3 are shifted onto the six-entry layout; for
		// example "RunRate Graph" at index 2 becomes 4 and requests graph 5, and "Wagon Wheels" at
		// index 3 becomes 5.
		if (inningsType == 0 && (index == 2 || index == 3))
			index += 2;
		switch (index) {
		default:
			break;

		case 0: // '\0'
			// For cases 0 to 4, the graph number passed on is the index plus one.
			NotificationHelper.requestOversGraph(AppContext.getInstance().getTournamentScreen(), inning, 1);
			break;

		case 1: // '\001'
			NotificationHelper.requestOversGraph(AppContext.getInstance().getTournamentScreen(), inning, 2);
			break;

		case 2: // '\002'
			NotificationHelper.requestOversGraph(AppContext.getInstance().getTournamentScreen(), inning, 3);
			break;

		case 3: // '\003'
			NotificationHelper.requestOversGraph(AppContext.getInstance().getTournamentScreen(), inning, 4);
			break;

		case 4: // '\004'
			NotificationHelper.requestOversGraph(AppContext.getInstance().getTournamentScreen(), inning, 5);
			break;

		case 5: // '\005'
			// The detail screen is marked as loading and given the current batsman and bowler
			// before it is shown.
			AppContext.getInstance().getMatchDetailScreen().loading = true;
			AppContext.getInstance().getMatchDetailScreen().setPlayers(AppContext.getInstance().getMetricsHelper().currentBatsman, AppContext.getInstance().getMetricsHelper().currentBowler);
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMatchDetailScreen(), 0,
					AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			break;
		}
	}

	/**
	 * Drops the menu items and the poll screen reference, then asks the VM to collect garbage.
	 */
	private void clearAssets() {
		menuItems = null;
		AppContext.getInstance().pollScreen = null;
		Runtime.getRuntime().gc();
		System.gc();
	}
}
