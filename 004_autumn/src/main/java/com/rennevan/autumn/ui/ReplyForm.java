/*
 * Collects a reply to an in-game message, plus the user's contact details, in two MIDP forms that
 * share one set of text fields. buildReplyForm and buildUserForm each clear both forms and then
 * fill one of them, prefilling name, phone and email from UiResources.queryBuilder keys 3, 1 and
 * 2. commandAction checks the mandatory fields, writes contact details back to queryBuilder,
 * reports through StatReporter and returns the display to UiResources.gameCanvas.
 */
package com.rennevan.autumn.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.rennevan.autumn.main.UiResources;
import com.rennevan.autumn.net.StatReporter;

public class ReplyForm implements CommandListener {
    /**
     * Values of gameCanvas.messageType: 9 asks only for an option number, while 11 also asks for
     * name, phone and an optional email.
     */
    private final int STATE_SINGLE = 9;
    private final int STATE_FULL = 11;
    private Form replyForm = null;
    private Form userForm;
    private TextField optionField = null;
    private TextField nameField = null;
    private TextField emailField = null;
    private TextField phoneField = null;
    private Command okCommand = null;
    private Command saveCommand = null;
    private Command backCommand = null;
    private Command cancelCommand = null;
    private int state = -1;

    public ReplyForm() {
        this.replyForm = new Form("Reply");
        this.userForm = new Form("User Information");
        // Constraints are MIDP TextField values: 2 is NUMERIC with at most 2 characters, 0 is ANY,
        // 1 is EMAILADDR and 3 is PHONENUMBER.
        this.optionField = new TextField("*Option No.:", "", 2, 2);
        this.nameField = new TextField("*Name:", "", 32, 0);
        this.emailField = new TextField("Email:", "", 50, 1);
        this.phoneField = new TextField("*Phone Number e.g.(0044123456789):", "", 20, 3);
        // Command types 4 and 2 are Command.OK and Command.BACK, so Cancel is given the BACK type,
        // the same as Back.
        this.okCommand = new Command("Ok", 4, 1);
        this.saveCommand = new Command("Save", 4, 1);
        this.backCommand = new Command("Back", 2, 1);
        this.cancelCommand = new Command("Cancel", 2, 1);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // The mode is read again when OK is pressed rather than kept from build time, so it
            // follows messageType as it stands then.
            this.state = UiResources.gameCanvas.messageType;
            switch (this.state) {
                case 9:
                    // An empty option does nothing and leaves the reply form shown.
                    if (!this.optionField.getString().equals("")) {
                        UiResources.gameCanvas.dialogOpen = false;
                        UiResources.display.setCurrent(UiResources.gameCanvas);
                        StatReporter.sendUserAction(this.optionField.getString(), UiResources.gameCanvas.countValue);
                    }
                    break;
                case STATE_FULL:
                    // Option, phone and name must all be non-empty, while email is optional and
                    // only written to queryBuilder when filled, so a blank entry leaves any stored
                    // email in place.
                    if ((!this.optionField.getString().equals("")) && (!this.phoneField.getString().equals("")) && (!this.nameField.getString().equals(""))) {
                        UiResources.gameCanvas.dialogOpen = false;
                        UiResources.display.setCurrent(UiResources.gameCanvas);
                        UiResources.queryBuilder.setValue(this.nameField.getString(), 3);
                        if (!this.emailField.getString().equals("")) {
                            UiResources.queryBuilder.setValue(this.emailField.getString(), 2);
                        }
                        UiResources.queryBuilder.setValue(this.phoneField.getString(), 1);
                        StatReporter.sendUserDetails(this.optionField.getString(), UiResources.gameCanvas.amountValue, this.nameField.getString(), this.phoneField.getString(), this.emailField.getString());
                    }
            }
            // Runs after either case, also when validation failed and the form is still current,
            // and for any other message type.
            UiResources.getLiveScoreScreen().menuEnabled = true;
        } else if (command == this.cancelCommand) {
            UiResources.gameCanvas.dialogOpen = false;
            UiResources.getLiveScoreScreen().menuEnabled = true;
            UiResources.display.setCurrent(UiResources.gameCanvas);
        } else if (command == this.saveCommand) {
            // Save needs name and phone; unlike OK it passes the email to queryBuilder even when
            // it is blank.
            if ((!this.phoneField.getString().equals("")) && (!this.nameField.getString().equals("")))
            {
                UiResources.queryBuilder.setValue(this.phoneField.getString(), 1);
                UiResources.queryBuilder.setValue(this.emailField.getString(), 2);
                UiResources.queryBuilder.setValue(this.nameField.getString(), 3);
                UiResources.display.setCurrent(UiResources.gameCanvas);
            }
        } else if (command == this.backCommand) {
            UiResources.display.setCurrent(UiResources.gameCanvas);
        }
    }

    public Form buildUserForm() {
        // Both forms are emptied first because a MIDP Item may belong to only one Form at a time,
        // and the name, phone and email fields are shared between them.
        this.replyForm.deleteAll();
        this.userForm.deleteAll();

        this.userForm.append(this.nameField);
        this.userForm.append(this.phoneField);
        this.userForm.append(this.emailField);

        // Stored values overwrite the field text; a null value leaves whatever the field held
        // before.
        if (UiResources.queryBuilder.getValue(3) != null) {
            this.nameField.setString(UiResources.queryBuilder.getValue(3));
        }
        if (UiResources.queryBuilder.getValue(1) != null) {
            this.phoneField.setString(UiResources.queryBuilder.getValue(1));
        }
        if (UiResources.queryBuilder.getValue(2) != null) {
            this.emailField.setString(UiResources.queryBuilder.getValue(2));
        }
        this.userForm.addCommand(this.saveCommand);
        this.userForm.addCommand(this.backCommand);
        this.userForm.setCommandListener(this);
        return this.userForm;
    }

    public Form buildReplyForm() {

        this.userForm.deleteAll();
        this.replyForm.deleteAll();
        if (UiResources.queryBuilder.getValue(2) != null) {
            this.emailField.setString(UiResources.queryBuilder.getValue(2));
        }
        if (UiResources.queryBuilder.getValue(1) != null) {
            this.phoneField.setString(UiResources.queryBuilder.getValue(1));
        }
        if (UiResources.queryBuilder.getValue(3) != null) {
            this.nameField.setString(UiResources.queryBuilder.getValue(3));
        }
        // The option field is always shown, and the contact fields only for message type 11,
        // matching the checks in commandAction.
        this.replyForm.append("Fields with * are mandatory.");
        this.replyForm.append(this.optionField);
        if (UiResources.gameCanvas.messageType == STATE_FULL) {
            this.replyForm.append(this.nameField);
            this.replyForm.append(this.phoneField);
            this.replyForm.append(this.emailField);
        }

        this.replyForm.addCommand(this.okCommand);
        this.replyForm.addCommand(this.cancelCommand);
        this.replyForm.setCommandListener(this);
        return this.replyForm;
    }
}
