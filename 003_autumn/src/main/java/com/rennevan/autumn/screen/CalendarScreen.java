/*
 * Shows a scrollable list of calendar rows built from a server reply and lets the user move a
 * highlight through them. onResponse splits the reply on '#' into rows, populate turns each
 * '^'-separated row into a Profile and sizes a Pager, and the shared calendar instance is then
 * switched in below the logo. getBody repaints into a cached offscreen image only when dirty is
 * set. The key handlers change selectedIndex and the pager window, set dirty and ask the canvas to
 * repaint. A held key starts a Timer running a RefreshTask bound to this screen, and refresh
 * replays the last key press through onKeyPressed.
 */
package com.rennevan.autumn.screen;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.model.Profile;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.DrawItem;
import com.rennevan.autumn.ui.Pager;
import com.rennevan.autumn.ui.RefreshTask;
import com.rennevan.autumn.ui.TextUtil;

public class CalendarScreen extends BaseScreen implements Listener{

	/**
	 * Cached body bitmap, created at content size on the first dirty paint and then reused; reset
	 * drops it so the next paint allocates a new one.
	 */
	private Image offscreenImage;
	private Vector entries;
	private Graphics offscreenGraphics;
	private ServerRequestThread listener;
	private int lastKeyCode=0;
	/**
	 * topMargin as it stood before painting; getBody writes it back after drawing.
	 */
	private int savedTopMargin;
	/**
	 * Index into entries of the highlighted row, kept between 0 and pager.count - 1 by the UP and
	 * DOWN handlers.
	 */
	private int selectedIndex=0;
	private int topMargin = 5;
	private int bottomOffset;
	private boolean dirty ;
	/**
	 * True while refreshTimer has refreshTask scheduled; stops the same task from being scheduled
	 * twice.
	 */
	private boolean refreshRunning=false;
	private RefreshTask refreshTask;
	private Pager pager;
	private Image highlightImage ;
	private DrawItem drawItem ;
	private Timer refreshTimer;

	public CalendarScreen() { 
		super();
		dirty = true;
		offscreenImage = null;
		highlightImage = null;
		entries=null;
		refreshTask = null;
		refreshTimer = null;
		pager=null;
		listener = null;
		// Highlight bar is the menu background stretched to the screen width minus 10 px.
		highlightImage =  AppResources.stretchImage(GameCanvas.screenWidth-10, AppResources.menuBg2());

	}
	
	protected void reset(){
		topMargin = 5;
		AppResources.screen.clear();
		this.selectedIndex=0;
		this.offscreenImage= null;
		this.refreshTask = null;
		this.refreshTimer = null;

		dirty = true;
		
	}
	
	/**
	 * Back resets state and returns to the menu. Remove only clears the canvas's active flag when
	 * it is set; otherwise it stops any pending request thread and the session. Remove and Ok both
	 * mark the body dirty and repaint.
	 */
	protected void handleCommand(MenuCommand comman ){
		if(comman == AppResources.commandBack ){
			
			this.reset();

			AppResources.showMenu();
		}
		
		else if(comman == AppResources.commandRemove){
          	if (AppResources.screenCanvas.active) {
				AppResources.screenCanvas.active = false;
				
			} else {
				if(listener != null) {
					listener.running = false;
					listener = null;
				}
				
				AppResources.getSession().stop();
				

			}
               dirty = true;
               this.getCanvas().refresh();
          	
		}
		else if(comman == AppResources.commandOk){
			AppResources.screenCanvas.active = false;
			dirty = true;
       	 this.getCanvas().refresh();
			
		}
		else if(comman == AppResources.commandUpdate){
			AppResources.screenCanvas.active =false;
			AppResources.openWebsite(); 
		
		}
		
 
	}

	  
	  
	/**
	 * The parameter carries the server payload: rows separated by '#', each parsed by populate.
	 * The shared detail screen and entries are cleared first so nothing from the previous reply
	 * survives.
	 */
	public void onResponse( String error) {


		AppResources.screen.clear();
		dirty = true;
		entries = null;
		
		DataList dl = TextUtil.split(error, "#", false);
		this.populate(dl);

		AppResources.getCalendar().setCanvas(AppResources.screenCanvas);
		AppResources.screenCanvas.switchScreen(AppResources.getCalendar(), 0, AppResources.logoImage().getHeight());
	}	
	

	
	protected void paintRows(Graphics g, int y) {
		// Clip keeps drawing inside the content area below the top margin.
		g.setClip(getOffsetX(), topMargin, getContentWidth(), getContentHeight()-topMargin);
		
		// Only the pager window [first, last) is drawn; populate must have run so that pager and
		// entries exist.
		for(int z = pager.first ;z<pager.last ; z++)
		{
			Profile p = (Profile)entries.elementAt(z);
			
			FontHolder.current = AppResources.statsNav;
			if(z == this.selectedIndex){
				FontHolder.current.setStyle( 0);	g.drawImage(highlightImage, getOffsetX()+2, y-2, 0);
				TextUtil.drawText(p.title, getOffsetX()+8, y, g);
				
				  // Each repaint replaces the single detail item on the shared screen with this
				  // row's zip text, placed under the title and shifted by the logo height, the
				  // same offset switchScreen shows this body at.
				  AppResources.screen.clear();
				  this.drawItem = new DrawItem(p.zip, 5, y+AppResources.statsNav.getHeight()+3 +AppResources.logoImage().getHeight(), getContentWidth()-15, AppResources.textMeasure.getHeight()+2, AppResources.textMeasure, 0, (byte) 0);
				  AppResources.screen.addItem(drawItem);
				 
					AppResources.screen.start();

			
				// The highlighted row takes menuBgHeight + 5 px; plain rows take font height + 5.
				y = y+AppResources.menuBgHeight()+5;
				
			}else{
				
				FontHolder.current.setStyle( 1);
				TextUtil.drawText(p.title, getOffsetX()+8, y, g);
	   			y = y+FontHolder.current.getHeight()+5;
	   		 
			}
		}
	
	}
	
	 public int getContentHeight() {
		 return AppResources.screenCanvas.getHeight() - AppResources.logoImage().getHeight()- AppResources.commandBarImage().getHeight();
		}

	protected String getTitle() {
		return "Calendar";
	}
	public int getContentWidth() {
	 
		return AppResources.screenCanvas.getWidth();
	}
	/**
	 * lastKeyCode is stored first so refresh can replay it. The timer is created lazily, and again
	 * after onKeyReleased discards a cancelled one, since a cancelled Timer cannot schedule again.
	 * Arrow keys do nothing while the canvas is active or the session is visible.
	 */
	public void onKeyPressed(int keyCode) {
		lastKeyCode = keyCode;
	  if(refreshTask==null ){
		 refreshTask = new RefreshTask(this);
		 refreshTimer = new Timer();
	  }
		if (((AppResources.screenCanvas.active)) ) {
			
		} else 

		if (AppResources.getSession().visible) {
			
			
		} else {
			bottomOffset = getContentHeight() - pager.visibleRows * (AppResources.menuBg0Height() + 5);
			

			switch (AppResources.screenCanvas.getGameAction(keyCode)) { 
			case Canvas.UP:
				if (selectedIndex > 0) {
	  			   selectedIndex -- ;
	  			   // Scroll the window up once the selection moves above its first row.
	  			   if (selectedIndex < pager.first) {
	  				 pager.scrollUp();
	  			   } 
	                dirty = true;
					this.getCanvas().refresh();
	            }
	  		 break;
	  		 case Canvas.DOWN:
	  			
	             if (selectedIndex < pager.count - 1) {
	  			     selectedIndex ++ ;
	  			   // Scroll down only when the selection passes the last visible row and the list
	  			   // is longer than the view.
	  			   if (selectedIndex >= pager.last) {
	  				   if(pager.scrollable){
	  					   if (selectedIndex >= pager.last - 1) {
		  					 pager.scrollDown();
		  				   }   
	  				   }  
	  			   }
	                 dirty = true;
					
					this.getCanvas().refresh();
	             }
	  			
	  		 break;
			}
			
		}
		
	}
	/**
	 * Cancel the repeat and drop both timer and task, so the next press builds fresh ones.
	 */
	protected void onKeyReleased(int keyCode){
		if (refreshRunning  ) { 
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
				refreshTask = null;
				refreshRunning = false;
			}
		}
			
	
	}
	protected void onKeyRepeated(int keyCode){
		if (!refreshRunning ) { 
			if (refreshTimer != null) {
				// First repeat after 200 ms, then every 100 ms until the key is released.
				refreshTimer.schedule(refreshTask, 200, 100);
				refreshRunning = true;
			}
		}
		
	}

	/**
	 * Returns the cached image untouched unless dirty is set, so repaints with no state change
	 * cost nothing.
	 */
	protected Image getBody() {
		  if (dirty) {
			    dirty = false;

				
			    FontHolder.current = AppResources.textMeasure; 
				
				
				 if (offscreenImage == null) {
					offscreenImage = Image.createImage(getContentWidth(),
							getContentHeight());
					offscreenGraphics = offscreenImage.getGraphics();

				}
				 // topMargin is capped at 5 px.
				 if (topMargin > 5) {
					 topMargin =5 ;
				 }
				 savedTopMargin = topMargin;
				offscreenGraphics.setColor(AppResources.backgroundColor());
				offscreenGraphics.fillRect(0,0, getContentWidth()+10,getContentHeight()); 
			
			 this.paintRows(offscreenGraphics,topMargin+2)  ; 
		
		 
			offscreenGraphics.setClip(0,0, getContentWidth()+10,getContentHeight());
			 // A scroll bar is drawn 4 px in from the right edge only when the rows do not all
			 // fit.
			 if (pager.scrollable) { 
		            AppResources.drawScrollBar(offscreenGraphics, getContentWidth() - 4, 0,
		            		pager.viewHeight, pager.step, pager.scrollOffset,
					15132410, AppResources.pixelColor(95, 10));
		        }
			 topMargin = savedTopMargin;
		  }
		return offscreenImage;
	}

	

	public void refresh() {
		this.onKeyPressed(lastKeyCode);
	}

	public void afterPaint() {
		AppResources.screenCanvas.setSoftKeys(null, AppResources.commandBack,
				true);
		
	}

	

	public void onDataChanged(DataList rawData) { }
	


	    public void onRequest(ServerRequestThread list) {
			this.listener = list; 
		}

	    /**
	     * Each row holds '^'-separated fields in the order email, label, tag, zip, url; for
	     * example 'a^Home^Away^Notes^u' gives the title 'a Home v Away' and the detail text
	     * 'Notes'.
	     */
	    protected void populate(DataList rawData){
			entries = new Vector();


			for (int i= 0 ; i<rawData.size();i++)
			{
				Profile n = new Profile();
				DataList individualEntry		=	TextUtil.split(rawData.get(i).toString(),"^", false);
				n.email=individualEntry.get(0).toString();
				n.label=individualEntry.get(1).toString();
				n.tag=individualEntry.get(2).toString();

	  		  	n.title =  n.email+" "+n.label+" v "+n.tag ;
	  		  
	  		  	n.zip	=	individualEntry.get(3).toString() ;
	  		  	n.url = individualEntry.get(4).toString();
				entries.addElement(n);
			}
			
			
			// Visible rows are one highlighted row of menuBgHeight plus as many plain rows of font
			// height + 5 as fit in the rest: with content 200, menuBgHeight 40 and font 15,
			// (200-40)/20+1 = 9.
			pager=new Pager(entries.size(), this.getContentHeight(), (getContentHeight()-AppResources.menuBgHeight())
					/(AppResources.statsNav.getHeight()+5)+1);


					
			
		}
}
