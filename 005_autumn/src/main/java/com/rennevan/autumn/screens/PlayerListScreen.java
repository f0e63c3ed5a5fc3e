/*
 * Shows a paged list of players from a "#"-separated reply and draws it into a cached image. Each
 * entry is split on "%", with field 0 a numeric player id and field 1 the name shown.
 * setPlayerList drops the pager and resets the selection, so buildImage makes a new Paginator for
 * each list. Drawing the selected row sets selectedPlayerId; FIRE or open requests that player's
 * profile for LiveMatchesScreen.matchId. Back requests the score card again and returns to it.
 */
package com.rennevan.autumn.screens;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.Paginator;
import com.rennevan.autumn.util.RefreshTask;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MessageListener;

public class PlayerListScreen extends AbstractScreen implements MessageListener {
 
  private MatchData playerList;

  private int keyCode;
  /**
   * Read when the object is built, so labelFont must already be loaded.
   */
  private int rowHeight = AppResources.labelFont.getGlyphHeight() + 3;
  /**
   * Both are set by buildImage from the content size before drawPlayers uses them.
   */
  private int listWidth,listHeight;
  private Image cachedImage = null;
  private int selectedIndex;
  private boolean timerScheduled;
  private RefreshTask refreshTask;
  private Timer refreshTimer;
  private boolean needsRepaint;
  public RequestThread callback;
  private Image selectionIcon = null;
  private Paginator pager = null;   // handles paging; instantiated when painting to provide size of List

  /**
   * Written by drawPlayers for the highlighted row, so it follows the current selection.
   */
  public static  int selectedPlayerId;
 
  public PlayerListScreen() {
    pager = null;
    playerList=null;
    keyCode=0;
    timerScheduled = false;
    this.refreshTask = null;
    this.refreshTimer = null;
    this.needsRepaint = true;
    callback = null;
    // create selection highlight image
    selectionIcon = AppResources.tileImageHorizontally(AppResources.canvas.getWidth() - 15, AppResources.getMenuBackground0());
    
   
    selectedIndex = 0;
    listX = this.getFlags();
    listY = 0;
  }
  
  /**
   * Releases the cached image and forces a rebuild.
   * 
   */
  protected void onExit() {
    // Dropping the image and setting needsRepaint makes the next buildImage create and draw a new
    // image.
    cachedImage = null;
    AppResources.clearImageCache();
    needsRepaint = true;
    Runtime.getRuntime().gc();
    System.gc();
  }

  /**
   * Dispatch SOFT_KEY commands.
   */
  protected void onEvent(Caption caption) {
    if (caption == AppResources.backCommand) {
      // Back flags the score-card screen as waiting and in need of a redraw, requests the card
      // again with 3000L, and shows that screen.
      AppResources.getScoreCardScreen().waitingForTask = true;
      AppResources.getScoreCardScreen().contentChanged = false;
      AppResources.getScoreCardScreen().needsRedraw = true;
      ReportSender.sendScoreCard(AppResources.getScoreCardScreen(), LiveMatchesScreen.matchId, 3000L);
      AppResources.canvas.showScreen(AppResources.getScoreCardScreen(), 0, AppResources.getLogoBanner().getHeight());
    } else if (caption == AppResources.openCommand){
    // The profile request uses the player id recorded by the last draw.
    ReportSender.sendPlayerProfile(AppResources.getPlayerProfileScreen(), selectedPlayerId,LiveMatchesScreen.matchId);
    }
  }

  public void onResponse(String playerList) {
    AppResources.network.clear();
    needsRepaint = true;
    // load
    MatchData playerListItems = TextUtil.split(playerList, "#", false);
    // setup UI
    this.setPlayerList(playerListItems);
    AppResources.getPlayerListScreen().setOwner(AppResources.canvas);
  
    // show
    AppResources.canvas.showScreen(AppResources.getPlayerListScreen(), 0, AppResources.getLogoBanner().getHeight());
  }
  
  private int listX;
  private int listY;
  
  private void drawPlayers(Graphics g) {
  
    // An empty string is drawn, so this only reserves one title-font line above the rows.
    String center = "" ;
   TextUtil.drawString(center,listX + (listWidth - AppResources.titleFont.measureWidth(("Pakistan"))) / 2, listY, g);
    int drawY = listY + AppResources.titleFont.getGlyphHeight() + 0x01;
    BitmapFont.current = AppResources.labelFont;
   
    
    for (int i = pager.first; i < pager.end; i++) {
      // Entries are split again on every redraw. Field 0 must parse as an integer for the selected
      // row.
      MatchData playerRanking = TextUtil.split(playerList.get(i).toString(), "%", false);
      BitmapFont.current.setRow(1);
      if (i == selectedIndex) {
       BitmapFont.current.setRow(0);
      selectedPlayerId=Integer.parseInt(playerRanking.get(0).toString());
        
        
        // The highlight starts 3 pixels above the text line so that it frames the name.
        g.drawImage(selectionIcon, listX + 0x02, drawY - 0x03, 0);
       
      }   
      TextUtil.drawString(playerRanking.get(1).toString() , listX + 0x05, drawY, g);
       
      // Each row advances by rowHeight plus 1 pixel, which is the glyph height plus 4.
      drawY += rowHeight;
      drawY += 0x01;
  
    }
    if (pager.scrollable) {
      // The scroll bar sits 4 pixels in from the right edge of the list.
      AppResources.drawBar(g, listWidth - 4, 0, pager.scrollOffset, pager.scrollLength, pager.scrollTrack, 0xE6E6FA, AppResources.getPixelColor(95, 10));
    }
  }
  
  public MatchData parsePlayerLine(String line) {
    return TextUtil.split(line, "-", false);
  }
  
  public int getContentHeight() {
    // height of content area is screen height less one banner and one commandbar
    return getOwner().getHeight() - AppResources.getLogoBanner().getHeight() - AppResources.getCommandBarImage().getHeight();
  }

  protected String getTitle() {
    return "Player Profiles";
  }

  public int getContentWidth() {
    return getOwner().getWidth();
  }

  protected  void onKeyPressed(int keyCode) {
    if (!AppResources.canvas.inMessageMode && !AppResources.getEventQueue().busy) {
    
      // Both the key code and the repeat timer are recorded only when the key is accepted.
      this.keyCode=keyCode;
    
      if (refreshTask == null) {
        refreshTask = new RefreshTask(this);
        refreshTimer = new Timer();
      }
    
      switch (getOwner().getGameAction(keyCode)) {
        case Canvas.DOWN:
          if (selectedIndex < pager.count - 1) {
            ++selectedIndex;
            // DOWN stops at the last player and scrolls a page once the selection passes
            // pager.end.
            if (selectedIndex >= pager.end - 1) {
              if (pager.scrollable) {
               
                if (selectedIndex >= pager.end) {
                  pager.scrollDown(); // scrolls 1 page
                }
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
          
            // UP scrolls back a page once the selection moves above the first visible row.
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
        ReportSender.sendPlayerProfile(AppResources.getPlayerProfileScreen(), selectedPlayerId,LiveMatchesScreen.matchId);
        break;
        default: // do nothing
          break;
      }
    }
  }
  
  protected void onKeyReleased(int keyCode) {

    if (timerScheduled && refreshTimer != null) {
      // The timer and task are discarded because a cancelled Timer cannot be scheduled again; the
      // next press creates new ones.
      refreshTimer.cancel();
      refreshTimer = null;
      refreshTask = null;
      timerScheduled = false;
    }
  }

  protected void startScrolling(int keyCode) {
    if (!timerScheduled && refreshTimer != null) {
      // The first repeat comes after 200 ms and then one every 100 ms, as long as a press has
      // created the timer.
      refreshTimer.schedule(refreshTask, 200, 100);
      timerScheduled = true;
    }
  }

  protected void paint(Graphics g) {
    // assumes buildImage does the real work
  }

  protected Image buildImage() {
    if (needsRepaint) {
    
      needsRepaint = false;
      // Created once at the first content size and reused until onExit drops it.
      if (cachedImage == null) cachedImage = Image.createImage(getContentWidth(), getContentHeight());
      listWidth = getContentWidth();
      listHeight = getContentHeight();
      // The pager is rebuilt only after setPlayerList has cleared it. Rows per page is (listHeight
      // - 5) / rowHeight; for example, 245 / 18 gives 13.
      if (pager == null) {
        pager = new Paginator(playerList.size(), listHeight, (listHeight - 5) / rowHeight);
      }
      Graphics g = cachedImage.getGraphics();
      
      g.setColor(AppResources.getBackgroundColor());
      g.fillRect(0, 0, listWidth, listHeight);
      drawPlayers(g);
    }
    return cachedImage;
  }

  public void onTick() {
    // Repeats the last accepted key while it is held.
    onKeyPressed(keyCode);
  }
  
  public void openMenu() {
    if (AppResources.getEventQueue().busy) {
      AppResources.canvas.setSoftKeys(null, AppResources.cancelCommand, true);
    }
    else {
      AppResources.canvas.setSoftKeys(AppResources.openCommand, AppResources.backCommand, true);
    }
  }

  public void setPlayerList(MatchData playerList) {
    this.playerList = playerList;
    // Resetting the pager and selection makes the next draw start at the top of the new list.
    pager = null; selectedIndex = 0;
  }
  
  public void register(RequestThread callback) {
    this.callback = callback;
  }

  public void onShow(int referenceKey) {
  }
  
  public void onHide(int referenceKey) {
  }

}
