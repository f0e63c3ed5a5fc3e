package unnamed;

/**
 * Told how an ad download went ("Download successfully" or the failure).
 */
public interface AdListener {
    void onStatus(String msg);
}
