/*
 * Builds two MIDP forms that share one set of name, phone and email fields, and sends their
 * soft-key commands back to the main canvas. buildReplyForm or buildInfoForm must run before its
 * form is shown, because each one attaches the commands and registers this object as listener.
 * buildReplyForm also creates the answer field that the Ok path reads. The canvas's panelMode
 * decides which fields appear. On Ok it also decides whether a launch or a register request goes
 * out, and where that request's numeric code comes from. Contact details are read from and written
 * back to uploader slots 1 (phone), 2 (email) and 3 (name).
 */
package com.rennevan.autumn.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.net.Requests;

/*
 * Handles the reply and user information forms.
 */
public class FeedbackForm implements CommandListener {
    private Form replyForm;
    private Form infoForm;

    private TextField nameField;
    private TextField emailField;
    private TextField phoneField;
    private TextField answerField;

    private Command okCommand;
    private Command saveCommand;
    private Command backCommand;
    private Command cancelCommand;

    /**
     * Panel mode captured when Ok is pressed; it is -1 until then.
     */
    private int selectedType;

    /**
     * Constants.
     */
    private final int typeOptionReply = 9;
    /**
     * Panel mode values matched against screenCanvas.panelMode. Modes 11, 15 and 16 collect
     * contact details; modes 8, 9 and 17 do not.
     */
    private final int typeOptionContact = 11;
    private final byte typeOptionNumber = 8;
    private final byte typeOptionDetail = 15;
    private final byte typeOptionAnswer = 16;
    private final byte typeOptionComment = 17;

    /*
     * Constructor. Prepares the forms, fields and commands.
     */
    public FeedbackForm() {
        // answerField stays null after construction. It is created only in buildReplyForm, which
        // is also the only place okCommand is attached, so an Ok press comes from a form that
        // already holds an answer field.
        replyForm = null;
        infoForm = null;
        answerField = null;
        nameField = null;
        emailField = null;
        phoneField = null;
        okCommand = null;
        saveCommand = null;
        backCommand = null;
        cancelCommand = null;
        selectedType = -1;

        replyForm = new Form("Reply");
        infoForm = new Form("User Information");

        // The length limits cap input at 32 characters for name, 50 for email and 20 for phone.
        // The asterisk marks the fields checked for emptiness before anything is sent or saved.
        nameField = new TextField("*Name:", "", 32, TextField.ANY);
        emailField = new TextField("Email:", "", 50, TextField.EMAILADDR); // Email
        phoneField = new TextField("*Phone Number e.g.(0044123456789):", "", 20, TextField.PHONENUMBER);   //Phone Number with country code
        okCommand = new Command("Ok", Command.OK, 1);
        saveCommand = new Command("Save", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 1);
    }

    /**
     * Event handler. Sends the reply to the server or stores the user information,
     * depending on the current panel mode.
     */
    public void commandAction(Command command, Displayable displayable) {
        int code = 0;
        if (command == okCommand) {
            // The mode is read at the moment Ok is pressed, not when the form was built.
            this.selectedType = AppResources.screenCanvas.panelMode;
            switch (this.selectedType) {
                case typeOptionNumber:
                case typeOptionReply:
                case typeOptionComment: {
                    // An empty answer leaves the form on screen and sends nothing.
                    if (!answerField.getString().equals("")) {
                        AppResources.screenCanvas.active = false;
                        if (this.selectedType == typeOptionReply) {

                            // Reply mode takes the code from the popup's horizontal position.
                            // Modes 8 and 17 parse uploader slot 6, which throws
                            // NumberFormatException if that slot is null or not a decimal integer.
                            code = AppResources.screenCanvas.popupHPos;
                        } else {
                            code = Integer.parseInt(AppResources.uploader.get(6));
                        }
                        AppResources.getScoreCard().menuActive = true;
                        // The canvas is shown again before the launch request is sent.
                        AppResources.display.setCurrent(AppResources.screenCanvas);
                        Requests.sendLaunch(answerField.getString(), code);
                    }
                    break;
                }
                case typeOptionContact:
                case typeOptionDetail:
                case typeOptionAnswer:{
                    // Answer, phone and name are all required; email is optional.
                    if (!answerField.getString().equals("") && !phoneField.getString().equals("") && !nameField.getString().equals("")) {
                        // Here a blank email does not overwrite a stored one, whereas Save stores
                        // the email even when it is empty.
                        if (!emailField.getString().equals("")) {
                            AppResources.uploader.set(emailField.getString(), 2);
                        }
                        if (this.selectedType == typeOptionContact) {
                            // Contact mode uses the popup's vertical position. Modes 15 and 16
                            // parse slot 6, with the same NumberFormatException risk as the reply
                            // path.
                            code = AppResources.screenCanvas.popupVPos;
                        } else {
                            code = Integer.parseInt(AppResources.uploader.get(6));
                        }
                        // The email passed may be empty. Phone and name are written to the
                        // uploader only after this request call.
                        Requests.sendRegister(answerField.getString(), code, nameField.getString(), phoneField.getString(), emailField.getString());
                        AppResources.uploader.set(phoneField.getString(), 1);
                        AppResources.uploader.set(nameField.getString(), 3);
                        AppResources.getScoreCard().menuActive = true;
                        AppResources.screenCanvas.active = false;
                        AppResources.display.setCurrent(AppResources.screenCanvas);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (command == cancelCommand) {
            AppResources.getScoreCard().menuActive = true;
            AppResources.screenCanvas.active = false;
            AppResources.display.setCurrent(AppResources.screenCanvas);
        } else if (command == saveCommand) {
            // Save needs name and phone. Unlike Cancel, it leaves the popup's active flag and the
            // menu flag untouched.
            if (!phoneField.getString().equals("") && !nameField.getString().equals("")) {
                AppResources.uploader.set(phoneField.getString(), 1);
                AppResources.uploader.set(emailField.getString(), 2);
                AppResources.uploader.set(nameField.getString(), 3);
                AppResources.display.setCurrent(AppResources.screenCanvas);
            }
        } else if (command == backCommand) {
            AppResources.display.setCurrent(AppResources.screenCanvas);
        }
    }

    /*
     * Prepares the user information form.
     */
    public Form buildInfoForm() {
        // Both forms are emptied first because the shared fields can belong to only one form at a
        // time. Appending a field still owned by the other form throws IllegalStateException.
        this.replyForm.deleteAll();
        this.infoForm.deleteAll();
        this.infoForm.append(nameField);
        this.infoForm.append(phoneField);
        this.infoForm.append(emailField);

        // Stored values prefill the fields. A null slot leaves whatever text the field already
        // holds.
        if (AppResources.uploader.get(3) != null) {
            nameField.setString(AppResources.uploader.get(3));
        }
        if (AppResources.uploader.get(1) != null) {
            phoneField.setString(AppResources.uploader.get(1));
        }
        if (AppResources.uploader.get(2) != null) {
            emailField.setString(AppResources.uploader.get(2));
        }
        this.infoForm.addCommand(saveCommand);
        this.infoForm.addCommand(backCommand);
        this.infoForm.setCommandListener(this);
        return this.infoForm;
    }

    /*
     * Prepares the reply form.
     */
    public Form buildReplyForm() {
        this.infoForm.deleteAll();
        this.replyForm.deleteAll();
        if (AppResources.uploader.get(2) != null) {
            emailField.setString(AppResources.uploader.get(2));
        }
        if (AppResources.uploader.get(1) != null) {
            phoneField.setString(AppResources.uploader.get(1));
        }
        if (AppResources.uploader.get(3) != null) {
            nameField.setString(AppResources.uploader.get(3));
        }
        this.replyForm.append("Fields with * are mandatory.");
        if (AppResources.screenCanvas.panelMode == typeOptionComment) {
            // A new answer field is created on every build, so earlier answer text is dropped.
            // Every mode other than 16 and 17, including 11 and 15, gets a numeric option field of
            // at most two digits.
            this.answerField = new TextField("*Suggestion / Comment:", "", 100, TextField.ANY);
        } else if (AppResources.screenCanvas.panelMode == typeOptionAnswer) {
            this.answerField = new TextField("*Answer:", "", 100, TextField.ANY);
        } else {
            this.answerField = new TextField("*Option No.:", "", 2, TextField.NUMERIC);
        }
        this.replyForm.append(answerField);
        // Contact fields are shown only for modes 11, 15 and 16, the same modes whose Ok branch
        // requires them.
        if (AppResources.screenCanvas.panelMode == typeOptionContact || AppResources.screenCanvas.panelMode == typeOptionAnswer || AppResources.screenCanvas.panelMode == typeOptionDetail) {
            this.replyForm.append(nameField);
            this.replyForm.append(phoneField);
            this.replyForm.append(emailField);
        }
        this.replyForm.addCommand(okCommand);
        this.replyForm.addCommand(cancelCommand);
        this.replyForm.setCommandListener(this);
        return this.replyForm;
    }
}
