/*
 * Shows a full-screen advertisement and hands control back to the screen that was showing before
 * it. show() takes the ad from AdManager when preference 0 is non-empty, and otherwise uses the
 * bundled image and text. It then records the previous screen and starts a 35 ms timer task that
 * changes the loader frame, title position and scroll offset through the static accessors at the
 * end. render() paints the title, the image, the clipped text and one loader frame into the canvas
 * back buffer. Keys and soft commands either open the ad target or leave through continueToNext(),
 * which stops the timer first.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import com.rennevan.autumn.main.MainMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdScreen extends BaseScreen
{

  /**
   * Set on each show() and called back with onDone() from continueToNext() when the screen is
   * left.
   */
  private AdLoadListener listener = null;

  private Image loaderImage = null;
  private Image adImage = null;

  /**
   * Selects which 21 px column of the loader strip render() draws; only the timer task changes it,
   * through setFrameIndex.
   */
  private int frameIndex = 0;
  /**
   * True between show() and hide().
   */
  public boolean running = false;
  private Timer timer = null;
  private TimerTask refreshTask = null;

  /**
   * Canvas width minus 25, so a 21 px loader frame fits with a 4 px right margin; render() also
   * narrows the title clip to end before it.
   */
  private int loaderX = 0;
  private int loaderY = 0;
  int frame = 0;

  private int cursorY = 0;

  private String[] lines = null;

  /**
   * True whenever the wrapped text has at least two lines: one line gives visibleLines 1 and
   * false, two lines give visibleLines 2 and true.
   */
  private boolean hasMoreLines = false;
  private int visibleLines = 2;
  /**
   * Small font glyph height plus a 5 px gap between wrapped lines.
   */
  private int lineHeight = AppContext.getInstance().getSmallFont()
      .getCharHeight() + 5;

  /**
   * Added to the text start in render(); the timer task lowers it through decrementScrollY to move
   * the text up inside its clip.
   */
  private int scrollY = 0;
  private int textY = 0;

  /**
   * Stays on the last screen that was current before an AdScreen, so showing the ad again does not
   * make it point back to itself.
   */
  public BaseScreen nextScreen = null;
  private AdData adData = null;

  private String adTitle = "CricketCompanion";
  private int contentHeight = 41;

  /**
   * Left edge of the title, read and moved by the timer task; drawing is clipped to the strip left
   * of the loader.
   */
  private int titleX = 5;
  private int titleWidth = 0;

  public AdScreen() {
    loaderImage = TextUtil.loadImage(AppContext.getInstance().pathSeparator
        + "loader_connnector.png");

    adImage = TextUtil.loadImage(AppContext.getInstance().pathSeparator
        + "ad_1.jpg");

    loaderX = AppContext.getInstance().mainCanvas.getWidth() - 25;
  }

  public final void show(AdLoadListener listener) {

    // Restarts the text at the top of its box on every show.
    scrollY = 0;
    this.listener = listener;

    // An ad is only requested when preference 0 is set and non-empty; otherwise adData keeps
    // whatever it held before.
    if (AppContext.getInstance().prefs.getValue(0) != null
        && !AppContext.getInstance().prefs.getValue(0).equals(
            "")) {
      adData = AdManager.getInstance().getDisplayAd();
    }

    if (adData != null) {
      try {
        // Any failure here, including undecodable bytes, drops into the catch, which restores the
        // bundled image, text and title.
        adImage = Image.createImage(adData.getData(), 0, adData.getData().length);

        lines = TextUtil.wrapText(adData.getUrl(), AppContext.getInstance().getSmallFont(),
            getWidth() - 15);

        // Shows at most two lines and never more lines than exist.
        visibleLines = 2;
        if (visibleLines > lines.length) {
          visibleLines = lines.length;
          hasMoreLines = false;
        } else {
          hasMoreLines = true;
        }
        adTitle = adData.getTitle();

      } catch (Exception e) {
        e.printStackTrace();
        adImage = TextUtil.loadImage(AppContext.getInstance().pathSeparator
            + "ad_1.gif");
        lines = TextUtil
            .wrapText(
                "CricketCompanion is a free mobile application for java enabled mobile phones. It not only provides live ball by ball coverage of all international cricket matches but also provides on demand statistics with a rich user experience.",
                AppContext.getInstance().getSmallFont(), getWidth()
                    - 15);
        adTitle = "CricketCompanion";
        visibleLines = 2;
        if (visibleLines > lines.length) {
          visibleLines = lines.length;
          hasMoreLines = false;
        } else {
          hasMoreLines = true;
        }
      }
    } else {
      lines = TextUtil.wrapText("CricketCompanion is a free mobile application for java enabled mobile phones. It not only provides live ball by ball coverage of all international cricket matches but also provides on demand statistics with a rich user experience.",
          AppContext.getInstance().getSmallFont(), getWidth() - 10);
      visibleLines = 2;
      if (visibleLines > lines.length) {
        visibleLines = lines.length;
        hasMoreLines = false;
      } else {
        hasMoreLines = true;
      }

    }

    // Measured after adTitle is final so the timer task works with the width of the title actually
    // drawn.
    titleWidth = AppContext.getInstance().getTitleFont().stringWidth(adTitle);
    BaseScreen currentScr = null;
    // Errors while reading the current screen are ignored, so nextScreen keeps its earlier value.
    try {
      if ((currentScr = AppContext.getInstance().mainCanvas.getCurrentScreen()) != null) {
        if ((currentScr instanceof AdScreen) != true) {
          nextScreen = currentScr;
        }
      }
    } catch (Exception e) {
    }

    AppContext.getInstance().taskQueue.start();

    AppContext.getInstance().mainCanvas.showScreen(AdScreen.this, 0,
        AppContext.getInstance().getImageCache().getHeaderImage().getHeight());

    frame = 0;
    running = true;

    // A new Timer per show; the first tick comes after 100 ms, then every 35 ms until hide()
    // cancels it.
    timer = new Timer();
    refreshTask = new TickTask(this);
    timer.schedule(refreshTask, 100, 35);

  }

  /**
   * Cancels the task and its timer together and ignores any failure, so it can be called again
   * after the screen is hidden.
   */
  public final void hide() {
    try {
      running = false;
      if (timer != null) {
        refreshTask.cancel();
        timer.cancel();
        timer = null;
      }

    } catch (Exception ex) {

    }
    refreshTask = null;
  }

  public final void initCommands() {

    // The go-to soft key is offered only when a downloaded ad exists; cancel is always present.
    if (adData != null) {
      AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().goToCommand,
          AppContext.getInstance().cancelCommand, true);
    } else {
      AppContext.getInstance().mainCanvas.setCommands(null,
          AppContext.getInstance().cancelCommand, true);
    }
  }

  public final void paintOverlay(Graphics g) {

  }

  protected final void handleKey(int key) {
    int action = AppContext.getInstance().mainCanvas.getGameAction(key);

    // Game action 8 is the MIDP FIRE action.
    switch (action) {

      // fire
      case 8:
        if (adData != null) {
          try {
            // SMS ad
            if (adData.getType() == 2) {
              AppContext.getInstance().isLoggedIn = true;
              AppContext.getInstance().getMenuCodes().show(6,
                  "Info",
                  "Application wants to send an SMS. Do you want to continue?", true);
              AppContext.getInstance().mainCanvas.refresh();
            } else {
              MainMidlet.performPlateformRequest(adData.getTarget());
            }
            break;
          } catch (Exception ex) {
            // A failed platform request or popup only triggers a repaint, and the ad stays on
            // screen.
            AppContext.getInstance().midlet.repaintScreen();
          }
        }
        break;
      default:
        break;
    }
  }

  protected final void onKeyReleased(int key) {
  }

  protected final void handleCommand(SoftKeyCommand command) {
    if (command == AppContext.getInstance().cancelCommand) {
      continueToNext();
    } else if (command == AppContext.getInstance().okCommand) {

      AppContext.getInstance().mainCanvas.popupVisible = false;
      AppContext.getInstance().mainCanvas.showScreen(nextScreen,
          0,
          AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
      // When the touch flag is set it is cleared and the registration form is shown, replacing the
      // screen shown just before.
      if (AppContext.isTouchEnabled == true) {
        AppContext.isTouchEnabled = false;
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationForm(),
            0,
            AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
      }

    } else if (command == AppContext.getInstance().goToCommand) {
      if (adData != null) {
        try {
          // SMS ad
          if (adData.getType() == 2) {
            AppContext.getInstance().isLoggedIn = true;
            AppContext.getInstance().getMenuCodes().show(6,
                "Info",
                "Application wants to send an SMS. Do you want to continue?", true);
            AppContext.getInstance().mainCanvas.refresh();
          } else {
            MainMidlet.performPlateformRequest(adData.getTarget());
          }
        } catch (Exception ex) {
          AppContext.getInstance().midlet.repaintScreen();
        }
      }
    } else if (command == AppContext.getInstance().updateCommand) {
      AppContext.getInstance().mainCanvas.popupVisible = false;
      AppContext.getInstance().launchAndExit();

    } else if (command == AppContext.getInstance().yesCommand) {
      // The popup is closed before openAd() starts sending the SMS.
      AppContext.getInstance().mainCanvas.dismissPopup();
      openAd();
    } else {
      // Commands not handled here go to the canvas.
      AppContext.getInstance().mainCanvas.handleCommand(command);
    }

  }

  /**
   * Paints in a fixed order: background, clipped title, centred image, text box, clipped text
   * lines, and the loader frame last. Each clip is reset before the next step.
   */
  protected final Image render(Graphics g) {

    g.setColor(4587777);
    g.fillRect(0, 0, getWidth(), getHeight());

    cursorY = 23;
    g.setColor(4587777);
    g.fillRect(3, 2, getWidth() - 6, 19);

    // Width loaderX minus 6 keeps the title from running under the loader.
    g.setClip(5, 2, loaderX - 6, 21);
    AppContext.getInstance().getTitleFont().setRow(1);
    AppContext.getInstance().getTitleFont().drawString(adTitle, titleX, 3, g);

    AppContext.getInstance().getTitleFont().setRow(0);

    g.setClip(0, 0, getWidth(), getHeight());

    if (adImage != null) {
      g.drawImage(adImage, (getWidth() - adImage.getWidth()) / 2, cursorY,
          0);
      cursorY = cursorY + adImage.getHeight() + 5;
      // For example, a 200 px tall screen with a 100 px image gives a 92 px text box below it.
      contentHeight = getHeight() - adImage.getHeight() - 8;
    } else {
      contentHeight = getHeight() - 15;
    }

    g.setColor(4587777);
    g.fillRect(3, cursorY, getWidth() - 6, contentHeight);

    cursorY += 2;

    g.setClip(3, cursorY, getWidth() - 6, contentHeight);

    // scrollY is zero or negative, so lines move up and the clip set above hides any part that
    // leaves the box.
    textY = cursorY + scrollY;

    if (lines != null) {
      AppContext.getInstance().getSmallFont().setRow(1);
      for (int i = 0; i < lines.length; i++) {
        AppContext.getInstance().getSmallFont().drawString(lines[i],
            5, textY, g);
        textY += lineHeight;
      }
      AppContext.getInstance().getSmallFont().setRow(0);
    }

    g.setClip(0, 0, getWidth(), getHeight());
    loaderY = 3;

    // show one 21px wide frame of the loader strip
    g.setClip(loaderX, loaderY, 21, loaderImage.getHeight());
    // With frameIndex 2 the strip is drawn at loaderX minus 42, so its columns 42 to 62 fall
    // inside the 21 px clip.
    g.drawImage(loaderImage, loaderX - (frameIndex * 21), loaderY,
        0);

    g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(),
        AppContext.getInstance().mainCanvas.getHeight());

    return AppContext.getInstance().mainCanvas.backBuffer;
  }

  /**
   * Stops the timer first and does nothing more when there is no nextScreen. Any exception, for
   * example from a null listener, is swallowed.
   */
  public final void continueToNext() {
    try {
      hide();
      if (nextScreen != null) {
        ((BaseScreen) nextScreen).needsRedraw = true;
        listener.onDone();
        // Requests a live refresh 3000 ms ahead, and which helper is used depends on the type of
        // the screen being returned to.
        if (nextScreen instanceof HomeScreen) {
          NotificationHelper.requestLiveUpdate(AppContext.getInstance().metricsHelper,
              ErrorScreen.matchId, 3000L);
        } else if (nextScreen instanceof ErrorScreen) {
          NotificationHelper.requestLiveMatches(AppContext.getInstance().getInningsScreen(),
              3000L);
        }
        AppContext.getInstance().mainCanvas.popupVisible = false;
        AppContext.getInstance().mainCanvas.showScreen(nextScreen,
            0,
            AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
      }
    } catch (Exception e) {

    }
  }

  /**
   * Needs a loaded adData: its target is used as the SMS number and its message as the body, sent
   * on a separate AdSmsSender thread.
   */
  public final void openAd() {
    String smsNo = adData.getTarget();
    String message = adData.getMessage();
    AdSmsSender sender = new AdSmsSender(this, smsNo, message);
    sender.start();
  }

  // Accessors for the animation task
  static void setFrameIndex(AdScreen s, int v) { s.frameIndex = v; }
  static int getTitleWidth(AdScreen s) { return s.titleWidth; }
  static int getLoaderX(AdScreen s) { return s.loaderX; }
  static int getTitleX(AdScreen s) { return s.titleX; }
  static void setTitleX(AdScreen s, int v) { s.titleX = v; }
  static boolean hasMoreLines(AdScreen s) { return s.hasMoreLines; }
  static int getScrollY(AdScreen s) { return s.scrollY; }
  static void setScrollY(AdScreen s, int v) { s.scrollY = v; }
  /**
   * Subtracts v, so a positive step moves the text upward by that many pixels.
   */
  static void decrementScrollY(AdScreen s, int v) { s.scrollY -= v; }
  static int getLineHeight(AdScreen s) { return s.lineHeight; }
  static String[] getLines(AdScreen s) { return s.lines; }
  static int getVisibleLines(AdScreen s) { return s.visibleLines; }
}
