/*
 * Lists live matches from a server reply and lets the user open one. onMessage treats a reply of
 * "N", or one shorter than 10 characters, as no matches: it clears stored "ads" records and
 * returns to the home screen. Any other reply is split on "#" and passed to setMatchList. getImage
 * then builds the rows with populateItems when they are missing and paints the current page into
 * the static liveImage buffer while dirty is set. Painting the selected row is what copies its id
 * and series into the static matchId and matchSeries, which openCmd and the fire key pass to
 * StatReporter to open the live score screen.
 */
package com.rennevan.autumn.ui;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.api.Listener;
import com.rennevan.autumn.api.SessionState;
import com.rennevan.autumn.data.DetailPanel;
import com.rennevan.autumn.data.ItemList;
import com.rennevan.autumn.data.Layout;
import com.rennevan.autumn.data.RefreshTask;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.RequestThread;
import com.rennevan.autumn.net.StatReporter;
import com.rennevan.autumn.storage.RecordStorage;

public class LiveMatchesScreen extends GraphScreenBase implements Listener
{
  /**
   * Id of the row last painted as selected. It is set only in getImage, from the entry's key
   * field.
   */
  public static int matchId;
  
  public static int matchSeries;
  public static Image cursorImage = null;
  
  public static Image liveImage = null;
  
  private Vector items;
  private int lastKey = 0;
  public boolean dirty;
  public boolean noMatches;
  private DetailPanel selectionArea;
  private int selectedIndex = 0;
  private int scrollY = 0;
  /**
   * Entries from the previous populateItems, keyed by match id. A refreshed list reuses the same
   * SessionState objects for matches that are still listed.
   */
  public Hashtable itemsByKey;
  private RefreshTask scrollTask;
  private Graphics bufferGraphics;
  private boolean scrollTimerRunning = false;
  private Layout paginator;
  public RequestThread listener = null;
  private Timer timer;
  private ItemList matchList = null;
  
  public LiveMatchesScreen()
  {
    this.items = null;
    this.paginator = null;
    this.scrollTask = null;
    this.timer = null;
    this.bufferGraphics = null;
    this.listener = null;
    this.selectionArea = null;
    this.dirty = true;
    this.noMatches = false;
    this.itemsByKey = new Hashtable();
    cursorImage = UiResources.createTiledImage(GameCanvas.screenWidth - 4, UiResources.getMenuBg2());
  }
  
  /**
   * liveImage is static, so nulling it drops the buffer for every instance. getImage recreates it
   * at the current area size.
   */
  protected void releaseResources()
  {
    liveImage = null;
    if (this.timer != null) {
      this.timer.cancel();
    }
    this.scrollTimerRunning = false;
    this.scrollTask = null;
    this.timer = null;
    this.bufferGraphics = null;
    this.dirty = true;
    Runtime.getRuntime().gc();
    System.gc();
  }
  
  protected void handleCommand(MenuEntry cmd)
  {
    if (cmd == UiResources.backCmd)
    {
      UiResources.gameCanvas.clearImages();
      if (UiResources.settings != null) {
        UiResources.settings.stop();
      }
      this.selectedIndex = 0;
      if (this.listener != null)
      {
        // startTime is recorded each time a running RequestThread is stopped here.
        UiResources.startTime = System.currentTimeMillis();
        this.listener.running = false;
        this.listener = null;
        releaseResources();
      }
      UiResources.gameCanvas.showScreen(UiResources.homeScreen, 0, UiResources.getLogoBackground().getHeight());
    }
    else if (cmd == UiResources.openCmd)
    {
      if (this.listener != null)
      {
        UiResources.startTime = System.currentTimeMillis();
        this.listener.running = false;
        this.listener = null;
        releaseResources();
      }
      this.noMatches = false;
      LiveScoreScreen.lastScreen = this;
      // Requests the live score screen for the match that was last painted as selected.
      StatReporter.sendMiAndLong(UiResources.getLiveScoreScreen(), matchId, 0L);
    }
    else if (cmd == UiResources.okCmd)
    {
      UiResources.gameCanvas.dialogOpen = false;
      this.dirty = true;
      getDisplay().refresh();
    }
    else if (cmd == UiResources.cancelCmd)
    {
      if (UiResources.gameCanvas.dialogOpen)
      {
        UiResources.gameCanvas.dialogOpen = false;
        getDisplay().refresh();
      }
      else
      {
        if (this.listener != null)
        {
          this.listener.running = false;
          this.listener = null;
          UiResources.startTime = System.currentTimeMillis();
        }
        else
        {
          // With no request running, a StatReporter request is sent for this screen with the value
          // 3000.
          StatReporter.sendLongValue(this, 3000L);
        }
        // A popup request still running on the live score screen is stopped the same way, by
        // clearing its running flag.
        if (UiResources.getLiveScoreScreen().popup != null)
        {
          UiResources.getLiveScoreScreen().popup.running = false;
          UiResources.getLiveScoreScreen().popup = null;
          UiResources.startTime = System.currentTimeMillis();
        }
        UiResources.getInfoHolder().stop();
      }
    }
    else if (cmd == UiResources.updateCmd)
    {
      UiResources.gameCanvas.dialogOpen = false;
      UiResources.openBrowser();
    }
  }
  
  public void onMessage(String data)
  {
    this.noMatches = true;
    UiResources.settings.stop();
    this.dirty = true;
    // For example, "N", or any reply shorter than 10 characters such as "1^A^B", counts as no live
    // matches.
    if ((data.equals("N")) || (data.length() < 10))
    {
      // Every record store whose name starts with "ads" is removed on this path.
      String[] stores = RecordStorage.listStores();
      for (int i = 0; i < stores.length; i++)
        if (stores[i].startsWith("ads"))
          RecordStorage.deleteStore(stores[i]);
      UiResources.gameCanvas.setDialog(true, "5%Info% No Live Matches %");
      if (this.listener != null)
      {
        this.listener.running = false;
        this.listener = null;
        releaseResources();
      }
      UiResources.gameCanvas.showScreen(UiResources.homeScreen, 0, UiResources.getLogoBackground().getHeight());
      return;
    }
    



    if (this.items != null) {
      this.items = null;
    }
    // Dropping the items and the buffer makes the next getImage rebuild the rows from the new list
    // and draw them into a new image.
    liveImage = null;
    ItemList data1 = TextUtil.split(data, "#", false);
    UiResources.getLiveMatchesScreen().setDisplay(UiResources.gameCanvas);
    UiResources.getLiveMatchesScreen().setMatchList(data1);
    UiResources.gameCanvas.showScreen(UiResources.getLiveMatchesScreen(), 0, UiResources.getLogoBackground().getHeight());
  }
  
  protected void paint(Graphics graphics) {}
  
  public ItemList splitOnDash(String data)
  {
    return TextUtil.split(data, "-", false);
  }
  
  public int getAreaHeight()
  {
    return getDisplay().getHeight() - UiResources.getLogoBackground().getHeight() - UiResources.getCommandBar().getHeight();
  }
  
  protected String getTitle()
  {
    return "Live Matches";
  }
  
  public int getAreaWidth()
  {
    return getDisplay().getWidth();
  }
  
  public void handleKey(int pKeyCode)
  {
    this.lastKey = pKeyCode;
    if (this.scrollTask == null)
    {
      this.scrollTask = new RefreshTask(this);
      this.timer = new Timer();
    }
    // Unlike the calendar screen, keys still work during a dialog or info display when noMatches
    // is set. onMessage sets noMatches on every reply.
    if ((!this.noMatches) && ((UiResources.gameCanvas.dialogOpen) || (UiResources.getInfoHolder().visible))) {
      return;
    }
    switch (UiResources.gameCanvas.getGameAction(pKeyCode))
    {
    case 1: 
      if (this.selectedIndex > 0)
      {
        this.selectedIndex -= 1;
        if (this.selectedIndex < this.paginator.step) {
          this.paginator.previous();
        }
        this.dirty = true;
        getDisplay().refresh();
      }
      break;
    case 6: 
      if (this.selectedIndex < this.paginator.totalCount - 1)
      {
        this.selectedIndex += 1;
        // The three conditions reduce to selectedIndex >= position on a multi-page list. The pager
        // therefore advances only when the selection steps past the last row shown.
        if ((this.selectedIndex >= this.paginator.position - 1) && (this.paginator.multiPage) && 
          (this.selectedIndex >= this.paginator.position))
          this.paginator.advance();
        this.dirty = true;
        getDisplay().refresh();
      }
      break;
    // Game action 8 is FIRE. It opens the selected match the same way openCmd does.
    case 8: 
      if (this.listener != null)
      {
        UiResources.startTime = System.currentTimeMillis();
        this.listener.running = false;
        this.listener = null;
        releaseResources();
      }
      LiveScoreScreen.lastScreen = this;
      this.noMatches = false;
      StatReporter.sendMiAndLong(UiResources.getLiveScoreScreen(), matchId, 0L);
      break;
    }
  }
  
  protected void onKeyReleased(int pKeyCode)
  {
    if ((this.scrollTimerRunning) && (this.timer != null))
    {
      this.timer.cancel();
      this.timer = null;
      this.scrollTask = null;
      this.scrollTimerRunning = false;
    }
  }
  
  protected void onKeyRepeated(int pKeyCode)
  {
    if ((!this.scrollTimerRunning) && (this.timer != null))
    {
      // The task first runs after 200 ms and then every 100 ms, until onKeyReleased cancels the
      // Timer.
      this.timer.schedule(this.scrollTask, 200L, 100L);
      this.scrollTimerRunning = true;
    }
  }
  
  public void onShow(int pKeyCode) {}
  
  public void onHide(int pKeyCode) {}
  
  protected Image getImage()
  {
    if (this.dirty)
    {
      this.dirty = false;
      // The buffer is kept across repaints and recreated only after releaseResources or a new
      // message nulls it.
      if (liveImage == null) {
        liveImage = Image.createImage(getAreaWidth(), getAreaHeight());
      }
      this.bufferGraphics = liveImage.getGraphics();
      // Each repaint starts the rows at y = 5, and scrollY then advances row by row.
      this.scrollY = 5;
      

      this.bufferGraphics.setColor(UiResources.getBackgroundColor());
      this.bufferGraphics.fillRect(0, 0, getAreaWidth() + 10, getAreaHeight());
      
      // items is null after a new message arrives, so the rows are rebuilt here from matchList on
      // the first repaint.
      if (this.items == null) {
        populateItems();
      }
      for (int index = this.paginator.step; index < this.paginator.position; index++)
      {
        SessionState match = (SessionState)this.items.elementAt(index);
        BitmapFont.current = UiResources.textStyle;
        
        if (index == this.selectedIndex)
        {
          BitmapFont.current.setRow(0);
          this.bufferGraphics.drawImage(cursorImage, getBodyHeight() + 2, this.scrollY, 0);
          
          TextUtil.drawText(match.hintText, 5, this.scrollY + 3, this.bufferGraphics);
          int panelY = this.scrollY + UiResources.textStyle.getLineHeight() + 8;
          UiResources.settings.stop();
          this.selectionArea = new DetailPanel(match.footerText, 5, panelY + UiResources.getLogoBackground().getHeight(), getAreaWidth() - 10, UiResources.textMeasure.getLineHeight() + 2, UiResources.textMeasure, 0, (byte)0);
          

          UiResources.settings.addItem(this.selectionArea);
          UiResources.settings.start();
          // Integer.parseInt throws NumberFormatException if the key or field 4 is not a decimal
          // number, and that exception propagates out of getImage.
          matchId = Integer.parseInt(match.note);
          matchSeries = Integer.parseInt(match.prompt);
          // The selected row takes the cursor background height plus 5. Other rows take a text
          // line plus 10.
          this.scrollY += UiResources.getMenuBg2Height() + 5;
        }
        else
        {
          BitmapFont.current.setRow(1);
          TextUtil.drawText(match.hintText, 5, this.scrollY, this.bufferGraphics);
          this.scrollY += BitmapFont.current.getLineHeight() + 10;
        }
      }
    }
    return liveImage;
  }
  
  public void onShown() {
    handleKey(this.lastKey);
  }
  
  public void goBack()
  {
    // Only Cancel is offered while the info holder is visible and noMatches is clear. Otherwise
    // Open and Back are offered.
    if ((UiResources.getInfoHolder().visible) && (!this.noMatches)) {
      UiResources.gameCanvas.setCommands(null, UiResources.cancelCmd, true);
    } else
      UiResources.gameCanvas.setCommands(UiResources.openCmd, UiResources.backCmd, true);
  }
  
  public void setMatchList(ItemList pList) {
    this.matchList = pList;
  }
  
  public void onEvent(RequestThread listener)
  {
    this.listener = listener;
  }
  
  protected void populateItems() {
    this.items = new Vector();
    
    String[] stores = RecordStorage.listStores();
    // One key per listed match, collected for the store cleanup below.
    String[] matchKeys = new String[this.matchList.size()];
    Object tableRef = null;
    Object existingRef = null;
    Hashtable newhashtable = null;
    

    for (int i = 0; i < this.matchList.size(); i++)
    {
      if (newhashtable == null)
      {
        newhashtable = new Hashtable();
      }
      
      // Fields by position: 0 is the match id, 1 and 2 are joined as "X v Y", 3 is the selection
      // panel text, and 4 is the series that getImage parses.
      ItemList data = TextUtil.split(this.matchList.get(i).toString(), "^", false);
      String key = data.get(0).toString();
      Object ref = this.itemsByKey.get(key);
      
      SessionState entry;
      
      // Reusing the earlier entry keeps the same object across refreshes. Its fields 1 to 4 are
      // overwritten each time.
      if (ref != null) {
        entry = (SessionState)ref;
      } else {
        entry = new SessionState();
        entry.note = key;
      }
      entry.tip = data.get(1).toString();
      entry.summary = data.get(2).toString();
      entry.errorText = data.get(3).toString();
      entry.hintText = (entry.tip + " v " + entry.summary);
      entry.footerText = entry.errorText;
      entry.prompt = data.get(4).toString();
      this.items.addElement(entry);
      // The new table holds only the keys in this list. When it replaces itemsByKey, entries for
      // matches no longer listed are dropped.
      newhashtable.put(key, entry);
      matchKeys[i] = entry.note;
    }
    
    this.itemsByKey = newhashtable;
    

    // Delete stored "ads" records whose match is no longer listed
    for (int i = 0; i < stores.length; i++)
    {
      boolean stillActive = false;
      // For example, with keys "101" and "205": store "ADS101" is kept because case is ignored,
      // "ads999" is deleted, and a store not starting with "ads" is kept.
      for (int j = 0; j < matchKeys.length; j++)
      {
        if (stores[i].startsWith("ads"))
        {
          if (stores[i].equalsIgnoreCase("ads" + matchKeys[j])) {
            stillActive = true;
          }
        } else
          stillActive = true;
      }
      if (!stillActive) {
        RecordStorage.deleteStore(stores[i]);
      }
    }
    // One more row per page than the calendar screen, with rows measured using textStyle. For
    // example, (200 - 30) / (12 + 5) + 1 = 11.
    this.paginator = new Layout(this.items.size(), getAreaHeight(), (getAreaHeight() - UiResources.getMenuBg2Height()) / (UiResources.textStyle.getLineHeight() + 5) + 1);
  }
}
