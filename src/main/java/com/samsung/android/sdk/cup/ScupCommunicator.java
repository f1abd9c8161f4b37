/*
 * Builds outgoing little-endian command frames in one fixed 32 KB buffer, and decodes incoming
 * frames and routes them to ScupDialog instances by dialog id. A sender calls packCommand to reset
 * the buffer and write a 6-byte header (id, key, cmd, cmdType), appends tagged parameters with the
 * pack methods, then calls send, which hands the frame on and clears the write position. Each
 * parameter tag byte has 0x80 and 0x40 set, carries the data type in its low three bits, and has
 * 0x10 set when another parameter follows. The static unpack methods read that same layout back at
 * absolute offsets. Incoming frames enter onCommand, while onBind, onConnect and onDisconnect
 * update the state flags before notifying the two registered listeners.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

class ScupCommunicator {

    /**
     * Capacity of mData; the pack methods never check it, so a frame that grows past 32768 bytes
     * fails with an index exception from the array or buffer write.
     */
    protected static final int BUFFER_SIZE = 32768;

    /**
     * Frame types passed to send as commandType; packCommand always selects COMMAND_DATA.
     */
    static final int COMMAND_DATA                = 0;
    static final int COMMAND_REQ_REGISTER        = 2;
    static final int COMMAND_RES_REGISTER        = 3;
    static final int COMMAND_REQ_UNREGISTER      = 4;
    static final int COMMAND_RES_UNREGISTER      = 5;
    static final int COMMAND_REQ_ISREGISTERED_APP = 10;
    static final int COMMAND_RES_ISREGISTERED_APP = 11;

    /*
    * control commands definition for connected state
    */
    static final int CTRLCMD_CONNECTED_SPP     = 0x80000001;
    static final int CTRLCMD_DISCONNECTED_SPP  = 0x80000002;
    static final int CTRLCMD_REQ_DIALOG_ID_LIST = 0x80000003;
    static final int CTRLCMD_RES_DIALOG_ID_LIST = 0x80000004;
    static final int CTRLCMD_REQ_ECHO          = 0x80000005;
    static final int CTRLCMD_RES_ECHO          = 0x80000006;

    /*
     * data type definition
     */
    static final int DATA_TYPE_NONE   = 0x00;
    /**
     * Each code fits the low three bits of a parameter tag byte, which unpackDataType extracts
     * with the 0x07 mask; DATA_TYPE_NONE marks a parameter with no payload, as packVoidParam
     * writes.
     */
    static final int DATA_TYPE_BYTE   = 0x01;
    static final int DATA_TYPE_SHORT  = 0x02;
    static final int DATA_TYPE_INT    = 0x03;
    static final int DATA_TYPE_LONG   = 0x04;
    static final int DATA_TYPE_FLOAT  = 0x05;
    static final int DATA_TYPE_DOUBLE = 0x06;
    static final int DATA_TYPE_STRING = 0x07;

    /*
    * Message control definition
    */
    private static final byte RECV_DESTROY  = 0x06;
    /**
     * cmdType values that onCommand handles itself as dialog lifecycle events, but only when cmd
     * is 2; RECV_CREATE is 0x05 and the rest run from 0x06 to 0x09.
     */
    private static final byte RECV_PAUSE    = 0x07;
    private static final byte RECV_RESUME   = 0x08;
    private static final byte RECV_RECOVERY = 0x09;
    public static final byte RECV_CREATE   = 0x05;

    /**
     * Counted in UTF-16 code units, as String.length() reports, so a packed string takes at most 2
     * length bytes plus 2000 text bytes after its tag.
     */
    private static final int TEXT_LENGTH_LIMIT = 1000;


    private boolean mConnected = false;
    protected boolean mBinded = false;
    private OnCommandListener mListener;
    private OnDeviceListener mDeviceListener;
    /**
     * mData and mDataBuffer share one array, so bytes written through either belong to the same
     * frame; mDataSize is both the next write offset and the frame length that send passes on.
     */
    private final byte[] mData = new byte[BUFFER_SIZE];
    private int mDataSize = 0;
    /**
     * Type used by the no-argument send; packCommand resets it to COMMAND_DATA and setCommandType
     * replaces it.
     */
    private int mCommandType = COMMAND_DATA;
    private final ByteBuffer mDataBuffer = ByteBuffer.wrap(mData);

    ScupCommunicator(Context context) {
        // Every multi-byte put through mDataBuffer is therefore low byte first, the same order
        // packCommand and the string packers use for their hand-split 16-bit values.
        mDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte unpackByteParam(ByteBuffer bb, int startPos) {
        return bb.get(startPos);
    }

    static int unpackDataType(ByteBuffer bb, int startPos) {
        // Keeps only the type bits of a tag byte, so the extra 0x08 bit that packByteArrayParam
        // sets still decodes as DATA_TYPE_BYTE.
        return bb.get(startPos) & 0x07;
    }

    static double unpackDoubleParam(ByteBuffer bb, int startPos) {
        return bb.getDouble(startPos);
    }

    static float unpackFloatParam(ByteBuffer bb, int startPos) {
        return bb.getFloat(startPos);
    }

    static int unpackIntParam(ByteBuffer bb, int startPos) {
        return bb.getInt(startPos);
    }

    static long unpackLongParam(ByteBuffer bb, int startPos) {
        return bb.getLong(startPos);
    }

    static boolean unpackNextParamFlag(ByteBuffer bb, int startPos) {
        // Reads the bit that the pack methods set from their remain argument, telling the reader
        // whether another parameter follows this one.
        return ((bb.get(startPos) & 0x10) == 0x10);
    }

    static short unpackShortParam(ByteBuffer bb, int startPos) {
        return bb.getShort(startPos);
    }

    static String unpackStringParam(ByteBuffer bb, int startPos) {

        String result = null;
        // The length is in UTF-16 code units; the text bytes start right after these two length
        // bytes.
        short strlen = bb.getShort(startPos);
        int available = bb.limit() - (startPos + 2);
        // Rejects a negative or oversized length by returning null; for example, strlen 3 needs 6
        // bytes, so with limit 20 and startPos 10 only 8 are available and the read goes ahead.
        if (strlen < 0 || strlen * 2 > available) {
            return result;
        }
        try {
            // Indexes the backing array directly, so bb must be array-backed with startPos counted
            // from the array start, as for the buffer that onCommand builds with ByteBuffer.wrap.
            result = new String(bb.array(), startPos + 2, strlen * 2, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean connect(Object o) {
        return false;
    }

    public void disconnect() {

    }

    public String getRemoteDeviceFeature(String s)
    {
        return null;
    }

    public boolean isBinded() {
        return mBinded;
    }

    public boolean isConnected() {
        return mConnected;
    }

    void onBind() {
        // The flag is set before the listeners run, so a listener that calls isBinded already sees
        // true; onConnect and onDisconnect follow the same order.
        mBinded = true;

        if (mListener != null) {
            mListener.onBind();
        }
        if (mDeviceListener != null) {
            mDeviceListener.onBind();
        }
    }

    void onCommand(byte[] data) {

        ArrayList<ScupDialog> array = ScupDialog.getDialogArray(false);
        // Without a dialog list the incoming frame is dropped unread.
        if (array == null) {
            return;
        }

        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        short id = bb.getShort(0);
        short key = bb.getShort(2);
        // These masks undo the top bits that packCommand clears on send; for example, a cmdType
        // byte of 0x45 reads as 0x05.
        int cmd = bb.get(4) & 0x7F;
        int cmdType = bb.get(5) & 0x3F;

        @SuppressWarnings("unchecked")
        ArrayList<ScupDialog> clone = (ArrayList<ScupDialog>) array.clone();
        for (final ScupDialog dialog : clone) {
            if (dialog.getId() == id) {
                // Only this cmd 2 branch returns after the first dialog with a matching id; any
                // other cmd value reaches every dialog in the list that has that id.
                if (cmd == 2) {
                    switch (cmdType) {
                        // A create for a live dialog runs onCreate only once, and a repeat is
                        // logged and ignored; a destroyed dialog gets
                        // onCreateFailed("ALREADY_FINISHED") instead.
                        case RECV_CREATE: {
                            if (!dialog.isDestroyed()) {
                                if (dialog.isCreated()) {
                                    android.util.Log.i("Communicator", "onCreate() is ignored because the dialog is alread created." +
                                            " (" + dialog.getId() + ")");
                                } else {
                                    dialog.onCreate();
                                    dialog.update("onCreate");
                                }
                            } else {
                                dialog.onCreateFailed("ALREADY_FINISHED");
                            }
                            return;
                        }
                        case RECV_DESTROY: {
                            if (!dialog.isDestroyed()) {
                                dialog.onDestroy();
                            }
                            return;
                        }
                        case RECV_PAUSE: {
                            if (!dialog.isDestroyed()) {
                                // The pausing flag is true only while onPause runs and is cleared
                                // right after it returns.
                                dialog.setPausing(true);
                                dialog.onPause();
                                dialog.setPausing(false);
                            } else {
                                android.util.Log.i("Communicator", "onPause() is ignored because the dialog is alread finished." +
                                        " (" + dialog.getId() + ")");
                            }
                            return;
                        }
                        case RECV_RESUME: {
                            if (!dialog.isDestroyed()) {
                                dialog.onResume();
                            } else {
                                android.util.Log.i("Communicator", "onResume() is ignored because the dialog is alread finished." +
                                        " (" + dialog.getId() + ")");
                            }
                            return;
                        }
                        case RECV_RECOVERY: {
                            if (!dialog.isDestroyed()) {
                                // Recovery first creates a dialog that hasn't been created yet, so
                                // onRecovery always runs on a created dialog.
                                if (!dialog.isCreated()) {
                                    dialog.onCreate();
                                    dialog.update("onCreate");
                                }
                                dialog.onRecovery();
                            } else {
                                android.util.Log.i("Communicator", "onRecovery() is ignored because the dialog is alread finished." +
                                        " (" + dialog.getId() + ")");
                            }
                            return;
                        }
                        default: {
                            if (!dialog.isDestroyed()) {
                                // Parameters begin at offset 6, right after the id, key, cmd and
                                // cmdType header.
                                dialog.onCommand(key, cmd, cmdType, bb, 6);
                            } else {
                                android.util.Log.i("Communicator", "onCommand() is ignored because the dialog is alread finished." +
                                        " (" + dialog.getId() + ")");
                            }
                            return;
                        }
                    }
                } else {
                    if (!dialog.isDestroyed()) {
                        dialog.onCommand(key, cmd, cmdType, bb, 6);
                    } else {
                        android.util.Log.i("Communicator", "onCommand() is ignored because the dialog is alread finished." +
                                " (" + dialog.getId() + ")");
                    }
                }
            }
        }
    }

    void onConnect() {
        mConnected = true;
        if (mListener != null) {
            mListener.onConnect();
        }
        if (mDeviceListener != null) {
            mDeviceListener.onConnect();
        }
    }

    void onControlCommand(int type, byte[] data, int dataSize) {
        // Control commands go only to the command listener; the device listener never sees them.
        if (mListener != null) {
            mListener.onControlCommand(type, data, dataSize);
        }
    }

    void onDisconnect() {
        mConnected = false;
        if (mListener != null) {
            mListener.onDisconnect();
        }
        if (mDeviceListener != null) {
            mDeviceListener.onDisconnect();
        }
    }

    void packBitmapArrayParam(int[] id, Bitmap[] bitmap, boolean remain) {

        // The id and bitmap arrays are parallel; bitmap must have at least id.length entries, and
        // a null entry is sent as width, height and alpha all 0.
        int[] width = new int[id.length];
        int[] height = new int[id.length];
        int[] hasAlpha = new int[id.length];

        for (int i = 0; i < id.length; i++) {
            if (bitmap[i] == null) {
                width[i] = height[i] = hasAlpha[i] = 0;
            } else {
                width[i] = bitmap[i].getWidth();
                height[i] = bitmap[i].getHeight();
                hasAlpha[i] = (bitmap[i].hasAlpha() ? 1 : 0);
            }
        }

        // Sends four int arrays in a fixed order; the first three always set the follow-on flag,
        // and only the last carries the caller's remain.
        packIntArrayParam(id, true);
        packIntArrayParam(width, true);
        packIntArrayParam(height, true);
        packIntArrayParam(hasAlpha, remain);
    }

    void packBitmapParam(long id, Bitmap bitmap, boolean remain) {
        int width = 0;
        int height = 0;
        int hasAlpha = 0;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            hasAlpha = (bitmap.hasAlpha() ? 1 : 0);
        }
        // The id is cast to int, keeping only its low 32 bits; pixel data isn't packed here, only
        // id, size and an alpha flag of 1 or 0.
        packIntParam((int) id, true);
        packIntParam(width, true);
        packIntParam(height, true);
        packIntParam(hasAlpha, remain);
    }

    void packByteArrayParam(byte[] bv, int start, int end) {
        // end is a byte count, not an end index; start 2 and end 3 copy bv[2] to bv[4], with no
        // tag byte in front.
        System.arraycopy(bv, start, mData, mDataSize, end);
        mDataSize += end;
    }

    /**
     * With remain true the tag is 0xD9, otherwise 0xC9.
     */
    void packByteArrayParam(byte[] bv, boolean remain) {
        // Sets both 0x10 and 0x08 when remain is true, and only 0x08 otherwise; the header byte ends
        // the pending frame, then that frame and the raw bytes go out as two sends.
        mData[mDataSize++] = (byte) (0x80 | 0x40 | ((remain) ? 0x18 : 0x08) | DATA_TYPE_BYTE);
        send();
        send(mCommandType, bv, bv.length);
    }

    void packByteParam(byte value, boolean remain) {
        // For a byte with remain false the tag is 0xC1, so the parameter takes 2 bytes; the other
        // scalar packers add 2, 4 or 8 value bytes after their tag.
        mDataBuffer.put(mDataSize, (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_BYTE));
        mDataSize++;
        mDataBuffer.put(mDataSize, value);
        mDataSize++;
    }

    public void packCommand(short id, short key, int cmd, int cmdType) {

        // Starts a new frame by discarding any unsent bytes and forcing the command type back to
        // COMMAND_DATA.
        mDataSize = 0;
        mCommandType = COMMAND_DATA;

        // Each 16-bit value is split low byte first; id 0x1234 becomes 0x34, 0x12.
        mData[mDataSize++] = (byte) (0x000000ff & id);
        mData[mDataSize++] = (byte) ((0x0000ff00 & id) >> 8);
        mData[mDataSize++] = (byte) (0x000000ff & key);
        mData[mDataSize++] = (byte) ((0x0000ff00 & key) >> 8);
        // Clears the top bit of cmd and the top two bits of cmdType, matching the 0x7F and 0x3F
        // masks that onCommand applies on receipt.
        mData[mDataSize++] = (byte) (cmd & ~0x80);
        mData[mDataSize++] = (byte) (cmdType & ~0xC0);
    }

    void packDoubleParam(double value, boolean remain) {
        mDataBuffer.put(mDataSize, (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_DOUBLE));
        mDataSize++;
        mDataBuffer.putDouble(mDataSize, value);
        mDataSize += 8;
    }

    void packFloatParam(float value, boolean remain) {
        mDataBuffer.put(mDataSize, (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_FLOAT));
        mDataSize++;
        mDataBuffer.putFloat(mDataSize, value);
        mDataSize += 4;
    }

    void packIntArrayParam(int[] value, boolean remain) {
        // Layout is tag, one count byte, then 4 bytes per element; the count is cast to a byte, so
        // it keeps only the low 8 bits of value.length.
        mDataBuffer.put(mDataSize, (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_INT));
        mDataSize++;
        mDataBuffer.put(mDataSize, (byte) value.length);
        mDataSize++;
        for (int i = 0; i < value.length; i++) {
            mDataBuffer.putInt(mDataSize, value[i]);
            mDataSize += 4;
        }
    }

    void packIntParam(int value, boolean remain) {
        mDataBuffer.put(mDataSize, (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_INT));
        mDataSize++;
        mDataBuffer.putInt(mDataSize, value);
        mDataSize += 4;
    }

    void packLongParam(long value, boolean remain) {
        mDataBuffer.put(mDataSize, (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_LONG));
        mDataSize++;
        mDataBuffer.putLong(mDataSize, value);
        mDataSize += 8;
    }

    void packShortParam(short value, boolean remain) {
        mDataBuffer.put(mDataSize, (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_SHORT));
        mDataSize++;
        mDataBuffer.putShort(mDataSize, value);
        mDataSize += 2;
    }

    void packStringArrayParam(String[] value, boolean remain) {
        // Writes the tag and count first, then every length, then all the UTF-16LE text; a string
        // that fails the limit check throws after the tag and count are already in mData.
        mData[mDataSize++] = (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_STRING);
        mDataBuffer.put(mDataSize, (byte) value.length);
        mDataSize++;

        //set length of each strings
        for (int i = 0; i < value.length; i++) {
            if (value[i].length() > TEXT_LENGTH_LIMIT) {
                throw new IllegalArgumentException("String Length is too long : " + value[i].length());
            }
            if (value[i].length() > 0x7fff) {
                mData[mDataSize++] = (byte) 0xFF;
                mData[mDataSize++] = (byte) 0x7F;
            } else {
                mData[mDataSize++] = (byte) (0x000000FF & value[i].length());
                mData[mDataSize++] = (byte) ((0x0000FF00 & value[i].length()) >> 8);
            }
        }

        for (int i = 0; i < value.length; i++) {
            byte[] strValue;
            try {
                // Each string adds 2 bytes per code unit, matching the length written for it
                // above.
                strValue = value[i].getBytes("UTF-16LE");
                for (int strIndex = 0; strIndex < strValue.length; strIndex++) {
                    mData[mDataSize++] = strValue[strIndex];
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    void packStringParam(String value, boolean remain) {

        byte[] strValue;

        // Checked before anything is written, so a rejected string leaves the frame unchanged.
        if (value.length() > TEXT_LENGTH_LIMIT) {
            throw new IllegalArgumentException("String Length is too long : " + value.length());
        }

        // For example, "Hi" with remain false packs as 0xC7, 0x02, 0x00, then 'H', 0x00, 'i',
        // 0x00, which is 7 bytes.
        mData[mDataSize++] = (byte) (0x80 | 0x40 | ((remain) ? 0x10 : 0x00) | DATA_TYPE_STRING);

        if (value.length() > 0x7fff) {
            mData[mDataSize++] = (byte) 0xFF;
            mData[mDataSize++] = (byte) 0x7F;
        } else {
            mData[mDataSize++] = (byte) (0x000000FF & value.length());
            mData[mDataSize++] = (byte) ((0x0000FF00 & value.length()) >> 8);
        }

        try {
            strValue = value.getBytes("UTF-16LE");
            for (int i = 0; i < strValue.length; i++) {
                mData[mDataSize++] = strValue[i];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void packVoidParam() {
        // The tag is 0xC0: type NONE with no payload, and the follow-on flag is never set.
        mDataBuffer.put(mDataSize, (byte) (0x80 | 0x40));
        mDataSize++;
    }

    public int send() {
        // Clearing mDataSize after the hand-off means the next frame needs a fresh packCommand or
        // setCommandType before more parameters are packed.
        int ret = send(mCommandType, mData, mDataSize);
        mDataSize = 0;
        return ret;
    }

    int send(int commandType, byte[] data, int dataSize) {
        // This version ignores its arguments and reports 1 only when the pending frame in mData is
        // non-empty, otherwise 0.
        if (mDataSize == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setCommandType(int commandType) {
        // Also discards pending bytes; calling it after packCommand drops the header, and
        // packCommand called after it resets the type to COMMAND_DATA.
        mDataSize = 0;
        mCommandType = commandType;
    }

    public void setOnCommandListener(OnCommandListener listener) {
        mListener = listener;
    }

    public void setOnDeviceListener(OnDeviceListener listener) {
        mDeviceListener = listener;
    }

    public static abstract class OnCommandListener {
        public abstract int onBind();
        public abstract int onCommand(byte[] data, int size);
        public abstract int onConnect();
        public abstract int onControlCommand(int type, byte[] data, int size);
        public abstract int onDisconnect();
    }

    public static abstract class OnDeviceListener {
        public abstract int onBind();
        public abstract int onConnect();
        public abstract int onDisconnect();
    }
}
