package com.samsung.android.sdk.cup;

import android.content.Context;

import java.net.BindException;

/**
 * Public handle on the connection to the hub; the constructor reports readiness at once if the
 * communicator is already bound, otherwise through onBind after connect succeeds.
 */
public class ScupDevice {

	private static final String TAG = ScupDevice.class.getSimpleName();

	public static final int STATE_CONNECTED    = 0;
	public static final int STATE_DISCONNECTED = 1;
	public static final int STATE_DISABLE      = 2;

	private final Context mContext;
	private boolean mConnected;
	private final ScupCommunicator mCom;
	private final ConnectionListener mDeviceListener;

	public ScupDevice(Context context, ConnectionListener listener) {

		// Checks run before any field is set, so a failed check leaves no listener registered on
		// the shared communicator.
		if (!Scup.isInitialized()) {
			throw new IllegalStateException("Scup is not initialized");
		}

		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}

		if (listener == null) {
			throw new IllegalArgumentException("listener can not be null");
		}

		mContext = context;
		mConnected = false;
		mCom = ScupCommunicatorFactory.getCommunicator(mContext);
		// Registering replaces any previous device listener on the communicator returned by the
		// factory.
		mCom.setOnDeviceListener(mCommunicatorListener);
		mDeviceListener = listener;

		if (mCom.isBinded()) {
			mDeviceListener.onReady();
		} else {
			// A failed bind is only logged; the object is still built and the getters below will
			// throw or return the unbound values.
			if (!mCom.connect("")) {
				try {
					throw new BindException("cannot bind service.");
				} catch (BindException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gets the Dialog size limit of Hub.
	 * @return get the dialog size limit int byte. If it unreachable, it will be return "0".
	 * @see #isConnected()
	 *
	 */
    public int getDialogResourceLimitSize() {
        if (mCom.isBinded() == false) {
            throw new IllegalStateException("not binded");
        }
        int value = 0;
        try {
            // A missing or non-numeric feature value leaves the result at 0 instead of throwing.
            value = Integer.parseInt(mCom.getRemoteDeviceFeature("DIALOGSIZELIMIT"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Gets the Hub version code.
     * @return get the versionCode int value. If it unreachable, it will be return "0".
     * @see #isConnected()
     *
     */
    public int getVersionCode() {
        if (mCom.isBinded() == false) {
            throw new IllegalStateException("not binded");
        }
        int value = 0;
        try {
            value = Integer.parseInt(mCom.getRemoteDeviceFeature("VERSIONCODE"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Gets the Hub version name.
     * Format is like major.minor.patch(ex, 17.8.9)
     * @return get the versionName String value. If it unreachable, it will be return "".
     * @see #isConnected()
     *
     */
    public String getVersionName() {
        if (mCom.isBinded() == false) {
            throw new IllegalStateException("not binded");
        }
        String value = "";
        try {
            // Joins three remote values with dots, e.g. 17, 8 and 9 give "17.8.9"; a missing part
            // appears as "null" in the string.
            value = mCom.getRemoteDeviceFeature("MAJORVERSION")
                    + "." + mCom.getRemoteDeviceFeature("MINORVERSION")
                    + "." + mCom.getRemoteDeviceFeature("PATCHVERSION");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

	/**
	 * Gets the connection status with the device.
	 * @return Returns a int value that indicates connection with Hub state.
	 * <p>
	 * STATE_CONNECTED (Value : 0) : Connected with hub
	 * </p><p>
	 * STATE_DISCONNECTED (Value : 1) : Failed to connect hub
	 * </p><p>
	 * STATE_DISABLE (Value : 2) : Filed to alive hub connection manager
	 * </p>
	 * @see #STATE_CONNECTED
	 * @see #STATE_DISCONNECTED
	 * @see #STATE_DISABLE
	 */
	public int isConnected() {
		// Binding is checked first, so STATE_DISABLE wins over the connected flag.
		if (mCom.isBinded() == false) {
			return STATE_DISABLE;
		}

		return (mConnected ? STATE_CONNECTED : STATE_DISCONNECTED);
	}

	/**
	 * Gets the visibility of the device on the UI Service.
	 * @return True, if the device has been registered (visible) on the UI Service, otherwise, False.
	 */
    public boolean isRegistered() {
		if (mCom.isBinded() == false) {
			return false;
		} else {
			return ((ScupServiceCommunicator) mCom).isRegistered();
		}
	}

	/**
	 * Registers (makes visible) the device on the UI Service.
	 * @return Returns a boolean value that indicates whether the request is successful or not.
	 */
    public boolean register() {
        if (mCom.isBinded() == false) {
			return false;
		} else {
			return ((ScupServiceCommunicator) mCom).setVisibility(true);
		}
	}

    /**
	 * Unregisters (makes invisible) the device on the UI Service.
	 * @return Returns a boolean value that indicates whether the request is successful or not.
	 */
    public boolean unregister() {
		if (mCom.isBinded() == false) {
			return false;
		} else {
			return ((ScupServiceCommunicator) mCom).setVisibility(false);
		}
	}

	private final ScupCommunicator.OnDeviceListener mCommunicatorListener = new ScupCommunicator.OnDeviceListener() {

		@Override
		public int onBind() {

			if (mDeviceListener != null) {
				mDeviceListener.onReady();
			}

			return 0;
		}

		@Override
		public int onConnect() {
			if (mDeviceListener != null) {
				mDeviceListener.onConnect();
			}

			// The flag changes after the caller's listener returns, so inside onConnect or
			// onDisconnect isConnected() still reports the previous state.
			mConnected = true;

			return 0;
		}

		@Override
		public int onDisconnect() {
			if (mDeviceListener != null) {
				mDeviceListener.onDisconnect();
			}

			mConnected = false;

			return 0;
		}
	};

	/**
	 * An interface that is notified of connection events with the remote Hub device.
	 */
	public interface ConnectionListener {
		/**
		 * Called when connection with the remote UI Service is established.
		 * @see #onDisconnect()
		 */
		public void onConnect();

		/**
		 * Called when connection with the remote UI Service is released.
		 * @see #onConnect()
		 */
		public void onDisconnect();

		/**
		 * Called when the device is ready to receive requests.
		 */
		public void onReady();
	}
}
