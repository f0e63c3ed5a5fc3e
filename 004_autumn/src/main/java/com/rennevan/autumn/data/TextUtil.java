/*
 * Text helpers for a bitmap-font interface. wrapText breaks text into lines that fit a pixel
 * width, using split for hard line breaks and the font's measureWidth to test each candidate line.
 * The other helpers split strings, draw through the current font and load images.
 */
package com.rennevan.autumn.data;

import com.rennevan.autumn.ui.BitmapFont;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextUtil {
	/**
	 * Wraps greedily: tokens are joined with single spaces while the line still fits. When the
	 * next token overflows, the last fitting line is emitted and the same token starts the next
	 * line. Returns null when no lines result.
	 */
	public static String[] wrapText(String value, BitmapFont font, int needWidth) {

		Vector strings = new Vector();
		String[] block;
		block = split(value, "\n");
		for (int i = 0; i < block.length; i++) {
			WordTokenizer tokenizer = new WordTokenizer(block[i]);
			String token = tokenizer.nextToken();

			StringBuffer bufNewLine = new StringBuffer();
			String strComplete = null;
			String newline = null;
			while (token != null) {

				if (bufNewLine.length() > 0)
					bufNewLine.append(' ');
				bufNewLine.append(token);
				strComplete = bufNewLine.toString();

				if (font.measureWidth(strComplete) <= needWidth) {
					newline = strComplete;
					token = tokenizer.nextToken();
				} else {
					if (newline != null && newline.length() > 0) {
						strings.addElement(newline.trim());
						newline = null;
						bufNewLine.delete(0, bufNewLine.length());
					} else {
						// a single word wider than the line is cut to fit
						boolean isnotEnough = true;
						int size = token.length();
						String newline1 = null;
						while (isnotEnough) {
							// Drops trailing characters one at a time until the prefix fits; the
							// rest of the word becomes the next token.
							newline1 = token.substring(0, --size);
							if (font.measureWidth(newline1) <= needWidth)
								isnotEnough = false;
						}

						strings.addElement(newline1);
						bufNewLine.delete(0, bufNewLine.length());
						token = token.substring(size);
					}
				}

			}
			// The loop only ends right after a token that fits, so this holds the block's last
			// line.
			if (strComplete != null && strComplete.length() > 0)
				strings.addElement(strComplete);
		}

		String[] strTmp = null;
		if (strings.size() > 0) {
			strTmp = new String[strings.size()];
			strings.copyInto(strTmp);
		}

		return strTmp;
	}

	public static String[] split(String original, String separator) {
		Vector nodes = new Vector();
		String parsed = null;
		int index = 0;
		int lastIndex = -1;
		int count = 0;
		// For example, "a \nb" gives "a" and "b". Pieces before a separator are trimmed, the final
		// one is not, and text without the separator comes back whole.
		while ((lastIndex = original.indexOf(separator, index)) > -1) {
			parsed = original.substring(index, lastIndex);
			nodes.addElement(parsed.trim());
			index = lastIndex + 1;
			count++;

		}
		String[] splitString;
		if (count > 0) {
			nodes.addElement(original.substring(index));
			splitString = new String[nodes.size()];
			nodes.copyInto(splitString);
		} else {
			splitString = new String[1];
			splitString[0] = original;

		}

		return splitString;
	}

	public static ItemList split(String original, String separator,
			boolean detach) {
		ItemList strlist = new ItemList();
		int index = 0;
		String parsed = null;
		try {
			while (original.indexOf(separator, index) != -1) {
				int found = original.indexOf(separator, index);
				// With detach true each piece keeps its separator, otherwise the separator is
				// dropped. For "a,b," and "," that gives "a," and "b," or "a" and "b". Text after
				// the last separator is never added.
				parsed = original.substring(index, found + separator.length()
						- (detach ? 0 : separator.length()));
				strlist.add(parsed.trim());
				index = found + separator.length();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strlist;
	}

	public static void drawText(String text, int x, int y, Graphics g) {
		BitmapFont.current.drawText(text, x, y, g);
	}
	
	public static Image loadImage(String path)
	{
		Image img = null;
		try
		{
			// On IOException the trace is printed and null is returned.
			img = Image.createImage(path);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return img;
	}
}
