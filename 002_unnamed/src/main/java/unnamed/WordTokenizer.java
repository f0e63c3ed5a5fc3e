/*
 * Splits a trimmed string into space-separated words, one per nextToken call, skipping runs of
 * spaces; once the last word is returned, further calls give null.
 */
package unnamed;

public class WordTokenizer {
	protected String text;
	private static final char SEPARATOR = ' ';
	private int position;
	private boolean finished = false;

	public WordTokenizer(String target) {
		text = target.trim();
	}

	public String nextToken() {
		if (finished)
			return null;
		int start = 0, end;
		end = text.indexOf(SEPARATOR, position);
		start = position;
		// skip runs of separators
		while (end == start) {

			position++;
			start = position;
			end = text.indexOf(SEPARATOR, position);
		}
		if (end > -1) {
			String token = text.substring(start, end);
			position = end + 1;
			return token;
		} else {
			finished = true;
			return text.substring(start);
		}
	}
}
