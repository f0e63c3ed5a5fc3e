/*
 * Shows one player's statistics from a "%"-separated reply as labelled rows divided by separators,
 * with a framed photo box in the top right. onResponse stores the split fields and shows the
 * shared profile screen. buildImage redraws through drawStats only when needsRepaint is set. Back
 * returns to the player list, and key, tick and setup hooks do nothing.
 */
package com.rennevan.autumn.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.util.MatchData;
import com.rennevan.autumn.util.TextUtil;
import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.network.RequestThread;
import com.rennevan.autumn.storage.MessageListener;

public class PlayerProfileScreen extends AbstractScreen implements MessageListener {
  private MatchData playerStats = null;
  private int profileWidth;
  private int profileHeight;
  private int contentX, contentY;
  private Image profileImage = null;
  private boolean needsRepaint;
  /**
   * The photo box is a 65-pixel square, and the upper separators stop short of it.
   */
  private int photoSize=65;

  
  
  /**
   * Read at construction, so labelFont must already be loaded.
   */
  private int rowHeight = AppResources.labelFont.getGlyphHeight() + 3;
  
  public PlayerProfileScreen() {
    this.needsRepaint = true;
    this.contentX = this.getFlags();
    this.contentY = 0;
  }
  
  /**
   * Releases the cached image and stats and forces a rebuild.
   * 
   */
  protected void onExit() {
    // Clears the stats as well, so a new response must arrive before the next draw.
    profileImage = null;
    playerStats = null;
    AppResources.clearImageCache();
    needsRepaint = true;
    Runtime.getRuntime().gc();
    System.gc();
  }

  /**
   * Dispatch SOFT_KEY commands.
   */
  protected void onEvent(Caption caption) {
    if (caption == AppResources.backCommand) {
      // Back shows the player list again without a new request.
      AppResources.canvas.showScreen(AppResources.getPlayerListScreen(), 0, AppResources.getLogoBanner().getHeight());
    } else if (caption == AppResources.okCommand) {
      // cancelled from a MessageEvent
      AppResources.canvas.inMessageMode = false;
      needsRepaint = true;
      // repaint the associated screen
      this.getOwner().refresh();
    }
  }
  
  public void onResponse(String statList) {
    AppResources.network.clear();
    needsRepaint = true;
    // Every "%"-separated field is kept by position, and drawStats reads fixed indexes.
    playerStats = TextUtil.split(statList, "%", false);
    
    // show
    AppResources.getPlayerProfileScreen().setOwner(AppResources.canvas);
    AppResources.canvas.showScreen(AppResources.getPlayerProfileScreen(), 0, AppResources.getLogoBanner().getHeight());
  }
  
  /**
   * Reads fields by index: 1 and 0 on the first two lines, then 3 to 9 for Inns, Not Out, Runs,
   * 100, 50, Avg and HS. After that come 10 (read but not drawn), 11, 12 and 14, with SR from
   * index 13. Field 2 is never read, so the reply needs at least 15 fields.
   */
  private void drawStats(Graphics g) {
    int margins = 1;
    int drawY = this.contentY;
    int count=0;
    String slash="";
    int posX = this.contentX + margins;
    BitmapFont.current = AppResources.labelFont;
    BitmapFont.current.setRow(1);
    TextUtil.drawString(playerStats.get(1).toString(),posX,drawY+2, g);
    drawY+=rowHeight;
    // The upper separators run to photoSize + 4 pixels short of the right edge so that they do not
    // cross the photo box.
    AppResources.drawSeparator(g, contentX, drawY, profileWidth-photoSize-4);
    drawY++;
    // count goes from 0 to 1 here and is then stepped past field 2. The next count++ makes the
    // Inns row read index 3.
    TextUtil.drawString(playerStats.get(count++).toString(), posX, drawY + 2, g);
    count++;
    drawY+=rowHeight;
    AppResources.drawSeparator(g, contentX, drawY, profileWidth-photoSize-4);
    drawY++;
    count++;
    TextUtil.drawString("Inns: "+playerStats.get(count++).toString(), posX, drawY, g);
    drawY+=rowHeight;
    AppResources.drawSeparator(g, contentX, drawY, profileWidth-photoSize-4);
    drawY++;
    TextUtil.drawString("Not Out: "+playerStats.get(count++).toString(), posX, drawY, g);
    drawY+=rowHeight;
    AppResources.drawSeparator(g, contentX, drawY, profileWidth-photoSize-4);
    drawY++;
    TextUtil.drawString("Runs: "+playerStats.get(count++).toString(), posX, drawY, g);
    drawY+=rowHeight;
    AppResources.drawSeparator(g, contentX, drawY, profileWidth-photoSize-4);
    drawY++;
    // This white color is still the current color when the photo frame is drawn at the end.
    g.setColor(0xFFFFFF);
    TextUtil.drawString("100: "+playerStats.get(count++).toString(), posX, drawY, g);
    TextUtil.drawString("50: "+playerStats.get(count++).toString(), contentX+profileWidth/2, drawY, g);
    drawY+=rowHeight;
    // From this row down, the separators run the full width because they are below the photo box.
    AppResources.drawSeparator(g, contentX, drawY, profileWidth);
    drawY++;
     
    TextUtil.drawString("Avg: "+playerStats.get(count++).toString(), posX, drawY, g);
    // SR uses a fixed index, 13, rather than the running counter, which is 9 at this point.
    TextUtil.drawString("SR: "+playerStats.get(12+1).toString(), contentX+profileWidth/2, drawY, g);
    drawY+=rowHeight;
    AppResources.drawSeparator(g, contentX, drawY, profileWidth);
    drawY++;
   
    TextUtil.drawString("HS: "+playerStats.get(count++).toString(), posX, drawY, g);
    // the overs value is read but not drawn
    slash = "Overs: "+playerStats.get(count++).toString();
    drawY+=rowHeight;
    AppResources.drawSeparator(g, contentX, drawY, profileWidth);
    drawY++;
    TextUtil.drawString("Wickets: "+playerStats.get(count++).toString(), posX, drawY, g);
    slash = "Avg: "+playerStats.get(count++).toString();
    TextUtil.drawString(slash, contentX+profileWidth/2, drawY, g);
    drawY+=rowHeight;
    AppResources.drawSeparator(g, contentX, drawY, profileWidth);
    drawY++;
    // Skips index 13, which SR already used, so Best reads index 14.
    count++;
    TextUtil.drawString("Best: "+playerStats.get(count++).toString(), posX, drawY, g);
    // The frame sits 2 pixels in from the right edge and 1 pixel from the top. "Photo" is centered
    // across it at half its height.
    g.drawRect(contentX+profileWidth-photoSize-2, contentY+1, photoSize, photoSize);
    TextUtil.drawString("Photo", contentX+profileWidth-photoSize+(photoSize - AppResources.labelFont.measureWidth("Photo"))/2, contentY+1+photoSize/2, g);
    
  }
  
  public MatchData parseStatsLine(String line) {
    return TextUtil.split(line, "-", false);
  }
  
  public int getContentHeight() {
    // height of content area is screen height less one banner and one commandbar
    return getOwner().getHeight() - AppResources.getLogoBanner().getHeight() - AppResources.getCommandBarImage().getHeight();
  }

  protected String getTitle() {
    return "PlayerProfile";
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
    // assumes buildImage does the real work
  }

  protected Image buildImage() {

    
    
    if (needsRepaint) {
    
      needsRepaint = false;
      // The image is created at the first content size and reused until onExit clears it.
      if (profileImage == null) profileImage = Image.createImage(getContentWidth(), getContentHeight());
      profileWidth = getContentWidth();
      profileHeight = getContentHeight();
      Graphics g = profileImage.getGraphics();
      g.setColor(AppResources.getBackgroundColor());
      g.fillRect(0, 0, profileWidth, profileHeight);
      drawStats(g);
    }
    return profileImage;
  }

  public void onTick() {
  }
  
  public void openMenu() {
    // Only back is offered, which matches the onEvent branches.
    AppResources.canvas.setSoftKeys(null, AppResources.backCommand, true);
}

  public void setStats(MatchData playerStats) {
  }
  
  public void register(RequestThread callback) {
  }

  public void onShow(int referenceKey) {
  }
  
  public void onHide(int referenceKey) {
  }

}
