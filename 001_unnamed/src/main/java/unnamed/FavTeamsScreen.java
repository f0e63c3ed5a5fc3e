/*
 * A settings screen that lets the user pick how the schedule is shown and which teams to follow,
 * then saves the choice. teamList holds fixed rows and selectedFlags marks each row: rows 0, 3 and
 * 5 are headings, rows 1 and 2 form a two-way choice, row 4 stands for every team, and rows 6
 * onward are single teams. The constructor loads earlier choices from the FavTeams record store
 * and preferences 24 and 25. handleKey moves the cursor and toggles flags, render paints the
 * visible page through a Pager, and handleCommand calls saveFavorites to write team names and the
 * view choice back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class FavTeamsScreen extends BaseScreen {
	/**
	 * Row labels in display order; an index here is also the index into selectedFlags and the
	 * cursor value.
	 */
	private AdSource teamList = null;
	/**
	 * The highlighted row. render bumps 0 to 1 and the key handler steps over 3 and 5, so a
	 * heading never stays selected.
	 */
	private int cursor = 0;
	/**
	 * Scratch holder for the team name being added or removed.
	 */
	private String selectedTeam = null;
	/**
	 * Created on the first render, so key handling relies on a render having happened first.
	 */
	private Pager menu = null;
	/**
	 * Row pitch: an unselected row image plus a one-pixel gap. It also sets how many rows fit on a
	 * page.
	 */
	private int itemHeight = AppContext.getInstance().getImageCache()
			.getNewsNormal().getHeight() + 1;
	/**
	 * Names of the followed teams, in the order they are saved.
	 */
	private Vector selectedTeams = null;// name
	/**
	 * One entry per teamList row: 1 for checked or chosen, 0 otherwise.
	 */
	private int[] selectedFlags = null;// flag
	/**
	 * Set by the Next command so that dismissing the success popup opens the main menu instead of
	 * the video screen.
	 */
	private boolean savePending = false;
	private String recordStoreName = "FavTeams";

	public FavTeamsScreen() {

		try {
			String isVisible;
			// A non-empty preference 24, written by saveFavorites, marks that choices were saved
			// before. isVisible then goes false, which turns off the all-teams preselection below.
			if ((isVisible = AppContext.getInstance().prefs
					.getValue(24)) != null && !isVisible.equals("")) {
				AppContext.getInstance().isVisible = false;
			} else {
				AppContext.getInstance().isVisible = true;
			}

			teamList = new AdSource();

			teamList.add("Default schedule view");
			teamList.add("Series wise view");
			teamList.add("Date wise view");

			teamList.add("Schedule Preferences");

			teamList.add("All Matches");
			teamList.add("Or Select Fav. teams");
			teamList.add("Pakistan");
			teamList.add("Australia");
			teamList.add("England");
			teamList.add("West Indies");
			teamList.add("India");
			teamList.add("South Africa");
			teamList.add("Bangladesh");
			teamList.add("New Zealand");
			teamList.add("Zimbabwe");
			teamList.add("Srilanka");
			teamList.add("Keniya");
			teamList.add("Netherlands");
			teamList.add("Bermuda");
			teamList.add("Ireland");
			teamList.add("Cananda");
			teamList.add("Hong Kong");
			teamList.add("Scotland");
			teamList.add("United Arab Emirates");
			teamList.add("Rajasthan Royals");
			teamList.add("Delhi Daredevils");
			teamList.add("Kolkata Knight Riders");
			teamList.add("Deccan Chargers");
			teamList.add("Chennai Super Kings");
			teamList.add("Bangalore Royal Challengers");
			teamList.add("Kings XI Punjab");
			teamList.add("Mumbai Indians");
			teamList.add("Afghanistan");
			teamList.add("Others");

			// With the 34 rows added above, this array has 34 entries.
			selectedFlags = new int[teamList.size()];

			for (int i = 0; i < selectedFlags.length; i++) {
				if (AppContext.getInstance().isVisible)
					selectedFlags[i] = 1;
				selectedFlags[i] = 0;
			}
			FavTeamsScreen favTeamsScreen = this;

			RmsUtil rmsUtil;
			// With no saved record, a first visit that is not busy starts with every team and All
			// Matches checked.
			if ((rmsUtil = new RmsUtil())
					.isEmpty(favTeamsScreen.recordStoreName)) {

				if (!AppContext.getInstance().isBusy
						&& AppContext.getInstance().isVisible) {

					favTeamsScreen.selectedTeams = new Vector();

					for (int index = 6; index < favTeamsScreen.selectedFlags.length; index++) {
						favTeamsScreen.selectedFlags[index] = 1;
						favTeamsScreen.selectedTeam = (String) ((Object) favTeamsScreen.teamList
								.get(index));
						favTeamsScreen.selectedTeams
								.addElement((Object) favTeamsScreen.selectedTeam);
					}

					favTeamsScreen.selectedFlags[4] = 1;
				}
			} else {
				// Only the first record is read, because saveFavorites keeps the store at a single
				// record of names joined by ^.
				int[] nums = rmsUtil
						.getRecordIds(favTeamsScreen.recordStoreName);
				byte[] data = rmsUtil.readRecord(
						favTeamsScreen.recordStoreName, nums[0]);
				String values = new String(data);
				AdSource values2;

				values2 = TextUtil.split(values, "^", false);

				favTeamsScreen.selectedTeams = new Vector();

				int size = values2.size(),
				number = favTeamsScreen.teamList.size();

				for (int i = 0; i < size; i++) {
					String favTeam = (String) values2.get(i);
					favTeamsScreen.selectedTeams
							.addElement((Object) favTeam);
					int index = 0;
					// Names are matched from row 5 on. A name with no match leaves index at 0,
					// which marks the heading row, where no box is drawn.
					for (int j = 5; j < number; j++) {
						if (favTeam.equals((Object) ((String) favTeamsScreen.teamList
								.get(j)))) {
							index = j;
							break;
						}
					}

					favTeamsScreen.selectedFlags[index] = 1;

					// All Matches is checked once the loaded names number 28, the count of team
					// rows (34 minus the six fixed rows).
					if (favTeamsScreen.selectedTeams.size() == number - 6)
						favTeamsScreen.selectedFlags[4] = 1;
					else
						favTeamsScreen.selectedFlags[4] = 0;
				}
			}

			String selectedVal;
			// A preference 25 of 1 selects row 2 (date wise); any other value, or none, selects
			// row 1 (series wise).
			if ((selectedVal = AppContext.getInstance().prefs
					.getValue(25)) != null && !selectedVal.equals("")) {

				if (selectedVal.equals("1")) {
					selectedFlags[2] = 1;
					selectedFlags[1] = 0;
				} else {
					selectedFlags[2] = 0;
					selectedFlags[1] = 1;
				}
			} else {
				selectedFlags[2] = 0;
				selectedFlags[1] = 1;
			}

		} catch (Exception e) {
			// A failed load keeps whatever flags were set up to that point.
			e.printStackTrace();
			return;
		}

	}

	public final void initCommands() {

		// Skip and Next both set preference 26, so the first visit offers Next/Skip and later
		// visits offer Save/Back.
		String plusPopup;
		if ((plusPopup = AppContext.getInstance().prefs
				.getValue(26)) != null && !plusPopup.equals("")) {
			AppContext.getInstance().mainCanvas.setCommands(
					AppContext.getInstance().saveCommand,
					AppContext.getInstance().backCommand, true);
		} else {
			AppContext.getInstance().mainCanvas.setCommands(
					AppContext.getInstance().nextCommand,
					AppContext.getInstance().skipCommand, true);
		}
	}

	public final void paintOverlay(Graphics g) {
	}

	protected final void handleKey(int code) {

		// Keys are ignored while a popup or dialog is up or a repaint is still pending, so the
		// cursor cannot run ahead of the drawn page.
		if (!AppContext.getInstance().mainCanvas.popupVisible
				&& !AppContext.getInstance().getDialogScreen().running
				&& !needsRedraw) {
			switch (getCanvas().getGameAction(code)) {

			// moving up the list
			case 1:
				// Moving up from row 1 gives 0, which render turns back into 1 on the repaint.
				if (cursor > 0) {
					cursor--;

					// Heading rows 3 and 5 are stepped over: from row 4 the cursor lands on 2, and
					// from row 6 on 4.
					if (cursor == 3 || cursor == 5) {
						cursor--;

						if (cursor < menu.offset)
							menu.scrollUp();
					}

					// Scrolls once more when the new row sits above the first visible one.
					if (cursor < menu.offset) {
						menu.scrollUp();
					}

					needsRedraw = true;
					getCanvas().refresh();

				}
				break;

			// moving down the list
			case 6:
				// Moving down skips rows 3 and 5 the same way, for example from 2 straight to 4.
				// The page scrolls when the cursor passes the last visible row.
				if (cursor < menu.itemCount - 1) {
					cursor++;
					if (cursor == 3 || cursor == menu.itemCount
							|| cursor == 5) {
						cursor++;

						if (cursor >= menu.endIndex && menu.scrollable) {
							if (cursor >= menu.endIndex - 1) {
								menu.scrollDown();
							}
						}

					}

					if (cursor >= menu.endIndex && menu.scrollable) {

						if (cursor >= menu.endIndex - 1) {
							menu.scrollDown();
						}

					}

					needsRedraw = true;
					getCanvas().refresh();

				}
				break;

			// toggling the selected row
			case 8:
				// Rows 1 and 2 act as radio buttons, handled in the else branch; every other row
				// toggles its check box.
				if (!(cursor == 2 || cursor == 1)) {

					if (selectedTeams == null) {
						selectedTeams = new Vector();
					}

					selectedTeam = null;
					// Rows 3 and up supply a row name; for lower rows the name stays null.
					if (cursor >= 3) {
						selectedTeam = (String) teamList.get(cursor);
					}

					if (selectedFlags[cursor] == 1) {

						selectedFlags[cursor] = 0;
						// Unchecking All Matches clears row 4 and every team row and empties the
						// list. Unchecking a single team also clears All Matches, since not every
						// team is followed any more.
						if (selectedFlags[4] == 0 && cursor == 4) {
							for (int k = 4; k < selectedFlags.length; k++) {
								selectedFlags[k] = 0;
							}
							selectedTeams.removeAllElements();
							selectedTeams = new Vector();
						} else {
							selectedFlags[4] = 0;
							selectedTeams.removeElement(selectedTeam);
						}
					} else {

						selectedFlags[cursor] = 1;

						// Checking All Matches rebuilds the list with all 28 teams. Checking a
						// single team adds it, and adding the 28th team turns All Matches on.
						if (selectedFlags[4] == 1) { // all matches is selected
							selectedTeams = new Vector();
							for (int k = 6; k < selectedFlags.length; k++) {
								selectedFlags[k] = 1;
								selectedTeam = (String) teamList.get(k);
								selectedTeams.addElement(selectedTeam);
							}
						} else {
							if (selectedTeam != null) {
								if (cursor > 1)
									selectedTeams.addElement(selectedTeam);
							}
							if (selectedTeams.size() == teamList.size() - 6) {
								selectedFlags[4] = 1;
							}
						}
					}

				} else {

					// Choosing the other view flips both flags; pressing the chosen one again
					// changes nothing.
					if (cursor == 2) {
						if (selectedFlags[2] == 0) {
							selectedFlags[2] = 1;
							selectedFlags[1] = 0;
						}

					} else if (cursor == 1) {
						if (selectedFlags[1] == 0) {
							selectedFlags[1] = 1;
							selectedFlags[2] = 0;

						}
					}
				}

				needsRedraw = true;
				getCanvas().refresh();

				break;
			}

		}
	}

	protected final void onKeyReleased(int code) {
	}

	protected final void handleCommand(SoftKeyCommand command) {

		// Save writes the choices and shows a success popup. Its OK button comes back through the
		// okCommand branch.
		if (command == AppContext.getInstance().saveCommand) {
			saveFavorites();

			AppContext
					.getInstance()
					.getMenuCodes()
					.show(
							5,
							"Success",
							"Your prefrences have been saved.",
							true);

		} else if (command == AppContext.getInstance().backCommand) {
			// Back drops the cached games screen and opens the video screen below the header
			// image.
			AppContext.getInstance().gamesScreen = null;
			AppContext.getInstance().mainCanvas.showScreen(
					AppContext.getInstance().getVideoScreen(),
					0,
					AppContext.getInstance().getImageCache().getHeaderImage()
							.getHeight());
		} else if (command == AppContext.getInstance().okCommand) {

			// Dismissing the popup goes to the main menu after Next, and to the video screen
			// otherwise.
			AppContext.getInstance().mainCanvas.popupVisible = false;

			if (savePending) {
				savePending = false;
				AppContext.getInstance().showMenu();
			} else {
				AppContext.getInstance().mainCanvas.showScreen(
						AppContext.getInstance().getVideoScreen(),
						0,
						AppContext.getInstance().getImageCache()
								.getHeaderImage().getHeight());
			}
			needsRedraw = false;
			AppContext.getInstance().mainCanvas.refresh();

		} else if (command == AppContext.getInstance().skipCommand) {
			// Skip records preference 26 without saving, so the next visit shows Save/Back.
			AppContext.getInstance().prefs.setValue("1", 26);
			AppContext.getInstance().showMenu();

		} else if (command == AppContext.getInstance().nextCommand) {
			// Next saves, remembers that the popup should lead to the menu, and records preference
			// 26.
			saveFavorites();
			savePending = true;

			AppContext
					.getInstance()
					.getMenuCodes()
					.show(
							5,
							"Success",
							"Your prefrences have been saved.",
							true);
			AppContext.getInstance().prefs.setValue("1", 26);
		} else {
			// Any other command falls through to the canvas.
			AppContext.getInstance().mainCanvas.handleCommand(command);
		}
	}

	protected final Image render(Graphics g) {
		// The task queue is started on every paint call, even when nothing is redrawn.
		AppContext.getInstance().taskQueue.start();

		int imageWidth;
		int yOff;

		// Painting happens only after a change has set needsRedraw. The flag is cleared at the
		// end, which lets key handling resume.
		if (needsRedraw) {
			imageWidth = AppContext.getInstance().getImageCache()
					.getNewsNormal().getHeight();
			BitmapFont smallFont = AppContext.getInstance().getSmallFont();
			BitmapFont titleFont = AppContext.getInstance().getTitleFont();

			if (menu == null) {
				// The Pager is built from the row count, the screen height and the rows per page.
				// A 300-pixel screen with 19-pixel row images gives 300 / 20 = 15 rows.
				menu = new Pager(teamList.size(), getHeight(), getHeight()
						/ itemHeight);
			}

			yOff = 1;
			int xOff = 0;

			// clearing
			g.setColor(70 << 16 | 1 << 8 | 1);
			g.fillRect(0, 0, getWidth(), getHeight());

			Image img = AppContext.getInstance().getImageCache()
					.getBackground();

			// The background image is centered; when it is larger than the screen, the negative
			// offset crops it evenly.
			g.drawImage(img, (getWidth() - img.getWidth()) / 2,
					(getHeight() - img.getHeight()) / 2, 0);

			// Row 0 is a heading, so a cursor of 0 moves to row 1 before drawing.
			if (cursor == 0)
				cursor++;

			// drawing the menus; rows 0, 3 and 5 are headings without a check box
			for (int i = menu.offset; i < menu.endIndex; i++) {

				// The cursor row uses the selected image and the title font, and other rows use
				// the normal image and the small font. Headings always use the title font.
				if (i == cursor) {
					BitmapFont.current = titleFont;

					// Headings 0 and 3 start at the left edge; row 5 is indented like the
					// check-box rows.
					if (i != 0 && i != 3 && i != 5) {
						xOff = 15;
						g.drawImage(AppContext.getInstance().getImageCache()
								.getNewsSelected(), 0, yOff, 0);
					} else {
						if (i != 0 && i != 3) {
							xOff = 15;
						} else {
							xOff = 0;
						}

						BitmapFont.current = titleFont;
						titleFont.setRow(0);
					}
					if (i == cursor) {
						BitmapFont.current.setRow(0);
					} else {
						BitmapFont.current.setRow(1);
					}
					// Text is centered in the selected row height: with a 20-pixel image and
					// 10-pixel glyphs it sits 5 + 1 = 6 pixels below yOff.
					TextUtil.drawText(teamList.get(i).toString(), xOff + 5,
							yOff
									+ (AppContext.getInstance().getImageCache()
											.getNewsSelected()
											.getHeight() - BitmapFont.current
											.getCharHeight()) / 2 + 1, g);
					if (i != 0 && i != 3 && i != 5) {
						// The check box image is shown through a 12-pixel-wide clip at x 5. Drawn
						// at x 5 it shows image columns 0 to 11 for checked; drawn at x -7 it
						// shows columns 12 to 23 for unchecked.
						if (selectedFlags[i] == 1) {
							g.setClip(
									5,
									yOff
											+ (AppContext
													.getInstance()
													.getImageCache()
													.getNewsSelected()
													.getHeight() - AppContext
													.getInstance()
													.getImageCache()
													.getCheckBox().getHeight()) / 2,
									12, AppContext.getInstance()
											.getImageCache().getCheckBox()
											.getHeight());
							g.drawImage(
									AppContext.getInstance().getImageCache()
											.getCheckBox(),
									5,
									yOff
											+ (AppContext
													.getInstance()
													.getImageCache()
													.getNewsSelected()
													.getHeight() - AppContext
													.getInstance()
													.getImageCache()
													.getCheckBox().getHeight()) / 2,
									0);
							// The clip is reset to the whole canvas so later drawing is not cut
							// off.
							g.setClip(0, 0, AppContext.getInstance().mainCanvas
									.getWidth(),
									AppContext.getInstance().mainCanvas
											.getHeight());
						} else {
							g.setClip(
									5,
									yOff
											+ (AppContext
													.getInstance()
													.getImageCache()
													.getNewsSelected()
													.getHeight() - AppContext
													.getInstance()
													.getImageCache()
													.getCheckBox().getHeight()) / 2,
									12, AppContext.getInstance()
											.getImageCache().getCheckBox()
											.getHeight());
							g.drawImage(
									AppContext.getInstance().getImageCache()
											.getCheckBox(),
									-7,
									yOff
											+ (AppContext
													.getInstance()
													.getImageCache()
													.getNewsSelected()
													.getHeight() - AppContext
													.getInstance()
													.getImageCache()
													.getCheckBox().getHeight()) / 2,
									0);
							g.setClip(0, 0, AppContext.getInstance().mainCanvas
									.getWidth(),
									AppContext.getInstance().mainCanvas
											.getHeight());

						}
					}
					// The cursor row advances yOff by the selected image height, other rows by the
					// normal image height, each plus one pixel.
					yOff += AppContext.getInstance().getImageCache()
							.getNewsSelected().getHeight() + 1;
				} else {

					BitmapFont.current = smallFont;

					if (i != 0 && i != 3 && i != 5) {
						xOff = 15;
						g.drawImage(AppContext.getInstance().getImageCache()
								.getNewsNormal(), 0, yOff, 0);
					} else {
						if (i != 0 && i != 3) {
							xOff = 15;
						} else {
							xOff = 0;
						}

						BitmapFont.current = titleFont;
					}

					if (i == cursor) {
						BitmapFont.current.setRow(0);
					} else {
						BitmapFont.current.setRow(1);
					}
					TextUtil.drawText(teamList.get(i).toString(), xOff + 5,
							yOff
									+ (AppContext.getInstance().getImageCache()
											.getNewsSelected()
											.getHeight() - BitmapFont.current
											.getCharHeight()) / 2 + 1, g);
					if (i != 0 && i != 3 && i != 5) {
						if (selectedFlags[i] == 1) {
							g.setClip(
									5,
									yOff
											+ (AppContext
													.getInstance()
													.getImageCache()
													.getNewsSelected()
													.getHeight() - AppContext
													.getInstance()
													.getImageCache()
													.getCheckBox().getHeight()) / 2,
									12, AppContext.getInstance()
											.getImageCache().getCheckBox()
											.getHeight());
							g.drawImage(
									AppContext.getInstance().getImageCache()
											.getCheckBox(),
									5,
									yOff
											+ (AppContext
													.getInstance()
													.getImageCache()
													.getNewsSelected()
													.getHeight() - AppContext
													.getInstance()
													.getImageCache()
													.getCheckBox().getHeight()) / 2,
									0);
							g.setClip(0, 0, AppContext.getInstance().mainCanvas
									.getWidth(),
									AppContext.getInstance().mainCanvas
											.getHeight());
						} else {
							g.setClip(
									5,
									yOff
											+ (AppContext
													.getInstance()
													.getImageCache()
													.getNewsSelected()
													.getHeight() - AppContext
													.getInstance()
													.getImageCache()
													.getCheckBox().getHeight()) / 2,
									12, AppContext.getInstance()
											.getImageCache().getCheckBox()
											.getHeight());
							g.drawImage(
									AppContext.getInstance().getImageCache()
											.getCheckBox(),
									-7,
									yOff
											+ (AppContext
													.getInstance()
													.getImageCache()
													.getNewsSelected()
													.getHeight() - AppContext
													.getInstance()
													.getImageCache()
													.getCheckBox().getHeight()) / 2,
									0);
							g.setClip(0, 0, AppContext.getInstance().mainCanvas
									.getWidth(),
									AppContext.getInstance().mainCanvas
											.getHeight());

						}
					}
					yOff += imageWidth + 1;
				}
			}

			// A scroll bar strip is drawn 4 pixels from the right edge, only when the list is
			// longer than a page.
			if (menu.scrollable) {
				AppContext.getInstance().drawStripeBackground(g,
						getWidth() - 4, 0,
						menu.viewHeight, menu.step, menu.scrollOffset);
			}
			needsRedraw = false;
		}

		// Returns the canvas back buffer whether or not it repainted.
		return AppContext.getInstance().mainCanvas.backBuffer;
	}

	private void saveFavorites() {

		// Sets global flags (busy, no preselection on later visits, vibration on). Preference 24
		// makes the constructor skip the all-teams default.
		AppContext.getInstance().isBusy = true;
		AppContext.getInstance().isVisible = false;
		AppContext.getInstance().isVibrateEnabled = true;

		AppContext.getInstance().prefs.setValue("1", 24);

		// With no list ever made there is nothing to write, though the view choice is still saved
		// below.
		if (selectedTeams == null) {
			AppContext
					.getInstance()
					.getMenuCodes()
					.show(
							5,
							"Error",
							"No team is selected.",
							true);
		} else {
			int size;
			// An empty list removes both stores, so the next constructor finds no record. It then
			// starts an IdleThread with this screen.
			if ((size = selectedTeams.size()) == 0) {
				selectedTeams.removeAllElements();

				RmsUtil rmsUtil;
				(rmsUtil = new RmsUtil()).deleteStore("FavTeams");
				rmsUtil.deleteStore("FavoriteMatches");

				IdleThread idleThread;
				(idleThread = new IdleThread(this)).start();
				AppContext.getInstance().isBusy = true;

			} else {

				// Each name is followed by ^, so India and England give India^England^.
				String finalVal = "";
				for (int i = 0; i < size; i++) {

					String value = (String) selectedTeams.elementAt(i);
					finalVal += value + "^";

				}

				RmsUtil rmsUtil;
				(rmsUtil = new RmsUtil()).deleteStore(recordStoreName);
				rmsUtil.addRecord(finalVal.getBytes(), recordStoreName);
				// Saved favorite matches are dropped whenever the teams change.
				rmsUtil.deleteStore("FavoriteMatches");

				AppContext.getInstance().isBusy = true;
			}
		}
		// Row 1 is stored as 0 and row 2 as 1, matching what the constructor reads from preference
		// 25.
		if (selectedFlags[1] == 1) {
			AppContext.getInstance().prefs.setValue("0", 25);
		} else if (selectedFlags[2] == 1) {
			AppContext.getInstance().prefs.setValue("1", 25);
		}
		// Clears the cached ranking screen so it is rebuilt for the new choices.
		AppContext.getInstance().rankingScreen = null;
	}
}
