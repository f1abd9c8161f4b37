/*
 * Saves camera settings to a private SharedPreferences file and rebuilds them from it. getInstance
 * creates one shared instance on first call, bound to the Context given then; Contexts passed
 * later are ignored. setCameraInfo writes each GearCameraInfo field under its own key, and
 * getCameraInfo reads them back into a new object.
 */
package com.sun.studios.model;

import android.content.Context;
import android.content.SharedPreferences;

public class GearSharePreference {
	private static GearSharePreference mGearPreference = null;
	private static final String GEAR_SHARE_PREFERENCE ="Gear share preference";
	private static final String TIMER_PREFERENCE = "Timer preference";
	private static final String FLASH_PREFERENCE = "Flash preference";
	private static final String SCENE_PREFERENCE = "Scene preference";
	private static final String QUALITY_PREFERENCE = "Quality preference";
	private static final String SOUND_PREFERENCE = "Sound preference";

	
	public static GearSharePreference getInstance(Context context)
	{
		if(mGearPreference == null)
		{
			mGearPreference = new GearSharePreference(context);
		}
		
		return mGearPreference;
	}
	
	private GearCameraInfo mCameraInfo;
	private SharedPreferences mPreferences;
	private Context mContext;
	
	public GearSharePreference(Context cntext) 
	{
		mContext = cntext;
		mPreferences = mContext.getSharedPreferences(GEAR_SHARE_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * Each field goes through its own edit and synchronous commit, so five separate writes happen
	 * in order, and their boolean results are ignored.
	 */
	public void setCameraInfo(GearCameraInfo cameraInfo)
	{
		mCameraInfo = cameraInfo;

		//Save shared preference
		mPreferences.edit().putInt(TIMER_PREFERENCE, mCameraInfo.getmTimer()).commit();
		mPreferences.edit().putString(FLASH_PREFERENCE, mCameraInfo.getMflashMode()).commit();
		mPreferences.edit().putString(SCENE_PREFERENCE, mCameraInfo.getmSceneode()).commit();
		mPreferences.edit().putString(QUALITY_PREFERENCE, mCameraInfo.getImageQuality()).commit();
		mPreferences.edit().putBoolean(SOUND_PREFERENCE, mCameraInfo.getCaptureSound()).commit();
	}
	
	/**
	 * Returns a new object built from storage, so changes to it persist only when passed back to
	 * setCameraInfo. With nothing stored, it matches a default GearCameraInfo.
	 */
	public GearCameraInfo getCameraInfo()
	{
		GearCameraInfo cameraInfo = new GearCameraInfo();
		cameraInfo.setmTimer(mPreferences.getInt(TIMER_PREFERENCE, 0));
		cameraInfo.setMflashMode(mPreferences.getString(FLASH_PREFERENCE, "auto"));
		cameraInfo.setmSceneode(mPreferences.getString(SCENE_PREFERENCE, "auto"));
		cameraInfo.setImageQuality(mPreferences.getString(QUALITY_PREFERENCE, "Super Fine"));	
		cameraInfo.setCaptureSound(mPreferences.getBoolean(SOUND_PREFERENCE, false));	
		
		return cameraInfo;
	}
	 
	
	 
	
}
