/*
 * Renders a fixed help message into an offscreen image sized to fit between the logo banner and
 * the command bar, and returns to the command menu when the back command fires. buildImage reuses
 * the cached image, repaints its background, wraps the text and draws it line by line. onExit
 * drops that image and clears the shared image cache, so the next build allocates a new one.
 */
package com.rennevan.autumn.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MessageListener;

public class HelpScreen extends AbstractScreen implements MessageListener{ 
  private Image helpImage = null;
  private String helpText = " Help is avaialble at \n  www.helpdesk.example";

  protected void onExit() { 
    // Nulling the field makes buildImage create a fresh image the next time it runs.
    helpImage = null;
    AppResources.clearImageCache();

    Runtime.getRuntime().gc();
    System.gc();
    
  }

  protected void onEvent(Caption source) {
    if (source == AppResources.backCommand) {
      // The command menu is placed at x 0, directly below the logo banner.
      AppResources.canvas.showScreen(AppResources.commandMenu,0,
        AppResources.getLogoBanner().getHeight());
    }
  }

  public void onResponse(String message) {
  }

  public MatchData splitDashes(String data) {
    return TextUtil.split(data, "-", false);
  }

  public int getContentHeight() {
    // For example, a 320-pixel owner height with a 40-pixel banner and a 30-pixel command bar
    // leaves 250 pixels.
    return getOwner().getHeight() -  AppResources.getLogoBanner().getHeight()-AppResources.getCommandBarImage().getHeight();
  }

  protected String getTitle() {
    return "Help";
  }

  public int getContentWidth() {
    return getOwner().getWidth();
  }

  protected void onKeyPressed(int keyCode) {

  }

  protected void onKeyReleased(int keyCode) {

  }

  protected void startScrolling(int keyCode) {

  }

  protected void paint(Graphics g) {
  }

  protected Image buildImage() {
	BitmapFont.current = AppResources.labelFont;
	BitmapFont.current.setRow(1);
    if(helpImage == null) {
        // The image is created once and reused by later calls until onExit clears it.
        helpImage = Image.createImage(this.getContentWidth(),this.getContentHeight());
    }

    Graphics g = helpImage.getGraphics();
    g.setColor(AppResources.getBackgroundColor());
    // Filling the whole area first keeps text from an earlier build from showing through.
    g.fillRect(0, 0, this.getContentWidth(), this.getContentHeight());

     int yOffset = 5;
    
    // The wrap width is 6 pixels under the content width, leaving room for the 5-pixel left
    // offset.
    String[] lines = TextUtil.wrapText(helpText,AppResources.labelFont, 
                                        this.getContentWidth() - 6);
    
    for (int i = 0; i < lines.length; i++) {
    	
        TextUtil.drawString(lines[i],5, yOffset,g);
      
      // With the first line at y 5, the third line lands at y 35.
      yOffset += 15;
    }
   
    return helpImage;
  }

	public void onTick() {
	}

	public void openMenu() {
		AppResources.canvas.setSoftKeys(null, AppResources.backCommand, true);
		
	}

public void setRows(MatchData myTeams){
}

public void register(RequestThread listener) {
}

public void onShow(int code) {
}

public void onHide(int code) {
}
}
