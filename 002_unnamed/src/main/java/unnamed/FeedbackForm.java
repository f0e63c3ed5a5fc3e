/*
 * Builds and handles the reply form for a question shown by the app. It offers either a
 * single-choice list of options (form types 8, 9, 11, 15 and 16) or a free-text field (type 17),
 * each with Reply and Skip commands. Callers set formType and call configure before buildForm,
 * which returns the LCDUI Form to show; this object is its command listener. On Reply, an empty
 * stored string 1 diverts the user to a registration prompt. Otherwise submit restores any saved
 * root screen and sends the chosen option id, or the typed text, together with the email
 * pre-filled from string 1.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FeedbackForm implements CommandListener {
    /**
     * configure replaces this form, and buildForm empties and refills it, so the "Reply" form made
     * in the constructor is only used if configure is never called.
     */
    private Form replyForm = null;
    private Form userInfoForm;
    private TextField textInput = null;
    private TextField emailField = null;
    private StringItem questionItem;
    private ChoiceGroup optionGroup;
    /**
     * This array is parallel to optionLabels: submit reads optionIds at the ChoiceGroup's selected
     * index, so both arrays must have the same length and order.
     */
    private int[] optionIds = null;
    private String[] optionLabels = null;
    private Command okCommand = null;
    private Command replyCommand = null;
    private Command saveCommand = null;
    private Command backCommand = null;
    private Command skipCommand = null;
    /**
     * This stays -1 until a caller sets it. buildForm and the Reply branch act only on 8, 9, 11,
     * 15, 16 and 17, so any other value leaves the form empty.
     */
    public int formType = -1;
    private Alert errorAlert = null;
    /**
     * This is set just before submit for text replies and cleared inside submit, so it picks the
     * text path for that one call only.
     */
    private boolean suggestionMode = false;


    public FeedbackForm() {
        this.replyForm = new Form("Reply");
        this.userInfoForm = new Form("User Information");
        this.emailField = new TextField("Email:", "", 50, TextField.EMAILADDR);

        // In LCDUI, command type 4 is OK and 2 is BACK, and all of these commands have priority 1.
        this.okCommand = new Command("Ok", 4, 1);
        this.replyCommand = new Command("Reply", 4, 1);
        this.saveCommand = new Command("Save", 4, 1);
        this.backCommand = new Command("Back", 2, 1);
        this.skipCommand = new Command("Skip", 2, 1);
    }

    /**
     * buildForm appends questionItem and optionGroup for the choice types, and only this method
     * creates them, so it must run first. ChoiceGroup type 1 is EXCLUSIVE, and a null image array
     * gives text-only entries.
     */
    public final void configure(String title, String question, int[] optionIds2, String[] answers) {
        this.replyForm = new Form(title);

        this.optionIds = optionIds2;
        this.optionLabels = answers;

        this.optionGroup = new ChoiceGroup("Option", 1, this.optionLabels, null);
        this.questionItem = new StringItem("Question:", question);
    }

    /**
     * Both forms are emptied first, so repeated calls do not pile up duplicate items. The email
     * field is rebuilt on each call and pre-filled from string 1 when that value is not null.
     */
    public final Form buildForm() {
        this.userInfoForm.deleteAll();
        this.replyForm.deleteAll();
        this.emailField = new TextField("Email:", "", 50, TextField.EMAILADDR);
        if (AppController.getInstance().stringTable.getValue(1) != null) {
            this.emailField.setString(AppController.getInstance().stringTable.getValue(1));
        }
        switch (this.formType) {
            case 8:
            case 9:
            case 11:
            case 15:
            case 16:

                this.replyForm.append(this.questionItem);
                this.replyForm.append(this.optionGroup);
                this.replyForm.addCommand(this.replyCommand);
                this.replyForm.addCommand(this.skipCommand);
                this.replyForm.setCommandListener(this);
                break;
            case 17:
                // The calendar form's alertType picks the label: 17 gives a suggestion field and
                // 16 an answer field. Any other value leaves textInput as it was before.
                if (AppController.getInstance().getCalendarForm().alertType == 17) {
                    this.textInput = new TextField("Suggestion / Comment:", "", 100, TextField.ANY);
                } else if (AppController.getInstance().getCalendarForm().alertType == 16) {
                    this.textInput = new TextField("Answer:", "", 100, TextField.ANY);
                }
                this.replyForm.append(this.textInput);
                this.replyForm.addCommand(this.replyCommand);
                this.replyForm.addCommand(this.skipCommand);
                this.replyForm.setCommandListener(this);
                break;
        }

        return this.replyForm;
    }

    /**
     * Commands are told apart by object identity against the fields created in the constructor.
     */
    public final void commandAction(Command cmd, Displayable form) {
        if (cmd == this.okCommand) {
            // Ok only appears on the error alert. Rebuilding a type 17 form creates a fresh, empty
            // text field.
            AppController.getInstance().display.setCurrent(buildForm());
            return;
        } else if (cmd == this.replyCommand) {
            switch (this.formType) {
                case 8:
                case 9:
                case 11:
                case 15:
                case 16: {
                    // An empty string 1 means there is no registration. The current screen is
                    // saved in rootScreen so that submit can return to it after registering.
                    // Dialog 26 then asks to register, and the canvas switches to the data set
                    // screen.
                    if (AppController.getInstance().stringTable.getValue(1).equals("")) {
                        AppController.getInstance().hasCachedData = true;
                        AppController.getInstance().isWaiting = true;
                        AppController.rootScreen = AppController.getInstance().canvas.getCurrentScreen();
                        AppController.getInstance().getCalendarForm().show(26, "Registration", "Dear user, you must register yourself in order to proceed. Continue?", true);
                        AppController.getInstance().canvas.setScreen(AppController.getInstance().loadDataSet());
                        AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
                        System.gc();

                    } else {
                        submit();
                        AppController.getInstance().isWaiting = false;
                        AppController.getInstance().getAlertForm().refreshNeeded = true;
                        AppController.getInstance().canvas.dialogOpen = false;
                        AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
                        AppController.getInstance().splashForm = null;
                        System.gc();
                    }
                    break;
                }
                case 17: {
                    // Empty text is rejected with an error alert. Its timeout of -2 is
                    // Alert.FOREVER, so it stays until Ok rebuilds the form.
                    if (!this.textInput.getString().equals("")) {
                        if (AppController.getInstance().stringTable.getValue(1).equals("")) {
                            AppController.getInstance().hasCachedData = true;
                            AppController.getInstance().isWaiting = true;
                            AppController.rootScreen = AppController.getInstance().canvas.getCurrentScreen();
                            AppController.getInstance().getCalendarForm().show(26, "Registration", "Dear user, you must register yourself in order to proceed. Continue?", true);
                            AppController.getInstance().canvas.setScreen(AppController.getInstance().loadDataSet());
                            AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
                        } else {
                            this.suggestionMode = true;
                            submit();
                            AppController.getInstance().canvas.dialogOpen = false;
                            AppController.getInstance().getAlertForm().refreshNeeded = true;
                            AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
                            AppController.getInstance().splashForm = null;
                            System.gc();
                        }

                    } else {
                        this.errorAlert = new Alert("Error", "Invalid entry", null, AlertType.ERROR);
                        this.errorAlert.addCommand(this.okCommand);
                        this.errorAlert.setCommandListener(this);
                        this.errorAlert.setTimeout(-2);
                        AppController.getInstance().display.setCurrent(this.errorAlert);
                    }
                    break;
                }
            }
            // Whichever branch ran, the current screen is marked for redraw and the canvas
            // refreshed.
            AppController.getInstance().canvas.getCurrentScreen().needsRepaint = true;
            AppController.getInstance().canvas.refresh();

            return;
        } else if (cmd == this.skipCommand) {
            // Skip reenables the alert form, leaves the dialog state and steps back with goBack.
            AppController.getInstance().getAlertForm().refreshNeeded = true;
            // polling goes on once the form is left, also where no live score shows (Cricket Genius)
            AppController.getInstance().getAlertForm().enabled = true;
            AppController.getInstance().canvas.dialogOpen = false;
            AppController.getInstance().canvas.getCurrentScreen().needsRepaint = true;
            AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
            AppController.getInstance().goBack();
            AppController.getInstance().canvas.refresh();
            AppController.getInstance().splashForm = null;
            System.gc();
            return;
        } else if (cmd == this.saveCommand) {
            AppController.getInstance().getAlertForm().refreshNeeded = true;
            AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
            AppController.getInstance().splashForm = null;
            System.gc();
            return;
        } else if (cmd == this.backCommand) {
            // Back behaves like Save but also calls goBack.
            AppController.getInstance().getAlertForm().refreshNeeded = true;
            AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
            AppController.getInstance().goBack();
            AppController.getInstance().splashForm = null;
            System.gc();
            return;
        }
    }

    /**
     * When registration had saved a rootScreen, it is restored first. A StatusScreen gets a live
     * update request and an ErrorScreen a commentary request, both for the current match with a
     * 3000 ms value; any other screen is replaced by the genius form. rootScreen is then cleared
     * so the restore happens once.
     */
    public final void submit() {
        AppController.getInstance().getAlertForm().refreshNeeded = true;
        if (AppController.rootScreen != null) {
            AppController.getInstance().canvas.setScreen(AppController.rootScreen);
            if (AppController.rootScreen instanceof StatusScreen) {
                RequestSender.requestLiveUpdate((ScheduleListener) AppController.rootScreen, CurrentMatchesScreen.matchId, 3000L);
            } else if (AppController.rootScreen instanceof ErrorScreen) {
                RequestSender.requestCommentary((ScheduleListener) AppController.rootScreen, CurrentMatchesScreen.matchId, 3000L);
            } else {
                AppController.getInstance().canvas.setScreen(AppController.getInstance().getGeniusForm());
            }
            AppController.rootScreen = null;
        }
        if (suggestionMode == false) {
            AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
            Integer.parseInt(AppController.getInstance().stringTable.getValue(5));
            // Types 8 and 9 send the option id as a string through the poll call, while 11, 15 and
            // 16 send it as an int through the quiz call. For example, with optionIds {31, 32, 33}
            // and the third entry selected, 33 is sent.
            if (this.formType == 9 || this.formType == 8) {
                RequestSender.sendPollReply(String.valueOf(this.optionIds[this.optionGroup.getSelectedIndex()]), this.emailField.getString());
            } else {
                RequestSender.sendQuizReply(this.optionIds[this.optionGroup.getSelectedIndex()], this.emailField.getString());
            }
        } else {
            // The flag is reset before sending, so the next submit takes the choice path unless it
            // is set again.
            this.suggestionMode = false;
            Integer.parseInt(AppController.getInstance().stringTable.getValue(5));
            AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
            // Free text goes through the same poll-reply call, with the text in place of an option
            // id.
            RequestSender.sendPollReply(this.textInput.getString(), this.emailField.getString());
        }
    }
}
