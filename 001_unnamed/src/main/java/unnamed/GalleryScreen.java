/*
 * Shows a scrollable list of text items, each with an optional image, taken from a server reply.
 * readStream parses the reply: a success status fills items and shows this screen if the load task
 * is still running, and any other status shows a coded message before returning to the current
 * screen or the main menu. render repaints only when needsRedraw is set, queuing TextLabel tasks
 * on the shared taskQueue for the items in the Pager's window. Key handling moves that window. The
 * back and cancel commands clear the queue, and cancel also stops the load task, which onResponse
 * supplies.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.AppContext;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GalleryScreen extends BaseScreen implements AdLoadListener {

	/**
	 * Set by onResponse. readStream shows this screen only while this is non-null and running, so
	 * clearing it keeps a late reply from opening the screen.
	 */
	private ServerRequestThread loadTask = null;

	/**
	 * Built lazily in render from the item count and reset to null on back and in onDone, so the
	 * next render rebuilds it.
	 */
	private Pager scroll = null;

	private Vector items;

	public final void initCommands() {
		AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand,true);
	}

	public final void paintOverlay(Graphics g) {}

	/**
	 * While a popup is visible, the key goes to the menu-code handler and the popup is closed
	 * instead of scrolling. Up moves only when offset > 0 and down only when endIndex < itemCount,
	 * which keeps the window inside the list.
	 */
	protected final void handleKey(int k) {
		if (AppContext.getInstance().mainCanvas.popupVisible) {
			AppContext.getInstance().getMenuCodes().handleKey(k);
			AppContext.getInstance().mainCanvas.dismissPopup();
			return;
		}

		switch(AppContext.getInstance().mainCanvas.getGameAction(k)) {
		case Canvas.UP:
			if (scroll.offset > 0) {scroll.scrollUp(); needsRedraw = true; AppContext.getInstance().mainCanvas.dismissPopup();}
			break;

		case Canvas.DOWN:
			if (scroll.endIndex < scroll.itemCount) {scroll.scrollDown(); needsRedraw = true; AppContext.getInstance().mainCanvas.dismissPopup();}
			break;
		}
	}

	protected final void onKeyReleased(int k) {
		handleKey(k);
	}

	protected final void handleCommand(SoftKeyCommand c) {

		if (c == AppContext.getInstance().backCommand) {
			scroll = null;
			if(AppContext.getInstance().taskQueue!=null){
				AppContext.getInstance().taskQueue.clear();
			}
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen,0,
					AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			
		} else if (c == AppContext.getInstance().cancelCommand) {
			// A visible popup is only hidden. Otherwise the screen is shut down and the dialog
			// hidden. In both cases the queue is cleared and the load task stopped.
			if (AppContext.getInstance().mainCanvas.popupVisible) {
				AppContext.getInstance().mainCanvas.popupVisible = false;
			} else {
				onDone();
				AppContext.getInstance().getDialogScreen().hide();
			}
			if(AppContext.getInstance().taskQueue!=null){
				AppContext.getInstance().taskQueue.clear();
			}
			AppContext.getInstance().getDialogScreen().continueToNext();
			
			if (loadTask != null) {
				loadTask.running = false;
				loadTask = null;
			}
		} else {
			AppContext.getInstance().mainCanvas.handleCommand(c);
		}
	}

	/**
	 * When needsRedraw is false, the back buffer is returned untouched. The queue is cleared first
	 * so that labels from the previous page are not drawn again.
	 */
	protected final Image render(Graphics g) {
		int y = 15;

		// draw texts
		BitmapFont small = AppContext.getInstance().getSmallFont();
		BitmapFont title = AppContext.getInstance().getTitleFont();

		if(needsRedraw) {
			AppContext.getInstance().taskQueue.clear();
			g.setColor(0x460101);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			// draw items
			g.setFont(AppContext.getInstance().getBoldFont());

			if (scroll == null) {
				// Items per page are (height - 15) / (small height + title height + 18). For
				// example, a height of 320 with character heights of 12 and 14 gives 305 / 44 = 6.
				scroll = new Pager(items.size(), getHeight() - 15,
						(getHeight() - 15) /
						(small.getCharHeight() + title.getCharHeight() + 18));
			}
			
			for (int k = scroll.offset; k < scroll.endIndex; ++k) {
				AdItem item = (AdItem) items.elementAt(k);
				String text = item.text;
				int offset = 15;
				if (item.image != null) {
					g.drawImage(item.image, getWidth() - item.image.getWidth() -4, y, 0);
					offset =  item.image.getWidth() + 10;
				}
				// Each item's text must contain '='. "Offer=Details" splits into the title "Offer"
				// and the body "Details".
				String title2 = text.substring(0, text.indexOf("="));
				BitmapFont.current = title;
				if(TextUtil.nullIfBlank(title2)!=null){
					BitmapFont.current.setRow(1);
					// The label sits below the header image, and its width shrinks by offset so
					// that text does not run under an image drawn at the right edge.
					TextLabel label =new TextLabel(
							title2,
							5,
							y+AppContext.getInstance().getImageCache().getHeaderImage().getHeight(),
							getWidth() - offset, title.charHeight+2,
							title, 1,
							(byte) 0);
					AppContext.getInstance().taskQueue.add(label);
					
					y+= BitmapFont.current.getCharHeight()+2;
				}				
				String str2 = text.substring(text.indexOf("=")+1);
				BitmapFont.current = small;
				// The body is skipped when it is blank or contains "null" anywhere.
				if(TextUtil.nullIfBlank(str2)!=null && str2.indexOf("null")==-1){
					BitmapFont.current.setRow(1);
					TextLabel label =new TextLabel(
							str2,
							5,
							y+AppContext.getInstance().getImageCache().getHeaderImage().getHeight(),
							getWidth() - offset, small.charHeight+2,
							small, 1,
							(byte) 0);
					AppContext.getInstance().taskQueue.add(label);
					
					y+= BitmapFont.current.getCharHeight()+8;
				}	
				
				
				// Adds an 8-pixel gap after each item.
				y+=8;
			}	
			AppContext.getInstance().taskQueue.start();

			// A 4-pixel stripe at the right edge is drawn only when the pager reports the list as
			// scrollable.
			if (scroll != null && scroll.scrollable) {
				AppContext.getInstance().drawStripeBackground(g, getWidth() - 4, 15,
						scroll.viewHeight, scroll.step, scroll.scrollOffset);
			}
			needsRedraw = false;
		}

		return AppContext.getInstance().mainCanvas.backBuffer;

	}

	// http call result

	public final void readStream(InputStream data) {
		// Reply layout is an int status. Status 1 is followed by a count, then for each item a
		// string, an int flag, and an image when the flag is 1. Any other status is followed by an
		// int code, a title and a text, plus a string for code 12 or 22.
		StreamCodec codec = null;
		int result;
		String  title = "";
		try	{
			codec = new StreamCodec();
			result = codec.readInt(data);

			if(result == 1){
				int size = codec.readInt(data);
				items = new Vector();
				for(int i=0;i<size;i++){
					AdItem c = new AdItem();
					c.text = codec.readString(data);
					int res = codec.readInt(data);
					if (res == 1) {
						// A failed image read leaves image null, and the item is still added with
						// its text.
						try {c.image = codec.readImage(data);} catch (Exception e) {}
					}
				items.addElement(c);
				}
				if (loadTask != null && loadTask.running) {
					AppContext.getInstance().mainCanvas.showScreen(this,0,
							AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
					
				}

			} else {
				int code = codec.readInt(data);
				title = codec.readString(data);
				String text = codec.readString(data);
				if (code == 12) {
					AppContext.pendingUrl = codec.readString(data);
				} else if (code == 22) {
					AppContext.getInstance().mainCanvas.pendingLink = codec.readString(data);
				}
				// Stops the load task and resets startTime before the message is shown.
				if (loadTask != null) {
					loadTask.running = false;							
					AppContext.getInstance().startTime = 0;
					loadTask = null;
				}	
				
				AppContext.getInstance().getMenuCodes().show(code, title, text, true);
				if (AppContext.getInstance().currentScreen != null) {
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen,
							0 , AppContext.getInstance().getImageCache().getHeaderImage().getHeight());		
				} else {
					AppContext.getInstance().showMainMenu();
				}
				
			}	
			
			System.gc();
			Runtime.getRuntime().gc();			
			
		} catch (Exception e) {
			
			// Any parse error stops the task, hides the dialog and shows a fixed message with code
			// 5, then returns to the current screen or the main menu.
			AppContext.isExiting = false;
			if (loadTask != null) {
				loadTask.running = false;							
				loadTask = null;
			}		
			System.gc();
			Runtime.getRuntime().gc();		
			
			AppContext.getInstance().getDialogScreen().hide();
			AppContext.getInstance().getMenuCodes().show( 5,"Info","Data is not available. Please retry later.",true);
			
			if (AppContext.getInstance().currentScreen != null) {
				AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen,
						0 , AppContext.getInstance().getImageCache().getHeaderImage().getHeight());				
			} else {
				AppContext.getInstance().showMainMenu();
			}					
		}
	}

	// disable screen

	public final void onDone() {
		// Stops the load task and drops the pager, so a reply arriving later is ignored and the
		// next render rebuilds the pager.
		if (loadTask != null) {
			loadTask.running = false;
			loadTask = null;
		}

		scroll = null;

		AppContext.getInstance().startTime = 0;
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Keeps the task so that readStream, cancel and onDone can check or stop it.
	 */
	public final void onResponse(ServerRequestThread task) {
		loadTask = task;
	}
}
