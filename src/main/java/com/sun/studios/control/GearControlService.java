package com.sun.studios.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cup.Scup;
import com.sun.studios.gear.CaptureModeSelectionDialog;
import com.sun.studios.model.Globals;

public class GearControlService extends Service {
	public static final String CONTROL_KEY = "Gear Fit Controller";
	private CaptureModeSelectionDialog mCaptureDialog;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means this service cannot be bound; it is used only through startService.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Scup mScup = new Scup();

		try {
			// If Scup initialisation fails, the service keeps running. The failure type is only
			// reported to the user with a toast.
			mScup.initialize(getApplicationContext());

		} catch (SsdkUnsupportedException e) {

			// try to handle SsdkUnsupportedException
			if (e.getType() == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED) {
				// the device of this user is not Samsung device.
				Toast.makeText(this, "Your device is not Samsung device.",
						Toast.LENGTH_LONG).show();
			} else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
				// the device of this user does not have CUP library, 
				// or have an invalid version of CUP.
				Toast.makeText(
						this,
						"You should install Gear Fit Service application first.",
						Toast.LENGTH_LONG).show();
			} else if (e.getType() == 3) {
				Toast.makeText(this, "Gear Fit Manager need to be updated.", Toast.LENGTH_LONG)
						.show();
			}

		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Log.d("Hoa", "on start command - GearControlService");
			// A restart by the system brings no intent, and so no CONTROL_KEY.
			String mControlKey = intent == null ? null : intent.getStringExtra(CONTROL_KEY);
			Globals mGlobals = Globals.getInstace();
			// A capture dialog is created only when the intent does not carry CONTROL_KEY and no
			// capture dialog id is stored (a negative id means none).
			if (!CONTROL_KEY.equals(mControlKey)
					&& mGlobals.getCaptureDialogId() < 0) {
				mCaptureDialog = new CaptureModeSelectionDialog(
						getApplicationContext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
