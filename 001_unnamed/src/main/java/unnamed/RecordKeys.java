package unnamed;

// Name of the record store that keeps the poll, quiz and message ids answered for the current match
public final class RecordKeys {
    public static String keyWord = "ads";
}
