/*
 * Sends a label's text, icon, layout values and tap listener to the hub as packed commands, and
 * reads the taps the hub sends back. Each setter stores its value before sending, so onRecovery
 * can send it again. Sending is skipped once the label is detached from its dialog, and a
 * destroyed label throws on any setter. A tap reaches the TapListener only when the class id,
 * instance id, function id, listener hash and gesture all match.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A label: a text and an icon on a dialog, which the user can tap.
 */
public class ScupLabel extends ScupWidgetBase {
    private static final String TAG = ScupLabel.class.getSimpleName();

    /**
     * Class id 3 goes into every command this label packs, and an incoming command must carry it
     * too.
     */
    static final int CLASS_ID = 3;

    private static final byte FUNC_SET_TEXT = 0x10;
    private static final byte FUNC_SET_ICON = 0x11;
    private static final byte FUNC_SET_ICON_POSITION = 0x12;
    private static final byte FUNC_SET_ALIGNMENT = 0x13;
    private static final byte FUNC_SET_PADDING = 0x14;
    private static final byte FUNC_SET_MARGIN = 0x15;
    private static final byte FUNC_SET_TAP_LISTENER = 0x16;

    /** A gesture on the label, read as ScupDialog reads its own. */
    private static final byte RECV_GESTURE_LISTENER = 0x04;
    private static final byte RECV_GESTURE_TAP = 0x01;

    private String mText;
    private Bitmap mIcon;
    /**
     * -1 marks an icon position or alignment that was never set, and onRecovery skips it; a caller
     * who sets -1 itself is therefore not resent either.
     */
    private int mIconPosition = -1;
    private int mAlignment = -1;
    private float[] mPadding;
    private float[] mMargin;
    private TapListener mTapListener;

    /**
     * A listener that is called back when the label is tapped.
     */
    public interface TapListener {
        void onSingleTap(ScupLabel label, float x, float y);
    }

    public ScupLabel(ScupDialog dialog) {
        super(dialog, CLASS_ID);
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    public void setText(String text) {
        mText = text;
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
            // A null text goes to the hub as an empty string but stays null here, so onRecovery
            // sends nothing for it.
            communicator.packStringParam(text == null ? "" : text, false);
            communicator.send();
        }
    }

    public void setIcon(int imgResId) {
        setIcon(getBitmap(imgResId));
    }

    public void setIcon(Bitmap image) {
        mIcon = image;
        sendBitmap(FUNC_SET_ICON, image);
    }

    public void setIconPosition(int position) {
        mIconPosition = position;
        sendInt(FUNC_SET_ICON_POSITION, position);
    }

    public void setAlignment(int align) {
        mAlignment = align;
        sendInt(FUNC_SET_ALIGNMENT, align);
    }

    /** Sets the padding inside the label, in percent. */
    public void setPadding(float left, float top, float right, float bottom) {
        mPadding = new float[] { left, top, right, bottom };
        sendFloats(FUNC_SET_PADDING, mPadding);
    }

    /** Sets the margin around the label, in percent. */
    public void setMargin(float left, float top, float right, float bottom) {
        mMargin = new float[] { left, top, right, bottom };
        sendFloats(FUNC_SET_MARGIN, mMargin);
    }

    private void sendFloats(byte funcId, float[] values) {
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, funcId);
            for (int i = 0; i < values.length; i++) {
                // The flag is true for every value but the last, as calls with a single value pass
                // false; for the four padding values it runs true, true, true, false.
                communicator.packFloatParam(values[i], i < values.length - 1);
            }
            communicator.send();
        }
    }

    /**
     * The hub knows the listener by its hashCode and echoes it back with each tap; a null
     * listener is sent as 0.
     */
    public void setTapListener(TapListener listener) {
        mTapListener = listener;
        sendInt(FUNC_SET_TAP_LISTENER, listener != null ? listener.hashCode() : 0);
    }

    @Override
    int onCommand(int instanceId, int classId, int funcId, ByteBuffer data, int offset) {
        // A command for another class or instance is logged and handed back with the offset
        // unread.
        if (classId != CLASS_ID || instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. " + instanceId + ", " + classId);
            return offset;
        }
        // Any other function, or a gesture arriving while no listener is set, is skipped with the
        // offset unchanged.
        if (funcId != RECV_GESTURE_LISTENER || mTapListener == null) {
            return offset;
        }
        // An int listener hash and a byte gesture type, then for a tap the x and y floats.
        if (ScupCommunicator.unpackDataType(data, offset) != ScupCommunicator.DATA_TYPE_INT) {
            Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
            return ++offset;
        }
        // Each value is a type byte followed by its bytes. From a start offset o, the hash is read
        // at o+1, the gesture type at o+5 and the gesture at o+6, and the float types sit at o+7
        // and o+12 with their values at o+8 and o+13. A wrong type steps over only that one type
        // byte.
        int hash = ScupCommunicator.unpackIntParam(data, ++offset);
        offset += 4;
        if (ScupCommunicator.unpackDataType(data, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
            Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
            return ++offset;
        }
        byte gesture = ScupCommunicator.unpackByteParam(data, ++offset);
        offset++;
        // A hash from another listener, or a gesture that is not a tap, stops here with the offset
        // just past the gesture byte, and no floats are read.
        if (mTapListener.hashCode() != hash || gesture != RECV_GESTURE_TAP) {
            Log.i(TAG, "Tap Listener : Id isn't equal. " + mTapListener.hashCode() + "/" + hash);
            return offset;
        }
        if (ScupCommunicator.unpackDataType(data, offset) != ScupCommunicator.DATA_TYPE_FLOAT
                || ScupCommunicator.unpackDataType(data, offset + 5) != ScupCommunicator.DATA_TYPE_FLOAT) {
            Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
            return ++offset;
        }
        float x = ScupCommunicator.unpackFloatParam(data, offset + 1);
        float y = ScupCommunicator.unpackFloatParam(data, offset + 6);
        mTapListener.onSingleTap(this, x, y);
        // This is o+17 in the trace above, the offset just past the y float.
        return offset + 10;
    }

    @Override
    void onRecovery() {
        // The base call adds the label to the dialog again and resends its size, background and
        // shown state before the label's own values follow.
        super.onRecovery();
        if (mText != null) {
            setText(mText);
        }
        if (mIcon != null) {
            setIcon(mIcon);
        }
        if (mIconPosition != -1) {
            setIconPosition(mIconPosition);
        }
        if (mAlignment != -1) {
            setAlignment(mAlignment);
        }
        if (mPadding != null) {
            sendFloats(FUNC_SET_PADDING, mPadding);
        }
        if (mMargin != null) {
            sendFloats(FUNC_SET_MARGIN, mMargin);
        }
        // This is sent even when no listener is set, in which case the hub gets 0.
        setTapListener(mTapListener);
    }
}
