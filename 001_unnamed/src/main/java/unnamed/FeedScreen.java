package unnamed;

// Only AppContext.getFeedScreen() names this class; nothing uses it
public final class FeedScreen {
}
