package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextUtil {
	public int value;
	public String text;

	public TextUtil() {}

	public TextUtil(ResultsScreen context) {
		value = 0;
		text = null;
	}

	/**
	 * Collects the trimmed pieces of the string that are followed by the
	 * delimiter. Text after the last delimiter is not included.
	 */
	public static Record splitTrimmed(String str, String delim, boolean ignoreEmptyLines) {
		
	    Record result = new Record();
	    
	    int i = 0;
	    int delimLen = delim.length();
	    try
	    {
	        while (str.indexOf(delim, i) != -1)
	        {
	            int j = str.indexOf(delim, i);
	            // The end index reduces to j, so each piece stops just before the delimiter.
	            String val = str.substring(i, j + delim.length() - delimLen).trim();
	            result.add(val);
	            i = j + delimLen;
	        }
	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }

	    return result;
	}

    /**
     * Loads an image resource, returning null if it cannot be created.
     */
	public static Image loadImage(String path) {
	    Image image = null;
	    try {
	        image = Image.createImage(path);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    // Null when the resource cannot be created, so callers must check before drawing.
	    return image;
	}


    /**
     * UTILITY METHODS
     * ****************************************************************
     */
    
    /**
     * Utility method to split a string into several strings delimited by a
     * particular character
     * @param aString is the stream to split
     * @param delim is the delimiting string
     * @return an ordered array of strings
     */
    public static String[] split(String aString, String delim) {
        Vector vector = new Vector();
        String[] result;
        int priorIndex = 0;
        int nextIndex = 0;
        int nbrMatches = 0;

        // Chop the stream up into strings bounded by the delimiter string
        while ((nextIndex = aString.indexOf(delim, priorIndex)) >= 0) {
            String subString = aString.substring(priorIndex, nextIndex).trim();
            vector.addElement(subString);
            // Skips only one character, so a delimiter longer than one character leaves its tail
            // at the start of the next piece.
            priorIndex = nextIndex + 1;
            ++nbrMatches;
        }

        // package the strings up into a string array
        if (nbrMatches > 0) {
            // The last piece is kept untrimmed. For example, "a, b ,c " split on "," gives "a",
            // "b" and "c ".
            vector.addElement(aString.substring(priorIndex));
            result = new String[vector.size()];
            vector.copyInto(result);
        }
        // No matches
        else {
            // With no delimiter the input comes back whole and untrimmed.
            result = new String[1];
            result[0] = aString;
        }

        return result;
    }

    /**
     * Wraps a text string into multiple lines.
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        Vector vector = new Vector();
        String[] result = null;

        String[] lines = split(text, "\n");
        for (int iLine = 0; iLine < lines.length; iLine++) {
            // Calculate wrapping for this string
            WordTokenizer tokenizer = new WordTokenizer(lines[iLine]);
            String word = tokenizer.nextToken();
            StringBuffer line = new StringBuffer();
            String result1 = null;
            String longWord = null;

            while (null != word) {
                // Append this word to see if line is still cool
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                result1 = line.toString();
                int pixelWidth = font.stringWidth(result1);

                // Line still too short - get the next word
                if (pixelWidth <= maxWidth) {
                    // It's still cool; try next word
                    word = tokenizer.nextToken();
                    // Remembers the longest text that fit, which is emitted once the next word
                    // overflows.
                    longWord = result1; // This worked
                    continue; // so try the next word
                }

                // This line is already overflowing the right side
                // Output the line from the last iteration
                // Start a new line and place the current word at the head of
                // that line
                else if (longWord != null && longWord.length() > 0) {
                    // Output a line from the last iteration
                    vector.addElement(longWord.trim());
                    longWord = null;

                    // start a new line with this word
                    line.delete(0, line.length());
                }

                // This word alone is longer than a line, so we need to
                // chop out the most characters the line can hold
                else {
                    int chop = 1;
                    int n = word.length();
                    String shorter = null;

                    // Narrow the word until it fits on the line
                    while (chop != 0) {
                        // n is decremented before the first cut, so a word of two or more
                        // characters always loses at least one, and the loop ends once a prefix
                        // fits or one character is left.
                        String subLine = word.substring(0, n > 1 ? --n : n);
                        pixelWidth = font.stringWidth(subLine);

                        // This line fits, or only one character is left
                        if (pixelWidth <= maxWidth || n <= 1) {
                            // add it to the list of lines
                            shorter = subLine;

                            // leftover characters get to start a new line
                            chop = 0; // white flag; lol
                        }
                    }

                    vector.addElement(shorter);
                    line.delete(0, line.length());
                    // The leftover characters go back through the loop as the next word and may be
                    // chopped again.
                    word = word.substring(n);
                }
            } // next word

            // Add the last line
            if (null != result1 && result1.length() > 0) {
                vector.addElement(result1);
            }

        } // next line

        // Copy the lines into the result
        if (vector.size() > 0) {
            result = new String[vector.size()];
            vector.copyInto(result);
        }

        return result;
    }

    /**
     * Draws a string at the given position.
     */
    public static void drawText(String text, int xpos, int ypos, Graphics g) {
        // In MIDP an anchor of 0 is treated as TOP | LEFT.
        g.drawString(text, xpos, ypos, 0);
    }

    /**
     * Returns true if the text is null or contains only whitespace.
     */
    public static boolean isBlank(String text) {
        boolean result = false;
        if (null == text || text.trim().equals("")) {
            result = true;
        }
        return result;
    }
}
