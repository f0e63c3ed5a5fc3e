/*
 * Asks for a phone number in a TextBox that replaces the canvas on the display, then sends the
 * text given to setShareText by starting an SmsSender with this screen. Send and Back both lead to
 * returnToScore, which puts the metrics screen and the canvas back on the display. While the box
 * is up, the canvas part of this screen only paints its background.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.rennevan.autumn.main.AppContext;

// "Send Match Status": asks for a phone number and sends the live score to it by SMS
public final class NumberInputScreen extends BaseScreen implements CommandListener {
    /**
     * The static getValue and getInputBox hand this text and the number box to other classes of
     * the package.
     */
    private String shareText = null;
    private TextBox inputBox = null;
    private final Command sendCommand = new Command("Send", Command.OK, 1);
    private final Command backCommand = new Command("Back", Command.BACK, 1);

    public final void setShareText(String text) {
        shareText = text;
    }

    static TextBox getInputBox(NumberInputScreen screen) {
        return screen.inputBox;
    }

    static String getValue(NumberInputScreen screen) {
        return screen.shareText;
    }

    // Shown: the number is typed in a text box over the canvas
    public final void initCommands() {
        // The box is built once and reused, so a number typed earlier is still in it; it takes up
        // to 20 characters of phone-number input.
        if (inputBox == null) {
            inputBox = new TextBox("Enter Number", "", 20, TextField.PHONENUMBER);
            inputBox.addCommand(sendCommand);
            inputBox.addCommand(backCommand);
            inputBox.setCommandListener(this);
        }
        // The canvas soft keys keep just Back, with no left command.
        AppContext.getInstance().mainCanvas.setCommands(null, AppContext.getInstance().backCommand, true);
        if (AppContext.getInstance().display.getCurrent() != inputBox) {
            AppContext.getInstance().display.setCurrent(inputBox);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            new SmsSender(this).start();
        }
        // Any command other than Send, Back included, goes straight back to the score without
        // sending; after Send it goes back as well while the SMS thread runs on its own.
        returnToScore();
    }

    private void returnToScore() {
        // The score screen is marked for a full repaint and its scroller dropped, so both are
        // rebuilt when it is shown. The live update for ErrorScreen.matchId is requested again,
        // and the canvas is made current because the text box held the display.
        AppContext.getInstance().getMetricsHelper().needsRedraw = true;
        AppContext.getInstance().getMetricsHelper().scroller = null;
        NotificationHelper.requestLiveUpdate(AppContext.getInstance().getMetricsHelper(), ErrorScreen.matchId, 3000L);
        AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
        AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        if (command == AppContext.getInstance().backCommand) {
            returnToScore();
        } else {
            AppContext.getInstance().mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw) {
            g.setColor(0x460101);
            g.fillRect(0, 0, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }
}
