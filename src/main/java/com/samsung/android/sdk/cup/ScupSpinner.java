package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;

/**
 * The Pen Communication SPINNER class.<br>
 * Spinner is GUI component that that provides function to select one of the available items based on
 * the Quadrantes. <p>
 * <p>
 * For example,<br>
 * ScupSpinner Spinner1 = new ScupSpinner(dialog, ScupSpinner.STYLE_VERTICAL);<br>
 * Spinner1.addTextItem(0, R.string.Circulation_Spinner_Text_Item0);<br>
 * Spinner1.addTextItem(1, R.string.Circulation_Spinner_Text_Item1);<p>
 *
 */
public class ScupSpinner extends ScupWidgetBase {
    /**
     * Keeps a local copy of every property and item it sends, so onRecovery can resend the whole
     * state. Each command is packed with its parameters and then sent. Every parameter but the
     * last is packed with true, and the last with false.
     */
    private static final String TAG = ScupSpinner.class.getSimpleName();
    static final int CLASS_ID = 6;

    /**
     * Horizontal spinner type.
     */
    public static final int STYLE_HORIZONTAL = 0x02;
    /**
     * Vertical spinner type.
     */
    public static final int STYLE_VERTICAL = 0x01;

    /**
     * Spinner state type.
     * @see ScupSpinner#setTextColor(int[])
     */
    public static final int STATE_NORMAL = 0;
    /**
     * Focus state.
     * @see ScupSpinner#setTextColor(int[])
     */
    public static final int STATE_FOCUS = 1;
    /**
     * The number of states.
     * @see ScupSpinner#setTextColor(int[])
     */
    public static final int STATE_MAX = 2;

    /** @hide */
    public static final int ITEM_MAX = 128;

    private static final byte FUNC_ADD_ITEM_TEXT = 16;
    private static final byte FUNC_DELETE_ITEM = 17;
    private static final byte FUNC_DELETE_ALL_ITEM = 18;
    private static final byte FUNC_SET_ROTATABLE = 19;
    private static final byte FUNC_ADD_ITEM_IMAGE = 20;
    private static final byte FUNC_SET_ITEM_TEXT_COLOR = 21;
    private static final byte FUNC_SET_SPIN_BOX_CLICK_LISTENER = 22;
    private static final byte FUNC_SET_TEXT_SIZE = 23;
    private static final byte FUNC_SET_PADDING = 24;
    private static final byte FUNC_SET_DIRECTION = 25;
    private static final byte FUNC_SET_SPIN_BOX_CHANGED_LISTENER = 26;
    private static final byte FUNC_SET_ITEM_TEXT = 27;
    private static final byte FUNC_SET_ITEM_IMAGE = 28;
    private static final byte FUNC_SET_CURRENT_ITEM = 29;
    private static final byte FUNC_SET_TEXT_SIZE_PERCENT = 30;

    private static final byte RECV_LISTENER = 0x02;
    private static final byte RECV_SYNC_DATA = 0x03;

    private static class ItemData {
        public ItemData() {

        }

        String mText = null;
        Bitmap mBitmap = null;
    }

    /**
     * Items by id. This map enforces unique ids and the ITEM_MAX limit, and onRecovery resends
     * from it. An entry with non-null text is treated as a text item, otherwise as an image item.
     */
    private final SparseArray<ItemData> mapItemById = new SparseArray<ItemData>();
    private float mContentTextSize = 5.5555f;
    /**
     * On devices with version code 1 or lower, this no-op listener's hash is registered with the
     * remote side instead of the user's. Incoming change events are matched against it, and the
     * user's ChangeListener is then called from onCommand.
     */
    private ChangeListener mDefaultListener = new ChangeListener() {
        @Override
        public void onChanged(ScupSpinner spinner, int id) {
        }
    };

    private ChangeListener mChangeListener;
    private ClickListener mClickListener;
    private float mPaddingLeft = 0;
    private float mPaddingTop = 0;
    private float mPaddingRight = 0;
    private float mPaddingBottom = 0;
    private boolean mRotatable = true;
    /**
     * Index STATE_NORMAL is white and STATE_FOCUS is black. getTextColor returns a copy, so the
     * change check in setTextColor compares against the colours last sent.
     */
    private final int[] mTextColor = { 0xFFFFFFFF, 0xFF000000 };
    private int mStyle;
    /**
     * -1 means no item. The first item added becomes current.
     */
    private int mCurrentItem = -1;

    /**
     * The Scup Spinner Class constructor.<p>
     * @param dialog builder parameter.
     * @param style changes the layout of the spinner based on the {@link ScupSpinner#STYLE_VERTICAL STYLE_VERTICAL} and {@link ScupSpinner#STYLE_HORIZONTAL STYLE_HORIZONTAL} style.
     * @throws IllegalArgumentException Illegal style type will throw IllegalArgumentException.
     * @see ScupDialog
     * @see ScupSpinner#setDirection(int)
     */
    public ScupSpinner(ScupDialog dialog, int style) {
        super(dialog, CLASS_ID);
        // The base constructor has already run, so destroy is called before the exception leaves
        // the constructor.
        if (style != STYLE_VERTICAL && style != STYLE_HORIZONTAL) {
            super.destroy();
            throw new IllegalArgumentException(" The spinner style is invalid.");
        }
        setDirection(style);
        super.setBackgroundColorValue(Color.TRANSPARENT);
        // Older devices get the default listener registered right away, because setChangeListener
        // does not send anything to them.
        if (getDeviceVersionCode() <= 1) {
            setDefaultListener();
        }
    }

    /**
     * Attach an {@link ScupSpinner#ChangeListener ChangeListener}.<br>
     * If with focus on the list items within the ScupSpinner, the {@link ScupSpinner#ChangeListener#onChanged(ScupSpinner, int) ChangeListener#onChanged()} is called.<p>
     *
     * @param listener {@link ScupSpinner#ChangeListener ChangeListener} called when the list item of the ScupSpinner gained focus.
     * @see ScupSpinner#removeItem(int)
     * @see ScupSpinner.ChangeListener
     */
    public void setChangeListener(ChangeListener listener) {
        // On these devices the listener is only stored. The default listener's registration stays
        // in effect remotely.
        if (getDeviceVersionCode() <= 1) {
            mChangeListener = listener;
        } else {
            mChangeListener = listener;
            ScupCommunicator comm = getCommunicator();
            if (comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SPIN_BOX_CHANGED_LISTENER);
                // The remote side knows the listener only by its hashCode. Events carry that hash
                // back, and onCommand compares it. A null listener is sent as 0.
                int value = (listener != null) ? listener.hashCode() : 0;
                comm.packIntParam(value, false);
                comm.send();

            }
        }
    }

    /**
     * Attach an {@link ScupSpinner#ClickListener ClickListener}.<br>
     * If item is clicked in the ScupSpinner, the {@link ScupSpinner#ClickListener#onClick(ScupSpinner, int) ClickListener#onClick()} is called.<p>
     *
     * @param listener {@link ScupSpinner#ClickListener ClickListener} the callback invoked when the list item is clicked.
     * @see ScupSpinner.ClickListener
     */

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;

        ScupCommunicator comm = getCommunicator();
        if (comm != null) {
            comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SPIN_BOX_CLICK_LISTENER);
            // Same hash scheme as the change listener. Clearing the listener sends 0.
            int value = (listener != null) ? listener.hashCode() : 0;
            comm.packIntParam(value, false);
            comm.send();
        }
    }

    /**
     * Designates the ImageId as the items of a ScupSpinner.<p>
     * The images displayed in an item's internal images are all converted to an image file (Bitmap) and sent to the dialog.<p>
     *
     * The provided images are taken from the application's resource identifier.<p>
     * A more detailed explanation of Images as GUI components is given in {@link ScupWidgetBase} class.
     *
     * @param imageId the image resource identifier from R.drawable.
     * @param id Id to uniquely identify items of ScupSpinner.
     * @throws IllegalArgumentException Duplicate Item IDs, Images that are out of range, or too many overlapping items will caused IllegalArgumentException.
     * @see ScupSpinner#addTextItem(int, String)
     * @see ScupSpinner#removeItem(int)
     */
    public void addImageItem(int id, int imageId) {
        addImageItem(id, getBitmap(imageId));
    }

    /**
     * Designates the ImageId as the items of a ScupSpinner.<p>
     * The images displayed in an item's internal images are all converted to an image file (Bitmap) and sent to the dialog.<p>
     *
     * The provided images are taken from the application's designated Bitmap directory.<p>
     * A more detailed explanation of Images as GUI components is given in {@link ScupWidgetBase} class.
     *
     * @param bitmap Bitmap image.
     * @param id Id to uniquely identify items of ScupSpinner.
     * @throws IllegalArgumentException Duplicate Item IDs, Images that are out of range, or too many overlapping items will caused IllegalArgumentException.
     * @see ScupSpinner#addTextItem(int, String)
     * @see ScupSpinner#removeItem(int)
     */
    public void addImageItem(int id, Bitmap bitmap) {
        addImageItem(id, bitmap, false);
    }

    /**
     * Designates the string resource Identifier as the items of a ScupSpinner.<p>
     * The string displayed as ScupSpinner items are all converted to a string (String) and sent to the dialog.<p>
     * The provided images are taken from the application's designated string directory.<p>
     *
     * A more detailed explanation on String as GUI components is given in {@link ScupWidgetBase} class.
     *
     * @param stringId the String Resource id from R.string.
     * @param id Id to uniquely identify items of ScupSpinner.
     *
     * @see ScupSpinner#addImageItem(int, int)
     * @see ScupSpinner#removeItem(int)
     */
    public void addTextItem(int id, int stringId) {
        addTextItem(id, getString(stringId));
    }

    /**
     * Designates the string resource Identifier as the items of a ScupSpinner.<p>
     * The string displayed as ScupSpinner items are all converted to a string (String) and sent to the dialog.<p>
     * The provided images are taken from the application's designated string directory.<p>
     *
     * A more detailed explanation on String as GUI components is given in {@link ScupWidgetBase} class.
     *
     * @param text Text directly inputted to the ScupSpinner.
     * @param id Id to uniquely identify items of ScupSpinner.
     *
     * @see ScupSpinner#addImageItem(int, int)
     * @see ScupSpinner#removeItem(int)
     */
    public void addTextItem(int id, String text) {
        addTextItem(id, text, false);
    }

    /*
     * By setting the parameter "isForce", an existing item is sent
     * again, e.g. during recovery.
     */
    private void addImageItem(int id, Bitmap bitmap, boolean isForce) {
        // The limit is waived when forced, because recovery resends items that are already
        // counted.
        if (mapItemById.size() >= ITEM_MAX) {
            if (!isForce) {
                throw new IllegalArgumentException(
                        "total item count can not be over than " + ITEM_MAX);
            }
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Image is null");
        }
        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }
        // Without force, a duplicate id is rejected. With force, the existing entry is updated and
        // sent again.
        if (isForce == false && mapItemById.get(id) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }
        ItemData data = mapItemById.get(id);
        if (isForce || data == null) {
            if (data == null) {
                data = new ItemData();
                mapItemById.put(id, data);
                // Only the first item ever added while none is current becomes current. Later adds
                // do not change the selection.
                if (mCurrentItem == -1) {
                    mCurrentItem = id;
                }
            }
            // The bitmap id is computed before the bitmap is stored. If getBitmapId throws, the
            // entry added just above stays in the map without a bitmap.
            long bitmapId = getBitmapId(bitmap);
            data.mBitmap = bitmap;
            ScupCommunicator comm = getCommunicator();
            if (comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_ADD_ITEM_IMAGE);
                comm.packIntParam(id, true);
                comm.packBitmapParam(bitmapId, bitmap, false);
                comm.send();
            }
        }
    }

    /*
     * By setting the parameter "isForce", an existing item is sent
     * again, e.g. during recovery.
     */
    private void addTextItem(int id, String text, boolean isForce) {
        if (mapItemById.size() >= ITEM_MAX) {
            if (!isForce) {
                throw new IllegalArgumentException(
                        "total item count can not be over than " + ITEM_MAX);
            }
        }
        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }
        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        // Same duplicate rule as addImageItem. A forced call replaces the stored text and sends it
        // again.
        if (isForce == false && mapItemById.get(id) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }
        ItemData data = mapItemById.get(id);
        if (isForce || data == null) {
            if (data == null) {
                data = new ItemData();
                mapItemById.put(id, data);
                if (mCurrentItem == -1) {
                    mCurrentItem = id;
                }
            }
            data.mText = text;
            ScupCommunicator comm = getCommunicator();
            if (comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_ADD_ITEM_TEXT);
                comm.packIntParam(id, true);
                comm.packStringParam(text, false);
                comm.send();
            }
        }
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * Return the id of the currently selected item.
     *
     * @return the id of the currently selected item.
     * @see ScupSpinner#setCurrentItem(int)
     */
    public int getCurrentItemId() {
        return mCurrentItem;
    }

    /**
     * Return the color of the text displayed on the items in ScupSpinner.<p>
     * @return Text color set to the corresponding GUI components.
     * @see ScupSpinner#setTextColor(int[])
     */
    public int[] getTextColor() {
        return mTextColor.clone();
    }

    /**
     * Return the text size rate of GUI components based on factors like the standard screen resolution of the device.
     * @return the text size rate of GUI components based on factors like the standard screen resolution of the device.
     * @see ScupSpinner#setTextSize(float)
     */
    public float getTextSize() {
        return mContentTextSize;
    }

    /**
     * Return the current easy pick mode of the spinner.
     *
     * @return the current easy pick mode of the spinner.
     * @see ScupSpinner#setCirculationEnabled(boolean)
     */
    public boolean isCirculationEnabled() {
        return mRotatable;
    }

    @Override
    int onCommand(int instId, int classId, int funcId, ByteBuffer buf, int offset) {
        int dataType = 0;
        int startOffset = offset;
        // The start offset is returned unchanged when the command is meant for another class or
        // instance, so the caller's read position does not move.
        if (classId != CLASS_ID) {
            Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = "
                    + classId);
            return startOffset;
        } else if (instId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = "
                    + instId);
            return startOffset;
        }
        switch (funcId) {
            case RECV_LISTENER:
                // Listener event layout: an int tag and a 4-byte hash, then a byte tag and a 1-byte
                // event type, then one tag byte that is skipped and a 4-byte item id. On a tag mismatch,
                // the offset returned points just past what was read so far.
                dataType = ScupCommunicator.unpackDataType(buf, offset++);
                if (dataType != ScupCommunicator.DATA_TYPE_INT) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                    break;
                }
                int hash = ScupCommunicator.unpackIntParam(buf, offset);
                offset += 4;
                dataType = ScupCommunicator.unpackDataType(buf, offset++);
                if (dataType != ScupCommunicator.DATA_TYPE_BYTE) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                    break;
                }
                byte type = ScupCommunicator.unpackByteParam(buf, offset++);
                // skip the data type of the item id
                offset++;
                // The click listener is checked first, so if both listeners share a hash, the
                // click listener wins. The item id is read only for event type 0. Otherwise, the
                // returned offset stops before it.
                if (mClickListener != null && (mClickListener.hashCode() == hash)) {
                    if (type == 0) {
                        int item = ScupCommunicator.unpackIntParam(buf, offset);
                        offset += 4;
                        mClickListener.onClick(this, item);
                    }
                } else if (((getDeviceVersionCode() <= 1) && (mDefaultListener != null && mDefaultListener
                        .hashCode() == hash))
                        || ((getDeviceVersionCode() > 1)
                                && mChangeListener != null && mChangeListener.hashCode() == hash)) {
                    if (type == 0) {
                        int item = ScupCommunicator.unpackIntParam(buf, offset);
                        offset += 4;
                        // The selection is updated before the user callback runs, so
                        // getCurrentItemId inside onChanged already returns the new id.
                        mCurrentItem = item;
                        if (mChangeListener != null) {
                            mChangeListener.onChanged(this, item);
                        }
                    }
                } else {
                    Log.w(TAG, "Cannot found the listener id");
                }

                break;
            case RECV_SYNC_DATA:
                dataType = ScupCommunicator.unpackDataType(buf, offset++);
                if (dataType != ScupCommunicator.DATA_TYPE_INT) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                    break;
                }
                // Sync data sets the current item silently. No listener is called.
                mCurrentItem = ScupCommunicator.unpackIntParam(buf, offset);
                offset += 4;
                break;
            default:
                break;
        }
        return offset;
    }

    @Override
    void onRecovery() {
        super.onRecovery();

        // Direction is sent first and items next. Colour, listeners, text size and circulation
        // follow, and the current item comes last, after the items exist on the remote side. The
        // forced variants skip the unchanged-value checks. Padding is not resent here.
        setDirection(mStyle);

        for (int i = 0; i < mapItemById.size(); i++) {
            int id = mapItemById.keyAt(i);
            ItemData data = mapItemById.valueAt(i);
            if (data != null) {
                if (data.mText != null) {
                    addTextItem(id, data.mText, true);
                } else {
                    addImageItem(id, data.mBitmap, true);
                }
            }
        }
        // Forced, because the stored colours equal the argument and the change check would
        // otherwise send nothing.
        setTextColor(mTextColor, true);
        setClickListener(mClickListener);
        if (getDeviceVersionCode() <= 1) {
            setDefaultListener();
        } else {
            setChangeListener(mChangeListener);
        }
        setTextSize(mContentTextSize, true);
        setCirculationEnabled(mRotatable, true);

        // Skipped when there is no current item (-1) or it is no longer in the map, because
        // setCurrentItem throws for unknown ids.
        ItemData data = mapItemById.get(mCurrentItem);
        if (data != null) {
            setCurrentItem(mCurrentItem, true);
        }
    }

    /**
     * Remove the Item corresponding to the designated ID value from the ScupSpinner.<p>
     *
     * @param id the item id to be removed form the ScupSpinner.
     * @throws IllegalArgumentException Invalid item IDs will throw an IllegalArgumentException.
     * @see ScupSpinner#addImageItem(int, int)
     * @see ScupSpinner#addImageItem(int, Bitmap)
     * @see ScupSpinner#addTextItem(int, int)
     * @see ScupSpinner#addTextItem(int, String)
     * @see ScupSpinner#removeItemAll()
     */
    public void removeItem(int id) {
        ItemData data = mapItemById.get(id);

        if (data != null) {
            mapItemById.remove(id);

            int size = mapItemById.size();
            if (size == 0) {
                mCurrentItem = -1;
            } else if (mCurrentItem == id) {
                // When the current item is removed, the lowest remaining id becomes current,
                // because SparseArray keeps keys sorted. No selection command is sent.
                mCurrentItem = mapItemById.keyAt(0);
            }
        } else {
            // An unknown id throws before anything is sent.
            throw new IllegalArgumentException("Invalid item Id");
        }

        ScupCommunicator comm = getCommunicator();
        if (comm != null) {
            comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_DELETE_ITEM);
            comm.packIntParam(id, false);
            comm.send();
        }
    }

    /**
     * Erase all items on the ScupSpinner.<p>
     *
     * @see ScupSpinner#removeItem(int)
     */
    public void removeItemAll() {
        // The local state is cleared whether or not a communicator is present.
        mapItemById.clear();

        ScupCommunicator comm = getCommunicator();
        if (comm != null) {
            comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_DELETE_ALL_ITEM);
            comm.packVoidParam();
            comm.send();
        }
        mCurrentItem = -1;
    }

    /**
     * Attach the easy-pick mode of the style {@link ScupSpinner#STYLE_VERTICAL STYLE_VERTICAL} and {@link ScupSpinner#STYLE_HORIZONTAL STYLE_HORIZONTAL}.<br>
     *
     * @param visible easy pick mode of spinners with the style {@link ScupSpinner#STYLE_VERTICAL STYLE_VERTICAL} and {@link ScupSpinner#STYLE_HORIZONTAL STYLE_HORIZONTAL}
     * @see ScupSpinner#setPadding(float, float, float, float)
     */
    public void setCirculationEnabled(boolean visible) {
        setCirculationEnabled(visible, false);
    }

    private void setCirculationEnabled(boolean enable, boolean force) {
        // Sent only on change unless forced.
        if (mRotatable != enable || force) {
            mRotatable = enable;
            ScupCommunicator comm = getCommunicator();
            if (comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ROTATABLE);
                comm.packByteParam((byte) (enable ? 1 : 0), false);
                comm.send();
            }
        }
    }

    /**
     * Select one item from a ScupSpinner with the {@link ScupSpinner#STYLE_VERTICAL STYLE_VERTICAL} and {@link ScupSpinner#STYLE_HORIZONTAL STYLE_HORIZONTAL} style.<br>
     *
     * @param id Id the GUI component designated to uniquely identify each item.
     * @see ScupSpinner#getCurrentItemId()
     */
    public void setCurrentItem(int id) {
        setCurrentItem(id, false);
    }

    private void setCurrentItem(int id, boolean force) {
        ItemData data = mapItemById.get(id);
        if (data != null) {
            // The command is sent even when the id is already current. Only the local field
            // depends on the check.
            if (force || mCurrentItem != id) {
                mCurrentItem = id;
            }
        } else {
            throw new IllegalArgumentException("Invalid itemId");
        }
        ScupCommunicator comm = getCommunicator();
        if (comm != null) {
            comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_CURRENT_ITEM);
            comm.packIntParam(id, false);
            comm.send();
        }
    }

    private void setDefaultListener() {
        ScupCommunicator comm = getCommunicator();
        if (comm != null) {
            comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SPIN_BOX_CHANGED_LISTENER);
            int value = (mDefaultListener != null) ? mDefaultListener.hashCode() : 0;
            comm.packIntParam(value, false);
            comm.send();
        }

    }

    /**
     * Set the direction of the internal list defined by the constructor.<p>
     * In the {@link ScupSpinner#STYLE_VERTICAL STYLE_VERTICAL} and {@link ScupSpinner#STYLE_HORIZONTAL STYLE_HORIZONTAL} style, the displayed size of an item is calculated based on the size of GUI component drawn. Therefore it does not solely depend on the "style" that is a variable of the ScupSpinner class.
     *
     * @param style spinner arrangement pattern.<br>
     * @see ScupSpinner#ScupSpinner(ScupDialog, int)
     */
    private void setDirection(int style) {
        mStyle = style;
        ScupCommunicator comm = getCommunicator();
        if (comm != null) {
            comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_DIRECTION);
            comm.packByteParam((byte) style, false);
            comm.send();
        }
    }

    /**
     * Add padding to the inside of the ScupSpinner GUI component.<p>
     *
     * The padding size will automatically adjust to the size of the standard resolution of that device. Therefore it can be safely assumed that the entered padding values are in relation to the physical resolution values of that device.<p>
     *
     * The "direction" value is automatically assigned based on the geometry of the view of that GUI component.
     *
     * @param left left padding in pixels.<br>
     * 	 *            The padding value needs to be a value larger than 0.<br>
     * @param top top padding in pixels.
     * @param right right padding in pixels.
     * @param bottom bottom padding in pixels.
     * @throws IllegalArgumentException Negative values will throw IllegalArgumentException.
     */
    private void setPadding(float left, float top, float right, float bottom) {
        setPadding(left, top, right, bottom, false);
    }

    private void setPadding(float left, float top, float right, float bottom, boolean force) {
        // All four values are validated before any is stored, so a rejected call leaves the
        // previous padding intact.
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("padding value can not be negative");
        }

        if (force || mPaddingLeft != left || mPaddingTop != top || mPaddingRight != right
                || mPaddingBottom != bottom) {
            mPaddingLeft = left;
            mPaddingTop = top;
            mPaddingRight = right;
            mPaddingBottom = bottom;

            ScupCommunicator comm = getCommunicator();
            if (comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
                comm.packFloatParam(mPaddingLeft, true);
                comm.packFloatParam(mPaddingTop, true);
                comm.packFloatParam(mPaddingRight, true);
                comm.packFloatParam(mPaddingBottom, false);
                comm.send();
            }
        }
    }

    private float getPaddingBottom() {
        return mPaddingBottom;
    }

    private float getPaddingLeft() {
        return mPaddingLeft;
    }

    private float getPaddingRight() {
        return mPaddingRight;
    }

    private float getPaddingTop() {
        return mPaddingTop;
    }

    /**
     * Sets the color of the text displayed on the items in the ScupSpinner.<p>
     * @param textColor Text color set for the corresponding GUI component.<p>
     * @throws IllegalArgumentException Invalid color values will cause IllegalArgumentException.
     * @see ScupSpinner#getTextColor()
     */
    public void setTextColor(int[] textColor) {
        setTextColor(textColor, false);
    }

    private void setTextColor(int[] textColor, boolean isForce) {
        // The array must hold exactly STATE_MAX (2) colours, indexed by STATE_NORMAL and
        // STATE_FOCUS. The values are copied into mTextColor, so later changes to the caller's
        // array have no effect.
        if (textColor == null || textColor.length != STATE_MAX) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        if (isForce || mTextColor[STATE_NORMAL] != textColor[STATE_NORMAL]
                || mTextColor[STATE_FOCUS] != textColor[STATE_FOCUS]) {
            for (int i = 0; i < mTextColor.length; i++) {
                mTextColor[i] = textColor[i];
            }

            ScupCommunicator comm = getCommunicator();
            if (comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ITEM_TEXT_COLOR);
                comm.packIntArrayParam(textColor, false);
                comm.send();
            }
        }
    }

    /**
     * Sets the text size of the GUI components on the Dialog.<p>
     *
     * The text size value is a value calculated against the text layout ratio of that screen resolution based of the DPI value of the device screen.<br>
     * Therefore, the input value is equal to the number of lines:the number of characters in a line.<p>
     * For example, if the text size value is set to 20, then we can use up to 20 lines, each line containing a maximum of 20 characters.
     *
     * @param size Change the row-to-character size ratio of the characters written in all GUI components.<p>
     *              It is practically impossible to display the entire area of a GUI component with lines and characters.<br>
     *              All text regarding GUI components are displayed in the center of that GUI components size, regardless of the size of the text.
     * @see ScupSpinner#getTextSize()
     * @throws IllegalArgumentException Illegal text size value will cause IllegalArgumentException.
     */
    public void setTextSize(float size) {
        setTextSize(size, false);
    }

    private void setTextSize(float size, boolean force) {
        // The accepted range is greater than 0 and at most 70. For example, 0 and 70.5 throw,
        // while 0.1 and 70 are accepted.
        if (size <= 0 || size > 70.0f) {
            throw new IllegalArgumentException(
                "size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }
        if (force || mContentTextSize != size) {
            mContentTextSize = size;
            ScupCommunicator comm = getCommunicator();
            if (comm != null) {
                // Devices below version 2 receive the size converted by percent2ScreenPoint. Newer
                // devices receive the stored value as is.
                if (getDeviceVersionCode() < 2) {
                    comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_SIZE);
                    comm.packFloatParam(percent2ScreenPoint(mContentTextSize), false);
                } else {
                    comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_SIZE_PERCENT);
                    comm.packFloatParam(mContentTextSize, false);
                }
                comm.send();
            }
        }
    }

    /**
     * Releases the allocation of the internal buffer.<p>
     */
    @Override
    public void destroy() {
        // With the default listener cleared, later registrations send a hash of 0, and onCommand
        // can no longer match change events to it.
        mDefaultListener = null;
        super.destroy();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Change Listener interface
    /**
     * Interface definition for a callback to be invoked when a item in the ScupSpinner get/lose the focus.
     *
     * @see ScupSpinner#setChangeListener(ChangeListener)
     */
    public interface ChangeListener {

        /**
         * <p>
         * Callback method to be invoked when an item in this view has been changed the focus.<br>
         * It passes the view and the new focused item
         * </p>
         *
         * @param parent The ScupSpinner view whose focus item was changed
         * @param id The unique id of the new focused item
         * @see ScupSpinner#setChangeListener(ChangeListener)
         */
        void onChanged(ScupSpinner parent, int id);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Click Listener interface

    /**
     * Interface definition for a callback to be invoked when a item in the ScupSpinner get clicked.
     *
     * @see ScupSpinner#setClickListener(ClickListener)
     */
    public interface ClickListener {

        /**
         * <p>
         * Callback method to be invoked when an item in this view has been clicked.<br>
         * It passes the view and the id of the item clicked
         * </p>
         *
         * @param parent The ScupSpinner view whose focus item was clicked
         * @param id The unique id of the item clicked
         * @see ScupSpinner#setClickListener(ClickListener)
         */
        void onClick(ScupSpinner parent, int id);
    }
}
