package unnamed;

// Told how an ad download ended
public interface AdListener {
    void onDownloadStatus(String status);
}
