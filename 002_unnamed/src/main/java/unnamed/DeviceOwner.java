package unnamed;

/**
 * Whoever asks for a DeviceInfo (the phone's Bluetooth details).
 */
public interface DeviceOwner {
}
