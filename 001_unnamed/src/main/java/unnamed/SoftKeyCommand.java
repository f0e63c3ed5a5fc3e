package unnamed;

// A soft-key command: compared by identity, its label is drawn on the soft key bar
public final class SoftKeyCommand {
    /**
     * Commands are told apart by reference, so two with the same label still differ.
     */
    public final String label;

    public SoftKeyCommand(String label) {
        this.label = label;
    }
}
