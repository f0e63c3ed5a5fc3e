/*
 * Stand-in for the JSR-82 Bluetooth API's javax.bluetooth.LocalDevice (part 002's DeviceInfo), which the
 * emulator does not have. The phone here has no Bluetooth radio: its address is the one given by the system
 * property "bluetooth.address", else twelve zeros. Compiled into 002 (build-helper add-source).
 */
package javax.bluetooth;

public class LocalDevice {

	private static LocalDevice device = null;

	private final String address;

	private LocalDevice(String address) {
		this.address = address;
	}

	/**
	 * This stub never throws, unlike JSR-82, which throws when Bluetooth cannot start.
	 */
	public static LocalDevice getLocalDevice() throws BluetoothStateException {
		if (device == null) {
			device = new LocalDevice(System.getProperty("bluetooth.address", "000000000000"));
		}
		return device;
	}

	public String getBluetoothAddress() {
		return address;
	}
}
