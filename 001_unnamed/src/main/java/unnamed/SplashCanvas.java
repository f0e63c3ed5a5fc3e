package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.AppContext;

/**
 * This is a class that handles rendering the splash screen.
 */
public final class SplashCanvas extends Canvas
{
	/**
	 * {@inheritDoc}
	 */
	protected final void paint(Graphics g)
	{
		// Set the canvas to full screen mode.
		setFullScreenMode(true);
		
		// Clear the screen.
		g.setColor(0x460101);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Draw the background image centered.
		g.drawImage(AppContext.getInstance().getImageCache().getLargeBackground(), 
				(getWidth() - AppContext.getInstance().getImageCache().getLargeBackground().getWidth()) / 2, 
				(getHeight() - AppContext.getInstance().getImageCache().getLargeBackground().getHeight()) / 2, 
				Graphics.LEFT | Graphics.TOP);
		
		// Draw the splash screen Logo.
		g.drawImage(AppContext.getInstance().getImageCache().getWelcome(), 
				(getWidth() - AppContext.getInstance().getImageCache().getWelcome().getWidth()) / 2, 
				(getHeight() - AppContext.getInstance().getImageCache().getWelcome().getHeight()) / 2, 
				Graphics.LEFT | Graphics.TOP);
		
		
	}

}
