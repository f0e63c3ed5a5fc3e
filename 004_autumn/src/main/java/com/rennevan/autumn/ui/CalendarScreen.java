/*
 * Shows a scrollable list of calendar entries that arrive as one text message. onMessage splits
 * the message into records on "#", and populateItems splits each record on "^" into SessionState
 * rows and sizes a Layout pager for them. getImage paints the current page into an off-screen
 * buffer only while the dirty flag is set. Key presses move selectedIndex, page the Layout, set
 * dirty and ask the display to refresh, so every visible change goes through getImage. The
 * selected row also gets a DetailPanel in the shared UiResources.settings container, which is
 * stopped and restarted each time the panel is rebuilt.
 */
package com.rennevan.autumn.ui;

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

public class CalendarScreen extends GraphScreenBase implements Listener
{
  private int lastKey = 0;
  private int savedOffset;
  private int selectedIndex = 0;
  /**
   * Vertical start of the list inside the buffer. 5 is the top margin, and getImage never lets the
   * value go above 5. It can go negative to shift rows upward.
   */
  private int scrollOffset = 5;
  /**
   * Area height minus the height of a full page of rows. It is negative when a page does not fit
   * in the area.
   */
  private int maxScrollOffset;
  /**
   * getImage repaints only while this is true, so every state change must set it.
   */
  private boolean dirty = true;
  private boolean scrollTimerRunning = false;
  private Image buffer = null;
  private Image cursorImage = null;
  private Graphics bufferGraphics;
  private Vector items = null;
  private RefreshTask scrollTask = null;
  private DetailPanel selectionArea;
  private Layout paginator = null;
  private RequestThread listener = null;
  private Timer timer = null;
  
  public CalendarScreen()
  {
    this.cursorImage = UiResources.createTiledImage(GameCanvas.screenWidth - 10, UiResources.getMenuBg2());
  }
  
  /**
   * Returns the screen to its first row. The Timer is cancelled before it is dropped because a
   * cancelled java.util.Timer cannot be reused. handleKey builds a new Timer and task whenever
   * scrollTask is null.
   */
  protected void resetState() {
    this.scrollOffset = 5;
    UiResources.settings.stop();
    this.selectedIndex = 0;
    this.buffer = null;
    this.scrollTask = null;
    if (this.timer != null) {
      this.timer.cancel();
    }
    this.timer = null;
    this.scrollTimerRunning = false;
    this.dirty = true;
  }
  
  protected void handleCommand(MenuEntry cmd)
  {
    if (cmd == UiResources.backCmd)
    {
      resetState();
      UiResources.setupCommands();
    }
    else if (cmd == UiResources.cancelCmd)
    {
      // If a dialog is open, Cancel only closes it. Otherwise Cancel stops the pending request by
      // clearing its running flag.
      if (UiResources.gameCanvas.dialogOpen)
      {
        UiResources.gameCanvas.dialogOpen = false;
      }
      else
      {
        if (this.listener != null)
        {
          this.listener.running = false;
          this.listener = null;
        }
        UiResources.getInfoHolder().stop();
      }
      this.dirty = true;
      getDisplay().refresh();
    }
    else if (cmd == UiResources.okCmd)
    {
      UiResources.gameCanvas.dialogOpen = false;
      this.dirty = true;
      getDisplay().refresh();
    }
    else if (cmd == UiResources.updateCmd)
    {
      UiResources.gameCanvas.dialogOpen = false;
      UiResources.openBrowser();
    }
  }
  
  public void onMessage(String data)
  {
    UiResources.settings.stop();
    this.dirty = true;
    this.items = null;
    ItemList data1 = TextUtil.split(data, "#", false);
    populateItems(data1);
    UiResources.getCalendarScreen().setDisplay(UiResources.gameCanvas);
    UiResources.gameCanvas.showScreen(UiResources.getCalendarScreen(), 0, UiResources.getLogoBackground().getHeight());
  }
  
  protected void paintItems(Graphics graphics, int y)
  {
    // The clip top follows scrollOffset and its height shrinks by the same amount, so the bottom
    // edge stays at the area height. For example, an offset of 5 in a 200-pixel area clips y from
    // 5 to 200.
    graphics.setClip(getBodyHeight(), this.scrollOffset, getAreaWidth(), getAreaHeight() - this.scrollOffset);
    

    // Only the current page is painted: indices from paginator.step up to, but not including,
    // paginator.position.
    for (int index = this.paginator.step; index < this.paginator.position; index++)
    {
      SessionState item = (SessionState)this.items.elementAt(index);
      BitmapFont.current = UiResources.textStyle;
      
      if (index == this.selectedIndex)
      {
        BitmapFont.current.setRow(0);
        graphics.drawImage(this.cursorImage, getBodyHeight() + 2, y - 2, 0);
        TextUtil.drawText(item.hintText, getBodyHeight() + 8, y, graphics);
        UiResources.settings.stop();
        // The panel's y adds the logo height, which is the same vertical offset showScreen is
        // given for this screen. This places the panel under the selected row in canvas
        // coordinates rather than buffer coordinates.
        this.selectionArea = new DetailPanel(item.header, 5, y + UiResources.textStyle.getLineHeight() + 3 + UiResources.getLogoBackground().getHeight(), getAreaWidth() - 15, UiResources.textMeasure.getLineHeight() + 2, UiResources.textMeasure, 0, (byte)0);
        

        UiResources.settings.addItem(this.selectionArea);
        UiResources.settings.start();
        // The selected row advances y by the cursor background height plus 5. Other rows advance
        // by a text line plus 5.
        y += UiResources.getMenuBg2Height() + 5;
      }
      else
      {
        BitmapFont.current.setRow(1);
        TextUtil.drawText(item.hintText, getBodyHeight() + 8, y, graphics);
        y += BitmapFont.current.getLineHeight() + 5;
      }
    }
  }
  
  public int getAreaHeight()
  {
    return UiResources.gameCanvas.getHeight() - UiResources.getLogoBackground().getHeight() - UiResources.getCommandBar().getHeight();
  }
  
  protected String getTitle() {
    return "Calendar";
  }
  
  public int getAreaWidth()
  {
    return UiResources.gameCanvas.getWidth();
  }
  

  public void handleKey(int pKeyCode)
  {
    this.lastKey = pKeyCode;
    // onKeyReleased cancels and nulls the Timer and task, so both are rebuilt here on the next
    // press.
    if (this.scrollTask == null)
    {
      this.scrollTask = new RefreshTask(this);
      this.timer = new Timer();
    }
    // Keys are ignored while a dialog or the info holder is visible. The Timer is still prepared
    // before this check.
    if ((UiResources.gameCanvas.dialogOpen) || (UiResources.getInfoHolder().visible)) {
      return;
    }
    // For example, an area of 200 with pageSize 10 and rows of 20 + 5 gives 200 - 250 = -50.
    // Moving down near the end of the page then sets scrollOffset to -50, and the list is drawn 50
    // pixels higher.
    this.maxScrollOffset = (getAreaHeight() - this.paginator.pageSize * (UiResources.getMenuBg0Height() + 5));
    
    switch (UiResources.gameCanvas.getGameAction(pKeyCode))
    {
    // Game action 1 is UP in MIDP. Moving up resets the offset to the top margin and steps the
    // pager back when the selection leaves the page.
    case 1: 
      if (this.selectedIndex > 0)
      {
        this.selectedIndex -= 1;
        this.scrollOffset = 5;
        if (this.selectedIndex < this.paginator.step)
          this.paginator.previous();
        this.dirty = true;
        getDisplay().refresh();
      }
      break;
    // Game action 6 is DOWN. Once the selection reaches the last visible row of a multi-page list
    // the offset is adjusted, and the pager advances only when the selection passes the end of the
    // page.
    case 6: 
      if (this.selectedIndex < this.paginator.totalCount - 1)
      {
        this.selectedIndex += 1;
        if ((this.selectedIndex >= this.paginator.position - 1) && (this.paginator.multiPage)) {
          if (this.maxScrollOffset < 5) {
            this.scrollOffset = this.maxScrollOffset;
          }
          else
            this.scrollOffset = 5;
          if (this.selectedIndex >= this.paginator.position) {
            this.paginator.advance();
          }
        }
        this.dirty = true;
        getDisplay().refresh();
      }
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
  
  public void onItemsChanged(ItemList list) {}
  
  protected Image getImage()
  {
    if (this.dirty)
    {
      this.dirty = false;
      BitmapFont.current = UiResources.textMeasure;
      
      if (this.buffer == null)
      {
        this.buffer = Image.createImage(getAreaWidth(), getAreaHeight());
        this.bufferGraphics = this.buffer.getGraphics();
      }
      // This clamp keeps a positive offset from ever pushing the first row below the 5-pixel
      // margin.
      if (this.scrollOffset > 5) {
        this.scrollOffset = 5;
      }
      this.savedOffset = this.scrollOffset;
      this.bufferGraphics.setColor(UiResources.getBackgroundColor());
      this.bufferGraphics.fillRect(0, 0, getAreaWidth() + 10, getAreaHeight());
      
      paintItems(this.bufferGraphics, this.scrollOffset + 2);
      
      // The clip set by paintItems is replaced with the full area before the progress bar is drawn
      // at the right edge.
      this.bufferGraphics.setClip(0, 0, getAreaWidth() + 10, getAreaHeight());
      
      if (this.paginator.multiPage)
      {
        UiResources.drawProgressBar(this.bufferGraphics, getAreaWidth() - 4, 0, this.paginator.viewSize, this.paginator.stepSize, this.paginator.offset, 15132410, UiResources.getPixelRgb(95, 10));
      }
      




      this.scrollOffset = this.savedOffset;
    }
    return this.buffer;
  }
  
  public void onShown()
  {
    // Replays the last key code. This also recreates the Timer and task if they were released, and
    // recomputes maxScrollOffset.
    handleKey(this.lastKey);
  }
  
  public void goBack()
  {
    UiResources.gameCanvas.setCommands(null, UiResources.backCmd, true);
  }
  
  public void onEvent(RequestThread listener) {
    this.listener = listener;
  }
  
  protected void populateItems(ItemList data) {
    this.items = new Vector();
    
    for (int i = 0; i < data.size(); i++) {
      SessionState match = new SessionState();
      ItemList itemData = TextUtil.split(data.get(i).toString(), "^", false);
      
      // Fields 0 to 4 are read by position. hintText joins the first three, so "A^B^C^D^E" gives
      // "A B v C", and field 3 is shown in the selection panel.
      match.subtitle = itemData.get(0).toString();
      match.tip = itemData.get(1).toString();
      match.summary = itemData.get(2).toString();
      match.hintText = (match.subtitle + " " + match.tip + " v " + match.summary);
      match.header = itemData.get(3).toString();
      match.labelText = itemData.get(4).toString();
      this.items.addElement(match);
    }
    // Rows per page is the area left after one cursor-height row, divided by a text row plus
    // spacing. For example, (200 - 30) / (12 + 5) = 10 rows.
    this.paginator = new Layout(this.items.size(), getAreaHeight(), (getAreaHeight() - UiResources.getMenuBg2Height()) / (UiResources.textMeasure.getLineHeight() + 5));
  }
}
