package unnamed;

import java.util.Vector;

import com.rennevan.autumn.main.AppContext;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * String splitting, line wrapping and drawing with BitmapFont.current.
 */
public class TextUtil
{
	
    public int start;
    public String label;
    public int count;
    public boolean ready;
    
    /**
     * attrs is not read; every field starts at its default.
     */
    public TextUtil(Attributes attrs) {
        this.start      = 0;
        this.label   = null;
        this.count = 0;
        this.ready = false;
    }
    
    public TextUtil(){}

    /**
     * Collects the trimmed parts of the string that stand in front of each separator;
     * text after the last separator is not included
     * @param str the string to split
     * @param separator the sequence that splits the string
     * @param includeEmpty not used
     * @return the collected parts
     */
    public static AdSource split(String str, String separator, boolean includeEmpty) {
        // Example: "a, b,c" split on "," gives "a" and "b". A null string is caught and yields an
        // empty result.
        AdSource result = new AdSource();

        try {
            int current = 0;
            int next = 0;

            while (str.indexOf(separator, current) != -1) {
            	next = str.indexOf(separator, current);
            	result.add(str.substring(current, next + separator.length() - separator.length()).trim()); 
            	current = next + separator.length();
            }
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Load an image from a resource like /some/image.png
     * @param path the resource path
     * @return the image, or null if it could not be loaded
     */
    public static Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }

        return image;
    }
    
    /**
     * Splits the specified String into an array by the separator
     * @param str the string to split
     * @param separator the sequence that splits the string
     * @return the resulting array
     */
    public static String[] split(String str, String separator) {
        // The cursor moves one character past each match, so the separator is expected to be one
        // character, as with the "\n" used by wrapText. Example: "a ;b;" on ";" gives "a", "b" and
        // "".
        Vector vector = new Vector();

        int current = 0;
        int next = 0;
        int count = 0;

        while ((next = str.indexOf(separator, current)) >=0) {
            vector.addElement(str.substring(current, next).trim());
            current = next + 1;
            count++;
        }

        String[] result;
        if (count > 0) {
            // Only this last part is left untrimmed, and a trailing separator adds an empty
            // string.
            vector.addElement(str.substring(current));
            result = new String[vector.size()];
            vector.copyInto(result);
        }
        else {
            result = new String[1];
            result[0] = str;
        }

        return result;
    }
    
	/**
	 * Breaks the text into lines that fit the given width
	 * 
	 * @param text
	 *            the text
	 * @param font
	 *            the bitmap font to use
	 * @param width
	 *            the width in pixels
	 * @return the splitted lines
	 */
	public static String[] wrapText(String text, BitmapFont font, int width) {
		Vector vector = new Vector();

		String[] lines = split(text, "\n");
		for (int i = 0; i < lines.length; i++) {

			Tokenizer tokenizer = new Tokenizer(lines[i]);
			String token = tokenizer.nextToken();
			StringBuffer line = new StringBuffer();
			String string = null;
			String lastString = null;
			while (token != null) {
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(token);
				string = line.toString();
				if (font.stringWidth(string) <= width) {
					// Continue while string is not too wide
					lastString = string;
					token = tokenizer.nextToken();
				} else {
					// The token is not advanced here, so it starts the next line.
					if (lastString != null && lastString.length() > 0) {
						// save last string
						vector.addElement(lastString.trim());
						lastString = null;
						// start new line
						line.delete(0, line.length());
					} else {
						// split in chars
						boolean splitting = true;
						int count = token.length();
						String substring = token;

						// Characters are dropped from the end until the prefix fits. Example:
						// "abcdef" with room for 4 adds "abcd" and keeps "ef". One character is
						// output even if it is wider than width.
						while (splitting && count > 1) {
							count--;
							substring = token.substring(0, count);
							if (font.stringWidth(substring) <= width) {
								splitting = false;
							}
						}

						vector.addElement(substring);

						line.delete(0, line.length());
						token = token.substring(count);
					}
				}
			}

			// Save the last one
			if (string != null && string.length() > 0) {
				vector.addElement(string);
			}

		}

		String[] returnValue = null;

		if (vector.size() > 0) {
			returnValue = new String[vector.size()];
			vector.copyInto(returnValue);
		}

		return returnValue;
	}
	
	/**
	 * Breaks the text into lines that fit the given width; explicit newlines in the string start new lines
	 * 
	 * @param text
	 *            the text
	 * @param font
	 *            the MIDP font to use
	 * @param width
	 *            the width in pixels
	 * @return the splitted lines
	 */
	public static String[] wrapText(String text, Font font, int width) {
        Vector vector = new Vector();

        String[] lines = split(text, "\n");
        for (int i = 0; i < lines.length; i++) {

            Tokenizer tokenizer = new Tokenizer(lines[i]);
            String token = tokenizer.nextToken();
            StringBuffer line = new StringBuffer();
            String string = null;
            String lastString = null;
            while (token != null) {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(token);
                string = line.toString();
                if (font.stringWidth(string) <= width) {
                    // Continue while string is not too wide
                    lastString = string;
                    token = tokenizer.nextToken();
                }
                else {
                    if (lastString != null && lastString.length() > 0) {
                        // save last string
                        vector.addElement(lastString.trim());
                        lastString = null;
                        // start new line
                        line.delete(0, line.length());
                    }
                    else {
                        // split in chars
                        boolean splitting = true;
                        int count = token.length();
                        String substring = token;

                        while (splitting && count > 1) {
                            count--;
                            substring = token.substring(0, count);
                            if (font.stringWidth(substring) <= width) {
                                splitting = false;
                            }
                        }

                        vector.addElement(substring);

                        line.delete(0, line.length());
                        token = token.substring(count);
                    }
                }
            }

            // Save the last one
            if (string != null && string.length() > 0) {
                vector.addElement(string);
            }

        }

        String[] returnValue = null;

        if (vector.size() > 0) {
            returnValue = new String[vector.size()];
            vector.copyInto(returnValue);
        }

        return returnValue;
    }

    /**
     * Draw text on the screen
     * @param text the text to draw
     * @param x the x coordinate to draw at
     * @param y the y coordinate to draw at
     * @param graphics the graphics object
     */
    public static void drawText(String text, int x, int y, Graphics graphics) {
        // Callers must set BitmapFont.current and its row first.
        BitmapFont.current.drawString(text, x, y, graphics);
    }

    /**
     * Return the given string if it is not null, not empty and not the text "null"
     * @param in the input string, can be null
     * @return null if in is null, empty or "null", else in
     */
    public static String nullIfBlank(String in) {
        // Whitespace-only text counts as blank; otherwise the untrimmed input is returned.
        if (in == null || in.trim().equals("") || in.trim().equals("null")) {
            return null;
        }
        else {
            return in;
        }
    }

    // Draws a list of rows (caption and optional second line) on the screen colour, the selected one highlighted and
    // kept in view; answers the number of rows that fit
    public static int drawRows(Graphics g, String[] captions, String[] details, int selected, int width, int height) {
        ImageCache images = AppContext.getInstance().getImageCache();
        // The row height is the menu image height plus 1. Example: a 20 px image with height 100
        // gives 4 visible rows; selected 6 draws rows 3 to 6.
        int rowHeight = images.getMainMenuNormal().getHeight() + 1;
        // At least one row is shown even when height is less than a row.
        int visible = height / rowHeight > 0 ? height / rowHeight : 1;
        // Scrolls so the selected row is the last visible one.
        int first = selected >= visible ? selected - visible + 1 : 0;
        g.setColor(0x460101);
        g.fillRect(0, 0, width, height);
        int y = 1;
        for (int i = first; i < captions.length && i < first + visible; i++) {
            g.drawImage(i == selected ? images.getMainMenuSelected() : images.getMainMenuNormal(), 0, y, 0);
            BitmapFont.current = i == selected ? AppContext.getInstance().getTitleFont() : AppContext.getInstance().getSmallFont();
            BitmapFont.current.setRow(i == selected ? 0 : 1);
            // Keeps text inside its row and 4 px from the right edge.
            g.setClip(0, y, width - 4, rowHeight);
            // A non-null details array must be at least as long as captions.
            String detail = details == null ? null : details[i];
            if (detail == null || detail.length() == 0) {
                drawText(captions[i], 5, y + (rowHeight - BitmapFont.current.getCharHeight()) / 2, g);
            } else {
                drawText(captions[i], 5, y + 1, g);
                BitmapFont.current = AppContext.getInstance().getSmallFont();
                BitmapFont.current.setRow(1);
                drawText(detail, 5, y + rowHeight / 2, g);
            }
            // The full clip is restored so the next row and the caller draw unclipped.
            g.setClip(0, 0, width, height);
            y += rowHeight;
        }
        // Returns the visible count even when fewer captions are drawn.
        return visible;
    }
}
