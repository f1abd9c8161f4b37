/*
 * Connects the app to a hub service through a bound Android binder interface and carries commands
 * both ways. connect binds to the service and onServiceConnected stores the proxy, registers
 * mIPCCallback under this app's package name, and then calls onBind. The outgoing calls wrap their
 * data in a ScupIPCCommand tagged with the package name. If the service is absent they call
 * onDisconnect instead. Incoming data is posted to the main thread through RunnableArg, while
 * dialog queries are answered at once with a reply command. mService is the shared state: null
 * means not connected.
 */
package com.samsung.android.sdk.cup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

class ScupServiceCommunicator extends ScupCommunicator {
    private static final boolean D = false;
    private static final String TAG = ScupServiceCommunicator.class.getSimpleName();
    Context mContext;
    String mPackageName;
    /**
     * Binder proxy. It is null before the first connection, after onServiceDisconnected and after
     * disconnect. isConnected and every outgoing call test it.
     */
    IcupIPCInterface mService;
    ArrayList<byte[]> mCommandBuffer = new ArrayList<byte[]>();

    ScupServiceCommunicator(Context context) {
        super(context);

        mContext = context;
        mPackageName = mContext.getPackageName();
    }

    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IcupIPCInterface.Stub.asInterface(service);
            try {
                // onBind runs only if the service accepted the callback; a RemoteException here
                // skips it.
                mService.setCallback(mIPCCallback, mPackageName);
                onBind();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // After this, outgoing calls take the onDisconnect path until a new binding arrives.
            mBinded = false;
            mService = null;
        }

    };

    @Override
    public boolean connect(Object service) {
        Intent intent = new Intent("com.samsung.android.sdk.cup.ScupService");
        // Service intents must be explicit, so the intent names the package of the hub's service.
        intent.setPackage(mContext.getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
        // The application context is used here and in unbindService, so both calls act on the same
        // connection.
        return mContext.getApplicationContext().bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnect() {
        try {
            // No binder yet, or none since the service died: there is no callback to clear.
            if (mService != null) {
                mService.setCallback(null, mPackageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A client's own unbindService does not trigger onServiceDisconnected, so the fields are
        // reset here.
        mContext.getApplicationContext().unbindService(mConnection);
        // As on a lost service: later calls see no binding until the next connect binds again.
        mBinded = false;
        mService = null;
    }

    @Override
    public boolean isConnected() {
        return (mService != null);
    }

    @Override
    int send(int flush, byte[] buffer, int size) {
        int result = -1;

        // Copies only the first size bytes, so the payload is exactly size long even when buffer
        // is a larger array. For example, a 1024-byte buffer with size 40 gives a 40-byte command.
        // A size larger than buffer.length makes arraycopy throw.
        byte[] buffHere = new byte[size];
        System.arraycopy(buffer, 0, buffHere, 0, size);

        ScupIPCCommand command = new ScupIPCCommand(COMMAND_DATA, buffHere,
                buffHere.length);
        command.setPackageName(mPackageName);
        try {
            if (mService != null) {
                result = mService.sendCommand(command);
            } else {
                // Nothing is queued; the result stays -1, as it does after a RemoteException.
                onDisconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean isRegistered() {
        ScupIPCCommand command = new ScupIPCCommand();
        command.setCommand(COMMAND_REQ_ISREGISTERED_APP);
        command.setPackageName(mPackageName);

        try {
            if (mService != null) {
                // Only a reply of exactly 1 counts as registered. Any other value, no service, or
                // a failed call returns false.
                if (mService.sendCommand(command) == 1) {
                    return true;
                }
            } else {
                onDisconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setVisibility(boolean bInfo) {
        ScupIPCCommand command = new ScupIPCCommand();
        // Asks to register when bInfo is true, otherwise to unregister. The result follows the
        // same rule as isRegistered.
        if (bInfo)
            command.setCommand(COMMAND_REQ_REGISTER);
        else
            command.setCommand(COMMAND_REQ_UNREGISTER);
        command.setPackageName(mPackageName);

        try {
            if (mService != null) {
                if (mService.sendCommand(command) == 1) {
                    return true;
                }
            } else {
                onDisconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    IcupIPCCallback.Stub mIPCCallback = new IcupIPCCallback.Stub() {
        @Override
        public ScupIPCCommand onCommandReceive(ScupIPCCommand inputCmd) throws RemoteException {
            ScupIPCCommand output = null;
            switch (inputCmd.getCommand()) {
                case COMMAND_DATA: // data sent by the remote side
                    byte[] buffer = inputCmd.getData();

                    // Moves data handling to the main thread. The array is passed on without a
                    // copy.
                    new Handler(Looper.getMainLooper()).post(new RunnableArg(buffer));
                    break;
                case CTRLCMD_CONNECTED_SPP: // top panel connected
                    // Unlike data, connection notices are handled directly on the binder thread.
                    onConnect();
                    break;
                case CTRLCMD_DISCONNECTED_SPP: // top panel disconnected
                    onDisconnect();
                    break;
                case CTRLCMD_REQ_DIALOG_ID_LIST: // request for the ids of the alive dialogs
                    ArrayList<ScupDialog> arrDialog = ScupDialog.getDialogArray(false);
                    // Reply layout: a little-endian short count, then one short id per dialog. For
                    // dialogs with ids 3 and 7 the bytes are 02 00 03 00 07 00, and position()
                    // equals the 6-byte capacity.
                    ByteBuffer buff = ByteBuffer.allocate(2 + 2 * arrDialog.size());
                    buff.order(ByteOrder.LITTLE_ENDIAN);
                    buff.putShort((short) arrDialog.size());
                    for (int i = 0; i < arrDialog.size(); i++)
                        buff.putShort(arrDialog.get(i).getId());
                    output = new ScupIPCCommand(CTRLCMD_RES_DIALOG_ID_LIST,
                            buff.array(), buff.position());
                    break;
                case CTRLCMD_REQ_ECHO: // request whether any dialog is alive
                    // A one-byte reply: 1 if at least one dialog exists, otherwise 0.
                    byte arg[] = {
                            (byte) ((ScupDialog.getDialogArray(false).size() > 0) ? 1 : 0)
                    };
                    output = new ScupIPCCommand(CTRLCMD_RES_ECHO, arg, 1);
                    break;
            }
            return output;
        }
    };

    class RunnableArg implements Runnable {
        byte mData[];

        public RunnableArg(byte[] data) {
            mData = data;
        }

        @Override
        public void run() {
            ScupServiceCommunicator.this.onCommand(mData);
        }
    }

    @Override
    public String getRemoteDeviceFeature(String featureName) {
        // Stays empty when not connected or when the remote call throws.
        String ret = "";

        if (mService != null) {
            try {
                ret = mService.getRemoteDeviceFeature(featureName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public void setListener(OnCommandListener listener) {
    }
}
