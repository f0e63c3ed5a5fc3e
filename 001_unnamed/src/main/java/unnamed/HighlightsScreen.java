/*
 * Shows a paged list of match highlights fetched from a server, requesting up to five items at a
 * time, with a title band and a scrollable body. readStream decodes a response into heading lines,
 * tagged with a "00" prefix, and word-wrapped description lines; render draws them through a Pager
 * it builds lazily. The menu command opens a Next/Previous popup, tracked through AppContext's
 * isNetworkBusy flag. Choosing an option runs turnPage, which moves the firstIndex..lastIndex
 * window and requests that range again. Back, decode failures and error responses all end in
 * showNextScreen, which returns to the screen held in returnScreen.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class HighlightsScreen extends BaseScreen implements AdLoadListener
{
	/**
	 * Decoded lines from the last response; headings keep a "00" prefix that render strips before
	 * drawing them in bold.
	 */
	private Vector lines = null;
	private Vector displayLines = null;
	/**
	 * Request thread handed over by onResponse; every path that stops it sets running to false and
	 * then drops the reference.
	 */
	private ServerRequestThread loadingTask = null;
	private Pager scroller = null;
	public BaseScreen returnScreen = null;
	/**
	 * Inclusive range of item indices sent with each request; -1 means no range is set, and
	 * readStream picks the first range on the first load.
	 */
	public int firstIndex = -1;
	public int lastIndex = -1;
	private int itemCount = 0;
	private String title = null;
	/**
	 * Window in effect before the last turnPage, put back by onDone.
	 */
	private int savedFirstIndex = -1;
	private int savedLastIndex = -1;
	public int requestCode = -1;
	private String [] softKeyLabels = null;
	private int selectedOption = 0;
	/**
	 * Only the first successful response sets the initial window, to the last five items.
	 */
	private boolean firstLoad = true;
	private boolean loading=false;
	

	public final void initCommands()
	{
		// The popup labels follow the window: on the first page option 0 is "Next", and on the
		// last page option 0 is "Previous", which turnPage relies on.
		softKeyLabels=new String [] {"Next", "Previous"};
		if ((firstIndex==0) && (lastIndex!=itemCount-1))
		{
                    
			softKeyLabels=new String [] {"Next"};
		}
                
                if(firstIndex!=0 && lastIndex==itemCount-1)
                {
                    softKeyLabels=new String [] {"Previous"};
                }
                        
		// When one window already covers every item there is nothing to page, so only Back is
		// offered.
		if ((firstIndex==0) && (lastIndex==itemCount-1))  
		{
			AppContext.getInstance().mainCanvas.setCommands(null,
				AppContext.getInstance().backCommand, true);
		}
		else if (AppContext.getInstance().isNetworkBusy)	
		{
			AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand,
				AppContext.getInstance().cancelCommand, true);
		}	
		else if (AppContext.getInstance().getDialogScreen().running && !AppContext.isExiting)
		{
			AppContext.getInstance().mainCanvas.setCommands(null,
				AppContext.getInstance().cancelCommand, true);
		}
		else
		{
			AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().menuCommand,
				AppContext.getInstance().backCommand, true);
		}
	}
	
	public final void paintOverlay(Graphics g) 
	{
	
		// The Next/Previous popup is drawn only while isNetworkBusy is set, the flag the menu
		// command raises.
		if (AppContext.getInstance().isNetworkBusy)
		{

			AppContext.getInstance().drawMenuPopup(g, softKeyLabels, getContentX(),
				selectedOption);
		}
		
		
	}

	protected final void handleKey(int keyCode)
	{
		// While the popup is open, UP and DOWN move the selection within softKeyLabels; otherwise
		// they scroll the list within the Pager's bounds.
		switch (AppContext.getInstance().mainCanvas.getGameAction(keyCode))
		{
			case Canvas.UP:
			{
				if (AppContext.getInstance().isNetworkBusy && selectedOption>0)
				{
					selectedOption --;
					getCanvas().refresh();
					return;
				}	
				if (!AppContext.getInstance().isNetworkBusy && scroller.offset > 0)
				{
					scroller.scrollUp();
					needsRedraw = true;
					getCanvas().refresh();
					return;
				}
				break;
			}	
			case Canvas.DOWN:
			{
				if (AppContext.getInstance().isNetworkBusy && selectedOption<softKeyLabels.length-1)
				{
					selectedOption ++;
					getCanvas().refresh();
					return;
				}	
				if (!AppContext.getInstance().isNetworkBusy && scroller.endIndex < scroller.itemCount)
				{
					scroller.scrollDown();
					needsRedraw = true;
					getCanvas().refresh();
					return;
				}
				break;
			}
			// FIRE confirms the highlighted popup option.
			case Canvas.FIRE:
			{
				if (AppContext.getInstance().isNetworkBusy)
					turnPage();
				break;
			}	
		}
	}

	protected final void onKeyReleased(int keyCode)
	{
		// Keys take effect on release rather than on press.
		handleKey(keyCode);
	}

	protected final void handleCommand(SoftKeyCommand aCommand)
	{
		if (aCommand == AppContext.getInstance().backCommand)
		{
			// Clears the window and drops AppContext's reference to this screen before leaving.
			firstIndex=-1;
			loading=false;
			lastIndex=-1;
			AppContext.getInstance().highlightsScreen = null;
			showNextScreen();
			return;
		}

		else if (aCommand == AppContext.getInstance().selectCommand)
		{
			turnPage();
		}	
		else if (aCommand == AppContext.getInstance().cancelCommand)
		{
			// Cancel closes the first open layer it finds: the option popup, else the dialog, else
			// the canvas popup; in every case any pending request is then stopped.
			if (AppContext.getInstance().isNetworkBusy)
			{
				AppContext.getInstance().isNetworkBusy = false;
				needsRedraw = true;
			}
			else if (!AppContext.getInstance().mainCanvas.popupVisible)
				AppContext.getInstance().getDialogScreen().hide();
			else if (AppContext.getInstance().mainCanvas.popupVisible)
			{
				AppContext.getInstance().mainCanvas.popupVisible = false;
				needsRedraw = true;
			}
			if (loadingTask != null)
			{
				loadingTask.running = false;
				loadingTask = null;
			}			
			getCanvas().refresh();
			return;
		}
		else if (aCommand == AppContext.getInstance().menuCommand)
		{	
			selectedOption = 0;
			// Opening the popup also dismisses a running dialog and abandons its request.
			AppContext.getInstance().isNetworkBusy = true;
			if(AppContext.getInstance().getDialogScreen().running)
			{
				
				AppContext.getInstance().getDialogScreen().hide();
				loadingTask.running = false;
				loadingTask = null;
			}	
				
			
			getCanvas().refresh();
		}
		else if (aCommand == AppContext.getInstance().okCommand)
		{
			AppContext.getInstance().mainCanvas.popupVisible = false;
			needsRedraw = true;
		}
	}

	protected final Image render(Graphics g)
	{
		// Drawing happens only when needsRedraw is set; otherwise the existing back buffer is
		// returned unchanged.
		if (needsRedraw) 
		{
			needsRedraw = false;
			AppContext.getInstance().taskQueue.clear();

			g.setColor(0x460101);
			g.fillRect(0, 0, getWidth(), getHeight());

			// The background image's height is used as the title band height; the body starts
			// below it.
			int fmch = AppContext.getInstance().getImageCache().getBackground().getHeight();
			Font font = AppContext.getInstance().getPlainFont();
			Font boldFont = AppContext.getInstance().getBoldFont();
			String line = null;

			// The Pager is rebuilt after readStream or turnPage set it to null. Its row count uses
			// the same font height + 1 step as the drawing loop, e.g. a 300-pixel screen with a
			// 40-pixel band and a 14-pixel font gives 260/15 = 17 rows.
			if (scroller == null)
			{
				displayLines = lines;
				scroller = new Pager(displayLines.size(), getHeight() - fmch,
					(getHeight() - fmch)/(font.getHeight() + 1));
			}

			g.setColor(0xFFFFFF);
			g.setFont(font);
			
			BitmapFont.current=BitmapFont.getTahomaBoldFont();
			BitmapFont.current.setRow(0);
			g.drawImage(AppContext.getInstance().getImageCache().
				getBackground(), 0, 1, 0);

			// Centres the title horizontally and vertically within the band.
			TextUtil.drawText (title,(getWidth()-BitmapFont.current.stringWidth(title))/2,
				(fmch-BitmapFont.current.getCharHeight())/2, g);
			int y = fmch + 2 + 2;							
			for (int i=scroller.offset; i <scroller.endIndex; i++) 
			{
				// lines starting with "00" are headings, drawn in bold without the marker
				line = ((String)displayLines.elementAt(i));
				if (line.startsWith("00"))
				{
					line = line.substring(2, line.length());
					g.setColor(0xFFFFFF);
					g.setFont(boldFont);
				}	
				else
				{
					g.setColor(0xFFFFFF);
					g.setFont(font);
				}	
				
				g.drawString(line, 5, y, 0);
				y += font.getHeight() + 1;
			}

			if (scroller.scrollable) 
			{
				AppContext.getInstance().drawStripeBackground(g, (getWidth()-4), fmch + 1,
					scroller.viewHeight, scroller.step, scroller.scrollOffset);
			}
		}
		return AppContext.getInstance().mainCanvas.backBuffer;
	}

	public final void readStream(InputStream is)
	{
		try
		{
			loading=true;
			scroller = null;
			lines = new Vector();
			if (AppContext.getInstance().taskQueue != null)
				AppContext.getInstance().taskQueue.clear();
			StreamCodec sc = new StreamCodec();
			// A positive first count means highlight records follow; zero or less means an error
			// block of a number, a title and a message follows.
			int count = sc.readInt(is);
			if (count > 0)
			{
				itemCount=sc.readInt(is);
				title=sc.readString(is);
			
				// e.g. itemCount 12 gives lastIndex 11 and firstIndex 7, the last five items; with
				// 4 items the window is 0..3.
				if (firstLoad)
				{
					firstLoad=false;
					lastIndex=itemCount-1;
					if (lastIndex<5)
						firstIndex=0;
					else
						firstIndex=lastIndex-4;
				}	
					
				for (int i=0; i<count; i++)
				{
					String line = null;
					String tmpLine =sc.readString(is);
					
					// An "Innings No" record carries two extra strings: a suffix joined to its
					// heading, and a second heading line.
					if (tmpLine.trim().equals("Innings No"))
					{
						String suffix = sc.readString(is);
						String heading = "00" + tmpLine + " " + suffix;
						lines.addElement(heading);
						String tempStr = sc.readString(is);
						line = "00" + tempStr;
						lines.addElement(line);
					}
					else
					{
						line = "00" + tmpLine;
						lines.addElement(line);
					}
						
					
					
					String unwrapped=sc.readString(is);
					
					// Descriptions are wrapped to the screen width less 10 pixels, leaving room
					// for render's 5-pixel left indent.
					String [] desc= TextUtil.wrapText(unwrapped,AppContext.getInstance().
						getPlainFont(),getWidth()-10);
						
					
					for (int j=0; j<desc.length; j++)
					{
						lines.addElement(desc[j]);
					}	
					
				}
				// The screen is shown only when a request thread was registered through
				// onResponse.
				if (loadingTask != null)
				{
					needsRedraw = true;
					loading=false;
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getHighlightsScreen(), 0,
						AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				}
			}
			else
			{
				loading=false;
				// The error block's number is passed to getMenuCodes().show as its first argument,
				// together with the title and message.
				count=sc.readInt(is);			
				String title=sc.readString(is);
				String message=null;
				message =sc.readString(is);
				
				
				AppContext.getInstance().getDialogScreen().hide();
				
				AppContext.getInstance().getMenuCodes().show(count, title , message , true);
				AppContext.isExiting=false;
				if (loadingTask != null)
				{
					loadingTask.running = false;
					loadingTask = null;
				}
				firstIndex=-1;
                                lastIndex=-1;			
				showNextScreen();
			}	
		}
		catch (Exception e1)
		{
			// Any read or decode failure shows a fixed notice and returns to the previous screen.
			loading=false;
                        e1.printStackTrace();
			firstIndex=-1;
			lastIndex=-1;
			AppContext.getInstance().getMenuCodes().show(5, "Info" , "Match Highlights are not available. Please retry later." , true);
			
			showNextScreen();
			
			if (loadingTask != null)
			{
				loadingTask.running = false;
				loadingTask = null;
			}
			AppContext.isExiting = false;
			System.gc();
			Runtime.getRuntime().gc();
				
		}	
			
	}

	
	

	public final void onDone()
	{
		// The request thread is stopped only when no response is being read.
		if (!loading && (loadingTask != null))
		{
			loadingTask.running = false;
			loadingTask = null;
		}	
		// Puts back the window saved by turnPage.
		firstIndex = savedFirstIndex;
		lastIndex = savedLastIndex;
		System.gc();
		Runtime.getRuntime().gc();
		
	}
	
	public final void onResponse (ServerRequestThread task)
	{
		loadingTask = task;
	}	

	/**
	 * Closes the popup, saves the current window for onDone and stops any pending request. It then
	 * moves the window by up to five items and requests the new range.
	 */
	private void turnPage()
	{
		AppContext.getInstance().isNetworkBusy = false;
		needsRedraw = true;
		getCanvas().refresh();
		scroller=null;
		savedLastIndex = lastIndex;
		savedFirstIndex = firstIndex;
		if (loadingTask != null)
		{
			AppContext.getInstance().startTime = System.currentTimeMillis();
			loadingTask.running = false;
			loadingTask = null;
		}
		switch (selectedOption)
		{
			case 0:
				// On the last page option 0 is "Previous", so it steps back: with itemCount 12 and
				// window 7..11, the new window is 2..6.
				if (itemCount-1 == lastIndex)
				{
					lastIndex = firstIndex-1;
					if (firstIndex >= 5)
						firstIndex -= 5;
					else	
						firstIndex = 0;	
				}
				else
				{	
					if (firstIndex == 0)
						firstIndex += 5;
					// Next starts just after the current window and ends five items later or at
					// the last item: window 2..6 of 12 becomes 7..11.
					firstIndex=lastIndex+1;
					if (lastIndex+5 <= itemCount-1)
						lastIndex+=5;
					else
						lastIndex = itemCount-1;	
				}	
				NotificationHelper.requestMatchHighlights(this, requestCode, firstIndex, lastIndex);
				break;	
			case 1:
				// Previous ends just before the current window and starts up to five items
				// earlier, clamped at 0: window 2..6 becomes 0..1.
				lastIndex = firstIndex-1;
				if (firstIndex >= 5)
					firstIndex -= 5;
				else
					firstIndex = 0;	
				NotificationHelper.requestMatchHighlights(this, requestCode, firstIndex, lastIndex);
				break;
		}
	}	

	/**
	 * Returns to the screen that matches returnScreen's type. The home and commentary screens are
	 * reset and sent a new request before being shown, and the scorecard screen has its selection
	 * reset to 0.
	 */
	private void showNextScreen()
	{
		if ((returnScreen instanceof HomeScreen) )
		{
			AppContext.getInstance().taskQueue.clear();
			((HomeScreen)AppContext.getInstance().getMetricsHelper()).needsRedraw=true;
			AppContext.getInstance().getMetricsHelper().scroller=null;
			NotificationHelper.requestLiveUpdate( AppContext.getInstance().getMetricsHelper(), 
				ErrorScreen.matchId, 3000L);	
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().
				getMetricsHelper(), 0, AppContext.getInstance().getImageCache().
				getHeaderImage().getHeight());
		}
		else  if ( (returnScreen instanceof CommentaryScreen))
		{	
			( (CommentaryScreen)AppContext.getInstance().getHelpScreen()).needsRedraw=true;
			AppContext.getInstance().getHelpScreen().scroller=null;
			NotificationHelper.requestCommentary(AppContext.getInstance().getHelpScreen(),
				ErrorScreen.matchId, 3000);
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().
				getHelpScreen(), 0, AppContext.getInstance().getImageCache().
				getHeaderImage().getHeight());

		}
		else if ( (returnScreen instanceof ScorecardScreen))
		{	
			((ScorecardScreen)AppContext.getInstance().getTeamsScreen()).needsRedraw=true;
			AppContext.getInstance().getTeamsScreen().selectedIndex=0;
			AppContext.getInstance().getTeamsScreen().rowScroller=null;
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().
				getTeamsScreen(),0,AppContext.getInstance().getImageCache().getHeaderImage().
				getHeight());
		}
		else if ((returnScreen instanceof ErrorScreen) )
		{
			// For ErrorScreen the match list screen is marked for redraw, and then the innings
			// screen is shown.
			AppContext.getInstance().
				getMatchListScreen().needsRedraw=true;
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().
				getInningsScreen(), 0, AppContext.getInstance().getImageCache().
				getHeaderImage().getHeight());
		}	
		
	}
}
