package com.samsung.android.sdk.cup;

import com.samsung.android.sdk.cup.IcupIPCCallback;
import com.samsung.android.sdk.cup.ScupIPCCommand;

/** The hub's side of the link: the app registers its callback and sends it commands. */
interface IcupIPCInterface {
    void setCallback(IcupIPCCallback callback, String packageName);
    int sendCommand(in ScupIPCCommand command);
    String getRemoteDeviceFeature(String name);
}
