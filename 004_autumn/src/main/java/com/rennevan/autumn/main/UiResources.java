/*
 * Acts as the app's static registry: shared singletons such as the MIDlet, canvas, display and
 * screens, lazily created screens, and images loaded from resPath or composed from them. Most
 * image getters cache on first call; the composed ones draw a source's end pieces and repeat one
 * edge column to stretch it to the screen width. Because these caches are never cleared, the
 * screen width at first use is baked into each result. Callers must assign midlet, gameCanvas and
 * homeScreen before the methods that use them, and call getLogoBackground before getPixelRgb or
 * getSampleColor. Transfer counters and shared fonts also live here for the drawing and stats
 * helpers.
 */
package com.rennevan.autumn.main;

import com.rennevan.autumn.api.ConfigStore;
import com.rennevan.autumn.data.GearIndicator;
import com.rennevan.autumn.data.Menu;
import com.rennevan.autumn.data.Settings;
import com.rennevan.autumn.data.TextUtil;
import com.rennevan.autumn.net.RequestThread;
import com.rennevan.autumn.ui.BitmapFont;
import com.rennevan.autumn.ui.CalendarScreen;
import com.rennevan.autumn.ui.GameCanvas;
import com.rennevan.autumn.ui.GraphScreen;
import com.rennevan.autumn.ui.GraphScreenBase;
import com.rennevan.autumn.ui.HelpScreen;
import com.rennevan.autumn.ui.HomeScreen;
import com.rennevan.autumn.ui.KeySetupCanvas;
import com.rennevan.autumn.ui.LiveMatchesScreen;
import com.rennevan.autumn.ui.MatchListScreen;
import com.rennevan.autumn.ui.MenuEntry;
import com.rennevan.autumn.ui.PlayerDetailScreen;
import com.rennevan.autumn.ui.PlayerListScreen;
import com.rennevan.autumn.ui.ReplyForm;
import com.rennevan.autumn.ui.ResultsScreen;
import com.rennevan.autumn.ui.TournamentListScreen;
import com.rennevan.autumn.ui.ScorecardScreen;
import com.rennevan.autumn.ui.LiveScoreScreen;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so callers reach all state through the class, and any assignment to a
 * public field is seen by all screens at once.
 */
public class UiResources
{

    /**
     * Maps a short country code to a row index, building the table on the first call. Lookup is
     * case-sensitive: "Ned" gives 11, but "ned" or any unlisted code gives 17, one past the last
     * listed index (16). A null argument throws NullPointerException from Hashtable.get.
     */
    public static int indexOfCountry(String s)
    {
        int i = 0;
        // The table is built only while countryCodes is null; since the field is public, a table
        // assigned from outside is used as-is instead.
        if(countryCodes == null)
        {
            countryCodes = new Hashtable();
            countryCodes.put("Pak", new Integer(0));
            countryCodes.put("Aus", new Integer(1));
            countryCodes.put("Eng", new Integer(2));
            countryCodes.put("WI", new Integer(3));
            countryCodes.put("Ind", new Integer(4));
            countryCodes.put("RSA", new Integer(5));
            countryCodes.put("Ban", new Integer(6));
            countryCodes.put("NZ", new Integer(7));
            countryCodes.put("Zim", new Integer(8));
            countryCodes.put("SL", new Integer(9));
            countryCodes.put("Ken", new Integer(10));
            countryCodes.put("Ned", new Integer(11));
            countryCodes.put("Ber", new Integer(12));
            countryCodes.put("Ire", new Integer(13));
            countryCodes.put("Can", new Integer(14));
            countryCodes.put("USA", new Integer(15));
            countryCodes.put("Sco", new Integer(16));
        }
        Object obj = countryCodes.get(s);
        if(obj != null)
            i = ((Integer)obj).intValue();
        else
            i = 17;
        return i;
    }

    /**
     * Builds a screen-wide bar once: the left cap of menu_bg0 at x=5, its rightmost column
     * repeated across the middle, and a mirrored cap at the right. The width used is
     * GameCanvas.screenWidth at the first call.
     */
    public static Image getMenuBar()
    {
        if(menuBar == null)
        {
            Image image = getMenuBg0();
            Image image1 = Image.createImage(1, image.getHeight());
            Graphics graphics = image1.getGraphics();
            graphics.setColor(getBackgroundColor());
            graphics.fillRect(0, 0, GameCanvas.screenWidth, image.getHeight());
            // Drawing the source shifted left by width-1 leaves only its last column inside the
            // 1-pixel image, which becomes the repeatable middle slice.
            graphics.drawImage(image, -(image.getWidth() - 1), 0, 20);
            menuBar = Image.createImage(GameCanvas.screenWidth, image.getHeight());
            Graphics graphics1 = menuBar.getGraphics();
            graphics1.setColor(getBackgroundColor());
            graphics1.fillRect(0, 0, GameCanvas.screenWidth, image.getHeight());
            graphics1.drawImage(image, 5, 0, 20);
            // For example, with screenWidth 176 and a 20-pixel cap, the slice fills x = 25 to 150,
            // between the left cap (5 to 24) and the right cap (151 to 170).
            for(int i = 5 + image.getWidth(); i < GameCanvas.screenWidth - image.getWidth() - 5; i++)
                graphics1.drawImage(image1, i, 0, 20);

            // Transform 2 is a horizontal mirror, so the right end is the left cap flipped, placed
            // 5 pixels in from the right edge.
            graphics1.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, GameCanvas.screenWidth - 5 - image.getWidth(), 0, 20);
            image1 = null;
            image = null;
        }
        return menuBar;
    }

    /**
     * Requires gameCanvas and homeScreen to be set first. The home screen is offset downward by
     * the logo height, which also builds the logo background if needed.
     */
    public static void setupCommands()
    {
        gameCanvas.setCommands(menuCmd, exitCmd, true);
        gameCanvas.showScreen(homeScreen, 0, getLogoBackground().getHeight());
    }

    public static Image getMenuBg2()
    {
        if(menuBg2Image == null)
            menuBg2Image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/menu_bg2.png").toString());
        return menuBg2Image;
    }

    public static Image getMenuBg1()
    {
        if(menuBg1Image == null)
            menuBg1Image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/menu_bg1.png").toString());
        return menuBg1Image;
    }

    public static Image getMenuBg0()
    {
        if(menuBg0Image == null)
            menuBg0Image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/menu_bg0.png").toString());
        return menuBg0Image;
    }

    /**
     * Draws a pop-up list whose bottom edge sits at y=j, with the entry at index k highlighted.
     * Each row is 15 pixels. The frame width is the widest entry plus 20.
     */
    public static void drawMenu(Graphics graphics, String as[], int i, int j, int k)
    {
        int l = 5;
        int i1 = 0;
        int j1 = 15;
        // For example, 3 entries give 3*15+10 = 55, so the frame spans j-55 to j and rows are
        // drawn at j-50, j-35 and j-20. An empty array gives a 20-by-10 frame with no rows.
        int k1 = as.length * j1 + 10;
        for(int l1 = 0; l1 < as.length; l1++)
            if(i1 < textMeasure.measureWidth(as[l1]))
                i1 = textMeasure.measureWidth(as[l1]);

        // The frame's left edge is fixed at x=5, while text and highlight positions are offset
        // from i.
        gameCanvas.drawFrame(graphics, 5, j - k1, i1 + 20, k1, 0xe9e9e4, true);
        // Sets the shared BitmapFont.current, so later text drawing elsewhere uses this font until
        // something resets it.
        BitmapFont.current = textMeasure;
        for(int j2 = 0; j2 < as.length; j2++)
        {
            BitmapFont.current.setRow(0);
            // Row 1 of the font is used for the selected entry on a background-colored bar. Every
            // other entry is drawn with row 0, which is reset at the top of each iteration.
            if(j2 == k)
            {
                BitmapFont.current.setRow(1);
                graphics.setColor(getBackgroundColor());
                graphics.fillRect(i + 8, (j - k1) + l - 3, i1 + 5, j1 + 2);
            }
            TextUtil.drawText(as[j2], i + 10, (j - k1) + l, graphics);
            l += j1;
        }

    }

    /**
     * Draws a 4-pixel-wide bar: a track of height k at (i, j) in color j1, then an overlay of
     * height l in color k1 whose top is j - l + i1. For example, j=100, l=30 and i1=50 put the
     * overlay from y=120 to 150.
     */
    public static void drawProgressBar(Graphics graphics, int i, int j, int k, int l, int i1, 
            int j1, int k1)
    {
        graphics.setColor(j1);
        graphics.fillRect(i, j, 4, k);
        graphics.setColor(k1);
        graphics.fillRect(i, (j - l) + i1, 4, l);
    }

    /**
     * Draws an etched horizontal line: a gray row just above y and a white row at y, each inset
     * one pixel from both ends of width k.
     */
    public static void drawSeparator(Graphics graphics, int i, int j, int k)
    {
        int l = graphics.getColor();
        graphics.setColor(0x999999);
        graphics.drawLine(i + 1, j - 1, (i + k) - 1, j - 1);
        graphics.setColor(0xffffff);
        graphics.drawLine(i + 1, j, (i + k) - 1, j);
        // The caller's color is restored so the separator does not change later drawing.
        graphics.setColor(l);
    }

    public static Image getAboutImage()
    {
        if(aboutImage == null)
            aboutImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/about.png").toString());
        return aboutImage;
    }

    public static Menu getAdStore()
    {
        if(adStore == null)
            adStore = new Menu();
        return adStore;
    }

    public static Image getArrowImage()
    {
        if(arrowImage == null)
            arrowImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/arrow.png").toString());
        return arrowImage;
    }

    public static int getBackgroundColor()
    {
        return 0x363434;
    }

    public static Image getBatImage()
    {
        if(batImage == null)
            batImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/bat.png").toString());
        return batImage;
    }

    public static Image getBallImage()
    {
        if(ballImage == null)
            ballImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/ball.png").toString());
        return ballImage;
    }

    /**
     * Reads one pixel from the composed logo background. The background must already have been
     * built, or logoBackground is null. Coordinates outside it make getRGB throw.
     */
    public static int getPixelRgb(int i, int j)
    {
        int ai[] = new int[1];
        logoBackground.getRGB(ai, 0, 1, i, j, 1, 1);
        // getRGB returns ARGB; masking drops the alpha so only the 24-bit RGB color is returned.
        return ai[0] & 0xffffff;
    }

    /**
     * Builds a screen-wide command bar once from command_bar.png.
     */
    public static Image getCommandBar()
    {
        if(commandBar == null)
        {
            Image image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/command_bar.png").toString());
            commandBar = Image.createImage(GameCanvas.getInstance().getScreenWidth(), image.getHeight());
            Graphics graphics = commandBar.getGraphics();
            graphics.setColor(getBackgroundColor());
            graphics.fillRect(0, 0, GameCanvas.screenWidth, image.getHeight());
            int i = GameCanvas.getInstance().getScreenWidth();
            // Drawing the full image at every x means each later draw covers the earlier ones. As
            // a result, every pixel column ends up showing the source's first column. Each pass
            // draws the whole source image, so the cost grows with screen width times image width.
            for(int j = 0; j < i; j++)
                graphics.drawImage(image, j, 0, 20);

            image = null;
        }
        return commandBar;
    }

    public static Image getFixtureImage()
    {
        if(fixtureImage == null)
            fixtureImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/fixture.png").toString());
        return fixtureImage;
    }

    public static CalendarScreen getCalendarScreen()
    {
        if(calendarScreen == null)
            calendarScreen = new CalendarScreen();
        return calendarScreen;
    }

    /**
     * Builds two lines, each starting with a newline: upload then download, read from the shared
     * counters.
     */
    public static String formatTransferStats()
    {
        String s = "";
        int i = 0;
        // Only counts above 1024 switch to KB, so exactly 1024 prints as "1024 Bytes".
        if(uploadBytes > 1024)
        {
            int j = uploadBytes / 1024;
            int i1 = uploadBytes % 1024;
            String s2 = "";
            if(i1 != 0)
            {
                s2 = Integer.toString(i1);
                // The part after the dot is the first two digits of the remainder in bytes. For
                // example, 2560 gives 2 KB with remainder 512, printed "2.51 KB". An exact
                // multiple such as 2048 leaves it empty and prints "2. KB".
                if(s2.length() > 2)
                    s2 = s2.substring(0, 2);
            }
            s = (new StringBuffer()).append(s).append("\nUpload: ").append(j).append(".").append(s2).append(" KB").toString();
        } else
        {
            s = (new StringBuffer()).append(s).append("\nUpload: ").append(uploadBytes).append(" Bytes").toString();
        }
        // Same steps as for upload, applied to downloadBytes.
        if(downloadBytes > 1024)
        {
            int k = downloadBytes / 1024;
            int j1 = downloadBytes % 1024;
            String s3 = "";
            if(j1 != 0)
            {
                s3 = Integer.toString(j1);
                if(s3.length() > 2)
                    s3 = s3.substring(0, 2);
            }
            s = (new StringBuffer()).append(s).append("\nDownload: ").append(k).append(".").append(s3).append(" KB").toString();
        } else
        {
            s = (new StringBuffer()).append(s).append("\nDownload: ").append(downloadBytes).append(" Bytes").toString();
        }
        return s.toString();
    }

    /**
     * Loads the image first if needed, so the height is available before any drawing.
     */
    public static int getMenuBg2Height()
    {
        if(menuBg2Image == null)
            getMenuBg2();
        return menuBg2Image.getHeight();
    }

    /**
     * Builds, once, a width-i by height-j ARGB image whose color darkens from white toward the
     * middle row and lightens back. Alpha is l percent of 255. Parameter k is not read. Because
     * the result is cached, arguments on later calls are ignored.
     */
    public static Image createGradientImage(int i, int j, int k, int l)
    {
        if(gradientImage == null)
        {
            // For example, l=50 gives alpha 50*255/100 = 127.
            int i1 = l * 255 / 100;
            int j1 = 255;
            int k1 = 255;
            int l1 = 255;
            int i2 = 0;
            // rows are shaded in bands of four, starting with the first row
            int j2 = 4;
            int k2 = 2;
            int ai[] = new int[i * j];
            // The top half covers rows 0 to j/2 inclusive. Every fourth row the three channels
            // drop by 2. For example, with j=16, rows 0-3 get 253, rows 4-7 get 251 and row 8 gets
            // 249.
            for(int l2 = 0; l2 < j / 2 + 1; l2++)
            {
                if(j2 > 3)
                {
                    j2 = 0;
                    int k5 = 0;
                    j1 -= k2;
                    k1 -= k2;
                    l1 -= k2;
                    // Packs alpha into the top byte and the red, green and blue channels into the
                    // next three bytes.
                    i2 = ((((k5 |= i1) << 8 | j1 & 0xff) << 8 | k1 & 0xff) << 8 | l1 & 0xff);
                }
                // Column 0 is never written, so it stays 0, which is fully transparent since
                // processAlpha is true.
                for(int l5 = 1; l5 < i; l5++)
                    ai[l2 * i + l5] = i2;

                j2++;
            }

            // The bottom half starts at row j/2 and rewrites it. The counter starts at 4, so the
            // very first bottom row already lightens by 2. With j=16, rows 8-11 become 251 and
            // rows 12-15 become 253, mirroring the top.
            int i3 = j / 2;
            for(int j3 = 4; i3 < j; j3++)
            {
                if(j3 > 3)
                {
                    j3 = 0;
                    int l5 = 0;
                    j1 += k2;
                    k1 += k2;
                    l1 += k2;
                    i2 = ((((l5 |= i1) << 8 | j1 & 0xff) << 8 | k1 & 0xff) << 8 | l1 & 0xff);
                }
                for(int i6 = 1; i6 < i; i6++)
                    ai[i3 * i + i6] = i2;

                i3++;
            }

            gradientImage = Image.createRGBImage(ai, i, j, true);
        }
        return gradientImage;
    }

    public static GraphScreen getGraphScreen()
    {
        if(graphScreen == null)
            graphScreen = new GraphScreen();
        return graphScreen;
    }

    /**
     * Loads logo_main.png into the public logoImage as a side effect. It then builds a screen-wide
     * copy with the logo at the left and the logo's rightmost column repeated to the right edge.
     */
    public static Image getLogoBackground()
    {
        if(logoBackground == null)
        {
            logoImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/logo_main.png").toString());
            logoBackground = Image.createImage(GameCanvas.screenWidth, logoImage.getHeight());
            Image image = Image.createImage(1, logoImage.getHeight());
            Graphics graphics = image.getGraphics();
            graphics.setColor(getBackgroundColor());
            graphics.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight());
            graphics.drawImage(logoImage, -(logoImage.getWidth() - 1), 0, 20);
            Graphics graphics1 = logoBackground.getGraphics();
            graphics1.setColor(getBackgroundColor());
            graphics1.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight());
            graphics1.drawImage(logoImage, 0, 0, 20);
            // Fills the area to the right of the logo with the 1-pixel slice taken from its last
            // column.
            for(int i = logoImage.getWidth(); i < GameCanvas.screenWidth; i++)
                graphics1.drawImage(image, i, 0, 20);

            image = null;
        }
        return logoBackground;
    }

    public static HelpScreen getHelpScreen()
    {
        if(helpScreen == null)
            helpScreen = new HelpScreen();
        return helpScreen;
    }

    public static Image getHelpImage()
    {
        if(helpImage == null)
            helpImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/help.png").toString());
        return helpImage;
    }

    public static Image getFlagsImage()
    {
        if(flagsImage == null)
            flagsImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/Flags.png").toString());
        return flagsImage;
    }

    public static ReplyForm getReplyForm()
    {
        if(replyForm == null)
            replyForm = new ReplyForm();
        return replyForm;
    }

    public static Image getLiveImage()
    {
        if(liveImage == null)
            liveImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/live.png").toString());
        return liveImage;
    }

    public static LiveScoreScreen getLiveScoreScreen()
    {
        if(liveScoreScreen == null)
            liveScoreScreen = new LiveScoreScreen();
        return liveScoreScreen;
    }

    public static LiveMatchesScreen getLiveMatchesScreen()
    {
        if(liveMatchesScreen == null)
            liveMatchesScreen = new LiveMatchesScreen();
        return liveMatchesScreen;
    }

    /**
     * Builds a screen-wide heading strip: the heading image's first column repeated for three cell
     * widths, the image itself, then its last column repeated to the right edge.
     */
    public static Image getHeadingImage()
    {
        if(headingImage == null)
        {
            Image image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/heading.png").toString());
            // For example, a cell width of 20 places the heading image at x=60.
            int i = gameCanvas.getCellWidth() * 3;
            Image image1 = Image.createImage(1, image.getHeight());
            Graphics graphics = image1.getGraphics();
            graphics.setColor(getBackgroundColor());
            graphics.fillRect(0, 0, GameCanvas.screenWidth, image.getHeight());
            graphics.drawImage(image, 0, 0, 20);
            Image image2 = Image.createImage(1, image.getHeight());
            Graphics graphics1 = image2.getGraphics();
            graphics1.setColor(getBackgroundColor());
            graphics1.fillRect(0, 0, GameCanvas.screenWidth, image.getHeight());
            graphics1.drawImage(image, -(image.getWidth() - 1), 0, 20);
            headingImage = Image.createImage(GameCanvas.screenWidth, image.getHeight());
            Graphics graphics2 = headingImage.getGraphics();
            graphics2.setColor(getBackgroundColor());
            graphics2.fillRect(0, 0, GameCanvas.screenWidth, image.getHeight());
            // Fills x = 0 up to i with the slice holding the source's first column.
            for(int j = 0; j < i; j++)
                graphics2.drawImage(image1, j, 0, 20);
            graphics2.drawImage(image, i, 0, 20);
            // Fills from the end of the image to the screen's right edge with the slice holding
            // the source's last column.
            for(int k = i + image.getWidth(); k < GameCanvas.screenWidth; k++)
                graphics2.drawImage(image2, k, 0, 20);

            image = null;
            image1 = null;
            image2 = null;
        }
        return headingImage;
    }

    public static TournamentListScreen getTournamentListScreen()
    {
        if(tournamentListScreen == null)
            tournamentListScreen = new TournamentListScreen();
        return tournamentListScreen;
    }

    public static int getMenuBg1Height()
    {
        if(menuBg1Image == null)
            getMenuBg1();
        return menuBg1Image.getHeight();
    }

    /**
     * Crops the rightmost 1-pixel column of menu_bg0 and stretches it to the canvas width minus
     * 30.
     */
    public static Image getSeparatorImage()
    {
        if(separatorImage == null)
        {
            // Transform 0 leaves the cropped region unchanged.
            Image image = Image.createImage(getMenuBg0(), getMenuBg0().getWidth() - 1, 0, 1, getMenuBg0().getHeight(), 0);
            separatorImage = createTiledImage(gameCanvas.getWidth() - 30, image);
        }
        return separatorImage;
    }

    /**
     * Prefers the application's "model" property. If that is missing or empty, it falls back to
     * the platform's microedition.platform system property, which may itself be null.
     */
    public static String getDeviceModel()
    {
        String s = midlet.getAppProperty("model");
        if(s == null || s.length() < 1)
            s = System.getProperty("microedition.platform");
        return s;
    }

    public static Image getPointsTableImage()
    {
        if(pointsTableImage == null)
            pointsTableImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/pointstable.png").toString());
        return pointsTableImage;
    }

    public static GearIndicator getInfoHolder()
    {
        if(infoHolder == null)
            infoHolder = new GearIndicator();
        return infoHolder;
    }

    public static MatchListScreen getMatchListScreen()
    {
        if(matchListScreen == null)
            matchListScreen = new MatchListScreen();
        return matchListScreen;
    }

    /**
     * Cached mirrored copy (transform 2) of the pressed button, for use on the opposite side.
     */
    public static Image getPressedLeftButtonStrip()
    {
        if(pressedLeftStrip == null)
            pressedLeftStrip = Image.createImage(getPressedLeftButton(), 0, 0, getPressedLeftButton().getWidth(), getPressedLeftButton().getHeight(), 2);
        return pressedLeftStrip;
    }

    /**
     * Same as the pressed strip, built from the unpressed button.
     */
    public static Image getUnpressedLeftButtonStrip()
    {
        if(unpressedLeftStrip == null)
            unpressedLeftStrip = Image.createImage(getUnpressedLeftButton(), 0, 0, getUnpressedLeftButton().getWidth(), getUnpressedLeftButton().getHeight(), 2);
        return unpressedLeftStrip;
    }

    /**
     * Samples a fixed point of the logo background. The background must be built first and be at
     * least 95 pixels wide and 15 tall.
     */
    public static int getSampleColor()
    {
        return getPixelRgb(94, 14);
    }

    /**
     * Stretches an image to width i: the original as the left cap, its last column repeated in the
     * middle, and a mirrored copy as the right cap. Unlike the other getters it is not cached, so
     * each call allocates a new image.
     */
    public static Image createTiledImage(int i, Image image)
    {
        Image image1 = image;
        Image image2 = Image.createImage(1, image1.getHeight());
        Graphics graphics = image2.getGraphics();
        graphics.setColor(getBackgroundColor());
        graphics.fillRect(0, 0, i, image1.getHeight());
        graphics.drawImage(image1, -(image1.getWidth() - 1), 0, 20);
        Image image3 = Image.createImage(i, image1.getHeight());
        Graphics graphics1 = image3.getGraphics();
        graphics1.setColor(getBackgroundColor());
        graphics1.fillRect(0, 0, i, image1.getHeight());
        graphics1.drawImage(image1, 0, 0, 20);
        // When i is less than twice the source width, this loop draws nothing and the mirrored cap
        // overlaps the left one.
        for(int j = image1.getWidth(); j < i - image1.getWidth(); j++)
            graphics1.drawImage(image2, j, 0, 20);

        // Transform 2 mirrors the source horizontally, and it is anchored so its right edge meets
        // the image's right edge.
        graphics1.drawRegion(image1, 0, 0, image1.getWidth(), image1.getHeight(), 2, i - image1.getWidth(), 0, 20);
        image2 = null;
        image1 = null;
        return image3;
    }

    /**
     * Built once at the canvas's getWidth(), not GameCanvas.screenWidth. As with the command bar,
     * every column ends up showing the splash background's first column.
     */
    public static Image getSplashBgTiled()
    {
        if(splashBgTiled == null)
        {
            Image image = getSplashBackground();
            splashBgTiled = Image.createImage(GameCanvas.getInstance().getWidth(), image.getHeight());
            Graphics graphics = splashBgTiled.getGraphics();
            graphics.setColor(getBackgroundColor());
            graphics.fillRect(0, 0, GameCanvas.getInstance().getWidth(), image.getHeight());
            int i = GameCanvas.getInstance().getWidth();
            for(int j = 0; j < i; j++)
                graphics.drawImage(image, j, 0, 20);

            image = null;
        }
        return splashBgTiled;
    }

    public static Image getSplashBackground()
    {
        if(splashBg == null)
            splashBg = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/splashbg.png").toString());
        return splashBg;
    }

    public static Image getSplashLogo()
    {
        if(splashLogo == null)
            splashLogo = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/splashlogo.png").toString());
        return splashLogo;
    }

    public static KeySetupCanvas getKeySetupCanvas()
    {
        if(keySetupCanvas == null)
            keySetupCanvas = new KeySetupCanvas();
        return keySetupCanvas;
    }

    public static PlayerListScreen getPlayerListScreen()
    {
        if(playerListScreen == null)
            playerListScreen = new PlayerListScreen();
        return playerListScreen;
    }

    public static int getMenuBg0Height()
    {
        if(menuBg0Image == null)
            getMenuBg0();
        return menuBg0Image.getHeight();
    }

    public static String getTimeZoneId()
    {
        return TimeZone.getDefault().getID();
    }

    public static ResultsScreen getResultsScreen()
    {
        if(resultsScreen == null)
            resultsScreen = new ResultsScreen();
        return resultsScreen;
    }

    /**
     * Builds a 60-pixel-wide button once: the loaded image is right-aligned, and its first column
     * is repeated to fill the space on its left.
     */
    public static Image getUnpressedLeftButton()
    {
        if(unpressedLeftButton == null)
        {
            Image image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/unpressedLeftButton.png").toString());
            Image image1 = Image.createImage(1, image.getHeight());
            // This slice gets no background fill, so any transparent source pixels leave the new
            // image's initial white showing.
            Graphics graphics = image1.getGraphics();
            graphics.drawImage(image, 0, 0, 20);
            int i = 60;
            unpressedLeftButton = Image.createImage(i, image.getHeight());
            Graphics graphics1 = unpressedLeftButton.getGraphics();
            // An anchor of 0 is treated as top-left. If the source is wider than 60, x is
            // negative, the fill loop below does not run, and the image is clipped.
            graphics1.drawImage(image, i - image.getWidth(), 0, 0);
            for(int j = 0; j < i - image.getWidth(); j++)
                graphics1.drawImage(image1, j, 0, 20);

            image = null;
            image1 = null;
        }
        return unpressedLeftButton;
    }

    public static ScorecardScreen getScorecardScreen()
    {
        if(scorecardScreen == null)
            scorecardScreen = new ScorecardScreen();
        return scorecardScreen;
    }

    public static PlayerDetailScreen getPlayerDetailScreen()
    {
        if(playerDetailScreen == null)
            playerDetailScreen = new PlayerDetailScreen();
        return playerDetailScreen;
    }

    public static Image getH1Image()
    {
        if(h1Image == null)
            h1Image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/h1.png").toString());
        return h1Image;
    }

    public static Image getLbImage()
    {
        if(lbImage == null)
            lbImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/lb.png").toString());
        return lbImage;
    }

    public static Image getRbImage()
    {
        if(rbImage == null)
            rbImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/rb.png").toString());
        return rbImage;
    }

    public static Image getRtImage()
    {
        if(rtImage == null)
            rtImage = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/rt.png").toString());
        return rtImage;
    }

    public static Image getV1Image()
    {
        if(v1Image == null)
            v1Image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/v1.png").toString());
        return v1Image;
    }

    /**
     * Same construction as the unpressed button, built from pressedLeftButton.png.
     */
    public static Image getPressedLeftButton()
    {
        if(pressedLeftButton == null)
        {
            Image image = TextUtil.loadImage((new StringBuffer()).append(resPath).append("/pressedLeftButton.png").toString());
            int i = 60;
            Image image1 = Image.createImage(1, image.getHeight());
            Graphics graphics = image1.getGraphics();
            graphics.drawImage(image, 0, 0, 20);
            pressedLeftButton = Image.createImage(i, image.getHeight());
            Graphics graphics1 = pressedLeftButton.getGraphics();
            graphics1.drawImage(image, i - image.getWidth(), 0, 0);
            for(int k = 0; k < i - image.getWidth(); k++)
                graphics1.drawImage(image1, k, 0, 20);

            image = null;
            image1 = null;
        }
        return pressedLeftButton;
    }

    /**
     * Reads the MIDlet-Version attribute from the application descriptor or manifest, via midlet.
     */
    public static String getAppVersion()
    {
        return midlet.getAppProperty("MIDlet-Version");
    }

    /**
     * Asks the platform to open the server URL with a query built from the first value in
     * queryBuilder. Both midlet and queryBuilder must be set.
     */
    public static void openBrowser()
    {
        try
        {
            midlet.platformRequest((new StringBuffer()).append(RequestThread.serverUrl).append("?jc_uc=104_").append(queryBuilder.getValue(0)).toString());
        }
        catch(ConnectionNotFoundException connectionnotfoundexception)
        {
            // A failed request is only logged; no other error is reported to the user.
            connectionnotfoundexception.printStackTrace();
        }
        finally
        {
            // Placed in finally, so the app exits whether or not the platform request succeeded.
            midlet.exitApp();
        }
    }

    /**
     * Shared application objects; each stays null until assigned, and methods such as
     * setupCommands and openBrowser dereference them without checks.
     */
    public static MainMidlet midlet = null;
    public static GameCanvas gameCanvas = null;
    public static HomeScreen homeScreen = null;
    public static GraphScreenBase screenController = null;
    public static Display display = null;
    /**
     * Screen instances created on first request by their getters and then reused for the life of
     * the app.
     */
    private static LiveScoreScreen liveScoreScreen = null;
    private static LiveMatchesScreen liveMatchesScreen = null;
    private static MatchListScreen matchListScreen = null;
    private static ResultsScreen resultsScreen = null;
    private static CalendarScreen calendarScreen = null;
    private static HelpScreen helpScreen = null;
    private static ScorecardScreen scorecardScreen = null;
    private static GraphScreen graphScreen = null;
    private static TournamentListScreen tournamentListScreen = null;
    private static PlayerDetailScreen playerDetailScreen = null;
    private static PlayerListScreen playerListScreen = null;
    public static ReplyForm replyForm = null;
    public static Menu adStore = null;
    public static GearIndicator infoHolder = null;
    public static ConfigStore queryBuilder = null;
    public static KeySetupCanvas keySetupCanvas = null;
    /**
     * Image caches filled on first use; none is cleared, so composed images keep the screen width
     * they were built with.
     */
    private static Image menuBar = null;
    public static boolean ready = false;
    public static boolean connected = false;
    public static boolean paused = false;
    public static boolean netBusy = false;
    public static String appProperty = null;
    public static String deviceInfo = null;
    public static int counter = 0;
    private static Image v1Image = null;
    private static Image h1Image = null;
    private static Image lbImage = null;
    private static Image rbImage = null;
    private static Image rtImage = null;
    private static Image flagsImage = null;
    private static Image logoBackground = null;
    public static Image logoImage = null;
    private static Image headingImage = null;
    private static Image liveImage = null;
    private static Image batImage = null;
    private static Image ballImage = null;
    private static Image fixtureImage = null;
    private static Image helpImage = null;
    private static Image aboutImage = null;
    private static Image unpressedLeftButton = null;
    private static Image pressedLeftButton = null;
    private static Image menuBg0Image = null;
    private static Image menuBg1Image = null;
    private static Image menuBg2Image = null;
    private static Image splashLogo = null;
    private static Image arrowImage = null;
    private static Image splashBg = null;
    private static Image splashBgTiled = null;
    /**
     * Bitmap fonts created when the class loads; drawMenu makes textMeasure the current font.
     */
    public static BitmapFont textMeasure = BitmapFont.getArialFont();
    public static BitmapFont textBold = BitmapFont.getSmallFont();
    public static BitmapFont textStyle = BitmapFont.getLargeFont();
    private static Image commandBar = null;
    private static Image pointsTableImage = null;
    public static Image blankImage = null;
    /**
     * Byte counters read by formatTransferStats; as int values they are formatted in bytes or KB
     * there.
     */
    public static int uploadBytes = 0;
    public static int downloadBytes = 0;
    public static long startTime = -1L;
    public static Timer timer = new Timer();
    public static boolean loaded = false;
    public static Settings settings = new Settings();
    /**
     * Prefix for every resource path above, so changing it redirects all image loads.
     */
    public static String resPath = "/res";
    /**
     * Shared command entries created once, so screens can compare by identity with these
     * instances.
     */
    public static final MenuEntry yesCmd = new MenuEntry("Yes");
    public static final MenuEntry noCmd = new MenuEntry("No");
    public static final MenuEntry openCmd = new MenuEntry("Open");
    public static final MenuEntry backCmd = new MenuEntry("Back");
    public static final MenuEntry exitCmd = new MenuEntry("Exit");
    public static final MenuEntry cancelCmd = new MenuEntry("Cancel");
    public static final MenuEntry replyCmd = new MenuEntry("Reply");
    public static final MenuEntry menuCmd = new MenuEntry("Menu");
    public static final MenuEntry okCmd = new MenuEntry("Ok");
    public static final MenuEntry updateCmd = new MenuEntry("Update");
    /**
     * Face 0 is the system face, style 1 is bold, and size 8 is small, per the MIDP Font
     * constants.
     */
    public static final Font boldFont = Font.getFont(0, 1, 8);
    public static final Font smallFont = Font.getFont(0, 0, 8);
    private static Image pressedLeftStrip = null;
    private static Image unpressedLeftStrip = null;
    private static Image gradientImage = null;
    private static Image separatorImage = null;
    /**
     * Filled lazily by indexOfCountry and left null until its first call.
     */
    public static Hashtable countryCodes;

}
