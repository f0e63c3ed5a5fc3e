/*
 * Shows a paged leader board of user names and points read from a server reply, with a soft-key
 * popup for moving between pages. changePage saves the current page and entries, then asks
 * NotificationHelper for another page. The request thread arrives through onResponse and is kept
 * in popup. readStream parses the reply or shows an error, and cancelRequest restores the saved
 * state. Key and command handlers use AppContext's shared isNetworkBusy flag to decide whether
 * input moves the popup selection or scrolls the list that render draws through a lazily built
 * Pager.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class LeaderboardScreen extends BaseScreen implements AdLoadListener {
   /**
    * Rows decoded by readStream, each a LabelInfo whose text is the user and whose index is the
    * points; null until a reply with entries arrives.
    */
   private Vector entries = null;
   private int marginX = 5;
   private int cursorY = 2;
   /**
    * Built lazily in render from the entry count; changePage sets it to null so the next render
    * sizes it for the new page.
    */
   private Pager pager = null;
   /**
    * Request thread set by onResponse; clearing its running flag and nulling it is how this class
    * stops a pending request.
    */
   private ServerRequestThread popup = null;
   private int pageCount = 0;
   private int entryCount = 0;
   private int currentPage = 1;
   /**
    * Popup labels built by initCommands; changePage reads selectedIndex as 0 for the first label
    * and 1 for the second.
    */
   private String[] commandLabels = null;
   /**
    * Page and entries captured by changePage before a request so cancelRequest can put them back;
    * -1 and null mean nothing was saved.
    */
   private int savedPage = -1;
   private Vector savedEntries = null;
   private int rowsPerPage = -1;
   private int selectedIndex = 0;
   private String pageLabel = null;
   // Season whose leader board is shown, -1 for the overall one
   public int menuId = -1;

   public final void onDone() {
      if(this.popup != null) {
         this.popup.running = false;
         this.popup = null;
      }
   }

   /**
    * Offers Next only on the first page and Previous only on the last, so with 3 pages, page 2
    * gets Next and Previous. A single page leaves only Back. While isNetworkBusy is set, the soft
    * keys become Select and Cancel for the open popup.
    */
   public final void initCommands() {
      if(this.pageCount > 1) {
         if(this.currentPage == 1) {
            this.commandLabels = new String[]{"Next"};
         } else if(this.currentPage == this.pageCount) {
            this.commandLabels = new String[]{"Previous"};
         } else {
            this.commandLabels = new String[]{"Next", "Previous"};
         }

         if(AppContext.getInstance().isNetworkBusy) {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().selectCommand, AppContext.getInstance().cancelCommand, true);
         } else {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().menuCommand, AppContext.getInstance().backCommand, true);
         }
      } else {
         AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
      }

   }

   public final void paintOverlay(Graphics graphics) {
      if(AppContext.getInstance().isNetworkBusy) {
         AppContext.getInstance().drawMenuPopup(graphics, this.commandLabels, this.getContentX(), this.selectedIndex);
      }

   }

   /**
    * Game actions 1, 6 and 8 are MIDP's UP, DOWN and FIRE. With the popup open, up and down move
    * the selection within the label bounds. Otherwise they scroll the pager and set needsRedraw,
    * because render skips drawing when it is clear.
    */
   protected final void handleKey(int keyCode) {
      switch(AppContext.getInstance().mainCanvas.getGameAction(keyCode)) {
      case 1:
         if(AppContext.getInstance().isNetworkBusy && this.selectedIndex > 0) {
            --this.selectedIndex;
            this.getCanvas().refresh();
         } else if(!AppContext.getInstance().isNetworkBusy && this.pager != null && this.pager.offset > 0) {
            this.pager.scrollUp();
            super.needsRedraw = true;
            this.getCanvas().refresh();
         }
      default:
         break;
      case 6:
         if(AppContext.getInstance().isNetworkBusy && this.selectedIndex < this.commandLabels.length - 1) {
            ++this.selectedIndex;
            this.getCanvas().refresh();
         } else if(!AppContext.getInstance().isNetworkBusy && this.pager != null && this.pager.endIndex < this.pager.itemCount) {
            this.pager.scrollDown();
            super.needsRedraw = true;
            this.getCanvas().refresh();
         }
         break;
      case 8:
         if(AppContext.getInstance().isNetworkBusy) {
            this.changePage();
         }
      }

   }

   protected final void onKeyReleased(int keyCode) {
   }

   protected final void handleCommand(SoftKeyCommand command) {
      if(command == AppContext.getInstance().backCommand) {
         AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTicketScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
         AppContext.isExiting = false;
         AppContext.getInstance().isNetworkBusy = false;
         AppContext.getInstance().searchScreen = null;
      } else if(command == AppContext.getInstance().okCommand) {
         // OK does nothing unless isTouchEnabled is set; it then clears that flag, opens the
         // registration form and stops any pending request.
         if(AppContext.isTouchEnabled) {
            AppContext.isTouchEnabled = false;
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            if(this.popup != null) {
               this.popup.running = false;
               this.popup = null;
            }
         }
      } else if(command == AppContext.getInstance().updateCommand) {
         AppContext.getInstance().mainCanvas.popupVisible = false;
         AppContext.getInstance().launchAndExit();
      } else if(command == AppContext.getInstance().selectCommand) {
         AppContext.getInstance().isNetworkBusy = false;
         this.getCanvas().refresh();
         this.changePage();
      } else if(command == AppContext.getInstance().menuCommand) {
         // Menu opens the popup with its first entry highlighted; if the dialog screen is still
         // running, it is advanced and the pending request stopped.
         this.selectedIndex = 0;
         AppContext.getInstance().isNetworkBusy = true;
         if(AppContext.getInstance().getDialogScreen().running) {
            AppContext.getInstance().getDialogScreen().continueToNext();
            this.popup.running = false;
            this.popup = null;
         }

         this.getCanvas().refresh();
      } else if(command == AppContext.getInstance().cancelCommand) {
         // Cancel closes, in order of precedence, the page popup, the dialog screen when no canvas
         // popup is visible, or the canvas popup; then it stops any pending request.
         if(AppContext.getInstance().isNetworkBusy) {
            AppContext.getInstance().isNetworkBusy = false;
            super.needsRedraw = true;
         } else if(!AppContext.getInstance().mainCanvas.popupVisible) {
            AppContext.getInstance().getDialogScreen().continueToNext();
         } else if(AppContext.getInstance().mainCanvas.popupVisible) {
            AppContext.getInstance().mainCanvas.popupVisible = false;
            super.needsRedraw = true;
         }

         if(this.popup != null) {
            this.popup.running = false;
            this.popup = null;
         }

         this.getCanvas().refresh();
      } else {
         AppContext.getInstance().mainCanvas.handleCommand(command);
      }

   }

   /**
    * Redraws into the canvas back buffer only when needsRedraw is set and returns that buffer
    * either way. The list area excludes two bold lines plus 8 pixels. With a 300 pixel screen and
    * a 16 pixel bold font, the Pager gets 300 - 40 = 260 pixels and 260 / 18 = 14 rows.
    */
   protected final Image render(Graphics graphics) {
      if(super.needsRedraw) {
         graphics.setColor(4587777);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         this.cursorY = 1;
         Graphics target = graphics;
         LeaderboardScreen screen = this;
         if(this.pager == null && screen.entries != null) {
            screen.pager = new Pager(screen.entries.size(), screen.getHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3), (screen.getHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3)) / (AppContext.getInstance().getBoldFont().getHeight() + 2));
         }

         target.setColor(16777215);
         if(screen.entries != null && screen.entries.size() != 0) {
            target.setFont(AppContext.getInstance().getBoldFont());
            screen.pageLabel = "Page " + screen.currentPage + " of " + screen.pageCount;
            target.drawString(screen.pageLabel, (screen.getWidth() - target.getFont().stringWidth(screen.pageLabel)) / 2, screen.cursorY + 1, 0);
            screen.cursorY = screen.cursorY + target.getFont().getHeight() + 2;
            target.drawString("User", screen.marginX, screen.cursorY, 0);
            target.drawString("Points", screen.getWidth() - target.getFont().stringWidth("Points") - 15, screen.cursorY, 0);
            screen.cursorY = screen.cursorY + AppContext.getInstance().getBoldFont().getHeight() + 4;
            target.setFont(AppContext.getInstance().getPlainFont());
            LabelInfo entry = new LabelInfo(screen);

            // Only rows from the pager's offset up to endIndex are drawn, so scrolling just moves
            // that window over entries.
            for(int row = screen.pager.offset; row < screen.pager.endIndex; ++row) {
               entry = (LabelInfo)screen.entries.elementAt(row);
               // Odd rows get a light background band
               if(row % 2 == 1) {
                  target.setColor(14671839);
                  target.fillRect(screen.marginX - 2, screen.cursorY - 1, screen.getWidth() - 10, AppContext.getInstance().getPlainFont().getHeight() + 1);
                  target.setColor(0);
               } else {
                  target.setColor(16777215);
               }

               target.setFont(AppContext.getInstance().getPlainFont());
               // The name is clipped to leave room for the points column, and the clip is reset
               // before the points are drawn so they are not cut off.
               target.setClip(screen.marginX, screen.cursorY - 1, screen.getWidth() - target.getFont().stringWidth("Points") - 30, target.getFont().getHeight() + 2);
               target.drawString(entry.text, screen.marginX, screen.cursorY, 0);
               target.setClip(0, 0, screen.getWidth(), screen.getHeight());
               target.drawString(Integer.toString(entry.index), screen.getWidth() - AppContext.getInstance().getTitleFont().stringWidth("Points"), screen.cursorY, 0);
               screen.cursorY = screen.cursorY + AppContext.getInstance().getPlainFont().getHeight() + 2;
            }
         } else {
            BitmapFont.current = AppContext.getInstance().getSmallFont();
            TextUtil.drawText("No data", screen.marginX, screen.cursorY, target);
         }

         // The scroll indicator sits at the right edge below the header and appears only when the
         // pager reports it is scrollable.
         if(this.pager != null && this.pager.scrollable) {
            AppContext context = AppContext.getInstance();
            int x = this.getWidth() - 4;
            int y = AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getBoldFont().getHeight() + 3;
            int viewHeight = this.pager.viewHeight;
            int step = this.pager.step;
            int scrollOffset = this.pager.scrollOffset;
            AppContext.getInstance();
            context.drawStripeBackground(graphics, x, y, viewHeight, step, scrollOffset);
         }

         super.needsRedraw = false;
      }

      return AppContext.getInstance().mainCanvas.backBuffer;
   }

   /**
    * Parses a reply: a status int, and on status 1 a page count, an entry count and that many name
    * and points pairs. Any other status carries an error code, a title and a message, plus one
    * more string for codes 12 and 22. That message is shown and the ticket screen returns.
    */
   public final void readStream(InputStream stream) {
      StreamCodec codec = new StreamCodec();

      try {
         int status;
         if((status = codec.readInt(stream)) != 1) {
            int code = codec.readInt(stream);
            String title = codec.readString(stream);
            String message = codec.readString(stream);
            if(code == 12) {
               AppContext.pendingUrl = codec.readString(stream);
            } else if(code == 22) {
               AppContext.getInstance().mainCanvas.pendingLink = codec.readString(stream);
            }

            if(this.popup != null) {
               this.popup.running = false;
               AppContext.getInstance().startTime = 0L;
               this.popup = null;
            }

            AppContext.getInstance().getMenuCodes().show(code, title, message, true);
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTicketScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
         } else {
            this.pageCount = codec.readInt(stream);
            if(this.pageCount <= 0) {
               return;
            }

            this.entryCount = codec.readInt(stream);
            // With zero entries no new vector is made, so entries keeps what it held before.
            if(this.entryCount > 0) {
               this.entries = new Vector();
            }

            for(int i = 0; i < this.entryCount; ++i) {
               LabelInfo entry;
               (entry = new LabelInfo(this)).text = codec.readString(stream);
               entry.index = codec.readInt(stream);
               this.entries.addElement(entry);
            }

            // A cancelled request leaves popup null, so the parsed page is not shown.
            if(this.popup == null) {
               return;
            }

            super.needsRedraw = true;
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getSearchScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
         }
      } catch (Exception e) {
         // On any read failure the stack trace is printed and the request reference dropped.
         e.printStackTrace();
         this.popup = null;
      }

   }

   public final void cancelRequest() {
      if(this.popup != null) {
         this.popup.running = false;
         AppContext.getInstance().startTime = 0L;
         this.popup = null;
      }

      // Restore the page shown before the request was made
      if(this.savedPage != -1) {
         this.currentPage = this.savedPage;
      }

      if(this.savedEntries != null) {
         this.entries = this.savedEntries;
      }

   }

   /**
    * Requests the page chosen in the popup. Dropping the pager makes render rebuild it for the new
    * entries, and saving page and entries lets cancelRequest undo the change.
    */
   private void changePage() {
      this.pager = null;
      this.savedPage = this.currentPage;
      this.savedEntries = this.entries;
      AppContext.getInstance().isNetworkBusy = false;
      if(this.rowsPerPage == -1) {
         // Rows per request fill the screen below the header but are never fewer than 10. A 200
         // pixel screen with a 16 pixel bold font and a 14 pixel title character height gives (200
         // - 38) / 18 = 9, which is raised to 10.
         this.rowsPerPage = (this.getHeight() - (AppContext.getInstance().getBoldFont().getHeight() + 5 + AppContext.getInstance().getTitleFont().getCharHeight() + 3)) / (AppContext.getInstance().getBoldFont().getHeight() + 2);
         if(this.rowsPerPage < 10) {
            this.rowsPerPage = 10;
         }
      }

      switch(this.selectedIndex) {
      // Index 0 is the first label, which on the last page is Previous, so it steps back there and
      // forward otherwise.
      case 0:
         if(this.currentPage == this.pageCount) {
            --this.currentPage;
         } else {
            ++this.currentPage;
         }

         if(this.menuId != -1) {
            NotificationHelper.requestLeaderBoardBySeries(AppContext.getInstance().getSearchScreen(), this.currentPage, this.rowsPerPage, this.menuId);
         } else {
            NotificationHelper.requestLeaderBoard(AppContext.getInstance().getSearchScreen(), this.currentPage, this.rowsPerPage);
         }
      default:
         break;
      case 1:
         --this.currentPage;
         if(this.menuId != -1) {
            NotificationHelper.requestLeaderBoardBySeries(AppContext.getInstance().getSearchScreen(), this.currentPage, this.rowsPerPage, this.menuId);
         } else {
            NotificationHelper.requestLeaderBoard(AppContext.getInstance().getSearchScreen(), this.currentPage, this.rowsPerPage);
         }
      }

   }

   /**
    * Keeps the request thread so it can be stopped later and so readStream knows the reply is
    * still wanted.
    */
   public final void onResponse(ServerRequestThread response) {
      this.popup = response;
   }
}
