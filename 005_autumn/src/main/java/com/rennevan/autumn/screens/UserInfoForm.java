/*
 * Builds a form that collects a name, phone number and e-mail address, prefilled from slots 1 to 3
 * of the shared AppResources.linkBuilder. buildForm must run before commandAction, because it
 * creates the fields and commands that the listener compares against. Save writes the entries back
 * to those slots and shows AppResources.canvas. Back shows the canvas without writing anything.
 */
package com.rennevan.autumn.screens;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.rennevan.autumn.main.AppResources;

public class UserInfoForm  implements CommandListener{
	
	private TextField emailField = null;
	private Command saveCommand = null;
	private Form form = null;
	private Command backCommand = null;	
	private TextField phoneField = null;
	private String phone = null;
	private String email = null;
	private TextField nameField = null;
	private String name = null;
	
	 public void commandAction(Command c, Displayable s) {
	        if (c == saveCommand) {
	            phone = phoneField.getString();
	            email = emailField.getString();
	            name = nameField.getString();
	            // The e-mail is not part of this check. If the check fails, nothing is stored and
	            // the form stays on screen.
	            if ((phone != null) && (name!= null)) {
	                
	               // These slot numbers must match the reads in buildForm: slot 1 is the phone,
	               // slot 2 the e-mail and slot 3 the name.
	               AppResources.linkBuilder.setValue(phone,1);
	               AppResources.linkBuilder.setValue(email,2);
	               AppResources.linkBuilder.setValue(name,3);
	               AppResources.display.setCurrent(AppResources.canvas);
	            }
	        } else if (c == backCommand) {
	        	AppResources.display.setCurrent(AppResources.canvas);
	        }
	    }

	public Form buildForm() {
		
		form = new Form("User Information");
		
		nameField = new TextField("Name:", "", 32, TextField.ANY);
		// Each field caps its input at the given size. For example, a phone number here holds at
		// most 16 characters.
		phoneField = new TextField("Phone Number:", "", 16, TextField.PHONENUMBER);
		emailField = new TextField("E-Mail Add.:", "", 50, TextField.EMAILADDR);

		/* Create some commands */
		
		saveCommand = new Command("Save", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 1);

		/* Append the fields to the form */
		
		form.append(nameField);
		form.append(phoneField);
		form.append(emailField);

		/* read previously saved data if any */
		AppResources.linkBuilder.getValue(1);
		AppResources.linkBuilder.getValue(2);
		AppResources.linkBuilder.getValue(3);
		
		// A field is filled only when its slot holds a value, so on first use all three fields
		// start empty.
		if (AppResources.linkBuilder.getValue(1) !=null){
			phoneField.setString(AppResources.linkBuilder.getValue(1));
		}
		if (AppResources.linkBuilder.getValue(2) !=null){
			emailField.setString(AppResources.linkBuilder.getValue(2));
		}
		if (AppResources.linkBuilder.getValue(3) !=null){
			nameField.setString(AppResources.linkBuilder.getValue(3));
		}
		/* set options to the form */		
		
		form.addCommand(saveCommand);
		form.addCommand(backCommand);
		// This routes both commands to commandAction above.
		form.setCommandListener(this);
		
		return form;
	}

}
