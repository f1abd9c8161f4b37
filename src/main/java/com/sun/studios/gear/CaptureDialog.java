/*
 * Shows a capture screen with a settings button, a shutter button and a thumbnail of the last
 * photo, and drives capture through the shared MyObserver singleton. The shutter runs a per-second
 * countdown whose length comes from the stored camera info, then posts a capture code to the
 * observer. The observer in turn calls update, which swaps in a new thumbnail, reloads the camera
 * info or closes the dialog, depending on its current mode. The same int constants serve both as
 * this dialog's mode (1 to 3) and as the observer codes it sends and reacts to. The back listener
 * and the dismiss branch both unregister before finishing.
 */
package com.sun.studios.gear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;
import com.sun.studios.control.MyObserver;
import com.sun.studios.gear_fit_camera_remote.R;
import com.sun.studios.model.GearCameraInfo;
import com.sun.studios.model.GearSharePreference;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class CaptureDialog extends ScupDialog implements Observer {

	private final Context mContext;

	private ScupButton mSettingkBtn, mCapture;
	private ScupLabel mImageIcon;
	private GearCameraInfo mCameraInfo;
	private GearSharePreference mPreference;

	private Timer mTimer;
	private CameraSettingDialog mSettingDialog;

	private final MyObserver mObserver;
	private Bitmap mImageBm;

	private ImageViewDialog mImageViewDialog;

	/**
	 * Chooses the shutter icons in onCreate and what capture() posts; only MODE_NORMAL_CAPTURE,
	 * MODE_MULTI_CAPTURE and MODE_TIMER_CAPTURE are handled there.
	 */
	private int mMode = 1;
	/**
	 * Ticks of the running countdown, reset to 0 on each press and changed from the timer thread.
	 */
	private int mTimerCount = 0;

	public static final int MODE_NORMAL_CAPTURE = 1;
	public static final int MODE_MULTI_CAPTURE = 2;
	public static final int MODE_TIMER_CAPTURE = 3;
	public static final int MODE_PREVIEW_CAPTURE = 4;
	public static final int MODE_FINISH_CAPTURE = 5;
	public static final int MODE_SETTING_FLASH = 6;
	public static final int MODE_SETTING_PREFERENCE = 7;
	
	public static final int MODE_DISMISS_ALL_DIALOGE = 99;

	public CaptureDialog(Context context, int mode) {
		super(context);
		this.mContext = context;
		this.mMode = mode;

		mObserver = MyObserver.getInstance();
		mObserver.addObserver(this);
		
		mImageBm = mObserver.getBitmap();
		
		Log.d("Hoa", "Create CaptureDialog");
		
		mPreference = new GearSharePreference(mContext);
		// Read once here, and read again only when the observer reports MODE_SETTING_PREFERENCE.
		mCameraInfo = mPreference.getCameraInfo();

	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setBackEnabled(true);
		setBackgroundColor(Color.rgb(14, 39, 60));
		int[] btSettingState = new int[3];
		int[] btFlashState = new int[3];

		mSettingkBtn = new ScupButton(this);
		btSettingState[0] = R.drawable.setting_button;
		btSettingState[1] = R.drawable.setting_button_press;
		btSettingState[2] = R.drawable.setting_button_press;
		mSettingkBtn.setBackgroundColor(Color.rgb(14, 39, 60));
		mSettingkBtn.setBackgroundImage(btSettingState);
		mSettingkBtn.show();

		mCapture = new ScupButton(this);
		if (mMode == MODE_NORMAL_CAPTURE) {
			btFlashState[0] = R.drawable.camera_icon;
			btFlashState[1] = R.drawable.camera_icon_pressed;
			btFlashState[2] = R.drawable.camera_icon_pressed;
		} else if (mMode == MODE_MULTI_CAPTURE) {
			btFlashState[0] = R.drawable.camera_icon_x;
			btFlashState[1] = R.drawable.camera_icon_x_press;
			btFlashState[2] = R.drawable.camera_icon_x_press;
		} else if (mMode == MODE_TIMER_CAPTURE) {
			btFlashState[0] = R.drawable.camera_icon;
			btFlashState[1] = R.drawable.camera_icon_pressed;
			btFlashState[2] = R.drawable.camera_icon_pressed;
		}
		mCapture.setBackgroundColor(Color.rgb(14, 39, 60));
		mCapture.setBackgroundImage(btFlashState);
		mCapture.show();

		mImageIcon = new ScupLabel(this);
		// A recycled bitmap can't be scaled, so it falls back to the default icon just like a
		// missing one.
		if(mImageBm != null && ! mImageBm.isRecycled()){
			mImageIcon.setIcon(resizeBm(mImageBm, 120, 120));
		}else{
			mImageIcon.setIcon(R.drawable.image_icon);
		}
		mImageIcon.setBackgroundColor(Color.rgb(14, 39, 60));
		mImageIcon.setMargin(2, 0, 2, 0);
		mImageIcon.setHeight(-1);
		mImageIcon.setWidth(-1);

		mImageIcon.show();
		// Listeners are attached only after every widget exists, since each listener refers to one
		// of them.
		setListener();
		Log.d("Hoa", "onCreate");
	}

	private void setListener() {
		setBackPressedListener(new BackPressedListener() {

			@Override
			public void onBackPressed(ScupDialog dialog) {
				// Leaves the singleton observer first; finishing alone would leave this dialog
				// registered and still receiving updates.
				mObserver.deleteObserver(CaptureDialog.this);
				finish();
			}
		});

		mSettingkBtn.setClickListener(new ScupButton.ClickListener() {
			@Override
			public void onClick(ScupButton button) {
				mSettingDialog = new CameraSettingDialog(mContext);
			}
		});

		mCapture.setClickListener(new ScupButton.ClickListener() {
			@Override
			public void onClick(ScupButton button) {
				capture(mMode);
			}
		});

		mImageIcon.setTapListener(new ScupLabel.TapListener() {

			@Override
			public void onSingleTap(ScupLabel label, float arg1, float arg2) {
				// Opens the full image only when a photo exists; the default icon has no bitmap
				// behind it.
				if(mImageBm != null)
					mImageViewDialog = new ImageViewDialog(mContext,
						mImageBm, 12324);
			}
		});

	}

	/**
	 * The countdown length is read from mCameraInfo at click time, so a MODE_SETTING_PREFERENCE
	 * refresh applies to the next press.
	 */
	private void capture(final int mode) {
		// A new press starts the countdown again, so the one still running stops here.
		if (mTimer != null) {
			mTimer.cancel();
		}
		final Timer timer = mTimer = new Timer();
		final int time = mCameraInfo.getmTimer();
		Log.d("Hoa", "timer: " + time);
		mTimerCount = 0;
		// Counts down once per second, then triggers the capture
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				++mTimerCount;
				// Example: with a stored value of 3, ticks at about 10, 1010 and 2010 ms show 1, 2
				// and 3, and the fourth tick near 3010 ms posts the capture; a value of 0 or less
				// captures on the first tick.
				if (mTimerCount <= time) {
					showToast("" + mTimerCount, TOAST_DURATION_SHORT);
				} else {
					// A dialog in MODE_TIMER_CAPTURE takes one photo, as normal capture does, once
					// its countdown ends.
					if(mode == MODE_NORMAL_CAPTURE || mode == MODE_TIMER_CAPTURE){
						mObserver.notifyData(MODE_NORMAL_CAPTURE, "");						
					}else if(mode == MODE_MULTI_CAPTURE){
						mObserver.notifyData(MODE_MULTI_CAPTURE, "");
					}
					// Runs on the timer thread. Cancelling this task's own timer from inside the
					// task stops later ticks; the field may already hold the timer of a newer press.
					timer.cancel();
				}
			}
		}, 10, 1000);
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		Log.d("Hoa", "Capture dialog mode: " + mObserver.getCurrentMode());
		// The mode is read from the observer rather than from the arguments; any other mode,
		// including MODE_FINISH_CAPTURE, leaves this dialog unchanged.
		if (mObserver.getCurrentMode() == MODE_PREVIEW_CAPTURE) {
			mImageBm = mObserver.getBitmap();
			mImageIcon.setIcon(resizeBm(mImageBm, 120, 120));
			mImageIcon.setBackgroundColor(Color.rgb(255, 255, 255));
			showToast("Captured !", TOAST_DURATION_SHORT);
			// Calls the no-argument overload inherited from ScupDialog, not this Observer method,
			// so it does not recurse.
			this.update();
		}else if(mObserver.getCurrentMode() == MODE_SETTING_PREFERENCE){
			mCameraInfo = mPreference.getCameraInfo();
		}else if(mObserver.getCurrentMode() == MODE_DISMISS_ALL_DIALOGE){
			mObserver.deleteObserver(this);
			this.finish();
		}
	}

	/**
	 * Scales width and height independently, so the aspect ratio is not kept: a 640 by 480 photo
	 * gets factors 0.1875 and 0.25 and comes out 120 by 120. The true flag asks for filtered
	 * scaling.
	 */
	private Bitmap resizeBm(Bitmap bm, int width, int height) {
		int origWidth = bm.getWidth();
		int origHeight = bm.getHeight();

		float scaleWidth = ((float) width) / origWidth;
		float scaleHeight = ((float) height) / origHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, true);

		return resizedBitmap;

	}

	@Override
	protected void onDestroy() {
		Log.d("Hoa", "onDestroy");
		// A countdown still running would capture for a dialog that is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
