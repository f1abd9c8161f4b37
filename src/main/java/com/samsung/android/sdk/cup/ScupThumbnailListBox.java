package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The ScupThumbnailListBox class represents a list box of thumbnail images, each identified by a unique id.
 */
public class ScupThumbnailListBox extends ScupWidgetBase {
    private static final String TAG = ScupThumbnailListBox.class.getSimpleName();

    static final int CLASS_ID = 7;

    private static final byte FUNC_ADD_ITEM = 16;
    private static final byte FUNC_CHANAGE_ITEM = 17;
    private static final byte FUNC_REMOVE_ITEM = 18;
    private static final byte FUNC_REMOVE_ITEM_ALL = 19;
    private static final byte FUNC_SHOW_SCROLL_BAR = 20;
    private static final byte FUNC_SET_THUMBNAIL_LISTENER = 21;
    private static final byte FUNC_SET_FOCUS_ITEM = 22;
    private static final byte FUNC_SET_FOCUS_BORDER_COLOR = 23;
    private static final byte FUNC_SET_FOCUS_BORDER_WIDTH = 24;

    private static final byte RECV_THUMBNAIL_LISTENER = 0x02;

    /**
     * Fixed value that available number of item in list box
     */
    public static final int ITEM_MAX = 128;

    private ClickListener mListener = null;
    private int mFocusBorderColor = 0x00000000;
    private int mCurrentFocusId = 0;

    private final ArrayList<ItemData> mItemDataList = new ArrayList<ScupThumbnailListBox.ItemData>();

    private static class ItemData {
        int id;
        Bitmap item;
    }

    /**
     * @param parent
     *            the dialog which has a thumbnail listbox.
     */
    public ScupThumbnailListBox(ScupDialog parent) {
        super(parent, CLASS_ID);

        super.setBackgroundColorValue(0x00000000);

        // Devices reporting version 1 or lower use 0 to mean "no focused item"; newer ones use -1.
        // Older devices also get the focus border colour pushed at construction time.
        if (getDeviceVersionCode() <= 1) {
            setFocusBorderColor(mFocusBorderColor, true);
            mCurrentFocusId = 0;
        } else {
            mCurrentFocusId = -1;
        }
    }

    /**
     * Add a thumbnail image and corresponding unique id to a list box.
     *
     * @param id
     *            unique id of thumbnail image
     * @param bitmap
     *            thumbnail image.
     */
    public void addItem(int id, Bitmap bitmap) {
        addItem(id, bitmap, false);
    }

    /**
     * Add a thumbnail image and corresponding unique id to a list box.
     *
     * @param id
     *            unique id of thumbnail image
     * @param resourceId
     *            thumbnail image resource id.
     */
    public void addItem(int id, int resourceId) {
        addItem(id, getBitmap(resourceId));
    }

    /**
     * Get the color of the focus border.
     *
     * @return focus border color.
     */
    public int getFocusBorderColor() {
        return mFocusBorderColor;
    }

    /**
     * Get the current focused image Id.
     *
     * @return focus image Id
     */
    public int getFocusItem() {
        return mCurrentFocusId;
    }

    /**
     * Remove a thumbnail image with specific id.
     *
     * @param id
     *            unique id of thumbnail image
     */
    public void removeItem(int id) {
        // Error check
        boolean found = false;
        int listNumber = 0;
        for (int count = 0; count < mItemDataList.size(); count += 1) {

            ItemData curData = mItemDataList.get(count);
            if ((curData != null) && (id == curData.id)) {
                found = true;
                listNumber = count;

                // If the focused item is removed, focus moves to the next item. When the last item
                // is removed, focus wraps to the first. When it was the only item, focus resets to
                // the version-dependent "none" value.
                if (id == mCurrentFocusId) { // focus change

                    if (count == (mItemDataList.size() - 1)) { // last item

                        if (mItemDataList.size() == 1) { // only one item
                            if (getDeviceVersionCode() <= 1) {
                                mCurrentFocusId = 0;
                            } else {
                                mCurrentFocusId = -1;
                            }
                        } else {
                            mCurrentFocusId = mItemDataList.get(0).id;
                        }

                    } else {
                        mCurrentFocusId = mItemDataList.get(count + 1).id;
                    }
                }
                break;
            }
        }

        if (found == false) {
            throw new IllegalArgumentException("id is invalid");
        }

        // Removal happens after the scan so the index-based lookups inside the loop still see the
        // unmodified list.
        mItemDataList.remove(listNumber);

        // Communicate
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_REMOVE_ITEM);
            communicator.packIntParam(id, false);
            communicator.send();
        }
    }

    /**
     * Remove all thumbnail image.
     */
    public void removeItemAll() {
        mItemDataList.clear();

        if (getDeviceVersionCode() <= 1) {
            mCurrentFocusId = 0;
        } else {
            mCurrentFocusId = -1;
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_REMOVE_ITEM_ALL);
            communicator.packVoidParam();
            communicator.send();
        }

    }

    /**
     * Set the list box click listener. If thumbnail image is clicked, the clicked listener is receiving
     * onClick(ScupThumbnailListBox,id) event.
     *
     * @param listener
     *            the callback that will run single tap event.
     */
    public void setClickListener(ClickListener listener) {
        mListener = listener;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_THUMBNAIL_LISTENER);
            if (listener != null) {
                // The listener's hashCode is the identity sent to the remote side, and 0 means "no
                // listener". Incoming clicks are matched against this same value.
                communicator.packIntParam(listener.hashCode(), false);
            } else {
                communicator.packIntParam(0, false);
            }
            communicator.send();
        }
    }

    /**
     * Set the color of the focus border.
     *
     * @param focusBorderColor
     *            the color of the focus border.
     */
    public void setFocusBorderColor(int focusBorderColor) {
        setFocusBorderColor(focusBorderColor, false);
    }

    /**
     * Set the focus item Id.
     *
     * @param focusItemId
     *            the focus item Id.
     */
    public void setFocusItem(int focusItemId) {
        setFocusItem(focusItemId, false);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    @Override
    void onRecovery() {
        super.onRecovery();

        // Recovery replays all remote state in order: items, listener, focus, then border colour.
        // Focus is restored after the items, because setFocusItem rejects ids that are not in the
        // list.
        for (int count = 0; count < mItemDataList.size(); count += 1) {
            ItemData curData = mItemDataList.get(count);
            if (curData != null) {
                addItem(curData.id, curData.item, true);
            }
        }
        setClickListener(mListener);

        // The "no focus" value depends on the device version, as in the constructor. Focus is only
        // re-sent when an item was actually focused.
        int invalidValue = 0;
        if (getDeviceVersionCode() > 1) {
            invalidValue = -1;
        }

        if (mCurrentFocusId != invalidValue) {
            setFocusItem(mCurrentFocusId, true);
        }

        setFocusBorderColor(mFocusBorderColor, true);
    }

    @Override
    int onCommand(int instanceId, int classId, int funcId, ByteBuffer buffer, int commandIndex) {
        // On a mismatch of class or instance the index is returned unchanged so no bytes are
        // consumed.
        if (classId != CLASS_ID) {
            Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
            return commandIndex;
        }

        if (instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceId);
            return commandIndex;
        }

        return onSystemCommand(classId, funcId, buffer, commandIndex);
    }

    private int onSystemCommand(int classId, int funcId, ByteBuffer buffer, int commandIndex) {
        // parameters start one byte after the command index
        int dataIndex = commandIndex + 1;

        switch (funcId) {
        case RECV_THUMBNAIL_LISTENER:
            // Layout after the command byte: a 4-byte sender id, a byte type tag,
            // then the action field (2 bytes advanced). For action 0 a 4-byte item id follows.
            int senderId = ScupCommunicator.unpackIntParam(buffer, dataIndex);
            dataIndex += 4;

            if (ScupCommunicator.unpackDataType(buffer, dataIndex) == ScupCommunicator.DATA_TYPE_BYTE) {
                dataIndex += 1;

                // Thumbnail Listener processing
                int actionType = ScupCommunicator.unpackByteParam(buffer, dataIndex);
                dataIndex += 2;

                // Events are dropped unless they come from the currently registered listener,
                // identified by the hashCode sent in setClickListener.
                if (mListener != null && mListener.hashCode() == senderId) {
                    switch (actionType) {
                    case 0:
                        // A click also moves the locally tracked focus to the clicked item before
                        // the listener is called.
                        mCurrentFocusId = ScupCommunicator.unpackIntParam(buffer, dataIndex);
                        dataIndex += 4;

                        mListener.onClick(this, mCurrentFocusId);
                        break;

                    default:
                        Log.i(TAG, "Thumb Listener : Id isn't equal. " + mListener.hashCode() + "/" + senderId);
                        break;
                    }
                }
            } else {
                Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                dataIndex += 1;
            }

            break;

        default:
            break;
        }

        return dataIndex;
    }

    private void addItem(int id, Bitmap item, boolean recovery) {

        // The ITEM_MAX limit only applies to new additions. Recovery replays the items already in
        // the list and must not be rejected, even if that list is full.
        if ((mItemDataList.size() >= ITEM_MAX) && (recovery == false)) {
            throw new IllegalArgumentException("total item count can not be over than " + ITEM_MAX);
        }

        if (item == null) {
            throw new IllegalArgumentException("The bitmap image is null.");
        }

        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        // Error check
        boolean found = false;
        for (int count = 0; count < mItemDataList.size(); count += 1) {

            ItemData curData = mItemDataList.get(count);
            if ((curData != null) && (id == curData.id)) {
                found = true;
                break;
            }
        }

        // Outside recovery a repeated id is an error. During recovery the id is already in the
        // list, so it is re-sent without adding a second entry.
        if ((recovery == false) && (found == true)) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        // Only ids that are not yet stored are appended. Every recovery call still sends
        // FUNC_ADD_ITEM, so the remote side gets the bitmap again.
        if ((recovery == true) || (found == false)) {
            if (found == false) {
                ItemData data = new ItemData();
                data.id = id;
                data.item = item;
                mItemDataList.add(data);
            }

            long backgroundId = getBitmapId(item);

            // Communicate
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_ADD_ITEM);
                communicator.packIntParam(id, true);
                communicator.packBitmapParam(backgroundId, item, false);
                communicator.send();
            }
        }
    }

    private void setFocusBorderColor(int focusBorderColor, boolean recovery) {
        // Unchanged colours are not resent, except during recovery, where the remote state must be
        // rebuilt.
        if ((mFocusBorderColor != focusBorderColor) || (recovery == true)) {
            mFocusBorderColor = focusBorderColor;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_FOCUS_BORDER_COLOR);
                communicator.packIntParam(focusBorderColor, false);
                communicator.send();
            }
        }
    }

    private void setFocusItem(int focusItemId, boolean recovery) {
        // Error check
        boolean found = false;
        for (int count = 0; count < mItemDataList.size(); count += 1) {
            ItemData curData = mItemDataList.get(count);
            if ((curData != null) && (curData.id == focusItemId)) {
                found = true;
                break;
            }
        }

        // Focus can only be set to an id that is currently in the list; any other id throws.
        if (found == false) {
            throw new IllegalArgumentException("id is invalid");
        }

        // The command is skipped when focus is unchanged; recovery forces it so the remote side is
        // resynced.
        if ((recovery == true) || (focusItemId != getFocusItem())) {
            mCurrentFocusId = focusItemId;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_FOCUS_ITEM);
                communicator.packIntParam(focusItemId, false);
                communicator.send();
            }
        }
    }

    /**
     * The listener interface for receiving click events on thumbnail items.
     *
     * @see ScupThumbnailListBox#setClickListener(ClickListener)
     */
    public interface ClickListener {

        /**
         * Called when Item is clicked.
         *
         * @param thumbnailListBox
         *            the thumbnail list box.
         * @param id
         *            thumbnail listbox item id.
         */
        void onClick(ScupThumbnailListBox thumbnailListBox, int id);
    }

}
