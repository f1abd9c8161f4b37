/*
 * Holds one shared Observable that broadcasts a mode code with either a string or a bitmap; each
 * notifyData call stores its values, marks the state changed and notifies every observer, which
 * then read them back through the getters.
 */
package com.sun.studios.control;

import android.graphics.Bitmap;

import java.util.Observable;

public class MyObserver extends Observable {

	private static MyObserver instance = null;
	private int mMode;
	private String mData;
	private Bitmap bm;

	public static MyObserver getInstance() {
		if (instance == null) {
			instance = new MyObserver();
		}
		return instance;
	}

	public void notifyData(int mode, String data) {
		mMode = mode;
		mData = data;
		setChanged();
		notifyObservers();
	}

	public void notifyData(int action, Bitmap bitmap) {
		mMode = action;
		bm = bitmap;
		setChanged();
		notifyObservers();
	}

	public Bitmap getBitmap() {
		return bm;
	}

	public int getCurrentMode() {
		return mMode;
	}

	public String getData() {
		return mData;
	}
}
