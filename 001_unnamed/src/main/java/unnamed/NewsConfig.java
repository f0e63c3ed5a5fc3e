package unnamed;

// Job code of the last news request
public final class NewsConfig {
    public static int newsJobCode = 0;
}
