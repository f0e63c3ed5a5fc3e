/*
 * Shows a downloaded player's batting and bowling statistics on tiled rows and handles the back
 * and wagon-wheel soft keys. readStream parses the server reply into a PlayerProfile and sets
 * needsRedraw; render then paints all rows once, clears the flag and returns the canvas back
 * buffer on every call. The request task passed to onResponse is kept in loadTask, and its running
 * flag decides whether a finished parse switches the display to this screen; onDone and the error
 * paths stop it, and the back command drops it. Shared state lives on the AppContext singleton:
 * task queue, image cache, fonts, commands and the player screen reference.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

/////////////////////PLAYER PROFILE SCREEN
public final class PlayerProfileScreen extends BaseScreen implements AdLoadListener
{
    private int pendingCount;
    /**
     * Passed unchanged as the index argument of the wagon-wheel graph request.
     */
    public int menuIndex;
    /**
     * Task handed in through onResponse; readStream only switches to this screen while it is
     * non-null and running, so clearing it cancels the screen change.
     */
    public ServerRequestThread loadTask;
    /**
     * Stays null until readStream parses a successful reply; render and the wagon-wheel command
     * both dereference it, so neither may run before that.
     */
    private PlayerProfile profile;
    /**
     * Left edge of the content area, read once in the constructor; every text column in render is
     * measured from it.
     */
    private int startX;

    public PlayerProfileScreen()
    {  
        loadTask = null;
        profile = null;
        menuIndex = 0;
        pendingCount = 0;
        startX = getContentX();
    }

    protected final void handleCommand(final SoftKeyCommand command)
    {
        if(command == AppContext.getInstance().backCommand)
        {
            // Pending queued work is dropped before leaving so nothing queued for this screen runs
            // afterwards.
            if(AppContext.getInstance().taskQueue != null)
                AppContext.getInstance().taskQueue.clear();            
            // Returns to the live screen with a vertical offset equal to the header image height,
            // the same offset readStream uses.
            AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getLiveScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            loadTask = null;
            profile = null;
            // Drops the singleton's reference as well as this screen's task and profile, so a
            // reply arriving later fails the loadTask check in readStream and does not reopen the
            // screen.
            AppContext.getInstance().playerScreen = null;
            System.gc();
            Runtime.getRuntime().gc();
        } else  if(command == AppContext.getInstance().wagonWheelsCommand)
        {
        	// Uses the profile's country, so this command is only safe once a profile has been
        	// parsed.
        	NotificationHelper.requestWagonGraph(AppContext.getInstance().getLiveBallScreen(), ErrorScreen.matchId, menuIndex, profile.country);
        }else
            AppContext.getInstance().mainCanvas.handleCommand(command);
    }

    protected final void handleKey(final int i)
    { }

    protected final Image render(final Graphics graphics)
    {
        // Loop counter for the background tiles, later reused as the x position of each text
        // column.
        int j = 0;
        // Painting happens only once per parse; later calls skip straight to returning the back
        // buffer.
        if(needsRedraw)
        {
            graphics.setColor(0x460101);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            Image image = AppContext.getInstance().getImageCache().getBackground();
        	// Centers the background image, e.g. a 200-pixel image on a 240-pixel screen starts at
        	// x 20.
        	graphics.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, 0);
            Graphics graphics1 = graphics;
            Image tileImage = AppContext.getInstance().getImageCache().getLiveSmallBackground();
            BitmapFont smallFont = AppContext.getInstance().getSmallFont();
            BitmapFont titleFont = AppContext.getInstance().getTitleFont();
            int k = 0;
            int l = 0;
            int y = 0;
            // Screens wider than 176 and at most 240 pixels get a 1-pixel gap between rows; k is
            // added to every row step except the last two.
            if(getWidth() > 176 && getWidth() <= 240)
                k = 1;
            // One tile per row plus a spare, e.g. height 320 and tile height 19 gives 320 / 20 + 1
            // = 17 tiles.
            int tileCount = getHeight() / (tileImage.getHeight() + 1) + 1;
            // Stacks the tiles down the screen, each placed tile height plus k below the previous
            // one.
            do
            {
                if(j >= tileCount)
                    break;
                graphics1.drawImage(tileImage, 0, l, 0);
                l += tileImage.getHeight() + k; 
                j++;
            } while(true);
            j = 5 + startX;
            // The vertical offset of each text line reads BitmapFont.current, so the font is
            // switched before every label and every value.
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            // Centers text within its tile row plus one pixel, e.g. tile 20 and char height 10
            // gives y + 6.
            TextUtil.drawText(profile.country, j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2 + 1, graphics1);
            y += tileImage.getHeight() + k;
            TextUtil.drawText(profile.name, j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2 + 1, graphics1);
            y += tileImage.getHeight() + k;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Batting:", j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2 + 1, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            // The value starts after the label's title-font width plus an 8-pixel gap; the Bowling
            // value below uses a 5-pixel gap.
            TextUtil.drawText(profile.battingStyle, j + titleFont.stringWidth("Batting:") + 8, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2 + 2, graphics1);
            y += tileImage.getHeight() + k;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Bowling:", j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.bowlingStyle, j + titleFont.stringWidth("Bowling:") + 5, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2 + 2, graphics1);
            y += tileImage.getHeight() + k;
            j = 5 + startX;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Inns :", j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.matches, j + AppContext.getInstance().getTitleFont().stringWidth("Inns :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            // Screens taller than 220 pixels put Not Out on its own row; shorter ones put it
            // beside Inns at half the screen width.
            if(DisplayManager.getInstance().getHeight() > 220)
            {
                y += tileImage.getHeight() + k;
                j = 5 + startX;
            } else
            {
                j = 5 + startX;
                j += getWidth() / 2;
            }
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Not Out :", j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.notOut, j + AppContext.getInstance().getTitleFont().stringWidth("Not Out :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            y += tileImage.getHeight() + k;
            j = 5 + startX;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Runs :", j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.runs, j + titleFont.stringWidth("Runs :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            // On short screens the strike rate sits beside Runs; tall screens draw it at the end
            // of the 100/50/Avg row instead.
            if(DisplayManager.getInstance().getHeight() <= 220)
            {
                j += getWidth() / 2;
                BitmapFont.current = titleFont;
                titleFont.setRow(1);
                TextUtil.drawText("SR :", j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
                BitmapFont.current = smallFont;
                smallFont.setRow(1);
                TextUtil.drawText(profile.strikeRate, j + titleFont.stringWidth("SR :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            }
            y += tileImage.getHeight() + k;
            j = 5 + startX;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("100 :", j, y + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.hundreds, j + titleFont.stringWidth("100 :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            // Tall screens fit four columns on this row, e.g. width 240 and startX 0 puts 100, 50,
            // Avg and SR at x 5, 60, 110 and 170.
            if(DisplayManager.getInstance().getHeight() > 220)
                j += getWidth() / 4 - 5;
            else
                j += getWidth() / 4;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("50 :", j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.fifties, j + titleFont.stringWidth("50 :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            // Short screens move Avg to the half-width column, e.g. width 176 gives 5 + 88 = 93.
            if(DisplayManager.getInstance().getHeight() > 220)
                j += getWidth() / 4 - 10;
            else
                j = 5 + startX + getWidth() / 2;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Avg :", j, y + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.average, j + titleFont.stringWidth("Avg :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            if(DisplayManager.getInstance().getHeight() > 220)
            {
                j += getWidth() / 4;
                BitmapFont.current = titleFont;
                titleFont.setRow(1);
                TextUtil.drawText("SR :", j, y + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
                BitmapFont.current = smallFont;
                smallFont.setRow(1);
                TextUtil.drawText(profile.strikeRate, j + titleFont.stringWidth("SR :") + 2, y + 2 + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            }
            y += tileImage.getHeight() + k;
            j = 5 + startX;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("HS :", j, y + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.highestScore, j + titleFont.stringWidth("HS :") + 2, y + 2 + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            // The Best column lines up with the half-width column, pulled 5 pixels left on tall
            // screens.
            if(DisplayManager.getInstance().getHeight() > 220)
                j = 5 + (startX + getWidth() / 2) - 5;
            else
                j = 5 + startX + getWidth() / 2;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Best :", j, y + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.bestFigures, j + titleFont.stringWidth("Best :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            // These last two rows step by tile height alone, without the k gap.
            y += tileImage.getHeight();
            j = 5 + startX;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Wickets :", j, y + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.wickets, j + titleFont.stringWidth("Wickets :") + 2, y + 1 + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            if(DisplayManager.getInstance().getHeight() > 220)
                j = (startX + getWidth() / 2) - 5;
            else
                j = 5 + startX + getWidth() / 2;
            BitmapFont.current = titleFont;
            titleFont.setRow(1);
            TextUtil.drawText("Avg :", j, y + (tileImage.getHeight() - BitmapFont.current.charHeight) / 2, graphics1);
            BitmapFont.current = smallFont;
            smallFont.setRow(1);
            TextUtil.drawText(profile.bowlingAverage, j + titleFont.stringWidth("Avg :") + 2, y + 2 + (tileImage.getHeight() - BitmapFont.current.getCharHeight()) / 2, graphics1);
            y += tileImage.getHeight();
            // Cleared so the profile is not repainted until readStream sets the flag again.
            needsRedraw = false;
        }
        // Returned whether or not anything was drawn this call.
        return AppContext.getInstance().mainCanvas.backBuffer;
    }

    protected final void onKeyReleased(final int i)
    { }

    public final void readStream(final InputStream inputstream)
    {  
        // Queued tasks and cached images are discarded before parsing, freeing memory for the new
        // profile.
        if(AppContext.getInstance().taskQueue != null)
            AppContext.getInstance().taskQueue.clear();
        AppContext.getInstance().getImageCache().clearCache();
        try
        {            
        	StreamCodec streamcodec = new StreamCodec();
            // A status of 1 means a profile follows; any other value starts an error record.
            int status = streamcodec.readInt(inputstream);            
            if(status != 1)
            {
                int errorType = streamcodec.readInt(inputstream);
                String title = streamcodec.readString(inputstream);
                String message = streamcodec.readString(inputstream);
                // Only error type 22 carries a fourth string, stored on the canvas as pendingLink;
                // other types stop after the message.
                if(errorType == 22)
                    AppContext.getInstance().mainCanvas.pendingLink = streamcodec.readString(inputstream);
                AppContext.getInstance().getMenuCodes().show(errorType, title, message, true);
                // Stopping the task here prevents a later successful path from switching screens
                // for this failed request.
                if(loadTask != null)
                {
                    loadTask.running = false;
                    loadTask = null;
                }
                System.gc();
                Runtime.getRuntime().gc();
            } else
            {
                // Fields are read in the fixed order the stream sends them; each string read into
                // s is discarded but must still be consumed to keep later fields aligned.
                profile = new PlayerProfile(this);
                profile.name = streamcodec.readString(inputstream);
                profile.country = streamcodec.readString(inputstream);
                String s = streamcodec.readString(inputstream);
                profile.matches = streamcodec.readString(inputstream);
                profile.notOut = streamcodec.readString(inputstream);
                profile.runs = streamcodec.readString(inputstream);
                profile.hundreds = streamcodec.readString(inputstream);
                profile.fifties = streamcodec.readString(inputstream);
                s = streamcodec.readString(inputstream);
                profile.average = streamcodec.readString(inputstream);
                profile.highestScore = streamcodec.readString(inputstream);
                s = streamcodec.readString(inputstream);
                profile.wickets = streamcodec.readString(inputstream);
                profile.bowlingAverage = streamcodec.readString(inputstream);
                profile.strikeRate = streamcodec.readString(inputstream);
                profile.bestFigures = streamcodec.readString(inputstream);
                s = streamcodec.readString(inputstream);
                s = streamcodec.readString(inputstream);
                profile.battingStyle = streamcodec.readString(inputstream);
                // An empty style string is replaced with a readable placeholder so the row never
                // shows a blank value.
                if(profile.battingStyle.equals(""))
                    profile.battingStyle = "Style not available";
                profile.bowlingStyle = streamcodec.readString(inputstream);
                if(profile.bowlingStyle.equals(""))
                    profile.bowlingStyle = "Style not available";
                needsRedraw = true;
                System.gc();
                Runtime.getRuntime().gc();
                // Switches to this screen only if the request is still live; after back or onDone
                // the profile is parsed but not shown.
                if(loadTask != null && loadTask.running)
                    AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getPlayerScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            }
        } 
        catch(Exception exception)
        {
        	// Any exception, including a stream that ends early or a null style string, shows this
        	// message and returns to the live screen.
        	AppContext.getInstance().getMenuCodes().show(5, "Info", "Player profile is not available. Please retry later.", true);
        	AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getLiveScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
            if(loadTask != null)
            {
                loadTask.running = false;
                loadTask = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            exception.printStackTrace();
        } 
    }

    public final void onDone()
    {
        // Stops the running task, then resets the shared start time to zero.
        if(loadTask != null)
        {
            loadTask.running = false;
            loadTask = null;
        }
        AppContext.getInstance().startTime = 0L;
    }

    public final void onResponse(final ServerRequestThread task)
    {
        // Keeps the task so readStream can check its running flag and both error paths can stop
        // it.
        loadTask = task;
    }

    public final void initCommands()
    {
        // When the help screen returns to an ErrorScreen, only Back is offered; otherwise the
        // wagon-wheel command is added on the other soft key.
        if(AppContext.getInstance().getHelpScreen().returnScreen != null && (AppContext.getInstance().getHelpScreen().returnScreen instanceof ErrorScreen))
        {
            AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
        } else
        {
            AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().wagonWheelsCommand, AppContext.getInstance().backCommand, true);
        }
    }

    public final void paintOverlay(final Graphics graphics)
    { }
}
