/*
 * Shows the profiles from a server reply as a list over the registration form, moves the selection
 * with Up and Down, and on Restore goes back to that form and asks for the chosen user's profile.
 * handleResponse fills the list and remembers the registration form in pendingScreen. Restore and
 * Cancel both return to that screen, and both read it into a local before dismiss() clears it. Any
 * other command goes on to the canvas.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

// Profiles the server already holds for the user's phone or e-mail (registration reply status 2); Restore loads one
public final class Attributes extends BaseScreen {
    // Set while this list stands over the registration form
    public boolean hasPending = false;
    /**
     * The screen Restore and Cancel return to; set by handleResponse and cleared by dismiss().
     */
    public BaseScreen pendingScreen = null;
    /**
     * Each entry keeps the user id in start and the description in label; while null, keys and
     * drawing do nothing.
     */
    private TextUtil[] items = null;
    private int selectedIndex = 0;

    // int n, n x {int userId, String description}
    public final void handleResponse(StreamCodec codec, InputStream stream) {
        // A count of zero gives an empty list: Up and Down stay at 0, Restore is skipped by its
        // length check and only Cancel leaves.
        int count = codec.readInt(stream);
        items = new TextUtil[count];
        for (int i = 0; i < count; i++) {
            items[i] = new TextUtil(this);
            items[i].start = codec.readInt(stream);
            items[i].label = codec.readString(stream);
            items[i].ready = true;
        }
        // Reset so that an index left from a longer earlier list cannot point past the new array.
        selectedIndex = 0;
        hasPending = true;
        pendingScreen = AppContext.getInstance().getRegistrationForm();
        AppContext.getInstance().getDialogScreen().hide();
        AppContext.getInstance().mainCanvas.showScreen(this, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
    }

    public final void dismiss() {
        hasPending = false;
        pendingScreen = null;
    }

    public final void initCommands() {
        AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().restoreCommand, AppContext.getInstance().cancelCommand, true);
    }

    public final void paintOverlay(Graphics g) {
    }

    protected final void handleKey(int keyCode) {
        if (AppContext.getInstance().mainCanvas.popupVisible || items == null) {
            return;
        }
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case Canvas.DOWN:
                // With 3 entries the selection stops at index 2.
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                }
                break;
        }
        needsRedraw = true;
    }

    protected final void onKeyReleased(int keyCode) {
    }

    protected final void handleCommand(SoftKeyCommand command) {
        AppContext app = AppContext.getInstance();
        if (command == app.restoreCommand && items != null && items.length > 0) {
            int userId = items[selectedIndex].start;
            // Copied before dismiss(), which sets pendingScreen to null.
            BaseScreen form = pendingScreen;
            dismiss();
            app.mainCanvas.showScreen(form, 0, app.getImageCache().getHeaderImage().getHeight());
            // The profile request goes to the registration form, so the reply lands there and not
            // in this list.
            NotificationHelper.requestUserProfile(app.getRegistrationForm(), userId);
        } else if (command == app.cancelCommand) {
            BaseScreen form = pendingScreen;
            dismiss();
            app.mainCanvas.showScreen(form, 0, app.getImageCache().getHeaderImage().getHeight());
        } else {
            app.mainCanvas.handleCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        if (needsRedraw && items != null) {
            // Captions are rebuilt on each redraw from the entries' labels.
            String[] captions = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                captions[i] = items[i].label;
            }
            TextUtil.drawRows(g, captions, null, selectedIndex, getWidth(), getHeight());
            needsRedraw = false;
        }
        return AppContext.getInstance().mainCanvas.backBuffer;
    }
}
