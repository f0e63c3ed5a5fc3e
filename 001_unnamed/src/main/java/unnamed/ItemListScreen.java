/*
 * Shows a scrollable list of label and detail rows that arrive in a server response. readStream
 * decodes the stream: code 1 fills the items and resets the selection, and any other code shows a
 * server message and leaves for the current screen or the main menu. render repaints only while
 * needsRedraw is set, builds the Pager on first use and draws the visible window, and handleKey
 * moves the selection and scrolls that Pager. The request thread stored by onResponse is shared,
 * and handleCommand, readStream and onDone stop it by clearing its running flag.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.AppContext;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// scroll list
public final class ItemListScreen extends BaseScreen implements AdLoadListener {

	/**
	 * Index into items of the highlighted row; set back to 0 when new data arrives and on back.
	 */
	private int selected;

	/**
	 * Y position of the next row while render runs; reset to 0 on each repaint.
	 */
	private int drawY;

	private int itemHeight;

	/**
	 * Stays null until the first render after data arrives; setting it to null makes the next
	 * render rebuild paging from the current item count.
	 */
	private Pager scroller;

	private Vector items;

	private ServerRequestThread listener;

	{
		drawY = 5;
		// Row pitch is the normal row image height plus a 1 pixel gap; it sets both rows per page
		// and the advance for unselected rows.
		itemHeight = AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight() + 1;
		scroller = null;
		listener = null;
		items = null;
	}

	protected final void handleCommand(SoftKeyCommand cmd) {
		// Back drops paging, selection and queued text tasks, then returns to currentScreen offset
		// by the header height.
		if (cmd == AppContext.getInstance().backCommand) {
			scroller = null;
			selected = 0;
			listener = null;
			System.gc();
			Runtime.getRuntime().gc();
			AppContext.getInstance().taskQueue.clear();
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
		} else if (cmd == AppContext.getInstance().cancelCommand) {
			AppContext.getInstance().taskQueue.clear();
			AppContext.getInstance().getDialogScreen().hide();
			System.gc();
			Runtime.getRuntime().gc();
			// Null check needed because onResponse may not have run yet; clearing running stops
			// the request thread.
			if (listener != null) {
				listener.running = false;
				listener = null;
			}
		} else if (cmd == AppContext.getInstance().okCommand) {
			// OK only dismisses the popup and forces a repaint.
			AppContext.getInstance().mainCanvas.popupVisible = false;
			needsRedraw = true;
			AppContext.getInstance().mainCanvas.refresh();
		} else {
			AppContext.getInstance().mainCanvas.handleCommand(cmd);
		}
	}

	public final void handleKey(int key) {
		// Keys are dropped while a popup or dialog is up or a repaint is pending, so the selection
		// moves at most one step per drawn frame.
		if ( 
			AppContext.getInstance().mainCanvas.popupVisible || AppContext.getInstance().getDialogScreen().running || needsRedraw
		) 
			return;
		switch (AppContext.getInstance().mainCanvas.getGameAction(key)) {
		case Canvas.UP:
			if (selected > 0) {
				selected--;
				// Scrolls up once the selection passes above the first visible row.
				if (selected < scroller.offset) {
					scroller.scrollUp();
				}
				needsRedraw = true;
				AppContext.getInstance().mainCanvas.refresh();
			}
			break;
		case Canvas.DOWN:
			if (selected < (scroller.itemCount - 1)) {
				selected++;
				// endIndex is exclusive, as the render loop shows, so with endIndex 5, moving from
				// 4 to 5 scrolls down; the last test is implied by the first.
				if (selected >= scroller.endIndex && scroller.scrollable && selected >= scroller.endIndex - 1) {
					scroller.scrollDown();
				}
				needsRedraw = true;
				AppContext.getInstance().mainCanvas.refresh();
			}
			break;
		}

	}

	protected final Image render(Graphics g) {

		if (needsRedraw) {

			g.setColor(0x460101);
			g.fillRect(0, 0, getWidth(), getHeight());

			Image image = AppContext.getInstance().getImageCache().getBackground();
			g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, 0);

			drawY = 0;

			try {
				int sizeX = items.size();

				if (scroller == null) {
					// Rows per page are height / itemHeight - 1, e.g. 300 / 30 - 1 = 9.
					scroller = new Pager(sizeX, getHeight(), getHeight() / itemHeight - 1);
				}

				// Labels queued by the previous repaint are discarded; the selected row queues new
				// ones, which start after the loop.
				AppContext.getInstance().taskQueue.clear();

				for (int i = scroller.offset; i < scroller.endIndex; i++) {
					ListItem item = (ListItem) items.elementAt(i);
					if (i == selected) {
						// draw selected
						g.drawImage(AppContext.getInstance().getImageCache().getMainMenuSelected(), 0, drawY, 0);
						BitmapFont.current = AppContext.getInstance().getTitleFont();
						BitmapFont.current.setRow(0);

						// Queued label y adds the header image height, matching the offset passed
						// to showScreen, unlike the direct drawing on g.
						TextLabel lbl = new TextLabel(item.label, 5, drawY + 4 + AppContext.getInstance().getImageCache().getHeaderImage().getHeight(), getWidth() - 10, BitmapFont.current.getCharHeight() + 2, BitmapFont.current, 0,
								(byte) 0);
						AppContext.getInstance().taskQueue.add(lbl);

						lbl = new TextLabel(item.detail, 5, drawY + AppContext.getInstance().getTitleFont().getCharHeight() + 5 + AppContext.getInstance().getImageCache().getHeaderImage().getHeight(), getWidth() - 10, AppContext.getInstance()
								.getSmallFont().getCharHeight() + 2, AppContext.getInstance().getSmallFont(), 0, (byte) 0);

						AppContext.getInstance().taskQueue.add(lbl);

						// The selected row advances by its own image height plus 1, which may
						// differ from itemHeight.
						drawY += AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight() + 1;
					
					} else {
						 BitmapFont.current = AppContext.getInstance().
						 getSmallFont();
						 BitmapFont.current.setRow(1);
						g.drawImage(AppContext.getInstance().getImageCache().getMainMenuNormal(), 0, drawY - 1, 0);

						// Clips text to the row with 5 pixel side margins; the full clip is
						// restored right after drawing.
						g.setClip(5, drawY + (itemHeight - 1 - AppContext.getInstance().getSmallFont().getCharHeight()) / 2, getWidth() - 10, BitmapFont.current.getCharHeight() + 2);
						
						TextUtil.drawText(item.label, 5, drawY + (AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight() - AppContext.getInstance().getSmallFont().getCharHeight()) / 2, g);

						g.setClip(0, 0, getWidth(), getHeight());

						drawY += itemHeight;
					}
				}

				AppContext.getInstance().taskQueue.start();
				
				// The scroll stripe is drawn 4 pixels from the right edge only when the Pager
				// reports scrollable.
				if (scroller.scrollable)
					AppContext.getInstance().drawStripeBackground(g, getWidth() - 4, 0, scroller.viewHeight, scroller.step, scroller.scrollOffset);

			} catch (Exception ex) {
				// If items is still null, size() throws and this path shows the fixed info message
				// instead of the list.
				AppContext.isExiting = false;
				if (listener != null) {
					listener.running = false;
					listener = null;
				}
				System.gc();
				Runtime.getRuntime().gc();
				AppContext.getInstance().getDialogScreen().continueToNext();
				AppContext.getInstance().getMenuCodes().show(5, "Info", "Data is not available. Please retry later.",true);
				if (AppContext.getInstance().currentScreen != null) {
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				} else {
					AppContext.getInstance().showMainMenu();
				}
			}

			// Cleared even after an error, so another repaint needs needsRedraw set again.
			needsRedraw = false;
		}
		// The back buffer is returned either way; with no redraw, the previous frame is reused.
		return AppContext.getInstance().mainCanvas.backBuffer;
	}

	public final void paintOverlay(Graphics g) {

	}

	/**
	 * Ends the screen by stopping the request thread, dropping paging and resetting startTime.
	 */
	public final void onDone() {
		if (listener != null) {
			listener.running = false;
			listener = null;
		}
		scroller = null;
		AppContext.getInstance().startTime = 0;
		System.gc();
		Runtime.getRuntime().gc();
	}

	public final void readStream(InputStream input) {
		AppContext.getInstance().taskQueue.clear();
		AppContext.getInstance().getImageCache().clearCache();
		try {
			int i;
			StreamCodec reader = new StreamCodec();

			// Format: an int code; for code 1, an int count, then count pairs of label and detail
			// strings.
			int mesgCode = reader.readInt(input);

			if (mesgCode == 1) {
				int size = reader.readInt(input);
				items = new Vector();
				for (i = 0; i < size; i++) {
					ListItem item = new ListItem(this);
					item.label = reader.readString(input);
					item.detail = reader.readString(input);
					items.addElement(item);
				}
				selected = 0;
				// The list is shown only while the request thread is still running, so a cancelled
				// request loads the data without showing it.
				if (listener != null && listener.running) {
					AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				}
			} else {
				// Other codes carry a status, a title and a message, plus one more string for
				// status 12 (pendingUrl) or 22 (pendingLink).
				int status = reader.readInt(input);
				String title = reader.readString(input);
				String mesg = reader.readString(input);
				if (status == 12) {
					AppContext.pendingUrl = reader.readString(input);
				} else if (status == 22) {
					AppContext.getInstance().mainCanvas.pendingLink = reader.readString(input);
				}

				if (listener != null) {
					listener.running = false;
					AppContext.getInstance().startTime = 0;
					listener = null;
				}

				// show the message sent by the server
				AppContext.getInstance().getMenuCodes().show(status, title, mesg,true);

				if (AppContext.getInstance().currentScreen != null) {
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				} else {
					AppContext.getInstance().showMainMenu();
				}
			}

			System.gc();
			Runtime.getRuntime().gc();

		} catch (Exception ex) {
			// Any read failure stops the thread and shows the fixed status 5 message before
			// leaving the screen.
			AppContext.isExiting = false;
			if (listener != null) {
				listener.running = false;
				listener = null;
			}

			System.gc();
			Runtime.getRuntime().gc();
			// show error message. 
			AppContext.getInstance().getDialogScreen().continueToNext();
			AppContext.getInstance().getMenuCodes().show(5, "Info", "Data is not available. Please retry later.",true);
			if (AppContext.getInstance().currentScreen != null) {
				AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			} else {
				AppContext.getInstance().showMainMenu();
			}
		}
	}

	public final void onResponse(ServerRequestThread threadref) {
		// Keeps the thread so cancel, errors and onDone can stop it.
		listener = threadref;
	}

	protected final void onKeyReleased(int keyCode) {
		// Key handling runs on release, not on press.
		this.handleKey(keyCode);
	}

	public final void initCommands() {
		// Sets the soft keys with backCommand and no other command.
		AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
	}
}
