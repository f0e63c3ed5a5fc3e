/*
 * Shows a paged list of matches taken from a server reply and draws it into a cached off-screen
 * image. onResponse splits the reply on "#" and hands the entries to the shared match-list screen
 * through setMatchList. On the next buildImage, buildItems turns each entry into a MatchItem and
 * creates the Paginator. Key handlers move selectedIndex, scroll the pager, set needsRepaint and
 * ask the owner to refresh. Drawing the selected row replaces the one ListBox in
 * AppResources.network and records selectedMatchId, which the open command and FIRE send as a
 * score-card request. While a key is held, onTick replays the last key code.
 */
package com.rennevan.autumn.screens;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.ListBox;
import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.Paginator;
import com.rennevan.autumn.util.RefreshTask;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.store.AdStore;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MatchItem;
import com.rennevan.autumn.storage.MessageListener;

public class MatchListScreen extends AbstractScreen implements MessageListener {
  private ListBox selectionArea;
  /**
   * Static, so it is shared by every instance; it is created once at the content size and dropped
   * in onExit.
   */
  public static Image offscreenImage = null;
  private Vector items;
  private MatchData rawMatchList=null;
  private int selectedIndex = 0;
  /**
   * Vertical pen position for the next row in buildImage, starting at 5 pixels from the top.
   */
  private int drawY = 5;
  /**
   * Request thread given through register; back, cancel and an empty reply stop it by clearing its
   * running flag.
   */
  private RequestThread pendingCallback;
  /**
   * True from startScrolling until onKeyReleased, so the repeat task is scheduled at most once per
   * press.
   */
  private boolean timerScheduled = false;
  private RefreshTask refreshTask = null;
  private Timer refreshTimer = null;
  private Graphics offscreenGraphics = null;
  public boolean needsRepaint = true; // true = rebuild cached image; false = draw cached image
  private Paginator pager = null;   // handles paging; instantiated when painting to provide size of List
  /**
   * Screen to return to on back; onEvent compares its class against the tournament list and the
   * home menu.
   */
  public static AbstractScreen activeScreen = null;
  private int keyCode = 0;
  
  public static Image selectionIcon = null;
  /**
   * Written by buildImage each time it draws the selected row, so it always follows the highlight
   * that is on screen.
   */
  public static int selectedMatchId;
    public static int defaultCounter;
  public MatchListScreen() {
    // The highlight strip is tiled to the screen width less this padding.
    int rightPadding = 10;
  
    // Static, so each new instance rebuilds the strip that all instances share.
    selectionIcon = AppResources.tileImageHorizontally(GameCanvas.screenWidth - rightPadding, AppResources.getMenuBackground2());
    
  }
  
  protected void onExit() {
    // Dropping these references makes buildImage create a fresh image and lets onKeyPressed create
    // a new task and timer.
    offscreenImage = null;
    refreshTask = null;
    refreshTimer = null;
    offscreenGraphics = null;
    AppResources.clearImageCache();
    // Set true so the next buildImage redraws instead of returning an empty cache.
    needsRepaint = true;
    Runtime.getRuntime().gc();
    System.gc();
  }
  
  protected void onEvent(Caption caption) {
    if (caption == AppResources.backCommand) {

      if(AppResources.network!=null)
      {
      // Back removes the ListBox added for the selected row and returns the selection to the top.
      AppResources.network.clear();
      }
       selectedIndex = 0; 
    if (pendingCallback != null) {
      pendingCallback.running = false;
      pendingCallback = null;
      onExit();
    }
    // Builds a throwaway instance for the test; this is true when TournamentListScreen is
    // activeScreen's class or a subclass of it.
    if (MatchListScreen.activeScreen.getClass().isInstance(new TournamentListScreen())) {
      // The tournament list is flagged to redraw before it is shown again.
      AppResources.getTournamentListScreen().needsRedraw = true; // force repaint
      AppResources.canvas.showScreen(AppResources.getTournamentListScreen(), 0, AppResources.getLogoBanner().getHeight());
    }
    else if (MatchListScreen.activeScreen.getClass().isInstance(new HomeMenu())) {
      AppResources.canvas.showScreen(AppResources.commandMenu, 0, AppResources.getLogoBanner().getHeight());
    }
    } else if (caption == AppResources.openCommand) {
      // The innings screen records this screen as the one to return to, and then the score card
      // for the highlighted match is requested.
      InningsScreen.activeScreen = this;
      ReportSender.sendRecentScoreCard(AppResources.getInningsScreen(),selectedMatchId);
    } else if (caption ==AppResources.okCommand) {
      // cancelled from a MessageEvent
      AppResources.canvas.inMessageMode = false;
      needsRepaint = true;
      // repaint the associated screen
      this.getOwner().refresh();
    } else if (caption == AppResources.cancelCommand) {
      // Cancel closes a message if one is open; otherwise it stops any pending request and hides
      // the event queue's pending display.
      if (AppResources.canvas.inMessageMode) {
        AppResources.canvas.inMessageMode = false; // dismiss the MessageEvent
      } else {
        if (pendingCallback != null) {
          pendingCallback.running = false;
          pendingCallback = null;
        }
        // otherwise dismiss the PendingEvent
        AppResources.getEventQueue().hide();
      }
      needsRepaint = true;
      // repaint the associated screen
      this.getOwner().refresh();
    } else if (caption == AppResources.updateCommand) {
      // Leaves message mode before the download page is opened.
      AppResources.canvas.inMessageMode = false;
      AppResources.openDownloadPage();
    }
  }
  
  public void onResponse(String matchList) {
    AppResources.network.clear();
 
   


    needsRepaint = true;
    // A reply of "N", or any reply shorter than 10 characters, counts as no matches. It removes
    // every stored key that starts with "ads", shows a message, stops any pending request and
    // returns to the command menu.
    if (matchList.equals("N")||matchList.length() < 10) {
      String[] keys = AdStore.getKeys();
      for (int i = 0; i < keys.length; i++) {
        if(keys[i].startsWith("ads"))
        AdStore.remove(keys[i]);
      }
    
      AppResources.canvas.setMessage(true, "5%Info% No Live Matches %");
      if (pendingCallback != null) {
        pendingCallback.running = false;
        pendingCallback = null;
        onExit();
      }
      AppResources.canvas.showScreen(AppResources.commandMenu, 0, AppResources.getLogoBanner().getHeight());
      return;
      
    }
    if (items != null) {
      // Clearing items makes the next buildImage call buildItems, which also rebuilds the pager
      // for the new list.
      items = null;
    }

    
      // Each "#"-separated piece is one match entry, which buildItems later splits on "^".
      MatchData matches = TextUtil.split(matchList, "#", false);
      AppResources.getMatchListScreen().setOwner(AppResources.canvas);
     
      AppResources.getMatchListScreen().setMatchList(matches);
      AppResources.canvas.showScreen(AppResources.getMatchListScreen(), 0, AppResources.getLogoBanner().getHeight());
   
  }

    public MatchData parseMatchLine(String line) {
    return TextUtil.split(line, "-", false);
  }
  /**
   * For example, an owner height of 320 with a 40-pixel banner and a 30-pixel command bar leaves
   * 250 pixels.
   */
  public int getContentHeight() {
    // height of content area is screen height less one banner and one commandbar
    return getOwner().getHeight() - AppResources.getLogoBanner().getHeight() -  AppResources.getCommandBarImage().getHeight();
  }

  protected String getTitle() {
    return "Recent Matches";
  }

  public int getContentWidth() {
    return getOwner().getWidth();
  }
  
  /**
   * The key code is stored so that onTick can repeat it while the key is held.
   */
  public void onKeyPressed(int keyCode) {  this.keyCode = keyCode;
    
    // Created lazily because onKeyReleased discards both, and a cancelled java.util.Timer cannot
    // schedule again.
    if (refreshTask == null) {
      refreshTask = new RefreshTask(this);
      refreshTimer = new Timer();
    }
    // Keys are ignored while a message is showing or the event queue is busy.
    if (!AppResources.canvas.inMessageMode && !AppResources.getEventQueue().busy) {
      // adjust scroll accordingly
      int ch = getContentHeight();
      // rh is the space left below a full page of highlight-height rows. For example, ch 250,
      // pageSize 5 and height 40 give 250 - 5 * 45 = 25.
      int rh = ch - pager.pageSize * (AppResources.getMenuBackground2Height() + 5);
      switch (AppResources.canvas.getGameAction(keyCode)) {
        case Canvas.DOWN:
          // DOWN stops at the last item. The page scrolls only once the selection passes
          // pager.end.
          if (selectedIndex < pager.count - 1) {
            ++selectedIndex;
            if (selectedIndex >= pager.end - 1 && pager.scrollable) {
              if (rh < 5) drawY = rh;
              else drawY = 5;
              if (selectedIndex >= pager.end) {
                pager.scrollDown(); // scrolls 1 page
              }
            }
            needsRepaint = true;
            // repaint the associated screen
            getOwner().refresh();
          }
          break;
        case Canvas.UP:
          if (selectedIndex > 0) {
            --selectedIndex;
            // UP uses rh as the start position while the selection is still below the first
            // visible row, and scrolls a page back once it moves above pager.first.
            if (selectedIndex > pager.first && pager.scrollable) drawY = rh;
            else drawY = 5;
            if (selectedIndex < pager.first) {
              pager.scrollUp(); // scrolls 1 page
            }
            needsRepaint = true;
            // repaint the associated screen
            getOwner().refresh();
          }
          break;
        case Canvas.FIRE:
          // FIRE does the same as the open soft key.
          InningsScreen.activeScreen = this;
          ReportSender.sendRecentScoreCard(AppResources.getInningsScreen(),selectedMatchId);
          break;
        default: // do nothing
          break;
      }
    }
  }
    
 

  protected void onKeyReleased(int keyCode) {
    // Releasing the key cancels the repeat. The timer and task are dropped so that the next press
    // creates new ones.
    if (timerScheduled && refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
      refreshTask = null;
      timerScheduled = false;
    }
  }
  
  protected void startScrolling(int keyCode) {
    if (!timerScheduled && refreshTimer != null) {
      // The first repeat comes after 200 ms and then one every 100 ms. This does nothing until a
      // key press has created the timer.
      refreshTimer.schedule(refreshTask, 200, 100);
      timerScheduled = true;
    }
  }
  
  protected void paint(Graphics g) {
    // drawing happens in buildImage
  }
  
  /**
   * Redraws the rows only when needsRepaint is set; otherwise it reuses the cached image. The
   * scroll bar is drawn on every call.
   */
  protected Image buildImage() {
    if (needsRepaint) {
      needsRepaint = false;
      // The image is sized on first use only, so later changes in content size keep the old
      // dimensions.
      if (offscreenImage == null) offscreenImage = Image.createImage(getContentWidth(), getContentHeight());
      BitmapFont.current = AppResources.labelFont;
      drawY = 5;
      offscreenGraphics = offscreenImage.getGraphics();
      offscreenGraphics.setColor(AppResources.getBackgroundColor());
      offscreenGraphics.fillRect(0, 0, getContentWidth() + 10, getContentHeight());
      // buildItems must run before the loop because it also creates the pager that the loop reads.
      if (items == null) buildItems();
      // Only the rows of the current page, from pager.first up to pager.end, are drawn.
      for (int i = pager.first; i < pager.end; i++) {
      
        MatchItem item = (MatchItem)items.elementAt(i);
        BitmapFont.current = AppResources.fontSet;
       
          
            if (i == selectedIndex) {
            // Font row 0 is used for the selected entry and row 1 for the others.
            BitmapFont.current.setRow(0);
            offscreenGraphics.drawImage(selectionIcon, getFlags() + 2, drawY, 0);
            TextUtil.drawString(item.title, getFlags() + 10, drawY + 2, offscreenGraphics);
            // The team pair starts five units from the left edge, on the same line as the title.
            TextUtil.drawString(item.teamA + " v " + item.teamB, AppResources.canvas.getUnitSize() * 5, drawY + 2, offscreenGraphics);
           
              // The network holds only the ListBox of the current selection, which sits one glyph
              // line below the row text and is offset by the banner height.
              AppResources.network.clear();
                
               int ylistbox=drawY+2+BitmapFont.current.getGlyphHeight()+3;
              this.selectionArea = new ListBox(item.key,5, ylistbox+AppResources.getLogoBanner().getHeight(),  getContentWidth()-15,  AppResources.labelFont.getGlyphHeight() + 2, AppResources.labelFont, 0, (byte)0x00);
              AppResources.network.add(selectionArea);
              AppResources.network.refresh();
              // The id must be numeric, or Integer.parseInt throws NumberFormatException.
              selectedMatchId=Integer.parseInt(item.matchId);
              
            
            
            // The selected row takes the height of the highlight strip, and other rows take one
            // glyph height; both add a 5-pixel gap.
            drawY += AppResources.getMenuBackground2Height() + 5;
            
          } else {
            BitmapFont.current.setRow(1);
          
            TextUtil.drawString(item.title, getFlags() + 5, drawY, offscreenGraphics);
             TextUtil.drawString(item.teamA + " v " + item.teamB, AppResources.canvas.getUnitSize() * 5, drawY, offscreenGraphics);
           
            drawY += BitmapFont.current.getGlyphHeight() + 5;
          }
        
      
        
      }
    }
    // draw scroll bars
    if (this.pager.scrollable) {
      // The scroll bar is drawn 4 pixels in from the right edge, from the pager's offset, length
      // and track values.
      AppResources.drawBar(offscreenGraphics, this.getContentWidth() - 4, 0, this.pager.scrollOffset, this.pager.scrollLength, this.pager.scrollTrack, 0xE6E6FA, AppResources.getPixelColor(95, 10));
    }
    return offscreenImage;
  }

  public void onTick() {
    // Repeats the stored key, so scrolling continues in the same direction while the key is held.
    onKeyPressed(keyCode);
  }
  
  public void openMenu() {
    // While a request is busy, only cancel is offered.
    if (AppResources.getEventQueue().busy) {
      AppResources.canvas.setSoftKeys(null, AppResources.cancelCommand, true);
    }
    else {
      AppResources.canvas.setSoftKeys(AppResources.openCommand, AppResources.backCommand, true);
    }
  }

   public void setMatchList(MatchData matchList) {
    // The stored items are not cleared here, so callers must set items to null for the new list to
    // be used, as onResponse does.
    this.rawMatchList=matchList;
  }
  
  public void register(RequestThread callback) {
    this.pendingCallback = callback;
  }
  
  public void onShow(int showMode) {
   
  }
  
  public void onHide(int hideMode) {
  }

  
  /**
   * Each raw entry must hold at least five "^"-separated fields: title, match id, team A, team B
   * and key.
   */
  protected void buildItems() {
    items = new Vector();
    String[] matchIds = new String[rawMatchList.size()];
      for (int i = 0; i < rawMatchList.size(); i++) {
        MatchItem item = new MatchItem();
        MatchData thisMatch=TextUtil.split(rawMatchList.get(i).toString(),"^",false);
        
         item.title=thisMatch.get(0).toString();
         item.matchId=thisMatch.get(1).toString();
         item.teamA=thisMatch.get(2).toString();
         item.teamB=thisMatch.get(3).toString();
         item.key=thisMatch.get(4).toString();

         items.addElement(item);
        matchIds[i] = item.matchId;
      }

     // Rows per page counts one highlighted row plus the plain rows that fit under it. For
     // example, (250 - 40) / (15 + 5) + 1 gives 11.
     pager = new Paginator(items.size(), getContentHeight(), (getContentHeight() - AppResources.getMenuBackground2Height()) / (AppResources.fontSet.getGlyphHeight() + 5) + 1);
   
  }

}
