/*
 * Creates and drives one dialog on a remote display through a ScupCommunicator that all dialogs
 * share. Each instance keeps its look, its widgets and its listeners in fields, and its setters
 * send a command when a value changes. Static state is shared by every instance: the dialog list,
 * the one communicator with its reference count, the dialogs waiting for the service binding, and
 * the id counter. The mOnCommand listener routes incoming commands by instance id to a dialog or
 * to one of its widgets. There they reach user listeners, serve image requests and build captures,
 * and onRecovery sends all stored state again.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.CRC32;

/**
 * Enables third party application to create and manage Dialogs on the Scup display.
 */

public class ScupDialog {

    /**
    * Callback interface to be called when user pushes one of the action buttons on the {@link ScupDialog}.
    * Developers must implement this interface to handle the event.
    * @see ScupDialog#setActionButtonClickListener(ActionButtonClickListener)
    */
    public interface ActionButtonClickListener {
        /**
         * Called on the thread that delivers incoming commands, after the event's listener id has
         * been matched against this listener's hashCode.
         */
        void onClick(ScupDialog dialog);
    }

    /**
    * Callback interface to be called when user pushes Back key at the bottom of the {@link ScupDialog}.
    * Developers must implement this interface to handle the event.
    * @see ScupDialog#setBackPressedListener(BackPressedListener)
    */
    public interface BackPressedListener {
        void onBackPressed(ScupDialog dialog);
    }

    /**
    * Callback interface to be called when user gives touch triggered user gesture to the {@link ScupDialog}.
    * Developers must implement this interface to handle the event.
    * @see ScupDialog#setGestureListener(GestureListener)
    */
    public interface GestureListener {
        /**
         * Coordinates are the two float values read from the incoming gesture message and passed
         * through unchanged.
         */
        void onSingleTap(ScupDialog dialog, float x, float y);
        void onDoubleTap(ScupDialog dialog, float x, float y);
    }

    /**
    * Callback interface to be called when user pushes Title button at the top of the {@link ScupDialog}.
    * Developers must implement this interface to handle the event.
    * @see ScupDialog#setTitleButtonClickListener(TitleButtonClickListener)
    */
    public interface TitleButtonClickListener {
        void onClick(ScupDialog dialog);
    }

    /**
    * Callback interface to be called when the update of the {@link ScupDialog} is completed.
    * Developers must implement this interface to handle the event.
    * @see ScupDialog#setUpdateCompleteListener(UpdateCompleteListener)
    */
    public interface UpdateCompleteListener {
        /**
         * reason is the string the remote side sends with the event, for example the cause given
         * to update(String) if the remote side returns it.
         */
        void onUpdateComplete(ScupDialog dialog, String reason);
    }


    /**
     * @hide internal enum value
     * For internal use only
     */
    private static final int CLASS_ID = 2;

    /**
     * Function ids written after CLASS_ID into outgoing commands. Each value must agree with what
     * the remote side expects, so a value must not be renumbered on one side alone.
     */
    private static final byte FUNC_ADD_DIALOG = 0;
    private static final byte FUNC_REMOVE_DIALOG = 1;
    private static final byte FUNC_TEST_RECOVERY = 2;
    private static final byte FUNC_RECOVERY_COMPLETE = 3;
    private static final byte FUNC_ADD_DIALOG_WITH_PORTRAIT = 4;
    private static final byte FUNC_SET_BACKGROUND_COLOR = 0x10;
    private static final byte FUNC_SET_BACKGROUND_IMAGE = 0x11;
    private static final byte FUNC_SET_TITLE_1 = 0x12;
    private static final byte FUNC_SET_TITLE_2 = 0x13;
    private static final byte FUNC_SET_TITLE_COLOR = 0x14;
    private static final byte FUNC_SET_TITLE_BUTTON = 0x15;
    private static final byte FUNC_SET_SUBMIT_BUTTON = 0x16;
    private static final byte FUNC_SET_SUBMIT_BUTTON_BACKGROUND_COLOR = 0x17;
    private static final byte FUNC_SET_SUBMIT_BUTTON_BACKGROUND_IMAGE = 0x18;
    private static final byte FUNC_SET_SUBMIT_BUTTON_LISTENER = 0x19;
    private static final byte FUNC_SET_TITLE_BUTTON_LISTENER = 0x1A;
    private static final byte FUNC_SET_BODY_TEXT = 0x1B;
    private static final byte FUNC_SET_BODY_TEXT_COLOR = 0x1C;
    private static final byte FUNC_SET_BODY_TEXT_SIZE = 0x1D;
    private static final byte FUNC_SHOW_TOAST = 0x1E;
    private static final byte FUNC_SHOW = 0x1F;
    private static final byte FUNC_ADD_WIDGET = 0x20;
    /**
     * The header and data commands carry an image in two steps; updateImage sends them only when
     * the remote side asks for an image id.
     */
    private static final byte FUNC_SEND_BITMAP_HEADER = 0x24;
    private static final byte FUNC_SEND_BITMAP_DATA = 0x25;
    private static final byte FUNC_SET_WIDGET_GAP = 0x26;
    private static final byte FUNC_REMOVE_WIDGET = 0x27;
    private static final byte FUNC_SET_ANIMATION = 0x28;
    private static final byte FUNC_SET_STATE_LISTENER = 0x29;
    private static final byte FUNC_SET_GESTURE_LISTENER = 0x30;
    private static final byte FUNC_SET_BACK_ENABLED = 0x31;
    private static final byte FUNC_SET_TITLE_BORDER_COLOR = 0x32;
    private static final byte FUNC_SET_TITLE_BORDER_WIDTH = 0x33;
    private static final byte FUNC_SET_TITLE_BORDER_STYLE = 0x34;
    private static final byte FUNC_SET_WIDGET_ALIGN = 0x35;
    private static final byte FUNC_SET_TITLE_BACKGROUND_COLOR = 0x23;
    private static final byte FUNC_SET_TITLE_TRANSPARENCY = 0x21;
    private static final byte FUNC_SET_TITLE_TEXT_SIZE = 0x22;
    private static final byte FUNC_SET_SUBMIT_ENABLED = 0x36;
    private static final byte FUNC_CAPTURE = 0x37;
    private static final byte FUNC_UPDATE = 0x38;
    private static final byte FUNC_SET_DEBUG_COMMAND = 0x39;
    private static final byte FUNC_PLAY_HAPTIC = 0x3A;
    private static final byte FUNC_RESUME = 0x3B;
    private static final byte FUNC_SET_UPDATE_COMPLETE_LISTENER = 0x3C;
    private static final byte FUNC_SET_TITLE_TEXT_SIZE_PERCENT = 0x3D;
    private static final byte FUNC_SET_WIDGET_GAP_PERCENT = 0x3E;
    private static final byte FUNC_SET_TITLE_BORDER_WIDTH_PERCENT = 0x3F;

    /**
     * Function ids of incoming commands. The gesture tap, double tap and flick values are compared
     * with the sub message type, not the function id, so they may share numbers with function ids
     * such as RECV_SUBMIT_BUTTON_LISTENER.
     */
    private static final byte RECV_GESTURE_LISTENER = 0x04;
    private static final byte RECV_GESTURE_TAP_LISTENER = 0x01;
    private static final byte RECV_GESTURE_DOUBLE_TAP_LISTENER = 0x02;
    private static final byte RECV_GESTURE_FLICK_LISTENER = 0;
    private static final byte RECV_UPDATE_COMPLETE_LISTENER = 0x11;
    private static final byte RECV_STATE_LISTENER = 0x03;
    private static final byte RECV_SUBMIT_BUTTON_LISTENER = 0x02;
    private static final byte RECV_TITLE_BUTTON_LISTENER = 0x0A;
    private static final byte RECV_UPDATE_IMAGE = 0x0B;
    private static final byte RECV_CAPTURE = 0x0D;
    private static final byte RECV_DEBUG_MESSAGE = 0x0F;
    private static final byte RECV_SCREEN_CONFIG_CHANGE = 0x10;
    private static final byte RECV_DEBUG_COMMAND= 0x13;

    /**
     * Title border styles. setTitleBorderStyle accepts 0 up to TITLE_BORDER_MAX exclusive, so 0 to
     * 4 pass and 5 is rejected.
     */
    private static final int TITLE_BORDER_SHADOW = 3;
    private static final int TITLE_BORDER_INTAGLIO = 2;
    private static final int TITLE_BORDER_SQUARE = 1;
    public static final int TITLE_BORDER_NONE = 0;
    public static final int TITLE_BORDER_UNDERLINE = 4;
    public static final int TITLE_BORDER_MAX = 5;

    /**
     * The only two values showToast accepts; it sends the value as a single byte.
     */
    public static final int TOAST_DURATION_SHORT = 0;
    public static final int TOAST_DURATION_LONG = 1;

    private static final String TAG = ScupDialog.class.getSimpleName();

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Registry of live dialogs, shared by all instances. It is created on first construction and
     * changed by addDialog, onCreateFailed and onDestroy. An empty list is what triggers the
     * delayed disconnect.
     */
    private static ArrayList<ScupDialog> mDialogArray;
    /**
     * One communicator for all dialogs. It is created by the first construction, and it is
     * disconnected and set to null once the last dialog is gone and the count has dropped to zero.
     */
    private static ScupCommunicator mCom = null;
    /**
     * Raised once per construction and lowered by onCreateFailed and onDestroy; the delayed
     * disconnect only runs when it is zero or below.
     */
    private static int mComRefCount = 0;
    /** Dialogs built while the first one waits for the binding; its onBind adds them too. */
    private static final ArrayList<ScupDialog> sUnboundDialogs = new ArrayList<ScupDialog>();

    /**
     * Animation values. The low byte selects the kind, and ANIMATION_WITHOUT_BUTTON is a flag
     * above the low byte that setAnimationType allows on top of it.
     */
    private static final int ANIMATION_NONE = 0;
    private static final int ANIMATION_TRANSLATE = 1;
    private static final int ANIMATION_ROTATE_X = 2;
    private static final int ANIMATION_SCALE = 3;
    private static final int ANIMATION_ALPHA = 3;
    private static final int ANIMATION_TRANSLATE_REVERSE = 4;
    private static final int ANIMATION_WITHOUT_BUTTON = 0x100;

    /**
     * Shared across all dialogs and increased by getNewId, so the first dialog gets 100 and the
     * next one 101.
     */
    private static short sDialogIdCount = 100;
    /**
     * Per dialog counter for widget ids, starting at 10001 and increased by getNewWidgetId.
     */
    private short mWidgetIdCount = 10001;
    private short mId = 0x0;
    private int mAnimationType;
    private Bitmap mActionButtonImage;
    private Bitmap mTitleButtonImage;
    private Bitmap mBgImage;
    /**
     * Each listener's hashCode is sent to the remote side when the listener is set. Incoming
     * events must carry that same value to be delivered.
     */
    private ActionButtonClickListener mActionButtonClickListenet = null;
    private TitleButtonClickListener mTitleButtonClickListenet = null;
    private BackPressedListener mBackPressedListener = null;
    private GestureListener mGestureListener = null;
    private UpdateCompleteListener mUpdateCompleteListener = null;

    /**
     * Type codes sent in the bitmap header so the remote side knows how the buffer is encoded.
     */
    private static final int IMAGE_TYPE_RAW_BITMAP = 1;
    private static final int IMAGE_TYPE_PNG = 2;
    private static final int IMAGE_TYPE_SPI = 3;    // internal image format
    /**
     * Holds a bitmap, its encoded bytes and the encoding type until the remote side requests them
     * by id.
     */
    static class BitmapPair {
        private final int mType;
        private final Bitmap mBitmap;
        private final byte[] mBuffer;
        
        BitmapPair(int type, Bitmap bitmap, byte[] buffer) {
            mType = type;
            mBitmap = bitmap;
            mBuffer = buffer;
        }

        Bitmap getBitmap() {
            return mBitmap;
        }
        
        byte[] getBuffer() {
            return mBuffer;
        }
        
        int getType() {
            return mType;
        }
    }
    /**
     * Encoded images keyed by the CRC32 of their encoded bytes. getBitmapId adds entries,
     * updateImage removes an entry once it has sent it, and onDestroy clears all entries.
     */
    private final LongSparseArray<BitmapPair> mBitmapArray = new LongSparseArray<BitmapPair>();

    /**
     * Widgets of this dialog. findWidget uses it to route incoming commands, and onRecovery, the
     * percent updates and radio button deselection walk it.
     */
    private final LinkedList<ScupWidgetBase> mWidgetList = new LinkedList<ScupWidgetBase>();

    private int mBgColor = 0xff000000;

    private String mTitleStr = "";
    private int mTitleColor = 0xffffffff;

    /**
     * Default title size in the dialog's percent unit; setTitleTextSize accepts values above 0 and
     * up to TITLE_TEXT_SIZE_MAX.
     */
    private float mTitleTextSize = 4.63f;
    private boolean mTitleTransparency = false;

    /**
     * Four background colors for the action button. construction fills the first three, and the
     * setter requires exactly four.
     */
    private final int[] mActionButtonBgColor = new int[4];

    private boolean mBackEnabled = true;
    private boolean mIsDestroyed = false;
    private boolean mIsCreated = false;

    private int mTitleBorderColor = 0xff48413c;
    private float mTitleBorderWidth = 0.24f;
    private int mTitleBorderStyle = TITLE_BORDER_UNDERLINE;

    private long mBgImageId = 0;
    /**
     * Ids and bitmaps for the four action button backgrounds, kept so onRecovery can send them
     * again.
     */
    private final long[] mActionButtonBgImageId = new long[4];
    private final Bitmap[] mActionButtonBgImage = new Bitmap[4];
    private long mActionButtonImageId = 0;
    private long mTitleButtonImageId;
    private Bitmap mTitleIconImage;
    private long mTitleIcon = 0;
    /**
     * Vertical gap between widgets in percent, from 0 to 100. For devices below version code 2,
     * percent2Point converts it before sending.
     */
    private float mWidgetGap = 0.0f;

    private int mAlign = WIDGET_ALIGN_NONE;

    public static final float TITLE_TEXT_SIZE_MAX = 12.5F;

    private int mTitleBgColor = 0x00ffffff;
    /**
     * Capture buffer for a 432 x 128 RGB_565 image at two bytes per pixel, which is 110592 bytes.
     * RECV_CAPTURE chunks fill it in order.
     */
    private final ByteBuffer mImageByte = ByteBuffer.allocate(432 * 128 * 2);

    /**
     * @hide internal button state enum value
     * For internal use only
     */
    private static final int BUTTON_STATE_NORMAL = 0x00;
    /**
     * Button states, with BUTTON_STATE_MAX one past the last state.
     */
    private static final int BUTTON_STATE_PUSH = 0x01;
    private static final int BUTTON_STATE_SELECT = 0x02;
    private static final int BUTTON_STATE_DISABLE = 0x03;
    private static final int BUTTON_STATE_MAX = 0x04;
    // end of internal button style enum

    private float mWidth = 0.0f;
    /**
     * Screen size in centimeters and DPI, read once in initialize and overwritten by
     * RECV_SCREEN_CONFIG_CHANGE.
     */
    private float mHeight = 0.0f;
    private float mDensity = 0.0f;
    /**
     * Zero until initialize reads it. Values below 2 choose the older point-based commands and the
     * percent-to-point updates.
     */
    private int mDeviceVersionCode = 0;
    /**
     * Set through setPausing; while it is true, resume() throws.
     */
    private boolean mIsPausing = false; // internal state
    private boolean mSupportPortraitMode = false; // primary mode

    public static final int WIDGET_ALIGN_NONE = 0;
    public static final int WIDGET_ALIGN_VERTICAL_CENTER = 0x01;
    public static final int WIDGET_ALIGN_HORIZONTAL_CENTER = 0x02;

    /**
     * Pixel size of the remote screen; initialize uses 432 and 128 when the device reports empty
     * strings.
     */
    private int mWidthPixel;
    private int mHeightPixel;

    /**
     * The only three values vibrate accepts; each is sent as a single byte.
     */
    public static final int VIBRATION_TYPE_SHORT = 5;
    public static final int VIBRATION_TYPE_MID = 8;
    public static final int VIBRATION_TYPE_LONG = 7;

    /**
     * Only the first dialog's instance of this listener is registered, because the communicator is
     * created once. It therefore serves every dialog through the static list.
     */
    private final ScupCommunicator.OnCommandListener mOnCommand = new ScupCommunicator.OnCommandListener() {

        @Override
        public int onBind() {
            // A dialog built before the service was bound registers itself here once the binding
            // completes, and so do the dialogs built after it while the binding was pending;
            // addDialog ignores a dialog already in the list, so a second bind callback sends no
            // duplicate add.
            addDialog();
            for (ScupDialog dialog : sUnboundDialogs) {
                dialog.addDialog();
            }
            sUnboundDialogs.clear();
            return 0;
        }

        @Override
        public int onCommand(byte[] receivedData, int offset) {
            // Wraps the whole array, so offset is an absolute position in receivedData and each
            // handler moves it past what it reads.
            ByteBuffer dataBuffer = ByteBuffer.wrap(receivedData);
            dataBuffer.order(ByteOrder.LITTLE_ENDIAN); //CUP use little endian encoding.
            // Command header: a 4-byte little-endian instance id, then the class id byte with its
            // top bit cleared, then the function id byte with its two top bits cleared. For
            // example, the bytes 0x64 0x00 0x00 0x00 give instance 100, and a class byte 0x82
            // gives class 2.
            int instanceId = dataBuffer.getInt(offset);
            offset += 4;
            int classId = dataBuffer.get(offset) & 0x7F;
            offset += 1;
            int functionId = dataBuffer.get(offset) & 0x3F;
            offset += 1;

            Log.i(TAG, "Insst = " + instanceId + ", classId = " + classId + ", funcId = " + functionId);
            boolean validId = false;
            for (ScupDialog dialog : mDialogArray) {
                // only the first dialog with a matching id handles the command
                if (dialog.getId() == instanceId) {
                    validId = true;
                    offset = dialog.onCommand(instanceId, classId, functionId, dataBuffer, offset);
                    break ;
                }
            }
            // When no dialog has this id, it may belong to a widget. Every dialog is tried, and
            // each one passes the offset through unchanged unless it or one of its widgets reads
            // the command.
            if(!validId){
                for (ScupDialog dialog : mDialogArray) {
                    offset = dialog.onCommand(instanceId, classId, functionId, dataBuffer, offset);
                }
            }
            return offset;
        }

        @Override
        public int onConnect() {
            return 0;
        }

        @Override
        public int onDisconnect() {
            return 0;
        }

        @Override
        public int onControlCommand(int command, byte[] buffer, int offset) {
            return 0;
        }
    };

    /**
     * Creates an instance of an AppDialog.
     *
     * @param context The AppDialog is constructed with the context(Activity).
     * @throws IllegalStateException If CUP is not initialized by call to {@link Scup#initialize(android.content.Context)}
     * @throws IllegalArgumentException If the context is null
     */
    public ScupDialog(Context context) {
        // Both checks run before any field is set, so a failed construction takes no id and does
        // not change the shared count.
        if (Scup.isInitialized() == false) {
            throw new IllegalStateException("Scup is not initialized");
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not be null.");
        }

        mContext = context;
        mHandler = new Handler();
        mAnimationType = ANIMATION_NONE;
        construction();
    }

    /**
     * Accepts only the animation kinds NONE or ALPHA in the low byte. Higher flag bits are not
     * checked here but are checked later by setAnimationType when onCreate sends the type.
     */
    private ScupDialog(Context context, int type) {
        if (Scup.isInitialized() == false) {
            throw new IllegalStateException("Scup is not initialized");
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not be null.");
        }

        mContext = context;
        mHandler = new Handler();

        if ((type & 0xFF) != ANIMATION_NONE &&
            (type & 0xFF) != ANIMATION_ALPHA) {
            throw new IllegalArgumentException("type is invalid.");
        }

        mAnimationType = type;
        construction();
    }

    /**
     * The portrait flag decides whether addDialog sends the portrait variant of the add command.
     * The animation type stays at its default of zero.
     */
    private ScupDialog(Context context, boolean portrait) {
        if (Scup.isInitialized() == false) {
            throw new IllegalStateException("Scup is not initialized");
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not be null.");
        }

        mContext = context;
        mHandler = new Handler();

        mSupportPortraitMode = portrait;
        construction();
    }

    /**
     * Shared by all constructors. It gives the dialog an id, registers it with the communicator
     * (creating and connecting the communicator on first use) and raises the reference count. A
     * failed connect is only logged, and the dialog is still counted.
     */
    private void construction() {
        if (mDialogArray == null) {
            mDialogArray = new ArrayList<ScupDialog>();
        }

        mId = getNewId();
        Log.i(TAG, "New Dialog (" + mId + ")");

        // The first dialog registers its own listener. If binding is already done it adds itself
        // at once; otherwise its own onBind adds it later.
        if (mCom == null) {
            mCom = ScupCommunicatorFactory.getCommunicator(mContext);
            mCom.setOnCommandListener(mOnCommand);
            if (!mCom.connect("")) {
                try {
                    throw new BindException("cannot bind service.");
                } catch (BindException e) {
                    e.printStackTrace();
                }
            }

            // Adding here sends the add command at once; without a binding, the onBind callback
            // performs the add instead.
            if (mCom.isBinded()) {
                addDialog();
            }
        } else {
            if (mCom.isBinded()) {
                addDialog();
            } else {
                // Queued so the onBind of the first dialog's listener adds this dialog once the
                // binding completes.
                sUnboundDialogs.add(this);
                if (!mCom.connect("")) {
                    try {
                        throw new BindException("cannot bind service.");
                    } catch (BindException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ++mComRefCount;

        // default colors of the action button
        mActionButtonBgColor[0] = 0xff48413c;
        mActionButtonBgColor[1] = 0xff635d59;
        mActionButtonBgColor[2] = 0xffff0000;
    }

    /**
     * Returns a copy so callers cannot change the colors stored for recovery.
     */
    private int[] getActionButtonBackgroundColor() {
        return mActionButtonBgColor.clone();
    }

    /**
     * Encodes the bitmap as PNG at quality 100 and keys it by the CRC32 of those bytes. An
     * identical image therefore gets the same id, and a repeated call replaces the stored entry.
     */
    private long getBitmapId_PNG(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imgData = stream.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(imgData);
        long imageHash = crc.getValue();
        mBitmapArray.put(imageHash, new BitmapPair(IMAGE_TYPE_PNG, bitmap, imgData));
        return imageHash;
    }

    /**
     * Builds an RGB_565 pixel buffer, followed by one alpha byte per pixel if the bitmap has
     * alpha. The key is the CRC32 of the whole buffer.
     */
    private long getBitmapId_RAW(Bitmap bitmap) {
        Bitmap convertedBM = bitmap;
        
        // A copy is made only when the config differs; otherwise the caller's bitmap is read
        // directly.
        if(bitmap.getConfig() != Bitmap.Config.RGB_565) {
            convertedBM = bitmap.copy(Bitmap.Config.RGB_565, bitmap.isMutable());
        }
        
        Bitmap alpha = null;
        if(bitmap.hasAlpha()) {
            alpha = bitmap.extractAlpha();
        }
        
        int bufferSize = convertedBM.getByteCount();
        
        if (alpha != null) {
            bufferSize += alpha.getByteCount();
        }

        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        convertedBM.copyPixelsToBuffer(buffer);

        if (alpha != null) {
            ByteBuffer alphaBuffer = ByteBuffer.allocate(alpha.getByteCount());
            alpha.copyPixelsToBuffer(alphaBuffer);
            int width = alpha.getWidth();
            int height = alpha.getHeight();
            int stride = alpha.getRowBytes();
            // Copies width bytes from each row of the alpha image and skips the row padding. For
            // example, width 10 with rowBytes 12 copies bytes 0 to 9, then 12 to 21, and so on.
            for (int i = 0; i < height; i++) {
                buffer.put(alphaBuffer.array(), i * stride, width);
            }
        }

        CRC32 crc = new CRC32();
        crc.update(buffer.array());
        long imageHash = crc.getValue();
        mBitmapArray.put(imageHash, new BitmapPair(IMAGE_TYPE_RAW_BITMAP, bitmap, buffer.array()));
        return imageHash;
    }

    /**
     * Encodes the bitmap with ScupSpiCodec and keys it by the CRC32 of the result. When encoding
     * fails, it logs, returns 0 and stores nothing, so callers get the same id as for a null
     * bitmap.
     */
    private long getBitmapId_SPI(Bitmap bitmap) {
        ScupSpiCodec spi = new ScupSpiCodec();
        byte[] img_enc = spi.encode(bitmap, 28);
        
        long ret = 0;

        if (img_enc == null) {
            Log.e(TAG, "Fail to convert Bitmap to internal format");
            return 0;
        }

        CRC32 crc = new CRC32();
        crc.update(img_enc);
        ret = crc.getValue();
        mBitmapArray.put(ret, new BitmapPair(IMAGE_TYPE_SPI, bitmap, img_enc));
        return ret;
    }


    /**
     * With true, it returns a new list holding only the dialogs whose onCreate has run. With
     * false, it returns the shared registry itself, so changes made by the caller affect every
     * dialog.
     */
    static ArrayList<ScupDialog> getDialogArray(boolean currentActivity) {
        ArrayList<ScupDialog> array = new ArrayList<ScupDialog>();

        if (currentActivity) {
           for (int i = 0; i < mDialogArray.size(); i++) {
                ScupDialog dialog = mDialogArray.get(i);
                if (dialog.isCreated()) {
                    array.add(dialog);
                }
            }
        } else {
            array = mDialogArray;
        }
        return array;
    }

    private float getScreenDensity() {
        return mDensity;
    }

    /**
     * Reads remote device features through the communicator. Width, height and DPI are read only
     * while still zero, so values set by a screen change are kept.
     */
    private void initialize() {
        ScupCommunicator client = getCommunicator();
        if (client == null) {
            throw new IllegalStateException("not binded");
        }

        // read the features of the remote device
        try {
            if (mDeviceVersionCode == 0) {
                mDeviceVersionCode = Integer.parseInt(client.getRemoteDeviceFeature("VERSIONCODE"));
            }

            if(mWidth == 0.0f ) {
                // Converts points to centimeters at 72 points and 2.54 cm per inch. For example, a
                // WIDTH of 288 gives 2.54 * 288 / 72 = 10.16 cm.
                mWidth = 2.54f * Float.parseFloat(client.getRemoteDeviceFeature("WIDTH"))
                        / 72.0f;
            }

            if(mHeight == 0.0f ) {
                mHeight = 2.54f * Float.parseFloat(client.getRemoteDeviceFeature("HEIGHT"))
                        / 72.0f;
            }

            if(mDensity == 0.0f) {
                mDensity = Float.parseFloat(client.getRemoteDeviceFeature("DPI"));
            }

            // The pixel sizes are read again on every call; an empty string means the feature is
            // not reported, and 432 by 128 is used instead.
            String temp = client.getRemoteDeviceFeature("WIDTHPIXEL");

            if(temp.length() > 0) {
                mWidthPixel = Integer.parseInt(temp);
            }
            else {
                mWidthPixel = 432;
            }

            temp = client.getRemoteDeviceFeature("HEIGHTPIXEL");

            if(temp.length() > 0) {
                mHeightPixel = Integer.parseInt(temp);
            }
            else {
                mHeightPixel = 128;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Older devices take the widget gap in points, so the percent value is converted and sent
        // once the device version is known.
        if (mDeviceVersionCode < 2) {
            updatePercentValue();
        }
    }

    /**
     * Sends mCom directly rather than through getCommunicator, so it skips the created and
     * destroyed checks. The parameter repeats the id in both 16-bit halves: id 100 gives 100 << 16
     * | 100 = 6553700.
     */
    private void requestRecovery() {
        Log.i(TAG, "Dialog recovery is requested");

        if (mCom != null) {
            mCom.packCommand(mId, mId, CLASS_ID, FUNC_TEST_RECOVERY);
            mCom.packIntParam(getId()<<16 | getId(), false);
            mCom.send();
        }
    }

    /**
     * Computing the id also stores the encoded image so the remote side can request it. The
     * command is sent only when the id changes, or always during recovery.
     */
    private void setActionButton(Bitmap bitmap, boolean recover) {
        long bitmapId = getBitmapId(bitmap);
        if (mActionButtonImageId != bitmapId || recover) {
            mActionButtonImage = bitmap;
            mActionButtonImageId = bitmapId;

            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_SUBMIT_BUTTON);
                client.packBitmapParam(bitmapId, bitmap, false);
                client.send();
            }
        }
    }

    private void setActionButtonBackgroundColor(final int[] colors) {
        this.setActionButtonBackgroundColor(colors, false);
    }

    /**
     * Requires exactly four colors. The stored colors are overwritten, and the command sent, only
     * when an entry differs or recover is set.
     */
    private void setActionButtonBackgroundColor(final int[] colors, boolean recover) {
        if (colors == null || (colors != null && colors.length != 4)) {
            throw new IllegalArgumentException("Array size of color must be 4");
        }

        if (mActionButtonBgColor[0] != colors[0] ||
            mActionButtonBgColor[1] != colors[1] ||
            mActionButtonBgColor[2] != colors[2] ||
            mActionButtonBgColor[3] != colors[3] || recover) {
            System.arraycopy(colors, 0, mActionButtonBgColor, 0, 4);

            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_SUBMIT_BUTTON_BACKGROUND_COLOR);
                client.packIntArrayParam(colors, false);
                client.send();
            }
        }
    }

    /**
     * Decodes each resource id with getBitmap, which throws Resources.NotFoundException for an id
     * that cannot be decoded, before any change is made.
     */
    private void setActionButtonBackgroundImage(int[] imageResIds) {
        if (imageResIds == null || (imageResIds != null && imageResIds.length != 4)) {
            throw new IllegalArgumentException("Array size of imageResId must be 4");
        }

        Bitmap[] image = new Bitmap[imageResIds.length];
        for (int i = 0; i < imageResIds.length; i++) {
            image[i] = getBitmap(imageResIds[i]);
        }
        this.setActionButtonBackgroundImage(image);
    }
    
    private void setActionButtonBackgroundImage(final Bitmap[] image) {
        this.setActionButtonBackgroundImage(image, false);
    }

    /**
     * Computes all four ids first and returns early when none changed, unless recovering. A null
     * entry gets id 0 with zero width, height and alpha. The long ids are cast to int; when
     * compared to the stored long, both sides are sign-extended in the same way.
     */
    private void setActionButtonBackgroundImage(final Bitmap[] image, boolean recover) {
        if (image == null || (image != null && image.length != 4)) {
            throw new IllegalArgumentException("Array size of image must be 4");
        }

        boolean quickReturn = true;

        ScupCommunicator client = getCommunicator();
        int[] imageIds = new int[image.length];
        int[] imageWidth = new int[image.length];
        int[] imageHeight = new int[image.length];
        int[] hasAlpha = new int[image.length];
        for (int i = 0; i < image.length; i++) {
            imageIds[i] = (int) getBitmapId(image[i]);
            
            if (image[i] != null) {
                imageWidth[i] = image[i].getWidth();
                imageHeight[i] = image[i].getHeight();
                hasAlpha[i] = image[i].hasAlpha() ? 1 : 0;
            } else {
                hasAlpha[i] = 0;
                imageHeight[i] = 0;
                imageWidth[i] = 0;
            }
            
            if(mActionButtonBgImageId[i] != imageIds[i]) {
                quickReturn = false;
            }
        }

        if (!recover && quickReturn) {
            return;
        }

        for (int j = 0; j < image.length; j++) {
            mActionButtonBgImageId[j] = imageIds[j];
            mActionButtonBgImage[j] = image[j];
        }
        // Right after the copy above, each stored id equals imageIds[j], so on recovery every
        // image is encoded again. This puts its data back into mBitmapArray for the remote side to
        // request.
        if (recover == true) {
            for (int j = 0; j < image.length; j++) {
                if (imageIds[j] == mActionButtonBgImageId[j]) {
                    imageIds[j] = (int) getBitmapId(image[j]);
                    mActionButtonBgImageId[j] = imageIds[j];
                }
            }
        }

        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_SUBMIT_BUTTON_BACKGROUND_IMAGE);
            client.packBitmapArrayParam(imageIds, image, false);
            client.send();
        }
    }

    /**
     * Allows any low-byte kind from 0 to 4, plus the ANIMATION_WITHOUT_BUTTON flag above it. For
     * example, 0x104 passes and 0x200 is rejected because its high part is larger than 0x100.
     */
    private void setAnimationType(int type) {
        if ((type & ~0xFF) > ANIMATION_WITHOUT_BUTTON ||
            (type & 0xFF) < ANIMATION_NONE ||
            (type & 0xFF) > ANIMATION_TRANSLATE_REVERSE) {
            throw new IllegalArgumentException("type is invalid.");
        }

        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_ANIMATION);
            client.packIntParam(type, false);
            client.send();
        }
    }

    /**
     * Sends 1 or 0 as a byte. The percent updates below follow because percent2Point counts
     * whether the back button is shown.
     */
    private void setBackEnabled(boolean backEnabled, boolean recover) {
        if (recover || mBackEnabled != backEnabled) {
            mBackEnabled = backEnabled;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                int enable = backEnabled ? 1 : 0;
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_BACK_ENABLED);
                client.packByteParam((byte)enable, false);
                client.send();
            }

            if (mDeviceVersionCode < 2) {
                // the percent conversion depends on whether the back button is shown
                for (ScupWidgetBase widget : mWidgetList) {
                    widget.updatePercentValue();
                }
                updatePercentValue();
            }
        }
    }

    private void setBackgroundColor(int color, boolean recover) {
        if (recover || mBgColor != color) {
            mBgColor = color;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_BACKGROUND_COLOR);
                client.packIntParam(color, false);
                client.send();
            }
        }
    }

    /**
     * The communicator is checked before the id is computed, so with no communicator the stored
     * image is left unchanged and nothing is encoded.
     */
    private void setBackgroundImage(Bitmap bitmap, boolean recover) {
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            long backgroundId = getBitmapId(bitmap);
            if (recover || mBgImageId != backgroundId) {
                mBgImage = bitmap;
                mBgImageId = backgroundId;
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_BACKGROUND_IMAGE);
                client.packBitmapParam(backgroundId, bitmap, false);
                client.send();
            }
        }
    }

    private void setTitleBackgroundColor(int color, boolean recover) {
        if (mTitleBgColor != color || recover) {
            mTitleBgColor = color;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BACKGROUND_COLOR);
                client.packIntParam(color, false);
                client.send();
            }
        }
    }

    private void setTitleBorderColor(int color, boolean recover) {
        if (recover || mTitleBorderColor != color) {
            mTitleBorderColor = color;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BORDER_COLOR);
                client.packIntParam(color, false);
                client.send();
            }
        }
    }

    /**
     * Range is checked before the change test, so an invalid style throws even during recovery.
     */
    private void setTitleBorderStyle(int style, boolean recover) {
        if (style < TITLE_BORDER_NONE || style >= TITLE_BORDER_MAX) {
            throw new IllegalArgumentException("Not support style type - " + style);
        }

        if (recover || mTitleBorderStyle != style) {
            mTitleBorderStyle = style;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BORDER_STYLE);
                client.packIntParam(style, false);
                client.send();
            }
        }
    }

    /**
     * Accepts 0 to 50 inclusive. Older devices get the point command with the width scaled by the
     * constant factor: the default 0.24 is sent as about 0.304. Newer devices get the percent
     * value unchanged.
     */
    private void setTitleBorderWidth(float width, boolean recover) {
        if (width < 0 || width > 50) {
            throw new IllegalArgumentException("width can not be negative or greater than 50.");
        }

        if (recover || mTitleBorderWidth != width) {
            mTitleBorderWidth = width;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                if (mDeviceVersionCode < 2) {
                    client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BORDER_WIDTH);
                    client.packFloatParam(1.2666197f * mTitleBorderWidth, false); // unit forcly applied to pt
                } else {
                    client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BORDER_WIDTH_PERCENT);
                    client.packFloatParam(mTitleBorderWidth, false);
                }
                client.send();
            }
        }
    }

    /**
     * The id is compared against the last one sent. On a forced resend with an unchanged id, the
     * image is encoded once more before the command goes out.
     */
    private void setTitleButton(Bitmap bitmap, boolean recover) {
        long bitmapId = getBitmapId(bitmap);
        if (mTitleButtonImageId != bitmapId || recover) {
            if (bitmapId == mTitleButtonImageId) {
                bitmapId = getBitmapId(bitmap);
            }

            mTitleButtonImageId = bitmapId;
            mTitleButtonImage = bitmap;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BUTTON);
                client.packBitmapParam(bitmapId, bitmap, false);
                client.send();
            }
        }
    }

    private void setTitleTextColor(int color, boolean recover) {
        if (recover || mTitleColor != color) {
            mTitleColor = color;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_COLOR);
                client.packIntParam(color, false);
                client.send();
            }
        }
    }

    /**
     * Accepts sizes above 0 and up to 12.5. On older devices the default 4.63 is sent as 4.63 *
     * 1.2666197, which is about 5.864.
     */
    private void setTitleTextSize(float size, boolean recover) {
        if (size <= 0 || size > TITLE_TEXT_SIZE_MAX) {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupDialog.TITLE_TEXT_SIZE_MAX value.");
        }

        if (recover || mTitleTextSize != size) {
            mTitleTextSize = size;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                if (mDeviceVersionCode < 2) {
                    client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_TEXT_SIZE);
                    client.packFloatParam(1.2666197f * mTitleTextSize, false); // unit forcly applied to pt
                } else {
                    client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_TEXT_SIZE_PERCENT);
                    client.packFloatParam(mTitleTextSize, false);
                }
                client.send();
            }
        }
    }

    private void setTitleTransparencyEnabled(boolean transparent, boolean recover) {
        if (recover || mTitleTransparency != transparent) {
            mTitleTransparency = transparent;
            int param = transparent ? 1 : 0;
            byte value = (byte)param;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_TRANSPARENCY);
                client.packByteParam(value, false);
                client.send();
            }
        }
    }

    /**
     * Only the four values 0, 1, 2 and 3 (both centers combined) are valid; anything else throws
     * before any state changes.
     */
    private void setWidgetAlignment(int align, boolean recover) {
        if (align != ScupDialog.WIDGET_ALIGN_NONE &&
            align != ScupDialog.WIDGET_ALIGN_HORIZONTAL_CENTER &&
            align != ScupDialog.WIDGET_ALIGN_VERTICAL_CENTER &&
            align != (ScupDialog.WIDGET_ALIGN_VERTICAL_CENTER | ScupDialog.WIDGET_ALIGN_HORIZONTAL_CENTER)) {
            throw new IllegalArgumentException("align is invalid.");
        }

        ScupCommunicator client = getCommunicator();

        if(mAlign != align || recover) {
            mAlign = align;

            if(client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_WIDGET_ALIGN);
                client.packIntParam(align, false);
                client.send();
            }
        }
    }

    /**
     * Serves a remote request for image data. The id is held as unsigned because CRC32 keys range
     * from 0 to 2^32 - 1, while the id arrives as a signed int.
     */
    private void updateImage(long imageId) {
        ScupCommunicator client = getCommunicator();

        if (client != null) {

            // A received int widens to a negative long when its top bit is set. For example, -1
            // becomes 0xFFFFFFFF after this mask, matching the CRC32 key.
            imageId &= 0xFFFFffffL;

            // An id not in the map, such as one already sent and removed, is ignored.
            if(mBitmapArray.indexOfKey(imageId) == -1) {
                return ;
            }

            BitmapPair pair = mBitmapArray.get(imageId);
            if (pair != null) {
                int type = pair.getType();
                Bitmap bitmap = pair.getBitmap();
                byte[] buffer = pair.getBuffer();

                Log.d(TAG, String.format("SSM Send bitmap %8x", imageId));

                // Here, as elsewhere in the class, the flag passed to each pack call is false only
                // on the last parameter of the command. The header carries the id, the type, the
                // width, the height, a row size of width * 2, the buffer length and a trailing
                // zero byte.
                client.packCommand(mId, mId, CLASS_ID, FUNC_SEND_BITMAP_HEADER);
                client.packIntParam((int)imageId, true);
                client.packByteParam((byte)type, true);
                client.packIntParam(bitmap.getWidth(), true);
                client.packIntParam(bitmap.getHeight(), true);
                client.packIntParam(bitmap.getWidth() * 2, true);
                client.packIntParam(buffer.length, true);
                client.packByteParam((byte)0, false);
                client.send();

                // send the data in chunks of at most 32640 bytes
                int remaining = buffer.length;
                while (remaining > 0) {
                    client.packCommand(mId, mId, CLASS_ID, FUNC_SEND_BITMAP_DATA);
                    client.packIntParam((int)imageId, true);
                    // For example, a 70000-byte buffer goes out as chunks of 32640, 32640 and 4720
                    // bytes. Each chunk starts at buffer.length - remaining.
                    int dataLength = remaining > 32640 ? 32640 : remaining;
                    client.packIntParam(dataLength, true);
                    client.packByteArrayParam(buffer, buffer.length - remaining, dataLength);
                    client.send();
                    remaining -= dataLength;

                }

                // Once sent, the entry is dropped; a later request for the same id is ignored
                // until getBitmapId stores the image again.
                mBitmapArray.remove(imageId);
            }
        }
    }

    /**
     * A dialog already in the registry is skipped, so repeated bind callbacks send no second add.
     * If sending fails, onCreateFailed is posted to the handler created in the constructor rather
     * than run inside this call.
     */
    void addDialog() {
        if (mDialogArray.contains(this) == false) {
            Log.i(TAG, "Add dialog (" + mId + ")");
            mDialogArray.add(this);
            if (mSupportPortraitMode) {
                mCom.packCommand(mId, mId, CLASS_ID, FUNC_ADD_DIALOG_WITH_PORTRAIT);
            } else {
                mCom.packCommand(mId, mId, CLASS_ID, FUNC_ADD_DIALOG);
            }
            mCom.packVoidParam();
            if (mCom.send() < 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCreateFailed("FAILED_TO_SEND_THE_COMMANND");
                    }
                });
            }
        }
    }


    /**
     * The widget is added to the list only once, but the add command is sent on every call, which
     * is how widgets are added again in recovery.
     */
    void addWidget(ScupWidgetBase widget) {
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            if(mWidgetList.indexOf(widget) == -1) {
                mWidgetList.add(widget);
            }
            client.packCommand(mId, mId, CLASS_ID, FUNC_ADD_WIDGET);
            client.packIntParam(widget.getClassId(), true);
            client.packShortParam(widget.getId(), false);
            client.send();
        }
    }

    /**
     * Only radio buttons take part: each other radio button in the same group that is checked gets
     * unchecked. The given widget keeps its state.
     */
    void deselectRadioButton(ScupWidgetBase widget) {
        if (widget instanceof ScupRadioButton) {
            ScupRadioButton btn = (ScupRadioButton)widget;
            int groupId = btn.getGroupId();
            for (ScupWidgetBase widgets : mWidgetList) {
                if (widgets instanceof ScupRadioButton && widgets != widget) {
                    ScupRadioButton b = (ScupRadioButton)widgets;
                    if (b.getGroupId() == groupId && b.isChecked()) {
                        b.setUnchecked();
                    }
                }
            }
        }
    }

    /**
     * transform dp coordinates into pixel coordinates
     * @param dp coordinates
     * @return pixel coordinates
     */
    int dp2px(int dp) {
        // Uses the local device's display metrics, not the remote screen's, and truncates. For
        // example, at density 1.5, 3 dp gives 4.5 and returns 4.
        return (int)(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        mContext.getResources().getDisplayMetrics()));
    }

    /**
     * Linear search that returns the first widget with the id, or null.
     */
    ScupWidgetBase findWidget(int widgetId) {
        for (ScupWidgetBase widget : mWidgetList) {
            if (widget.getId() == widgetId) {
                return widget;
            }
        }
        return null;
   }

    /**
     * Finishes the dialog and removes from display and memory.
     */
    public void finish() {
        Log.i(TAG, "Finish dialog (" + mId + ")");

        // The guard makes a second call a no-op. The remove command must go out before onDestroy
        // resets mId to 0, since removeDialog sends mId.
        if (mIsDestroyed == false) {
            removeDialog();
            mIsDestroyed = true;
            onDestroy();
        }
    }

    /**
     * Returns background color of the AppDialog.
     * @return background color of the AppDialog
     * @see ScupDialog#setBackgroundColor(int)
     */
    public int getBackgroundColor() {
        return mBgColor;
    }

    /**
     * Throws Resources.NotFoundException instead of returning null, so callers can use the result
     * directly.
     */
    Bitmap getBitmap(int imgResId) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), imgResId);
        
        if (bitmap == null) {
            throw new Resources.NotFoundException("Can't find Bitmap. imgResId - " + imgResId);
        }

        return bitmap;
    }

    // The CRC32 of the encoded image data is used as the id of a Bitmap.
    long getBitmapId(Bitmap bitmap) {
        // A null bitmap maps to 0 and stores nothing. Otherwise the id comes from the SPI
        // encoding, which returns 0 when encoding fails.
        return bitmap == null ? 0 : getBitmapId_SPI(bitmap);
    }

    /**
     * The gate used by most public operations: it throws before onCreate and after destruction. It
     * can still return null after the communicator has been disconnected, which is why callers
     * check the result.
     */
    ScupCommunicator getCommunicator() {
        if (mIsCreated == false) {
            throw new IllegalStateException("OnCreate is not called");
        }

        if (mIsDestroyed) {
            throw new IllegalStateException("Dialog is already destroyed");
        }

        return mCom;
    }

    /**
     * Returns context of the AppDialog.
     * @return context of the AppDialog.
     */
    public Context getContext() {
        return mContext;
    }

    int getDeviceVersionCode() {
        return mDeviceVersionCode;
    }

    /**
     * Returns id of the AppDialog. The id is not globally unique. 
     * @return id of the AppDialog
     */
    public short getId() {
        return mId;
    }

    /**
     * Post-increments the shared counter; a short wraps from 32767 to -32768.
     */
    short getNewId() {
        return sDialogIdCount++;
    }

    /**
     * Post-increments this dialog's counter, so widget ids are unique only within one dialog.
     */
    short getNewWidgetId() {
        return mWidgetIdCount++;
    }

    /**
     * Returns AppDialog's height in centimeters.
     */
    public float getScreenHeight() {
        return mHeight;
    }


    public int getScreenHeightPixel() {
        return mHeightPixel;
    }

    /**
     * Returns AppDialog's width in centimeters.
     */
    public float getScreenWidth() {
        return mWidth;
    }


    public int getScreenWidthPixel() {
        return mWidthPixel;
    }

    String getString(int strId) {
        return mContext.getResources().getString(strId);
    }

    /**
     * Returns title of the AppDialog.
     * @return title of the AppDialog
     * @see ScupDialog#setTitle(java.lang.String)
     */
    public String getTitle() {
        return mTitleStr;
    }

    public int getTitleBackgroundColor() {
        return mTitleBgColor;
    }

    public int getTitleBorderColor() {
        return mTitleBorderColor;
    }

    public int getTitleBorderStyle() {
        return mTitleBorderStyle;
    }

    public float getTitleBorderWidth() {
        return mTitleBorderWidth;
    }

    /**
     * Returns color of title text of the AppDialog. 
     * @return Color of title text of the AppDialog
     */
    public int getTitleTextColor() {
        return mTitleColor;
    }

    public float getTitleTextSize() {
        return mTitleTextSize;
    }

    /**
     * Returns alignment of top-level widgets.
     * @return alignment of top-level widgets
     */
    public int getWidgetAlignment() {
        return mAlign;
    }

    /**
     * Returns vertical distance between adjacent widgets.
     * @return vertical distance between adjacent widgets
     * @see ScupDialog#setWidgetGap(float)
     */
    public float getWidgetGap() {
        return mWidgetGap;
    }

    /**
     * Check if this AppDialog's back button is enabled or not.
     * @return whether back button is enabled or not
     * @see ScupDialog#setBackEnabled(boolean)
     */
    public boolean isBackEnabled() {
        return mBackEnabled;
    }

    boolean isCreated() {
        return mIsCreated;
    }

    boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Check if translucency of the AppDialog's title is enabled.
     */
    public boolean isTitleTransparencyEnabled() {
        return mTitleTransparency;
    }

    /**
     * Returns the offset after what it read. A command for another instance or class is passed to
     * the widget with that instance id, or left unread with the offset unchanged.
     */
    int onCommand(int instanceId, int classId, int functionId, ByteBuffer data, int offset) {
        if (instanceId != getId() || classId != CLASS_ID) {
            ScupWidgetBase widget = findWidget(instanceId);
            if (widget != null) {
                return widget.onCommand(instanceId, classId, functionId, data, offset);
            }
            return offset;
        }

        switch (functionId) {
            case RECV_UPDATE_COMPLETE_LISTENER:
            {
                if (mUpdateCompleteListener == null) {
                    Log.e(TAG, "Invalid command. Dialog state listener is not set.");
                    return offset;
                }
                
                // Every listener event has the same prefix: a type byte and an int with the
                // listener id, then a type byte and a sub message byte. A wrong type byte is
                // logged and the offset moves one byte past it.
                byte type = ScupCommunicator.DATA_TYPE_INT;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }
                
                offset += 1;
                int value = ScupCommunicator.unpackIntParam(data, offset);
                offset += 4;
                
                type = ScupCommunicator.DATA_TYPE_BYTE;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }
                
                offset += 1;
                byte subMessageType = ScupCommunicator.unpackByteParam(data, offset);
                offset++;
                
                // Delivered only when the id matches the current listener's hashCode and the sub
                // type is 0. An event sent for a listener that has since been replaced is
                // therefore logged and dropped.
                if(mUpdateCompleteListener.hashCode()== value && subMessageType == 0) {
                    type = ScupCommunicator.DATA_TYPE_STRING;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    String reason = ScupCommunicator.unpackStringParam(data, offset);
                    // Skips a 2-byte length field plus two bytes per character, matching how the
                    // string was read.
                    offset += 2 + (reason.length() * 2); // 2 for string length of type
                    
                    mUpdateCompleteListener.onUpdateComplete(this, reason);
                } else {
                    Log.i(TAG, "ScupDialog : Update Complete Listener : Id isn't equal. " + mUpdateCompleteListener.hashCode() +"/" + value);
                }
                break ;
            }

            case RECV_STATE_LISTENER:
            {
                byte type = ScupCommunicator.DATA_TYPE_INT;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }
                offset += 1;
                int value = ScupCommunicator.unpackIntParam(data, offset);
                offset += 4;

                type = ScupCommunicator.DATA_TYPE_BYTE;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }    
                offset += 1;
                byte subMessageType = ScupCommunicator.unpackByteParam(data, offset);
                offset++;

                // without a back listener the dialog is simply finished
                if (mBackPressedListener == null) {
                    finish();
                    break ;
                }
                
                if(mBackPressedListener.hashCode() == value && subMessageType == 0) {
                    mBackPressedListener.onBackPressed(this);
                } else {
                    Log.i(TAG, "ScupDialog : State Back Listener : Id isn't equal. " + mBackPressedListener.hashCode() +"/" + value);
                }
                break ;
            }

            case RECV_TITLE_BUTTON_LISTENER:
            {
                if (mTitleButtonClickListenet == null) {
                    Log.e(TAG, "Invalid command. Dialog button listener is not set.");
                    return offset;
                }

                byte type = ScupCommunicator.DATA_TYPE_INT;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }

                offset += 1;
                int value = ScupCommunicator.unpackIntParam(data, offset);
                offset += 4;

                type = ScupCommunicator.DATA_TYPE_BYTE;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }

                offset += 1;
                byte subMessageType = ScupCommunicator.unpackByteParam(data, offset);
                offset++;

                if(mTitleButtonClickListenet.hashCode() == value && subMessageType == 0) {
                    mTitleButtonClickListenet.onClick(this);
                } else {
                    Log.i(TAG, "ScupDialog : Button Click Listener : Id isn't equal. " + mTitleButtonClickListenet.hashCode() +"/" + value);
                }
                break;
            }
            case RECV_SUBMIT_BUTTON_LISTENER:
            {
                if (mActionButtonClickListenet == null) {
                    Log.e(TAG, "Invalid command. Dialog button listener is not set.");
                    return offset;
                }

                byte type = ScupCommunicator.DATA_TYPE_INT;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }

                offset += 1;
                int value = ScupCommunicator.unpackIntParam(data, offset);
                offset += 4;

                type = ScupCommunicator.DATA_TYPE_BYTE;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }

                offset += 1;
                byte subMessageType = ScupCommunicator.unpackByteParam(data, offset);
                offset++;

                if(mActionButtonClickListenet.hashCode()== value && subMessageType == 0) {
                    mActionButtonClickListenet.onClick(this);
                } else {
                    Log.i(TAG, "ScupDialog : Button Click Listener : Id isn't equal. " + mActionButtonClickListenet.hashCode() +"/" + value);
                }
                break;
            }

            case RECV_GESTURE_LISTENER:
            {
                if (mGestureListener == null) {
                    Log.e(TAG, "Invalid command. Dialog state listener is not set.");
                    return offset;
                }

                byte type = ScupCommunicator.DATA_TYPE_INT;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }

                offset += 1;
                int value = ScupCommunicator.unpackIntParam(data, offset);
                offset += 4;

                type = ScupCommunicator.DATA_TYPE_BYTE;
                if (ScupCommunicator.unpackDataType(data, offset) != type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }

                offset += 1;
                byte subMessageType = ScupCommunicator.unpackByteParam(data, offset);
                offset++;

                // Each sub type reads its own payload: the flick has two ints, and the tap and
                // double tap have two floats. A sub type that matches none of these leaves its
                // payload unread.
                if(mGestureListener.hashCode() == value && subMessageType == RECV_GESTURE_FLICK_LISTENER) {
                    // flick values are read but not delivered
                    type = ScupCommunicator.DATA_TYPE_INT;

                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    ScupCommunicator.unpackIntParam(data, offset);
                    offset += 4;

                    type = ScupCommunicator.DATA_TYPE_INT;

                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    ScupCommunicator.unpackIntParam(data, offset);
                    offset += 4;
                }
                else if(mGestureListener.hashCode()== value && subMessageType == RECV_GESTURE_TAP_LISTENER) {
                    type = ScupCommunicator.DATA_TYPE_FLOAT;

                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    final float xValue = ScupCommunicator.unpackFloatParam(data, offset);
                    offset += 4;

                    type = ScupCommunicator.DATA_TYPE_FLOAT;

                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    final float yValue = ScupCommunicator.unpackFloatParam(data, offset);
                    offset += 4;
                    
                    mGestureListener.onSingleTap(this, xValue, yValue);
                }
                else if(mGestureListener.hashCode()== value && subMessageType == RECV_GESTURE_DOUBLE_TAP_LISTENER) {
                    type = ScupCommunicator.DATA_TYPE_FLOAT;

                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    final float xValue = ScupCommunicator.unpackFloatParam(data, offset);
                    offset += 4;

                    type = ScupCommunicator.DATA_TYPE_FLOAT;

                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    final float yValue = ScupCommunicator.unpackFloatParam(data, offset);
                    offset += 4;

                    mGestureListener.onDoubleTap(this, xValue, yValue);
                }
                else {
                    Log.i(TAG, "ScupDialog : Gesture Listener : Id isn't equal. " + mGestureListener.hashCode() + "/" + value);
                }
                break ;
            }

            // The int is widened in updateImage and masked there, so a negative value still finds
            // its unsigned CRC32 key.
            case RECV_UPDATE_IMAGE: { // the remote side requests the data of an image
                byte type = ScupCommunicator.DATA_TYPE_INT;
                if (ScupCommunicator.unpackDataType( data, offset ) !=  type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }
                offset += 1;
                int bitmapId = ScupCommunicator.unpackIntParam( data, offset);
                offset += 4;
                updateImage(bitmapId);
                break ;
            }

            // Each chunk carries the bytes still to come after it, then its own size. The chunk is
            // accepted only if the buffer's free space equals remaining + size. For example, on a
            // fresh 110592-byte buffer, a 40000-byte first chunk must say 70592 remain.
            case RECV_CAPTURE: { // chunk of a captured screen image
                byte type = ScupCommunicator.DATA_TYPE_INT;
                if (ScupCommunicator.unpackDataType( data, offset ) !=  type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }

                offset += 1;
                int remaining = ScupCommunicator.unpackIntParam(data, offset);
                offset += 4;

                type = ScupCommunicator.DATA_TYPE_INT;
                if (ScupCommunicator.unpackDataType( data, offset ) !=  type) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    return ++offset;
                }

                offset += 1;
                int size = ScupCommunicator.unpackIntParam(data, offset);
                offset += 4;

                // Counts that are negative, or that run past the received data, are logged and
                // discard any partial capture.
                if (remaining < 0 || size < 0 || offset > data.limit() || size > data.limit() - offset) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                    ((Buffer) mImageByte).rewind();
                    break;
                }

                // On a mismatch the partial capture is thrown away; the next accepted chunk must
                // then be a first chunk covering the whole buffer.
                if (mImageByte.remaining() != remaining + size) {
                    ((Buffer) mImageByte).rewind();
                    break;
                }

                mImageByte.put(data.array(), offset, size);

                // After the last chunk the buffer is flipped for reading, turned into a bitmap and
                // rewound for the next capture. The listener is cleared, so each requestCapture
                // delivers once.
                if (remaining == 0) {
                    ((Buffer) mImageByte).flip();
                    Bitmap bitmap = Bitmap.createBitmap(432, 128, Bitmap.Config.RGB_565);
                    bitmap.copyPixelsFromBuffer(mImageByte);
                    ((Buffer) mImageByte).rewind();

                    if (mCaptureListener != null) {
                        mCaptureListener.onCapture(this, bitmap);
                        mCaptureListener = null;
                    }
                }

                offset += size;
                break;
            }

            // Writes a log line from the remote side. Level 0 maps to error, 1 to warning, and 2
            // or any other value to debug. An exception while reading is logged and the offset is
            // kept as far as it got.
            case RECV_DEBUG_MESSAGE: { // log message sent by the remote side
                try {
                    byte type = ScupCommunicator.DATA_TYPE_BYTE;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }
                    offset += 1;
                    byte logType = ScupCommunicator.unpackByteParam(data, offset);
                    offset += 1;

                    type = ScupCommunicator.DATA_TYPE_STRING;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }
                    offset += 1;
                    final String tag = ScupCommunicator.unpackStringParam(data, offset);
                    offset += 2 + (tag.length() * 2);

                    type = ScupCommunicator.DATA_TYPE_STRING;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }
                    offset += 1;
                    final String msg = ScupCommunicator.unpackStringParam(data, offset);
                    offset += 2 + (msg.length() * 2);

                    switch (logType) {
                        case 0: Log.e(tag, msg); break;
                        case 1: Log.w(tag, msg); break;
                        case 2:
                        default: Log.d(tag, msg); break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error while printing received log");
                    e.printStackTrace();
                }
                break;
            }

            // Overwrites the screen size fields in the order width, height, DPI, pixel width and
            // pixel height. A type mismatch returns early and leaves the later fields unchanged.
            case RECV_SCREEN_CONFIG_CHANGE: { // sent whenever the screen configuration changes
                try {
                    byte type = ScupCommunicator.DATA_TYPE_FLOAT;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }
                    offset += 1;
                    mWidth = ScupCommunicator.unpackFloatParam(data, offset);
                    offset += 4;

                    type = ScupCommunicator.DATA_TYPE_FLOAT;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    mHeight = ScupCommunicator.unpackFloatParam(data, offset);
                    offset += 4;

                    type = ScupCommunicator.DATA_TYPE_FLOAT;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    mDensity = ScupCommunicator.unpackFloatParam(data, offset);
                    offset += 4;

                    type = ScupCommunicator.DATA_TYPE_INT;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    mWidthPixel = ScupCommunicator.unpackIntParam(data, offset);
                    offset += 4;

                    type = ScupCommunicator.DATA_TYPE_INT;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }

                    offset += 1;
                    mHeightPixel = ScupCommunicator.unpackIntParam(data, offset);
                    offset += 4;
                } catch (Exception e) {
                    Log.d(TAG, "Error while printing received log");
                    e.printStackTrace();
                }

                // The callback is only made after onCreate, but the fields are updated either way.
                if (mIsCreated) {
                    onScreenChanged(mWidth, mHeight, mWidthPixel, mHeightPixel);
                }
                break;
            }

            case RECV_DEBUG_COMMAND: {
                try {
                    byte type = ScupCommunicator.DATA_TYPE_BYTE;
                    if (ScupCommunicator.unpackDataType(data, offset) != type) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        return ++offset;
                    }
                    offset += 1;
                    byte commandId = ScupCommunicator.unpackByteParam(data, offset);
                    offset += 1;
                    // Only command 0 is known: it reads one byte telling whether the back button
                    // sits on the left and logs it. Other command ids are ignored after the id
                    // byte.
                    switch(commandId) {
                        case 0:
                            type = ScupCommunicator.DATA_TYPE_BYTE;
                            if (ScupCommunicator.unpackDataType(data, offset) != type) {
                                Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                                return ++offset;
                            }
                            offset += 1;
                            boolean backLeft = ScupCommunicator.unpackByteParam(data, offset) == 0 ? false : true;
                            offset += 1;
                            if (backLeft) {
                                Log.d(TAG, "Debug Command : Back button oosition is LEFT");
                            } else {
                                Log.d(TAG, "Debug Command : Back button oosition is RIGHT");
                            }
                            break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error while printing received log");
                    e.printStackTrace();
                }
                break;
            }

            default:
                break;
        }
        return offset;
    }

    /**
     * Called when the dialog is created on the remote display.
     */
    protected void onCreate() {
        // mIsCreated must be set before initialize, because initialize and setAnimationType go
        // through getCommunicator, which throws until it is true.
        Log.i(TAG, "Dialog is created (" + mId + ")");
        mIsCreated = true;
        initialize();
        setAnimationType(mAnimationType);
    }

    /**
     * Undoes the registration only if the dialog was registered. The disconnect is queued on a
     * Handler so it runs later and checks the count then. mId becomes 0 in every case.
     */
    protected void onCreateFailed(String errorMessage) {
        Log.i(TAG, "Dialog is not created (" + mId + ") : cause : " + errorMessage);

        if (mDialogArray.contains(this)) {
            mDialogArray.remove(this);
            --mComRefCount;

            if (mDialogArray.size() == 0) {
                final Handler disconnectHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.i(TAG, "Disconnect communicator");

                        if (mComRefCount <= 0) {
                            Log.i(TAG, "Really dsconnect");
                            if (mCom != null) {
                                mCom.disconnect();
                                mCom = null;
                            }
                        }
                        super.handleMessage(msg);
                    }
                };
                disconnectHandler.sendEmptyMessage(0);
            }
        }

        mId = 0;
    }

    /**
     * Called when the AppDialog is destroyed.
     */
    protected void onDestroy() {
        Log.i(TAG, "Dialog is destroyed (" + mId + ")");
        // Widgets are detached before the list is cleared so none keeps a reference to this
        // dialog.
        for (int i = 0; i < mWidgetList.size(); i++) {
            mWidgetList.get(i).detachFromDialog();
        }
        mWidgetList.clear();
        mBitmapArray.clear(); // clean-up
        mDialogArray.remove(this);
        // Every construction raised the reference count, so every destroyed dialog lowers it.
        --mComRefCount;

        // disconnect once the last dialog is gone
        if (mDialogArray.size() == 0) {
            final Handler disconnectHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.i(TAG, "Disconnect communicator");

                    // A dialog built since then has raised the count again and keeps the
                    // communicator connected.
                    if (mComRefCount <= 0) {
                        Log.i(TAG, "Really dsconnect");
                        if (mCom != null) {
                            mCom.disconnect();
                            mCom = null;
                        }
                    }
                    super.handleMessage(msg);
                }
            };
            disconnectHandler.sendEmptyMessage(0);
        }

        mIsDestroyed = true;
        mId = 0;
    }

    /**
     * Override this method to execute codes when the AppDialog is paused
     */
    protected void onPause() {
        Log.i(TAG, "Dialog is paused (" + mId + ")");
    }

    /**
     * Does nothing unless created. It sends every stored value again with recover set, so the
     * change checks do not skip any. Then it resets the listeners, recovers each widget and
     * finally sends the recovery complete command.
     */
    void onRecovery() {
        if (mIsCreated) {
            setTitleTransparencyEnabled(mTitleTransparency, true);
            setTitleTextSize(mTitleTextSize, true);
            setBackgroundColor(mBgColor, true);
            setBackgroundImage(mBgImage, true);
            setTitle(mTitleStr, mTitleIconImage);
            setTitleTextColor(mTitleColor, true);
            setTitleButton(mTitleButtonImage, true);
            setWidgetGap(mWidgetGap, true);
            setActionButton(mActionButtonImage, true);
            // Passing the stored array itself is fine here: the comparison is skipped because
            // recover is set, and copying the array onto itself changes nothing.
            setActionButtonBackgroundColor(mActionButtonBgColor, true);
            setActionButtonBackgroundImage(mActionButtonBgImage, true);
            this.setActionButtonClickListener(mActionButtonClickListenet);
            this.setTitleButtonClickListener(mTitleButtonClickListenet);
            this.setBackPressedListener(mBackPressedListener);
            this.setGestureListener(mGestureListener);
            this.setUpdateCompleteListener(mUpdateCompleteListener);
            this.setBackEnabled(mBackEnabled, true);
            setTitleBorderColor(mTitleBorderColor, true);
            setTitleBorderWidth(mTitleBorderWidth, true);
            setTitleBorderStyle(mTitleBorderStyle, true);
            setWidgetAlignment(mAlign, true);
            setTitleBackgroundColor(mTitleBgColor, true);
            for (ScupWidgetBase widget : mWidgetList) {
                widget.onRecovery();
            }

            Log.i(TAG, "Dialog recovery is completed");
            mCom.packCommand(mId, mId, CLASS_ID, FUNC_RECOVERY_COMPLETE);
            mCom.send();
        }
    }

    /**
     * Override this method to execute codes when the AppDialog is resumed
     */
    protected void onResume() {
        Log.i(TAG, "Dialog is resumed (" + mId + ")");
    }

    /**
     * Called when the screen configuration of the remote display changes.
     * @param width
     * @param height
     * @param widthPixel
     * @param heightPixel
     */
    protected void onScreenChanged(float width, float height, int widthPixel, int heightPixel) {
    }

    /**
     * float coordinate transformation, depending on the number of shown buttons.
     * @param value percent value
     * @return translated coordinate
     */
    float percent2Point(float value) {
        // Counts the bottom elements shown, from 0 to 2, and scales the value by the factor for
        // that count. For example, a gap of 10 with only the back button shown has count 1 and
        // becomes 10 * 1.0584484 = 10.584484.
        int elementNumber = 0;
        if (mBackEnabled) {
            elementNumber++;
        }
        if (mActionButtonClickListenet != null) {
            elementNumber++;
        }

        switch (elementNumber) {
            case 0:
                value = value * 1.2402318f;
                break;
            case 2:
                value = value * 0.876665f;
                break;
            default:
                value = value * 1.0584484f;
                break;
        }
        return value;
    }

    /**
     * Uses mCom directly, so it runs even before onCreate; it is a no-op once the communicator is
     * gone.
     */
    void removeDialog() {
        Log.i(TAG, "Remove dialog (" + mId + ")");
        if (mCom != null) {
            mCom.packCommand(mId, mId, CLASS_ID, FUNC_REMOVE_DIALOG);
            mCom.packVoidParam();
            mCom.send();
        }
    }

    /**
     * The widget leaves the local list before getCommunicator is checked, so on a dialog that is
     * not created the list changes and then the call throws.
     */
    void removeWidget(ScupWidgetBase widget) {
        mWidgetList.remove(widget);
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_REMOVE_WIDGET);
            client.packShortParam(widget.getId(), false);
            client.send();
        }
    }

    public interface CaptureListener {
        void onCapture(ScupDialog dialog, Bitmap bitmap);
    }
    private CaptureListener mCaptureListener;

    /**
     * Only one capture is pending at a time; a new request replaces the listener of an earlier one
     * that has not finished.
     */
    public void requestCapture (CaptureListener listener) {
        Log.i(TAG, "Capture dialog is requested");

        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null.");
        }

        mCaptureListener = listener;
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_CAPTURE);
            client.packVoidParam();
            client.send();
        }
    }

    public void resume() {
        // Only the most recently registered dialog may resume. On an empty registry, get(-1)
        // throws IndexOutOfBoundsException.
        if (mDialogArray.get(mDialogArray.size() - 1) != this) {
            throw new IllegalArgumentException("Only top level dialog can be resumed.");
        }

        if (mIsPausing) {
            throw new IllegalStateException("Can not call the resume() method in onPause().");
        }

        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_RESUME);
            client.packVoidParam();
            client.send();
        }
    }

    public void setActionButton(int imageResId) {
        setActionButton(getBitmap(imageResId));
    }

    public void setActionButton(final Bitmap image) {
        this.setActionButton(image, false);
    }

    /**
     * Sends the listener's hashCode, or 0 for none, so later events can be matched. The percent
     * updates follow because the action button counts in percent2Point.
     */
    public void setActionButtonClickListener(ActionButtonClickListener listener) {
        mActionButtonClickListenet = listener;
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_SUBMIT_BUTTON_LISTENER);
            if (mActionButtonClickListenet != null) {
                client.packIntParam(mActionButtonClickListenet.hashCode(), false);
            } else {
                client.packIntParam(0, false);
            }

            client.send();

            if (mDeviceVersionCode < 2) {
                for (ScupWidgetBase widget : mWidgetList) {
                    widget.updatePercentValue();
                }
                updatePercentValue();
            }
        }
    }

    public void setBackEnabled(boolean enabled) {
        this.setBackEnabled(enabled, false);
    }

    /**
     * With no listener set, a back event from the remote side finishes the dialog.
     */
    public void setBackPressedListener(BackPressedListener listener) {
        mBackPressedListener = listener;
        ScupCommunicator client = getCommunicator();

        if(client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_STATE_LISTENER);
            if (mBackPressedListener != null) {
                client.packIntParam(mBackPressedListener.hashCode(), false);
            } else {
                client.packIntParam(0, false);
            }
            client.send();
        }
    }

    public void setBackgroundColor(int color) {
        setBackgroundColor(color, false);
    }

    public void setBackgroundImage(int imageResId) {
        setBackgroundImage(getBitmap(imageResId));
    }

    public void setBackgroundImage(Bitmap backgroundImage) {
        setBackgroundImage(backgroundImage, false);
    }

    /**
     * A null command throws NullPointerException from equals. One fixed command value also
     * requests recovery before the command itself is sent.
     */
    public void setDebugCommand(String command, int value) {
        if (command.equals("7bcc81c0-8e43-11e3-baa8-0800200c9a66")) {
            requestRecovery();
        }
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_DEBUG_COMMAND);
            client.packStringParam(command, true);
            client.packIntParam(value, false);
            client.send();
        }
    }

    public void setGestureListener(GestureListener listener) {
        mGestureListener = listener;
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_GESTURE_LISTENER);
            if (mGestureListener != null) {
                client.packIntParam(mGestureListener.hashCode(), false);
            } else {
                client.packIntParam(0, false);
            }
            client.send();
        }
    }

    void setPausing(boolean pausing) {
        mIsPausing = pausing;
    }

    public void setTitle(int titleStrId) {
        setTitle(getString(titleStrId));
    }

    /**
     * Compares with null handling and sends only on a change. A null title is stored as null but
     * sent as an empty string, and since the initial title is "", setTitle("") sends nothing.
     */
    public void setTitle(String title) {        
        if ((mTitleStr == null && title != null) || 
            (mTitleStr != null && title == null) ||
            (mTitleStr != null && title != null && mTitleStr.compareTo(title) != 0)) {
            mTitleStr = title;
            if (title == null) {
                title = "";
            }
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_1);
                client.packStringParam(title, false);
                client.send();
            }
        }
    }

    public void setTitle(String title, int imageResId) {
        setTitle(title, getBitmap(imageResId));
    }

    /**
     * Unlike setTitle(String), this one has no change check: it always sends. The title is stored
     * before getCommunicator is called, so it changes even when that call throws.
     */
    public void setTitle(String title, Bitmap image) {
        mTitleStr = title;

        ScupCommunicator client = getCommunicator();
        if (client != null) {
            long imageId = getBitmapId(image);
            mTitleIcon = imageId;
            mTitleIconImage = image;
            if(title == null) {
                title = "";
            }
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_2);
            client.packStringParam(title, true);
            client.packBitmapParam(imageId, image, false);
            client.send();
        }
    }

    public void setTitleBackgroundColor(int color) {
        setTitleBackgroundColor(color, false);
    }

    public void setTitleBorderColor(int color) {
        setTitleBorderColor(color, false);
    }

    public void setTitleBorderStyle(int style) {
        setTitleBorderStyle(style, false);
    }

    public void setTitleBorderWidth(float width) {
        setTitleBorderWidth(width, false);
    }

    public void setTitleButton(int imageResId) {
        setTitleButton(getBitmap(imageResId));
    }

    public void setTitleButton(Bitmap image) {
        setTitleButton(image, false);
    }

    public void setTitleButtonClickListener(TitleButtonClickListener listener) {
        mTitleButtonClickListenet = listener;
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BUTTON_LISTENER);
            if (mTitleButtonClickListenet != null) {
                client.packIntParam(mTitleButtonClickListenet.hashCode(), false);
            } else {
                client.packIntParam(0, false);
            }
            client.send();
        }
    }

    public void setTitleTextColor(int color) {
        setTitleTextColor(color, false);
    }

    public void setTitleTextSize(float size) {
        setTitleTextSize(size, false);
    }

    public void setTitleTransparencyEnabled(boolean enabled) {
        setTitleTransparencyEnabled(enabled, false);
    }

    /**
     * Sends the listener's hashCode, or 0 for none; update events carrying another id are logged
     * and dropped.
     */
    public void setUpdateCompleteListener(UpdateCompleteListener listener) {
        mUpdateCompleteListener = listener;
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_UPDATE_COMPLETE_LISTENER);
            if (mUpdateCompleteListener != null) {
                client.packIntParam(mUpdateCompleteListener.hashCode(), false);
            } else {
                client.packIntParam(0, false);
            }
            client.send();
        }
    }

    public void setWidgetAlignment(int align) {
        setWidgetAlignment(align, false);
    }

    public void setWidgetGap(float widgetGap) {
        setWidgetGap(widgetGap, false);
    }

    /**
     * Accepts 0 to 100 inclusive. Older devices get the value converted by percent2Point into
     * points, and newer ones get the percent command.
     */
    void setWidgetGap(float widgetGap, boolean recover) {
        if (widgetGap < 0) {
            throw new IllegalArgumentException("gap can not be negative.");
        }

        if (widgetGap > 100) {
            throw new IllegalArgumentException("gap can not be over 100%");
        }

        if (mWidgetGap != widgetGap || recover) {
            mWidgetGap = widgetGap;
            ScupCommunicator client = getCommunicator();
            if (client != null) {
                if (mDeviceVersionCode < 2) {
                    client.packCommand(mId, mId, CLASS_ID, FUNC_SET_WIDGET_GAP);
                    client.packFloatParam(percent2Point(mWidgetGap), false); // unit forcly applied to pt
                } else {
                    client.packCommand(mId, mId, CLASS_ID, FUNC_SET_WIDGET_GAP_PERCENT);
                    client.packFloatParam(mWidgetGap, false);
                }
                client.send();
            }
        }
    }

    /**
     * Both arguments are validated before the communicator is requested, so an invalid call throws
     * even on a dialog that is not created.
     */
    public void showToast(String message, int duration) {
        if (duration != TOAST_DURATION_LONG && duration != TOAST_DURATION_SHORT) {
            throw new IllegalArgumentException("duration is not either TOAST_DURATION_LONG or TOAST_DURATION_SHOW");
        }

        if (message == null) {
            throw new IllegalArgumentException("Toast message can not be null");
        }

        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SHOW_TOAST);
            client.packStringParam(message, true);
            client.packByteParam((byte)duration, false);
            client.send();
        }
    }

    public void update() {
        update("Unknown");
    }

    /**
     * The cause string is sent as is; the remote side may answer with an update complete event.
     */
    public void update(String cause) {
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_UPDATE);
            client.packStringParam(cause, false);
            client.send();
        }
    }

    /**
     * Always uses the point-based gap command with the converted value. Callers only use it for
     * devices below version code 2, after a change that alters percent2Point's count.
     */
    void updatePercentValue() {
        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_SET_WIDGET_GAP);
            client.packFloatParam(percent2Point(mWidgetGap), false);
            client.send();
        }
        return;
    }

    // SEE ALSO : VIBRATION_TYPE_SHORT, VIBRATION_TYPE_MID, VIBRATION_TYPE_LONG
    public void vibrate(int vibrationType) {
        Log.i(TAG, "Play haptic vibration is requested");
        
        // Only VIBRATION_TYPE_SHORT, VIBRATION_TYPE_MID and VIBRATION_TYPE_LONG pass; the value is
        // sent as one byte.
        if (vibrationType != VIBRATION_TYPE_SHORT && vibrationType != VIBRATION_TYPE_MID && vibrationType != VIBRATION_TYPE_LONG) {
            throw new IllegalArgumentException("vibrationType is invalid.");
        }

        ScupCommunicator client = getCommunicator();
        if (client != null) {
            client.packCommand(mId, mId, CLASS_ID, FUNC_PLAY_HAPTIC);
            client.packByteParam((byte)vibrationType, false);
            client.send();
        }
    }
}
