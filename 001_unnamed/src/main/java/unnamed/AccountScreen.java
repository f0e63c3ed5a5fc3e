package unnamed;

// Only AppContext.getAccountScreen() names this class; a season's leader board is shown by LeaderboardScreen
public final class AccountScreen {
}
