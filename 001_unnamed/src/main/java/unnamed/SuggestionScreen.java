/*
 * Runs a suggestion form with two fields, subject and message, painted on the shared main canvas
 * and edited through native TextBox screens. Keys move the highlight between the fields or open
 * the selected field's TextBox, and the box's OK returns to the canvas. The send soft key checks a
 * stored preference value and non-empty fields, then submits, or else asks the user to register.
 * The server reply comes back through onResponse and then readStream, which stores the returned
 * string, stops the request thread, confirms and resets the form.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import com.rennevan.autumn.main.MainMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class SuggestionScreen extends BaseScreen
	implements AdLoadListener, CommandListener
{

	public SuggestionScreen()
	{
		yPos = 0;
		xPos = 10;
		selectedField = 0;
		messageBox = null;
		subjectBox = null;
		callback = null;
		pendingRedirect = false;
		// Constraint 0 is TextField.ANY; the message holds up to 300 characters and the subject up
		// to 50. Both OK commands reach commandAction, which returns to the canvas.
		messageBox = new TextBox("Enter Text*", "", 300, 0);
		messageBox.addCommand(new Command("OK", Command.OK, 1));
		messageBox.setCommandListener(this);
		subjectBox = new TextBox("Enter Subject*", "", 50, 0);
		subjectBox.addCommand(new Command("OK", Command.OK, 1));
		subjectBox.setCommandListener(this);
	}

	public final void initCommands()
	{
		AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().sendCommand, AppContext.getInstance().backCommand, true);
	}

	public final void paintOverlay(Graphics g)
	{
	}

	// Up and down move between the two fields; any other key opens the selected field's text box.
	protected final void handleKey(int keyCode)
	{
		// Game action 1 is Canvas.UP and 6 is Canvas.DOWN; every other key, including FIRE, falls
		// to the default branch.
		switch(AppContext.getInstance().mainCanvas.getGameAction(keyCode))
		{
		case 1: // '\001'
			if(selectedField > 0)
				selectedField--;
			break;

		case 6: // '\006'
			// Only 0 steps up, so selectedField stays within 0 and 1.
			if(selectedField <= 0)
				selectedField++;
			break;

		default:
			SuggestionScreen obj = this;
			// Field 0 is the subject, field 1 the message.
			if(selectedField == 0)
				AppContext.getInstance().display.setCurrent(obj.subjectBox);
			else
				AppContext.getInstance().display.setCurrent(obj.messageBox);
			break;
		}
		// Set before repaint, because render returns the old back buffer untouched while this flag
		// is false.
		needsRedraw = true;
		getCanvas().repaint();
	}

	protected final void onKeyReleased(int keyCode)
	{
	}

	protected final void handleCommand(SoftKeyCommand cmd)
	{
		if(cmd == AppContext.getInstance().backCommand)
		{
			AppContext.getInstance().photoScreen = null;
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().menuScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			return;
		}
		if(cmd == AppContext.getInstance().sendCommand)
		{
			// An empty or null value in preference slot 2 is treated as unregistered and leads to
			// the registration prompt instead of sending.
			String s = AppContext.getInstance().prefs.getValue(2);
			// Set before either popup is shown, whichever branch follows.
			AppContext.getInstance().currentState = AppContext.getInstance().getMenuCodes().messageType;
			if(s != null && !s.equals(""))
			{
				if(messageBox.getString().equals("") || subjectBox.getString().equals(""))
					AppContext.getInstance().getMenuCodes().show(5, "Error", "All fields are mandatory.", true);
				else
					NotificationHelper.sendSuggestion(this, subjectBox.getString(), messageBox.getString());
			} else
			{
				// The yes and no answers to this prompt arrive as yesCommand and noCommand below.
				AppContext.getInstance().getMenuCodes().show(26, "Registration", "Dear user, you must register yourself with CricketCompanion in order to continue. Do you want to register now?", true);
			}
		} else
		if(cmd == AppContext.getInstance().okCommand)
		{
			if(AppContext.getInstance().mainCanvas.popupVisible)
			{
				AppContext.getInstance().mainCanvas.popupVisible = false;
				needsRedraw = true;
				getCanvas().repaint();
			}
		} else
		if(cmd == AppContext.getInstance().yesCommand)
		{
			AppContext.getInstance().mainCanvas.popupVisible = false;
			// Set only here, when the prompt's yes opens the registration form.
			pendingRedirect = true;
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRegistrationForm(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
		} else
		if(cmd == AppContext.getInstance().noCommand)
		{
			AppContext.getInstance().mainCanvas.popupVisible = false;
			AppContext.getInstance().isLoggedIn = false;
			needsRedraw = true;
			getCanvas().repaint();
		}
	}

	protected final Image render(Graphics g)
	{
		// Reset on every call, even the early return, so the next full layout starts at y = 8.
		yPos = 8;
		if(!needsRedraw)
			return AppContext.getInstance().mainCanvas.backBuffer;
		g.setColor(0x460101);
		g.fillRect(0, 0, getWidth(), getHeight());
		BitmapFont.current = AppContext.getInstance().getTitleFont();
		if(selectedField == 0)
		{
			g.setColor(0xff9602);
			BitmapFont.current = AppContext.getInstance().getCaptionFont();
			BitmapFont.current.setRow(1);
		} else
		{
			g.setColor(0xffffff);
			BitmapFont.current = AppContext.getInstance().getTitleFont();
			BitmapFont.current.setRow(1);
		}
		TextUtil.drawText("Enter Subject*:", xPos, yPos, g);
		yPos += AppContext.getInstance().getTitleFont().getCharHeight() + 3;
		// The subject box is a fixed 17 px high; the following 30 px step leaves 13 px of gap
		// below it.
		g.drawRect(xPos, yPos, getWidth() - 20, 17);
		BitmapFont.current = AppContext.getInstance().getSmallFont();
		drawTextField(g, xPos + 2, yPos + 1, subjectBox.getString());
		yPos += 30;
		BitmapFont.current = AppContext.getInstance().getTitleFont();
		if(selectedField == 1)
		{
			g.setColor(0xff9602);
			BitmapFont.current = AppContext.getInstance().getCaptionFont();
			BitmapFont.current.setRow(1);
		} else
		{
			g.setColor(0xffffff);
			BitmapFont.current = AppContext.getInstance().getTitleFont();
			BitmapFont.current.setRow(1);
		}
		TextUtil.drawText("Enter your text here*:", xPos, yPos, g);
		yPos += AppContext.getInstance().getTitleFont().getCharHeight() + 3;
		// The message box stretches to 10 px above the bottom of the screen, whatever yPos has
		// reached.
		g.drawRect(xPos, yPos, getWidth() - 20, getHeight() - yPos - 10);
		BitmapFont.current = AppContext.getInstance().getSmallFont();
		BitmapFont.current.setRow(1);
		// The wrap width matches the clip width in drawTextField; on a 240 px screen with xPos 10
		// it is 240 - 24 = 216 px.
		String as[] = TextUtil.wrapText(messageBox.getString(), BitmapFont.current, getWidth() - (xPos + 14));
		BitmapFont.current = AppContext.getInstance().getSmallFont();
		BitmapFont.current.setRow(1);
		if(as != null)
		{
			for(int i = 0; i < as.length; i++)
			{
				drawTextField(g, xPos + 2, yPos, as[i]);
				// Each wrapped line moves down one small-font height plus 2 px. Lines past the
				// box's bottom are still drawn.
				yPos += AppContext.getInstance().getSmallFont().getCharHeight() + 2;
			}

		}
		needsRedraw = false;
		return AppContext.getInstance().mainCanvas.backBuffer;
	}

	private void drawTextField(Graphics g, int x, int y, String message)
	{
		AppContext.getInstance().getImageCache().getPopupBorder().getWidth();
		// Clips to one small-font line plus 5 px, so a long subject cannot spill out of its box.
		// The clip is then restored to the whole canvas for later drawing.
		g.setClip(x, y, getWidth() - (xPos + 14), AppContext.getInstance().getSmallFont().getCharHeight() + 5);
		TextUtil.drawText(message, x + 3, y + 3, g);
		g.setClip(0, 0, AppContext.getInstance().mainCanvas.getWidth(), AppContext.getInstance().mainCanvas.getHeight());
	}

	public final void readStream(InputStream inStream)
	{
		StreamCodec streamCodec = new StreamCodec();
		try
		{
			String s = streamCodec.readString(inStream);
			(new StringBuffer()).append("userkey in suggestion screen arrived : ").append(s).toString();
			// Only a non-empty reply is stored, into preference slot 0, together with the platform
			// flag.
			if(s != null && !s.equals(""))
			{
				AppContext.platformName = "Y";
				AppContext.getInstance().prefs.setValue(s, 0);
			}
			// Stops the request thread handed over by onResponse, if one arrived.
			if(callback != null)
			{
				callback.running = false;
				callback = null;
			}
			AppContext.getInstance().getMenuCodes().show(5, "Success", "Suggestion submitted successfully. Thank you for your feedback.", true);
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().menuScreen, 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			// Clearing both boxes and the selection leaves the form empty the next time it is
			// shown.
			messageBox.setString("");
			subjectBox.setString("");
			selectedField = 0;
			AppContext.getInstance().photoScreen = null;
		}
		catch (Exception ex) { }
		// Runs even when reading or handling the reply throws, because the catch above ignores the
		// exception.
		MainMidlet.isRegistered = true;
	}

	public final void onDone()
	{
	}

	public final void onResponse(ServerRequestThread callback)
	{
		// Kept so that readStream can stop this thread once the reply has been read.
		this.callback = callback;
	}

	public final void commandAction(Command showAlert, Displayable d)
	{
		// Any command from either TextBox lands here. Marking the screen for redraw makes the next
		// paint show the edited text.
		AppContext.getInstance().display.setCurrent(AppContext.getInstance().mainCanvas);
		needsRedraw = true;
	}

	private int yPos;
	private int xPos;
	private int selectedField;
	private TextBox messageBox;
	private TextBox subjectBox;
	private ServerRequestThread callback;
	public boolean pendingRedirect;
}
