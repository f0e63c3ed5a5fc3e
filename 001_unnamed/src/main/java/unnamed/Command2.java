package unnamed;

// A soft-key command: compared by identity, its label is drawn on the soft key bar
public final class Command2 {
    public final String label;

    public Command2(String label) {
        this.label = label;
    }
}
