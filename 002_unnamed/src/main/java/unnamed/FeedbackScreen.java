/*
 * A feedback form drawn onto the shared canvas back buffer, with two TextBoxes holding the subject
 * and the suggestion. UP and DOWN move focus between the two fields, and FIRE hands the display to
 * the focused TextBox, whose command returns the display to the canvas. A Send command checks that
 * both fields are filled and that stringTable value 1 is non-empty, then passes this screen to
 * RequestSender.sendUserFeedback. loadData later reads the server reply, shows it in a dialog,
 * stops the loader given by setLoader, and returns to exitForm with the fields cleared.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class FeedbackScreen extends BaseScreen implements CommandListener,ScheduleListener
{
	private int yPos=0;
	
	private int marginX=3;
	
	/**
	 * 0 means the subject field and 1 the suggestion field; onKeyPressed keeps it within 0..1.
	 */
	private int focusIndex=0;
	
	private TextBox suggestionBox=null;
	
	private TextBox subjectBox=null;
	
	private ConnectionThread callback=null;
	
	public FeedbackScreen()
	{
		suggestionBox=new TextBox("Enter Suggestion*","",200,0);
		suggestionBox.addCommand(new Command("OK",Command.OK,1));
		suggestionBox.setCommandListener(this);
		
		subjectBox=new TextBox("Enter Subject*","",50,0);
		subjectBox.addCommand(new Command("OK",Command.OK,1));
		subjectBox.setCommandListener(this);
		
		title="Post Feedback";
	}
	
	public final void showSoftKeys()
	{
		AppController.getInstance().canvas.setSoftKeys("Send","Back",true);
	}
	
	public final void paint( Graphics g )
	{
		
	}
	
	protected final void onKeyPressed(int keyCode)
	{
		int action=AppController.getInstance().canvas.getGameAction(keyCode);

	    switch(action)
	    {
	    	case Canvas.UP:
	    	{
	    		if(focusIndex>0)
	    		--focusIndex;
	    	}
	    	break;
	    	
	    	case Canvas.DOWN:
	    	{
	    		// Only steps from 0 to 1, so focus never goes past the second field.
	    		if(focusIndex<=0)
	    		++focusIndex;
	    	}
	    	break;
	    	
	    	case Canvas.FIRE:
	    	{
	        	if(focusIndex==0)
	        		AppController.getInstance().display.setCurrent(subjectBox);
	        	else
	        		AppController.getInstance().display.setCurrent(suggestionBox);
	        }
	    	break;
	    }
	    // A repaint is requested after every key, including actions not handled above.
	    needsRepaint=true;
	    getOwner().refresh();
	}
	
	protected final void onCommand(String label)
	{
		if(label.equals("Back"))
		{
			AppController.getInstance().canvas.setScreen(AppController.getInstance().exitForm);
			resetFields();
		}
		else if(label.equals("Send"))
		{
			// Both fields are mandatory; if either is empty, an error dialog is shown and nothing
			// is sent.
			if(suggestionBox.getString().equals("") || subjectBox.getString().equals(""))
			{
				AppController.getInstance().getCalendarForm().show(5,"Error","Fields with * are mandatory.",true);
				
				return;
			}
			
			// An empty stringTable value 1 stops the send and asks the user to register instead.
			if(AppController.getInstance().stringTable.getValue(1).equals(""))
			{
				AppController.getInstance().getCalendarForm().show(26,"Registration","Dear user, you must register yourself in order to proceed. Continue?",true);
				return;
			}
			
			RequestSender.sendUserFeedback(this,subjectBox.getString(),suggestionBox.getString(),"-1","1","&fb=N");
		}
		else if(label.equals("Ok"))
		{
			if(AppController.getInstance().canvas.dialogOpen)
			{
				AppController.getInstance().canvas.dialogOpen=false;
				needsRepaint=true;
				getOwner().refresh();
			}
		}
		else if(label.equals("Yes"))
		{
			// Clears dataSet and sets isWaiting before switching to the screen that loadDataSet
			// returns.
			AppController.getInstance().canvas.dialogOpen=false;
			
			AppController.getInstance().dataSet=null;
			
			AppController.getInstance().isWaiting=true;
			
			AppController.getInstance().canvas.setScreen(AppController.getInstance().loadDataSet());
		}
		else if(label.equals("No"))
		{
			AppController.getInstance().canvas.dialogOpen=false;
			AppController.getInstance().isLocked=false;
			needsRepaint=true;
			getOwner().refresh();
		}
		else
			AppController.getInstance().canvas.handleCommand(label);
	}
	
	final protected Image paintImage( Graphics g )
	{
		// Restarts at 3 on every call, so the layout is rebuilt top-down each time.
		yPos=3;
		
		// When no repaint is pending, the back buffer is returned untouched with its previous
		// frame.
		if(needsRepaint)
		{
			// 16777215 is 0xFFFFFF, so the whole content area is first cleared to white.
			g.setColor(16777215);
			g.fillRect(0,0,getContentWidth(),getContentHeight());
			
			g.setFont(AppController.getInstance().getBoldFont());
			g.getFont();
			// The focused label is bold light blue; the other label is plain dark blue.
			if(focusIndex==0)
			{
				g.setColor(0x52C9FF);
				g.setFont(AppController.getInstance().getBoldFont());
				g.getFont();
			}
			else
			{
				g.setColor(0x3B5998);
				g.setFont(AppController.getInstance().getPlainFont());
				g.getFont();
			}
	
			TextUtil.drawText("Enter Subject*:",marginX,yPos,g);
			
			// Always advances by the bold font's height plus a 3-pixel gap, whichever font drew
			// the label.
			yPos+=AppController.getInstance().getBoldFont().getHeight()+3;
			
			// The subject box is a fixed 17 pixels high; the later yPos+=20 leaves a 3-pixel gap
			// below it.
			g.drawRect(marginX,yPos,getContentWidth()-10,17);
				
			g.setFont(AppController.getInstance().getPlainFont());
			g.getFont();
			
			AppController.getInstance().drawTextField(g,marginX+2,yPos+1,subjectBox.getString(),false,114);
			
			yPos+=20;
			
			g.setFont(AppController.getInstance().getBoldFont());
			g.getFont();
			if(focusIndex==1)
			{
				g.setColor(0x52C9FF);
				g.setFont(AppController.getInstance().getBoldFont());
				g.getFont();
			}
			else
			{
				g.setColor(0x3B5998);
				g.setFont(AppController.getInstance().getPlainFont());
				g.getFont();
			}
	
			TextUtil.drawText("Enter Suggestion*:",marginX,yPos,g);
			
			yPos+=AppController.getInstance().getBoldFont().getHeight()+3;
			
			// Wrapped lines stop 12 pixels above the content bottom, which keeps them inside the
			// box drawn down to height minus 5.
			int maxY=getContentHeight()-12;
			
			g.drawRect(marginX,yPos,getContentWidth()-10,getContentHeight()-yPos-5);
				
			g.setFont(AppController.getInstance().getPlainFont());
			Font font=g.getFont();
			
			// With marginX 3, the wrap width is the content width minus 17 pixels.
			String[] stringarray=TextUtil.wrapText(suggestionBox.getString(),font,getContentWidth()-(marginX+14));
	
			g.setFont(AppController.getInstance().getPlainFont());
			g.getFont();
			
			if(stringarray!=null)
			{
				for(int i=0;i<stringarray.length;i++)
				{
					AppController.getInstance().drawTextField(g,marginX+2,yPos,stringarray[i],false,114);
					
					yPos+=AppController.getInstance().getPlainFont().getHeight()+2;
					
					if(yPos>=maxY)
						break;
				}
			}
		}
		
		// Cleared even when nothing was drawn, so the next call reuses the buffer unless someone
		// sets it again.
		needsRepaint=false;
		
		return AppController.getInstance().canvas.backBuffer;
	}
	
	private void resetFields()
	{
		suggestionBox.setString("");
		subjectBox.setString("");
		focusIndex=0;
	}

	public final void loadData(InputStream datastream)
	{
		StreamReader reader=new StreamReader();
		
		// Any failure while reading is swallowed, which skips the dialog, the loader shutdown, the
		// navigation and the field reset.
		try
		{
	    	reader.readInt(datastream); // status code, not checked here
			int serverCode=reader.readInt(datastream);
			String serverName=reader.readString(datastream);
			String serverText=reader.readString(datastream);
			
			AppController.getInstance().getCalendarForm().show(serverCode,serverName,serverText,true);
			
			// Stops the loader thread and drops the reference so that a later send gets a fresh
			// one.
			if(callback!=null)
			{
				callback.m_bRunning=false;
				callback=null;
			}

			AppController.getInstance().canvas.setScreen(AppController.getInstance().exitForm);
			resetFields();
		}
		catch(Exception ioe) {}
		
		// Set even when reading the reply failed.
		MainMidlet.isRegistered=true;
	}
	
	public final void clearState()
	{
		
	}

	public final void setLoader(ConnectionThread loader)
	{
		callback=loader;
	}

	/**
	 * Any command from either TextBox returns the display to the canvas; the typed text stays in
	 * the box and is drawn on the next paint.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		AppController.getInstance().display.setCurrent(AppController.getInstance().canvas);
		needsRepaint=true;
	}
	
}
