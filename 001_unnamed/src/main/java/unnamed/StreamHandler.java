package unnamed;

// Marks a response handler that takes its reply even after the request was cancelled or replaced
public interface StreamHandler {
}
