/*
 * Shows a player's batting and bowling profile that is parsed from a server response stream.
 * loadData reads a status int. Any status other than 1 shows a server message through the calendar
 * form and stops the loader. Otherwise it fills a PlayerStats record and flags a repaint.
 * paintImage redraws the shared back buffer only while needsRepaint is set, creating the
 * ListScroller on the first paint and handing row drawing to callJavaScope. callJavaScope needs
 * stats from a successful loadData, and it also re-queues the two style strings on the event
 * queue. Key presses move scrollIndex in step with the scroller.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerProfileScreen extends BaseScreen implements ScheduleListener
{
	/**
	 * X offset added to every text column, taken from getSelectedIndex() when the screen is built.
	 */
	private int leftMargin;
	
	/**
	 * Connection thread that feeds this screen; it is stopped by clearing m_bRunning and then
	 * dropping the reference.
	 */
	public ConnectionThread listener=null;
	
	private PlayerStats stats=null;
	
	/**
	 * teamId and matchId are passed unchanged to the wagon wheel request.
	 */
	public int teamId=0;
	public int matchId=0;
	/**
	 * Created lazily on the first repaint, because its sizes depend on the font height.
	 */
	private ListScroller scrollBar=null;
	/**
	 * Row pitch: bold font height plus 3 pixels, with 2 pixels of bar and 1 pixel of gap.
	 */
	private int lineHeight=0;
	/**
	 * Number of rows scrolled past; it always moves together with scrollBar's indexes.
	 */
	private int scrollIndex=0;
	
	public PlayerProfileScreen()
	{		
		leftMargin=getSelectedIndex();
		title="Player Profile";	
	}

	/**
	 * "Back" returns to the squad form and drops this screen's references so they can be
	 * collected; "W. Wheels" requests wagon wheels for matchId and teamId; any other label goes to
	 * the canvas.
	 */
	protected final void onCommand(String label)
	{
		if(label.equals("Back"))
		{
			if(AppController.getInstance().eventQueue!=null)
				AppController.getInstance().eventQueue.stop();
			AppController.getInstance().canvas.setScreen(AppController.getInstance().getSquadForm());
			listener=null;
			stats=null;
			scrollBar=null;
			AppController.getInstance().liveForm=null;
			System.gc();
			Runtime.getRuntime().gc();
		}
		else if(label.equals("W. Wheels"))
		{
			RequestSender.requestWagonWheel(AppController.getInstance().getCacheForm(),matchId,teamId);
		}
		else
			AppController.getInstance().canvas.handleCommand(label);
	}
	
	final protected Image paintImage( Graphics g )
	{
		if(needsRepaint)
		{
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			g.setColor(0);
			
			lineHeight=g.getFont().getHeight()+3;
			
			// With a font height of 13 the pitch is 16; with a content height of 240 the scroller
			// gets (240+32)/16=17 and 240/16=15.
			if(scrollBar==null)
				scrollBar=new ListScroller(getMaxLines((g.getFont().getHeight()+3)<<1,g),getContentHeight(),getContentHeight()/(g.getFont().getHeight()+3));
			
			// 16777215 is RGB white, which clears the whole content area before the rows are
			// drawn.
			g.setColor(16777215);
			g.fillRect(0,0,getContentWidth(),getContentHeight());
			
			// Starts above the top by the scrolled rows, e.g. scrollIndex 2 with lineHeight 16
			// gives y=-32.
			int y=scrollIndex*-lineHeight;
			
			callJavaScope(g,y);

			needsRepaint=false;
		}
		
		// The back buffer is returned whether or not it was redrawn on this call.
		return AppController.getInstance().canvas.backBuffer;
	}

	protected final void onKeyPressed(int keyCode)
	{
		// Keys are ignored while a dialog is open, the loading overlay is busy, or a repaint is
		// still pending.
		if(!AppController.getInstance().canvas.dialogOpen && 
				!AppController.getInstance().getLoadingOverlay().busy)
		{
			if(!needsRepaint)
			{
				int action=AppController.getInstance().canvas.getGameAction(keyCode);

				switch(action)
				{
						case Canvas.UP:
						{
							// UP acts only while rows are hidden above, and DOWN only while
							// endIndex is below itemCount, so scrollIndex cannot go negative or
							// past the list.
							if(scrollBar.firstIndex>0)
							{
								scrollBar.scrollUp();
								scrollIndex--;
							}
						}
						break;
						
						case Canvas.DOWN:
						{
							if(scrollBar.endIndex<scrollBar.itemCount)
							{
								scrollBar.scrollDown();
								scrollIndex++;
							}
						}
						break;
				}
			}
		}
		// A repaint is requested for every key, including the ones that were ignored.
		needsRepaint=true;
		getOwner().refresh();
	}
	
	public final void loadData(InputStream datastream)
	{
		// The event queue and images are released first, so floating labels from an earlier
		// profile stop before the new data arrives.
		if(AppController.getInstance().eventQueue!=null)
			AppController.getInstance().eventQueue.stop();
		
		AppController.getInstance().releaseImages();
		
		StreamReader reader=new StreamReader();
		
		try
		{
			// Any status other than 1 carries a server message; status 1 carries the profile
			// fields.
			if(reader.readInt(datastream)!=1) // any status but 1 carries a server message
			{
				int serverCode=reader.readInt(datastream);
				
				String serverName=reader.readString(datastream);
				
				String serverText=reader.readString(datastream);
				
				// Code 22 carries one extra string, which becomes the canvas status text.
				if(serverCode==22)
					AppController.getInstance().canvas.statusText=reader.readString(datastream);
				
				AppController.getInstance().getCalendarForm().show(serverCode,serverName,serverText,true);
				
				// The loader is stopped here so it does not go on after the error message.
				if(listener!=null)
				{
					listener.m_bRunning=false;
					listener=null;
				}
				
				System.gc();
				Runtime.getRuntime().gc();
				
				return;
			}
			
			// Read player stats
			PlayerStats ps=new PlayerStats(this);
			
			// stats is assigned before the reads, so if a read fails part way, the fields read up
			// to that point stay set.
			stats=ps;
			
			ps.subline=reader.readString(datastream);
			
			ps.headline=reader.readString(datastream);
			
			reader.readString(datastream);
			
			ps.innings=reader.readString(datastream);
			
			ps.notOuts=reader.readString(datastream);
			
			ps.runs=reader.readString(datastream);
			
			ps.hundreds=reader.readString(datastream);
			
			ps.fifties=reader.readString(datastream);
			
			reader.readString(datastream);
			
			ps.battingAverage=reader.readString(datastream);
			
			ps.highestScore=reader.readString(datastream);
			
			reader.readString(datastream);
			
			ps.wickets=reader.readString(datastream);
			
			ps.bowlingAverage=reader.readString(datastream);
			
			reader.readString(datastream);
			
			ps.bestBowling=reader.readString(datastream);
			
			reader.readString(datastream);
			reader.readString(datastream);
			
			ps.battingStyle=reader.readString(datastream);
			// An empty or single-space batting style shows as "NA"; the bowling style is replaced
			// only when it is empty.
			if(ps.battingStyle.equals("") || ps.battingStyle.equals(" "))
				ps.battingStyle="   NA";
			
			ps.bowlingStyle=reader.readString(datastream);
			if(ps.bowlingStyle.equals(""))
				ps.bowlingStyle="  NA";
			
			needsRepaint=true;
			
			System.gc();
			Runtime.getRuntime().gc();

			// The live form is shown only while the loader is still running.
			if(listener!=null && listener.m_bRunning)
				AppController.getInstance().canvas.setScreen(AppController.getInstance().getLiveForm());
		}
		catch(Exception e)
		{
			// Any read failure, such as a truncated stream, shows this fixed message and stops the
			// loader.
			AppController.getInstance().getCalendarForm().show(5,"Info","Player profile is not available. Please retry later.",true);
			
			if(listener!=null)
			{
				listener.m_bRunning=false;
				listener=null;
			}
			System.gc();
			Runtime.getRuntime().gc();
			
			e.printStackTrace();
		}
	}
	 
	/**
	 * Left empty because this screen draws through paintImage.
	 */
	public final void paint( Graphics g )
	{
		
	}
	
	public final void clearState()
	{
		if(listener!=null)
		{
			listener.m_bRunning=false;
			listener=null;
		}
		
		// Resetting lastSyncTime to 0 goes with stopping the loader.
		AppController.getInstance().lastSyncTime=0;
	}
	
	public final void setLoader(ConnectionThread loader)
	{
		listener=loader;
	}
	
	// Rows needed to cover the content area plus the given extra height
	private int getMaxLines(int extra,Graphics g)
	{
		// The extra height is given in pixels and converted to rows at the current font's pitch.
		return (getContentHeight()+extra)/(g.getFont().getHeight()+3);
	}
	
	/**
	 * Draws a background bar for each possible row, then resets y and draws the text rows on top
	 * of those bars in two columns.
	 */
	private void callJavaScope(Graphics g,int y)
	{
		g.setFont(AppController.getInstance().getBoldFont());
		
		int maxvisiblerows=getMaxLines((g.getFont().getHeight()+3)<<1,g);
		
		// The loop covers two more rows than the content height, so bars still fill the area when
		// the view is scrolled.
		for(int ii=0;ii<maxvisiblerows;ii++)
		{
			AppController.getInstance().drawBackgroundRect(g,0,y,getContentWidth(),g.getFont().getHeight()+2);
			y+=g.getFont().getHeight()+3;
		}
		
		y=scrollIndex*-lineHeight;
			
		int x=leftMargin+2;
		
		TextUtil.drawText(stats.headline,x,y+1,g);
		
		y+=g.getFont().getHeight()+3;
			
		TextUtil.drawText(stats.subline,x,y+1,g);
		
		y+=g.getFont().getHeight()+3;
		
		x=leftMargin+2;
		String tempstring="Batting:";
		// The queue is stopped before the two style labels are added and started again only after
		// both are in; it must already exist here.
		AppController.getInstance().eventQueue.stop();
		TextUtil.drawText(tempstring,x,y+1,g);
		
		g.setFont(AppController.getInstance().getPlainFont());
		
		// Placed 2 pixels right of the label. With a content width of 240 and a "Batting:" width
		// of 50, x is leftMargin+54 and the width is 180.
		FloatingLabel shortitem=new FloatingLabel(stats.battingStyle,x+AppController.getInstance().getBoldFont().stringWidth(tempstring)+2,
				y+17+1,getContentWidth()-AppController.getInstance().getBoldFont().stringWidth(tempstring)-10,g.getFont().getHeight()+2,
				g.getFont(),(int)(0),(byte)(0));
		AppController.getInstance().eventQueue.addItem(shortitem);
		
		y+=g.getFont().getHeight()+3;
		
		x=leftMargin+2;
		
		g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("Bowling:",x,y+1,g);
			
			g.setFont(AppController.getInstance().getPlainFont());
			
			// Same layout as the batting label, measured against "Bowling:".
			shortitem=new FloatingLabel(stats.bowlingStyle,x+AppController.getInstance().getBoldFont().stringWidth("Bowling:")+2,
					y+17+1,getContentWidth()-AppController.getInstance().getBoldFont().stringWidth("Bowling:")-10,g.getFont().getHeight()+2,
					g.getFont(),(int)(0),(byte)(0));
			AppController.getInstance().eventQueue.addItem(shortitem);
			AppController.getInstance().eventQueue.start();
			
			y+=g.getFont().getHeight()+3;
			
			x=leftMargin+2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("Inns :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("Inns :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.innings,x,y+1,g);
			
			// The right-hand column starts at half the content width.
			x=leftMargin+2+getContentWidth()/2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("Not Out :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("Not Out :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.notOuts,x,y+1,g);
			
			// The same 3-pixel pitch as lineHeight, written as 2+1.
			y+=g.getFont().getHeight()+2+1;
			
			x=leftMargin+2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("Runs :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("Runs :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.runs,x,y+1,g);
			
			x=leftMargin+2+getContentWidth()/2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("100 :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("100 :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.hundreds,x,y+1,g);
			
			y+=g.getFont().getHeight()+2+1;
			
			x=leftMargin+2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("50 :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("50 :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.fifties,x,y+1,g);
			
			
			x=leftMargin+2+getContentWidth()/2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("Avg :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("Avg :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.battingAverage,x,y+1,g);
			
			y+=g.getFont().getHeight()+2+1;
			
			x=leftMargin+2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("HS :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("HS :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.highestScore,x,y+1,g);
			
			x=leftMargin+2+getContentWidth()/2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("Best :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("Best :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.bestBowling,x,y+1,g);
			
			y+=g.getFont().getHeight()+2+1;
			
			x=leftMargin+2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("Wkts :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("Wkts :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.wickets,x,y+1,g);
			
			x=leftMargin+2+getContentWidth()/2;
			
			g.setFont(AppController.getInstance().getBoldFont());
			
			TextUtil.drawText("Avg :",x,y+1,g);
			x+=AppController.getInstance().getBoldFont().stringWidth("Avg :")+2;
			g.setFont(AppController.getInstance().getPlainFont());
			TextUtil.drawText(stats.bowlingAverage,x,y+1,g);
			
			y+=g.getFont().getHeight();
			
			// The scroll indicator is drawn at the right edge only when the list is longer than
			// the view.
			if(scrollBar.scrollable)
				AppController.getInstance().drawTiledScroll(g,getContentWidth()-4,1,scrollBar.viewHeight,scrollBar.step,scrollBar.scrollOffset);
	}
	
	public final void showSoftKeys()
	{
		// In intro mode the "W. Wheels" key is not offered.
		if(AppController.getInstance().isIntro)
			AppController.getInstance().canvas.setSoftKeys(null,"Back",true);
		else
			AppController.getInstance().canvas.setSoftKeys("W. Wheels","Back",true);
	}
	
}
