package com.rennevan.autumn.ui;

import com.rennevan.autumn.screen.FontHolder;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextUtil {
	/** Word-wraps the text (and its newlines) to the width; null when there is no word. */
	public static String[] wrapText(String value, FontHolder font, int needWidth) {
		Vector strings = new Vector();
		DataList blocks = split(value + "\n", "\n", false);
		for (int i = 0; i < blocks.size(); i++) {
			String block = blocks.get(i).toString();
			StringBuffer line = new StringBuffer();
			int pos = 0;
			while (pos < block.length()) {
				int end = block.indexOf(' ', pos);
				if (end < 0) {
					end = block.length();
				}
				String token = block.substring(pos, end);
				pos = end + 1;
				if (token.length() == 0) {
					continue;
				}
				String joined = line.length() > 0 ? line.toString() + " " + token : token;
				if (font.stringWidth(joined) <= needWidth) {
					line.setLength(0);
					line.append(joined);
					continue;
				}
				if (line.length() > 0) {
					strings.addElement(line.toString());
					line.setLength(0);
				}
				// a single word wider than the line is cut to fit
				while (font.stringWidth(token) > needWidth && token.length() > 1) {
					int size = token.length() - 1;
					while (size > 1 && font.stringWidth(token.substring(0, size)) > needWidth) {
						size--;
					}
					strings.addElement(token.substring(0, size));
					token = token.substring(size);
				}
				line.append(token);
			}
			if (line.length() > 0) {
				strings.addElement(line.toString());
			}
		}
		String[] lines = null;
		if (strings.size() > 0) {
			lines = new String[strings.size()];
			strings.copyInto(lines);
		}
		return lines;
	}

	/**
	 * The trimmed pieces in front of each separator (with it when keep is set);
	 * text after the last separator is dropped.
	 */
	public static DataList split(String original, String separator, boolean keep) {
		DataList pieces = new DataList();
		int index = 0;
		int found;
		while ((found = original.indexOf(separator, index)) != -1) {
			pieces.add(original.substring(index, keep ? found + separator.length() : found).trim());
			index = found + separator.length();
		}
		return pieces;
	}

	public static void drawText(String text, int x, int y, Graphics g) {
		FontHolder.current.drawString(text, x, y, g);
	}

	public static Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}
}
