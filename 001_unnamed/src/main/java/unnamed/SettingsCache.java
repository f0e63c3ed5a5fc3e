package unnamed;

// Only AppContext.getSettingsCache() names this class; nothing uses it
public final class SettingsCache {
}
