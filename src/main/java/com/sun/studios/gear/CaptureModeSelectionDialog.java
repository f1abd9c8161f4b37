/*
 * Shows a menu of settings, single capture, multi capture and back buttons, and opens a
 * CaptureDialog in the matching mode on request. Before opening one, it starts CameraActivity when
 * Globals holds a negative capture activity id. Its own dialog id is kept in Globals while it is
 * open and reset to -1 when it closes. It listens to the shared MyObserver only to close itself on
 * MODE_DISMISS_ALL_DIALOGE.
 */
package com.sun.studios.gear;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;
import com.sun.studios.control.MyObserver;
import com.sun.studios.gear_fit_camera_remote.R;
import com.sun.studios.model.Globals;
import com.sun.studios.phone.CameraActivity;

import java.util.Observable;
import java.util.Observer;

public class CaptureModeSelectionDialog extends ScupDialog implements Observer {

	private final Context mContext;

	private ScupButton mSettingBtn, mCapture, mMultiCapture, mBackBtn;

	private CameraSettingDialog mSettingDialog;
	private CaptureDialog mCaptureDialog;
	private final MyObserver mObserver;
	

	/**
	 * Registers this dialog in the globals and with the observer.
	 * 
	 * @param context
	 *            The context this dialog runs in
	 */
	public CaptureModeSelectionDialog(Context context) {
		super(context);
		this.mContext = context;
		
		// The stored id is set back to -1 by the back button and by onDestroy, so -1 is what it
		// holds after this dialog closes.
		Globals mGlobals = Globals.getInstace();
		mGlobals.setCaptureDialogId(this.getId());
		
		mObserver = MyObserver.getInstance();
		mObserver.addObserver(this);
	}

	@Override
	protected void onScreenChanged(float width, float height, int shape,
			int direction) {
		super.onScreenChanged(width, height, shape, direction);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// Hardware back is turned off, so the on-screen back button is how the user leaves this
		// menu, and its listener does the cleanup.
		setBackEnabled(false);
		setBackgroundColor(Color.rgb(14, 39, 60));

		int[] btSettingState = new int[3];
		int[] btFlashState = new int[3];
		int[] btMultiCaptureState = new int[3];
		int[] btBackState = new int[3];

		mSettingBtn = new ScupButton(this);
		btSettingState[0] = R.drawable.setting_button;
		btSettingState[1] = R.drawable.setting_button_press;
		btSettingState[2] = R.drawable.setting_button_press;
		mSettingBtn.setBackgroundColor(Color.rgb(14, 39, 60));
		mSettingBtn.setBackgroundImage(btSettingState);
		mSettingBtn.show();

		mCapture = new ScupButton(this);
		btFlashState[0] = R.drawable.camera_icon;
		btFlashState[1] = R.drawable.camera_icon_pressed;
		btFlashState[2] = R.drawable.camera_icon_pressed;

		mCapture.setBackgroundColor(Color.rgb(14, 39, 60));
		mCapture.setBackgroundImage(btFlashState);
		mCapture.show();

		mMultiCapture = new ScupButton(this);
		btMultiCaptureState[0] = R.drawable.camera_icon_x;
		btMultiCaptureState[1] = R.drawable.camera_icon_x_press;
		btMultiCaptureState[2] = R.drawable.camera_icon_x_press;

		mMultiCapture.setBackgroundColor(Color.rgb(14, 39, 60));
		mMultiCapture.setBackgroundImage(btMultiCaptureState);
		mMultiCapture.show();

		mBackBtn = new ScupButton(this);
		btBackState[0] = R.drawable.back_btn;
		btBackState[1] = R.drawable.back_btn_press;
		btBackState[2] = R.drawable.back_btn_press;

		mBackBtn.setBackgroundColor(Color.rgb(14, 39, 60));
		mBackBtn.setBackgroundImage(btBackState);
		mBackBtn.show();

		setListener();
	}

	private void setListener() {
		mBackBtn.show();
		mBackBtn.setClickListener(new ScupButton.ClickListener() {

			@Override
			public void onClick(ScupButton arg0) {
				// Notifies while still registered; update here ignores MODE_FINISH_CAPTURE, so
				// only other observers act on it.
				Globals.getInstace().setCaptureDialogId(-1);
				mObserver.notifyData(CaptureDialog.MODE_FINISH_CAPTURE, "");
				mObserver.deleteObserver(CaptureModeSelectionDialog.this);
				finish();
			}
		});
		mSettingBtn.setClickListener(new ScupButton.ClickListener() {
			@Override
			public void onClick(ScupButton button) {
				mSettingDialog = new CameraSettingDialog(mContext);
			}
		});

		mCapture.setClickListener(new ScupButton.ClickListener() {
			@Override
			public void onClick(ScupButton button) {
				// The activity is started before the dialog, and the dialog is opened on every
				// press even when no activity needed starting.
				startCaptureActivity();
				mCaptureDialog = new CaptureDialog(mContext,
						CaptureDialog.MODE_NORMAL_CAPTURE);
			}
		});

		mMultiCapture.setClickListener(new ScupButton.ClickListener() {
			@Override
			public void onClick(ScupButton button) {
				startCaptureActivity();
				mCaptureDialog = new CaptureDialog(mContext,
						CaptureDialog.MODE_MULTI_CAPTURE);
			}
		});

	}

	private void startCaptureActivity() {
		Globals mGlobals = Globals.getInstace();
		// A negative stored activity id leads to a new CameraActivity; otherwise nothing is
		// started here.
		if(mGlobals.getCaptureActivityId() < 0 ){
			Intent mIntent = new Intent(mContext, CameraActivity.class);
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);
		}				
	}

	@Override
	protected void onDestroy() {   
		Globals mGlobals = Globals.getInstace();
		// Covers closes that skip the back button, such as the dismiss-all update, so the stored
		// id is cleared there too.
		mGlobals.setCaptureDialogId(-1);
		super.onDestroy();
    }

	@Override
	public void update(Observable arg0, Object arg1) {
		// Reacts only to the dismiss-all code; every other mode, including the capture codes, is
		// ignored here.
		if(mObserver.getCurrentMode() == CaptureDialog.MODE_DISMISS_ALL_DIALOGE){
			mObserver.deleteObserver(this);
			finish();
		}
	}

}
