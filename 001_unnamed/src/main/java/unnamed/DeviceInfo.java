package unnamed;

import com.rennevan.autumn.main.AppContext;

// The phone as the download server knows it
public final class DeviceInfo {
    /**
     * AppContext's device model string serves as the device code, unchanged.
     */
    public static String getDeviceCode() {
        return AppContext.getInstance().getDeviceModel();
    }
}
