/*
 * Shows a scrollable list of seasons that readStream decodes from a server response, and on
 * selection asks for the leaderboard of the chosen season. readStream fills items and switches to
 * the dialog screen. render builds the Pager from items on first use and draws only the rows from
 * paging.offset up to paging.endIndex, recording the highlighted row as selectedItem. handleKey
 * and handleCommand move selectedIndex, scroll the Pager and send selectedItem's id in the
 * request. The ServerRequestThread handed to onResponse is kept so that cancel, error paths and
 * onDone can stop it.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.AppContext;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SeasonListScreen extends BaseScreen  implements AdLoadListener{

    /**
     * Absolute index into items, not relative to the visible page; render compares it with each
     * drawn row index.
     */
    private int selectedIndex = 0;
    /**
     * Running y of the next row while render draws; render resets it to 1 at the start of each
     * pass.
     */
    private int yOffset = 5;
    /**
     * One pixel taller than the highlighted row image; it also decides how many rows fit on a
     * page.
     */
    private int rowHeight = AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight()+1;

    /**
     * Request thread received through onResponse; each stop path clears its running flag and then
     * nulls this field.
     */
    private ServerRequestThread listener = null;
    /**
     * Created on the first render once items is known, so readStream must fill items before the
     * first redraw.
     */
    private Pager paging = null;
    
	private Vector items=null;
	private SeasonItem currentItem=null;
	/**
	 * Set only while rendering, so it lags a selection change until the next redraw and stays null
	 * before the first render.
	 */
	private SeasonItem selectedItem=null;
    
    public final void initCommands() {
    	AppContext.getInstance().mainCanvas.setCommands(
        AppContext.getInstance().selectCommand,
        AppContext.getInstance().backCommand, true);
    }

    public final void paintOverlay(Graphics g){}

    /**
     * Input is dropped while a popup or dialog is up, and also while a redraw is pending, so a
     * held key moves at most one row per painted frame.
     */
    protected final void handleKey(int k) {
        if (AppContext.getInstance().mainCanvas.popupVisible
                || AppContext.getInstance().getDialogScreen().running
                || needsRedraw)
            return;
        switch (AppContext.getInstance().mainCanvas.getGameAction(k)) {
            case Canvas.UP :
                if (selectedIndex > 0){
                    selectedIndex--;
                    // Moving above the first visible row scrolls the page up.
                    if (selectedIndex < paging.offset)
                        paging.scrollUp();
                    needsRedraw = true;
                    getCanvas().repaint();
                }
                break;
            case Canvas.DOWN :
                if (selectedIndex < paging.itemCount - 1){
                    selectedIndex++;
                    // Taken together the tests mean selectedIndex has reached endIndex on a
                    // scrollable list, so the new row is just past the last visible one.
                    if (selectedIndex >= paging.endIndex-1
                            && paging.scrollable
                            && selectedIndex >= paging.endIndex) {
                        paging.scrollDown();
                    }
                    needsRedraw = true;
                    getCanvas().repaint();
                }
                break;
            case Canvas.FIRE :
                // Rows per leaderboard page: usable height minus bold height, title char height
                // and 8, divided by bold height plus 2; e.g. height 300, bold 14, title 16 gives
                // (300 - 38) / 16 = 16 rows.
                int rows = (getHeight()
                        - (AppContext.getInstance().getBoldFont()
                                .getHeight() + 5
                        + AppContext.getInstance().getTitleFont().getCharHeight()
                        + 3))
                        / (AppContext.getInstance().getBoldFont().getHeight() + 2);
                // Never ask for fewer than 10 rows, even on short screens.
                if (rows < 10) {
                    rows = 10;
                }
                // The search screen keeps the season id as its menuId.
                AppContext.getInstance().getSearchScreen().menuId = selectedItem.id;
				
				// Requests page 1 with the computed row count for the search screen.
				NotificationHelper.requestLeaderBoardBySeries(
                		AppContext.getInstance().getSearchScreen(),
                		1, rows,selectedItem.id);
                break;
        }
    }
    protected final void onKeyReleased(int k) {}
    protected final void handleCommand(SoftKeyCommand c) {
        if (c == AppContext.getInstance().backCommand) {
        	// Clears queued text labels, such as the one for the highlighted row, before leaving
        	// the screen.
        	if(AppContext.getInstance().taskQueue!=null)
        		AppContext.getInstance().taskQueue.clear();
        	AppContext.getInstance().mainCanvas.showScreen(
                    AppContext.getInstance().getTicketScreen(),
                    0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            return;
        } else if (c == AppContext.getInstance().selectCommand) {
            int rows = (getHeight() - (AppContext.getInstance().getBoldFont()
                        .getHeight() + 5
                        + AppContext.getInstance().getTitleFont()
                                .getCharHeight() + 3))
                    / (AppContext.getInstance().getBoldFont().getHeight() + 2);
            if (rows < 10) {
                rows = 10;
            }
            // Returns if no row has been drawn yet, since only render sets selectedItem.
            if (selectedItem == null) {
                return;
            }
            AppContext.getInstance().getSearchScreen().menuId = selectedItem.id;
			
			NotificationHelper.requestLeaderBoardBySeries(
            		AppContext.getInstance().getSearchScreen(),
            		1, rows,selectedItem.id);
            return;
        } 
        
        else if(c == AppContext.getInstance().cancelCommand)
        {	
        	// Cancel first closes a popup; only when no popup is shown does it stop the pending
        	// request and hide the dialog.
        	if(AppContext.getInstance().mainCanvas.popupVisible)
	        	{
	        		AppContext.getInstance().mainCanvas.popupVisible=false;
	        	}
	        	else
	        	{
	        		onDone();
	        		AppContext.getInstance().getDialogScreen().hide();
	        	}
	        	needsRedraw=true;
	        	getCanvas().repaint();
        	return;
        }
        else if(c == AppContext.getInstance().okCommand)
        {
        	AppContext.getInstance().mainCanvas.popupVisible=false;
        	getCanvas().repaint();
        	return;
        }
        
        // Commands not handled here are passed on to the canvas.
        AppContext.getInstance().mainCanvas.handleCommand(c);
    }

    protected final Image render(Graphics g) {
        if (needsRedraw) {
            try {
               
                // Built from the total item count, the screen height and the number of whole rows
                // that fit.
                if (paging == null) {
                    paging = new Pager(items.size(),
                            getHeight(),
                            getHeight() / rowHeight);
                }
                g.setColor(0x460101);
                g.fillRect(0, 0, getWidth(), getHeight());

                Image icon = AppContext.getInstance()
                                .getImageCache().getBackground();
                g.drawImage( icon,
                        (getWidth() - icon.getWidth()) / 2,
                        (getHeight() - icon.getHeight()) / 2,
                        0);
                
                try {
                	// Starts at 1 rather than the field's initial 5, so the first row sits just
                	// below the top edge.
                	yOffset = 1;
                	// Labels queued by the previous frame are discarded, so only the current
                	// highlighted row gets one.
                	AppContext.getInstance().taskQueue.clear();
                    for (int i = paging.offset; i < paging.endIndex; i++) {
                        currentItem = (SeasonItem)items.elementAt(i);
                        BitmapFont.current =
                                AppContext.getInstance().getSmallFont();
                        BitmapFont.current.setRow(0);

                        if (i == selectedIndex) {
                        	// This row is the one that FIRE and the select command act on.
                        	selectedItem = currentItem;
                        	BitmapFont.current =
                                    AppContext.getInstance().getTitleFont();
                            BitmapFont.current.setRow(0);
                            g.drawImage( AppContext.getInstance()
                                    .getImageCache().getMainMenuSelected(),
                                    0, yOffset, 0);


                            AppContext.getInstance().taskQueue.clear();
                            // The highlighted name is drawn by a queued label rather than
                            // directly; its y adds the header image height, the same y offset that
                            // showScreen is given for this screen.
                            TextLabel label = new TextLabel(
								   currentItem.name,
								    getContentX() + 5,
                                  yOffset + 5 + AppContext.getInstance().getImageCache().getHeaderImage().getHeight(),
								    getWidth() - 14,
								    AppContext.getInstance().getTitleFont()
										    .getCharHeight() + 2,
								    BitmapFont.current,
								    0,(byte)0);
							
							AppContext.getInstance().taskQueue.add(label);
							AppContext.getInstance().taskQueue.start();
		                    yOffset += rowHeight;
                            
                        } else {
                        	BitmapFont.current =
                                    AppContext.getInstance().getSmallFont();
                            BitmapFont.current.setRow(1);
                            g.drawImage( AppContext.getInstance()
                                    .getImageCache().getMainMenuNormal(),
                                    0, yOffset, 0);
                            
                          //draw text
                          g.setClip(getContentX(), yOffset, getWidth() - 14,
                                  AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight());
                          TextUtil.drawText(  currentItem.name,
                              getContentX() + 5,
                              yOffset + (AppContext.getInstance().getImageCache()
                                      .getMainMenuNormal().getHeight() - BitmapFont.current.charHeight) / 2 + 2,
                              g);

                          // Restores the full clip before the next row and the stripe are drawn.
                          g.setClip(0, 0, getWidth(), getHeight());
                          yOffset += rowHeight;

                        }
                    }
                } catch (Exception e) {
                }
                // The scroll stripe is drawn at x getWidth() - 4, and only when the list does not
                // fit on one page.
                if (paging.scrollable) {
                    AppContext.getInstance().drawStripeBackground( g,
                            getWidth() - 4, 0, paging.viewHeight,
                            paging.step, paging.scrollOffset);
                }
            } catch (Exception e) {
            }
            // Cleared even if drawing threw, because both catches swallow errors; nothing is drawn
            // again until another redraw is requested.
            needsRedraw = false;
        }
        // Returns the canvas back buffer whether or not anything was drawn.
        return AppContext.getInstance().mainCanvas.backBuffer;
    }
    
    /**
     * Response layout: an int status; if nonzero, an int count and then that many pairs of int id
     * and string name; if zero, an int code, a message string and a uri string.
     */
    public final void readStream(InputStream stream)
	{
    	AppContext.getInstance().taskQueue.clear();
    	try
    	{
    		StreamCodec stream2=new StreamCodec();
    		int noError=stream2.readInt(stream);
    		if(noError!=0)
    		{
    			int typeCount=stream2.readInt(stream);
    			// A fresh Vector replaces any earlier list.
    			items=new Vector();
    			
    			for(int i=0;i<typeCount;i++)
    			{
    				currentItem=new SeasonItem(SeasonListScreen.this); 
    				
    				currentItem.id=stream2.readInt(stream);
    				currentItem.name=stream2.readString(stream);
    				items.addElement(currentItem);
    			}
    			// After a successful parse the dialog screen is shown.
    			AppContext.getInstance().mainCanvas.showScreen(
                        AppContext.getInstance().getDialog(),
                        0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    		}
    		else
    		{
    			int code=stream2.readInt(stream);
	            String message=stream2.readString(stream);
	            String uri=stream2.readString(stream);
    			// Shows the server's error, stops the request and switches to the ticket screen.
    			AppContext.getInstance().getMenuCodes().show(code, message, uri, true);
                if (listener != null) {
                    listener.running = false;
                    listener = null;
                }
                AppContext.getInstance().mainCanvas.showScreen(
                        AppContext.getInstance().getTicketScreen(),
                        0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                    

               
                System.gc();
                Runtime.getRuntime().gc();
    			return;
    		}
    	}
	    catch(Exception e)
	    {
	    	// Any read failure, including a stream that ends partway through a record, lands here
	    	// and shows a fixed message instead of the server's.
	    	e.printStackTrace();
	    	if (listener != null) {
                listener.running = false;
                listener = null;
            }
	    	AppContext.getInstance().getMenuCodes().show(5, "Info", "Seasons info is not available. Please retry later.", true);
	    	AppContext.getInstance().mainCanvas.showScreen(
                    AppContext.getInstance().getTicketScreen(),
                    0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            // Resets startTime, as onDone does.
            AppContext.getInstance().startTime = 0l;
    	 return;
	    }
	}

	/**
	 * Stops the pending request, if there is one, and resets startTime; cancel calls it before
	 * hiding the dialog.
	 */
	public final void onDone() {
		 if (listener != null) {
             listener.running = false;
             listener = null;
         }
		 AppContext.getInstance().startTime = 0l;
		
	}

	

	/**
	 * Keeps the request so that cancel or an error can stop it later.
	 */
	public final void onResponse(ServerRequestThread request) {
		listener = request;
	}

}
