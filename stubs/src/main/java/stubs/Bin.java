/*
 * Part of the score server stand-in (portal protocol of parts 001 and 002): writes a binary reply the way
 * the parts' StreamCodec/StreamReader read it: ints as 4 bytes big-endian, strings as an int byte length
 * then UTF-8, images as an int length then the PNG bytes.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Bin {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	Bin i(int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
		return this;
	}

	Bin s(Object v) {
		return img(String.valueOf(v == null ? "" : v).getBytes(StandardCharsets.UTF_8));
	}

	Bin s(Object... vs) {
		for (Object v : vs) {
			s(v);
		}
		return this;
	}

	/** Length-prefixed bytes (an image or a string). */
	Bin img(byte[] b) {
		i(b.length);
		out.write(b, 0, b.length);
		return this;
	}

	/** The message block the screens show in a pop-up: type (5 = info with Ok), title, text. */
	Bin msg(int type, String title, String text) {
		return i(type).s(title, text);
	}

	byte[] bytes() {
		return out.toByteArray();
	}
}
