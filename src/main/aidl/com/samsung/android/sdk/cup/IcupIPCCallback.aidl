package com.samsung.android.sdk.cup;

import com.samsung.android.sdk.cup.ScupIPCCommand;

/** The app's side of the link: the hub hands it commands and takes its answer. */
interface IcupIPCCallback {
    ScupIPCCommand onCommandReceive(in ScupIPCCommand command);
}
