package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.AppController;

/**
 * Takes the live-match reply when it holds no live match (count -1): the rest is a message
 * (int type, str title, str text, e.g. when the next match starts), shown over nextDialog.
 */
public final class CalendarDialog {

    /** true: show nextDialog under the message */
    public boolean result = false;
    public BaseScreen nextDialog = null;

    public final void setupFromStream(StreamReader reader, InputStream in) {
        int type = reader.readInt(in);
        String title = reader.readString(in);
        String text = reader.readString(in);
        if (result && nextDialog != null) {
            AppController.getInstance().canvas.setScreen(nextDialog);
        }
        AppController.getInstance().getCalendarForm().show(type, title, text, true);
    }
}
