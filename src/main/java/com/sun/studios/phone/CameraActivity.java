package com.sun.studios.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sun.studios.control.MyObserver;
import com.sun.studios.gear.CaptureDialog;
import com.sun.studios.gear_fit_camera_remote.R;
import com.sun.studios.model.GearCameraInfo;
import com.sun.studios.model.GearSharePreference;
import com.sun.studios.model.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The phone's camera screen. It takes the photos that the watch asks for through MyObserver,
 * saves them and hands each one back to the watch dialogs as MODE_PREVIEW_CAPTURE.
 */
public class CameraActivity extends Activity implements Observer, SurfaceHolder.Callback {

	/** The number of photos one multi capture takes. */
	public static final int BURST_COUNT = 3;

	private Camera mCamera;
	private MyObserver mObserver;
	private GearSharePreference mPreference;
	/**
	 * The photos of the running burst still to start after the one in progress.
	 */
	private int mShotsLeft = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		preview.getHolder().addCallback(this);

		mPreference = new GearSharePreference(this);
		// Opened before applySettings, which writes to the camera straight away.
		mCamera = Camera.open();
		applySettings(mPreference.getCameraInfo());

		// A non-negative id tells CaptureModeSelectionDialog that this screen is already open.
		Globals.getInstace().setCaptureActivityId(getTaskId());
		mObserver = MyObserver.getInstance();
		// Registered last, so no notification reaches onMode before the camera and settings are in
		// place.
		mObserver.addObserver(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview can start only once the surface exists; an IOException leaves it off.
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("Hoa", "preview failed", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview keeps the size the camera chose.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * Notifications come on the thread that sends them, CaptureDialog's timer thread among them,
	 * so the camera work goes to the UI thread with the mode and data of this notification.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Read here on the notifying thread, because the observer's mode and data may change
		// before the UI thread runs.
		final int mode = mObserver.getCurrentMode();
		final String value = mObserver.getData();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onMode(mode, value);
			}
		});
	}

	private void onMode(int mode, String value) {
		// After onDestroy the camera is null, so late notifications are dropped.
		if (mCamera == null) {
			return;
		}
		if (mode == CaptureDialog.MODE_NORMAL_CAPTURE) {
			takePhotos(1);
		} else if (mode == CaptureDialog.MODE_MULTI_CAPTURE) {
			takePhotos(BURST_COUNT);
		} else if (mode == CaptureDialog.MODE_SETTING_FLASH) {
			setFlashMode(value);
		} else if (mode == CaptureDialog.MODE_SETTING_PREFERENCE) {
			applySettings(mPreference.getCameraInfo());
		} else if (mode == CaptureDialog.MODE_FINISH_CAPTURE) {
			finish();
		}
	}

	/** Flash modes are saved as "Auto", "Off" and "On"; the camera takes them in lower case. */
	private void applySettings(GearCameraInfo info) {
		// "On" becomes "on", for example; Locale.US keeps the lowering the same in any phone
		// language.
		setFlashMode(info.getMflashMode().toLowerCase(Locale.US));
		mCamera.enableShutterSound(info.getCaptureSound());
	}

	private void setFlashMode(String flashMode) {
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(flashMode);
		mCamera.setParameters(parameters);
	}

	private void takePhotos(int count) {
		mShotsLeft = count;
		takeNextPhoto();
	}

	private void takeNextPhoto() {
		// Counted down before the shot. For a burst of 3 it reads 2, 1 and 0 as the shots start,
		// so the last callback starts no further shot.
		mShotsLeft--;
		mCamera.takePicture(null, null, mPictureCallback);
	}

	private final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			savePhoto(data);
			// takePicture stops the preview, so it is restarted here before any next shot.
			camera.startPreview();
			// A failed decode still leaves the photo saved; only the watch update is skipped.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				mObserver.notifyData(CaptureDialog.MODE_PREVIEW_CAPTURE, bitmap);
			}
			// The next photo of a burst starts once this one is in.
			if (mShotsLeft > 0) {
				takeNextPhoto();
			}
		}
	};

	private void savePhoto(byte[] data) {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		try {
			// createTempFile picks a name that does not exist yet, so photos never overwrite each
			// other.
			File file = File.createTempFile("IMG_", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			Log.d("Hoa", "saved " + file);
		} catch (IOException e) {
			Log.e("Hoa", "photo not saved", e);
		}
	}

	@Override
	protected void onDestroy() {
		// Removed first so the dismiss sent below does not come back to this closing screen.
		mObserver.deleteObserver(this);
		mCamera.release();
		mCamera = null;
		// -1 tells the selection dialog that the camera screen is closed again.
		Globals.getInstace().setCaptureActivityId(-1);
		// mode 99: camera turned off, every watch dialog closes
		mObserver.notifyData(CaptureDialog.MODE_DISMISS_ALL_DIALOGE, "");
		super.onDestroy();
	}
}
