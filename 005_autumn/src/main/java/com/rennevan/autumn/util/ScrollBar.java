/*
 * Draws a row of icon tabs above a framed panel, with the selected tab opening into the panel.
 * Images are appended through setImage() in call order, whatever index is passed. selectNext() and
 * selectPrevious() move the selection and slide a window of visibleCount tabs that starts at
 * firstVisible. paint() draws the visible tabs, then the panel frame around them.
 */
package com.rennevan.autumn.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;


/**
 * The row of tabs (an icon in each) over a framed panel; the selected tab joins the panel.
 */
public class ScrollBar {
	public int x;
	public int y;
	private int selected;
	private int firstVisible;
	private int visibleCount;
	static final int PADDING = 9;
	static final int tabWidth = 28;
	static final int tabHeight = 20;
	public int width;
	public int height;

	int bottomOffset;
	int viewWidth;
	private int rightX;
	private int bottomY;

	private Image bottomLeftImage = null;
	private Image rightArcImage = null;
	private Image leftArcImage = null;
	private Image middleImage = null;
	private Image bottomRightImage = null;
	private Image topLeftImage = null;
	private Image topRightImage = null;
	MatchData items = null;

	public ScrollBar(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		visibleCount = computeVisibleCount();
		items = new MatchData();

		rightX = width;
		bottomY = height;
		// This is the length of the panel's side edges: height minus both paddings minus the tab
		// height plus one. For example, 200 - 18 - 20 + 1 = 163. drawBase places the top corners
		// that far above bottomY.
		bottomOffset = height - PADDING * 2 - tabHeight + 1;
		viewWidth = width;

		loadImages();
	}

	public void setImage(int index, Image image) {
		items.add(image);
	}

	/**
	 * This is the number of tabs shown at once; for example, width 240 gives (240 - 10) / 37 = 6.
	 * It reads width, so the constructor sets width before calling it.
	 */
	public int computeVisibleCount() {
		return (width - 10) / 37;
	}

	public void dispose() {
		bottomRightImage = null;
		topLeftImage = null;
		topRightImage = null;
		rightArcImage = null;
		leftArcImage = null;
		middleImage = null;
		items = null;
	}

	public void loadImages() {
		// The frame pieces are loaded once per instance, guarded by bottomLeftImage;
		// TextUtil.loadImage returns null when a resource cannot be read.
		if (bottomLeftImage == null) {
			bottomLeftImage = TextUtil.loadImage("/res/tabItem/bottomleft.png");

			bottomRightImage = TextUtil.loadImage("/res/tabItem/bottomright.png");
			topLeftImage = TextUtil.loadImage("/res/tabItem/topleft.png");
			middleImage = TextUtil.loadImage("/res/tabItem/topmiddle1.png");
			topRightImage = TextUtil.loadImage("/res/tabItem/topright.png");
			rightArcImage = TextUtil.loadImage("/res/tabItem/rightarc.png");
			leftArcImage = TextUtil.loadImage("/res/tabItem/leftarc.png");
		}

	}

	public void selectNext() {
		if (selected >= items.size() - 1) {
			return;
		}
		// Until the selection reaches the last visible slot, only selected moves; after that,
		// firstVisible follows it. For example, with 3 visible tabs out of 5, moving from 2 to 3
		// gives 3 - 0 > 2, which shifts the window to start at 1.
		if (selected < visibleCount - 1) {

			selected++;
		} else if (selected < items.size() - 1) {
			selected++;
			if (selected - firstVisible > visibleCount - 1) {
				firstVisible++;
			}
		}
	}

	public void selectPrevious() {
		if (firstVisible > 0) {
			// When the selection sits on the window's left edge, the window steps back with it so
			// the selection stays visible.
			if (firstVisible == selected) {
				firstVisible--;
				selected--;
			} else {
				selected--;
			}
		} else if (selected > 0) {
			selected--;
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		paintItems(g, selected);
		drawBase(g);
	}

	private void paintItems(Graphics g, int activeTab) {
		// Slot i shows item firstVisible + i at x = 10 + 38 * i, because xOffset grows by 10 per
		// tab on top of the 28-pixel tab width.
		int xOffset = 10;
		for (int i = 0; i < visibleCount; i++) {
			if (i >= items.size())
				break;
			Image image = (Image) items.get(firstVisible + i);
			if (i == activeTab - firstVisible) {
				drawTab(g, xOffset + i * tabWidth, 0, tabWidth, tabHeight,
						image, true);
			}

			else {

				drawTab(g, xOffset + i * tabWidth, 0, tabWidth, tabHeight,
						image, false);
			}
			xOffset += 10;
		}

	}

	private void drawTab(Graphics g, int x, int y, int width, int height,
			Image image, boolean active) {
		int x2 = x + width, y2 = y + height;

		g.setColor(0);
		// An inactive tab is a closed frame: four corner images plus four edges cut from
		// middleImage and rotated with Sprite transforms.
		if (!active) {
			g.drawImage(topRightImage, x2, y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(topLeftImage, x, y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(bottomRightImage, x2, y2, Graphics.LEFT | Graphics.TOP);
			g.drawImage(bottomLeftImage, x, y2, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(middleImage, 0, 0, (width - topRightImage.getWidth()),
					middleImage.getHeight(), 0, x + topLeftImage.getWidth(), y,
					0);
			g.drawRegion(middleImage, 0, 0,
					(height - topLeftImage.getWidth()), middleImage.getHeight(),
					Sprite.TRANS_MIRROR_ROT270, x, y + bottomLeftImage.getWidth(),
					0);
			g
					.drawRegion(middleImage, 0, 0, (width - bottomLeftImage
							.getWidth()), middleImage.getHeight(),
							Sprite.TRANS_MIRROR_ROT180, x
									+ bottomRightImage.getWidth(), y2,
							0);
			g.drawRegion(middleImage, 0, 0,
					(height - topRightImage.getHeight()), middleImage
							.getHeight(), Sprite.TRANS_MIRROR_ROT90, x2, y
							+ topRightImage.getWidth(), 0);
		} else {
			g.drawImage(topRightImage, x2, y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(topLeftImage, x, y, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(middleImage, 0, 0, (width - topRightImage.getWidth()),
					middleImage.getHeight(), 0, x + topLeftImage.getWidth(), y,
					0);
			// The active tab has no bottom corners or bottom edge, and its sides run height + 1
			// down so the tab meets the panel.
			g
					.drawRegion(middleImage, 0, 0, height + 1, middleImage
							.getHeight(), Sprite.TRANS_MIRROR_ROT270, x, y
							+ bottomLeftImage.getWidth(), 0);
			g.drawRegion(middleImage, 0, 0, height + 1, middleImage.getHeight(),
					Sprite.TRANS_MIRROR_ROT90, x2, y + topRightImage.getWidth(),
					0);

			// These arcs and the base-line pieces on either side, at y2 + 10, form the panel's top
			// edge, which drawBase leaves out; the gap under the tab joins tab and panel.
			g.drawImage(leftArcImage, x - 2, y2 + 8, Graphics.LEFT
					| Graphics.TOP);
			g.drawImage(rightArcImage, x2 + 2, y2 + 8, Graphics.LEFT
					| Graphics.TOP);

			// base line left and right of the active tab
			int left = x - 9 > 0 ? (x - 9) : 0;
			g.drawRegion(middleImage, 0, 0, left, middleImage.getHeight(),
					Sprite.TRANS_NONE, PADDING - 2, y2 + 10, 0);
			g.drawRegion(middleImage, 0, 0, (viewWidth - x2 - 16),
					middleImage.getHeight(), Sprite.TRANS_NONE, x2 + PADDING,
					y2 + 10, 0);
		}

		g.drawImage(image, x + 3 + width / 2, y + height / 2 + 3,
				Graphics.HCENTER | Graphics.VCENTER);

	}

	private void drawBase(Graphics g) {

		// The corners are anchored to rightX and bottomY. The bottom edge is flipped by
		// TRANS_MIRROR_ROT180, and each side edge is bottomOffset minus the corner width long.
		g.drawImage(topRightImage, rightX, bottomY - bottomOffset
				- topRightImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
		g.drawImage(topLeftImage, x, bottomY - bottomOffset
				- topLeftImage.getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawImage(bottomRightImage, rightX, bottomY, Graphics.RIGHT
				| Graphics.BOTTOM);

		g.drawImage(bottomLeftImage, x, bottomY, Graphics.LEFT
				| Graphics.BOTTOM);
		g.drawRegion(middleImage, 0, 0, viewWidth
				- bottomRightImage.getWidth() - bottomLeftImage.getWidth(),
				middleImage.getHeight(), Sprite.TRANS_MIRROR_ROT180,
				x + bottomLeftImage.getWidth(),
				bottomY - middleImage.getHeight(), 0);
		g.drawRegion(middleImage, 0, 0, bottomOffset
				- topLeftImage.getWidth(), middleImage.getHeight(),
				Sprite.TRANS_MIRROR_ROT270, x, bottomY - bottomOffset,
				0);
		g
				.drawRegion(middleImage, 0, 0, bottomOffset
						- topLeftImage.getWidth(), middleImage.getHeight(),
						Sprite.TRANS_MIRROR_ROT90, rightX
								- bottomRightImage.getHeight(), bottomY
								- bottomOffset, 0);
	}
}
