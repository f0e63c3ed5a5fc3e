package unnamed;

import javax.bluetooth.LocalDevice;

public class DeviceInfo {
    public int status;
    public String name;
    public String address;

    public DeviceInfo(DeviceOwner owner) {
        this.status = 0;
        this.name = null;
        this.address = null;
    }

    public DeviceInfo() {
    }

    public static String getLocalAddress() {
        return LocalDevice.getLocalDevice().getBluetoothAddress();
    }
}
