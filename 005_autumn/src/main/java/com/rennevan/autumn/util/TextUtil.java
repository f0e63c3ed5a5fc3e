package com.rennevan.autumn.util;

import com.rennevan.autumn.screens.BitmapFont;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextUtil {

	/**
	 * Breaks the text into lines no wider than needWidth (a word wider than a line is cut);
	 * '\n' starts a new line. Never null.
	 */
	public static String[] wrapText(String value, BitmapFont font, int needWidth) {
		Vector strings = new Vector();
		MatchData block = split(value + "\n", "\n", false);
		for (int i = 0; i < block.size(); i++) {
			String rest = block.get(i).toString();
			String line = "";
			while (rest.length() > 0) {
				int space = rest.indexOf(' ');
				String token = space < 0 ? rest : rest.substring(0, space);
				rest = space < 0 ? "" : rest.substring(space + 1).trim();
				String candidate = line.length() > 0 ? line + " " + token : token;
				if (font.measureWidth(candidate) <= needWidth) {
					line = candidate;
				} else if (line.length() > 0) {
					strings.addElement(line);
					line = "";
					rest = (token + " " + rest).trim();
				} else {
					// a single word wider than the line is cut to fit
					int size = token.length();
					while (size > 1 && font.measureWidth(token.substring(0, size)) > needWidth)
						size--;
					strings.addElement(token.substring(0, size));
					rest = (token.substring(size) + " " + rest).trim();
				}
			}
			if (line.length() > 0)
				strings.addElement(line);
		}
		String[] lines = new String[strings.size()];
		strings.copyInto(lines);
		return lines;
	}

	/**
	 * The trimmed parts of original that are each followed by separator; text after the
	 * last separator is dropped.
	 */
	public static MatchData split(String original, String separator, boolean detach) {
		MatchData parts = new MatchData();
		int index = 0;
		int found;
		while ((found = original.indexOf(separator, index)) != -1) {
			parts.add(original.substring(index, found + (detach ? separator.length() : 0)).trim());
			index = found + separator.length();
		}
		return parts;
	}

	public static void drawString(String text, int x, int y, Graphics g) {
		BitmapFont.current.drawText(text, x, y, g);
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
