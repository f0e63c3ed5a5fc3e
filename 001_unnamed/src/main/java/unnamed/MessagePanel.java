/*
 * Shows a popup message box on the main canvas and draws its contents on each paint. readStream
 * decodes a message from an input stream, either as plain text or with a list of selectable items,
 * fills the shared fields and then calls show. show picks the soft keys, may load an ad image and,
 * for types 1 to 4, plays sound, vibration and backlight alerts. drawContent redraws the box from
 * those fields, and messageType decides the layout. handleKey moves and marks the item selection
 * that drawContent highlights, and onResponse and onDone keep and stop a request thread.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.rennevan.autumn.main.AppContext;

// Panel shown for displaying a message
public final class MessagePanel implements AdLoadListener
{
    //>>> Constants
    private final int HORIZONTAL_MARGIN = 5;
    /**
     * Added to the y position of text rows in the score and plain-text layouts, so those rows sit
     * one pixel lower than the list layouts, which draw at boxY itself.
     */
    private final int VERTICAL_OFFSET = 1;
    /**
     * Gap added below the header image and again below the popup border when drawContent places
     * the box and its body.
     */
    private final int VERTICAL_MARGIN = 5;
    //<<< Constants


    //>>> Variables
    private int boxWidth = 0;
    /**
     * Box height, set to eight tenths of the screen height minus 15 pixels, both here and in
     * drawContent.
     */
    private int boxHeight = 0;
    /**
     * Left edge of the box, chosen so the box is centred horizontally on the screen.
     */
    private int boxX = 0;
    /**
     * Top of the box, but drawContent also moves it down as a drawing cursor, one row at a time,
     * so it is recomputed at the start of every paint.
     */
    private int boxY = 0;
    /**
     * Number read only in the item-list form of the stream; drawContent writes it as decimal text
     * to the record store or to prefs, depending on the type.
     */
    private int value = 0;
    private String title = "";
    private int index = 0;
    private String message = "";
    /**
     * Request thread saved by onResponse; onDone stops it and sets this back to null.
     */
    private ServerRequestThread owner = null;

    /**
     * Stays -1 until a message is shown; it selects the soft keys in show, the layout in
     * drawContent and whether handleKey reacts.
     */
    public int messageType = -1;
    /**
     * Count read from the stream; the item loops in drawContent and handleKey are bounded by it,
     * not by items.size().
     */
    private int itemCount = 0;
    /**
     * Stays null for plain messages; readStream creates it when it adds the first item.
     */
    private Vector items = null;
    /**
     * Scratch reference, reused by readStream while decoding and by drawContent while drawing each
     * row.
     */
    private AdMeta currentItem = null;
    /**
     * Index of the highlighted row; handleKey keeps it between 0 and itemCount - 1, and readStream
     * resets it to 0.
     */
    private int selectedItem = 0;
    /**
     * Height of one text row in pixels, e.g. a small font 12 pixels high gives rows 15 pixels
     * apart.
     */
    private int lineHeight = 0;
    /**
     * One tenth of the screen width; the score layouts place their three columns at 0, 3 and 6 of
     * these units from the box edge.
     */
    private int columnWidth = 0;
    /**
     * Set from value when a message of type 8 or 9 is drawn.
     */
    public int selectedValue = 0;
    /**
     * Set from value when a message of type 11, 15, 16 or 17 is drawn.
     */
    public int lastValue = 0;

    // Sound player
    private Player player = null;

    // The image
    private Image image = null;
    //<<< Variables----------
    // Get box width
    public final int getBoxWidth() {
        // Returns the width from the constructor or from the latest drawContent call, whichever
        // ran last.
        return boxWidth;
    }




    /**
     * Works out the first box geometry from the current screen and header sizes; drawContent later
     * redoes this and adds VERTICAL_MARGIN to boxY.
     */
    public MessagePanel()
    {
        // Set box dimentions
        boxWidth = DisplayManager.getInstance().getWidth() / 10 * 9;
        // E.g. on a 240x320 screen: boxWidth = 240/10*9 = 216, boxHeight = (32 << 3) - 15 = 241,
        // and boxX = (240 - 216)/2 = 12.
        boxHeight = (DisplayManager.getInstance().getHeight() / 10 << 3) - 15;
        boxX = (DisplayManager.getInstance().getWidth() - boxWidth) / 2;
        // The box starts just below the header image, so it never covers the header.
        boxY = AppContext.getInstance().getImageCache().getHeaderImage().getHeight();

        // Get height of a font row
        lineHeight = AppContext.getInstance().getSmallFont().getCharHeight() + 3;

        // Get the width of a column
        columnWidth = DisplayManager.getInstance().getWidth() / 10;
    }
    /**
     * Stores the type, title and text, then sets the soft keys, the ad image, a repaint request
     * and the alerts, in that order; the item flag is not read in this body.
     */
    public final void show(int messageIndex, String messageTitle, String text, boolean item)
    {
        // Set variables
        messageType = messageIndex;
        title = messageTitle;
        message = text;
        // Shown before its keys are set, so that a paint of the screen under it no longer puts the screen's keys back
        AppContext.getInstance().mainCanvas.popupVisible = true;

        // Set the commands for the message type
        if (messageType == 9
          || messageType == 11
          || messageType == 8
          || messageType == 15
          || messageType == 16
          || messageType == 17
          )
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().replyCommand, AppContext.getInstance().cancelCommand, false);
        else if(AppContext.getInstance().isLoggedIn || messageType == 26)
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().yesCommand, AppContext.getInstance().noCommand, false);
        else if(messageType == 12)
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().updateCommand, AppContext.getInstance().cancelCommand, false);
        else if(messageType == 22)
        {
            // This branch and all the ones after it are reached only when isLoggedIn is false,
            // because the test above gives yes/no keys to every logged-in type outside the first
            // group; type 22 also turns on the static isSoundOn.
            AppContext.isSoundOn = true;
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().goToCommand, AppContext.getInstance().cancelCommand, false);
        }
        else if(messageType == 25)
        	AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().yesCommand, AppContext.getInstance().noCommand, false);
        else if(messageType == 27)
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().restoreCommand, AppContext.getInstance().cancelCommand, false);
        else if(messageType == 28)
        {
            // Type 28 shows no soft keys at all, so the user has no key that closes it from here.
            AppContext.getInstance().mainCanvas.setCommands(null, null, false);
        }
        else
            AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().okCommand, false);


        // Load ad image only for scoring messages
        image = null;
        // The image was reset to null just above, so an ad from an earlier message never carries
        // over; only types 1 to 4 and 25 try to load an alert ad.
        if((messageType == 1) || (messageType == 2) || (messageType == 3) || (messageType == 4) || (messageType == 25))
        {
            // Any failure, such as missing ad data or bytes that do not decode as an image, is
            // swallowed and image stays null; drawContent then falls back to a built-in image.
            try
            {
                // Load ad data
                AdData adData = AdManager.getInstance().getAlertAd();
                // The ad bytes are decoded starting at offset 0 and for their full length.
                if (adData != null)
                    image = Image.createImage(adData.getData(), 0, adData.getData().length);
            }
            catch (Exception ex)
            {}
        }

        // Indicate what needs to be repainted
        AppContext.getInstance().mainCanvas.refresh();



        // Check if sound is enabled
        if ((messageType == 1) || (messageType == 2) || (messageType == 3) || (messageType == 4))
        {
            // Get values
            String sound = AppContext.getInstance().prefs.getValue(21);
            // Preference slots 21, 22 and 23 feed sound, vibration and flash; each alert runs only
            // when its slot holds exactly "1".
            String vibration = AppContext.getInstance().prefs.getValue(22);
            String flash =AppContext.getInstance().prefs.getValue(23);

            // The sound, vibration and flash checks are separate, so any mix of the three can fire
            // for one message.
            if (sound.equals("1"))
            {
                try
                {
                    // Play sound
                    player = Manager.createPlayer(getClass().getResourceAsStream(AppContext.getInstance().pathSeparator + "Out_01_cut.wav"), "audio/x-wav");
                    // The player is kept in a field; if building it from the bundled WAV resource
                    // or starting it throws, the platform INFO alert sound plays instead.
                    player.start();
                }
                catch (Exception ex)
                {
                    // Play alternate sound
                    AlertType.INFO.playSound(AppContext.getInstance().display );
                }
            }
            // Vibrates for 800 milliseconds.
            if (vibration.equals("1"))
                AppContext.getInstance().display .vibrate(800);
            // Flashes the backlight for 3000 milliseconds.
            if (flash.equals("1"))
                AppContext.getInstance().display .flashBacklight(3000);
        }
    }


    /**
     * Redraws the whole popup: frame, fill, border strip, centred title, then a body chosen by
     * messageType, and for types 1 to 4 an image. Some types also write value to the record store
     * or prefs, and they do this on every repaint, not once.
     */
    public final void drawContent(Graphics g)
    {
        // Set box dimentions
        boxWidth = DisplayManager.getInstance().getWidth() / 10 * 9;
        boxHeight = ((DisplayManager.getInstance().getHeight() / 10) << 3) - 15;
        boxX = (DisplayManager.getInstance().getWidth() - boxWidth) / 2;
        // E.g. a header 30 pixels high gives boxY = 35 here; the body then starts below the border
        // strip.
        boxY = AppContext.getInstance().getImageCache().getHeaderImage().getHeight() + VERTICAL_MARGIN;
    	// Draw background
        g.setColor(0x000000);
        // The outline starts one pixel to the left of the box and four pixels above it, so it also
        // encloses the border strip drawn at boxY - 3.
        g.drawRect(boxX-1, boxY-4, boxWidth+1, boxHeight+5);
    	
        // Dark red fill under the box body.
        g.setColor(0x460101);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);

    	
        // Anchor 0 is treated as top-left, so the border strip's corner lands at (boxX, boxY - 3).
        g.drawImage(AppContext.getInstance().getImageCache().getPopupBorder(), boxX, (boxY - 3), 0);

        // Align title
        (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(0);
        // The title is centred in both directions, e.g. boxWidth 216 and a title 100 pixels wide
        // put its left edge at boxX + 58; vertically it is centred in the border strip's height.
        TextUtil.drawText(title, boxX + (boxWidth - BitmapFont.current.stringWidth(title)) / 2, boxY -2+(AppContext.getInstance().getImageCache().getPopupBorder().getHeight() - BitmapFont.current.getCharHeight()) / 2, g);

        // Move down
        boxY = boxY + AppContext.getInstance().getImageCache().getPopupBorder().getHeight() + VERTICAL_MARGIN;

        // Switch
        AdSource list = null;
        // From here on boxY is the y of the next row and moves down after each one, so anything
        // drawn after the switch starts below the body.
        switch(messageType)
        {
        // Expects at least seven "%"-separated fields: 0 and "1 (2)" on the first row, 3 alone on
        // the second, and 4, 5 and 6 after labels on the third.
        case 1:
            // Split data
            list = TextUtil.split(message, "%", false);

            // Align strings
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            // With columnWidth 24, the three columns start 5, 72 and 144 pixels from boxX.
            TextUtil.drawText(list.get(0).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText(list.get(1).toString() + " (" + list.get(2).toString() + ")", boxX + (columnWidth * 6), boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;
            TextUtil.drawText(list.get(3).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;
            TextUtil.drawText("4's: " + list.get(4).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText("6's: " + list.get(5).toString(), boxX + (columnWidth * 3), boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText("SR: " + list.get(6).toString(), boxX + (columnWidth * 6), boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;

            // Link image
            if (image == null)
            {
                // Used only when no ad image loaded: a title starting with "Retir" picks the Out
                // image, and any other title picks the Attention image.
                if (title.startsWith("Retir"))
                    image = AppContext.getInstance().getImageCache().getOut();
                else
                {
                    image = AppContext.getInstance().getImageCache().getAttention();
                }
            }
            break;
        // This case does not pick a font; it sets row 1 on whatever font is current, which after
        // the title is the title font. It expects six fields, with no separate second row as in
        // case 1.
        case 2:
            // Align strings with the current font
            BitmapFont.current.setRow(1);

            // Split data
            list = TextUtil.split(message, "%", false);
            TextUtil.drawText(list.get(0).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText(list.get(1).toString() + " (" + list.get(2).toString() + ")", boxX + (columnWidth * 6), boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;
            TextUtil.drawText("4's: " + list.get(3).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText("6's: " + list.get(4).toString(), boxX + (columnWidth * 3), boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText("SR: " + list.get(5).toString(), boxX + (columnWidth * 6), boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;

            // Link image
            if (image == null)
            {
                image = AppContext.getInstance().getImageCache().getSix();
            }
            break;
        // Same six-field layout as case 2; the fallback image is the Congratulations image.
        case 3:
            // Split data
            list = TextUtil.split(message, "%", false);

            // Align strings with the current font
            BitmapFont.current.setRow(1);
            TextUtil.drawText(list.get(0).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText(list.get(1).toString() + " (" + list.get(2).toString() + ")", boxX + (columnWidth * 6), boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;
            TextUtil.drawText("4's: " + list.get(3).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText("6's: " + list.get(4).toString(), boxX + (columnWidth * 3), boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText("SR: " + list.get(5).toString(), boxX + (columnWidth * 6), boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;

            // Link image
            if (image == null)
            {
                image = AppContext.getInstance().getImageCache().getCongratulations();
            }
            break;
        // Same six-field layout as case 2; the fallback image is the Four image.
        case 4:
            // Split data
            list = TextUtil.split(message, "%", false);

            // Align strings with the current font
            BitmapFont.current.setRow(1);
            TextUtil.drawText(list.get(0).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText(list.get(1).toString() + " (" + list.get(2).toString() + ")", boxX + (columnWidth * 6), boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;
            TextUtil.drawText("4's: " + list.get(3).toString(), boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText("6's: " + list.get(4).toString(), boxX + (columnWidth * 3), boxY + VERTICAL_OFFSET, g);
            TextUtil.drawText("SR: " + list.get(5).toString(), boxX + (columnWidth * 6), boxY + VERTICAL_OFFSET, g);
            boxY+=lineHeight;

            // Link image
            if (image == null)
            {
                image = AppContext.getInstance().getImageCache().getFour();
            }
            break;
        // Type 23 turns on the static isTouchEnabled and then falls through to the shared text
        // layout below.
        case 23:
            AppContext.isTouchEnabled = true;
        case 5:
        case 22:
        case 25:
        case 28:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            // Text wraps to boxWidth - 8 pixels, e.g. 208 on a 216-pixel box; the image set after
            // the loop is painted only for types 1 to 4, not for these types.
            String[] lines = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - (HORIZONTAL_MARGIN + 3));
            for (int i = 0; i < lines.length; i++)
            {
                // Wrapped lines start at the same x, one row apart.
                TextUtil.drawText(lines[i], boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
                boxY+=lineHeight;
            }

            // Link image
            if ((image == null) && (messageType != 22))
                image = AppContext.getInstance().getImageCache().getOut();
            break;
        // Types 6 and 26 use the same wrapped-text layout but set no image.
        case 6:
        case 26:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            lines = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - (HORIZONTAL_MARGIN + 3));
            for (int i = 0; i < lines.length; i++)
            {
                TextUtil.drawText(lines[i], boxX + HORIZONTAL_MARGIN, boxY + VERTICAL_OFFSET, g);
                boxY+=lineHeight;
            }
            break;
        // Wraps the text and then writes value to the record store by type: 8 to slot 1 and
        // selectedValue, 7 to slot 3, and 15 to 17 to slot 2 and lastValue. After that it draws
        // the item list and stores value in prefs slot 6.
        case 7:
        case 8:
        case 15:
        case 16:
        case 17:
          // Align text
          (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
          String[] fieldneedFromServer = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 4);
         
          // Save the value to the record store
          if(messageType==8)
          {
        	  selectedValue=value;
        	  AppContext.getInstance().getRecordStoreHelper().send(Integer.toString(value).getBytes(), RecordKeys.keyWord, 1);
          }
          else if(messageType!=15
         		 &&messageType!=16
         		 &&messageType!=17)
          {
        	  if(messageType==7)
        		  AppContext.getInstance().getRecordStoreHelper().send(Integer.toString(value).getBytes(), RecordKeys.keyWord, 3);
          }
          else
          {
        	  lastValue=value;
        	  AppContext.getInstance().getRecordStoreHelper().send(Integer.toString(value).getBytes(), RecordKeys.keyWord, 2);
          }
          
            // Message lines here start at boxX + 2 and use no VERTICAL_OFFSET.
            for (int i=0; i<fieldneedFromServer.length; i++)
            {
                TextUtil.drawText(fieldneedFromServer[i], boxX + 2, boxY, g);
                boxY+=lineHeight;
            }

            // Leave some space
            boxY += 2;

            // Display items
            for (int i=0; i<itemCount; i++)
            {
                // Get item
                currentItem = (AdMeta)items.elementAt(i);

                // Check if current
                if (i == selectedItem)
                    (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
                else
                    (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);

                // Check if visible
                if (currentItem.visible)
                {
                    // The clip is a window 12 pixels wide; a marked item draws the checkbox image
                    // at the window, so the image's first 12 pixels show.
                    g.setClip(boxX + HORIZONTAL_MARGIN, boxY, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), boxX + HORIZONTAL_MARGIN, boxY, 0);
                    // Restores a full-canvas clip so later drawing is not cut to the checkbox
                    // window.
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
                }
                else
                {
                    // An unmarked item draws the same image 12 pixels further left, so the window
                    // shows the image's next 12-pixel slice.
                    g.setClip(boxX + HORIZONTAL_MARGIN, boxY, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), boxX - 12 + HORIZONTAL_MARGIN, boxY, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
                }

                // Show text
                TextUtil.drawText(currentItem.value, boxX + HORIZONTAL_MARGIN + AppContext.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, boxY, g);
                boxY += lineHeight;
            }

            // Save value
            AppContext.getInstance().prefs.setValue(Integer.toString(value), 6);
            // Every type in this group writes value to prefs slot 6, on each repaint.
            break;
        // Same list layout as type 8: it copies value to selectedValue and writes it to record
        // slot 1, but it does not touch prefs.
        case 9:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            fieldneedFromServer = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 4);
            selectedValue=value;
            AppContext.getInstance().getRecordStoreHelper().send(Integer.toString(value).getBytes(), RecordKeys.keyWord, 1);
            for (int i=0; i<fieldneedFromServer.length; i++)
            {
                TextUtil.drawText(fieldneedFromServer[i], boxX + 2, boxY, g);
                boxY+=lineHeight;
            }

            // Leave some space
            boxY += 2;

            // Display items
            for (int i=0; i<itemCount; i++)
            {
                // Get item
                currentItem = (AdMeta)items.elementAt(i);

                // Check if current
                if (i == selectedItem)
                    (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
                else
                    (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);

                // Check if visible
                if (currentItem.visible)
                {
                    g.setClip(boxX + HORIZONTAL_MARGIN, boxY, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), boxX + HORIZONTAL_MARGIN, boxY, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
                }
                else
                {
                    g.setClip(boxX + HORIZONTAL_MARGIN, boxY, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), boxX - 12 + HORIZONTAL_MARGIN, boxY, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
                }

                // Show text
                TextUtil.drawText(currentItem.value, boxX + HORIZONTAL_MARGIN + AppContext.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, boxY, g);
                boxY += lineHeight;
            }
            break;
        // Plain text wrapped to boxWidth - 10, with no list and no stored value.
        case 10:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            lines = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 10);

            for (int i=0; i<lines.length; i++)
            {
                TextUtil.drawText(lines[i].toString(), boxX + 2, boxY, g);
                boxY+=lineHeight;
            }
            break;
        // List layout that copies value to lastValue and writes it to record slot 2, with no prefs
        // write.
        case 11:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            fieldneedFromServer = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 4);
            lastValue=value;
            AppContext.getInstance().getRecordStoreHelper().send(Integer.toString(value).getBytes(), RecordKeys.keyWord, 2);
            
            for (int i=0; i<fieldneedFromServer.length; i++)
            {
                TextUtil.drawText(fieldneedFromServer[i], boxX + 2, boxY, g);
                boxY+=lineHeight;
            }

            // Leave some space
            boxY += 2;

            // Display items
            for (int i=0; i<itemCount; i++)
            {
                // Get item
                currentItem = (AdMeta)items.elementAt(i);

                // Check if current
                if (i == selectedItem)
                    (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
                else
                    (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);

                // Check if visible
                if (currentItem.visible)
                {
                    g.setClip(boxX + HORIZONTAL_MARGIN, boxY, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), boxX + HORIZONTAL_MARGIN, boxY, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
                }
                else
                {
                    g.setClip(boxX + HORIZONTAL_MARGIN, boxY, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), boxX - 12 + HORIZONTAL_MARGIN, boxY, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
                }

                // Show text
                TextUtil.drawText(currentItem.value, boxX + HORIZONTAL_MARGIN + AppContext.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, boxY, g);
                boxY += lineHeight;
            }
            break;
        // Plain text wrapped to boxWidth - 7 and drawn at boxX + 3.
        case 12:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            fieldneedFromServer = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 7);

            for (int i=0; i<fieldneedFromServer.length; i++)
            {
                TextUtil.drawText(fieldneedFromServer[i], boxX + 3, boxY, g);
                boxY+=lineHeight;
            }
            break;
        // Plain text; value is written to record slot 3 on each repaint.
        case 13:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            fieldneedFromServer = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 4);
           
            // Save the value to the record store
            AppContext.getInstance().getRecordStoreHelper().send(Integer.toString(value).getBytes(), RecordKeys.keyWord, 3);
            for (int i=0; i<fieldneedFromServer.length; i++)
            {
                TextUtil.drawText(fieldneedFromServer[i], boxX + 2, boxY, g);
                boxY+=lineHeight;
            }
            break;
        // Plain text only, with no stored value.
        case 14:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            fieldneedFromServer = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 4);

            for (int i=0; i<fieldneedFromServer.length; i++)
            {
                TextUtil.drawText(fieldneedFromServer[i], boxX + 2, boxY, g);
                boxY+=lineHeight;
            }
            break;
        // Types 18 to 21 share the plain-text layout, with no stored value.
        case 18:
        case 19:
        case 20:
        case 21:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            fieldneedFromServer = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 4);

            for (int i=0; i<fieldneedFromServer.length; i++)
            {
                TextUtil.drawText(fieldneedFromServer[i], boxX + 2, boxY, g);
                boxY+=lineHeight;
            }
            break;
        // Draws the same item list as the other list types, but stores nothing.
        case 27:
            // Align text
            (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);
            fieldneedFromServer = TextUtil.wrapText(message,  AppContext.getInstance().getSmallFont(), boxWidth - 4);

            for (int i=0; i<fieldneedFromServer.length; i++)
            {
                TextUtil.drawText(fieldneedFromServer[i], boxX + 2, boxY, g);
                boxY+=lineHeight;
            }

            // Leave some space
            boxY += 2;

            // Display items
            for (int i=0; i<itemCount; i++)
            {
                // Get item
                currentItem = (AdMeta)items.elementAt(i);

                // Check if current
                if (i == selectedItem)
                    (BitmapFont.current = AppContext.getInstance().getTitleFont()).setRow(1);
                else
                    (BitmapFont.current = AppContext.getInstance().getSmallFont()).setRow(1);

                // Check if visible
                if (currentItem.visible)
                {
                    g.setClip(boxX + HORIZONTAL_MARGIN, boxY, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), boxX + HORIZONTAL_MARGIN, boxY, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
                }
                else
                {
                    g.setClip(boxX + HORIZONTAL_MARGIN, boxY, 12, AppContext.getInstance().getImageCache().getCheckBox().getHeight() + 2);
                    g.drawImage(AppContext.getInstance().getImageCache().getCheckBox(), boxX - 12 + HORIZONTAL_MARGIN, boxY, 0);
                    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
                }

                // Show text
                TextUtil.drawText(currentItem.value, boxX + HORIZONTAL_MARGIN + AppContext.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, boxY, g);
                boxY += lineHeight;
            }
            break;
        // Any other type draws only the frame, border and title.
        default:
            break;
        }

        // Display picture only for scoring messages
        if((messageType == 1) || (messageType == 2) || (messageType == 3) || (messageType == 4))
        {
            // If connected display image
            int imageY = boxY;
            // The image is painted only when isConnected is false; when it is true, the image is
            // skipped and the flag is set back to false, so the next paint shows it.
            if (!AppContext.getInstance().isConnected)
            {
                // Check for null
                if (image == null)
                {
                    // Load default icon
                    image = AppContext.getInstance().getImageCache().getOut();
                }
                
                // Display the image
                g.setClip(boxX+(boxWidth-image.getWidth())/2, imageY, boxWidth, (boxHeight - imageY - 1+AppContext.getInstance().getImageCache().getHeaderImage().getHeight()+1));
                // The image is centred in the space from imageY down to boxHeight plus the header
                // height, e.g. boxHeight 241, header 30, imageY 120 and an image 60 pixels high
                // give y = 120 + (151 - 60)/2 = 165.
                g.drawImage(image, boxX+(boxWidth-image.getWidth())/2, imageY+(((boxHeight - imageY+AppContext.getInstance().getImageCache().getHeaderImage().getHeight()) - image.getHeight()) / 2), 0);
                // Restores the full-canvas clip after the image.
                g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
            }
            else
            	AppContext.getInstance().isConnected = false;
        }
    }

    // Process received data
    public final void readStream(InputStream dataStream)
    {
        // Decodes one message and shows it, but only when the screen underneath is one of the five
        // listed types; otherwise the stream is left unread.
        try
        {	
            // Save pending screen if any
            BaseScreen previous = null;
            // If the alert screen holds a pending screen, that screen is shown again and becomes
            // the screen tested below; otherwise the current screen is tested.
            if (AppContext.getInstance().getAlertScreen().hasPending)
                previous = AppContext.getInstance().getAlertScreen().pendingScreen;
             
            if (previous != null)
            {
                // Remove alert screen
                AppContext.getInstance().getAlertScreen().dismiss();
               
                // Replace
                AppContext.getInstance().mainCanvas.showScreen(previous, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            }
            else
                previous = AppContext.getInstance().mainCanvas.getCurrentScreen();
            
            // Display alert only on these screens (the commentary polls for them as the live score does)
            if  ( (previous instanceof HomeScreen) || (previous instanceof MainMenu) || (previous instanceof ErrorScreen) || (previous instanceof CommentaryScreen) || (previous instanceof ScoreScreen) )
            {
                // Clear
                items = null;
                // The item state is cleared before decoding, so a plain message never shows the
                // list left over from an earlier one.
                itemCount = 0;
                selectedItem = 0;

                // Clear image cache
               AppContext.getInstance().getImageCache().clearCache();

                // Show alert
                AppContext.getInstance().getAlertScreen().dismiss();

                // Read parameters
                StreamCodec codec = new StreamCodec();

                // Read item type
                if (codec.readInt(dataStream) == 0)
                {
                    // Read type
                    messageType = codec.readInt(dataStream);
                    // Type 23 turns on isTouchEnabled here as well, before show runs.
                    if (messageType == 23)
                        AppContext.isTouchEnabled = true;

                    // Read text
                    title = codec.readString(dataStream);
                    // Plain form: flag 0, then type, title and message. The list form below also
                    // reads value, a count and then one int and one string per item.
                    message = codec.readString(dataStream);

                    // Show message
                    show(messageType, title, message, true);
                }
                else
                {
                    // Read item type
                    messageType = codec.readInt(dataStream);

                    // Read value
                    value = codec.readInt(dataStream);

                    // Read text
                    title = codec.readString(dataStream);
                    message = codec.readString(dataStream);

                    // Read item count
                    itemCount = codec.readInt(dataStream);
                    // A count of zero or less runs no iterations, so items stays null.
                    for (int i=0; i<itemCount; i++)
                    {
                        // Create meta data
                        currentItem = new AdMeta();

                        // Read data
                        currentItem.type = codec.readInt(dataStream);
                        // Only the first item starts marked, so exactly one checkbox shows as
                        // marked until handleKey changes it.
                        currentItem.value = codec.readString(dataStream);

                        // Save item
                        if (items == null)
                            items = new Vector();

                        // Check if 1st
                        if (i == 0)
                            currentItem.visible = true;

                        // Save
                        items.addElement(currentItem);
                    }

                    // Show message
                    show(messageType, title, message, true);
                }
            }
        }
        catch (Exception ex)
        {
            // Any read error ends decoding with only its stack trace printed; fields read before
            // the error keep their new values, and show is not called.
            Exception err = ex;
            ex.printStackTrace();
        }
    }

    // Called when a response has been produced
    public final void onResponse(ServerRequestThread thread)
    {
        // Save thread
        owner = thread;
    }

    // Get current selected ad object
    public final AdMeta getCurrentItem()
    {
        // Needs a list message to be loaded, because items is null after a plain message.
        return (AdMeta)items.elementAt(selectedItem);
    }

    // Handle key events
    public final void handleKey(int key)
    {
        // Only types 8, 9, 11, 15 and 27 react to keys; types 7, 16 and 17 draw a list that these
        // keys do not move.
        if ((messageType == 8) || (messageType == 15) || (messageType == 9) || (messageType == 11) || (messageType == 27))
        {
            // Check 
            switch (AppContext.getInstance().mainCanvas.getGameAction(key))
            {
            // UP stops at the first item.
            case Canvas.UP:
                if (selectedItem > 0)
                    selectedItem--;							//selected item-line currently selected by the user 
                break;
            // DOWN stops at itemCount - 1; with no items the test fails and selectedItem stays 0.
            case Canvas.DOWN:
                if (selectedItem < itemCount - 1)
                    selectedItem++;
                break;
            // FIRE marks only the highlighted item and unmarks the rest, e.g. three items with
            // selectedItem 2 give false, false, true.
            case Canvas.FIRE:
                // Mark only the selected item
                for (int i=0; i<itemCount; i++)
                {
                    // Get item
                    AdMeta current = (AdMeta)items.elementAt(i);

                    // Check if visible
                    if (i == selectedItem)
                    {
                        if (!current.visible)
                            current.visible = true;
                    }
                    else
                        current.visible = false;

                    // Puts the same object back at its index; the flag was already changed on that
                    // object.
                    items.setElementAt(current, i);
                }
                break;
            }
        }
    }

     
    /**
     * Asks the saved request thread to stop by clearing its running flag and drops the reference,
     * so a second call does nothing.
     */
    public final void onDone()
    {
        // Stop execution
        if (owner != null)
        {
            owner.running = false;
            owner = null;
        }
    }
}
