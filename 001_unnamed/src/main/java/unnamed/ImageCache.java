package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.rennevan.autumn.main.AppContext;

/**
 * This class is responsible for loading and caching all of the images
 * used by the application.
 */
public final class ImageCache
{
	/**
	 * The image cache.
	 */
	private Image bottomBarImage = null;
	private Image backgroundImage = null;
	public Image headerImage = null; 
	public Image brandBackgroundImage = null;
	private Image checkBoxImage = null;
	private Image fullscoreCardSelectedImage = null; 
	private Image flagsImage = null;
	private Image batIconImage = null;
	private Image ballIconImage = null;
	private Image poweredByImage = null;
	private Image whiteBallImage=null;
	private Image largeBackgroundImage=null;
	private Image welcomeImage= null;
	private Image popupImage=null;
	private Image attentionImage=null;
	private Image outImage=null;
	private Image fourImage=null;
	private Image sixImage=null;
	private Image congratulationsImage=null;
	private Image buttonSliceImage = null;
	private Image middleStripImage = null;
	private Image liveSmallBackgroundImage=null;
	private Image liveBigBackgroundImage = null;
	private Image fullscoreCardNormalImage = null;
	private Image mainMenuNormalImage = null;
	private Image mainMenuSelectedImage = null;
	private Image scrollButtonImage = null;
	private Image scrollTrackImage = null;
	private Image liveSmallBackgroundHalfImage = null;
	public Image spareImage = null;
	private Image helpShareIconImage = null;
	private Image shareImage = null;
	public Image spareImageOne = null;
	private Image txtFieldLeftImage = null;
	private Image arrowImage = null;
	private Image textFieldLeftSelectedImage = null;
	private Image textFieldLeftNewImage = null;
	public Image spareImageTwo = null;
	public Image spareImageThree = null;
	public Image spareImageFour = null;
	
	
	private Image rightArrowImage = null;
	
	private Image stretchedButtonImage = null;
	private Image newsSelectedImage = null;
	private Image newsNormalImage = null;
	
	
	public final Image getArrow() 
	{
		if(null == arrowImage)
		{
			arrowImage = TextUtil.loadImage(AppContext.getInstance().pathSeparator + "arrow.png");
		}
		return arrowImage;
	}
	public final Image getBackground()
	{
		if(null == backgroundImage)
		{
			backgroundImage = TextUtil.loadImage(AppContext.getInstance().pathSeparator + "bg.jpg");
		}
		return backgroundImage;
	}
	/**
	 * Get the large background image.
	 * 
	 * @return the image
	 */
	public final Image getLargeBackground()
	{
		// Load the image if it hasn't been loaded already.
		if (null == largeBackgroundImage)
		{			
			largeBackgroundImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "Largebackground.jpg");
		}
		
		return largeBackgroundImage;
	}
	public final Image getWelcome()
	{
		if (null == welcomeImage)
		{			
			welcomeImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "welcome.jpg");
		}
		
		return welcomeImage;
	}
	
	public final Image getShare()
	{
		
		if(null == shareImage)
		{
			RmsUtil rms = new RmsUtil();
			byte data[] = null;
			if(!rms.isEmpty(AppContext.getInstance().themeKey)) 
			{
				int indexes[] = rms.getRecordIds(AppContext.getInstance().themeKey);
				data = rms.readRecord(AppContext.getInstance().themeKey,indexes[1]);
				ByteArrayInputStream lImageEntryStream = new ByteArrayInputStream(data);
				StreamCodec codec = new StreamCodec();
				try {
					shareImage = codec.readImage(lImageEntryStream);
				} catch (Exception e) {
				}
			}
			else
			{
				shareImage = TextUtil.loadImage(
						AppContext.getInstance().pathSeparator + "share.jpg");
			}
		}
		return shareImage;
	}
	
	public final Image getHelpShareIcon()
	{
		if (null == helpShareIconImage)
		{			
			helpShareIconImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "help_share_icon.png");
		}
		
		return helpShareIconImage;
	}
	public final Image getTextFieldLeftSelected()
	{
		if (null == textFieldLeftSelectedImage)
		{			
			textFieldLeftSelectedImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "newtxtfield_left_selected.png");
		}
		
		return textFieldLeftSelectedImage;
	}
	public final Image getTextFieldLeftNew()
	{
		if (null == textFieldLeftNewImage)
		{			
			textFieldLeftNewImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "newtxtfield_left.png");
		}
		
		return textFieldLeftNewImage;
	}

	/**
	 * Get the white ball image.
	 * 
	 * @return the image
	 */
	public final Image getWhiteBall()
	{
		// Load the image if it hasn't been loaded already.
		if (null == whiteBallImage)
		{			
			whiteBallImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "wball.png");
		}
		
		return whiteBallImage;
	}
	
	
	/**
	 * Get the scroll Track image.
	 * 
	 * @return the image
	 */
	public final Image getScrollTrack()
	{
		// Load the image if it hasn't been loaded already.
		if (null == scrollTrackImage)
		{			
			scrollTrackImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "scroll_Track.png");
		}
		
		return scrollTrackImage;
	}
	

	/**
	 * Get the scroll button image.
	 * 
	 * @return the image
	 */
	public final Image getScrollButton()
	{
		// Load the image if it hasn't been loaded already.
		if (null == scrollButtonImage)
		{			
			scrollButtonImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "scroll_button.png");
		}
		
		return scrollButtonImage;
	}
	
	/**
	 * Get the main menu selected image.
	 * 
	 * @return the image
	 */
	public final Image getMainMenuSelected()
	{
		// Load the image if it hasn't been loaded already.
		if (null == mainMenuSelectedImage)
		{			
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"main_menu_sel.png");
			Image tempLine = Image.createImage(temp,
					(temp.getWidth() - 1),
					0,
					1,
					temp.getHeight(),
					Sprite.TRANS_NONE);
			mainMenuSelectedImage = Image.createImage(
					DisplayManager.getInstance().getWidth(), 
					temp.getHeight());
			Graphics g = mainMenuSelectedImage.getGraphics();
			g.setColor(0x000000);
			g.fillRect(
					0, 
					0, 
					mainMenuSelectedImage.getWidth(), 
					mainMenuSelectedImage.getHeight());
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = temp.getWidth(); i < mainMenuSelectedImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return mainMenuSelectedImage;
	}
	
	/**
	 * Get the main menu normal image.
	 * 
	 * @return the image
	 */
	public final Image getMainMenuNormal()
	{
		// Load the image if it hasn't been loaded already.
		if (null == mainMenuNormalImage)
		{			
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"main_menu_nor.png");
			mainMenuNormalImage = Image.createImage(
					AppContext.getInstance().mainCanvas.getWidth(), 
					temp.getHeight());
			Graphics g = mainMenuNormalImage.getGraphics();
			g.setColor(0x000000);
			g.fillRect(
					0, 
					0, 
					mainMenuNormalImage.getWidth(), 
					mainMenuNormalImage.getHeight());
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = temp.getWidth(); i < mainMenuNormalImage.getWidth(); ++i)
			{
				g.drawRegion(temp,
						temp.getWidth() - 1,
						0,
						1,
						temp.getHeight(),
						Sprite.TRANS_NONE,
						i,
						0,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return mainMenuNormalImage;
	}
	
	/**
	 * Get the full card normal image.
	 * 
	 * @return the image
	 */
	public final Image getFullscoreCardNormal()
	{
		// Load the image if it hasn't been loaded already.
		if (null == fullscoreCardNormalImage)
		{			
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"fullscore_card_nor.gif");
			Image tempLine = Image.createImage(temp,
					(temp.getWidth() - 1),
					0,
					1,
					temp.getHeight(),
					Sprite.TRANS_NONE);
			fullscoreCardNormalImage = Image.createImage(
					DisplayManager.getInstance().getWidth(), 
					temp.getHeight());
			Graphics g = fullscoreCardNormalImage.getGraphics();
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = temp.getWidth(); i < fullscoreCardNormalImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return fullscoreCardNormalImage;
	}
	
	/**
	 * Get the live big background image.
	 * 
	 * @return the image
	 */
	public final Image getLiveBigBackground()
	{
		// Load the image if it hasn't been loaded already.
		if (null == liveBigBackgroundImage)
		{	
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"live_big_bg.gif");
			Image tempLine = Image.createImage(temp,
					(temp.getWidth() - 1),
					0,
					1,
					temp.getHeight(),
					Sprite.TRANS_NONE);
			liveBigBackgroundImage = Image.createImage(
					DisplayManager.getInstance().getWidth(), 
					temp.getHeight());
			Graphics g = liveBigBackgroundImage.getGraphics();
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = temp.getWidth(); i < liveBigBackgroundImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return liveBigBackgroundImage;
	}
	
	/**
	 * Get half of the live small background image.
	 * 
	 * @return the image
	 */
	public final Image getLiveSmallBackgroundHalf()
	{
		// Load the image if it hasn't been loaded already.
		if (null == liveSmallBackgroundHalfImage)
		{	
			liveSmallBackgroundHalfImage = Image.createImage(
					DisplayManager.getInstance().getWidth() / 2,
					getLiveSmallBackground().getHeight());
			
			Graphics g = liveSmallBackgroundHalfImage.getGraphics();
			g.drawImage(getLiveSmallBackground(), 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		
		return liveSmallBackgroundHalfImage;
	}
	
	/**
	 * Get the live small background image.
	 * 
	 * @return the image
	 */
	public final Image getLiveSmallBackground()
	{
		// Load the image if it hasn't been loaded already.
		if (null == liveSmallBackgroundImage)
		{	
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"live_small_bg.gif");
			Image tempLine = Image.createImage(temp,
					(temp.getWidth() - 1),
					0,
					1,
					temp.getHeight(),
					Sprite.TRANS_NONE);
			liveSmallBackgroundImage = Image.createImage(
					DisplayManager.getInstance().getWidth(), 
					temp.getHeight());
			Graphics g = liveSmallBackgroundImage.getGraphics();
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = temp.getWidth(); i < liveSmallBackgroundImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return liveSmallBackgroundImage;
	}
	
	
	public final Image getCongratulations()
	{
		
		if(null == congratulationsImage)
		{
			RmsUtil rms = new RmsUtil();
			byte data[] = null;
			if(!rms.isEmpty(AppContext.getInstance().themeKey)) 
			{
				int indexes[] = rms.getRecordIds(AppContext.getInstance().themeKey);
				data = rms.readRecord(AppContext.getInstance().themeKey,indexes[1]);
				ByteArrayInputStream lImageEntryStream = new ByteArrayInputStream(data);
				StreamCodec codec = new StreamCodec();
				try {
					congratulationsImage = codec.readImage(lImageEntryStream);
				} catch (Exception e) {
					
				}
			}
			else
			{
				congratulationsImage = TextUtil.loadImage(
						AppContext.getInstance().pathSeparator + "congratulations.jpg");
			}
		}
		
		return congratulationsImage;
	}


	
	
	public final Image getSix()
	{
		
		if(null == sixImage)
		{
			RmsUtil rms = new RmsUtil();
			byte data[] = null;
			if(!rms.isEmpty(AppContext.getInstance().themeKey)) 
			{
				int indexes[] = rms.getRecordIds(AppContext.getInstance().themeKey);
				data = rms.readRecord(AppContext.getInstance().themeKey,indexes[1]);
				ByteArrayInputStream lImageEntryStream = new ByteArrayInputStream(data);
				StreamCodec codec = new StreamCodec();
				try {
					sixImage = codec.readImage(lImageEntryStream);
				} catch (Exception e) {
					
				}
			}
			else
			{
				sixImage = TextUtil.loadImage(
						AppContext.getInstance().pathSeparator + "six.jpg");
			}
		}
		
		return sixImage;
	}
	
	public final Image getFour()
	{
		
		if(null == fourImage)
		{
			RmsUtil rms = new RmsUtil();
			byte data[] = null;
			if(!rms.isEmpty(AppContext.getInstance().themeKey)) 
			{
				int indexes[] = rms.getRecordIds(AppContext.getInstance().themeKey);
				data = rms.readRecord(AppContext.getInstance().themeKey,indexes[1]);
				ByteArrayInputStream lImageEntryStream = new ByteArrayInputStream(data);
				StreamCodec codec = new StreamCodec();
				try {
					fourImage = codec.readImage(lImageEntryStream);
				} catch (Exception e) {
					
				}
			}
			else
			{
				fourImage = TextUtil.loadImage(
						AppContext.getInstance().pathSeparator + "four.jpg");
			}
		}
		
		return fourImage;
	}
	
	public final Image getOut()
	{
		
		if(null == outImage)
		{
			RmsUtil rms = new RmsUtil();
			byte data[] = null;
			if(!rms.isEmpty(AppContext.getInstance().themeKey)) 
			{
				int indexes[] = rms.getRecordIds(AppContext.getInstance().themeKey);
				data = rms.readRecord(AppContext.getInstance().themeKey,indexes[1]);
				ByteArrayInputStream lImageEntryStream = new ByteArrayInputStream(data);
				StreamCodec codec = new StreamCodec();
				try {
					outImage = codec.readImage(lImageEntryStream);
				} catch (Exception e) {
					
				}
			}
			else
			{
				outImage = TextUtil.loadImage(
						AppContext.getInstance().pathSeparator + "out.jpg");
			}
		}
		
		return outImage;
	}
	

	public final Image getAttention()
	{
		
		if(null == attentionImage)
		{
			RmsUtil rms = new RmsUtil();
			byte data[] = null;
			if(!rms.isEmpty(AppContext.getInstance().themeKey)) 
			{
				int indexes[] = rms.getRecordIds(AppContext.getInstance().themeKey);
				data = rms.readRecord(AppContext.getInstance().themeKey,indexes[1]);
				ByteArrayInputStream lImageEntryStream = new ByteArrayInputStream(data);
				StreamCodec codec = new StreamCodec();
				try {
					attentionImage = codec.readImage(lImageEntryStream);
				} catch (Exception e) {
					
				}
			}
			else
			{
				attentionImage = TextUtil.loadImage(
						AppContext.getInstance().pathSeparator + "attention.jpg");
			}
		}
		
		return attentionImage;
	}

	/**
	 * Popup border 
	 * 
	 * @return the image
	 */
	public final Image getPopupBorder()
	{
		// Load the image if it hasn't been loaded already.
		if (null == popupImage)
		{			
			// Build the full size Popup image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"popUP_lft_cor.gif");
			Image temp1 = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"popUP_rte_cor.gif");
			Image tempLine = Image.createImage(temp,
					(temp.getWidth() - 1),
					0,
					1,
					temp.getHeight(),
					Sprite.TRANS_NONE);
			popupImage = Image.createImage(
					AppContext.getInstance().getMenuCodes().getBoxWidth(), 
					temp.getHeight());
			Graphics g = popupImage.getGraphics();
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			for (int i = temp.getWidth(); i < popupImage.getWidth()-temp1.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
			g.drawImage(temp1, popupImage.getWidth()-temp1.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		}
		
		return popupImage;
	}
	
	/**
	 * Get the powered by image.
	 * 
	 * @return the image
	 */
	public final Image getPoweredBy()
	{
		// Load the image if it hasn't been loaded already.
		if (null == poweredByImage)
		{			
			poweredByImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "poweredby.png");
		}
		
		return poweredByImage;
	}

	/**
	 * Get the ball icon image.
	 * 
	 * @return the image
	 */
	public final Image getBallIcon()
	{
		// Load the image if it hasn't been loaded already.
		if (null == ballIconImage)
		{			
			ballIconImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "ball_icon.png");
		}
		
		return ballIconImage;
	}

	/**
	 * Get the bat icon image.
	 * 
	 * @return the image
	 */
	public final Image getBatIcon()
	{
		// Load the image if it hasn't been loaded already.
		if (null == batIconImage)
		{			
			batIconImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "bat_icon.png");
		}
		
		return batIconImage;		
	}

	/**
	 * Get the flags image.
	 * 
	 * @return the image
	 */
	public final Image getFlags()
	{
		// Load the image if it hasn't been loaded already.
		if (null == flagsImage)
		{			
			flagsImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "Flags.png");
		}
		
		return flagsImage;	
	}
 
	/**
	 * Get the SC selected image.
	 * 
	 * @return the image
	 */
	public final Image getFullscoreCardSelected()
	{
		// Load the image if it hasn't been loaded already.
		if (null == fullscoreCardSelectedImage)
		{			
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"fullscore_card_sel.gif");
			Image tempLine = Image.createImage(temp,
											   (temp.getWidth() - 1),
											   0,
											   1,
											   temp.getHeight(),
											   Sprite.TRANS_NONE);
			fullscoreCardSelectedImage = Image.createImage(
					DisplayManager.getInstance().getWidth(), 
					temp.getHeight());
			Graphics g = fullscoreCardSelectedImage.getGraphics();
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = temp.getWidth(); i < fullscoreCardSelectedImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return fullscoreCardSelectedImage;		
	}

	/**
	 * Get the check box image.
	 * 
	 * @return the image
	 */
	public final Image getCheckBox()
	{
		// Load the image if it hasn't been loaded already.
		if (null == checkBoxImage)
		{			
			checkBoxImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "checkBox.png");
		}
		
		return checkBoxImage;
	}
	
	/**
	 * Get the brand background image.
	 * 
	 * @return the image
	 */
	public final Image getBrandBackground()
	{
		RmsUtil rms = new RmsUtil();
		byte data[] = null;
		if(!rms.isEmpty("Brand")) 
		{
			int indexes[] = rms.getRecordIds("Brand");
			data = rms.readRecord("Brand",indexes[2]);
			ByteArrayInputStream lImageEntryStream = new ByteArrayInputStream(data);
			StreamCodec codec = new StreamCodec();
			try {
				brandBackgroundImage = codec.readImage(lImageEntryStream);
			} catch (Exception e) {
				
			}
		}
		else
		{
			brandBackgroundImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "background2.jpg");
		}
			
				
		return brandBackgroundImage;
	}
	
	/**
	 * Get the header image.
	 * 
	 * @return the image
	 */
	public final Image getHeaderImage()
	{
		// Load the image if it hasn't been loaded already.
		if (null == headerImage)
		{
			RmsUtil rms = new RmsUtil();
			byte data[] = null;
			if(!rms.isEmpty("Brand")) 
			{
				int indexes[] = rms.getRecordIds("Brand");
				data = rms.readRecord("Brand",indexes[1]);
				ByteArrayInputStream lImageEntryStream = new ByteArrayInputStream(data);
				StreamCodec codec = new StreamCodec();
				try {
					headerImage = codec.readImage(lImageEntryStream);
				} catch (Exception e) {
					
				}
			}
			else
			{
				Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + "cc_header.jpg");
				headerImage = Image.createImage(DisplayManager.getInstance().getWidth(), 
												temp.getHeight());
				Graphics g = headerImage.getGraphics();
				if(headerImage.getWidth() > temp.getWidth())
				{
					Image tempLine = Image.createImage(temp,
													   (temp.getWidth() - 1),
													   0,
													   1,
													   temp.getHeight(),
													   Sprite.TRANS_NONE);
					
					g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
					for (int i = temp.getWidth(); i < headerImage.getWidth(); ++i)
					{
						g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
				}	
			}
		}
		
		return headerImage;
	}
	

	/**
	 * Get the bottom bar background image.
	 * 
	 * @return the image
	 */
	public final Image getBottomBar()
	{
		// Load the image if it hasn't been loaded already.
		if (null == bottomBarImage)
		{			
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"bottom_bar_repeat.gif");
			Image tempLine = Image.createImage(temp,
											   (temp.getWidth() - 1),
											   0,
											   1,
											   temp.getHeight(),
											   Sprite.TRANS_NONE);
			bottomBarImage = Image.createImage(
					DisplayManager.getInstance().getWidth(), 
					temp.getHeight());
			Graphics g = bottomBarImage.getGraphics();
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = temp.getWidth(); i < bottomBarImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
			
			System.gc();
		}
		
		return bottomBarImage;
	}
	
	/**
	 * Get a stretched button image.
	 * 
	 * @param pIsLandscape true if the display is in LANDSCAPE mode
	 * @param pForce true to rebuild the image even if it is cached
	 * @return the image
	 */
	public final Image getButtonStretched(boolean pIsLandscape, boolean pForce)
	{
		// Load the image if it hasn't been loaded already.
		if ((null == stretchedButtonImage) ||
			pForce)
		{			
			// Build the full size background image.
			int width = 70;
			
			if (pIsLandscape)
			{
				width = 95;
			}
			
			Image tempLine = Image.createImage(getButtonSlice(),
											   (getButtonSlice().getWidth() - 1),
											   0,
											   1,
											   getButtonSlice().getHeight(),
											   Sprite.TRANS_NONE);
			middleStripImage = Image.createImage(
					width - getButtonSlice().getWidth(),
					tempLine.getHeight());
			
			// Put the middle strip image together.
			Graphics g = middleStripImage.getGraphics();
			for (int i = 0; i < middleStripImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
			
			// Put the button background image together.
			stretchedButtonImage = Image.createImage(
					getButtonSlice().getWidth() + width,
					getButtonSlice().getHeight());
			g = stretchedButtonImage.getGraphics();
			g.drawImage(getButtonSlice(), 
						0, 
						0, 
						Graphics.TOP | Graphics.LEFT);
			
			g.drawImage(middleStripImage, 
						getButtonSlice().getWidth(), 
						0, 
						Graphics.TOP | Graphics.LEFT);
			
			g.drawRegion(getButtonSlice(), 
						 0, 
						 0, 
						 getButtonSlice().getWidth(), 
						 getButtonSlice().getHeight(), 
						 Sprite.TRANS_MIRROR, 
						 width, 
						 0, 
						 Graphics.TOP | Graphics.LEFT);
		}
		
		return stretchedButtonImage;
	}

	/**
	 * Get the button slice image (meant to be stretched).
	 * 
	 * @return the image
	 */
	public final Image getButtonSlice()
	{
		// Load the image if it hasn't been loaded already.
		if (null == buttonSliceImage)
		{			
			buttonSliceImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "button_slice.png");
		}
		
		return buttonSliceImage;		
	}
	
	public final Image getTxtFieldLeft()
	{
		// Load the image if it hasn't been loaded already.
		if (null == txtFieldLeftImage)
		{			
			txtFieldLeftImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "txtfield_left.png");
		}
		
		return txtFieldLeftImage;		
	}
	public final Image getRightArrow()
	{
		// Load the image if it hasn't been loaded already.
		if (null == rightArrowImage)
		{			
			rightArrowImage = TextUtil.loadImage(
					AppContext.getInstance().pathSeparator + "rightarrow.gif");
		}
		
		return rightArrowImage;		
	}
	
	/**
	 * Get the news selected image.
	 * 
	 * @return the image
	 */
	public final Image getNewsSelected()
	{
		// Load the image if it hasn't been loaded already.
		if (null == newsSelectedImage)
		{			
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"news_selected.jpg");
			Image tempLine = Image.createImage(temp,
					(temp.getWidth() - 1),
					0,
					1,
					temp.getHeight(),
					Sprite.TRANS_NONE);
			newsSelectedImage = Image.createImage(
					DisplayManager.getInstance().getWidth(), 
					temp.getHeight());
			Graphics g = newsSelectedImage.getGraphics();
			
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			for (int i = temp.getWidth(); i < newsSelectedImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return newsSelectedImage;
	}
	/**
	 * Get the news normal image.
	 * 
	 * @return the image
	 */
	public final Image getNewsNormal()
	{
		// Load the image if it hasn't been loaded already.
		if (null == newsNormalImage)
		{			
			// Build the full size background image.
			Image temp = TextUtil.loadImage(AppContext.getInstance().pathSeparator + 
					"news_normal.gif");
			Image tempLine = Image.createImage(temp,
					(temp.getWidth() - 1),
					0,
					1,
					temp.getHeight(),
					Sprite.TRANS_NONE);
			newsNormalImage = Image.createImage(
					AppContext.getInstance().mainCanvas.getWidth(),
					temp.getHeight());
			Graphics g = newsNormalImage.getGraphics();
			g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			for (int i = temp.getWidth(); i < newsNormalImage.getWidth(); ++i)
			{
				g.drawImage(tempLine, i, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		return newsNormalImage;
	}
	
	/**
	 * Clear the image cache to free up some memory.
	 */
	public final void clearCache()
	{
		brandBackgroundImage = null;
		checkBoxImage = null;
		fullscoreCardSelectedImage = null; 
		flagsImage = null;
		batIconImage = null;
		ballIconImage = null;
		poweredByImage = null;
		whiteBallImage = null;
		popupImage = null;
		attentionImage = null;
		outImage = null; 
		fourImage = null; 
		sixImage = null; 
		congratulationsImage = null;
		buttonSliceImage = null;
		middleStripImage = null;
		liveSmallBackgroundImage = null;
		liveBigBackgroundImage = null;
		fullscoreCardNormalImage = null;
		mainMenuNormalImage = null;
		mainMenuSelectedImage = null;
		scrollButtonImage = null;
		scrollTrackImage = null;
		liveSmallBackgroundHalfImage = null;
		spareImage= null;
		helpShareIconImage = null;
		
		System.gc();
		Runtime.getRuntime().gc();
	}
	
}
