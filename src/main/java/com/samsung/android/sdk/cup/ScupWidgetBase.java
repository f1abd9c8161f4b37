package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Base of the widgets on a ScupDialog. A widget takes its id from its dialog and is added to it
 * when it is made; every call goes to the hub through the dialog's communicator. The function ids
 * here stay below 0x10, where the subclasses' own begin.
 */
public abstract class ScupWidgetBase {

    private static final byte FUNC_SET_WIDTH = 0x01;
    private static final byte FUNC_SET_HEIGHT = 0x02;
    private static final byte FUNC_SHOW = 0x03;
    private static final byte FUNC_SET_BACKGROUND_COLOR = 0x04;
    private static final byte FUNC_SET_BACKGROUND_IMAGE = 0x05;

    private final ScupDialog mDialog;
    private final short mId;
    private final int mClassId;
    private boolean mIsDestroyed = false;
    private boolean mIsDetached = false;

    private boolean mShown = false;
    /** -1 fills the dialog's width or height, -2 wraps the content. */
    private int mWidth = -2;
    private int mHeight = -2;
    /**
     * Opaque black in ARGB. onRecovery resends it even if it was never set.
     */
    private int mBgColor = 0xff000000;
    private Bitmap mBgImage;

    ScupWidgetBase(ScupDialog dialog, int classId) {
        mDialog = dialog;
        // mId is assigned before addWidget hands this widget to the dialog, so the dialog sees it
        // with its id.
        mId = dialog.getNewWidgetId();
        mClassId = classId;
        dialog.addWidget(this);
    }

    abstract int getClassId();

    abstract int onCommand(int instanceId, int classId, int funcId, ByteBuffer data, int offset);

    public short getId() {
        return mId;
    }

    short getDialogId() {
        return mDialog.getId();
    }

    /**
     * @return the dialog's communicator, or null once the widget is detached from its dialog
     * @throws IllegalStateException once the widget is destroyed
     */
    ScupCommunicator getCommunicator() {
        // Destroyed is checked before detached, so a destroyed widget throws even after its dialog
        // is gone.
        if (mIsDestroyed) {
            throw new IllegalStateException("Widget is already destroyed");
        }
        // Once detached, calls still store their values but send nothing.
        if (mIsDetached) {
            return null;
        }
        return mDialog.getCommunicator();
    }

    int getDeviceVersionCode() {
        return mDialog.getDeviceVersionCode();
    }

    Bitmap getBitmap(int imgResId) {
        return mDialog.getBitmap(imgResId);
    }

    long getBitmapId(Bitmap bitmap) {
        return mDialog.getBitmapId(bitmap);
    }

    String getString(int strId) {
        return mDialog.getString(strId);
    }

    float percent2DialogPoint(float value) {
        return mDialog.percent2Point(value);
    }

    /** The same screen factor that ScupDialog applies to its own sizes for old devices. */
    float percent2ScreenPoint(float value) {
        return 1.2666197f * value;
    }

    /**
     * Shows the widget on the dialog.
     */
    public void show() {
        mShown = true;
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), mId, mClassId, FUNC_SHOW);
            communicator.packVoidParam();
            communicator.send();
        }
    }

    /**
     * Removes the widget from its dialog. The widget cannot be used afterwards.
     */
    public void destroy() {
        // A detached widget is not removed, because its dialog is already destroyed.
        if (!mIsDetached) {
            mDialog.removeWidget(this);
        }
        // Set last, so removeWidget still runs on a widget that is not yet marked destroyed.
        mIsDestroyed = true;
    }

    public void setWidth(int width) {
        mWidth = width;
        sendInt(FUNC_SET_WIDTH, width);
    }

    public void setHeight(int height) {
        mHeight = height;
        sendInt(FUNC_SET_HEIGHT, height);
    }

    /** Sends a function of this widget with one int. */
    void sendInt(byte funcId, int value) {
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), mId, mClassId, funcId);
            communicator.packIntParam(value, false);
            communicator.send();
        }
    }

    public void setBackgroundColor(int color) {
        mBgColor = color;
        sendInt(FUNC_SET_BACKGROUND_COLOR, color);
    }

    /** Keeps the background color without sending it, for widgets whose hub default matches. */
    void setBackgroundColorValue(int color) {
        mBgColor = color;
    }

    public void setBackgroundImage(int imgResId) {
        setBackgroundImage(getBitmap(imgResId));
    }

    public void setBackgroundImage(Bitmap image) {
        mBgImage = image;
        sendBitmap(FUNC_SET_BACKGROUND_IMAGE, image);
    }

    /** Sends a function of this widget with one image, which the hub fetches by its id. */
    void sendBitmap(byte funcId, Bitmap image) {
        // getBitmapId runs even when nothing is sent, as for a detached widget.
        long imageId = getBitmapId(image);
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), mId, mClassId, funcId);
            communicator.packBitmapParam(imageId, image, false);
            communicator.send();
        }
    }

    /**
     * Adds the widget to the dialog again and resends its own state.
     */
    void onRecovery() {
        // Re-added first, so the dialog holds the widget again before any of its state is sent.
        mDialog.addWidget(this);
        // Size and color are always resent, defaults included; the image and show only when set.
        setWidth(mWidth);
        setHeight(mHeight);
        setBackgroundColor(mBgColor);
        if (mBgImage != null) {
            setBackgroundImage(mBgImage);
        }
        if (mShown) {
            show();
        }
    }

    /**
     * Old devices lay widgets out in points, which depend on the buttons the dialog shows; the
     * size is sent again so that the device lays the widget out anew.
     */
    void updatePercentValue() {
        // Sends the stored values and changes nothing.
        sendInt(FUNC_SET_WIDTH, mWidth);
        sendInt(FUNC_SET_HEIGHT, mHeight);
    }

    /**
     * Called when the dialog is destroyed: the widget sends nothing more.
     */
    void detachFromDialog() {
        // Nothing in this class clears the flag: once detached, the widget stays silent.
        mIsDetached = true;
    }
}
