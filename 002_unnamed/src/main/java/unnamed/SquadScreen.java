/*
 * Shows a scrollable list of squad members read from a network stream and lets the user open the
 * highlighted player's profile or send a wagon-wheel request for them. loadData parses the stream
 * into memberList and builds the ListScroller. paintImage draws the visible rows into the canvas
 * back buffer and records the highlighted member's id, which the key and command handlers then use
 * to send requests. activeRequest holds the connection thread feeding this screen, and cancelling
 * or failing clears its running flag so a late response does not switch screens. releaseData drops
 * the list, so the screen needs a fresh load before it is shown again.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

public final class SquadScreen extends BaseScreen
  implements ScheduleListener
{
  /**
   * Tracks the total item count, the visible window (firstIndex to endIndex) and the scroll
   * position for the scrollbar.
   */
  public ListScroller  listView       = null;
  /**
   * Absolute index into memberList, not a position within the visible window.
   */
  private int          selectedRow    = 0;
  private Record        memberList     = null;
  /**
   * Written only by paintImage from the highlighted member, so it lags selectedRow until the next
   * repaint; -1 means no profile is available.
   */
  private int          selectedPlayerId;
  public ConnectionThread activeRequest = null;
  /**
   * Only its type matters here: a CacheScreen makes Select send a wagon-wheel request instead of a
   * profile request.
   */
  public BaseScreen    subScreen      = null;

  public SquadScreen()
  {
    this.title = "Squad";
  }

  protected final void onCommand(String command)
  {
    // Back stops the floating label, resets the selection, returns to the generic form and then
    // frees the list and scroller.
    if (command.equals("Back"))
    {
      if (AppController.getInstance().eventQueue != null)
        AppController.getInstance().eventQueue.stop();
      this.selectedRow = 0;

      AppController.getInstance();

      AppController.getInstance().canvas.setScreen(AppController.getInstance().getGenericForm());
      releaseData();
      return;
    }
    if (command.equals("Select"))
    {
      if ((this.subScreen instanceof CacheScreen))
      {
        CacheScreen cacheForm = AppController.getInstance().getCacheForm();

        AppController.getInstance().getScoreForm();

        RequestSender.requestWagonWheel(cacheForm, CurrentMatchesScreen.matchId, this.selectedPlayerId);
      }
      else {
          selectMember();
      }
    }else{
        AppController.getInstance();

        // Ok closes the dialog; when forceRefresh is set, the data set is reloaded into a new
        // screen.
        if (command.equals("Ok")){
            AppController.getInstance().canvas.dialogOpen = false;
            getOwner().repaint();
            if (AppController.forceRefresh)
                AppController.getInstance().canvas.setScreen(AppController.getInstance().loadDataSet());
        }
        else if (command.equals("Cancel"))
        {
                // Cancel stops the pending live-form and squad requests, so a late loadData no
                // longer switches to this screen.
                this.resetSelection();
                AppController.getInstance().getLoadingOverlay().clearState();
                AppController.getInstance().canvas.dialogOpen = false;
                getOwner().repaint();
        } else {
            // Any other command is handled by the canvas.
            AppController.getInstance().canvas.handleCommand(command);
        }
    }
  }

  protected final Image paintImage(Graphics graphics)
  {
    if (this.needsRepaint)
    {
      if (this.listView == null)
      {
        // Visible rows are the content height divided by the plain font height plus a 3-pixel gap,
        // e.g. 200 / (17 + 3) = 10 rows.
        this.listView = new ListScroller(this.memberList.size(), getContentHeight(), getContentHeight() / (AppController.getInstance().getPlainFont().getHeight() + 3));
      }
      // 16777215 is 0xFFFFFF, white.
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, getContentWidth(), getContentHeight());
      int index;
      FloatingLabel label = null;
      SquadMember member = null;

      Graphics rowGraphics = graphics;
      SquadScreen screen = this;

      // i is the y position of the current row; it starts 1 pixel down and grows by the bold font
      // height plus 3 per row.
      int i = 1;
      index = screen.listView.firstIndex;
      while (index < screen.listView.endIndex)
      {

          member = (SquadMember)screen.memberList.get(index);
          rowGraphics.setFont(AppController.getInstance().getBoldFont());
          // The highlighted row's name is shown through a FloatingLabel on the event queue rather
          // than drawText; the queue is stopped before the label is added and started again after.
          if (index == screen.selectedRow)
          {
              AppController.getInstance().drawHighlightRect(rowGraphics, 0, i, getContentWidth(), rowGraphics.getFont().getHeight() + 2);
              AppController.getInstance().eventQueue.stop();
              label = new FloatingLabel(member.name, screen.getSelectedIndex() + 2, i + 1 + 17, getContentWidth() - 8, AppController.getInstance().getBoldFont().getHeight() + 2, rowGraphics.getFont(), 16777215, (byte)0);
              AppController.getInstance().eventQueue.addItem(label);
              AppController.getInstance().eventQueue.start();
              // This is the only place selectedPlayerId is set; parseInt throws
              // NumberFormatException for a non-numeric id.
              screen.selectedPlayerId = Integer.parseInt(member.playerId);
              i = i + rowGraphics.getFont().getHeight() + 3;
          }
          else
          {
              AppController.getInstance().drawBackgroundRect(rowGraphics, 0, i, getContentWidth(), rowGraphics.getFont().getHeight() + 2);
              TextUtil.drawText(member.name, 2, i + 1, rowGraphics);
              i = i + rowGraphics.getFont().getHeight() + 3;
          }
          index++;
      }
      // The scrollbar is drawn in the rightmost 4 pixels, using the scroller's step and offset.
      if (screen.listView.scrollable)
      {
        AppController controller = AppController.getInstance();

        AppController.getInstance();
        controller.drawTiledScroll(rowGraphics, getContentWidth() - 4, 0, screen.listView.viewHeight, screen.listView.step, screen.listView.scrollOffset);
      }
      // Clearing the flag lets onKeyPressed accept keys again.
      this.needsRepaint = false;
    }

    return AppController.getInstance().canvas.backBuffer;
  }

  protected final void onKeyPressed(int keyCode)
  {
    if (!AppController.getInstance().canvas.dialogOpen)
    {
      if (!AppController.getInstance().getLoadingOverlay().busy)
      {
        // Keys are ignored until the pending repaint has run, so selectedPlayerId always matches
        // selectedRow before fire or Select uses it.
        if (!this.needsRepaint)
        {
          int gameAction = getOwner().getGameAction(keyCode);
          switch (gameAction)
          {
          // Game action 1 is MIDP UP; the window scrolls up once the selection moves above
          // firstIndex.
          case 1:
            if (this.selectedRow > 0)
            {
              this.selectedRow -= 1;
              if (this.selectedRow < this.listView.firstIndex)
                this.listView.scrollUp();
              markDirty();
            }
            break;
          // Game action 6 is DOWN; with firstIndex 0 and endIndex 5, moving from row 4 to 5 gives
          // 5 >= 5, so the window scrolls down.
          case 6:
            if (this.selectedRow < this.listView.itemCount - 1)
            {
              this.selectedRow += 1;
              if ((this.selectedRow >= this.listView.endIndex - 1) && (this.listView.scrollable) && (this.selectedRow >= this.listView.endIndex))
                this.listView.scrollDown();
              markDirty();
            }
            break;
          // Game action 8 is FIRE, which does the same as the Select command.
          case 8:
            if ((this.subScreen instanceof CacheScreen))
            {
              CacheScreen cacheForm = AppController.getInstance().getCacheForm();

              AppController.getInstance().getScoreForm();

              RequestSender.requestWagonWheel(cacheForm, CurrentMatchesScreen.matchId, this.selectedPlayerId);
            }
            else
            {
                this.selectMember();
            }
            break;
          }
        }
      }
    }
  }

  private void markDirty()
  {
    this.needsRepaint = true;
    getOwner().repaint();
  }

  private void selectMember()
  {
    // A player id of -1 shows an info dialog instead of sending a request.
    if (this.selectedPlayerId != -1)
    {
      // The live form's teamId field receives the player id before the profile request is sent for
      // the current match.
      AppController.getInstance().getLiveForm().teamId = this.selectedPlayerId;
      PlayerProfileScreen liveForm = AppController.getInstance().getLiveForm();
      AppController.getInstance().getScoreForm();
      liveForm.matchId = CurrentMatchesScreen.matchId;

      PlayerProfileScreen requestForm = AppController.getInstance().getLiveForm();
      int playerId = this.selectedPlayerId;
      AppController.getInstance().getScoreForm();

      RequestSender.requestPlayerProfile(requestForm, playerId, CurrentMatchesScreen.matchId);
    }
    else
    {
      AppController.getInstance().getCalendarForm().show(5, "Info", "Profile of this player is not available", true);
    }
  }

  public final void loadData(InputStream stream)
  {
    try
    {
      AppController.getInstance().eventQueue.stop();
      AppController.getInstance().releaseImages();

      StreamReader reader;
      int count;

      // The first int is the member count; zero or less means an error record follows: a code, a
      // title and a message.
      if ((count = (reader = new StreamReader()).readInt(stream)) <= 0)
      {
        int errorCode = reader.readInt(stream);
        String title = reader.readString(stream);
        String msg = reader.readString(stream);
        // Error code 22 carries one more string, which becomes the canvas status text.
        if (errorCode == 22) {
          AppController.getInstance().canvas.statusText = reader.readString(stream);
        }
        if (AppController.getInstance().eventQueue != null) {
          AppController.getInstance().eventQueue.stop();
        }
        this.selectedRow = 0;
        AppController.getInstance().canvas.setScreen(AppController.getInstance().getGenericForm());
        releaseData();
        AppController.getInstance().getCalendarForm().show(errorCode, title, msg, true);

        if (this.activeRequest != null) {
          this.activeRequest.m_bRunning = false;
          this.activeRequest = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
        return;
      }
      this.memberList = null;
      this.memberList = new Record();
      this.memberList.clear();
      int items = 0;
      while (items < count)
      {
        SquadMember squadMember;
        (squadMember = new SquadMember()).playerId = reader.readString(stream);
        squadMember.name = reader.readString(stream);
        this.memberList.add(squadMember);
        items++;
      }
      this.needsRepaint = true;
      // The scroller is rebuilt for the new count; selectedRow keeps its old value.
      this.listView = new ListScroller(this.memberList.size(), getContentHeight(), getContentHeight() / (AppController.getInstance().getPlainFont().getHeight() + 3));
      System.gc();
      Runtime.getRuntime().gc();
      // The squad form is shown only while the request is still running; Cancel and resetSelection
      // clear that flag.
      if ((this.activeRequest != null) && (this.activeRequest.m_bRunning))
        AppController.getInstance().canvas.setScreen(AppController.getInstance().getSquadForm());
    }
    catch (Exception exception)
    {
      // Any exception while reading gets the same teardown as an error record, plus a fixed info
      // message with code 5.
      if (AppController.getInstance().eventQueue != null)
        AppController.getInstance().eventQueue.stop();
      this.selectedRow = 0;
      AppController.getInstance().canvas.setScreen(AppController.getInstance().getGenericForm());
      releaseData();
      AppController.getInstance().getCalendarForm().show(5, "Info", "Squad profile is not available. Please retry later.", true);

      if (this.activeRequest != null) {
        this.activeRequest.m_bRunning = false;
        this.activeRequest = null;
      }
      System.gc();
      Runtime.getRuntime().gc();
      exception.printStackTrace();
    }
  }

  /**
   * Left empty because drawing is done in paintImage.
   */
  public final void paint(Graphics graphics)
  {
  }

  public final void setLoader(ConnectionThread connectionThread)
  {
    this.activeRequest = connectionThread;
  }

  public final void clearState()
  {
    // resetSelection may stamp lastSyncTime with the current time; setting it to 0 afterwards
    // overrides that.
    resetSelection();
    AppController.getInstance().lastSyncTime = 0L;
  }

  public final void showSoftKeys()
  {
    AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
  }

  private void resetSelection()
  {
    // Stops the live form's listener thread and records when this happened in lastSyncTime.
    if (AppController.getInstance().getLiveForm().listener != null)
    {
      AppController.getInstance().getLiveForm().listener.m_bRunning = false;
      AppController.getInstance().getLiveForm().listener = null;
      AppController.getInstance().lastSyncTime = System.currentTimeMillis();
    }
    if (this.activeRequest != null)
    {
      this.activeRequest.m_bRunning = false;
      this.activeRequest = null;
    }
  }

  private void releaseData()
  {
    // loadData must rebuild the list and scroller before this screen is painted again.
    this.listView = null;
    this.memberList = null;
    this.activeRequest = null;
    System.gc();
    Runtime.getRuntime().gc();
  }
}
