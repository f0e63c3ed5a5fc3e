/*
 * AlertPanel draws a framed message box on the main canvas and chooses its body layout by an
 * integer type code. show() stores the type, title and message, picks soft-key labels, may sound,
 * vibrate or flash for some types, and asks the canvas to repaint. paint() draws the frame and
 * title, then a type-specific body; a few types instead pass the data to the splash form and make
 * that form current. loadData() reads a record from a stream and routes it to show() here or on
 * the calendar form. setLoader() and clearState() hold and stop a ConnectionThread.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.AppController;

// ===========================================================================
// AlertPanel -- alert/dialog panel drawn on the main canvas
//
// Draws a centered box with a title and a message whose layout depends on
// the alert type, and reads alert data from a stream.
// ===========================================================================
public final class AlertPanel implements ScheduleListener {
   private int boxWidth;
   private int boxHeight;
   private int boxX;
   /**
    * Running vertical drawing cursor: paint resets it to 22 in the framed branch and advances it
    * by lineHeight after each drawn line.
    */
   private int textY;
   /**
    * Read from the stream by loadData; paint passes its decimal text to the string table or to
    * writeAd, depending on the type.
    */
   private int errorCode;
   private String title;
   private int pageIndex;
   private String message;
   /**
    * Set by setLoader; clearState stops this thread and clears the reference.
    */
   private ConnectionThread listener;
   /**
    * Chooses the soft keys and notifications in show and the layout in paint; stays -1 until show
    * or loadData sets it.
    */
   public int alertType;
   private int lineHeight;
   private int charWidth;
   /**
    * Parallel to itemLabels and filled by loadData at the same length; null until loadData reads a
    * record.
    */
   private int[] itemCodes;
   private String[] itemLabels;

   /**
    * Sizes the box from the canvas at construction time, e.g. a 240x320 canvas gives boxWidth
    * 24*9=216, boxX (240-216)/2=12, boxHeight 32*8-10=246 and charWidth 24.
    */
   public AlertPanel() {

      this.boxWidth = CanvasHolder.getInstance().getWidth() / 10 * 9;
      // Shifting left by 3 multiplies by 8, so the height is 80% of the canvas less 10 pixels,
      // rounded down by integer division first.
      this.boxHeight = (CanvasHolder.getInstance().getHeight() / 10 << 3) - 10;
      this.boxX = (CanvasHolder.getInstance().getWidth() - this.boxWidth) / 2;
      // Only a starting value; paint sets textY to 22 before drawing the frame.
      this.textY = 17;
      this.errorCode = 0;
      this.title = "";
      this.pageIndex = 0;
      this.message = "";
      this.listener = null;
      this.alertType = -1;
      this.lineHeight = 0;
      this.charWidth = 0;
      this.itemCodes = null;
      this.itemLabels = null;
      // Each text line takes the plain font's height plus 2 pixels of spacing.
      this.lineHeight = AppController.getInstance().getPlainFont().getHeight() + 2;
      this.charWidth = CanvasHolder.getInstance().getWidth() / 10;
   }

   /**
    * Title and body must be non-null, since equals is called on them; an empty title becomes
    * "Error" and an empty body a retry notice.
    */
   public final void show(int alertType, String title, String body, boolean showSoftkeys) {
      this.alertType = alertType;
      this.title = title;
      this.message = body;
      if (this.title.equals("")) {
         this.title = "Error";
      }

      if (this.message.equals("")) {
         this.message = "Data not available. Please retry later.";
      }

      // open before its keys are set, so that a paint between does not bring back the screen's keys
      AppController.getInstance().canvas.dialogOpen = true;
      // The lock check comes first, so a locked app shows Yes/No whatever the type.
      if (AppController.getInstance().isLocked || this.alertType == 26) {
         AppController.getInstance().canvas.setSoftKeys("Yes", "No", false);
      } else if (this.alertType == 12) {
         AppController.getInstance().canvas.setSoftKeys("Update", "Cancel", false);
      } else if (this.alertType == 22) {
         // Type 22 also raises the global loading flag before its GoTo/Cancel keys are set.
         AppController.isLoading = true;
         AppController.getInstance().canvas.setSoftKeys("GoTo", "Cancel", false);
      } else if (this.alertType == 28) {
         // Type 28 clears both soft keys, so that dialog has no key labels.
         AppController.getInstance().canvas.setSoftKeys(null, null, false);
      } else {
         AppController.getInstance().canvas.setSoftKeys(null, "Ok", false);
      }

      // Only types 1 to 4 trigger notifications; each of string-table entries 19, 20 and 21
      // switches one on only when it is exactly "1".
      if (this.alertType == 3 || this.alertType == 2 || this.alertType == 4 || this.alertType == 1) {
         String soundFlag = AppController.getInstance().stringTable.getValue(19);
         String vibrateFlag = AppController.getInstance().stringTable.getValue(20);
         String flashFlag = AppController.getInstance().stringTable.getValue(21);
         if (soundFlag.equals("1")) {
            AlertType.INFO.playSound(AppController.getInstance().display);
         }

         if (vibrateFlag.equals("1")) {
            // MIDP takes these durations in milliseconds: half a second of vibration and five
            // seconds of backlight flashing.
            AppController.getInstance().display.vibrate(500);
         }

         if (flashFlag.equals("1")) {
            AppController.getInstance().display.flashBacklight(5000);
         }
      }

      // Requests a repaint, which reaches paint() through the canvas.
      AppController.getInstance().canvas.refresh();
   }

   /**
    * Draws into g starting from textY; any exception thrown inside is swallowed by the catch, so a
    * malformed message leaves the rest of the body undrawn.
    */
   public final void paint(Graphics g) {
      try {
         // These alert types are shown on the splash form instead of the box
         if (this.alertType != 9 && this.alertType != 11 && this.alertType != 8 && this.alertType != 15 && this.alertType != 16 && this.alertType != 17) {
            // boxX is recomputed on each paint from the current canvas width, but boxWidth keeps
            // its constructor value.
            this.boxX = (CanvasHolder.getInstance().getWidth() - this.boxWidth) / 2;
            this.textY = 22;
            g.setColor(0);
            // The border sits one pixel outside the white fill and four pixels above it, framing
            // the title strip as well.
            g.drawRect(this.boxX - 1, this.textY - 4, this.boxWidth + 1, this.boxHeight + 5);
            g.setColor(16777215);
            g.fillRect(this.boxX, this.textY, this.boxWidth, this.boxHeight);
            g.setFont(AppController.getInstance().getBoldFont());
            g.setColor(0);
            // The title strip's width comes from the calendar form's boxWidth, not from this
            // instance's.
            AppController.getInstance()
               .drawHighlightRect(
                  g,
                  this.boxX,
                  this.textY - 3,
                  AppController.getInstance().getCalendarForm().boxWidth,
                  g.getFont().getHeight() + 2
               );
            AppController.getInstance();
            g.setColor(15396341);
            // Centres the title, e.g. boxX 12, boxWidth 216 and a 40-pixel title give x = 12 +
            // (216-40)/2 = 100.
            TextUtil.drawText(
               this.title, this.boxX + (this.boxWidth - g.getFont().stringWidth(this.title)) / 2, this.textY - 2, g
            );
            g.setFont(AppController.getInstance().getPlainFont());
            g.setColor(0);
            // Moves the cursor below the title before the body is drawn in the plain font.
            this.textY += g.getFont().getHeight();
         }

         switch (this.alertType) {
            // The message is split on "%" into seven fields: a name, a value with a bracketed
            // second value, a wrapped text line, then the "4's", "6's" and "SR" values.
            case 1:
               Record parts2 = TextUtil.splitTrimmed(this.message, "%", false);
               g.setFont(AppController.getInstance().getPlainFont());
               g.setColor(0);
               // Names longer than 7 characters are cut, e.g. "Abcdefghij" is drawn as "Abcdefg".
               if (parts2.get(0).toString().length() <= 7) {
                  TextUtil.drawText(parts2.get(0).toString(), this.boxX + 2, this.textY, g);
               } else {
                  TextUtil.drawText(parts2.get(0).toString().substring(0, 7), this.boxX + 2, this.textY, g);
               }

               // Second column x is boxX + 6*charWidth - 10, e.g. 12 + 144 - 10 = 146 with the
               // sizes from the constructor example.
               TextUtil.drawText(new StringBuffer().append(parts2.get(1).toString()).append(" (").append(parts2.get(2).toString()).append(")").toString(), this.boxX + this.charWidth * 6 - 10, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               // This line wraps at the full box width, unlike the inset widths used by the other
               // types.
               String[] wrapped2 = TextUtil.wrapText(parts2.get(3).toString(), AppController.getInstance().getPlainFont(), this.boxWidth);

               for (int i = 0; i < wrapped2.length; i++) {
                  TextUtil.drawText(wrapped2[i], this.boxX + 1, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }

               TextUtil.drawText(new StringBuffer().append("4's: ").append(parts2.get(4).toString()).toString(), this.boxX + 5, this.textY, g);
               // The "6's" column starts half a box to the right, e.g. 12 + 108 + 5 = 125.
               TextUtil.drawText(new StringBuffer().append("6's: ").append(parts2.get(5).toString()).toString(), this.boxX + this.boxWidth / 2 + 5, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               TextUtil.drawText(new StringBuffer().append("SR: ").append(parts2.get(6).toString()).toString(), this.boxX + 5, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               break;
            // Same header and counts as type 1 but with six fields and no wrapped text line; the
            // font comes from the framed branch above.
            case 2:
               Record parts = TextUtil.splitTrimmed(this.message, "%", false);
               if (parts.get(0).toString().length() <= 7) {
                  TextUtil.drawText(parts.get(0).toString(), this.boxX + 2, this.textY, g);
               } else {
                  TextUtil.drawText(parts.get(0).toString().substring(0, 7), this.boxX + 2, this.textY, g);
               }

               TextUtil.drawText(new StringBuffer().append(parts.get(1).toString()).append(" (").append(parts.get(2).toString()).append(")").toString(), this.boxX + this.charWidth * 6 - 10, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               TextUtil.drawText(new StringBuffer().append("4's: ").append(parts.get(3).toString()).toString(), this.boxX + 5, this.textY, g);
               TextUtil.drawText(new StringBuffer().append("6's: ").append(parts.get(4).toString()).toString(), this.boxX + this.boxWidth / 2 + 5, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               TextUtil.drawText(new StringBuffer().append("SR: ").append(parts.get(5).toString()).toString(), this.boxX + 5, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               break;
            case 3:
               Record parts3 = TextUtil.splitTrimmed(this.message, "%", false);
               if (parts3.get(0).toString().length() <= 7) {
                  TextUtil.drawText(parts3.get(0).toString(), this.boxX + 2, this.textY, g);
               } else {
                  TextUtil.drawText(parts3.get(0).toString().substring(0, 7), this.boxX + 2, this.textY, g);
               }

               TextUtil.drawText(new StringBuffer().append(parts3.get(1).toString()).append(" (").append(parts3.get(2).toString()).append(")").toString(), this.boxX + this.charWidth * 6 - 10, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               TextUtil.drawText(new StringBuffer().append("4's: ").append(parts3.get(3).toString()).toString(), this.boxX + 5, this.textY, g);
               TextUtil.drawText(new StringBuffer().append("6's: ").append(parts3.get(4).toString()).toString(), this.boxX + this.boxWidth / 2 + 5, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               TextUtil.drawText(new StringBuffer().append("SR: ").append(parts3.get(5).toString()).toString(), this.boxX + 5, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               break;
            case 4:
               Record parts4 = TextUtil.splitTrimmed(this.message, "%", false);
               if (parts4.get(0).toString().length() <= 7) {
                  TextUtil.drawText(parts4.get(0).toString(), this.boxX + 2, this.textY, g);
               } else {
                  TextUtil.drawText(parts4.get(0).toString().substring(0, 7), this.boxX + 2, this.textY, g);
               }

               TextUtil.drawText(new StringBuffer().append(parts4.get(1).toString()).append(" (").append(parts4.get(2).toString()).append(")").toString(), this.boxX + this.charWidth * 6 - 10, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               TextUtil.drawText(new StringBuffer().append("4's: ").append(parts4.get(3).toString()).toString(), this.boxX + 5, this.textY, g);
               TextUtil.drawText(new StringBuffer().append("6's: ").append(parts4.get(4).toString()).toString(), this.boxX + this.boxWidth / 2 + 5, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               TextUtil.drawText(new StringBuffer().append("SR: ").append(parts4.get(5).toString()).toString(), this.boxX + 5, this.textY, g);
               this.textY = this.textY + this.lineHeight;
               break;
            // Plain wrapped message at width boxWidth-8 with a 5-pixel left inset, leaving 3
            // pixels clear on the right.
            case 5:
            case 22:
            case 26:
            case 28:
               String[] wrapped5 = TextUtil.wrapText(this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 8);

               for (int i = 0; i < wrapped5.length; i++) {
                  TextUtil.drawText(wrapped5[i], this.boxX + 5, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            case 6:
               String[] wrapped6 = TextUtil.wrapText(this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 8);

               for (int i = 0; i < wrapped6.length; i++) {
                  TextUtil.drawText(wrapped6[i], this.boxX + 5, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            case 7:
               // Stores the error code as decimal text in string-table slot 5 on every repaint,
               // before drawing the wrapped message.
               AppController.getInstance().stringTable.setValue(Integer.toString(this.errorCode), 5);
               String[] wrapped7 = TextUtil.wrapText(this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 4);

               for (int i = 0; i < wrapped7.length; i++) {
                  TextUtil.drawText(wrapped7[i], this.boxX + 2, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            case 8:
            case 15:
            case 16:
            case 17:
               // Type 8 writes with mode 1 and types 15 to 17 with mode 2, each keyed by the
               // current match id and the error code's decimal bytes.
               if (this.alertType == 8) {
                  AppController.getInstance().getMatchListForm().writeAd(Integer.toString(this.errorCode).getBytes(), CurrentMatchesScreen.matchId, 1);
               } else if (this.alertType == 15 || this.alertType == 16 || this.alertType == 17) {
                  AppController.getInstance().getMatchListForm().writeAd(Integer.toString(this.errorCode).getBytes(), CurrentMatchesScreen.matchId, 2);
               } else if (this.alertType == 7) {
                  AppController.getInstance().getMatchListForm().writeAd(Integer.toString(this.errorCode).getBytes(), CurrentMatchesScreen.matchId, 3);
               }

               // Hand the alert over to the splash form and show it
               AppController.getInstance().getSplashForm().formType = AppController.getInstance().getCalendarForm().alertType;
               // The item arrays are those read by the last loadData, so they are null if no
               // record has been read yet.
               AppController.getInstance().getSplashForm().configure(this.title, this.message, this.itemCodes, this.itemLabels);
               // Switching the display to the splash form takes the screen away from the canvas;
               // no frame was drawn for these types.
               AppController.getInstance().display.setCurrent(AppController.getInstance().getSplashForm().buildForm());
               break;
            case 9:
            case 11:
               // Type 11 writes with mode 2 and type 9 with mode 1 before the same hand-over to
               // the splash form.
               if (this.alertType == 11) {
                  AppController.getInstance().getMatchListForm().writeAd(Integer.toString(this.errorCode).getBytes(), CurrentMatchesScreen.matchId, 2);
               } else {
                  AppController.getInstance().getMatchListForm().writeAd(Integer.toString(this.errorCode).getBytes(), CurrentMatchesScreen.matchId, 1);
               }

               // Hand the alert over to the splash form and show it
               AppController.getInstance().getSplashForm().formType = AppController.getInstance().getCalendarForm().alertType;
               AppController.getInstance().getSplashForm().configure(this.title, this.message, this.itemCodes, this.itemLabels);
               AppController.getInstance().display.setCurrent(AppController.getInstance().getSplashForm().buildForm());
               break;
            case 10:
               String[] wrapped10 = TextUtil.wrapText(
                  this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 4
               );
               // After the first wrap, wrapLines rejoins the lines and wraps them again, adding
               // separators around "%" segments.
               wrapped10 = this.wrapLines(wrapped10);

               for (int i = 0; i < wrapped10.length; i++) {
                  TextUtil.drawText(wrapped10[i].toString(), this.boxX + 2, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            case 12:
               // Wraps 7 pixels narrower with a 3-pixel inset; this is the Update/Cancel type
               // chosen in show.
               String[] wrapped12 = TextUtil.wrapText(this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 7);

               for (int i = 0; i < wrapped12.length; i++) {
                  TextUtil.drawText(wrapped12[i], this.boxX + 3, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            case 13:
               String[] wrapped13 = TextUtil.wrapText(this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 4);
               // Calls writeAd with mode 3 on every repaint of this type, not only the first.
               AppController.getInstance().getMatchListForm().writeAd(Integer.toString(this.errorCode).getBytes(), CurrentMatchesScreen.matchId, 3);

               for (int i = 0; i < wrapped13.length; i++) {
                  TextUtil.drawText(wrapped13[i], this.boxX + 2, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            case 14:
               String[] wrapped = TextUtil.wrapText(this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 4);

               for (int i = 0; i < wrapped.length; i++) {
                  TextUtil.drawText(wrapped[i], this.boxX + 2, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            case 18:
            case 19:
            case 20:
            case 21:
               // Types 18 to 21 share the two-pass wrap used by type 10.
               String[] wrapped18 = TextUtil.wrapText(
                  this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 4
               );
               wrapped18 = this.wrapLines(wrapped18);

               for (int i = 0; i < wrapped18.length; i++) {
                  TextUtil.drawText(wrapped18[i], this.boxX + 2, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            case 23:
               // Sets the global force-refresh flag each time this type is painted.
               AppController.forceRefresh = true;
               String[] wrapped23 = TextUtil.wrapText(this.message, AppController.getInstance().getPlainFont(), this.boxWidth - 8);

               for (int i = 0; i < wrapped23.length; i++) {
                  TextUtil.drawText(wrapped23[i], this.boxX + 5, this.textY, g);
                  this.textY = this.textY + this.lineHeight;
               }
               break;
            default:
               break;
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Joins wrapped lines into one string and wraps it again at boxWidth-4; a line with "%" gets ",
    * " after it and any other line a space before it, e.g. ["a%b", "c"] becomes "a%b,  c" and
    * ["x"] becomes " x".
    */
   private String[] wrapLines(String[] wrapped) {
      String data = "";

      for (int i = 0; i < wrapped.length; i++) {
         if (wrapped[i].indexOf("%") == -1) {
            data = new StringBuffer().append(data).append(" ").append(wrapped[i]).toString();
         } else {
            data = new StringBuffer().append(data).append(wrapped[i]).append(", ").toString();
         }
      }

      return TextUtil.wrapText(data, AppController.getInstance().getPlainFont(), this.boxWidth - 4);
   }

   /**
    * Reads one record from in; exceptions are printed, and fields read before the failure keep
    * their new values.
    */
   public final void loadData(InputStream in) {
      try {
         // The stream is left unread unless a StatusScreen or ErrorScreen is current, state is 1,
         // the loading overlay shows a ResultsScreen, or cached data is flagged.
         if (!(AppController.getInstance().canvas.getCurrentScreen() instanceof StatusScreen)
            && !(AppController.getInstance().canvas.getCurrentScreen() instanceof ErrorScreen)
            && AppController.getInstance().state != 1
            && !(AppController.getInstance().getLoadingOverlay().getCurrent() instanceof ResultsScreen)
            && !AppController.getInstance().hasCachedData) {
            return;
         }

         // Clears the cached-data flag so a later call returns early unless another condition
         // above holds.
         AppController.getInstance().hasCachedData = false;
         AppController.getInstance().getLoadingOverlay().clearState();
         // When the overlay shows results, the overlay is cleared and the app is marked
         // disconnected.
         if (AppController.getInstance().getLoadingOverlay().getCurrent() instanceof ResultsScreen) {
            AppController.getInstance().getLoadingOverlay().clearState();
            AppController.getInstance().isConnected = false;
         }

         // Record layout: an int kind; if non-zero, then type, code, title, message, an item count
         // and that many (int, string) pairs, read in exactly that order.
         StreamReader reader = new StreamReader();
         int streamType = reader.readInt(in);
         if (streamType != 0) {
            this.alertType = reader.readInt(in);
            this.errorCode = reader.readInt(in);
            this.title = reader.readString(in);
            this.message = reader.readString(in);
            int numItems = reader.readInt(in);
            // A count of zero or less yields empty arrays, so after this branch the item arrays
            // are never null.
            if (numItems > 0) {
               this.itemCodes = new int[numItems];
               this.itemLabels = new String[numItems];

               for (int ii = 0; ii < numItems; ii++) {
                  this.itemCodes[ii] = reader.readInt(in);
                  this.itemLabels[ii] = reader.readString(in);
               }
            } else {
               this.itemCodes = new int[0];
               this.itemLabels = new String[0];
            }

            // These types are drawn in the box on the canvas, so the canvas is made current before
            // show repaints it.
            if (this.alertType == 14 || this.alertType == 10 || this.alertType == 18 || this.alertType == 21 || this.alertType == 19 || this.alertType == 20) {
               AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
            }

            this.show(this.alertType, this.title, this.message, true);
         } else {
            // Kind 0 carries a target type and two strings; target 22 adds one more string for the
            // canvas status text.
            int nextTarget = reader.readInt(in);
            String data = reader.readString(in);
            String indicator = reader.readString(in);
            if (nextTarget == 22) {
               AppController.getInstance().canvas.statusText = reader.readString(in);
            }
            // Target 0 clears the root screen and shows a type-5 "Data not available." message on
            // the calendar form.
            if (nextTarget == 0) {
               if (AppController.rootScreen != null) {
                  AppController.rootScreen = null;
               }

               AppController.getInstance().getCalendarForm().show(5, "Error", "Data not available.", true);
               return;
            }

            // Any other target is shown on the calendar form with the two strings as title and
            // body.
            AppController.getInstance().getCalendarForm().show(nextTarget, data, indicator, true);
         }
      } catch (Exception e1) {
         Exception e = e1;
         e1.printStackTrace();
      }
   }

   /**
    * Keeps the loader so that clearState can stop it later.
    */
   public final void setLoader(ConnectionThread loader) {
      this.listener = loader;
   }

   /**
    * Clears the loader's m_bRunning flag and drops the reference; when no loader is held, nothing
    * happens.
    */
   public final void clearState() {
      if (this.listener != null) {
         this.listener.m_bRunning = false;
         this.listener = null;
      }
   }
}
