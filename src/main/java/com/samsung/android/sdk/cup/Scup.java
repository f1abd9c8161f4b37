package com.samsung.android.sdk.cup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Entry point of the SDK: dialogs and devices may be made only once initialize has succeeded.
 */
public class Scup {
    private static boolean sInitialized = false;

    /**
     * @throws SsdkUnsupportedException with VENDOR_NOT_SUPPORTED on a phone not made by Samsung,
     *         and with LIBRARY_NOT_INSTALLED when no service answers the hub's action
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        // Checked first, so a phone from another maker gets VENDOR_NOT_SUPPORTED even when a hub
        // service is installed.
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not supported.",
                    SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }
        // A null resolve means no installed service handles the hub's action.
        if (context.getPackageManager().resolveService(new Intent("com.samsung.android.sdk.cup.ScupService"), 0) == null) {
            throw new SsdkUnsupportedException("The hub service is not installed.",
                    SsdkUnsupportedException.LIBRARY_NOT_INSTALLED);
        }
        // Set only after both checks pass. The flag is static, so it holds for every Scup instance
        // in the process.
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
