/*
 * Builds a settings screen of labelled horizontal spinners for flash mode, timer, capture sound
 * and image quality, each preselected from camera info loaded through GearSharePreference in the
 * constructor. Spinner changes only edit that in-memory copy, except flash changes, which are also
 * broadcast at once through the shared MyObserver. The action button saves the copy and then
 * broadcasts MODE_SETTING_PREFERENCE. Back press closes without saving. A MODE_DISMISS_ALL_DIALOGE
 * broadcast also closes the dialog. Each of these exits deregisters the dialog from the observer
 * before finishing.
 */
package com.sun.studios.gear;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;
import com.samsung.android.sdk.cup.ScupSpinner;
import com.sun.studios.control.MyObserver;
import com.sun.studios.model.GearCameraInfo;
import com.sun.studios.model.GearSharePreference;

import java.util.Observable;
import java.util.Observer;

public class CameraSettingDialog extends ScupDialog implements Observer {
	/**
	 * Shared singleton; the dialog registers in the constructor, and each exit path removes it so
	 * the observer list stops calling it.
	 */
	private final MyObserver mObserver;
	private final Context mContext;
	private ScupSpinner mFlashSpinner;
	/**
	 * Working copy of the settings; listeners change it, and only saveSettingData stores it.
	 */
	private GearCameraInfo mCameraInfo;
	/**
	 * Spinner item ids equal these indexes, and the stored flash mode is one of these exact
	 * strings.
	 */
	static final String[] FLASH_TYPE = { "Auto", "Off", "On" };
	static final String[] SOUND_TYPE = { "Off", "On" };

	private ScupLabel mFlashSpinnerLabel;

	private ScupLabel mTimerLabel;
	private ScupSpinner mTimerSetting;

	private ScupLabel mSoundLabel;
	private ScupSpinner mSoundSpinner;

	private ScupLabel mImageQualityLabel;
	private ScupSpinner mImageQuality;

	private GearSharePreference mPreference;

	/**
	 * Item ids follow these indexes; 0 is shown as "Off" and the rest as their number, so index 2
	 * shows "5".
	 */
	static final int IMAGE_TIMER[] = { 0, 3, 5, 10 };
	static final String IMAGE_QUALITY[] = { "Fine", "Super Fine", "Low" };

	public CameraSettingDialog(Context context) {
		super(context);
		mContext = context;
		mObserver = MyObserver.getInstance();
		mObserver.addObserver(this);
		mPreference = new GearSharePreference(mContext);
		// Loaded before onCreate so the spinners can be preselected from stored values.
		mCameraInfo = mPreference.getCameraInfo();
		Log.d("Hoa", "info:  flash: " + mCameraInfo.getMflashMode()
				+ " quality: " + mCameraInfo.getImageQuality() + " timer: "
				+ mCameraInfo.getmTimer());
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		mFlashSpinnerLabel = new ScupLabel(this);
		mFlashSpinnerLabel.setWidth(-1);
		mFlashSpinnerLabel.setAlignment(192);
		mFlashSpinnerLabel.setText("Flash mode");
		mFlashSpinnerLabel.setPadding(0, 1.58f, 0, 1.58f);
		mFlashSpinnerLabel.show();

		mFlashSpinner = new ScupSpinner(this, ScupSpinner.STYLE_HORIZONTAL);
		mFlashSpinner.setWidth(-1);
		mFlashSpinner.setHeight(-2);

		for (int i = 0; i < FLASH_TYPE.length; i++) {
			mFlashSpinner.addTextItem(i, FLASH_TYPE[i]);
		}
		mFlashSpinner.setCirculationEnabled(true);
		mFlashSpinner.show();

		// Matches the stored flash string against FLASH_TYPE; if nothing matches, this loop
		// selects no item.
		for (int i = 0; i < FLASH_TYPE.length; i++) {
			if (FLASH_TYPE[i].equals(mCameraInfo.getMflashMode())) {
				mFlashSpinner.setCurrentItem(i);
				break;
			}
		}

		mFlashSpinner
				.setChangeListener(new ScupSpinner.ChangeListener() {
					@Override
					public void onChanged(ScupSpinner spinner, int id) {
						if (id == 0) {
							mObserver.notifyData(CaptureDialog.MODE_SETTING_FLASH, "auto");
						} else if (id == 1) {
							mObserver.notifyData(CaptureDialog.MODE_SETTING_FLASH, "off");
						} else if (id == 2) {
							mObserver.notifyData(CaptureDialog.MODE_SETTING_FLASH, "on");
						} else {
							mObserver.notifyData(CaptureDialog.MODE_SETTING_FLASH, "auto");
						}
						// Stores the capitalised display string, which is the form the preselect
						// loop compares against.
						mCameraInfo.setMflashMode(FLASH_TYPE[id]);
					}
				});

		// add timer setting
		mTimerLabel = new ScupLabel(this);
		mTimerLabel.setWidth(-1);
		mTimerLabel.setAlignment(192);
		mTimerLabel.setText("Select Timer");
		mTimerLabel.setPadding(0, 1.58f, 0, 1.58f);
		mTimerLabel.show();

		mTimerSetting = new ScupSpinner(this, ScupSpinner.STYLE_HORIZONTAL);
		mTimerSetting.setWidth(-1);
		mTimerSetting.setHeight(-2);
		for (int i = 0; i < IMAGE_TIMER.length; i++) {
			if (IMAGE_TIMER[i] == 0) {
				mTimerSetting.addTextItem(i, "Off");
			} else {
				mTimerSetting.addTextItem(i, IMAGE_TIMER[i] + "");
			}
		}
		mTimerSetting.setCirculationEnabled(true);
		mTimerSetting.show();

		// Preselects by value: a stored timer of 10 matches index 3.
		for (int i = 0; i < IMAGE_TIMER.length; i++) {
			if (IMAGE_TIMER[i] == mCameraInfo.getmTimer()) {
				mTimerSetting.setCurrentItem(i);
				break;
			}
		}

		mTimerSetting
				.setChangeListener(new ScupSpinner.ChangeListener() {
					@Override
					public void onChanged(ScupSpinner spinner, int itemId) {
						// The item id is the array index, so choosing item 1 stores 3.
						mCameraInfo.setmTimer(IMAGE_TIMER[itemId]);
					}
				});

		// add sound setting
		mSoundLabel = new ScupLabel(this);
		mSoundLabel.setWidth(-1);
		mSoundLabel.setAlignment(192);
		mSoundLabel.setText("Capture Sound");
		mSoundLabel.setPadding(0, 1.58f, 0, 1.58f);
		mSoundLabel.show();

		mSoundSpinner = new ScupSpinner(this, ScupSpinner.STYLE_HORIZONTAL);
		mSoundSpinner.setWidth(-1);
		mSoundSpinner.setHeight(-2);
		for (int i = 0; i < SOUND_TYPE.length; i++) {
			mSoundSpinner.addTextItem(i, SOUND_TYPE[i]);
		}

		mSoundSpinner.setCirculationEnabled(true);
		mSoundSpinner.show();

		// Index 1 is "On" and index 0 is "Off", matching SOUND_TYPE.
		if (mCameraInfo.getCaptureSound()) {
			mSoundSpinner.setCurrentItem(1);
		} else {
			mSoundSpinner.setCurrentItem(0);
		}
		mSoundSpinner
				.setChangeListener(new ScupSpinner.ChangeListener() {
					@Override
					public void onChanged(ScupSpinner spinner, int itemId) {
						// Decides by the item's label rather than by its index.
						if ("On".equals(SOUND_TYPE[itemId])) {
							mCameraInfo.setCaptureSound(true);
						} else {
							mCameraInfo.setCaptureSound(false);
						}
					}
				});

		// add image quality
		mImageQualityLabel = new ScupLabel(this);
		mImageQualityLabel.setWidth(-1);
		mImageQualityLabel.setAlignment(192);
		mImageQualityLabel.setText("Select Image Quality");
		mImageQualityLabel.setPadding(0, 1.58f, 0, 1.58f);

		mImageQuality = new ScupSpinner(this, ScupSpinner.STYLE_HORIZONTAL);
		mImageQuality.setWidth(-1);
		mImageQuality.setHeight(-2);
		for (int i = 0; i < IMAGE_QUALITY.length; i++) {
			mImageQuality.addTextItem(i, IMAGE_QUALITY[i]);
		}
		mImageQuality.setCirculationEnabled(true);

		// Preselects the stored quality string; with no match, this loop selects no item.
		for (int i = 0; i < IMAGE_QUALITY.length; i++) {
			if (IMAGE_QUALITY[i].equals(mCameraInfo.getImageQuality())) {
				mImageQuality.setCurrentItem(i);
				break;
			}
		}

		mImageQuality
				.setChangeListener(new ScupSpinner.ChangeListener() {
					@Override
					public void onChanged(ScupSpinner spinner, int itemId) {
						mCameraInfo.setImageQuality(IMAGE_QUALITY[itemId]);
					}
				});

		// Back press leaves without calling saveSettingData, so stored preferences stay as they
		// were.
		setBackEnabled(true);
		setBackPressedListener(new BackPressedListener() {

			@Override
			public void onBackPressed(ScupDialog dialog) {
				// Removed before finish so the closed dialog gets no further updates.
				mObserver.deleteObserver(CameraSettingDialog.this);
				finish();

			}
		});
		setActionButtonClickListener(new ActionButtonClickListener() {

			@Override
			public void onClick(ScupDialog dialog) {
				// Persists the working copy before the broadcast below.
				saveSettingData();
				// Observers are notified after the settings are stored, so they can read the saved
				// values.
				mObserver.notifyData(CaptureDialog.MODE_SETTING_PREFERENCE, "");
				mObserver.deleteObserver(CameraSettingDialog.this);
				finish();
			}
		});

	}

	/**
	 * Reads the mode from the shared observer and ignores the data argument. This dialog's own
	 * flash and preference broadcasts also reach here, and any mode other than the dismiss one
	 * leaves the dialog open.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// the camera is turned off
		if (mObserver.getCurrentMode() == CaptureDialog.MODE_DISMISS_ALL_DIALOGE) {
			mObserver.deleteObserver(this);
			finish();
		}
	}

	/**
	 * Writes the whole working copy through GearSharePreference, then logs the saved flash,
	 * quality and timer values.
	 */
	private void saveSettingData() {
		mPreference.setCameraInfo(mCameraInfo);
		Log.d("Hoa", "save:  flash: " + mCameraInfo.getMflashMode()
				+ " quality: " + mCameraInfo.getImageQuality() + " timer: "
				+ mCameraInfo.getmTimer());
	}
}
