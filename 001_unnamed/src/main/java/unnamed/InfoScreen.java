/*
 * Shows one of several fixed notices as a scrollable page of text, chosen by the type of the
 * screen that opened it. setSourceScreen must run before the first draw. It picks the text by the
 * source screen's type, splits it into paragraphs at '^' and wraps each paragraph into lines held
 * in wrappedLines. render draws those lines through a Pager built on first draw. initCommands and
 * handleCommand use the same source type to choose the soft keys and the next screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class InfoScreen extends BaseScreen
{
	private Pager scroller = null;
	
	/**
	 * Each notice uses '^' to mark paragraph breaks; setSourceScreen splits on it before wrapping.
	 */
	private String setupWizardText = "Welcome cricket lover,^Thank you for downloading CricketCompanion version 1.3. The version adds some exciting features to the CricketCompanion application. Before you explore the new application, you will come across a setup wizard where you can set the following options:^TimeZone: This would affect the match timings shown in the application.^Scheduling: This would allow you to set reminders on your sets for upcoming matches^Alerts: You can enable vibration, sound and Flash light alerts on your set. Note that some sets do not provide this feature.Thanks again and we would always welcome your feedback.";
	private String scheduleText = "Dear User,All upcoming matches as per your selected preferences have been scheduled. Application would auto start on your set according to match timings. In case you wish to disable this feature please go to Menu>Settings section from the main screen.^Thank you for using CricketCompanion and we always welcome your feedback.";
	private String vibrationText = "Dear User,^You have selected Vibration Alert form your Alert preferences. This means the set will vibrate on each match alert e.g. boundaries and wickets. The vibration feature is recommended for those users who place their mobiles on their desks while working so that the set can vibrate on important events of the match. If you are habitual of using CricketCompanion while keeping the mobile in your hand, it is recommended that you switch off vibration settings. You can always view the alert settings by pressing ‘V’ on the live score screen.^Thank you for using CricketCompanion and we always welcome your feedback.";
	private String cricketGeniusText = "Dear User,^Welcome to Cricket Genius. Cricket Genius is a prediction competition that awards you points on predicting outcomes of matches and the best performing players during each innings. The top ten users are shown in the CricketCompanion application and on our website. Please note that we need to authenticate your phone number to allow you to participate in the competition. This is important because we identify users on basis of unique phone numbers. CricketCompanion assumes total responsibility for your privacy and the numbers are not provided to any third party. However, if you still don’t want to register with your phone number please just press ‘skip’ on all Cricket Genius alerts.^Thank you for using CricketCompanion and we always welcome your feedback.";

	/**
	 * Wrapped lines of the current notice, filled by setSourceScreen and read by index in render.
	 */
	private AdSource wrappedLines=null;
	private String [] paragraphs=null;
	/**
	 * Decides the text, the soft keys and the next screen; set through setSourceScreen.
	 */
	private BaseScreen sourceScreen=null;
	

	public final void initCommands() {
		// Every handled source gets a lone OK key except RulesScreen, where preference 26 decides;
		// no soft keys are set here for other source types.
		if (sourceScreen instanceof FavoriteMatchesScreen)
		{
			AppContext.getInstance().mainCanvas.setCommands(null,
                                AppContext.getInstance().okCommand, true);
		}
		else if (sourceScreen instanceof RulesScreen)
		{
			// A missing or empty value for preference 26 gives a Next key, which leads to the
			// games screen, instead of OK.
			String devId = AppContext.getInstance().prefs.getValue(26);
			if (devId!=null && !devId.equals(""))
                        {
                             AppContext.getInstance().mainCanvas.setCommands(null,
                                AppContext.getInstance().okCommand, true);
                        }
			else
			{
				AppContext.getInstance().mainCanvas.setCommands(AppContext.getInstance().nextCommand,
					null, true);
			}
		}
		else if (sourceScreen instanceof TimeZoneScreen)
		{
			AppContext.getInstance().mainCanvas.setCommands(null,
                                AppContext.getInstance().okCommand, true);
		}
		else if (sourceScreen instanceof ScoreScreen)
                {
                        AppContext.getInstance().mainCanvas.setCommands(null,
                                AppContext.getInstance().okCommand, true);
                }

	}

	public final void paintOverlay(Graphics g) {
	}

	protected final void handleKey(int keyCode) {

		// Scrolling is bounded by the Pager: UP stops at offset 0, and DOWN stops once endIndex
		// reaches the line count.
		switch (AppContext.getInstance().mainCanvas.getGameAction(keyCode)) {
                case Canvas.UP: {
                        if (scroller.offset > 0) {
                                scroller.scrollUp();
                                needsRedraw = true;
                                getCanvas().refresh();
                        }
                }
                break;
                case Canvas.DOWN: {
                        if (scroller.endIndex < scroller.itemCount) {
                                scroller.scrollDown();
                                needsRedraw = true;
                                getCanvas().refresh();
                        }
                        }
                break;
		}
        }

	/**
	 * Key releases do nothing here; all key handling goes through handleKey.
	 */
	protected final void onKeyReleased(int keyCode) {
	}	

	protected final void handleCommand(SoftKeyCommand aCommand) {
		if (aCommand == AppContext.getInstance().okCommand)
		{
			// OK returns to the ranking screen if AppContext already holds one, else to the menu
			// screen.
			if (sourceScreen instanceof FavoriteMatchesScreen)
			{
				if (AppContext.getInstance().rankingScreen != null)
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getRankingScreen(), 0,
						AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				else
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().menuScreen, 0,
                                        	AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			}
			else if (sourceScreen instanceof RulesScreen)
			{
				// From RulesScreen the destination depends on the rules screen's own returnScreen:
				// for ErrorScreen only a live update with no delay is requested, SettingsScreen
				// leads to the video screen, and HomeScreen resets and shows the metrics helper
				// screen.
				if (AppContext.getInstance().getRulesScreen().returnScreen instanceof ErrorScreen)
				{							
					((HomeScreen)AppContext.getInstance().getMetricsHelper()).needsRedraw = true;
					AppContext.getInstance().getMetricsHelper().needsRefresh=true;
					AppContext.getInstance().getMetricsHelper().scroller=null;

					NotificationHelper.requestLiveUpdate( AppContext.getInstance().getMetricsHelper(), 
						ErrorScreen.matchId, 0L);
				}
				else if (AppContext.getInstance().getRulesScreen().
                                        returnScreen instanceof SettingsScreen)
				{
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().
                                        	getVideoScreen(), 0, AppContext.getInstance().getImageCache().
                                        	getHeaderImage().getHeight());
				}
				else if (AppContext.getInstance().getRulesScreen().returnScreen instanceof HomeScreen)
				{
					((HomeScreen)AppContext.getInstance().getMetricsHelper()).needsRedraw = true;
					AppContext.getInstance().getMetricsHelper().needsRefresh=true;
					AppContext.getInstance().getMetricsHelper().scroller=null;

					NotificationHelper.requestLiveUpdate( AppContext.getInstance().getMetricsHelper(), 
						ErrorScreen.matchId, 3000L);
					AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getMetricsHelper(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
				}		
					
				
			}
			else if (sourceScreen instanceof ScoreScreen)
                        {
				AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTicketScreen(), 0,
					AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
                        }
			else if(sourceScreen instanceof TimeZoneScreen)
			{
				AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTimeZoneScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			}
		}
		else if (aCommand == AppContext.getInstance().nextCommand)
		{
			if (sourceScreen instanceof RulesScreen)
			{
				AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getGamesScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
			}

		}
		else if (aCommand == AppContext.getInstance().skipCommand)
		{
			// Skip makes sure a main menu exists before moving on to the time zone screen.
			if (AppContext.getInstance().menuScreen == null)
                        	AppContext.getInstance().menuScreen = new MainMenu();
			AppContext.getInstance().mainCanvas.showScreen(AppContext.getInstance().getTimeZoneScreen(), 0, AppContext.getInstance().getImageCache().getHeaderImage().getHeight());
		}
		else
			AppContext.getInstance().mainCanvas.handleCommand(aCommand);

	}

	
	protected final Image render(Graphics g) 
	{
		
		if (needsRedraw) 
		{
			// Runs only when needsRedraw is set; otherwise the previous back buffer is returned as
			// it is.
			AppContext.getInstance().taskQueue.clear();
			//Must use the same height for drawing and scrolling
			int fmch = AppContext.getInstance().getPlainFont().getHeight();
		
		
			if (scroller == null)  
			{
				// Rows per page are height / (font height + 2), e.g. a 300-pixel view with a
				// 14-pixel font fits 300/16 = 18 lines.
				scroller = new Pager(wrappedLines.size() ,
					getHeight(), (getHeight())/(fmch + 2));
			}
			
			g.setColor(0x460101);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			g.setFont(AppContext.getInstance().getPlainFont());
			int y = 5;
			g.setColor(0xFFFFFF);
			for (int i=scroller.offset; i<scroller.endIndex; i++) 
                        {
				if (i != wrappedLines.size())
					g.drawString(wrappedLines.get(i).toString(), 5, y, 0);
				y += fmch + 2;
			}  
			if (scroller.scrollable) 
			{
				AppContext.getInstance().drawStripeBackground(g, (getWidth()-4), 
					0, scroller.viewHeight, scroller.step, scroller.scrollOffset);
			}
		}
		
		return AppContext.getInstance().mainCanvas.backBuffer;
	}

	public final void setSourceScreen(BaseScreen bs)
	{
		// Setting the Pager to null makes render build a new one sized for the new text.
		scroller=null;
		sourceScreen = bs;
		String sourceText = null;

		// Each known source type maps to exactly one notice.
		if (sourceScreen instanceof FavoriteMatchesScreen)
		{
			sourceText = scheduleText;
		}
		else if (sourceScreen instanceof RulesScreen)
		{
			sourceText = vibrationText;
		}
		else if (sourceScreen instanceof TimeZoneScreen)
		{
			sourceText=setupWizardText;
		}	
		else if (sourceScreen instanceof ScoreScreen)
                {
                        sourceText = cricketGeniusText;
                }

		wrappedLines=new AdSource();

		paragraphs = TextUtil.split(sourceText, "^");
		
		for (int i=0; i<paragraphs.length; i++)
		{
			// Each paragraph wraps to the screen width less 15 pixels, and its lines follow the
			// previous paragraph's directly, so a paragraph break shows only as a new line.
			String [] wrapped=TextUtil.wrapText(paragraphs[i],AppContext.getInstance().getPlainFont(),getWidth()-15);
			for (int j=0; j<wrapped.length; j++)
			{
				wrappedLines.add(wrapped[j]);
			}	
		}	
		
	}
			
}
