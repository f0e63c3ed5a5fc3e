/*
 * Shows a scrollable list of menu entries that arrive from a server response, and opens the screen
 * tied to the entry the user picks. readStream parses the response into CellInfo entries and
 * pushes this screen only if the request stored by onResponse is still running. render draws the
 * visible window of rows, as tracked by the lazily built Pager. handleKey and handleCommand move
 * the selection and open entries, and onDone or the back command clear the pager so the next
 * render rebuilds it from the current item count.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class IconListScreen
  extends BaseScreen
  implements AdLoadListener
{
  private TextLabel pager;
  /**
   * Scratch reference reused by render and readStream while they walk the rows, and by the open
   * actions to hold the chosen entry.
   */
  private CellInfo currentItem;
  private CellInfo[] items;
  private Pager listPager;
  /**
   * Set by onResponse and cleared on cancel, error, onDone or a failed response; readStream shows
   * the list only while this is non-null and still running.
   */
  private ServerRequestThread request;
  /**
   * Reset to 1 at the start of each repaint and advanced by one row pitch per drawn row.
   */
  private int drawY;
  private int pendingIndex;
  private int highlightWidth;
  private int selectedIndex;
  
  public IconListScreen()
  {
    this.pager = null;
    this.listPager = null;
    this.request = null;
    this.drawY = 5;
    this.pendingIndex = 0;
    this.highlightWidth = 0;
    this.selectedIndex = 0;
  }
  
  public final void initCommands()
  {
    AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().backCommand, true);
    return;
  }
  
  public final int getListHeight()
  {
    // Canvas height minus the header image height taken twice, e.g. 320 - 30 - 30 = 260 pixels for
    // the rows.
    return AppContext.getInstance().mainCanvas.getHeight() - AppContext.getInstance().getImageCache().getHeaderImage().getHeight() - AppContext.getInstance().getImageCache().getHeaderImage().getHeight();
  }
  
  public final int getListWidth()
  {
    return AppContext.getInstance().mainCanvas.getWidth();
  }
  
  protected final void handleKey(int key)
  {
    // Keys are ignored while a popup or the dialog screen is up, so the selection can't move
    // behind them.
    if ((AppContext.getInstance().mainCanvas.popupVisible) || (AppContext.getInstance().getDialogScreen().running)) {
      return;
    }
    switch (AppContext.getInstance().mainCanvas.getGameAction(key))
    {
    case 2: 
    case 3: 
    case 4: 
    case 5: 
    case 7: 
    default: 
      return;
    // Moves the selection one entry toward the start and scrolls the pager up when the selection
    // passes above its first visible index.
    case 1: 
      if (this.selectedIndex > 0)
      {
        this.selectedIndex -= 1;
        if (this.selectedIndex < this.listPager.offset) {
          this.listPager.scrollUp();
        }
        this.needsRedraw = true;
        AppContext.getInstance().mainCanvas.refresh();
      }
      return;
    case 6: 
      // Moves the selection one entry toward the end, up to itemCount - 1, and scrolls the pager
      // down once the selection reaches its end index.
      if (this.selectedIndex < this.listPager.itemCount - 1)
      {
        this.selectedIndex += 1;
        if ((this.selectedIndex >= this.listPager.endIndex - 1) && 
          (this.listPager.scrollable) && (this.selectedIndex >= this.listPager.endIndex)) {
          this.listPager.scrollDown();
        }
        this.needsRedraw = true;
        AppContext.getInstance().mainCanvas.refresh();
      }
      return;
    // Opens the selected entry the same way as the select command: its column becomes the global
    // screen mode and its row and flags choose the screen to show.
    case 8: 
      this.currentItem = this.items[this.selectedIndex];
      AppContext.screenMode = this.currentItem.column;
      AppContext.getInstance().showScreen(this.currentItem.row, this.currentItem.flags, this);
      System.gc();
      Runtime.getRuntime().gc();
      return;
    }
  }
  
  protected final void onKeyReleased(int key) {}
  
  protected final void handleCommand(SoftKeyCommand command)
  {
    if (command == AppContext.getInstance().selectCommand)
    {
      this.currentItem = this.items[this.selectedIndex];
      AppContext.screenMode = this.currentItem.column;
      AppContext.getInstance().showScreen(this.currentItem.row, this.currentItem.flags, this);
      System.gc();
      Runtime.getRuntime().gc();
      return;
    }
    if (command == AppContext.getInstance().backCommand)
    {
      // Dropping the pager and resetting the selection makes the list start again at the top on
      // its next render.
      this.listPager = null;
      this.selectedIndex = 0;
      AppContext.getInstance().popScreen();
      return;
    }
    if (command == AppContext.getInstance().cancelCommand)
    {
      AppContext.getInstance().getDialogScreen().hide();
      System.gc();
      Runtime.getRuntime().gc();
      if (this.request != null)
      {
        // Marking the request as not running makes readStream parse but not show a late response.
        this.request.running = false;
        this.request = null;
      }
    }
    else
    {
      AppContext.getInstance().mainCanvas.handleCommand(command);
    }
    return;
  }
  
  /**
   * Repaints only when needsRedraw is set; either way it returns the canvas back buffer, so an
   * unchanged frame is reused.
   */
  protected final Image render(Graphics g)
  {
    if (this.needsRedraw)
    {
      int rowHeight = AppContext.getInstance().getImageCache().getMainMenuSelected().getHeight();
      BitmapFont smallFont = AppContext.getInstance().getSmallFont();
      BitmapFont titleFont = AppContext.getInstance().getTitleFont();
      if (this.listPager == null) {
        // Built on first paint. The visible row count is the list height over the row pitch, e.g.
        // 260 / (39 + 1) = 6 rows.
        this.listPager = new Pager(this.items.length, getListHeight(), getListHeight() / (rowHeight + 1));
      }
      g.setColor(4587777);
      g.fillRect(0, 0, getListWidth(), getListHeight());
      Image background = AppContext.getInstance().getImageCache().getBackground();
      g.drawImage(background, (getListWidth() - background.getWidth()) / 2, (getListHeight() - background.getHeight()) / 2, 0);
      this.needsRedraw = false;
      this.drawY = 1;
      int y = this.drawY;
      for (int index = this.listPager.offset; index < this.listPager.endIndex; index++)
      {
        this.currentItem = this.items[index];
        int iconSpace = 0;
        if (this.currentItem.icon != null) {
          // Text starts after the icon, e.g. a 16-pixel icon gives 2 + 16 + 1 = 19, so the text x
          // is 22.
          iconSpace = 2 + this.currentItem.icon.getWidth() + 1;
        }
        if (index == this.selectedIndex)
        {
          BitmapFont.current = titleFont;
          g.drawImage(AppContext.getInstance().getImageCache().getMainMenuSelected(), 0, y, 0);
          this.highlightWidth = (getListWidth() - 15);
          // The queue is cleared before the new label is added, so only the selected row's hint
          // label runs, and it is rebuilt on each repaint.
          AppContext.getInstance().taskQueue.clear();
          this.pager = new TextLabel(this.currentItem.hint, 0 + iconSpace + 3, y + AppContext.getInstance().getImageCache().getHeaderImage().getHeight() + 4, this.highlightWidth, BitmapFont.current.getCharHeight() + 2, BitmapFont.current, 0, (byte)0);
          AppContext.getInstance().taskQueue.add(this.pager);
          AppContext.getInstance().taskQueue.start();
          BitmapFont.current = smallFont;
          smallFont.setRow(0);
          TextUtil.drawText(this.currentItem.label, 0 + iconSpace + 3, y + titleFont.charHeight + 7, g);
        }
        else
        {
          BitmapFont.current = smallFont;
          smallFont.setRow(1);
          g.drawImage(AppContext.getInstance().getImageCache().getMainMenuNormal(), 0, y, 0);
          // The hint of an unselected row is clipped to one text line and to the width minus 10
          // pixels; the next line restores the full list clip.
          g.setClip(0, y + 4, getListWidth() - 5 - 5, BitmapFont.current.getCharHeight() + 2);
          TextUtil.drawText(this.currentItem.hint, 0 + iconSpace + 3, y + 4, g);
          g.setClip(0, 0, getListWidth(), getListHeight());
          BitmapFont.current = smallFont;
          smallFont.setRow(1);
          TextUtil.drawText(this.currentItem.label, iconSpace + 3, y + smallFont.charHeight + 7, g);
        }
        if (this.currentItem.icon != null)
        {
          // centre the icon vertically within the icon slot
          int iconTop = (AppContext.getInstance().getImageCache().getMainMenuNormal().getHeight() - this.currentItem.icon.getHeight()) / 2;
          g.drawImage(this.currentItem.icon, 1 + 2, y + iconTop + 1, 0);
        }
        y = y + rowHeight + 2;
        this.drawY += rowHeight + 2;
      }
      // The stripe at width - 4 is drawn only when the pager reports more rows than fit.
      if (this.listPager.scrollable)
      {
        AppContext context = AppContext.getInstance();
        int x = getListWidth() - 4;
        int viewHeight = this.listPager.viewHeight;
        int step = this.listPager.step;
        int scrollOffset = this.listPager.scrollOffset;
        AppContext.getInstance();
        context.drawStripeBackground(g, x, 0, viewHeight, step, scrollOffset);
      }
    }
    return AppContext.getInstance().mainCanvas.backBuffer;
  }
  
  /**
   * Response layout: a status int. For status 1 there follow a count, then per entry a row int,
   * label, hint, an int that is 1 when an image follows, a column int and a flags int. Any other
   * status is followed by a code, title and message.
   */
  public final void readStream(InputStream stream)
  {
    try
    {
      StreamCodec codec = new StreamCodec();
      if (codec.readInt(stream) == 1)
      {
        int count = codec.readInt(stream);
        this.items = new CellInfo[count];
        for (int i = 0; i < count; i++)
        {
          this.currentItem = new CellInfo(this);
          this.currentItem.row = codec.readInt(stream);
          this.currentItem.label = codec.readString(stream);
          this.currentItem.hint = codec.readString(stream);
          if (codec.readInt(stream) == 1) {
            // A failed image read leaves the entry without an icon and parsing continues.
            try
            {
              this.currentItem.icon = codec.readImage(stream);
            }
            catch (Exception e) {}
          }
          this.currentItem.column = codec.readInt(stream);
          this.currentItem.flags = codec.readInt(stream);
          this.items[i] = this.currentItem;
        }
        if ((this.request != null) && (this.request.running))
        {
          this.selectedIndex = 0;
          AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
          AppContext.getInstance().pushScreen();
        }
      }
      else
      {
        int code = codec.readInt(stream);
        String title = codec.readString(stream);
        String message = codec.readString(stream);
        // Code 12 carries a string kept as the pending URL, and code 22 carries one kept as the
        // canvas's pending link.
        if (code == 12) {
          AppContext.pendingUrl = codec.readString(stream);
        } else if (code == 22) {
          AppContext.getInstance().mainCanvas.pendingLink = codec.readString(stream);
        }
        if (this.request != null)
        {
          this.request.running = false;
          AppContext.getInstance().startTime = 0L;
          this.request = null;
        }
        // The coded message is shown, then the current screen is restored, or the main menu when
        // there is none.
        AppContext.getInstance().getMenuCodes().show(code, title, message, true);
        if (AppContext.getInstance().currentScreen != null)
        {
          AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        }
        else
        {
          AppContext.getInstance().showMainMenu();
          AppContext.getInstance().listScreen = null;
        }
      }
      System.gc();
      Runtime.getRuntime().gc();
    }
    catch (Exception e)
    {
      // Any parse or I/O failure ends the request and shows a fixed "not available" notice instead
      // of the list.
      AppContext.isExiting = false;
      if (this.request != null)
      {
        this.request.running = false;
        this.request = null;
      }
      System.gc();
      Runtime.getRuntime().gc();
      AppContext.getInstance().getDialogScreen().continueToNext();
      AppContext.getInstance().getMenuCodes().show(5, "Info", "Data is not available. Please retry later.", true);
      if (AppContext.getInstance().currentScreen != null)
      {
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().currentScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        return;
      }
      AppContext.getInstance().showMainMenu();
    }
  }
  
  public final void onResponse(ServerRequestThread request)
  {
    this.request = request;
    return;
  }
  
  public final void paintOverlay(Graphics g) {}
  
  public final void onDone()
  {
    if (this.request != null)
    {
      this.request.running = false;
      this.request = null;
    }
    this.listPager = null;
    AppContext.getInstance().startTime = 0L;
    System.gc();
    Runtime.getRuntime().gc();
  }
}
