/*
 * Stand-in for the JSR-82 Bluetooth API's javax.bluetooth.BluetoothStateException, which
 * LocalDevice.getLocalDevice() declares (part 002's DeviceInfo catches it). Compiled into 002 with LocalDevice.
 */
package javax.bluetooth;

import java.io.IOException;

/**
 * This stub has no message constructor, unlike JSR-82.
 */
public class BluetoothStateException extends IOException {
}
