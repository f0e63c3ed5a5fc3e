/*
 * Part of the score server stand-in (portal protocol of parts 001 and 002): draws the images the real
 * service sent (placeholder art for menus, news, downloads, ads and brand in the colour the data file gives;
 * the overs graph and the wagon wheel from the match data) as PNG at the size a request asks for.
 */
package stubs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import javax.imageio.ImageIO;

final class PortalPng {
	private static final Color[] SERIES = {new Color(0x1565c0), new Color(0xef6c00)};

	private PortalPng() {
	}

	/** A plain tile in one colour with a caption (blank placeholder art). */
	static byte[] plain(int w, int h, int rgb, String caption) {
		BufferedImage img = image(w, h);
		Graphics2D g = graphics(img);
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.WHITE);
		text(g, caption, img.getWidth(), img.getHeight() / 2);
		return encode(img);
	}

	/**
	 * Runs per over as bars (one colour per innings) with a red dot per wicket; cumulative=true draws the
	 * run-rate "worm" (running total per over) instead.
	 */
	static byte[] overs(int w, int h, String title, List<String> names, List<List<int[]>> innings, boolean cumulative) {
		BufferedImage img = image(w, h);
		Graphics2D g = graphics(img);
		w = img.getWidth();
		h = img.getHeight();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		int overs = 1, max = 6;
		for (List<int[]> in : innings) {
			overs = Math.max(overs, in.size());
			int sum = 0;
			for (int[] o : in) {
				sum += o[0];
				max = Math.max(max, cumulative ? sum : o[0]);
			}
		}
		int left = 22, top = 24, bottom = h - 14, width = w - left - 4;
		g.setColor(Color.BLACK);
		text(g, title, w, 6);
		g.drawLine(left, top, left, bottom);
		g.drawLine(left, bottom, w - 4, bottom);
		g.drawString(String.valueOf(max), 1, top + 8);
		g.drawString("0", left - 8, bottom);
		g.drawString(String.valueOf(overs), w - 14, h - 2);
		for (int s = 0; s < innings.size(); s++) {
			List<int[]> in = innings.get(s);
			g.setColor(SERIES[s % 2]);
			g.drawString(names.get(s), left + 4 + s * width / 2, top - 2);
			int sum = 0, px = left, py = bottom;
			for (int o = 0; o < in.size(); o++) {
				sum += in.get(o)[0];
				int x0 = left + o * width / overs, x1 = left + (o + 1) * width / overs;
				int y = bottom - (cumulative ? sum : in.get(o)[0]) * (bottom - top) / max;
				if (cumulative) {
					g.drawLine(px, py, x1, y);
					px = x1;
					py = y;
				} else {
					int bw = Math.max(1, (x1 - x0) / innings.size());
					g.fillRect(x0 + s * bw, y, Math.max(1, bw - 1), bottom - y);
				}
				g.setColor(Color.RED);
				for (int k = 0; k < in.get(o)[1]; k++) {
					g.fillOval((x0 + x1) / 2 - 2, y - 6 - k * 5, 4, 4);
				}
				g.setColor(SERIES[s % 2]);
			}
		}
		return encode(img);
	}

	/** Scoring shots from the centre of a round field: length by runs, fours and sixes to the rope. */
	static byte[] wagon(int w, int h, String title, List<Integer> shots) {
		BufferedImage img = image(w, h);
		Graphics2D g = graphics(img);
		w = img.getWidth();
		h = img.getHeight();
		g.setColor(new Color(0x2e7d32));
		g.fillRect(0, 0, w, h);
		int r = Math.max(4, Math.min(w, h - 14) / 2 - 4), cx = w / 2, cy = 14 + (h - 14) / 2;
		g.setColor(new Color(0x66bb6a));
		g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
		g.setColor(Color.WHITE);
		g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
		text(g, title, w, 6);
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < shots.size(); i++) {
			int runs = shots.get(i);
			double a = Math.toRadians((i * 137.5 + runs * 29) % 360);
			double len = runs >= 4 ? r : r * (0.3 + 0.15 * runs);
			g.setColor(runs == 6 ? Color.RED : runs == 4 ? Color.YELLOW : Color.WHITE);
			g.drawLine(cx, cy, cx + (int) (Math.cos(a) * len), cy + (int) (Math.sin(a) * len));
		}
		return encode(img);
	}

	private static BufferedImage image(int w, int h) {
		return new BufferedImage(Math.max(1, Math.min(w, 1024)), Math.max(1, Math.min(h, 1024)), BufferedImage.TYPE_INT_RGB);
	}

	private static Graphics2D graphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
		return g;
	}

	private static void text(Graphics2D g, String s, int w, int y) {
		if (s != null && !s.isEmpty()) {
			FontMetrics m = g.getFontMetrics();
			g.drawString(s, Math.max(1, (w - m.stringWidth(s)) / 2), y + m.getAscent() / 2);
		}
	}

	private static byte[] encode(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
