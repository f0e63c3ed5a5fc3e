/*
 * Lists live matches from a server reply, keeps the highlighted match's id and status in static
 * fields, and requests that match's scorecard on FIRE or Open. onResponse either treats a short
 * reply as no matches, clearing stored 'ads' records and returning to the menu tiles, or passes
 * the '#'-split rows to the shared live-matches screen and shows it. getBody builds the list
 * lazily through buildMatches, which reuses Profile objects by match id across replies and deletes
 * 'ads' record stores for matches no longer listed. Key presses move the selection within a Pager
 * window, set dirty and repaint; stopping the polling listener resets startTime.
 */
package com.rennevan.autumn.screen;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.model.Listener;
import com.rennevan.autumn.model.Profile;
import com.rennevan.autumn.net.Requests;
import com.rennevan.autumn.net.ServerRequestThread;
import com.rennevan.autumn.storage.RecordStores;
import com.rennevan.autumn.ui.DataList;
import com.rennevan.autumn.ui.DrawItem;
import com.rennevan.autumn.ui.Pager;
import com.rennevan.autumn.ui.RefreshTask;
import com.rennevan.autumn.ui.TextUtil;

public class LiveMatchesScreen extends BaseScreen  implements Listener {



    /**
     * Static body bitmap shared by every instance; releaseResources and onResponse null it so the
     * next getBody creates one at the current content size.
     */
    public static Image sharedImage = null;

    public ServerRequestThread listener ;

    private int lastKeyCode = 0;
    /**
     * Id and status of the highlighted match, parsed in getBody each time the selected row is
     * drawn and read when a scorecard is requested.
     */
    public static int selectedMatchId=0, selectedMatchStatus;
    private int selectedIndex = 0;
    private Vector matches;
    private int yOffset = 0;
    /**
     * noMatches is set at the start of every reply and cleared when a scorecard is opened; while
     * it is set, keys are handled even when the canvas is active or the session is visible.
     */
    public boolean dirty =true, noMatches;
    private boolean refreshRunning = false;
    /**
     * Profiles keyed by match id from the last buildMatches, so a match present in consecutive
     * replies keeps the same Profile object.
     */
    public Hashtable matchesById;
    private RefreshTask refreshTask;
    private DrawItem selectedRow;
    private Timer refreshTimer;
    private Graphics graphics;
    private Pager pager;
    public static Image highlightImage ;

    /**
     * The '#'-split rows of the latest reply, set through setRawData and read by buildMatches.
     */
    private DataList rawData=null;

    public LiveMatchesScreen() {

        matches = null;
        refreshTask = null;
        refreshTimer = null;
        graphics = null;
        pager=null;
        listener = null;
        selectedRow= null;
        dirty = true;
        noMatches = false;
        matchesById = new Hashtable();
        highlightImage =  AppResources.stretchImage(GameCanvas.screenWidth-4, AppResources.menuBg2());

    }


    /**
     * Cancels any repeat timer and drops it with its task, the shared image and its Graphics, then
     * marks dirty so the next getBody starts from a new image.
     */
    protected void releaseResources() {
        sharedImage = null;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshRunning = false;
        refreshTask = null;
        refreshTimer = null;
        graphics = null;
        dirty=true;
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Back clears canvas images and the detail item, resets the selection, stops and releases the
     * polling listener if there is one, and returns to the menu tiles.
     */
    protected void handleCommand(MenuCommand c) {
        if( c == AppResources.commandBack ){
            AppResources.screenCanvas.clearImages();
            
            if(AppResources.screen!=null)
            	AppResources.screen.clear();
            selectedIndex=0;

            
            if(listener!=null) {
                AppResources.startTime = System.currentTimeMillis();
                listener.running =false;
                listener =null;
                this.releaseResources();
            }
            
            AppResources.screenCanvas.switchScreen(AppResources.menuTiles, 0, AppResources.logoImage().getHeight());



        }else if (c == AppResources.commandOpen ){
            if(listener!=null) {
                AppResources.startTime = System.currentTimeMillis();
                listener.running =false;
                listener =null;
                this.releaseResources();
            }

            noMatches =false;

            // Register this screen with the scorecard screen before requesting the scorecard of
            // the highlighted match.
            ScoreCardScreen.activeScreen = this;

            Requests.sendScorecard(AppResources.getScoreCard(), selectedMatchId, 0L); 


        } else if (c == AppResources.commandOk) {
            AppResources.screenCanvas.active = false;

            dirty = true;
            this.getCanvas().refresh();
        } else if(c == AppResources.commandRemove){
            if (AppResources.screenCanvas.active) {
                AppResources.screenCanvas.active = false;
                this.getCanvas().refresh();
            } else {
                if(listener != null) {
                    AppResources.startTime = System.currentTimeMillis();
                    listener.running = false;
                    listener = null;
                }
                else{
                    Requests.sendLiveMatches(this,  3*1000);
                }


                if (AppResources.getScoreCard().requestThread != null) {
                    AppResources.getScoreCard().requestThread.running = false;
                    AppResources.getScoreCard().requestThread= null;
                    AppResources.startTime = System.currentTimeMillis();
                }
                AppResources.getSession().stop();
            }
        } else if(c == AppResources.commandUpdate){
            AppResources.screenCanvas.active =false;
            AppResources.openWebsite();
        }
    }

      
    /**
     * A reply of 'N' or shorter than 10 characters counts as no matches: every record store named
     * with the 'ads' prefix is deleted, an info message is shown, the listener is stopped and
     * released, and the menu tiles come back. noMatches is set before this test, so it also stays
     * true on the normal path until a scorecard is opened.
     */
    public void onResponse( String message) {
        noMatches = true;
        AppResources.screen.clear();
        dirty=true;
        if (message.equals("N")|| message.length()<10) {
            String[] keys = RecordStores.listRecordStores();
            for (int i = 0; i < keys.length; i++) {
                if(keys[i].startsWith("ads")) {
                    RecordStores.delete(keys[i]);
                }
            }
            AppResources.screenCanvas.setMessage(true,"5%Info% No Live Matches %");
            if(this.listener !=null) {
                listener.running = false;
                
                listener = null;
                this.releaseResources();
            }
            
            AppResources.screenCanvas.switchScreen(AppResources.menuTiles, 0, AppResources.logoImage().getHeight());

            return;
        }
        // Dropping matches and the shared image makes the next getBody rebuild the list and
        // allocate a new bitmap.
        if (matches != null) {
            matches = null;

        }

        sharedImage = null;


        DataList dl = TextUtil.split(message, "#", false);

        // Rows go to the shared live-matches instance, which builds its Profiles when it next
        // paints.
        AppResources.getLiveMatches().setCanvas(AppResources.screenCanvas);
        AppResources.getLiveMatches().setRawData(dl);
        AppResources.screenCanvas.switchScreen(AppResources.getLiveMatches(), 0, AppResources.logoImage().getHeight());
    }


    

    public int getContentHeight() {
        return getCanvas().getHeight() - AppResources.logoImage().getHeight()
                - AppResources.commandBarImage().getHeight();
    }

    protected String getTitle() {
        return "Live Matches";
    }

    public int getContentWidth() {

        return getCanvas().getWidth();
    }

    public void onKeyPressed(int keyCode) {
        lastKeyCode = keyCode;
        if (refreshTask==null) {
            refreshTask =new RefreshTask(this);
            refreshTimer= new Timer();
        }
        // && binds tighter than ||, so keys are handled when noMatches is set, or when the canvas
        // is not active and the session is not visible.
        if (noMatches ||  !((AppResources.screenCanvas.active)) && !AppResources.getSession().visible) { 
            int action = AppResources.screenCanvas.getGameAction(keyCode);
            switch(action){
                case Canvas.UP:
                    if (selectedIndex > 0) {
                        selectedIndex -- ;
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
                        // Scroll only once the selection reaches last and the list is longer than
                        // the view: with window [0,6), moving from 4 to 5 does not scroll, moving
                        // from 5 to 6 does.
                        if (selectedIndex >= pager.last - 1) {
                            if(pager.scrollable){
                                if (selectedIndex >= pager.last ) {
                                    pager.scrollDown();
                                }

                            }
                        }
                 
                        dirty = true;
                        this.getCanvas().refresh();

                    }

                    break;
               
                    // FIRE acts like the Open command: it stops polling, then requests the
                    // scorecard for selectedMatchId.
                    case Canvas.FIRE:

                        if(listener!=null) {
                            AppResources.startTime = System.currentTimeMillis();
                            listener.running =false;
                            listener =null;
                            this.releaseResources();
                        }

                        
                        ScoreCardScreen.activeScreen = this;
                        noMatches = false;

                        Requests.sendScorecard(AppResources.getScoreCard(), selectedMatchId, 0L);
                        break;

            }


        }

    }


  
	/**
	 * Cancels the repeat timer and drops it with its task; onKeyPressed creates new ones on the
	 * next press, since a cancelled Timer cannot be rescheduled.
	 */
	protected void stopRefresh(int keyCode){
		if (refreshRunning  ) { 
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
	  			  refreshTask = null;
				refreshRunning = false;
			}
		}
			
	
	}
	protected void startRefresh(int keyCode){
		if (!refreshRunning ) { 
			if (refreshTimer != null) {
				// Repeat every 100 ms after a 200 ms delay.
				refreshTimer.schedule(refreshTask, 200, 100);
				refreshRunning = true;
			}
		}
		
	}
  
    protected void paintOverlay(Graphics g){

    }

    /**
     * Repaints only when dirty. setRawData must have run first, since buildMatches reads rawData
     * and creates the pager.
     */
    protected Image getBody() {
        if (dirty ) {
            dirty = false;

            if(sharedImage == null){
                sharedImage = Image.createImage(getContentWidth(), getContentHeight());

            }

            // Graphics is fetched again on each repaint because releaseResources drops it.
            graphics = sharedImage.getGraphics();

            yOffset = 5;


            graphics.setColor(AppResources.backgroundColor());
            graphics.fillRect(0,0, getContentWidth()+10,getContentHeight());


            if (matches ==null ) {
                this.buildMatches();
            }



            // Only the pager window [first, last) is drawn.
            for(int z = pager.first ;z<pager.last ; z++)
            {
                Profile n = (Profile)matches.elementAt(z);

                FontHolder.current = AppResources.statsNav;
                if(z == selectedIndex){
                    FontHolder.current.setStyle( 0);	 
                    graphics.drawImage(highlightImage, getOffsetX()+2, yOffset, 0);


                    TextUtil.drawText(n.title, 5, yOffset +3, graphics);

                    // Detail text goes 8 px below the title, shifted by the logo height, the same
                    // offset switchScreen shows this body at; each repaint replaces the single
                    // item on the shared screen.
                    int itemY	=	yOffset+AppResources.statsNav.getHeight()+8;
                    AppResources.screen.clear();

                    selectedRow = new DrawItem( n.details, 5,  itemY+AppResources.logoImage().getHeight(),
                            getContentWidth()-10, AppResources.textMeasure.getHeight()+2, AppResources.textMeasure, 0, (byte) 0);

                    AppResources.screen.addItem(selectedRow);

                    AppResources.screen.start();

                    // Integer.parseInt throws NumberFormatException if the id or status field is
                    // not a decimal number.
                    selectedMatchId = Integer.parseInt(n.address);
                    selectedMatchStatus = Integer.parseInt(n.city);


                    yOffset	=	yOffset+AppResources.menuBgHeight()+5;


                }else{
                    FontHolder.current.setStyle(1);
                    TextUtil.drawText(n.title, 5, yOffset, graphics);
                    // Plain rows take font height + 10 px; the highlighted row takes menuBgHeight
                    // + 5.
                    yOffset	=	yOffset+FontHolder.current.getHeight()+10;

                }
            }
            
        }
        return sharedImage;
    }

    public void refresh(){
        this.onKeyPressed(lastKeyCode);
    }




    /**
     * While the session is visible and there are matches, only Remove is offered on the right;
     * otherwise Open and Back.
     */
    public void afterPaint() {

        if (AppResources.getSession().visible && !this.noMatches) {
            AppResources.screenCanvas.setSoftKeys(null, AppResources.commandRemove, true);
        } else {
            AppResources.screenCanvas.setSoftKeys(AppResources.commandOpen, AppResources.commandBack, true);
        } 

    }

    public void onKeyReleased(int i) {

    }

    public void onKeyRepeated(int i) {

    }

      
    


    public void setRawData( DataList rawData) {
        this.rawData = rawData;
    }



	


    public void onRequest(ServerRequestThread list) {
        this.listener = list;
    }
  

    /**
     * Each row holds '^'-separated fields id, label, tag, details, status; for example
     * '42^Home^Away^Notes^1' gives title 'Home v Away', address '42' and city '1'.
     */
    protected void buildMatches() {
        matches = new Vector();
        String[] liveIds=RecordStores.listRecordStores();
        String[] currentIds = new String[rawData.size()];
        Hashtable newMatchesById = new Hashtable();
        Profile p = null;
        for (int z = 0 ; z<rawData.size() ; z++)
        {

            if(newMatchesById==null) {
                newMatchesById =new Hashtable();
            }
            DataList dl =TextUtil.split(rawData.get(z).toString(),"^", false);

            String rawId = dl.get(0).toString();
            // Reuse the Profile already known for this id and refresh its fields; only unseen ids
            // get a new Profile.
            p = (Profile) matchesById.get(rawId);

            if (p == null) {
                p = new Profile();
                p.address =rawId;
            }

            p.label =dl.get(1).toString();
            p.tag  = dl.get(2).toString();
            p.details = dl.get(3).toString();
            p.title = p.label +" v "+p.tag;
            p.city = dl.get(4).toString();
            matches.addElement(p);
            newMatchesById.put(rawId, p);
            currentIds[z] = p.address;
        }

            // Replacing the map forgets ids missing from this reply.
            matchesById = newMatchesById;

            // delete stored "ads" records whose match is no longer listed
            for (int i=0 ; i<liveIds.length; i++) {
                // Store names without the 'ads' prefix are kept. An 'ads' store is kept only if it
                // equals 'ads' plus a current id, ignoring case, e.g. 'ads42' while match 42 is
                // listed; with no rows the inner loop never runs, so every 'ads' store is deleted.
                boolean isCurrentId = !liveIds[i].startsWith("ads");
                for (int j =0; j<currentIds.length; j++) {
                    if (liveIds[i].startsWith("ads")) {
                        if (liveIds[i].equalsIgnoreCase("ads" + currentIds[j])) {
                            isCurrentId = true;
                        }
                    } else {
                        isCurrentId =true;
                    }
                }
                if(isCurrentId ==false) {
                    RecordStores.delete(liveIds[i]);

                    
                }
                }

                   
                   // Same row estimate as the calendar: one highlighted row of menuBgHeight plus
                   // plain rows of font height + 5 in the remaining height.
                   pager=new Pager(matches.size(), this.getContentHeight(), (getContentHeight()-AppResources.menuBgHeight())
                    /(AppResources.statsNav.getHeight()+5)+1);

            }





}
