/*
 * Shows a tour's matches and its details in one screen. onResponse parses the reply into the
 * matches list and the details lines, then switches the canvas to the shared tour screen.
 * detailMode picks which of the two getBody paints. Each mode builds its own Pager on its first
 * paint, and LEFT/RIGHT null the pager so the other mode's page size takes effect. The highlighted
 * match's result detail is drawn as an item on AppResources.screen, which is cleared on every mode
 * change, Back and response.
 */
package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.DrawItem;
import com.rennevan.autumn.ui.Pager;
import com.rennevan.autumn.ui.TextUtil;

/**
 * A tour's detail (jc=15): its matches, and with RIGHT its result text (tours
 * whose flag, ResultsScreen.selectedValue, is 0) or its points tables; LEFT
 * returns to the matches. Back returns to the tours.
 */
public class TourScreen extends BaseScreen implements Listener {
	/**
	 * The request thread feeding this screen. Back and Remove stop it by clearing running.
	 */
	public ServerRequestThread listener;
	/** Matches of the tour, each the fields date, match id, team A, team B, result detail. */
	public DataList matches;
	/** Result text lines (flag 0) or points-table lines "title" / "team P W L T Pts NRR". */
	public DataList details;
	/**
	 * False shows the match list, true shows the details.
	 */
	public boolean detailMode;
	/**
	 * Index into matches of the highlighted entry. It only moves in list mode.
	 */
	public int selectedIndex;
	private boolean dirty = true;
	private Pager pager;
	private Image buffer;
	private Graphics graphics;
	private Image highlightImage;

	public TourScreen() {
		highlightImage = AppResources.stretchImage(GameCanvas.screenWidth - 10, AppResources.menuBg2());
	}

	protected void handleCommand(MenuCommand command) {
		if (command == AppResources.commandBack) {
			// Back resets to list mode at the first match, so reopening a tour starts there.
			selectedIndex = 0;
			detailMode = false;
			AppResources.screen.clear();
			if (listener != null) {
				listener.running = false;
				listener = null;
			}
			AppResources.getResults().dirty = true;
			AppResources.screenCanvas.switchScreen(AppResources.getResults(), 0, AppResources.logoImage().getHeight());
		} else if (command == AppResources.commandRemove) {
			if (listener != null) {
				listener.running = false;
				listener = null;
			}
			AppResources.getSession().stop();
			getCanvas().refresh();
		} else if (command == AppResources.commandOk) {
			AppResources.screenCanvas.active = false;
			dirty = true;
			getCanvas().refresh();
		}
	}

	public void onResponse(String message) {
		AppResources.screen.clear();
		// "~" splits the reply. Section 0 holds the matches: "#" separates the matches and "^"
		// separates their fields. Section 1, if present, holds the details.
		DataList sections = TextUtil.split(message, "~", false);
		matches = new DataList();
		DataList lines = TextUtil.split(sections.get(0).toString(), "#", false);
		for (int i = 0; i < lines.size(); i++) {
			matches.add(TextUtil.split(lines.get(i).toString(), "^", false));
		}
		details = new DataList();
		String rest = sections.size() > 1 ? sections.get(1).toString() : "";
		if (ResultsScreen.selectedValue == 0) {
			// With flag 0 the whole section is one line, and text shorter than 5 characters gets
			// the placeholder.
			details.add(rest.length() < 5 ? "Result not available." : rest);
		} else {
			// Otherwise each "#" group is "title@teams", "%" separates the teams and "$" separates
			// their fields, which are joined with spaces. For example, "Group A@X$3$2%Y$3$1" gives
			// "Group A", the header, "X 3 2" and "Y 3 1".
			DataList groups = TextUtil.split(rest, "#", false);
			for (int i = 0; i < groups.size(); i++) {
				DataList group = TextUtil.split(groups.get(i).toString(), "@", false);
				details.add(group.get(0).toString());
				details.add("Team P W L T Pts NR");
				DataList teams = TextUtil.split(group.get(1).toString(), "%", false);
				for (int j = 0; j < teams.size(); j++) {
					DataList t = TextUtil.split(teams.get(j).toString(), "$", false);
					StringBuffer line = new StringBuffer();
					for (int k = 0; k < t.size(); k++) {
						line.append(k > 0 ? " " : "").append(t.get(k).toString());
					}
					details.add(line.toString());
				}
			}
		}
		selectedIndex = 0;
		detailMode = false;
		// A null pager makes getBody size a new one to the new line counts.
		pager = null;
		dirty = true;
		AppResources.getTourScreen().setCanvas(AppResources.screenCanvas);
		AppResources.screenCanvas.switchScreen(AppResources.getTourScreen(), 0, AppResources.logoImage().getHeight());
	}

	public void onRequest(ServerRequestThread thread) {
		listener = thread;
	}

	protected String getTitle() {
		return detailMode ? (ResultsScreen.selectedValue == 0 ? "Result" : "Points Table") : "Results";
	}

	protected void onKeyPressed(int keyCode) {
		keepKey(keyCode);
		// Keys are ignored until the first paint has built the pager.
		if (AppResources.screenCanvas.active || AppResources.getSession().visible || pager == null) {
			return;
		}
		switch (AppResources.screenCanvas.getGameAction(keyCode)) {
		case Canvas.UP:
			if (detailMode) {
				// In detail mode UP and DOWN scroll the text. In list mode they move the selection
				// and scroll one step when it leaves the window.
				pager.scrollUp();
			} else if (selectedIndex > 0) {
				selectedIndex--;
				if (selectedIndex < pager.first) {
					pager.scrollUp();
				}
			}
			break;
		case Canvas.DOWN:
			if (detailMode) {
				if (pager.last < pager.count) {
					pager.scrollDown();
				}
			} else if (selectedIndex < matches.size() - 1) {
				selectedIndex++;
				if (selectedIndex >= pager.last) {
					pager.scrollDown();
				}
			}
			break;
		case Canvas.RIGHT:
		case Canvas.LEFT:
			// Both keys share this case, and the key decides the mode. The pager is dropped
			// because the two modes page different counts.
			detailMode = AppResources.screenCanvas.getGameAction(keyCode) == Canvas.RIGHT;
			AppResources.screen.clear();
			pager = null;
			break;
		default:
			// Other keys return without repainting.
			return;
		}
		dirty = true;
		getCanvas().refresh();
	}

	protected Image getBody() {
		if (dirty) {
			dirty = false;
			if (buffer == null) {
				buffer = Image.createImage(getContentWidth(), getContentHeight());
				graphics = buffer.getGraphics();
			}
			graphics.setColor(AppResources.backgroundColor());
			graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
			int y = 5;
			if (detailMode) {
				FontHolder.current = AppResources.textMeasure;
				FontHolder.current.setStyle(1);
				int lineHeight = FontHolder.current.getHeight() + 3;
				// Every detail line is wrapped to the width less 10 on each paint. The pager
				// counts the wrapped lines, not the detail entries.
				DataList lines = new DataList();
				for (int i = 0; i < details.size(); i++) {
					String[] wrapped = TextUtil.wrapText(details.get(i).toString(), AppResources.textMeasure, getContentWidth() - 10);
					for (int j = 0; wrapped != null && j < wrapped.length; j++) {
						lines.add(wrapped[j]);
					}
				}
				if (pager == null) {
					// Shows (height - 5) / lineHeight lines. For example, a height of 200 and a
					// lineHeight of 15 show 13 lines.
					pager = new Pager(lines.size(), getContentHeight(), (getContentHeight() - 5) / lineHeight);
				}
				for (int i = pager.first; i < pager.last; i++) {
					TextUtil.drawText(lines.get(i).toString(), getOffsetX() + 5, y, graphics);
					y += lineHeight;
				}
			} else {
				FontHolder.current = AppResources.statsNav;
				if (pager == null) {
					// One highlighted entry takes the menu background height, and the others take
					// the font height + 5. The +1 adds one entry to the page for that highlighted
					// entry.
					pager = new Pager(matches.size(), getContentHeight(), (getContentHeight() - AppResources.menuBgHeight())
							/ (AppResources.statsNav.getHeight() + 5) + 1);
				}
				for (int i = pager.first; i < pager.last; i++) {
					DataList m = (DataList) matches.get(i);
					String title = m.get(0) + " " + m.get(2) + " v " + m.get(3);
					if (i == selectedIndex) {
						FontHolder.current.setStyle(0);
						graphics.drawImage(highlightImage, getOffsetX() + 2, y - 2, 0);
						TextUtil.drawText(title, getOffsetX() + 8, y, graphics);
						// The selected match's field 4 is the only item placed on
						// AppResources.screen. Its y adds the logo height, which suggests screen
						// items are placed in canvas coordinates, not buffer coordinates.
						AppResources.screen.clear();
						AppResources.screen.addItem(new DrawItem(m.get(4).toString(), 5, y + AppResources.statsNav.getHeight() + 3
								+ AppResources.logoImage().getHeight(), getContentWidth() - 15, AppResources.textMeasure.getHeight() + 2,
								AppResources.textMeasure, 0, (byte) 0));
						AppResources.screen.start();
						y += AppResources.menuBgHeight() + 5;
					} else {
						FontHolder.current.setStyle(1);
						TextUtil.drawText(title, getOffsetX() + 8, y, graphics);
						y += FontHolder.current.getHeight() + 5;
					}
				}
			}
			if (pager.scrollable) {
				AppResources.drawScrollBar(graphics, getContentWidth() - 4, 0, pager.viewHeight, pager.step,
						pager.scrollOffset, 15132410, AppResources.pixelColor(95, 10));
			}
		}
		return buffer;
	}

	/**
	 * Shows Remove while the session is visible. Otherwise it shows Back.
	 */
	protected void afterPaint() {
		if (AppResources.getSession().visible) {
			AppResources.screenCanvas.setSoftKeys(null, AppResources.commandRemove, true);
		} else {
			AppResources.screenCanvas.setSoftKeys(null, AppResources.commandBack, true);
		}
	}
}
