/*
 * Shows a cricket scorecard for one innings at a time and lets the user move through it with keys.
 * readStream parses a binary response into a list of SquadData innings, each holding batsman and
 * bowler rows. buildRows flattens the selected innings into one Vector: batsmen, a "5"+index
 * extras marker, a "4" bowling-header marker, then bowlers. render walks the Pager's visible
 * window of that Vector, expanding the selected row into a three-line detail view when rowFocused
 * is set, and queues scrolling TextLabels on the shared taskQueue. While AppContext.isNetworkBusy
 * is set, a two-entry tab popup is shown; goBack then sends the chosen request and hands control
 * to another screen.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScorecardScreen extends BaseScreen implements AdLoadListener
{
    /*DATA MEMBERS*/
    private int                 drawY;
    /**
     * Pitch of one collapsed list row: the normal row background image's height plus one pixel. It
     * is the unit used for every row advance and for the Pager's visible-row count.
     */
    private int                 rowHeight = AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight() + 1;
    /**
     * Left edge for row backgrounds and text, five pixels inside the content area; the constructor
     * sets it.
     */
    private int                 leftMargin;
    /**
     * Lowest index UP will move the selection to; the constructor resets it to 0, so UP stops at
     * the first row.
     */
    private int                 minRow = 2;
    /**
     * Y where the scrollable row list starts, below the header text and innings strip; the
     * constructor sets it from the Impact font height plus 37.
     */
    private int                 topOffset = 0;
    /**
     * Index into rows, not into the batsmen or bowlers lists, so marker entries count toward it;
     * key handling steps over them.
     */
    public int                  selectedIndex;
    private int                 scrollPos = 0;
    /**
     * True when the selected row is expanded into its detail view; FIRE toggles it and every other
     * move collapses it.
     */
    private boolean             rowFocused = true;
    /**
     * Set at the start of each full redraw and cleared at its end, so the taskQueue clear checks
     * inside the same pass do not fire.
     */
    private boolean             headerDrawn = false;
    private boolean             loaded = true;
    /**
     * Paging state for rows; set to null whenever rows or the selection is rebuilt, so render
     * recreates it with the current row count.
     */
    public Pager                rowScroller = null;
    /**
     * Flattened row list for the current innings; null forces render to call buildRows.
     */
    private Vector              rows = null;
    /**
     * All innings parsed by the last successful readStream; replaced only after a whole response
     * parses.
     */
    private AdSource            inningsList = null;
    private SquadData           currentInnings = null;
    /**
     * Innings selector strip; built once on the first redraw and then only moved with
     * selectPrevious and selectNext.
     */
    private ThumbnailStrip      rowMenu = null;
    /**
     * Screen to return to on Back; returnToPrevious and initCommands choose behaviour from its
     * runtime type.
     */
    public static BaseScreen    currentScreen = null;
    /**
     * Set by render when the selected batsman has an empty dismissal or the selected bowler has
     * "0" overs; FIRE then does not expand the row.
     */
    private boolean             emptyNameRow = false;
    /**
     * Id sent with the highlights or match-data request that goBack issues.
     */
    public int     pendingIndex = -1;
    /**
     * Highlighted entry in the tab popup; its value picks the request in goBack, 0 for highlights
     * and 1 for match info.
     */
    private int                 tabIndex = 0;
    private String[]            tabNames = {"Highlights", "Match Info"};
    /**
     * Index into inningsList of the innings shown; kept within 0 and size minus 1 by the LEFT and
     * RIGHT keys.
     */
    private int                 inningsIndex = 0;
    /**
     * Request task received through onResponse; every path that is done with it sets running to
     * false and drops the reference.
     */
    public ServerRequestThread dialog = null;
    
    public ScorecardScreen()
    {
        leftMargin = getContentX() + 5;        
        scrollPos = 0;
        minRow = 0;
        
        // Example: a 13-pixel Impact font gives a list top of 50.
        this.topOffset = BitmapFont.getImpactFont().getCharHeight() + 37;
    }
    
    /**
     * Dispatches soft-key commands by identity against the shared command objects in AppContext;
     * anything unrecognised is passed on to the main canvas.
     */
    protected final void handleCommand(SoftKeyCommand cmd)
    {
		// Back: clears queued labels and selection, shows the previous screen, then drops all
		// scorecard data so it can be collected.
		if (cmd == AppContext.getInstance().backCommand) 
		{
                        AppContext.getInstance().taskQueue.clear();
                        rowFocused = false;
                        AppContext.isExiting = false; 
                        selectedIndex = 0;
                        AppContext.getInstance().taskQueue.clear();
            		   rowScroller = null;
            		  
            		    // Coming from a DialogScreen, the progress screen is shown instead of the
            		    // screen returnToPrevious would pick.
            		    if(currentScreen != null && (currentScreen instanceof DialogScreen))
            		    {   		    
                                AppContext.getInstance().mainCanvas.showScreen
                             (
                                     AppContext.getInstance().getProgressScreen(false),
                                     0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight()
                             );
            		    }
            		    else 
            		    {
            		    	returnToPrevious();
            		    }
            		    // These references are cleared after the new screen is shown, so the next
            		    // visit rebuilds the strip, rows and pager from fresh data.
            		    this.rowScroller = null;
            		    this.rows = null;
            		    this.inningsList = null;
            		    this.currentInnings = null;
            		    this.rowMenu = null;
            		    currentScreen = null;           		    
            		    AppContext.getInstance().teamsScreen = null;
            		    System.gc();
                                Runtime.getRuntime().gc();
		}
		else if (cmd == AppContext.getInstance().selectCommand)
		{
                    
                    // Select in the tab popup behaves like FIRE: it closes the popup and sends the
                    // request for the highlighted tab.
                    goBack();
                    
		}
		else if (cmd == AppContext.getInstance().cancelCommand)
		{
                   // With the popup open, Cancel only closes it; otherwise it advances the dialog
                   // screen and releases the pending request through onDone.
                   if (AppContext.getInstance().isNetworkBusy)
                    {
                        AppContext.getInstance().isNetworkBusy = false;                    
                        needsRedraw = true;
                        getCanvas().repaint();
                    }
                    else
                    {
                        AppContext.getInstance().getDialogScreen().continueToNext();
                        needsRedraw = true;
                        this.onDone();
                        getCanvas().repaint();
                    }
		}
                else if (cmd == AppContext.getInstance().menuCommand) 
                { 
                	// Menu opens the tab popup, starting on the first tab; paintOverlay draws it
                	// while isNetworkBusy is true.
                	tabIndex = 0;
                	AppContext.getInstance().isNetworkBusy = true;                            
                	// If a dialog is still running when the popup opens, it is advanced and the
                	// stored request is stopped and released.
                	if (AppContext.getInstance().getDialogScreen().running)
                	{
                		AppContext.getInstance().getDialogScreen().continueToNext();
                		dialog.running = false;
                		dialog = null;
                	}
                    getCanvas().repaint(); 
                }
		else if(cmd == AppContext.getInstance().okCommand)
		{	
                    // OK dismisses the canvas popup and repaints.
                    AppContext.getInstance().mainCanvas.popupVisible = false;
                    getCanvas().repaint();
                    if(!loaded)
        	    {
                        AppContext.getInstance().getMetricsHelper().showHome();
            	    }
                    // When the touch flag is set, it is cleared before the registration form is
                    // shown, so this happens once per time the flag is set.
                    if(AppContext.isTouchEnabled)
                    {
                        AppContext.isTouchEnabled = false;
                        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight()); 
                    }
		}
		else
                {
			AppContext.getInstance().mainCanvas.handleCommand(cmd);
		}
		
	}
    
    
    
    /**
     * Handles navigation keys by game action. Keys are ignored while a canvas popup or dialog is
     * showing, or while a redraw is still pending, so each move is painted before the next one is
     * applied.
     */
    protected final void handleKey(int keyCode)
    {
    	
        int gameAction;
        
        if (!AppContext.getInstance().mainCanvas.popupVisible &&
            !AppContext.getInstance().getDialogScreen().running && 
            !this.needsRedraw)
        {
            gameAction = AppContext.getInstance().mainCanvas.getGameAction(keyCode);
            
            switch (gameAction)
            {
                case Canvas.UP:
                	// With the tab popup open, UP moves the tab highlight and stops at the first
                	// tab.
                	if(AppContext.getInstance().isNetworkBusy && this.tabIndex > 0)
                	{
                		tabIndex--;
                		getCanvas().repaint();
                		return;
                	}
                	else if (!AppContext.getInstance().isNetworkBusy)
                	{
                		rowFocused = false;
                		// Example with three batsmen: rows are 0 to 2 batsmen, 3 "50", 4 "4", 5
                		// onward bowlers. From 5, the decrement lands on 4, the "4" check
                		// subtracts 2 and the selection lands on batsman 2, so both markers are
                		// skipped.
                		if (this.selectedIndex > minRow)
                		{
                			selectedIndex--;
                			
                			if(this.rows.elementAt(this.selectedIndex).toString().startsWith("4"))
                				this.selectedIndex = this.selectedIndex - 2;
                			
                			// Scrolls the window until the new selection is at or below its first
                			// visible row.
                			while (this.selectedIndex < rowScroller.offset)
                				rowScroller.scrollUp();
                			
                			this.needsRedraw = true;
                			getCanvas().repaint();
                			return;
                		}
                		else if (this.selectedIndex == minRow && this.rowScroller.offset > 0)
                		{
                			this.rowScroller.scrollUp();
                		}
                		else 
                			return;
                	}
                	else
                		return;
                	
                    break;
                    
                // LEFT and RIGHT move the strip highlight and switch innings, resetting selection
                // and paging; they do nothing while the popup is open.
                case Canvas.LEFT:
                	if(!AppContext.getInstance().isNetworkBusy)
                	{
                		rowFocused = false;
                		this.rowMenu.selectPrevious();
                		// rows is cleared only when the innings actually changes, so at the first
                		// innings the same rows are kept but the pager is still rebuilt.
                		if(this.inningsIndex > 0)
                		{
                			this.inningsIndex--;
                			rows = null;
                		}
                		rowScroller = null;
                		this.selectedIndex = 0;
                		AppContext.getInstance().isNetworkBusy = false; 
                	}
                	else
                		return;
                	
                    break;
                    
                case Canvas.RIGHT:
                	if(!AppContext.getInstance().isNetworkBusy)
                	{
                		rowFocused = false;
                		this.rowMenu.selectNext();
                		// Upper bound is the last innings; the strip highlight still moves via
                		// selectNext even when the index is already at the end.
                		if(this.inningsIndex < (inningsList.size() - 1))
                		{
                			this.inningsIndex++;
                			rows = null;
                		} 
                		this.selectedIndex = 0;
                		rowScroller = null;
                		AppContext.getInstance().isNetworkBusy = false; 
                	}
                	else
                		return;
                	
                    break;
                    
                case Canvas.DOWN:
                	// With the tab popup open, DOWN moves the tab highlight and stops at the last
                	// of the tabNames.
                	if(AppContext.getInstance().isNetworkBusy && this.tabIndex < (tabNames.length - 1))
                	{
                		tabIndex++;
                		getCanvas().repaint();
                		return;
                	}
                	else if (!AppContext.getInstance().isNetworkBusy)
                	{
                		rowFocused = false;
                		// Stops at the last row; itemCount is the row count the Pager was built
                		// with.
                		if (selectedIndex < rowScroller.itemCount - 1)
                		{
                			selectedIndex++;
                			
                			// Mirror of the UP skip: from the last batsman (2 in the example) the
                			// increment lands on "50", which starts with "5", so 2 is added and
                			// the first bowler at 5 is selected.
                			if(this.rows.elementAt(this.selectedIndex).toString().startsWith("5"))
                				this.selectedIndex = this.selectedIndex + 2;
                			
                			// Scrolls down until the selection is inside the visible window,
                			// before endIndex.
                			while (selectedIndex >= rowScroller.endIndex)
                				rowScroller.scrollDown();
                			
                			this.needsRedraw = true;
                			getCanvas().repaint();
                			return;
                		}
                	}
                	else
                		return;
                	
                    break;
                    
                // FIRE sends the popup's selected request when it is open; otherwise it toggles
                // the detail view of the selected row unless that row has nothing to expand.
                case Canvas.FIRE:
                    if (AppContext.getInstance().isNetworkBusy)
                    {
                    	goBack();
                    	return;
                    }
                    else
                    {
                	   if(!emptyNameRow)
                           rowFocused = (!this.rowFocused);
                       else 
                    	   return;
                    }
              	
                  break;
                  
                default:
                	
                    return;
            }
            
            // Every key that falls through to here changes the list view, so a full redraw is
            // requested.
            this.needsRedraw = true;
            getCanvas().repaint();
        }
        
    }
    
    /**
     * Rebuilds rows for inningsIndex and resets the selection to the top. The marker strings sit
     * between the two player lists; render draws "5"+index as the extras line for that innings and
     * "4" as the bowling header, and the key handler steps over both.
     */
    private Vector buildRows()
    {
        this.selectedIndex = 0;
        this.rows = new Vector();
        this.rows.removeAllElements();
        // Also refreshes currentInnings, which render and the marker cases read.
        this.currentInnings = (SquadData)inningsList.get(this.inningsIndex);
        int len = this.currentInnings.batsmen.size();
        
        for (int i = 0; i < len; i++)
        {
            this.rows.addElement(this.currentInnings.batsmen.elementAt(i));
        }
        this.rows.addElement("5" + this.inningsIndex);
        this.rows.addElement("4");
        
        len = this.currentInnings.bowlers.size();
        
        for (int i = 0; i < len; i++)
        {
            this.rows.addElement(this.currentInnings.bowlers.elementAt(i));
        }
        
        return this.rows;
    }
    
    /**
     * Parses a scorecard response. The first int is the innings count; 0 means an error record
     * follows. Fields are read strictly in wire order, including values that are read only to be
     * skipped, so removing any read would misalign every later field.
     */
    public final void readStream(InputStream is)
    {
    	
        // Clears queued labels and cached images before parsing, so the new data starts from an
        // empty cache.
        AppContext.getInstance().taskQueue.clear();
        AppContext.getInstance().getImageCache().clearCache();
        // Parsed into a fresh list so inningsList keeps its old contents if parsing throws part
        // way.
        AdSource newInningsList = new AdSource(); 
        newInningsList.reset();
        
        try
        {
            StreamCodec codec = new StreamCodec();
            int len = codec.readInt(is);
            
            // Error record: code, title, message, and for code 22 one extra string stored as the
            // canvas's pendingLink before the message is shown.
            if (len == 0)
            {
            	int code = codec.readInt(is);
            	String title = codec.readString(is);
            	String message = codec.readString(is);
                if(code == 22)
         		  AppContext.getInstance().mainCanvas.pendingLink = codec.readString(is);                
                AppContext.getInstance().getMenuCodes().show(code, title, message, true); 
                // The request is finished, so it is stopped and released.
                if(this.dialog != null)
                {
                    this.dialog.running = false;
                    this.dialog = null;
                }
                
                System.gc();
                Runtime.getRuntime().gc();
                
             }
             else
             {                
                // Per innings: name, batsman count and batsmen, extras and header strings, bowler
                // count and bowlers, then the fall-of-wickets text.
                for (int i = 0; i < len; i++)
               {
            	   SquadData item = new SquadData();
            	   item.name = codec.readString(is);
            	   int size = codec.readInt(is);
            	   
            	   for(int j=0;j<size;j++)
            	   {
            		   BatsmanRow batsmanRow = new BatsmanRow();
            		   batsmanRow.name = codec.readString(is);
            		   batsmanRow.dismissal = codec.readString(is);
            		   // Two ints in each batsman record are read and discarded.
            		   codec.readInt(is);
            		   codec.readInt(is);
            		   // Numeric batting figures arrive as ints and are kept as strings for
            		   // drawing; strike rate already arrives as a string.
            		   batsmanRow.runs = Integer.toString(codec.readInt(is));
            		   batsmanRow.balls = Integer.toString(codec.readInt(is));
            		   batsmanRow.fours = Integer.toString(codec.readInt(is));
            		   batsmanRow.sixes = Integer.toString(codec.readInt(is));
            		   batsmanRow.strikeRate = codec.readString(is);
            		   item.batsmen.addElement(batsmanRow);
            	   }
            	 
            	   // These four strings are what render's extras line shows after "W:", "NB:",
            	   // "LB:" and "B:".
            	   item.debutYear = codec.readString(is);
            	   item.notes = codec.readString(is);
            	   item.nickname = codec.readString(is);
            	   item.teamName = codec.readString(is);
            	   // Discarded string; the header's first part then reuses the innings name.
            	   codec.readString(is);
            	   // The header line is battingStyle ":" country "/" role, so the innings name
            	   // comes first.
            	   item.battingStyle = item.name;
            	   item.country = codec.readString(is);
            	   item.role = codec.readString(is);
            	   item.bowlingStyle = codec.readString(is);
            	   codec.readString(is);
            	   size = codec.readInt(is);
            	   
            	   for(int k=0;k<size;k++)
            	   {
            		   BowlerRow bowlerRow = new BowlerRow();
            		   bowlerRow.name = codec.readString(is);
            		   // One int in each bowler record is discarded; all the bowler figures that
            		   // follow are strings.
            		   codec.readInt(is);
            		   bowlerRow.overs = codec.readString(is);
            		   bowlerRow.maidens = codec.readString(is);
            		   bowlerRow.runs = codec.readString(is);
            		   bowlerRow.wickets = codec.readString(is);
            		   bowlerRow.noBalls = codec.readString(is);
            		   bowlerRow.wides = codec.readString(is);            		   
            		   bowlerRow.economy = codec.readString(is);
            		   item.bowlers.addElement(bowlerRow);
            	   }
            	   // Last field of the innings; render shows it after the "Fall of wickets:"
            	   // label.
            	   item.coach = codec.readString(is);              
                   newInningsList.add(item);
               }
               
               // Only a complete parse reaches here; buildRows then shows the first innings with
               // the selection at 0.
               this.inningsList = newInningsList;
               this.buildRows();
               AppContext.getInstance().taskQueue.clear();
               this.needsRedraw = true;
               System.gc();
               Runtime.getRuntime().gc();
               // If the request is still marked running, the screen from getTeamsScreen is shown.
               if(this.dialog != null && this.dialog.running)
            	   AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTeamsScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());  
              
            }
        }
        catch (Exception ex)
        {
        	// Any read or parse failure ends here: an info message is shown, the previous screen
        	// is restored and the request is released.
        	AppContext.getInstance().getMenuCodes().show
            (
                5, "Info", "Full scorecard is not available. Please retry later.", true
            );
        	this.returnToPrevious();
        	if(this.dialog != null)
            {
                this.dialog.running = false;
                this.dialog = null;
            }
            
            System.gc();
            Runtime.getRuntime().gc();
        }
    }
    
    /**
     * Keeps the request task so the key, cancel and done paths can stop it later.
     */
    public final void onResponse(ServerRequestThread task)
    {
    	dialog = task;
    }
    
    /**
     * Shows the screen recorded in currentScreen again, first resetting that screen's scroll or
     * list state so it redraws fresh. If currentScreen is any other type or null, nothing is
     * shown.
     */
    private static void returnToPrevious()
    {
        
    	// The home screen is reached through getMetricsHelper, so it is cast to HomeScreen to flag
    	// a redraw; its scroller is dropped and a live update for ErrorScreen.matchId is
    	// requested.
    	if(currentScreen instanceof HomeScreen)
    	{
    		((HomeScreen)AppContext.getInstance().getMetricsHelper()).needsRedraw = true;
 		    AppContext.getInstance().getMetricsHelper().scroller = null;
 		    NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);

 		    AppContext.getInstance().mainCanvas.showScreen(
 		    AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());           
    	}
    	else if(currentScreen instanceof MatchListScreen)
    	{
    		  // The match list is cleared and its selection reset, so it is rebuilt from the top
    		  // when shown.
    		  AppContext.getInstance().getMatchListScreen().items = null;
              AppContext.getInstance().getMatchListScreen().selectedIndex = 0;              
              AppContext.getInstance().getMatchListScreen().needsRedraw = true;

            AppContext.getInstance().mainCanvas.showScreen(
             AppContext.getInstance().getMatchListScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());           
 	    }
    	else if(currentScreen instanceof ResultsScreen)
    	{
    		((ResultsScreen)AppContext.getInstance().getNotifyScreen()).needsRedraw = true;
    		// The results screen's pager is dropped so it is rebuilt on the next paint.
    		AppContext.getInstance().getNotifyScreen().pager = null;
     		    
 		    AppContext.getInstance().mainCanvas.showScreen(
 		    AppContext.getInstance().getNotifyScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());           
    	}
    	else if(currentScreen instanceof CommentaryScreen)
    	{
    		((CommentaryScreen)AppContext.getInstance().getHelpScreen()).needsRedraw = true;
            // Queued labels are cleared before a commentary request for ErrorScreen.matchId is
            // sent and the commentary screen is shown.
            AppContext.getInstance().taskQueue.clear();
            NotificationHelper.requestCommentary(AppContext.getInstance().getHelpScreen(),
            		ErrorScreen.matchId, 3000);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getHelpScreen(),
            0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    	}

	}
    
    /**
     * Draws the whole screen into g only when needsRedraw is set, then clears the flag; the main
     * canvas back buffer is returned either way. Order matters: the strip and rows are built on
     * demand, the pager after rows, and the label queue is started only after every label of the
     * frame has been added.
     */
    protected final Image render(Graphics g)
    {
        Image image;
        
        if (this.needsRedraw)
        {
            {
	            // Solid background fill, then the brand image centred on it.
	            g.setColor(0x460101);
	            g.fillRect(0, 0, getWidth(), getHeight());
	            
	            image = AppContext.getInstance().getImageCache().getBrandBackground();
	            g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2,
	    	               0);
	            
	            this.drawY = 7;
	                       
	            // Reloads the current innings every frame, so the header follows inningsIndex
	            // after LEFT or RIGHT.
	            this.currentInnings = (SquadData)inningsList.get(this.inningsIndex);
	            BitmapFont.current = AppContext.getInstance().getSecondaryFont();
	            BitmapFont.current.setRow(1);
	            // Header text, for example the innings name, a colon, then country and role
	            // separated by a slash.
	            String batCountry = this.currentInnings.battingStyle + ":"
	                               + this.currentInnings.country + "/"
	                               + this.currentInnings.role;   
	            
	            headerDrawn = true;
	            // The label queue is emptied at the start of each full redraw, so labels from the
	            // last frame do not remain.
	            AppContext.getInstance().taskQueue.clear();
		        
	            
		        // TextLabel y values include the header image height, matching the vertical offset
		        // the screen is shown at, while direct g drawing uses y values without it.
		        TextLabel label = new TextLabel
	                (
	                        batCountry,
	                        leftMargin + 5,
	                        AppContext.getInstance().getImageCache().getHeaderImage().getHeight() + this.drawY,
	                        getWidth() - (AppContext.getInstance().mainCanvas.getCellWidth() * 7 - 15) + leftMargin + 3,
	                        BitmapFont.current.getCharHeight() + 2,
	                        BitmapFont.current, 1, (byte) 1
	                );	             	            
	            
		        AppContext.getInstance().taskQueue.add(label);
	            
	            AppContext.getInstance().taskQueue.add(label);
	       	
	            // The overs text is drawn right of the header label, starting at seven cell widths
	            // minus 15.
	            String bowlRT = "Ovs:" + this.currentInnings.bowlingStyle;   
	            TextUtil.drawText
		    			(
	                	 	bowlRT,  (AppContext.getInstance().mainCanvas.getCellWidth() * 7) - 15,
	                	    this.drawY, g
	                	 );     
		            
	            
		        // The strip is built once with one item per innings, placed just below the header
		        // line.
		        if (this.rowMenu == null)
		        {
		            BitmapFont font = AppContext.getInstance().getTitleFont();
		            font.setRow(1);
		            this.rowMenu = new ThumbnailStrip
            		(0, this.drawY + AppContext.getInstance().getSecondaryFont().getCharHeight() + 7, getWidth(), getHeight(),
            		                                   font);
		            font.setRow(0);
		            
		            // For each innings the team code from getTeamCode(item.name) picks the strip
		            // item: code 26 gets the innings number as text, any other code gets a
		            // 20-pixel-wide cell cut from the flags image.
		            for (int i = 0; i < this.inningsList.size(); i++)
		            {
		            	SquadData item = (SquadData)inningsList.get(i);
		            	
		            	// code 26 has no badge in the strip, so the innings number is shown instead
		            	if(AppContext.getInstance().getTeamCode(item.name) == 26)
		            	{
			                if (this.inningsIndex == i)
			                {
			                    this.rowMenu.addItem(i, null, "" + (i + 1));
			                }
			                else
			                {
			                    this.rowMenu.addItem(i, null, "" + (i+1));
			                }
		                }
		               else
		               {
		                	if (this.inningsIndex == i)
			                {
			                    
			                    // The flag cell starts at code times 20, so code 3 is taken from x
			                    // 60 to 79, full image height.
			                    this.rowMenu.addItem(i, Image.createImage(AppContext.getInstance().getImageCache().getFlags(), AppContext.getInstance().getTeamCode(item.name) * 20, 0, 20, AppContext.getInstance().getImageCache().getFlags().getHeight(), 0), "");
			                }
			                else
			                {
			                    
			                    this.rowMenu.addItem(i, Image.createImage(AppContext.getInstance().getImageCache().getFlags(), AppContext.getInstance().getTeamCode(item.name) * 20, 0, 20, AppContext.getInstance().getImageCache().getFlags().getHeight(), 0), "");
			                }
		                }
		            }
		        }
		        
	
		
		        // rows is null on first paint and after an innings change.
		        if (this.rows == null)
		        {
		            this.rows = this.buildRows();
		        }
		        
		        // The title font row is switched only while the strip paints and then set back to
		        // row 0.
		        AppContext.getInstance().getTitleFont().setRow(1);
		        this.rowMenu.paint(g);
		        AppContext.getInstance().getTitleFont().setRow(0);
		      
		        this.drawY = topOffset;		        
		        Object row;
		                       
		        
		        // The Pager gets the row count, the list height between topOffset and the bottom
		        // bar, and how many rows fit. Example: height 320, topOffset 50 and a 30-pixel bar
		        // give 240 pixels, and 240 / 31 gives 7 rows.
		        if (this.rowScroller == null)
		        {
		            this.rowScroller = new Pager(this.rows.size(), getHeight() - topOffset - AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight(), (getHeight() - topOffset - AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight()) / rowHeight);
		        }
		        
		        // Draws only the visible window; drawY advances by each row's height, so the
		        // expanded row pushes the rows below it down.
		        for (int i = rowScroller.offset; i < rowScroller.endIndex; i++)
		        {
		            if ((row = this.rows.elementAt(i)) instanceof BatsmanRow)
		            {
		                BatsmanRow batsmanRow = (BatsmanRow)row;
		                
		                BitmapFont.current = AppContext.getInstance().getSmallFont();
		                BitmapFont.current.setRow(0);
		                
		                	 // The selected batsman gets the scorecard background, selected or
		                	 // normal depending on whether it is expanded; other rows use the
		                	 // normal menu background.
		                	 if (this.selectedIndex == i)
				            {
				                // Recorded here so FIRE refuses to expand a batsman with no
				                // dismissal text.
				                if(batsmanRow.dismissal.equals(""))
				                	this.emptyNameRow = true;
				                else 
				                	this.emptyNameRow = false;
				                
				            	// an expanded row near the bottom is shifted up so its details stay visible
				            	if(this.rowFocused && this.selectedIndex == i && this.selectedIndex >= (this.rowScroller.endIndex - 3))
				            	{
				            		// Example: endIndex 7, expanded row at 6 gives a difference of
				            		// 1, so drawY moves up two rows; at 4 the difference is 3 and
				            		// there is no shift.
				            		int arrayIndexdiff = this.rowScroller.endIndex - this.selectedIndex; 
				            		this.drawY = this.drawY - (this.rowHeight * (3 - arrayIndexdiff));
				            	}
					            if (this.rowFocused)
					            {
						            g.drawImage
					 				(
					 					AppContext.getInstance().getImageCache().getFullscoreCardSelected(),
					 					leftMargin + 2,	this.drawY,	0
					 				);
					 			} 
					                          
					            else
					            {
					                g.drawImage
									(
											AppContext.getInstance().getImageCache().getFullscoreCardNormal(),
											leftMargin + 2, this.drawY, 0
									);
					            }
					 			
					            BitmapFont.current = AppContext.getInstance().getTitleFont();
					            BitmapFont.current.setRow(0);
				            }
				            else
				            {
				            	BitmapFont.current = AppContext.getInstance().getSmallFont();
								BitmapFont.current.setRow(1);
				            	g.drawImage
								(
										AppContext.getInstance().getImageCache().getMainMenuNormal(),
										leftMargin + 2, this.drawY, 0
								);
				            	
				            }          
	                
	                // Expanded batsman: line one name and runs(balls), line two the dismissal as a
	                // queued label, line three 4s, 6s and strike rate.
	                if(this.selectedIndex == i && this.rowFocused && !batsmanRow.dismissal.equals(""))
	                {
		                TextUtil.drawText(batsmanRow.name, leftMargin + 4, this.drawY + 5, g);                  
		                
		                BitmapFont.current = AppContext.getInstance().getSmallFont();
	    	            BitmapFont.current.setRow(0);
	                
		                if(!batsmanRow.dismissal.equals(""))
			            {
		                	String runsBalls = batsmanRow.runs + "(" + batsmanRow.balls + ")";
		                	// Right-hand score column at eight cell widths minus 10; for a
		                	// 30-pixel cell that is x 230.
		                	TextUtil.drawText(runsBalls, ((AppContext.getInstance().mainCanvas.getCellWidth() << 3)) - 10, this.drawY + 5, g);
			            }
		
		                // headerDrawn is already true in this pass, so this clear does not run
		                // here.
		                if(!this.headerDrawn)
		            	  AppContext.getInstance().taskQueue.clear();
				        
		                TextLabel dismissal = new TextLabel
		                (
		                        batsmanRow.dismissal,
		                        leftMargin + 5,
		                        this.drawY + 5 + AppContext.getInstance().getSmallFont().getCharHeight() + 5
		                        + AppContext.getInstance().getImageCache().getHeaderImage().getHeight(),
		                        getWidth() - 12,
		                        AppContext.getInstance().getSmallFont().charHeight + 2,
		                        AppContext.getInstance().getSmallFont(), 0, (byte) 0
		                );	             	            
		                
			        
						AppContext.getInstance().taskQueue.add(dismissal);
	            		                
		                BitmapFont.current = AppContext.getInstance().getTitleFont();
		                BitmapFont.current.setRow(0);
		                int startx = leftMargin + 5;
		                // Third line: two lines of title-font height plus 5 below the row's text
		                // line.
		                int starty = this.drawY + 5 + 2*(BitmapFont.current.getCharHeight() + 5);
		                
		                String fours = "4s :";
		                // Each label is drawn in the title font and its value in the small font; x
		                // moves by the label width plus 5, then by the value width plus 10.
		                TextUtil.drawText(fours, startx, starty, g);
		                
		                startx = startx + BitmapFont.current.stringWidth(fours) + 5;
		                BitmapFont.current = AppContext.getInstance().getSmallFont();
		                BitmapFont.current.setRow(0);
		                TextUtil.drawText(batsmanRow.fours, startx, starty + 1, g);
	                
		                startx = startx + BitmapFont.current.stringWidth(batsmanRow.fours) + 10;
		                BitmapFont.current = AppContext.getInstance().getTitleFont();
		                BitmapFont.current.setRow(0);
		                fours = "6s :";
		                TextUtil.drawText(fours, startx, starty, g);
		                
		                startx = startx + BitmapFont.current.stringWidth(fours) + 5;
		                BitmapFont.current = AppContext.getInstance().getSmallFont();
		                BitmapFont.current.setRow(0);
		                TextUtil.drawText(batsmanRow.sixes, startx, starty + 1, g);
		                
		    
		                startx = startx + BitmapFont.current.stringWidth(batsmanRow.sixes) + 10;
		                BitmapFont.current = AppContext.getInstance().getTitleFont();
		                BitmapFont.current.setRow(0);
		                fours = "SR :";
		                TextUtil.drawText(fours, startx, starty, g);
		                
		                startx = startx + BitmapFont.current.stringWidth(fours) + 5;
		                BitmapFont.current = AppContext.getInstance().getSmallFont();
		                BitmapFont.current.setRow(0);
		                TextUtil.drawText(batsmanRow.strikeRate, startx, starty + 1, g);
	                
		               // An expanded batsman occupies three row heights.
		               this.drawY = this.drawY + (rowHeight << 1) + rowHeight;
	            }
	            else
	            {
	            	// Collapsed batsman: the name uses the title font when selected and the Tahoma
	            	// normal font otherwise.
	            	BitmapFont.current = BitmapFont.getTahomaNormalFont();
	                BitmapFont.current.setRow(1);
	                
	            	if(i==this.selectedIndex)
	            	{
		                BitmapFont.current = AppContext.getInstance().getTitleFont();
		                BitmapFont.current.setRow(0);
	            	}
	                else
	                {
	                	BitmapFont.current = BitmapFont.getTahomaNormalFont();
	                	BitmapFont.current.setRow(1);
	                }
	                
	                TextUtil.drawText(batsmanRow.name, leftMargin + 4, this.drawY + 5, g);
	                
	                // Runs(balls) is shown only when dismissal text is present.
	                if (!batsmanRow.dismissal.equals(""))
	                {
	                    TextUtil.drawText
	                    (
	                        batsmanRow.runs + "(" + batsmanRow.balls + ")",
	                        (AppContext.getInstance().mainCanvas.getCellWidth() << 3) - 10,
	                        this.drawY + 5, g
	                    );
	                }
	   	             
	              // A collapsed row takes one row height plus one pixel.
	              this.drawY = this.drawY + rowHeight + 1;            	
	            }
	            }
		        else if ((row = this.rows.elementAt(i)) instanceof BowlerRow)
		        {
		                BowlerRow bowlerRow = (BowlerRow)row;
		                
		                // Same background and bottom-shift rules as the batsman rows; a bowler
		                // with "0" overs is marked as not expandable.
		                if (this.selectedIndex == i)
			            {
			                if(bowlerRow.overs.equals(("0")))
			                	this.emptyNameRow = true;
			                else 
			                	this.emptyNameRow = false;
			                
			            	// an expanded row near the bottom is shifted up so its details stay visible
			            	if(this.rowFocused && this.selectedIndex == i && this.selectedIndex >= (this.rowScroller.endIndex - 3))
			            	{
			            		int arrayIndexdiff = this.rowScroller.endIndex - this.selectedIndex; 
			            		this.drawY = this.drawY - (this.rowHeight * (3 - arrayIndexdiff));
			            	}
				            if (this.rowFocused)
				            {
					            g.drawImage
				 				(
				 					AppContext.getInstance().getImageCache().getFullscoreCardSelected(),
				 					leftMargin + 2,	this.drawY,	0
				 				);
				 			} 
				                          
				            else
				            {
				                g.drawImage
								(
										AppContext.getInstance().getImageCache().getFullscoreCardNormal(),
										leftMargin + 2, this.drawY, 0
								);
				            }
				 			
				            BitmapFont.current = AppContext.getInstance().getTitleFont();
				            BitmapFont.current.setRow(0);
			            }
			            else
			            {
			            	BitmapFont.current = AppContext.getInstance().getSmallFont();
							BitmapFont.current.setRow(1);
			            	g.drawImage
							(
									AppContext.getInstance().getImageCache().getMainMenuNormal(),
									leftMargin + 2, this.drawY, 0
							);
			            	
			            }                 
		                
			            
		               // Expanded bowler: line one name and wickets/runs, line two overs and
		               // maidens, line three no-balls, wides and economy.
		               if(this.selectedIndex == i && this.rowFocused && !bowlerRow.overs.equals("0"))
		                {
							TextUtil.drawText(bowlerRow.name, leftMargin + 4, this.drawY + 5, g);                   
	                
							BitmapFont.current = AppContext.getInstance().getSmallFont();
			                BitmapFont.current.setRow(0);
			                
			                // Wickets/runs is drawn only if the runs string is not empty.
			                if(bowlerRow.runs.length() > 0)
			                {
			                	TextUtil.drawText
			                	(
			                     bowlerRow.wickets + "/" + bowlerRow.runs,
			                     ((AppContext.getInstance().mainCanvas.getCellWidth() << 3)) - 10,
			                     this.drawY + 5, g
			                	);
			                }
			                            
		                
			                BitmapFont.current = AppContext.getInstance().getTitleFont();
			                BitmapFont.current.setRow(0);
			                int startx = leftMargin + 5;
			                // The second line is one title-font line plus 5 below the first.
			                int starty = this.drawY + 5 + (BitmapFont.current.charHeight + 5);
			                
				            TextUtil.drawText
							(
									"Ovs :",
									startx, starty, g
							);         
			                
			                startx = startx + BitmapFont.current.stringWidth("Ovs :") + 5;
			                BitmapFont.current = AppContext.getInstance().getSmallFont();
			                BitmapFont.current.setRow(0);
			                TextUtil.drawText(bowlerRow.overs, startx, starty + 1, g);
		                
	
			                // Maidens are aligned to the same right column as the scores.
			                startx = (AppContext.getInstance().mainCanvas.getCellWidth() << 3) - 10;
			                BitmapFont.current = AppContext.getInstance().getTitleFont();
			                BitmapFont.current.setRow(0);
			                TextUtil.drawText("M :", startx, starty, g);
							
			                startx = startx + BitmapFont.current.stringWidth("M :") + 5;
			                BitmapFont.current = AppContext.getInstance().getSmallFont();
			                BitmapFont.current.setRow(0);
			                TextUtil.drawText(bowlerRow.maidens, startx, starty + 1, g);
	
	
			                BitmapFont.current = AppContext.getInstance().getTitleFont();
			                BitmapFont.current.setRow(0);
			                startx = leftMargin + 5;
			                // Third line, one more title-font line down, starting again at the
			                // left margin.
			                starty = starty + (BitmapFont.current.getCharHeight() + 5);
			                TextUtil.drawText("NB :", startx, starty, g);
			                
			                startx = startx + BitmapFont.current.stringWidth("NB :") + 5;
			                BitmapFont.current = AppContext.getInstance().getSmallFont();
			                BitmapFont.current.setRow(0);
			                TextUtil.drawText(bowlerRow.noBalls, startx, starty + 1, g);
	
			                startx = startx + BitmapFont.current.stringWidth(bowlerRow.noBalls) + 10;
			                BitmapFont.current = AppContext.getInstance().getTitleFont();
			                BitmapFont.current.setRow(0);
			                TextUtil.drawText("W :", startx, starty, g);
			                
			                startx = startx + BitmapFont.current.stringWidth("W :") + 5;
			                BitmapFont.current = AppContext.getInstance().getSmallFont();
			                BitmapFont.current.setRow(0);
			                TextUtil.drawText(bowlerRow.wides, startx, starty + 1, g);
							
			                startx = startx + BitmapFont.current.stringWidth(bowlerRow.wides) + 10;
			                BitmapFont.current = AppContext.getInstance().getTitleFont();
			                BitmapFont.current.setRow(0);
			                TextUtil.drawText("Eco. :", startx, starty, g);
							
			                startx = startx + BitmapFont.current.stringWidth("Eco. :") + 5;
			                BitmapFont.current = AppContext.getInstance().getSmallFont();
			                BitmapFont.current.setRow(0);
			                TextUtil.drawText(bowlerRow.economy, startx, starty + 1, g);
		
			                // An expanded bowler takes three row heights plus one pixel.
			                this.drawY = this.drawY + 1 + (rowHeight << 1) + this.rowHeight;
			            }
			            else
			            {
			            	BitmapFont.current = BitmapFont.getTahomaNormalFont();
			                BitmapFont.current.setRow(1);
			                
			            	if(i==this.selectedIndex)
			            	{
				                BitmapFont.current = AppContext.getInstance().getTitleFont();
				                BitmapFont.current.setRow(0);
			            	}
			                else
			                {
			                	BitmapFont.current = BitmapFont.getTahomaNormalFont();
			                	BitmapFont.current.setRow(1);
			                }
			                
			                TextUtil.drawText(bowlerRow.name, leftMargin + 4, this.drawY + 5, g);
			                
			            	// The collapsed bowler line shows wickets/runs only when a runs string
			            	// is present.
			            	if(bowlerRow.runs.length() > 0)
			                {
			                	TextUtil.drawText
			                	(
			                     bowlerRow.wickets + "/" + bowlerRow.runs,
			                     ((AppContext.getInstance().mainCanvas.getCellWidth() << 3)) - 10,
			                     this.drawY + 5, g
			                	);
			                }
			                
			                this.drawY = this.drawY + rowHeight + 1;
			            }
		        }
		        else
		        {
		            // Any other entry is a string marker whose leading digit picks the layout; for
		            // a leading digit not listed the whole string is parsed, which is how "4"
		            // becomes type 4.
		            String str2 = rows.elementAt(i).toString();
		            int type = 0;
		            
		            if (str2.startsWith("1"))
		            {
		                type = 1;
		            }
		            else if (str2.startsWith("3"))
		            {
		                type = 3;
		            }
		            else if (str2.startsWith("5"))
		            {
		                type = 5;
		            }
		            else if (str2.startsWith("6"))
		            {
		                type = 6;
		            }
		            else
		            {
		                type = Integer.parseInt(str2);
		            }
		            
		            int x =(getWidth() - 3 - (AppContext.getInstance().getImageCache().getArrow().getWidth() + AppContext.getInstance().getImageCache().getArrow().getWidth() + 25))/2;
		            
		            switch (type)
		            {
		                case 1:
		                    BitmapFont.current = AppContext.getInstance().getSecondaryFont();
			                BitmapFont.current.setRow(0);
		                    
		                    String strx = str2.substring(1, str2.length());
		                    g.drawRegion
		                    (
		        	                AppContext.getInstance().getImageCache().getFlags(),
		        	                AppContext.getInstance().getTeamCode(strx) * 20, 0, 20, AppContext.getInstance().getImageCache().getFlags().getHeight(), 0, x, this.drawY, 0
		                    );
		                    
		                    TextUtil.drawText(strx, x + 20 + 5, this.drawY + 3, g);
		                    
			    	        g.drawImage(AppContext.getInstance().getImageCache().getArrow(), x + 20 + 5 + 25
			    	            , drawY - 1, 0);
		                    
		                    this.drawY += this.rowHeight + 5;
		                    break;
		                    
		                case 2:
		                    
		                    BitmapFont.current = AppContext.getInstance().getPrimaryFont();
			                BitmapFont.current.setRow(0);
		                    
			                TextUtil.drawText("Name", this.leftMargin + 5, this.drawY + rowHeight, g);
		                    
			                TextUtil.drawText("R(B)", (AppContext.getInstance().mainCanvas.getCellWidth() << 3) - 10, this.drawY + 1, g);
		                    this.drawY += this.rowHeight;
		                    break;
		                    
		                case 3:
		                	
		                	BitmapFont.current = AppContext.getInstance().getSecondaryFont();
			                BitmapFont.current.setRow(0);
		                    
		                    String gxt = str2.substring(1, str2.length());
		                    
		                    g.drawRegion
		                    (
		        	                AppContext.getInstance().getImageCache().getFlags(),
		        	                AppContext.getInstance().getTeamCode(gxt) * 20, 0, 20, AppContext.getInstance().getImageCache().getFlags().getHeight(), 0, x, this.drawY, 0
		                    );
		                    
		                    TextUtil.drawText(gxt, x + 20 + 5, this.drawY + 3, g);
		                    
		                    g.drawImage(AppContext.getInstance().getImageCache().getRightArrow(), x + 20 + 5 + 25, this.drawY, 0);
		                    
		                    this.drawY += this.rowHeight + 3;
		                    break;
		                    
		                case 4:
		                    BitmapFont.current = AppContext.getInstance().getTitleFont();
			                BitmapFont.current.setRow(1);
		                    
		                    TextUtil.drawText("Bowling", this.leftMargin + 4, this.drawY + 8, g);
		                    
		                    this.drawY += this.rowHeight;
		                    
		                    TextUtil.drawText("W/R", (AppContext.getInstance().mainCanvas.getCellWidth() << 3) - 10, this.drawY - BitmapFont.current.getCharHeight() - 2, g);
		                    break;
		                    
		                // Extras line: the innings index follows the leading "5", so "51" shows
		                // extras for innings 1.
		                case 5:
		                	int inningsIndex = 0;		                	

		                    String strxt = str2.substring(1, str2.length());
		                    inningsIndex = Integer.parseInt(strxt);
		                    this.currentInnings = (SquadData)inningsList.get(inningsIndex);
		                    
		                    BitmapFont.current = AppContext.getInstance().getPrimaryFont();
			                BitmapFont.current.setRow(1);
		                
			                TextUtil.drawText("Extras", this.leftMargin + 4, this.drawY + 2, g);
		                
		                    this.drawY += this.rowHeight;
		                    
		                    BitmapFont.current = AppContext.getInstance().getSmallFont();
		                    BitmapFont.current.setRow(1);
		                    
		                    // The four extras are placed at 2, 4, 6 and 8 cell widths, on the
		                    // baseline of the row just advanced past.
		                    TextUtil.drawText("W: " + this.currentInnings.debutYear, (AppContext.getInstance().mainCanvas.getCellWidth() << 1), this.drawY - BitmapFont.current.getCharHeight() + 1, g);
		                    
		                    TextUtil.drawText("NB: " + this.currentInnings.notes, (AppContext.getInstance().mainCanvas.getCellWidth() << 2), this.drawY - BitmapFont.current.getCharHeight() + 1, g);
		                    
		                    
		                    TextUtil.drawText("LB: " + this.currentInnings.nickname, AppContext.getInstance().mainCanvas.getCellWidth() * 6, this.drawY - BitmapFont.current.getCharHeight() + 1, g);                    
		                    
		                    TextUtil.drawText("B: " + this.currentInnings.teamName, (AppContext.getInstance().mainCanvas.getCellWidth() << 3), this.drawY - BitmapFont.current.getCharHeight() + 1, g);
		                    
		                    break;
		                    
		                case 6:
		                	int inningsIndex1 = 0;

		                    String strx1 = str2.substring(1, str2.length());
		                    inningsIndex1 = Integer.parseInt(strx1);
		                    this.currentInnings = (SquadData)inningsList.get(inningsIndex1);
		                    
		                    BitmapFont.current = AppContext.getInstance().getSmallFont();
		                    BitmapFont.current.setRow(0);
		                    
		                    TextUtil.drawText("" + this.currentInnings.battingStyle + ": " + this.currentInnings.country + "/" + this.currentInnings.role, this.leftMargin + 5, this.drawY, g);
		                    
		                    TextUtil.drawText("Ovs:" + this.currentInnings.bowlingStyle, (AppContext.getInstance().mainCanvas.getCellWidth() << 2) + 10, this.drawY, g);
		                    
		                    this.drawY += this.rowHeight + 3;
		                    
		                    break;
		            }
		        }
		    }
	           
	        
	 
	        // Bottom bar: the normal row background at the screen's foot, with the "Fall of
	        // wickets:" label on it.
	        g.drawImage(AppContext.getInstance().getImageCache().getMainMenuNormal(), 0, getHeight() - AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight(), 0);
	        
	        BitmapFont.current = BitmapFont.getTahomaBoldFont();
	        BitmapFont.current.setRow(1);
	        
	        TextUtil.drawText("Fall of wickets:", leftMargin + 4, getHeight() - AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight() + 3, g);
	        BitmapFont.current = AppContext.getInstance().getSmallFont();
	        BitmapFont.current.setRow(1);
	        
	        // headerDrawn is always true here, so this resets it for the next redraw and the queue
	        // is not cleared.
	        if(!this.headerDrawn)
	 		   AppContext.getInstance().taskQueue.clear();
	 	    else
	 		   headerDrawn = false;
	        
	         // The fall-of-wickets text goes in a queued label right of the fixed label, using the
	         // width left after it and the margins.
	         TextLabel fallWicket = new TextLabel
	            (
	                this.currentInnings.coach,
	                    leftMargin + 4 + AppContext.getInstance().getTitleFont().stringWidth("Fall of wickets:") + 2,
	                    AppContext.getInstance().getImageCache().getHeaderImage().getHeight() +
	                    getHeight() - AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight() + 5,
	                    getWidth() - 10 - AppContext.getInstance().getTitleFont().stringWidth("Fall of wickets:") - 4 - leftMargin,
	                    BitmapFont.current.getCharHeight() + 2,
	                    BitmapFont.getTahomaNormalFont(),
	                    1, (byte) 0
	            );	             	            
	            
		        AppContext.getInstance().taskQueue.add(fallWicket);
       
	            // Starts the queue only after every label of this frame has been added.
	            AppContext.getInstance().taskQueue.start(); 
		        
	            
            // When the rows do not all fit, a stripe is drawn at the right edge using the pager's
            // height, step and offset.
            if(this.rowScroller.scrollable)
            {
            	AppContext.getInstance().drawStripeBackground
				(
						g, getWidth() - 4, this.topOffset, this.rowScroller.viewHeight,
						this.rowScroller.step, this.rowScroller.scrollOffset
				);
            }
          
           this.needsRedraw = false;
          }
            
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }
    
    protected final void onKeyReleased(int keyCode){}

	/**
	 * Chooses the soft-key pair from the current state; the first matching case wins. Coming from
	 * home or commentary gives Back only, the tab popup gives Select and Cancel, a running dialog
	 * that is not exiting gives Cancel, and otherwise Menu and Back.
	 */
	public final void initCommands() 
	{
            if((currentScreen instanceof HomeScreen) || 
                (currentScreen instanceof CommentaryScreen))
            {
                AppContext.getInstance().mainCanvas.setCommands
                    (
                            null, AppContext.getInstance().backCommand,
                    true
                    );
            }
            else if (AppContext.getInstance().isNetworkBusy)
            {
                AppContext.getInstance().mainCanvas.setCommands
                    (
                            AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand,
                            true
                    );
            }
            else if (AppContext.getInstance().getDialogScreen().running && !AppContext.isExiting)
            {
                AppContext.getInstance().mainCanvas.setCommands
                    (
                            null, AppContext.getInstance().cancelCommand,
                            true
                    );
            }
            else
            {
                AppContext.getInstance().mainCanvas.setCommands
                    (
                            AppContext.getInstance().menuCommand, AppContext.getInstance().backCommand,
                            true
                    );
            }
        }
	
	 /**
	  * Draws the tab popup over the screen, highlighting tabIndex, whenever isNetworkBusy is set.
	  */
	 public final void paintOverlay(Graphics g)
	 {
		 if (AppContext.getInstance().isNetworkBusy)
			 AppContext.getInstance().drawMenuPopup(g, tabNames, this.getContentX(), tabIndex);
	 }
	
    /**
     * Stops and releases the stored request, if any, and resets the shared startTime to 0.
     */
    public final void onDone()
    {
        if(this.dialog != null)
        {
            this.dialog.running = false;
            this.dialog = null;
        }
        AppContext.getInstance().startTime = 0;
       
    }
    
    /**
     * Closes the tab popup, resets selection and paging, and sends the request for the highlighted
     * tab with this screen set as the return screen. startTime is set to the current time only
     * when a stored request is being stopped.
     */
    private void goBack() {
    	AppContext.isExiting = false;    	
    	AppContext.getInstance().isNetworkBusy = false; 
    	
        rowScroller = null;
	    selectedIndex = 0;
	    if(dialog != null)
        {
	    	AppContext.getInstance().startTime = System.currentTimeMillis();
	        dialog.running = false;
	        dialog = null;
        }
        
        switch (tabIndex)
  		{
	    	// Tab 0 requests match highlights for pendingIndex, using the highlights screen's own
	    	// firstIndex and lastIndex range.
	    	case 0:
	    		
	    		AppContext.getInstance().getHighlightsScreen().returnScreen = this;
	            AppContext.getInstance().getHighlightsScreen().requestCode = pendingIndex;
	            NotificationHelper.requestMatchHighlights(AppContext.getInstance().getHighlightsScreen(), pendingIndex, AppContext.getInstance().getHighlightsScreen().firstIndex, AppContext.getInstance().getHighlightsScreen().lastIndex);                    
	     		  
	            break;
	            
	    	// Tab 1 resets the shared currentPage to 1 and requests recent match data for
	    	// pendingIndex.
	    	case 1:
	    		
	    		AppContext.getInstance().getLinkScreen().returnScreen = this;
	    		AppContext.getInstance().currentPage = 1;
	            NotificationHelper.requestRecentMatchData(AppContext.getInstance().getLinkScreen(), pendingIndex);
	           	    		
	    		break;
  		}
	}
}
