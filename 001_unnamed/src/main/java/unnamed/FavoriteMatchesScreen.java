/*
 * Reads a list of matches from a server stream, marks which ones count as favourites, and draws
 * them as a scrollable list, either one row per match (mode 0) or one row per series (mode 1).
 * readStream fills matches and groups them in groupsByKey under the detailUrl string, with
 * groupKeys keeping each key's first-seen order. render and handleKey read those structures, so
 * readStream has to run first. Both work against the Pager in scroll, which is built lazily for
 * the current mode and set to null whenever the mode changes. The selected row's text is not
 * painted directly: it goes through the shared taskQueue as TextLabel tasks, and that queue is
 * cleared on every redraw of a selected row and on back. saveFavorites writes favourites as
 * "index_timestamp_" records, and readStream later matches them on their first field.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

/**
 * This Class shows the list of the matches fetched 
 * from the stream, either grouped by series or one
 * by one, and marks those that are favourites
 * 
 * Selecting a series opens a new screen with the
 * matches of that series
 * */
public final class FavoriteMatchesScreen extends BaseScreen implements AdLoadListener
{
	/**
	 * Index into matches in mode 0 or into groupKeys in mode 1; it is reset to 0 on each mode
	 * switch and after each successful stream read.
	 */
	private int selectedIndex = 0;		
	/**
	 * render sets this to 0 before drawing, so the initial 5 only lasts until the first redraw.
	 */
	private int listOffset = 5;	
	/**
	 * Height of an unselected row image plus a one-pixel gap; it is also the divisor that turns
	 * screen height into the Pager's visible row count.
	 */
	private int rowHeight;
	
	/**
	 * Every parsed record in stream order; it stays null until readStream reads a record count
	 * above zero.
	 */
	private Vector matches = null;
    /**
     * Subset of parsed matches added during parsing; saveFavorites persists it and MatchLoader is
     * only started when it is non-empty.
     */
    private Vector favoriteMatches = null;
    /**
     * Scratch reference reused by several loops; it does not hold a lasting selection.
     */
    private AdInfo currentMatch = null;

	/**
	 * Null means the next draw builds a new Pager from the current mode's item count.
	 */
	public Pager scroll = null;
    
    /** 
     * The request that delivers the data of this screen,
     * stopped when the screen is left
     */
	public ServerRequestThread pendingRequest = null;
	
	/** Name of the Record Store that keeps the favourite matches */
	private String storeName = "FavoriteMatches";
	/**
	 * Makes the back command's unselect pass run at most once per screen instance.
	 */
	private boolean markersCleared = false;
	
	/**
	 * Updated only when a match is added to favoriteMatches, and read through getFavoriteCount.
	 */
	private int favoriteCount = 0;
	
	/**
	 * Current list mode: 1 shows the list of the series,
	 * 0 shows every match on its own
	 * */
	private int mode = 1;
    
	/**
	 * Maps a series key (detailUrl) to a Vector of its AdInfo entries, in stream order.
	 */
	private Hashtable groupsByKey = null;
	private String currentLabel = null;
	
	/**
	 * Keeps the series names in the order they were read
	 * from the stream, used as keys of groupsByKey
	 * */
	private Vector groupKeys = null;   
	/**
	 * Count of distinct series keys; after readStream it equals groupKeys.size().
	 */
	private int groupCount = 0;
    
    private int pageSize = 15;
    /**
     * Entries from the "FavTeams" store; null until that store has data.
     */
    private Vector	favoriteTeams = null;
    private String[] teamNames = null;
    private int listSize = 0;  
    private boolean dirty = false;
    
	/**
	 * While true, handleCommand ignores every command.
	 */
	private boolean isSuspended = false;
    
    public FavoriteMatchesScreen() 
    {
    	// The image cache must already be loaded, because the row height is taken from the normal
    	// row image.
    	rowHeight = AppContext.getInstance().getImageCache().getNewsNormal().getHeight() + 1;    	
		
		// Reset the current Screen state
    	String value = "";
    	
    	// A null or empty preference 25, or the value "0", selects series mode 1; any other value
    	// selects mode 0.
    	if ((value = AppContext.getInstance().prefs.getValue(25)) == null || value.equals("")) 
    	{
    	    mode = 1;
    	}
        else if (value.equals("0")) 
        {
            mode = 1;
        }
        else {
	       mode = 0;
        }
    }
    
    /**
     * Commands are matched by identity against the shared command objects in AppContext; anything
     * unmatched is passed on to the main canvas.
     */
    protected final void handleCommand(SoftKeyCommand cmd) 
    {
        if (isSuspended) 
        {
            return;
        }
		else if (cmd == AppContext.getInstance().backCommand) 
		{
   		 	// Stops pending label tasks for the highlighted row so they do not keep running after
   		 	// the screen is left.
   		 	AppContext.getInstance().taskQueue.clear();
			
   		 	if (!markersCleared) 
   		 	{
				int count = matches.size();
				
		    	for (int i = 0; i < count; i++) 
		    	{
		    		currentMatch = (AdInfo) matches.elementAt(i);
					
					if (currentMatch.selected == true) 
					{
			            currentMatch.selected = false;
					}
				}
		
    			markersCleared = true;
			}
		
			// Drops the ranking screen and resets the menu's selection and pager, so the menu
			// rebuilds from its top.
			AppContext.getInstance().rankingScreen = null;
			AppContext.getInstance().menuScreen.selectedIndex = 0;
    		AppContext.getInstance().menuScreen.pager = null;
    		AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().menuScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
		} 
		else if (cmd == AppContext.getInstance().cancelCommand) 
		{
			// Cancel acts in priority order: first it clears a busy network flag, then, if no
			// popup is shown, it ends the request and lets the dialog continue, and otherwise it
			// hides the popup.
			if (AppContext.getInstance().isNetworkBusy) 
			{
				AppContext.getInstance().isNetworkBusy = false;
				needsRedraw = true;
			}
			else if (!AppContext.getInstance().mainCanvas.popupVisible) 
			{
        		onDone();
				AppContext.getInstance().getDialogScreen().continueToNext();
			}
			else if (AppContext.getInstance().mainCanvas.popupVisible) 
    		{
    			AppContext.getInstance().mainCanvas.popupVisible = false;
    			needsRedraw = true;
    		}
		} 
		else if (cmd == AppContext.getInstance().okCommand) 
		{
			AppContext.getInstance().mainCanvas.popupVisible = false;
			needsRedraw = true;
			
			getCanvas().refresh();   			
			
			// The touch flag works one time only: it is cleared before the registration form is
			// shown.
			if (AppContext.isTouchEnabled == true) 
			{
				AppContext.isTouchEnabled = false;
				AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			}
		} 
		else if (cmd == AppContext.getInstance().updateCommand) 
		{
			AppContext.getInstance().mainCanvas.popupVisible = false;
        	AppContext.getInstance().launchAndExit();
		} 
		else if (cmd == AppContext.getInstance().seriesWiseCommand) 
		{
			// Switching modes resets the selection and the Pager, because the two modes list
			// different item counts.
			mode = 1;
    		selectedIndex = 0;
    		scroll = null;
			needsRedraw = true;
    
			getCanvas().refresh();
		} 
		else if (cmd == AppContext.getInstance().dateWiseCommand) 
		{
			mode = 0;
    		selectedIndex = 0;
    		scroll = null;
			needsRedraw = true;
    
			getCanvas().refresh();
		} 
		else 
		{
        	AppContext.getInstance().mainCanvas.handleCommand(cmd);
    	}
	}
	
	/**
	 * This method moves the selection up and down and
	 * opens the selected series
	 * */
	public final void handleKey(int keyCode)
	{
		// Keys are ignored while a popup or dialog is up or a redraw is still pending, so the
		// selection moves at most one step per painted frame.
		if (AppContext.getInstance().mainCanvas.popupVisible
			|| AppContext.getInstance().getDialogScreen().running
			|| needsRedraw) 
		{
			return;
		}
		
    	switch (AppContext.getInstance().mainCanvas.getGameAction(keyCode)) 
    	{
    	case Canvas.UP:
    	
    		if (selectedIndex > 0) 
    		{            
            
	    		selectedIndex--;
            
	    		// Keeps the selection inside the visible window by shifting the Pager up one step.
	    		if (selectedIndex < scroll.offset) 
	    		{
	    			scroll.scrollUp();
	    		}
            
	    		needsRedraw = true;
	    		getCanvas().refresh();
	    		return;
    		}
    
    		break;
    
    	case Canvas.DOWN:
    	
		    // Stops at the last item; for example, with itemCount 8 the highest selectedIndex is
		    // 7.
		    if (selectedIndex < scroll.itemCount - 1) 
		    {            
		    	selectedIndex++;             
            
		    	// Once the selection reaches endIndex, a scrollable Pager moves down so the new
		    	// row becomes visible.
		    	if (selectedIndex >= scroll.endIndex) 
			    {
				    if (scroll.scrollable) 
				    {
					    if ((selectedIndex >= scroll.endIndex - 1)) 
					    {
						    scroll.scrollDown();						
					    }
		    		}
		    	}
				
		    	needsRedraw = true;
		    	getCanvas().refresh();
    
				return;
			}
		    
		    break;
     
		case Canvas.FIRE:
						
			// FIRE only acts in series mode. It passes the selected index along with the ordered
			// keys and the map; for example, keys [A, B] with selectedIndex 1 hand over index 1,
			// which refers to key B.
			if (mode == 1)
			{
				AppContext.getInstance().getTipScreen().setData(selectedIndex, groupKeys, groupsByKey);    
				AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTipScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				
			}  
			
	    	break;

    	default:
    		break;
    	}	    
	}
	
	/**
	 * This method draws the list of the current mode
	 * and highlights the selected row
	 * 
	 * @param g Graphics Class Object for Drawing
	 * */
	protected final Image render(Graphics g) 
		{    
	    // The list is only repainted when needsRedraw is set; either way, the main canvas back
	    // buffer is returned.
	    if (needsRedraw) 
	    	{
			try 
			{
				int y = 0;
		
				g.setColor(4587777);
				g.fillRect(0, 0, getWidth(), getHeight());
				
				//	Draw background logo
		    	Image logo = AppContext.getInstance().getImageCache().getBrandBackground();
		    	// Centres the background logo on the screen.
		    	g.drawImage(logo, (getWidth() - logo.getWidth()) /2 , (getHeight() - logo.getHeight()) / 2, 0);
				
		    	listOffset = 0;
		    	
				if (mode == 0) 
				{
					y = listOffset;
				
					// Any exception in the flat-list drawing, such as matches still being null,
					// ends this frame silently.
					try
					{
						if (scroll == null) 
						{
							if (matches.size() > pageSize)
							{
								listSize = matches.size();
							}
							else 
							{
								listSize = matches.size();
							}
				                
							// The flat list shows one row fewer than series mode; with height 300
							// and rowHeight 30, it gets 9 visible rows instead of 10.
							scroll = new Pager(listSize, getHeight(), (getHeight()/rowHeight) - 1);
						}
				        
						for (int i = scroll.offset; i < scroll.endIndex; i++) 
						{
							currentMatch = (AdInfo) matches.elementAt(i);
					        
							// The selected row draws only the highlight image here. Its two text
							// lines are queued as TextLabel tasks whose y values add the header
							// image height, unlike the rows drawn directly.
							if (i == selectedIndex) 
							{
								BitmapFont.current = BitmapFont.getTahomaBoldFont();
								BitmapFont.current.setRow(0);
				
								g.drawImage(AppContext.getInstance().getImageCache().getNewsSelected(), 0, y, 0);
				
								// The queue is cleared first, so only the current selection's
								// labels run.
								AppContext.getInstance().taskQueue.clear();
								TextLabel title = new TextLabel(currentMatch.author, 5, y + 4 + AppContext.getInstance().getImageCache().getHeaderImage().getHeight(), 
										(getWidth() - 10), (BitmapFont.current.getCharHeight() + 2),
										BitmapFont.current, 0, (byte) 0);
								
								AppContext.getInstance().taskQueue.add(title);
				
								// The second line joins detailUrl and thumbUrl with " - ".
								TextLabel title2 = new TextLabel(currentMatch.detailUrl + " - " + currentMatch.thumbUrl, 5,
										y + AppContext.getInstance().getTitleFont().getCharHeight() + 5 + AppContext.getInstance().getImageCache().getHeaderImage().getHeight(), 
										(getWidth() - 10), (AppContext.getInstance().getSmallFont().getCharHeight() + 2),
										AppContext.getInstance().getSmallFont(), 0, (byte) 0);
								
								AppContext.getInstance().taskQueue.add(title2);		            						
				
								AppContext.getInstance().taskQueue.start();
								// The selected row advances by its own image height plus one,
								// while other rows advance by rowHeight, so later rows shift if
								// the two images differ in height.
								y += AppContext.getInstance().getImageCache().getNewsSelected().getHeight() + 1;
							} 
							else 
							{
								BitmapFont.current = BitmapFont.getTahomaNormalFont();
								BitmapFont.current.setRow(1);
					
								g.drawImage(AppContext.getInstance().getImageCache().getNewsNormal(), 0, y - 1, 0);
						
								// The clip limits the text to the row's inner width so a long
								// label is cut off; it is reset to the full screen afterwards.
								g.setClip(5, y + (rowHeight - 1 - AppContext.getInstance().getSmallFont().getCharHeight()) / 2, 
										(getWidth() - 10), (BitmapFont.current.getCharHeight() + 2));
									
								TextUtil.drawText(currentMatch.author, 5, y + (AppContext.getInstance().getImageCache().getNewsNormal().getHeight() - 
										AppContext.getInstance().getSmallFont().getCharHeight()) / 2, g);
				
							    g.setClip(0, 0, getWidth(), getHeight());
							    y += rowHeight;
							}
						}	    
				        
						// The scroll indicator is drawn in the rightmost 4 pixels only when the
						// Pager can scroll.
						if (scroll.scrollable) 
						{
							AppContext.getInstance().drawStripeBackground(g, getWidth() - 4, 0,
									scroll.viewHeight,
									scroll.step, scroll.scrollOffset);
						}				        				    
					} 
					catch(Exception e) 
					{
					}
				} 
				else 
				{
					y = listOffset;
					drawRows(g, y);
				}
	    	} 
			catch (Exception e) 
			{
	    	}
		
	    	// The flag is cleared even after a failed draw, so an error does not cause repeated
	    	// repaints.
	    	needsRedraw = false;
		}
		
		return AppContext.getInstance().mainCanvas.backBuffer;	
	}
	
	
	/**
	 * Helper function that draws the list of the series
	 * and highlights the selected one
	 * */
	private void drawRows(Graphics g, int y) 
	{
		// Height of the highlighted row image, used both to centre the label and to advance y.
		int h = AppContext.getInstance().getImageCache().getNewsSelected().getHeight();
		
		if (AppContext.getInstance().taskQueue != null) 
		{            
			AppContext.getInstance().taskQueue.clear();
		}
			
		if (scroll == null) 
		{
			// The series Pager is sized on the number of distinct keys, with height / rowHeight
			// visible rows.
			scroll = new Pager(groupKeys.size(), getHeight(), getHeight() / rowHeight);
		}
	    	
		BitmapFont.current = BitmapFont.getTahomaBoldFont();
	    BitmapFont smallFont = AppContext.getInstance().getSmallFont();
	    
		for (int i = scroll.offset; i < scroll.endIndex; i++) 
		{
			currentLabel = (String) groupKeys.elementAt(i);
	    	
			// Draw Selected Row
			if (i == selectedIndex) 
			{
		    	
				g.drawImage(AppContext.getInstance().getImageCache().getNewsSelected(), 0, y, 0);
		    	
				BitmapFont.current = AppContext.getInstance().getTitleFont();
				BitmapFont.current.setRow(0);
		    	
				AppContext.getInstance().taskQueue.clear();
		    	
				// Centres the label vertically in the highlight, then offsets it by the header
				// height; for example, with h 30 and a character height of 12, the text starts 9
				// pixels into the row.
				TextLabel title = new TextLabel(currentLabel, 5, y + (h - BitmapFont.current.getCharHeight()) / 2 + AppContext.getInstance().getImageCache().getHeaderImage().getHeight(), 
						getWidth() - 6 - 5, (BitmapFont.current.charHeight + 2),
						BitmapFont.current, 0, (byte) 0);
				
				AppContext.getInstance().taskQueue.add(title);
		    	
				AppContext.getInstance().taskQueue.start();
		    	
				y += h + 1;
			}
			else 
			{
	    		
				BitmapFont.current = BitmapFont.getTahomaNormalFont();
				BitmapFont.current.setRow(1);
	    		
				g.drawImage(AppContext.getInstance().getImageCache().getNewsNormal(), 0, y - 1, 0);
	    		
				// Clips the text of an unselected row to the line height, starting 5 pixels in
				// from the left.
				g.setClip(5, y + ((rowHeight - 1) - smallFont.charHeight) / 2, getWidth() - 5, 
						(BitmapFont.current.charHeight + 2));
	    		
				// Draw items
				TextUtil.drawText(currentLabel, 5, y + (AppContext.getInstance().getImageCache().getNewsNormal().getHeight() - smallFont.charHeight) / 2, g);
	    		
				g.setClip(0, 0, getWidth(), getHeight());
				y += rowHeight;
			}
		}
	    	
		if (scroll.scrollable) 
		{
			AppContext.getInstance().drawStripeBackground(g, getWidth() - 4, 0,
					scroll.viewHeight,
					scroll.step, scroll.scrollOffset);
		}
  
	} 
    
	/**
	 * This method reads the list of the matches from the stream,
	 * groups them by series and marks the favourites found in
	 * the favourite teams and in the Record Store
	 *
	 * @param stream The Input Stream Class Object for reading the data
	 * */
	public final void readStream(InputStream stream) 
	{
		// Grouping and favourite state are rebuilt on each read, but matches is replaced only when
		// the record count is above zero.
		groupsByKey = new Hashtable();
		groupKeys = new Vector();
		groupCount = 0;
		favoriteMatches = new Vector();
	
		// Must run before the loop, because the favourite-team checks read favoriteTeams.
		loadFavoriteTeams();
	
        AppContext.getInstance().taskQueue.clear();        
        AppContext.getInstance().getImageCache().clearCache();
        
		try 
		{			
			StreamCodec dataSteam = new StreamCodec();
			
			// The stream starts with a count. Each record is an int index followed by seven
			// strings: a timestamp, name, description, iconUrl, category, thumbUrl and detailUrl.
			// A count of zero or less is followed by a status int and two strings, with one more
			// string when the status is 22 or 12.
			int numberofRecords = dataSteam.readInt(stream);
            Date date = new Date();
            long timestamp = date.getTime();
			
			if (numberofRecords > 0) 
			{				
				// Load and compare the favorite matches
				int[] recordIds = AppContext.getInstance().getRecordStoreHelper().getRecordIds(storeName);

				matches = new Vector();
				matches.removeAllElements();

                for (int i = 0; i < numberofRecords; i++) 
                {
                	currentMatch = new AdInfo();
                    currentMatch.index = dataSteam.readInt(stream);
                    // A non-numeric timestamp throws here, which ends parsing in the outer catch;
                    // that catch shows the unavailable message and returns to the menu.
                    currentMatch.timestamp = Long.parseLong(dataSteam.readString(stream));
                    currentMatch.name = dataSteam.readString(stream);
                    currentMatch.description = dataSteam.readString(stream);
                    currentMatch.iconUrl = dataSteam.readString(stream);
                    currentMatch.category = dataSteam.readString(stream);
                    // Builds the row label; for example, name "T1", description "X", iconUrl "Y"
                    // and category "Z" give "[T1] - X v Y (Z)".
                    currentMatch.author =  "[" + currentMatch.name + "] - " + 
                    					   currentMatch.description + " v " + currentMatch.iconUrl +
                    					   " (" + currentMatch.category + ")";
                    currentMatch.thumbUrl = dataSteam.readString(stream);
                    currentMatch.detailUrl = dataSteam.readString(stream);

                    // In this state every match is taken as a favourite
                    if (AppContext.getInstance().isVisible && !AppContext.getInstance().isBusy) 
                    {
	                   	currentMatch.selected = true;
	                    favoriteMatches.addElement(currentMatch);
	                    favoriteCount = favoriteMatches.size();
                    }
                    else 
                    {
	                    // check for favorite teams
	                    if (favoriteTeams != null) 
	                    {
	                        String teamName = null;	                        
	                        int count = favoriteTeams.size();
	                        
		                    for (int index = 0; index < count; index++) 
		                    {
		                        teamName = (String)favoriteTeams.elementAt(index);

		                        // An entry containing "Others" marks the match when either
		                        // description or iconUrl is missing from the known team table, and
		                        // scanning then carries on with later entries.
		                        if (teamName.indexOf("Others") != -1) 
								{
									if (isKnownTeam(currentMatch.description) == false || 
										isKnownTeam(currentMatch.iconUrl) == false)
									{
										currentMatch.selected = true;
				                        favoriteMatches.addElement(currentMatch);
				                        favoriteCount = favoriteMatches.size();
									}
								}		                        
		                        else if (teamName.equals(currentMatch.description) || 
		                        		 teamName.equals(currentMatch.iconUrl)) 
		                        {
				                   	currentMatch.selected = true;
				                    favoriteMatches.addElement(currentMatch);
				                    favoriteCount = favoriteMatches.size();                        		
				                    break;
		                        }
		                        else  
		                    	{
		                    		currentMatch.selected = false;
		                    	}
		                    }
                        }
                    	else 
                    	{
	                    	currentMatch.selected = false;
                    	}
                    }
                    	
                    try 
                    {
			            // Stored records are split on "_" and their first field is compared with
			            // the match index; for example, "42_1000_" marks the match with index 42.
			            // A match marked this way is flagged but not added to favoriteMatches.
			            if (recordIds != null) 
			            {
				            	for (int j = 0; j < recordIds.length; j++) 
				            	{
							String string = "";
							byte[] buffer;
							
							buffer = AppContext.getInstance().getRecordStoreHelper().readRecord(storeName, recordIds[j]);
							string = new String(buffer);
							AdSource strList = TextUtil.split(string, "_", false);
							
							int index1 = Integer.parseInt(strList.get(0).toString());
							if (currentMatch.index == index1) 
							{
								currentMatch.selected = true;
							}            
				        }             
			        }
                    }
			        catch(Exception e)
			        {
			        	// A failed record read is only printed, and the match keeps whatever flag
			        	// it already has.
			        	e.printStackTrace();
			        }

                	// The stream's timestamp is added to the current device time in milliseconds.
                	currentMatch.timestamp = currentMatch.timestamp + timestamp;		                
					matches.addElement(currentMatch);
	        	                
					// Groups matches by detailUrl; for example, the keys A, B, A give groupKeys
					// [A, B], with two entries in A's group.
					if (groupsByKey.containsKey(currentMatch.detailUrl)) 
					{
						Vector group = (Vector)groupsByKey.get(currentMatch.detailUrl);
						group.addElement(currentMatch);
	                		groupsByKey.put(currentMatch.detailUrl, group);			            
					}
					else 
					{
						Vector group = new Vector();

						group.addElement(currentMatch);

						if (groupKeys == null) 
						{		
							groupKeys = new Vector();
							groupKeys.removeAllElements();
						}

						groupKeys.addElement(currentMatch.detailUrl);
			            groupCount++;
						
						groupsByKey.put(currentMatch.detailUrl, group);
					}

                }

				// Selection starts at the first row of the new data.
				selectedIndex = 0;
				needsRedraw = true;
    			System.gc();
                Runtime.getRuntime().gc();
                
                // Show the ranking screen while the request is still running
				if (pendingRequest != null && pendingRequest.running) 
				{
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRankingScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				}
				
				// Start the loader once when favourite matches were found
				if (AppContext.getInstance().isBusy || AppContext.getInstance().isVisible) 
				{
					AppContext.getInstance().isBusy = false;
					
					if (AppContext.getInstance().isVibrateEnabled) 
					{
						AppContext.getInstance().isVibrateEnabled = false;
			            if (favoriteMatches.size() > 0) 
			            {
			            	new MatchLoader(this).start();
			            }
					}
				}
			} 
			else 
			{            
				// Error reply path: the status and two texts are shown in a message panel, and
				// status-specific extra strings are read around that call.
				int status = dataSteam.readInt(stream);
				String info = dataSteam.readString(stream);
				String message = dataSteam.readString(stream);
				
				if (status == 22) 
				{
				    AppContext.getInstance().mainCanvas.pendingLink = dataSteam.readString(stream);
				}
			
				MessagePanel messages = AppContext.getInstance().getMenuCodes();
				messages.show(status, info, message, true);
			
		        if (status == 12) 
		        {
		            AppContext.pendingUrl = dataSteam.readString(stream);
		        }
			
				// Stops and releases the request before returning to the menu.
				if (pendingRequest != null) 
			    {
					pendingRequest.running = false;
					pendingRequest = null;
				}
			
				AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().menuScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());

				System.gc();
                Runtime.getRuntime().gc();
			}
	
			// A pending refresh flag is used once: it is cleared, and the report screen update is
			// started.
			if (AppContext.getInstance().isRefreshing == true) 
			{
				AppContext.getInstance().isRefreshing = false;
					
				AppContext.getInstance().getReportScreen().startUpdate();
					
				needsRedraw = true;
				AppContext.getInstance().mainCanvas.refresh();					
			}
		} 
		catch(Exception e) 
    	{
    		// Any parsing or I/O failure shows a fixed message, returns to the menu and stops the
    		// request.
    		MessagePanel messages = AppContext.getInstance().getMenuCodes();
    		messages.show(5, "Info", "Calendar info is not available. Please retry later.", true);
    		AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().menuScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    	
    		if (pendingRequest != null) 
    		{
    			pendingRequest.running = false;
    			pendingRequest = null;
    		}
    	
    		System.gc();
            Runtime.getRuntime().gc();
	
			e.printStackTrace();		
    	}  	
    }
    
	/**
	 * This method can be called to store back 
	 * the favourite matches to record store
	 * */
    public final void saveFavorites() 
    {	
		// Each favourite is written as a new "index_timestamp_" record; for example, index 7 with
		// timestamp 1500 is stored as "7_1500_". The timestamp already includes the device time
		// added during parsing.
		if (favoriteMatches != null) 
		{
	    	String record = "";
	    	int count = favoriteMatches.size();
	    
	    	for (int i = 0; i < count; i++) 
	    	{
	    		currentMatch = (AdInfo) favoriteMatches.elementAt(i);
	    	
	    		record = currentMatch.index + "_" + Long.toString(currentMatch.timestamp) + "_";
	    		AppContext.getInstance().getRecordStoreHelper().addRecord(record.getBytes(), storeName);
	    	}
	    }
	}

    protected final void onKeyReleased(int k) {}
    
    /**
     * Stores the request so that onDone, the cancel command and error paths can stop it by
     * clearing its running flag.
     */
    public final void onResponse(ServerRequestThread request) 
    {
        pendingRequest = request;
    }
	
	/**
	 * This method sets the soft keys for the
	 * current list mode
	 * */
	public final void initCommands() 
	{
		// Mode 0 offers the series-wise command with back. Series mode shows only cancel while a
		// dialog is running and the app is not exiting; otherwise it offers the date-wise command
		// with back.
		if (mode == 0) 
		{
			AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().seriesWiseCommand, AppContext.getInstance().backCommand, true);
		}
		else if ((AppContext.getInstance().getDialogScreen().running && !AppContext.isExiting)) 
		{
	        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().cancelCommand, true);
		}
	    else 
		{
    		AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().dateWiseCommand, AppContext.getInstance().backCommand, true);
	    }
	}

    /**
     * Stops the pending request, if any, and resets the shared start time.
     */
    public final void onDone() 
    {
    	if (pendingRequest != null) 
    	{
    		pendingRequest.running = false;
    		pendingRequest = null;
    	}
	    			
		AppContext.getInstance().startTime = 0;
    }
    
    public final void paintOverlay(Graphics g) 
    {
	}	
	
    /**
     * This Function loads the favorite teams from the 
     * record store
     * */
    private void loadFavoriteTeams()
    {		
		// Only the first record id of "FavTeams" is read, and its text is split on "^"; for
		// example, "India^Others" gives two entries. An empty store leaves favoriteTeams
		// unchanged.
		RmsUtil store = new RmsUtil();
		String storeName = "FavTeams";
		int[] ids = null;
		byte[] data = null;
		String temp = "";

		if (store.isEmpty(storeName) == false)
		{		
			ids = store.getRecordIds(storeName);
			
			// Read settings from store separated by ^ 
			data = store.readRecord(storeName, ids[0]);
			temp = new String(data);

			AdSource teamList = TextUtil.split(temp, "^", false);

            favoriteTeams = new Vector();
			int count = teamList.size();
			for (int index = 0; index < count; index++)
			{
				temp = (String) teamList.get(index);
				favoriteTeams.addElement(temp);
			}
		}
    }      

    /**
     * This Function checks whether the team is one
     * of the known teams
     * */
    private boolean isKnownTeam(String desc)
    {
    	// Builds the 26-name table on the first call and reuses it after that; the comparison is
    	// exact and case-sensitive, and a null argument returns false.
    	boolean flag = false;
    	
    	if (teamNames == null)
    	{
    		teamNames = new String[26];
    	
    		teamNames[0] = "Pakistan";
    		teamNames[1] = "Australia";
    		teamNames[2] = "England";
    		teamNames[3] = "West Indies";
    		teamNames[4] = "India";
    		teamNames[5] = "South Africa";
    		teamNames[6] = "Bangladesh";
    		teamNames[7] = "New Zealand";
    		teamNames[8] = "Zimbabwe";
    		teamNames[9] = "Srilanka";
    		teamNames[10] = "Keniya";
    		teamNames[11] = "Netherlands";
    		teamNames[12] = "Bermuda";
    		teamNames[13] = "Ireland";
    		teamNames[14] = "Cananda";
    		teamNames[15] = "Hong Kong";
    		teamNames[16] = "Scotland";
    		teamNames[17] = "United Arab Emirates";
    		teamNames[18] = "Rajasthan Royals";
    		teamNames[19] = "Delhi Daredevils";
    		teamNames[20] = "Kolkata Knight Riders";
    		teamNames[21] = "Deccan Chargers";

    		teamNames[22] = "Chennai Super Kings";
    		teamNames[23] = "Bangalore Royal Challengers";
    		teamNames[24] = "Kings XI Punjab";
    		teamNames[25] = "Mumbai Indians";        		      	       		
    		
    	}
    	
    	for (int index = 0; index < teamNames.length; index++)
    	{
    		if (teamNames[index].equals(desc))
    		{
    			flag = true;
    			break;
    		}
    	}
    	
    	return flag;
    }

	/**
	 * Controls whether handleCommand processes commands.
	 */
	void setSuspended(boolean suspended) 
	{
		isSuspended = suspended;
	}
	
	/**
	 * Returns the favourite count as of the last match added to favoriteMatches.
	 */
	int getFavoriteCount()
	{
		return favoriteCount;		
	}
}
