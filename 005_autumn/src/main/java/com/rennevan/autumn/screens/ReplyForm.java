/*
 * Builds the reply Form and handles its OK and Cancel commands, with the fields shown chosen by
 * AppResources.canvas.menuType: 9 shows only the option number, and any other value also shows
 * name, phone and email. createForm must run before any command arrives, because it creates the
 * fields that commandAction reads. On OK the mode is read again from menuType, the input is
 * checked, and a valid reply goes back to the canvas and is sent through ReportSender. Name, email
 * and phone are kept in linkBuilder slots 3, 2 and 1 so the next form starts filled in.
 */
package com.rennevan.autumn.screens;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.ReportSender;

public class ReplyForm implements CommandListener
{
	private Form form = null;
	private TextField nameField = null;
	private TextField optionField = null;
	private TextField emailField = null;
		private TextField phoneField = null;
	private Command okCommand = null;
	private Command cancelCommand = null;
	private int mode = -1;
	private final int simpleMode = 9;
	private final int fullMode = 11;
	

	// constructor
	public ReplyForm(){
		 
	}
	
	// action processing
	public void commandAction(Command c, Displayable s){
		
		if (c==okCommand){
			// The mode is read when OK is pressed, not when the form was built; for any value
			// other than 9 or 11 neither case runs and OK only sets refreshPending.
			mode=AppResources.canvas.menuType;
			
			switch(mode)
			{
				case simpleMode:
					// The option field holds at most one numeric character, so this only checks
					// that a digit was entered; when it is empty the form stays on screen.
					if(optionField.getString().length()>0)
					{
						AppResources.canvas.inMessageMode=false;
						AppResources.display.setCurrent(AppResources.canvas);
															
						ReportSender.sendPollReply(optionField.getString(),AppResources.canvas.countValue);
					}
				break;
				case fullMode:
				
					// Needs an option, a phone of at least 6 characters and a name of at least 3;
					// if any check fails nothing is stored or sent and the form stays shown.
					if (optionField.getString().length()!=0 && phoneField.getString().length()>5 && nameField.getString().length()>2){
						AppResources.canvas.inMessageMode=false;
						AppResources.display.setCurrent(AppResources.canvas);								
						
						
						AppResources.linkBuilder.setValue(nameField.getString(),3);
						// An empty email leaves slot 2 as it was, so an earlier email is still
						// offered next time.
						if(!emailField.getString().equalsIgnoreCase("")){
							AppResources.linkBuilder.setValue(emailField.getString(),2);

						}
						
						AppResources.linkBuilder.setValue(phoneField.getString(),1);
						
						
						// The email goes out even when it is empty.
						ReportSender.sendRegister(optionField.getString(),AppResources.canvas.pointsValue,nameField.getString(),phoneField.getString(),emailField.getString());

					}

				break;
			}
						
			
			// Set after every OK, even when the checks failed and nothing was sent.
			AppResources.getScoreCardScreen().refreshPending = true;
			
			
		}
		else if (c==cancelCommand){
			AppResources.canvas.inMessageMode=false;
			
			AppResources.getScoreCardScreen().refreshPending = true;
			AppResources.display.setCurrent(AppResources.canvas);
			
		}
	}
	
	// create the required form based upon the mode
	public Form createForm(){
		form = new Form("Reply");
		optionField = new TextField ("*Option No.:","",1,TextField.NUMERIC);
		nameField = new TextField ("*Name:","",15,TextField.ANY);
		emailField = new TextField ("Email:","",50,TextField.ANY);
		phoneField = new TextField ("*Phone Number:","",15,TextField.NUMERIC);
		// Slots 1, 2 and 3 are the ones commandAction writes phone, email and name into; a null
		// slot leaves the field empty.
		if (AppResources.linkBuilder.getValue(1) != null){
					phoneField.setString(AppResources.linkBuilder.getValue(1));
						}
		if (AppResources.linkBuilder.getValue(2) != null){
							emailField.setString(AppResources.linkBuilder.getValue(2));
								}
		if (AppResources.linkBuilder.getValue(3) != null){
											nameField.setString(AppResources.linkBuilder.getValue(3));
												}
		
		okCommand = new Command("Ok", Command.OK, 1);
		
		cancelCommand = new Command("Cancel", Command.BACK, 1);

		if (AppResources.canvas.menuType == simpleMode)
		{
				form.append("Fields with * are mandatory.");
				form.append(optionField);
				
		}
		else
		{
				
				form.append("Fields with * are mandatory.");
				form.append(optionField);
				form.append(nameField);
				form.append(phoneField);
				form.append(emailField);		
		}
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
		
		return form;
		
	}
}
