package com.sun.studios.gear;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;
import com.sun.studios.control.MyObserver;

import java.util.Observable;
import java.util.Observer;

/**
 * ImageViewDialog class is a child of ScupDialog which shows a captured image with a caption
 */
public class ImageViewDialog extends ScupDialog implements Observer {
    /**
     * Kept but never read in this class.
     */
    int mId;
    private final Bitmap mImage;
    private ScupLabel mCaptionLabel;
    
    private final MyObserver mObserver;

    /**
     * Registers this dialog with the observer.
     * @param context The context this dialog runs in
     * @param imageSrc image to show
     * @param id id of dialog
     */
    public ImageViewDialog(final Context context, final Bitmap imageSrc, final int id) {
        super(context);
        this.mImage = imageSrc;
        this.mId = id;
        
        mObserver = MyObserver.getInstance();
        mObserver.addObserver(this);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
       
        setBackEnabled(true);
        setWidgetAlignment(WIDGET_ALIGN_VERTICAL_CENTER | WIDGET_ALIGN_HORIZONTAL_CENTER);
        // Label showing the image with its caption
        mCaptionLabel = new ScupLabel(ImageViewDialog.this);
        mCaptionLabel.setWidth(-1);
        mCaptionLabel.setHeight(-2);
        mCaptionLabel.setIcon(mImage);
        // The icon position is a raw SDK integer code.
        mCaptionLabel.setIconPosition(3);
        mCaptionLabel.setText("Preview Image");
        mCaptionLabel.show();
       
        
        setBackPressedListener(new BackPressedListener(){

			@Override
			public void onBackPressed(ScupDialog arg0) {
				// Unregister before finishing, so the observer lets go of this dialog and its image.
				mObserver.deleteObserver(ImageViewDialog.this);
				finish();
			}
        	
        });
    }

    @Override
	public void update(Observable arg0, Object arg1) {
		// Any other mode is ignored, including new captures, so the shown image stays the one
		// passed in.
		if(mObserver.getCurrentMode() == CaptureDialog.MODE_DISMISS_ALL_DIALOGE){
			mObserver.deleteObserver(this);
			finish();
		}
	}
}
