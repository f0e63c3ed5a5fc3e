package unnamed;

// Splits a text into words at spaces; nextToken() answers null at the end
public final class Tokenizer {
    private String text;
    private int position;
    private boolean finished = false;

    public Tokenizer(String target) {
        text = target.trim();
    }

    public final String nextToken() {
        if (finished) {
            return null;
        }
        int start = position;
        int end = text.indexOf(' ', position);
        // skip runs of separators
        while (end == start) {
            position++;
            start = position;
            end = text.indexOf(' ', position);
        }
        if (end > -1) {
            String token = text.substring(start, end);
            position = end + 1;
            return token;
        }
        finished = true;
        return text.substring(start);
    }
}
