package unnamed;

// Only AppContext.getNetworkTask() names this class; nothing uses it
public final class NetworkTask {
}
