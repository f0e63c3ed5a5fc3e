/*
 * Shows a scrolling list of text lines received from the server, with a popup menu that jumps to
 * related match screens and soft-key commands for going back, replying and registering. readStream
 * hands the stream to parseCommentary, which word-wraps each received line into pendingLines and
 * sets scroller to null. The next render then adopts those lines and builds a new Pager. The
 * shared AppContext flag isNetworkBusy serves here as the menu-open state: the menu command sets
 * it, paintOverlay draws the menu while it is set, and the key handlers move selectedIndex instead
 * of scrolling. The thread stored by onResponse is stopped on the exit paths by clearing its
 * running flag and dropping the reference.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class CommentaryScreen
  extends BaseScreen
  implements AdLoadListener
{
  /**
   * Source that render actually draws; it is replaced by pendingLines only while scroller is null,
   * so a parse does not change the visible text until the pager is rebuilt.
   */
  private AdSource lines = null;
  private ServerRequestThread activeTask = null;

  /**
   * Null means the next render rebuilds it from pendingLines.
   */
  public Pager scroller = null;
  /**
   * Highlighted entry of menuItems while the menu is open; it is reset to 0 each time the menu
   * command opens the menu.
   */
  private int selectedIndex = 0;

  /**
   * Commands are matched by identity against the shared command objects held by AppContext; a
   * command matching none of them is ignored.
   */
  protected final void handleCommand(SoftKeyCommand cmd)
  {
    if (cmd == AppContext.getInstance().backCommand) {
      AppContext.isExiting = false;
      ServerRequestThread.uploadCounter = 0;
      AppContext.getInstance().helpScreen = null;
      if (this.activeTask != null) {
        AppContext.getInstance().startTime = System.currentTimeMillis();
        this.activeTask.running = false;
        this.activeTask = null;
      }
      AppContext.isExiting = false;
      showReturnScreen();
    } else if (cmd == AppContext.getInstance().selectCommand) {
      openSelectedItem();
    } else if (cmd == AppContext.getInstance().cancelCommand) {
      // The menu popup is closed first if open; otherwise, because the next two branches test
      // opposite values of popupVisible, exactly one of them runs.
      if (AppContext.getInstance().isNetworkBusy) {
        AppContext.getInstance().isNetworkBusy = false;
        needsRedraw = true;
      } else if (!AppContext.getInstance().mainCanvas.popupVisible) {
        if (AppContext.getInstance().isInitialized)
          AppContext.getInstance().getMetricsHelper().needsRefresh = true;
        AppContext.getInstance().getDialogScreen().hide();
      } else if (AppContext.getInstance().mainCanvas.popupVisible) {
        AppContext.getInstance().mainCanvas.popupVisible = false;
        needsRedraw = true;
      }
      getCanvas().refresh();
    } else if (cmd == AppContext.getInstance().menuCommand) {
      // Opens the popup menu on its first item; a running dialog screen is hidden and the active
      // task is stopped.
      this.selectedIndex = 0;
      AppContext.getInstance().isNetworkBusy = true;
      if (AppContext.getInstance().getDialogScreen().running) {
        AppContext.getInstance().getDialogScreen().hide();
        this.activeTask.running = false;
        this.activeTask = null;
      }
      getCanvas().refresh();
    } else if (cmd == AppContext.getInstance().okCommand) {
      AppContext.getInstance().mainCanvas.popupVisible = false;
      // The 3000L argument is the interval passed to the live-update request for the metrics
      // helper.
      if (AppContext.getInstance().isInitialized) {
        AppContext.getInstance().getMetricsHelper().needsRefresh = true;
        NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
      }
      needsRedraw = true;
      getCanvas().refresh();
    } else if (cmd == AppContext.getInstance().squadsCommand) {
      AppContext.isExiting = false;
      AppContext.getInstance().taskQueue.clear();
      openDetailScreen();
    } else if (cmd == AppContext.getInstance().replyCommand) {
      AppContext.getInstance().isSearching = true;
      // Preference key 2 is read; a null or empty value leads to the registration prompt (code
      // 26), whose yes command opens the registration form with this screen as previousScreen.
      String email = AppContext.getInstance().prefs.getValue(2);
      AppContext.getInstance().currentState = AppContext.getInstance().getMenuCodes().messageType;
      if ((email == null) || (email.equals("")))
      {
        AppContext.getInstance().getMenuCodes().show(26, "Registration", "You must register yourself with CricketCompanion in order to reply. Do you want to register now?", true);
      }
      else {
        AppContext.getInstance().handleAction();
        needsRedraw = true;
        getCanvas().refresh();
      }
    } else if (cmd == AppContext.getInstance().yesCommand) {
      AppContext.getInstance().mainCanvas.popupVisible = false;
      AppContext.getInstance().isSearching = true;
      AppContext.getInstance().previousScreen = this;
      AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    } else if (cmd == AppContext.getInstance().noCommand) {
      AppContext.getInstance().getMetricsHelper().needsRefresh = true;
      AppContext.getInstance().mainCanvas.popupVisible = false;
      needsRedraw = true;
      getCanvas().refresh();
    }
  }

  /**
   * Game actions 1, 6 and 8 are the MIDP Canvas UP, DOWN and FIRE constants; while a popup is
   * visible every key goes to the popup handler instead.
   */
  protected final void handleKey(int action)
  {
    if (AppContext.getInstance().mainCanvas.popupVisible) {
      AppContext.getInstance().getMenuCodes().handleKey(action);
      getCanvas().refresh();
    } else if (!AppContext.getInstance().mainCanvas.popupVisible) {
      switch (AppContext.getInstance().mainCanvas.getGameAction(action)) {
      case 1:
        // With the menu open, up and down move selectedIndex, kept within 0 and menuItems.length -
        // 1; with it closed they scroll the pager.
        if ((AppContext.getInstance().isNetworkBusy) && (this.selectedIndex > 0)) {
          this.selectedIndex -= 1;
          getCanvas().refresh();
          break; }
        // Scrolling up stops at offset 0, and scrolling down below stops once endIndex reaches
        // itemCount.
        if ((!AppContext.getInstance().isNetworkBusy) && (this.scroller.offset > 0)) {
          this.scroller.scrollUp();
          needsRedraw = true;
          getCanvas().refresh();
          break;
        }
        break;
      case 6:
        if ((AppContext.getInstance().isNetworkBusy) && (this.selectedIndex < this.menuItems.length - 1)) {
          this.selectedIndex += 1;
          getCanvas().refresh();
          break; }
        if ((!AppContext.getInstance().isNetworkBusy) && (this.scroller.endIndex < this.scroller.itemCount)) {
          this.scroller.scrollDown();
          needsRedraw = true;
          getCanvas().refresh();
        }
        break;
      case 8:
        if (AppContext.getInstance().isNetworkBusy) {
          openSelectedItem();
        }
        break;
      } }
  }

  /**
   * Draws only when needsRedraw is set, and returns the main canvas back buffer in every case.
   */
  protected final Image render(Graphics g) {
    if (needsRedraw) {
      AppContext.getInstance().taskQueue.clear();
      int lineHeight = AppContext.getInstance().getPlainFont().getHeight();
      String text = null;
      if (this.scroller == null) {
        this.lines = this.pendingLines;
        // Lines per page is height / (font height + 2); for a 200-pixel view and an 18-pixel font
        // that is 200 / 20 = 10 rows.
        this.scroller = new Pager(this.lines.count(), getHeight(), getHeight() / (lineHeight + 2));
      }
      g.setColor(4587777);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(16777215);
      g.setFont(AppContext.getInstance().getPlainFont());
      // Rows start 5 pixels down and advance by font height + 2, the same row height used for the
      // page size above.
      int y = 5;
      for (int i = this.scroller.offset; i < this.scroller.endIndex; i++) {
        // text is cleared after each row, so an index equal to count draws nothing and does not
        // advance y.
        if (i != this.lines.count()) {
          text = this.lines.get(i).toString();
        }
        if (text != null) {
          // "endline" entries are drawn as separator lines
          if (text.equals("endline")) {
            g.setColor(16750082);
            // The separator marker is drawn as a line inset 60 pixels on the left and 70 on the
            // right, through the middle of its row.
            g.drawLine(60, y + 4, getWidth() - 70, y + 4);
          } else {
            g.setColor(16777215);
            g.drawString(text, 5, y, 0);
          }
          y += lineHeight + 2;
        }
        text = null;
      }

      // The scroll stripe sits 4 pixels from the right edge and is drawn only when the pager
      // reports it is scrollable.
      if (this.scroller.scrollable) {
        AppContext.getInstance().drawStripeBackground(g, getWidth() - 4, 0, this.scroller.viewHeight, this.scroller.step, this.scroller.scrollOffset);
      } }
    return AppContext.getInstance().mainCanvas.backBuffer;
  }

  /**
   * With a HomeScreen return target the soft keys follow state: menu open gives select/cancel, a
   * running dialog while not exiting gives cancel only, otherwise menu/back; any other return
   * target gives squads/back.
   */
  public final void initCommands() {
    if ((this.returnScreen instanceof HomeScreen)) {
      if (AppContext.getInstance().isNetworkBusy) {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
      } else if ((AppContext.getInstance().getDialogScreen().running) && (!AppContext.isExiting)) {
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().cancelCommand, true);
      } else {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().menuCommand, AppContext.getInstance().backCommand, true);
      }
    } else {
      AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().squadsCommand, AppContext.getInstance().backCommand, true);
    }
  }

  /**
   * Kept so that later navigation or a parse can stop this thread.
   */
  public final void onResponse(ServerRequestThread thread) {
    this.activeTask = thread;
  }

  public final void paintOverlay(Graphics g) {
    if (AppContext.getInstance().isNetworkBusy) {
      AppContext.getInstance().drawMenuPopup(g, this.menuItems, getContentX(), this.selectedIndex);
    }
  }

  /**
   * A new codec is made for each stream.
   */
  public final void readStream(InputStream is) {
    StreamCodec cadec = new StreamCodec();
    parseCommentary(cadec, is);
  }

  /**
   * Stream layout: an int count; if positive, count strings, then an int flag and, when it is 1,
   * an int code plus title and body strings for an alert; if not positive, only code, title and
   * body follow, shown as a message. Any exception stops the task, shows a fallback notice (code
   * 5) and returns to the previous screen.
   */
  public final void parseCommentary(StreamCodec xadec, InputStream is) {
    try {
      String title;
      String body = title = null;

      int isVisible;
      int code = isVisible = 0;
      // Set before reading; initCommands only offers the cancel-only soft keys while this is
      // false.
      AppContext.isExiting = true;

      int responseCode = xadec.readInt(is);
      if (responseCode > 0) {
        // A fresh list per parse; the old one stays in lines until render adopts this one.
        this.pendingLines = new AdSource();
        for (int i = 0; i < responseCode; i++) {
          String line = xadec.readString(is);
          // Each line is wrapped to the screen width minus 10, matching the 5-pixel left margin
          // used in render.
          String[] result = TextUtil.wrapText(line, AppContext.getInstance().getPlainFont(), getWidth() - 10);
          for (int k = 0; k < result.length; k++)
            this.pendingLines.add(result[k]);
          if (this.showSeparators) { this.pendingLines.add("endline");
          }
        }

        // an optional alert follows the commentary lines
        isVisible = xadec.readInt(is);
        if (isVisible == 1) {
          isVisible = 1;
          code = xadec.readInt(is);
          title = xadec.readString(is);
          body = xadec.readString(is);
        }
        needsRedraw = true;
        // Forces render to take pendingLines and build a new Pager sized to the new count.
        this.scroller = null;
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getHelpScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        // With separators off the task is stopped after one successful parse; with them on it is
        // left running.
        if ((!this.showSeparators) && (this.activeTask != null)) {
          this.activeTask.running = false;
          this.activeTask = null;
        }
        AppContext.getInstance().getDialogScreen().hide();
        if (isVisible == 1) {
          AppContext.getInstance().getMenuCodes().show(code, title, body, true);
        }
      } else {
        // A count of zero or less means the stream carries only a message.
        code = xadec.readInt(is);
        title = xadec.readString(is);
        body = xadec.readString(is);
        AppContext.getInstance().getDialogScreen().hide();
        AppContext.getInstance().getMenuCodes().show(code, title, body, true);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      if (this.activeTask != null) {
        this.activeTask.running = false;
        this.activeTask = null;
      }
      AppContext.getInstance().getMenuCodes().show(5, "Info", "Commentary is not available. Please retry later.", true);
      showReturnScreen();
    }
  }

  /**
   * Key releases take the same path as handleKey, so actions fire on release.
   */
  protected final void onKeyReleased(int keyCode)
  {
    handleKey(keyCode);
  }

  /**
   * Closes the menu, drops the scroller and stops the active task before acting on selectedIndex;
   * the branches below clear the task queue before their new requests.
   */
  private void openSelectedItem() {
    AppContext.isExiting = false;
    AppContext.getInstance().isNetworkBusy = false;
    needsRedraw = true;
    getCanvas().refresh();

    this.scroller = null;

    if (this.activeTask != null) {
      AppContext.getInstance().startTime = System.currentTimeMillis();
      this.activeTask.running = false;
      this.activeTask = null;
    }

    switch (this.selectedIndex) {
    // Current scorecard view: the metrics helper gets a fresh scroller, a live-update request with
    // the 3000L interval, and is shown.
    case 0:
      ServerRequestThread.uploadCounter = 0;
      if (this.activeTask != null) {
        AppContext.getInstance().startTime = System.currentTimeMillis();
        this.activeTask.running = false;
        this.activeTask = null;
      }

      AppContext.isExiting = false;
      AppContext.getInstance().getMetricsHelper().needsRefresh = true;
      AppContext.getInstance().getMetricsHelper().scroller = null;
      NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
      AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
      break;
    // Full scorecard: only the request is made here, with ScorecardScreen.currentScreen pointing
    // back to this screen.
    case 1:
      ScorecardScreen.currentScreen = this;
      AppContext.getInstance().taskQueue.clear();
      NotificationHelper.requestFullScoreCard(AppContext.getInstance().getTeamsScreen(), ErrorScreen.matchId);
      break;
    case 2:
      AppContext.getInstance().taskQueue.clear();
      openDetailScreen();
      break;
    // Graphs: the poll screen is initialised with the match id and display mode, then shown.
    case 3:
      AppContext.getInstance().getPollScreen().pendingScreen = this;
      AppContext.getInstance().taskQueue.clear();
      AppContext.getInstance().getPollScreen().init(ErrorScreen.matchId, ErrorScreen.displayMode);
      AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getPollScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
      break;
    // Match info: page 1 is selected and a live update is requested with a 0L interval.
    case 4:
      AppContext.getInstance().taskQueue.clear();
      AppContext.getInstance().getLinkScreen().returnScreen = this;
      AppContext.getInstance().currentPage = 1;
      NotificationHelper.requestLiveUpdate(AppContext.getInstance().getLinkScreen(), ErrorScreen.matchId, 0L);
      break;
    // Highlights: the request covers the highlights screen's firstIndex to lastIndex range.
    case 5:
      AppContext.getInstance().getHighlightsScreen().returnScreen = this;
      AppContext.getInstance().taskQueue.clear();
      AppContext.getInstance().getHighlightsScreen().requestCode = ErrorScreen.matchId;
      NotificationHelper.requestMatchHighlights(AppContext.getInstance().getHighlightsScreen(), ErrorScreen.matchId, AppContext.getInstance().getHighlightsScreen().firstIndex, AppContext.getInstance().getHighlightsScreen().lastIndex);
      break;
    case 6:
      AppContext.getInstance().taskQueue.clear();
      AppContext.getInstance().showMainMenu();
      AppContext.getInstance().metricsHelper = null;
      System.gc();
      break;
    }
  }

  /**
   * Sets this screen as the teams screen's current screen and the match id as its pending index,
   * requests the full scorecard and shows the teams screen at once.
   */
  private void openDetailScreen()
  {
    AppContext.getInstance().getTeamsScreen().currentScreen = this;
    AppContext.getInstance().getTeamsScreen().pendingIndex = ErrorScreen.matchId;
    NotificationHelper.requestFullScoreCard(AppContext.getInstance().getTeamsScreen(), ErrorScreen.matchId);
    AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTeamsScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
  }

  /**
   * A HomeScreen target reopens the metrics helper with a fresh scroller and live updates; an
   * ErrorScreen target marks the match list for redraw and shows the innings screen; any other
   * target shows nothing.
   */
  private void showReturnScreen() {
    if ((this.returnScreen instanceof HomeScreen)) {
      AppContext.getInstance().getMetricsHelper().needsRefresh = true;
      AppContext.getInstance().getMetricsHelper().scroller = null;
      NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
      AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    } else if ((this.returnScreen instanceof ErrorScreen)) {
      MatchListScreen s = AppContext.getInstance().getMatchListScreen();
      s.needsRedraw = true;
      AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getInningsScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }
  }

  /**
   * Chooses both the soft-key set in initCommands and the destination in showReturnScreen.
   */
  public BaseScreen returnScreen = null;

  /**
   * When set, each wrapped line is followed by an "endline" separator and the task keeps running
   * after a parse.
   */
  public boolean showSeparators = false;

  /**
   * Order matches cases 0 to 5 in openSelectedItem.
   */
  private String[] menuItems = { "Current Scorecard View", "Full Scorecard", "Squads", "Graphs", "Match Info", "Match Highlights" };

  public String label = null;
  public String subtitle = null;
  public String heading = null;
  public String detail = null;
  private AdSource pendingLines = null;

  public CommentaryScreen() {}

  public final void onDone() {}
}
