/*
 * Draws text from one image strip whose glyphs sit side by side, finding each character's column
 * by summing the advances of the characters before it. The static getters load a font's image and
 * its charset/width tables on first request, cache the font and store it in current. drawString
 * narrows the clip to one glyph cell at a time and shifts the whole strip so that glyph lands at
 * the pen position. stringWidth adds up advances for layout, and setRow picks which band of the
 * image, charHeight pixels tall, the glyphs come from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppContext;

public final class BitmapFont
{
  private Image glyphImage;
  /**
   * Pixel width of each charset position; it is both the glyph's width in the strip and how far
   * the pen moves after drawing it.
   */
  private byte[] advances;
  /**
   * Left edge of each glyph in the strip, filled by the constructor as a running sum of advances.
   */
  private short[] offsets;
  private String charset;
  /**
   * Holds the charset length only during construction; drawString and stringWidth overwrite it
   * with the length of their text.
   */
  private int textLength;
  public int charHeight;
  /**
   * Image of whichever font was loaded most recently; each font keeps its own reference in
   * glyphImage.
   */
  private static Image loadedImage = null;
  private int rowIndex = 0;
  /**
   * Set only when a getter creates a font, so it names the font created last, not the one
   * requested last.
   */
  public static BitmapFont current = null;
  private static BitmapFont nokiaFont = null;
  private static BitmapFont tahomaBoldFont = null;
  private static BitmapFont tahomaBoldOrangeFont = null;
  private static BitmapFont tahomaNormalFont = null;
  private static BitmapFont impactFont = null;
  
  private BitmapFont(Image image, String chars, byte[] widths, int height)
  {
    this.glyphImage = image;
    this.charset = chars;
    this.advances = widths;
    this.charHeight = height;
    this.textLength = chars.length();
    this.offsets = new short[this.textLength];
    // With Nokia widths 8, 11, 10 the offsets become 0, 8, 19, so '®' starts 19 pixels into the
    // strip.
    short dataOffset = 0;
    for (int i = 0; i < this.textLength; i++)
    {
      byte advance = this.advances[i];
      this.offsets[i] = dataOffset;
      dataOffset += advance;
    }
  }
  
  public final void drawString(String text, int x, int y, Graphics g)
  {
    this.textLength = text.length();
    int[] charIndices = new int[this.textLength];
    for (int i = this.textLength - 1; i >= 0; i--)
    {
      char ch = text.charAt(i);
      charIndices[i] = this.charset.indexOf(ch);
    }
    // Characters not in the charset keep the default offset and width of 0, so they draw nothing
    // and do not move the pen.
    short[] charOffsets = new short[charIndices.length];
    byte[] tempArray = new byte[charIndices.length];
    for (int i = 0; i < charIndices.length; i++)
    {
      int i1;
      if ((i1 = charIndices[i]) != -1)
      {
        charOffsets[i] = this.offsets[i1];
        tempArray[i] = this.advances[i1];
      }
    }
    // The caller's clip is saved so it can be restored after each glyph.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    for (int i = 0; i < tempArray.length; i++)
    {
      int symbolWidth = tempArray[i];
      // clipRect intersects with the current clip, so a glyph outside the caller's clip area is
      // cut off rather than drawn.
      g.clipRect(x, y, symbolWidth, this.charHeight);
      // Shifting left by the glyph's offset puts that glyph's column at x, and shifting up by
      // rowIndex*charHeight selects the band; anchor 20 is TOP|LEFT.
      int imageX = x - charOffsets[i];
      int imageY = y - this.rowIndex * this.charHeight;
      g.drawImage(this.glyphImage, imageX, imageY, 20);
      x += symbolWidth;
      // Without this reset the next clipRect would intersect with this glyph's cell and leave
      // nothing visible.
      g.setClip(clipX, clipY, clipW, clipH);
    }
  }
  
  public static BitmapFont getNokiaFont()
  {
    // If the image fails to load, the exception is printed, null is returned and the next call
    // tries again.
    if (nokiaFont == null) {
      try
      {
        loadedImage = Image.createImage("/Nokia.png");
        String str = "@©®?£$&_+-'\"(),./\\:;?!<>àáâçèêéû 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz*|";
        byte[] arrayOfByte = { 8, 11, 10, 6, 6, 6, 7, 6, 6, 5, 2, 4, 4, 4, 3, 3, 4, 4, 3, 3, 6, 3, 5, 5, 6, 6, 6, 5, 6, 6,
            6, 6, 3, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 5, 7, 5, 8, 7, 7, 6, 7, 6, 5,
            7, 6, 7, 8, 7, 7, 6, 6, 6, 5, 6, 6, 4, 6, 6, 3, 4, 6, 3, 9, 6, 6, 6, 6, 5, 5, 4, 6, 6, 8, 6, 6,
            6, 6, 3 };
        current = nokiaFont = new BitmapFont(loadedImage, str, arrayOfByte, 8);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return nokiaFont;
  }
  
  public static BitmapFont getTahomaBoldFont()
  {
    if (tahomaBoldFont == null) {
      try
      {
        loadedImage = Image.createImage("/tahoma_bold.png");
        String str = "@©®?$&_+-'\"(),./\\:;!<>0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*|[]= ";
        byte[] arrayOfByte = { 12, 10, 10, 7, 6, 9, 8, 7, 4, 3, 6, 4, 4, 3, 3, 4, 4, 3, 3, 3, 7, 7, 7, 5, 7, 7, 7, 7, 7,
            7, 7, 7, 8, 8, 8, 8, 7, 6, 8, 8, 3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 8, 7, 8, 10, 13, 9, 9, 7, 7, 7,
            7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 9, 4, 2, 4, 4, 7, 3 };
        tahomaBoldFont = new BitmapFont(loadedImage, str, arrayOfByte, 13);
        current = tahomaBoldFont;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return tahomaBoldFont;
  }
  
  public static BitmapFont getTahomaBoldOrangeFont()
  {
    if (tahomaBoldOrangeFont == null) {
      try
      {
        loadedImage = Image.createImage("/tahoma_bold_orange.png");
        String str = "@©®?$&_+-'\"(),./\\:;!<>0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*|[]= ";
        byte[] arrayOfByte = { 12, 10, 10, 7, 6, 9, 8, 7, 4, 3, 6, 4, 4, 3, 3, 4, 4, 3, 3, 3, 7, 7, 7, 5, 7, 7, 7, 7, 7,
            7, 7, 7, 8, 8, 8, 8, 7, 6, 8, 8, 3, 7, 8, 7, 10, 8, 9, 8, 9, 9, 8, 7, 8, 10, 13, 9, 9, 7, 7, 7,
            7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 8, 10, 7, 8, 6, 9, 4, 2, 4, 4, 7, 3 };
        tahomaBoldOrangeFont = new BitmapFont(loadedImage, str, arrayOfByte, 13);
        current = tahomaBoldOrangeFont;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return tahomaBoldOrangeFont;
  }
  
  public static BitmapFont getTahomaNormalFont()
  {
    if (tahomaNormalFont == null) {
      try
      {
        loadedImage = Image.createImage("/tahoma_normal.png");
        String str = "@©®?$&_+-'\"(),./\\:;!<>0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*|[]= ";
        byte[] arrayOfByte = { 12, 10, 10, 6, 6, 8, 8, 6, 4, 2, 4, 4, 4, 2, 2, 4, 4, 2, 2, 2, 6, 6, 6, 4, 6, 6, 6, 6, 6,
            6, 6, 6, 8, 7, 8, 8, 7, 6, 8, 8, 2, 6, 8, 7, 8, 8, 8, 7, 8, 8, 7, 8, 8, 8, 12, 8, 8, 8, 6, 6, 5,
            6, 6, 5, 6, 6, 2, 3, 6, 2, 10, 6, 6, 6, 6, 4, 6, 4, 6, 6, 10, 6, 6, 6, 10, 6, 2, 3, 3, 7, 3 };
        tahomaNormalFont = new BitmapFont(loadedImage, str, arrayOfByte, 12);
        current = tahomaNormalFont;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return tahomaNormalFont;
  }
  
  public static BitmapFont getImpactFont()
  {
    if (impactFont == null) {
      try
      {
        // Screens taller than 220 pixels get the larger Impact strip; otherwise the smaller one is
        // used.
        if (AppContext.getInstance().getStatsScreen().getHeight() > 220)
        {
          loadedImage = Image.createImage("/font_impact18.png");
          String str = "@©®?£$&_+-'\"(),./\\:;?!<>àáâçèêéû0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%* ";
          byte[] arrayOfByte = { 15, 15, 15, 9, 10, 9, 11, 11, 9, 6, 4, 8, 5, 5, 4, 4, 6, 8, 4, 4, 9, 4, 9, 9, 8, 8, 8,
              8, 8, 8, 8, 8, 9, 7, 8, 9, 10, 9, 9, 8, 9, 9, 10, 9, 9, 9, 7, 7, 9, 9, 4, 6, 10, 7, 12, 9,
              9, 8, 9, 9, 8, 9, 9, 10, 14, 8, 10, 8, 8, 8, 8, 8, 8, 6, 8, 8, 4, 5, 9, 4, 12, 8, 8, 8, 8,
              6, 7, 6, 8, 10, 12, 8, 9, 7, 13, 6, 5 };
          impactFont = new BitmapFont(loadedImage, str, arrayOfByte, 18);
        }
        else
        {
          loadedImage = Image.createImage("/font_impact14.png");
          String str = "@©®?£$&_+-'\"(),./\\:;?!<>àáâçèêéû0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%^ ";
          byte[] arrayOfByte = { 12, 12, 12, 7, 9, 7, 9, 9, 7, 5, 3, 6, 4, 4, 3, 3, 6, 7, 3, 3, 7, 3, 8, 8, 6, 6, 6, 6,
              6, 6, 6, 6, 7, 5, 6, 6, 8, 7, 7, 6, 6, 7, 8, 7, 7, 7, 6, 6, 7, 7, 3, 5, 8, 5, 9, 7, 7, 6, 7,
              7, 6, 7, 7, 8, 10, 6, 7, 7, 6, 6, 6, 6, 6, 5, 6, 6, 3, 4, 7, 3, 9, 6, 6, 6, 6, 5, 6, 5, 6,
              8, 10, 6, 7, 6, 11, 4, 4 };
          // The smaller strip is given a cell height of 15.
          impactFont = new BitmapFont(loadedImage, str, arrayOfByte, 15);
        }
        current = impactFont;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return impactFont;
  }
  
  /**
   * Sums advances in pixels; for Nokia, "@©" gives 8 + 11 = 19, and empty text gives 0.
   */
  public final int stringWidth(String text)
  {
    int i = 0;
    this.textLength = text.length();
    for (int j = this.textLength - 1; j >= 0; j--)
    {
      char c = text.charAt(j);
      int k;
      // characters missing from the font are measured as '?'
      if ((k = this.charset.indexOf(c)) == -1) {
        // Every charset here contains '?', so k is a valid index; with a duplicate '?' indexOf
        // takes the first.
        k = this.charset.indexOf("?");
      }
      i += this.advances[k];
    }
    return i;
  }
  
  public final int getCharHeight()
  {
    return this.charHeight;
  }
  
  public final void setRow(int row)
  {
    // Applies to every later drawString call on this font until changed; row 1 of an 8-pixel font
    // reads glyphs 8 pixels down the image.
    this.rowIndex = row;
  }
}
