package com.samsung.android.sdk.cup;

import android.content.Context;

/**
 * Hands every caller the one communicator of the process, so dialogs and devices share a single
 * binding to the hub. It lives on the application context, not on the caller's.
 */
class ScupCommunicatorFactory {
    private static ScupServiceCommunicator sCommunicator;

    static synchronized ScupCommunicator getCommunicator(Context context) {
        // Made on the first call only; synchronized so two threads never each make their own
        // communicator.
        if (sCommunicator == null) {
            sCommunicator = new ScupServiceCommunicator(context.getApplicationContext());
        }
        return sCommunicator;
    }
}
