/*
 * Holds a device's status, name and address, and reports the local Bluetooth adapter's address,
 * giving null when the Bluetooth stack cannot be reached.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public class DeviceInfo {
    public int status;
    public String name;
    public String address;

    /**
     * The owner argument is not stored.
     */
    public DeviceInfo(DeviceOwner owner) {
        this.status = 0;
        this.name = null;
        this.address = null;
    }

    public DeviceInfo() {
    }

    public static String getLocalAddress() {
        try {
            return LocalDevice.getLocalDevice().getBluetoothAddress();
        } catch (BluetoothStateException e) {
            return null;
        }
    }
}
