/*
 * Holds one set of camera settings as a mutable bean: flash mode, timer, scene mode, image quality
 * and a capture-sound flag. Its field defaults are the same values
 * GearSharePreference.getCameraInfo falls back to when a key is absent.
 */
package com.sun.studios.model;

public class GearCameraInfo { 
	private String mflashMode = "auto";
	private int mTimer = 0;
	private String mSceneMode = "auto";
	private String mImageQuality = "Super Fine";
	private boolean mCaptureSound = false;
	
	public GearCameraInfo()
	{
		
	}
	
	/**
	 * Sets only flash mode and timer; scene mode, image quality and sound keep their field
	 * defaults.
	 */
	public GearCameraInfo(String mode, int time)
	{
		mflashMode = mode;
		mTimer = time;
		
	}
	
	public String getMflashMode() {
		return mflashMode;
	}

	public int getmTimer() {
		return mTimer;
	}

	public void setMflashMode(String mflashMode) {
		this.mflashMode = mflashMode;
	}
	
	public void setmTimer(int mTimer) {
		this.mTimer = mTimer;
	}

	public String getmSceneode() {
		return mSceneMode;
	}

	public void setmSceneode(String mSceneode) {
		this.mSceneMode = mSceneode;
	}

	public String getImageQuality() {
		return mImageQuality;
	}

	public void setImageQuality(String mImageQuality) {
		this.mImageQuality = mImageQuality;
	}

	public boolean getCaptureSound() {
		return mCaptureSound;
	}

	public void setCaptureSound(boolean mCaptureSound) {
		this.mCaptureSound = mCaptureSound;
	}
}
