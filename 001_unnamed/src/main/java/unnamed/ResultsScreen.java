/*
 * Shows a results list parsed from a server response and, when the response is of the full-screen
 * type, a second "Points" tab that lays out grouped sections as a table. readStream parses the
 * list rows and hands the rest of the stream to loadSections for the full-screen type. render then
 * draws either the plain list through paintRows or the grouped table, creating a Pager lazily on
 * the first redraw after each reset. handleKey and handleCommand move the selection, switch tabs
 * and request match data for the id that paintRows recorded for the selected row. The request
 * thread passed to onResponse is marked not running on back, on onDone and on an empty response.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultsScreen extends BaseScreen implements AdLoadListener
{
	private int selectedIndex=0;
	/**
	 * Computed once when the screen is constructed, so the image cache must already hold the
	 * header image by then. paintRows uses it both as the row step and to work out rows per page;
	 * for example, a 24-pixel header gives 25-pixel rows.
	 */
	private int rowHeight=AppContext.getInstance().getImageCache().getHeaderImage().getHeight()+1;
	/**
	 * Plain list entries parsed by readStream, each holding a name, an index and a sender; set
	 * back to null on back.
	 */
	private Vector rows=null;

	public Pager pager=null;
	/**
	 * readStream switches to the notify screen only while this thread is set and still running.
	 */
	private ServerRequestThread owner=null;
	private AdInfo currentRow=null;
	private AdSource sections=null;
	/**
	 * Flattened points table: for each section, a String of "1" plus the section name, followed by
	 * that section's AdInfo rows. It is built only while null, so its positions line up with
	 * headerFlags.
	 */
	private Vector displayItems=null;
	private AdSource loadedSections=null;
	private SquadData currentSection=null;

	private int resultType=0;
	private boolean groupMode=false;
	private ThumbnailStrip currentTable=null;
	/**
	 * The index of the row paintRows last drew as selected; FIRE and the select command send it.
	 */
	private int selectedId=0;
	public boolean customMode=false;
	/**
	 * Static, so all instances share it; when it is non-blank, render draws a titled header and
	 * pushes the lists down.
	 */
	static String pendingTitle;
	public static BaseScreen previousScreen;
	/**
	 * One entry per displayItems position: 1 marks rows drawn with the normal row image, and 0
	 * marks section header slots and rows past columnCount within a section.
	 */
	private int[] headerFlags;
	private int columnCount;


	/**
	 * Keys are ignored while a popup or dialog is up or a redraw is pending. Because LEFT and
	 * RIGHT null the pager and set needsRedraw, no further key reaches them until render has
	 * rebuilt the pager.
	 */
	protected final void handleKey(int i)
	{
		if (AppContext.getInstance().mainCanvas.popupVisible || AppContext.getInstance().getDialogScreen().running
				|| needsRedraw)
		{
			return;
		}
		switch (AppContext.getInstance().mainCanvas.getGameAction(i))
		{
		case 6: // Down
			// In group mode, landing on a section header entry (toString starting with "1") steps
			// once more, so headers can't be selected. For example, with [header, a, b, header,
			// c], Down from b at index 2 moves to index 4.
			if(selectedIndex<pager.itemCount-1)
			{
				selectedIndex++;
				if(groupMode)
				{
					if(displayItems.elementAt(selectedIndex).toString().startsWith("1"))
					{
						selectedIndex++;
					}
				}
				// Scrolls until the new selection falls inside the visible range [offset,
				// endIndex).
				while(selectedIndex>=pager.endIndex)
				{
					pager.scrollDown();								
				}
				
				needsRedraw=true;
				getCanvas().refresh();
			}
			break;
		case 1: // Up
			if(groupMode)
			{
				// In group mode, index 0 is the first section header, so selection stops at 1.
				// Stepping onto a later header moves one further, e.g. from 4 through header 3 to
				// 2.
				if(selectedIndex>1)
				{
					selectedIndex--;
					if(displayItems.elementAt(selectedIndex).toString().startsWith("1") && selectedIndex>0)
					{
						selectedIndex--;
					}
				}
			}
			else
			{
				if(selectedIndex>0)
				{
					selectedIndex--;
				}
			}
			// At the first row with the view scrolled, one extra scrollUp lets the section header
			// above it come back into view.
			if(groupMode && selectedIndex==1 && pager.offset>0)
			{
				pager.scrollUp();				
			}
			while(selectedIndex<pager.offset)
			{
				pager.scrollUp();
			}
			needsRedraw=true;
			getCanvas().refresh();
			break;
		case 2: // LEFT
			// Returns the tab strip to the previous tab and the plain list. It clears queued
			// labels, restarts the selection at 0 and restores the highlights and back commands.
			if(currentTable!=null)
			{
				AppContext.getInstance().taskQueue.clear();
				currentTable.selectPrevious();
				pager=null;
				groupMode=false;
				needsRedraw=true;
				selectedIndex=0;
				AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().highlightsCommand, AppContext.getInstance().backCommand, true);
				getCanvas().refresh();
				return;
			}
			break;
		case 5: // RIGHT
			if(currentTable!=null)
			{
				AppContext.getInstance().taskQueue.clear();
				currentTable.selectNext();
				pager=null;
				groupMode=true;
				pager=null;
				needsRedraw=true;
				selectedIndex=1;
				AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
				getCanvas().refresh();
				return;
			}
			break;
		case 8: // FIRE
			// Only the plain list opens match data. It records this screen as
			// ScorecardScreen.currentScreen and passes selectedId to the teams screen before
			// requesting that team's recent match data.
			if(!groupMode)
			{
				ScorecardScreen.currentScreen=this;
				selectedIndex=0;
				pager=null;
				AppContext.getInstance().taskQueue.clear();
				AppContext.getInstance().getTeamsScreen().pendingIndex=selectedId;
				NotificationHelper.requestRecentMatchData(
						AppContext.getInstance().getTeamsScreen(),
						selectedId
					);
			}
			break;
		}
	}
	protected final void onKeyReleased(int i)
	{
	}
	protected final void handleCommand(SoftKeyCommand command)
	{
		if (command == AppContext.getInstance().backCommand)
		{
			selectedIndex=0;
			pendingTitle=null;
			AppContext.getInstance().taskQueue.clear();
			// Returns to previousScreen only when it is a DialogScreen. Otherwise it goes back to
			// the table screen (reset to its first row) in customMode, or to the navigation
			// screen.
			if(previousScreen!=null && previousScreen instanceof DialogScreen)
			{
				AppContext.getInstance().mainCanvas.showScreen(previousScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			}
			else if(this.customMode)
			{
				((GroupScreen)AppContext.getInstance().getTableScreen()).needsRedraw=true;
				AppContext.getInstance().getTableScreen().pager=null;
				AppContext.getInstance().getTableScreen().selectedIndex=0;
				AppContext.getInstance().mainCanvas.showScreen(
						AppContext.getInstance().getTableScreen(), 
						0,
						AppContext.getInstance().getImageCache().getHeaderImage().getHeight()); 				
			}
			else
			{
				((ListScreen)AppContext.getInstance().getNavigationCodes()).needsRedraw=true;
				AppContext.getInstance().mainCanvas.showScreen(
						AppContext.getInstance().getNavigationCodes(), 
						0,
						AppContext.getInstance().getImageCache().getHeaderImage().getHeight()); 
			}
			// Once owner is null, a response arriving later no longer switches to the notify
			// screen in readStream.
			if (owner != null)
			{
				owner.running = false;
				owner = null;
			}
			// Drops all parsed data, so the next response rebuilds rows, displayItems, headerFlags
			// and the pager from scratch.
			rows=null;
			pager=null;
			owner=null;
			currentRow=null;
			sections=null;
			displayItems=null;
			loadedSections=null;
			currentSection=null;
			currentTable=null;
			previousScreen=null;
			headerFlags=null;
			AppContext.getInstance().notifyScreen=null;
			System.gc();
			Runtime.getRuntime().gc();
		}
		else if(command==AppContext.getInstance().selectCommand)
		{
			ScorecardScreen.currentScreen=this;
			selectedIndex=0;
			pager=null;
			AppContext.getInstance().taskQueue.clear();
			AppContext.getInstance().getTeamsScreen().pendingIndex=selectedId;
			NotificationHelper.requestRecentMatchData(
					AppContext.getInstance().getTeamsScreen(),
					selectedId
				);
		}
		else
		{
			AppContext.getInstance().mainCanvas.handleCommand(command);
		}
	}

	protected final Image render(Graphics aGraphics)
	{
		// With nothing changed, it returns the existing back buffer; otherwise it repaints the
		// whole screen and clears needsRedraw at the end.
		if (!this.needsRedraw)
		{
			return (AppContext.getInstance().mainCanvas).backBuffer;
		}

		String title=null;
		int yOffset = 1;
		aGraphics.setColor(0x460101);
		aGraphics.fillRect(0, 0, getWidth(), getHeight());

		if ((title=TextUtil.nullIfBlank(pendingTitle)) != null)
		{
			// Get header image
			Image headerImg = AppContext.getInstance().getImageCache().getHeaderImage();
			int headerImgWidth = headerImg.getWidth();
			// Centers the header image, then centers the title inside it. For example, with a
			// 240-wide screen and a 200-wide image, the image goes at x 20, and an 80-wide title
			// goes at 20 + 60 = 80.
			int headerImgX = (getWidth() - headerImgWidth) / 2;

			// Draw header image
			aGraphics.drawImage(headerImg, headerImgX, yOffset, 0);

			// Get title font and center text both horizontally and vertically
			BitmapFont titleFont = BitmapFont.getTahomaBoldFont();
			BitmapFont.current = titleFont;
			titleFont.setRow(1);

			int textWidth = titleFont.stringWidth(title);
			int textX = headerImgX + ((headerImgWidth - textWidth) / 2);
			int textY = yOffset + ((headerImg.getHeight() - titleFont.getCharHeight()) / 2);

			// Draw centered title
			TextUtil.drawText(title, textX, textY, aGraphics);

			// Move down
			yOffset += headerImg.getHeight() + 4;
		}
		if(AppContext.getInstance().isFullScreen)
		{
			// The two-item tab strip is created once and kept until back clears it.
			if(currentTable==null)
			{
				currentTable=new ThumbnailStrip(0, yOffset, getWidth(), getHeight(), AppContext.getInstance().getTitleFont());
				currentTable.addItem(0, null, "Results");
				currentTable.addItem(1, null, "Points");
			}	
			AppContext.getInstance().getTitleFont().setRow(1);
			currentTable.paint(aGraphics);		
			AppContext.getInstance().getTitleFont().setRow(0);
			// Leaves 20 pixels below the tab strip for the tabs themselves.
			yOffset+=20;
			if(groupMode)
			{
				getWidth();
		        Graphics G = aGraphics;
		        
		        // Built once per load: each section contributes a "1"-prefixed header string
		        // followed by its rows, in stream order.
		        if(this.displayItems==null)
		        {
		        	displayItems=new Vector();
			        displayItems.removeAllElements();
			        for (int secIdx = 0; secIdx < sections.size(); secIdx++) 
			        {
			        	currentSection = (SquadData)sections.get(secIdx);
			        	// Section header, marked with a leading "1"
			        	displayItems.addElement(new StringBuffer().append("1")
			        		.append(currentSection.extra).toString());
			            for (int i = 0; i < currentSection.matches.size(); i++) 
			        	{
			        		currentRow = (AdInfo)currentSection.matches.elementAt(i);
			        		displayItems.addElement(currentRow);
			            }
			        }
		        }
		        
				if(pager==null)
				{
					int headerHeight=0;
					if((title=TextUtil.nullIfBlank(pendingTitle))!=null)
					{
						headerHeight=AppContext.getInstance().getImageCache().getHeaderImage().getHeight()+5;
					}
					// Rows per page equal the free height divided by the header height plus one.
					// For example, with a 320-high screen, no title and a 24-pixel header, that is
					// (320 - 20) / 25 = 12 rows.
					pager=new Pager(displayItems.size(), getHeight()-20-headerHeight, (getHeight()-20-headerHeight)/(AppContext.getInstance().getImageCache().getHeaderImage().getHeight()+1));
					getCanvas().refresh();
				}
				// Table rows always start at y 24, whatever yOffset reached above.
				int yCounter = 24;

				Image headerImg;

		        int colWidth=AppContext.getInstance().mainCanvas.getCellWidth();

		        Image rowImage = AppContext.getInstance().getImageCache().getMainMenuNormal();
				for (int pIdx = pager.offset; pIdx < pager.endIndex; pIdx++) 
				{
					// Check if this is a section header or a table row
					if (displayItems.elementAt(pIdx) instanceof AdInfo)
					{
						// This is a table row
						currentRow = (AdInfo)displayItems.elementAt(pIdx);

	                    // Rows flagged in headerFlags get the row image, the others a black fill
						if(columnCount==0 || headerFlags[pIdx]==1)
						{
							// When columnCount is 0, every row takes the row image; otherwise the
							// flag at the same position decides between the image and a black
							// fill.
							G.drawImage(rowImage, 0, yCounter, 0);	
						}
						else
						{
							G.setColor(0x000000);
							G.fillRect(0, yCounter, getWidth(), yCounter+rowImage.getHeight()+1);
						}
	                    
	    				if(pIdx==selectedIndex)
	    				{
	    					// The selected row uses the header image and the title font, while the
	    					// other rows use the small font.
	    					headerImg = AppContext.getInstance().getImageCache().getHeaderImage();
		        			G.drawImage(headerImg, 0, yCounter, 0);		        			
		        			{
		        				BitmapFont.current=AppContext.getInstance().getTitleFont();	
			        			BitmapFont.current.setRow(0);		        				
								TextUtil.drawText(currentRow.subtitle, 2, yCounter+5, G);
		        			}
							// The flags image is a strip of 20-pixel-wide cells, and the cell is
							// chosen by the team code of the subtitle; for example, code 3 takes
							// source x 60. It is drawn at x 30.
							G.drawRegion(AppContext.getInstance().getImageCache().getFlags(), 20*AppContext.getInstance().getTeamCode(currentRow.subtitle.toString()), 0, 20,
									AppContext.getInstance().getImageCache().getFlags().getHeight(), 0, 30,
									yCounter+4, 0);							
							
	    					// Value columns sit at cell columns 3 to 8, inset by 4 pixels,
	    					// matching the labels in the section header. For example, with a
	    					// 25-pixel cell, body is at x 79.
	    					TextUtil.drawText(currentRow.body, colWidth*3+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.footer, colWidth*4+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.link, colWidth*5+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.headline, colWidth*6+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.extra, colWidth*7+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.sender, colWidth*8+4, yCounter+5, G);
	    					yCounter+=AppContext.getInstance().getImageCache().getHeaderImage().getHeight()+1;
	    				}
	    				else
	    				{
	    					BitmapFont.current=AppContext.getInstance().getSmallFont();
	    					BitmapFont.current.setRow(1);
	    					TextUtil.drawText(currentRow.subtitle, 2, yCounter+5, G);
	    					G.drawRegion(AppContext.getInstance().getImageCache().getFlags(), 20*AppContext.getInstance().getTeamCode(currentRow.subtitle.toString()), 0, 20,
	    							AppContext.getInstance().getImageCache().getFlags().getHeight(), 0, 30,
									yCounter+4, 0);							
	    					TextUtil.drawText(currentRow.body, colWidth*3+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.footer, colWidth*4+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.link, colWidth*5+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.headline, colWidth*6+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.extra, colWidth*7+4, yCounter+5, G);
	    					TextUtil.drawText(currentRow.sender, colWidth*8+4, yCounter+5, G);
	    					yCounter+=AppContext.getInstance().getImageCache().getHeaderImage().getHeight()+1;
	    				}
					} 
					else if (displayItems.elementAt(pIdx).toString().startsWith("1")) 
					{
						// This is a section header with the column titles
						G.setColor(6908265);
						G.fillRect(0, yCounter, getWidth(), yCounter+rowImage.getHeight()+1);
						// Drops the leading "1" marker to leave the section name.
						String sectionInfo = displayItems.elementAt(pIdx).toString().substring(1);
						
						{
							BitmapFont.current=AppContext.getInstance().getPrimaryFont();	
		        			BitmapFont.current.setRow(1);		        				
							TextUtil.drawText(sectionInfo,5, yCounter + 10, G);
							
							BitmapFont.current=AppContext.getInstance().getPrimaryFont();	
		        			BitmapFont.current.setRow(1);		        				
	    					TextUtil.drawText("P", colWidth*3+4, yCounter + 10, G);
	    					TextUtil.drawText("W", colWidth*4+4, yCounter + 10, G);
	    					TextUtil.drawText("L", colWidth*5+4, yCounter + 10, G);
	    					TextUtil.drawText("T", colWidth*6+4, yCounter + 10, G);
	    					TextUtil.drawText("Pt", colWidth*7+4, yCounter + 10, G);
	    					TextUtil.drawText("NR", colWidth*8+4, yCounter + 10, G);
	    					yCounter+=AppContext.getInstance().getImageCache().getHeaderImage().getHeight()+1;
						}
					} 
					else if (displayItems.elementAt(pIdx).toString().startsWith("2")) 
					{
						// Entries marked "2" are not drawn
					}
				}
			}
			else
			{
				// The Results tab draws the same plain list as the non-full-screen layout.
				paintRows(aGraphics, yOffset);
			}
		}
		else
		{
			if((title=TextUtil.nullIfBlank(pendingTitle))==null)
			{
				// Without a title, the plain list starts at the top edge instead of y 1.
				yOffset=0;
			}			
			paintRows(aGraphics, yOffset);			
		}

		if(pager!=null && pager.scrollable)
		{
			// The scroll indicator is drawn only when the pager reports more items than fit, in a
			// 4-pixel column at the right edge starting at y 20.
			AppContext.getInstance().drawStripeBackground(
					aGraphics,
					getWidth()-4,
					20,
					pager.viewHeight,
					pager.step, 
					pager.scrollOffset
				);
		}
		needsRedraw = false;
		return (AppContext.getInstance().mainCanvas).backBuffer;
	}
	
	private void loadSections(InputStream aStream,StreamCodec codec)
	{
		// Expects a column count, a section count, and then for each section a name, a match count
		// and seven strings per match.
		loadedSections = new AdSource();
		headerFlags=null;
        
		try 
		{
	        columnCount=codec.readInt(aStream);
			int count = codec.readInt(aStream);
	        
			if(count>0)
			{
				// Read each section/squad
				for (int i = 0; i < count; i++) 
				{
					SquadData currentSqad = new SquadData();
					
					// Read Section/Squad name
					currentSqad.extra = codec.readString(aStream);
					
					// Read match count
					int matchCount = codec.readInt(aStream);
					
					{
						// Grows headerFlags by matchCount + 1 per section. Slot base stays 0 for
						// the section header, and the first min(matchCount, columnCount) row slots
						// become 1. For example, with columnCount 2 and sections of 3 and 2
						// matches, the result is [0,1,1,0,0,1,1].
						int base=(headerFlags==null)?0:headerFlags.length;
						int[] grown=new int[base+matchCount+1];
						if(headerFlags!=null)
						{
							System.arraycopy(headerFlags, 0, grown, 0, base);
						}
						for (int i2 = 1; i2 <= matchCount; i2++) 
						{
							if(i2<=columnCount)
							{
								grown[base+i2]=1;				
							}
						}
						headerFlags=grown;
					}
					
					// Read each match
					for (int j = 0; j < matchCount; j++) 
					{
						AdInfo match = new AdInfo();
						match.subtitle = codec.readString(aStream);
						match.body = codec.readString(aStream);
						match.footer = codec.readString(aStream);
						match.link = codec.readString(aStream);
						match.headline = codec.readString(aStream);
						match.extra = codec.readString(aStream);
						match.sender = codec.readString(aStream);
						
						currentSqad.matches.addElement(match);
					}
					
					// Store section data
					loadedSections.add(currentSqad);
				}
				
				// Set squads
				sections = loadedSections;
			}
			else
			{
				System.gc();
				Runtime.getRuntime().gc();
				// With no sections, it reports the table as unavailable and leaves group mode and
				// full screen, so render falls back to the plain list.
				AppContext.getInstance().getMenuCodes().show(5, "Info", "Points table is not available. Please retry later.", true);
				this.groupMode=false;
				AppContext.getInstance().isFullScreen=false;
			}
		}
		catch(Exception ex)
		{
			Runtime.getRuntime().gc();
			// A read failure is handled the same way as an empty table.
			AppContext.getInstance().getMenuCodes().show(5, "Info", "Points table is not available. Please retry later.", true);
			this.groupMode=false;
			AppContext.getInstance().isFullScreen=false;
		}
	}
	public final void readStream(InputStream aStream)
	{
		// Expects a row count, then a name, an index and a sender for each row, then a result type
		// that may be followed by section data.
		if(AppContext.getInstance().taskQueue!=null)
		{
			AppContext.getInstance().taskQueue.clear();
		}
		
		AppContext.getInstance().getImageCache().clearCache();
		StreamCodec codec = new StreamCodec();
		
		try
		{
			int count = codec.readInt(aStream);
			
			// An empty response shows an info dialog, marks the request thread not running and
			// leaves the current data untouched.
			if(count==0)
			{	
				((GroupScreen)AppContext.getInstance().tableScreen).needsRedraw=true;

				AppContext.getInstance().getMenuCodes().show(5, "Info", "Results info is not available. Please retry later.", true);

				AppContext.getInstance().notifyScreen=null;
				if (owner != null)
				{
					owner.running = false;
					owner = null;
				}
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}
			
			rows=null;
			rows=new Vector();
	        rows.removeAllElements();
	        
			for (int i = 0; i < count; i++) 
			{
				currentRow = new AdInfo();
				currentRow.name = codec.readString(aStream);
	            currentRow.index=codec.readInt(aStream);
	            currentRow.sender=codec.readString(aStream);
	        	// The display text joins name and sender; for example, "A" and "B" become "A - B".
	        	currentRow.author=new StringBuffer().append(currentRow.name)
			    .append(" - ").append(currentRow.sender).toString();
				rows.addElement(currentRow);
			}
			
			resultType=codec.readInt(aStream);
			// Type 0 selects the plain list and type 1 selects full screen with section data
			// following. Any other value leaves isFullScreen as it was.
			if(resultType==0)
			{
				//NORMAL
				AppContext.getInstance().isFullScreen=false;				
			}
			else if(resultType==1)
			{
				//FULL SCREEN
				AppContext.getInstance().isFullScreen=true;				
				loadSections(aStream, codec);
			}

			needsRedraw = true;
			System.gc();
			Runtime.getRuntime().gc();
			// It switches to the notify screen only while the request thread is still running;
			// back and onDone clear owner first.
			if (owner != null && owner.running)
			{
				AppContext.getInstance().mainCanvas.showScreen(
					AppContext.getInstance().getNotifyScreen(), 
					0,
					AppContext.getInstance().getImageCache().getHeaderImage().getHeight()); 
			}
		}
		catch(Exception ex)
		{
			Runtime.getRuntime().gc();
			AppContext.getInstance().getMenuCodes().show(5, "Info", "Results info is not available. Please retry later.", true);
		}
	}	

	// AdLoadListener callback implementation
	
	/**
	 * Stores the request thread that serves this screen.
	 * @param thread the request thread
	 */
	public final void onResponse(ServerRequestThread thread)
	{
		owner = thread;
	}	
	
	/* 
	 * Paints the plain results list starting at the given y position.
	 */
	private void paintRows(Graphics g, int y) 
	{
		int rowY = y;
		BitmapFont titleFont = AppContext.getInstance().getTitleFont();
		BitmapFont smallFont = AppContext.getInstance().getSmallFont();
		{
			// Create pager if needed
			if(pager==null)
			{
				int headerHeight=0;
				if(TextUtil.nullIfBlank(pendingTitle)!=null)
				{
					headerHeight=AppContext.getInstance().getImageCache().getHeaderImage().getHeight();
				}
				// Unlike the group view, the header height here has no 5-pixel extra, and the row
				// step is rowHeight.
				pager=new Pager(rows.size(), getHeight()-20-headerHeight, (getHeight()-20-headerHeight)/rowHeight);
			}
			
			for (int i = pager.offset; i < pager.endIndex; i++) 
			{
				currentRow = (AdInfo) rows.elementAt(i);
				// Drawing the selected row clears the task queue and queues a single TextLabel
				// with its author text. It also records the row's index as selectedId, which FIRE
				// later uses.
				if(i==selectedIndex)
				{
					BitmapFont.current=titleFont;
					BitmapFont.current.setRow(0);
					g.drawImage(AppContext.getInstance().getImageCache().getHeaderImage(), 0, rowY, 0);
					AppContext.getInstance().taskQueue.clear();
				    
					selectedId=currentRow.index;
				    TextLabel label=new TextLabel(
				        currentRow.author,
				        5,
				        rowY+AppContext.getInstance().getImageCache().getHeaderImage().getHeight()+4,
				        getWidth()-14, 
				        BitmapFont.current.getCharHeight()+2, 
				        BitmapFont.current,
				        0, 
				        (byte)0
				    );
					AppContext.getInstance().taskQueue.add(label);       				
					AppContext.getInstance().taskQueue.start();
					
					rowY += rowHeight;
				}
				else
				{
					BitmapFont.current=smallFont;
					BitmapFont.current.setRow(1);
					
					g.drawImage(AppContext.getInstance().getImageCache().getMainMenuNormal(), 0, rowY, 0);	        			
					// Clips the author text to the row width less 14 pixels, then restores a
					// full-screen clip so later drawing isn't cut off.
					g.setClip(5, rowY, getWidth()-14, AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight());
					TextUtil.drawText(currentRow.author, 5, rowY+4, g);	        			
					g.setClip(0, 0, getWidth(), getHeight());
					rowY += rowHeight;
				}
			}
		}
	}
	public final void initCommands()
	{
		// The select command is offered only outside group mode, in line with FIRE.
		if(!groupMode)
		 AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
		else
			AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
	}	
	public final void paintOverlay(Graphics g) 
	{
	}	
	public final void onDone() 
	{
		// Marks the request thread not running so a late response does not switch screens, then
		// resets startTime to 0.
		if (owner != null)
		{
			owner.running = false;
			owner = null;
		}
		AppContext.getInstance().startTime=0;
	}
}
