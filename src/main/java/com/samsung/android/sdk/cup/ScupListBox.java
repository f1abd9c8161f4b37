package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * This class represents the ListBox
 * 
 */
public class ScupListBox extends ScupWidgetBase {

    /**
     * none button
     */
    public static final int ITEM_BUTTON_NONE = 0;
    /**
     * check button
     */
    public static final int ITEM_BUTTON_CHECK = 1;
    /**
     * radio button
     */
    public static final int ITEM_BUTTON_RADIO = 2;
    /**
     * more button
     */
    public static final int ITEM_BUTTON_MORE = 3;
    /**
     * text button
     */
    public static final int ITEM_BUTTON_TEXT = 4;
    /**
     * slide button
     */
    public static final int ITEM_BUTTON_SLIDE = 5;
    /**
     * user-defined button
     */
    public static final int ITEM_BUTTON_USER = 6;
    /**
     * item button's bound maximum
     */
    public static final int ITEM_BUTTON_MAX = 7;

    /**
     * normal item state
     */
    public static final int ITEM_STATE_NORMAL = 0;
    /**
     * push item state
     */
    public static final int ITEM_STATE_PUSH = 1;
    /**
     * item states bound maximum
     */
    public static final int ITEM_STATE_MAX = 2;

    /**
     * normal button state
     */
    public static final int ITEM_BUTTON_STATE_NORMAL = 0;
    /**
     * push button state
     */
    public static final int ITEM_BUTTON_STATE_PUSH = 1;
    /**
     * disable button state
     */
    public static final int ITEM_BUTTON_STATE_DISABLE = 2;
    /**
     * selected and normal button state
     */
    public static final int ITEM_BUTTON_STATE_SELECT_NORMAL = 3;
    /**
     * selected and push button state
     */
    public static final int ITEM_BUTTON_STATE_SELECT_PUSH = 4;
    /**
     * selected and disable button state
     */
    public static final int ITEM_BUTTON_STATE_SELECT_DISABLE = 5;
    /**
     * button states bound maximum
     */
    public static final int ITEM_BUTTON_STATE_MAX = 6;

    // maximum number of items
    public static final int ITEM_MAX = 128;

    private static final int CLASS_ID = 5;

    // input command ids
    private static final int FUNC_ADD_ITEM = 16;
    private static final int FUNC_INSERT_ITEM = 17;
    private static final int FUNC_SET_ITEM_ICON = 18;
    private static final int FUNC_SET_ITEM_MAIN_TEXT = 19;
    private static final int FUNC_SET_ITEM_MAIN_TEXT_COLOR = 20;
    private static final int FUNC_SET_ITEM_MAIN_TEXT_COLOR_ALL = 21;
    private static final int FUNC_SET_ITEM_SUB_TEXT = 22;
    private static final int FUNC_SET_ITEM_SUB_TEXT_COLOR = 23;
    private static final int FUNC_SET_ITEM_SUB_TEXT_COLOR_ALL = 24;
    private static final int FUNC_SET_ITEM_ENABLED = 25;
    private static final int FUNC_SET_ITEM_BUTTON_TYPE = 26;
    private static final int FUNC_SET_ITEM_BUTTON_TEXT = 27;
    private static final int FUNC_SET_ITEM_BUTTON_TEXT_COLOR = 28;
    private static final int FUNC_SET_ITEM_BUTTON_TEXT_COLOR_ALL = 29;
    private static final int FUNC_SET_ITEM_BUTTON_TEXT_COLOR_STATE = 30;
    private static final int FUNC_SET_ITEM_BUTTON_SELECTION = 31;
    private static final int FUNC_SET_ITEM_BUTTON_GROUP = 32;
    private static final int FUNC_SET_ITEM_BUTTON_IMAGE = 33;
    private static final int FUNC_SET_ITEM_BACKGROUND_IMAGE = 34;
    private static final int FUNC_SET_ITEM_BACKGROUND_IMAGE_ALL = 35;
    private static final int FUNC_SET_ITEM_BACKGROUND_IMAGE_STATE = 36;
    private static final int FUNC_SET_ITEM_BACKGROUND_COLOR = 37;
    private static final int FUNC_SET_ITEM_BACKGROUND_COLOR_ALL = 38;
    private static final int FUNC_SET_ITEM_BACKGROUND_COLOR_STATE = 39;
    private static final int FUNC_SET_ITEM_LISTENER = 40;
    private static final int FUNC_REMOVE_ITEM = 42;
    private static final int FUNC_REMOVE_ITEM_ALL = 43;
    private static final int FUNC_SET_SCROLL_ENABLED = 44;
    private static final int FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL = 45;
    private static final int FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL = 46;
    private static final int FUNC_SET_ITEM_BUTTON_ENABLED = 47;
    private static final int FUNC_SET_ITEM_BUTTON_STATE_LISTENER = 48;
    private static final int FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL_PERCENT = 49;
    private static final int FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL_PERCENT = 50;

    // output command ids
    private static final int RECV_SYNC_DATA = 3;
    private static final int FUNC_ON_ITEM_CLICK = 41;

    public interface ItemClickListener {
        /**
         * This is invoked when the item clicked
         * 
         * @param sender is the ScupListBox
         * @param itemId is item's identifier
         * @param buttonId is button type
         * @param checked is check button's selection state
         */
        void onClick(ScupListBox sender, int itemId, int buttonId, boolean checked);
    }

    private ItemClickListener mItemClickListener = null;

    public interface ItemButtonStateChangeListener {
        /**
         * This is invoked when the item button state changes
         * 
         * @param sender is the ScupListBox
         * @param itemId is item's identifier
         * @param state is the button state
         * @param checked is check button's selection state
         */
        void onStateChange(ScupListBox sender, int itemId, int state, boolean checked);
    }

    private ItemButtonStateChangeListener mItemButtonStateListener = null;

    /**
     * Placeholder listener whose hashCode is registered on devices with version code 1 or less. On
     * those devices, button state events arrive tagged with this id instead of the user listener's
     * id, and onCommand forwards them to mItemButtonStateListener.
     */
    private ItemButtonStateChangeListener mDefaultItemButtonStateListener =
            new ItemButtonStateChangeListener() {
                public void onStateChange(ScupListBox sender, int itemId, int state, boolean checked) {
                }
            };

    /**
     * Local copy of one item's state. It answers the getters and lets onRecovery replay the item
     * after a reconnect.
     */
    private static class ItemData {
        int mainTextColor = Color.WHITE;
        int subTextColor = Color.GRAY;
        boolean enable = true;
        int buttonType = 0;
        String mainText = null;
        String subText = null;
        String buttonText = null;
        boolean selected = false;
        /**
         * -1 means the item belongs to no button group; onRecovery only resends groups other than
         * -1.
         */
        int groupId = -1;
        // button enable/disable state
        boolean buttonEnabled = true;
    }

    /**
     * Item state keyed by caller-chosen item id. The id doubles as the key sent with every
     * per-item command, so it must match what the remote side holds.
     */
    private final SparseArray<ItemData> mItemMapById = new SparseArray<ItemData>();
    /**
     * Field defaults are overwritten in the constructor through setItemMainTextSize, which also
     * sends the size, so these values are never sent as they stand.
     */
    private float mItemMainTextSize = 9.8688f;
    private float mItemSubTextSize = 5.921f;

    private long mItemBgImageId = 0;
    private Bitmap mItemBgImage;

    /**
     * One entry per item state (normal, push). Ids are cached so that repeating the same bitmaps
     * skips the send.
     */
    private final long[] mItemStateBgImageId = new long[ITEM_STATE_MAX];
    private final Bitmap[] mItemStateBgImage = new Bitmap[ITEM_STATE_MAX];

    /**
     * Per-item button images, one slot per button state, keyed by item id. onRecovery replays
     * every entry.
     */
    private final HashMap<Integer, Bitmap[]> mItemButtonImage = new HashMap<Integer, Bitmap[]>();

    /**
     * Icon bitmap per item id. A key with a null value still counts as "icon set" and is replayed
     * by onRecovery.
     */
    private final HashMap<Integer, Bitmap> mItemIconImage = new HashMap<Integer, Bitmap>();

    private int mItemMainTextColor = Color.WHITE;
    private int mItemSubTextColor = Color.GRAY;
    private final int[] mItemBgColor = new int[ITEM_STATE_MAX];
    private final int[] mItemButtonTextColor = new int[ITEM_BUTTON_STATE_MAX];

    /**
     * Creates the list box with default colors, registers the placeholder button state listener on
     * old devices, then pushes default text sizes. The widget's own background is made
     * transparent, so only item backgrounds show.
     */
    public ScupListBox(ScupDialog dialog) {
        super(dialog, CLASS_ID);

        mItemBgColor[ITEM_STATE_NORMAL] = Color.BLACK;
        mItemBgColor[ITEM_STATE_PUSH] = 0xFF3E3B39;
        int i;
        for (i = 0; i < ITEM_BUTTON_STATE_MAX; i++) {
            mItemButtonTextColor[i] = Color.WHITE;
        }
        
        // Version code 1 or less has no per-listener registration for button state, so the
        // placeholder is registered once here.
        if (getDeviceVersionCode() <= 1) {
            setDefaultListener();
        }
        
        // Goes through the public setter, so the size is range checked and sent like any later
        // change.
        setItemMainTextSize(8.7212f);
        setItemSubTextSize(8.2894f);

        super.setBackgroundColorValue(Color.TRANSPARENT);
    }

    /**
     * Shared by the public addItem and onRecovery. With force set, the count limit and duplicate
     * check are skipped and an existing item is resent with the given text, without replacing its
     * stored data. Null text and negative ids are rejected in both modes.
     */
    private void addItem(int id, String mainText, boolean force) {
        if (mItemMapById.size() >= ITEM_MAX) {
            if (!force) {
                throw new IllegalArgumentException(
                        "total item count can not be over than " + ITEM_MAX);
            }
        }
        if (mainText == null) {
            throw new IllegalArgumentException("mainText can not be null");
        }

        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        // A duplicate id is only an error for caller adds; during recovery every stored item
        // already exists.
        if (force == false && mItemMapById.get(id) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        // Only a new id creates ItemData; a forced resend keeps the stored state, including sub
        // text and button settings.
        ItemData data = mItemMapById.get(id);
        if (force || data == null) {
            if (data == null) {
                data = new ItemData();
                data.mainText = mainText;
                mItemMapById.put(id, data);
            }

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_ADD_ITEM);
                // Every parameter except the last is packed with true, the last with false. The
                // same pattern is used in every command here.
                communicator.packIntParam(id, true);
                communicator.packStringParam(mainText, false);

                communicator.send();
            }
        }
    }

    /**
     * Registers the placeholder listener's hashCode with the remote side. This id is what
     * onCommand compares against on devices with version code 1 or less.
     */
    private void setDefaultListener() {
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(),
                    CLASS_ID, FUNC_SET_ITEM_BUTTON_STATE_LISTENER);
            communicator.packIntParam(
                    mDefaultItemButtonStateListener != null ? mDefaultItemButtonStateListener
                            .hashCode() : 0,
                    false);
            communicator.send();
        }
    }

    /**
     * Sets one background image for all item states. It is skipped when the bitmap id equals the
     * cached one, unless force is set. The cache holds the id narrowed to int, so ids differing
     * only in the upper 32 bits compare equal.
     */
    private void setItemBackgroundImage(Bitmap bitmap,
            boolean force) {
        int resId = (int) getBitmapId(bitmap);
        if (force || mItemBgImageId != resId) {
            mItemBgImageId = resId;
            mItemBgImage = bitmap;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_BACKGROUND_IMAGE_ALL);
                communicator.packBitmapParam(resId, bitmap, false);
                communicator.send();
            }
        }
    }

    /**
     * Sets one background image per item state. The array must have exactly ITEM_STATE_MAX (2)
     * entries, indexed by ITEM_STATE_NORMAL and ITEM_STATE_PUSH.
     */
    private void setItemBackgroundImage(Bitmap[] bitmap, boolean force) {
        if (bitmap == null || bitmap != null
                && bitmap.length != ITEM_STATE_MAX) {
            throw new IllegalArgumentException("Array size of bitmap must be "
                    + ITEM_STATE_MAX);
        }

        int[] resIds = new int[bitmap.length];
        // Stays true only while every new id equals the cached id for its state. A false value
        // means something changed and the images are stored and sent.
        boolean unchanged = true;
        int i;
        for (i = 0; i < resIds.length; i++) {
            resIds[i] = (int) getBitmapId(bitmap[i]);
            if (mItemStateBgImageId[i] != resIds[i]) {
                unchanged = false;
            }
        }
        if (force || unchanged == false) {
            for (i = 0; i < resIds.length; i++) {
                mItemStateBgImageId[i] = resIds[i];
                mItemStateBgImage[i] = bitmap[i];
            }

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                        FUNC_SET_ITEM_BACKGROUND_IMAGE_STATE);
                communicator.packBitmapArrayParam(resIds, bitmap, false);
                communicator.send();
            }
        }
    }

    /**
     * Enables or disables the button of an existing item. The value is sent as byte 1 or 0, and
     * only when it changed or force is set.
     */
    private void setItemButtonEnabled(int itemId, boolean enable,
            boolean force) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        if (data.buttonEnabled != enable || force) {
            data.buttonEnabled = enable;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                byte isEnable = (byte) ((enable == false) ? 0 : 1);
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_BUTTON_ENABLED);
                communicator.packIntParam(itemId, true);
                communicator.packByteParam(isEnable, false);
                communicator.send();
            }
        }
    }

    /**
     * Assigns an item's button to a group. setItemButtonSelected uses the group to clear other
     * selections locally.
     */
    private void setItemButtonGroup(int itemId, int groupId, boolean force) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        if (data.groupId != groupId || force) {
            data.groupId = groupId;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_BUTTON_GROUP);
                communicator.packIntParam(itemId, true);
                communicator.packIntParam(groupId, false);
                communicator.send();
            }
        }
    }

    /**
     * Stores and sends the button images for one item, one per button state. The array must have
     * exactly ITEM_BUTTON_STATE_MAX (6) entries. The item's button type is switched to
     * ITEM_BUTTON_USER first, which may send its own command before the images.
     */
    private void setItemButtonImage(int itemId, Bitmap[] bitmap, boolean force) {
        if (bitmap == null || bitmap != null
                && bitmap.length != ITEM_BUTTON_STATE_MAX) {
            throw new IllegalArgumentException("Array size of bitmap must be "
                    + ITEM_BUTTON_STATE_MAX);
        }

        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        setItemButtonType(itemId, ITEM_BUTTON_USER);

        Bitmap[] currImage = mItemButtonImage.get(itemId);
        // The first image set for an item creates an empty slot array, so any non-null incoming
        // image counts as a change.
        if (currImage == null) {
            currImage = new Bitmap[ITEM_BUTTON_STATE_MAX];
            int i;
            for (i = 0; i < ITEM_BUTTON_STATE_MAX; i++)
                currImage[i] = null;
            mItemButtonImage.put(itemId, currImage);
        }

        int[] resIds = new int[bitmap.length];
        // Stays true only if every stored image is non-null and sameAs the new one. Comparison is
        // by pixel content, not identity, so an equal copy does not trigger a resend.
        boolean unchanged = true;
        int i;
        for (i = 0; i < resIds.length; i++) {
            resIds[i] = (int) getBitmapId(bitmap[i]);
            if (currImage[i] == null) {
                unchanged = false;
            } else if (currImage[i] != null
                    && currImage[i].sameAs(bitmap[i]) == false) {
                unchanged = false;
            }
        }

        if (unchanged == false || force) {
            for (i = 0; i < resIds.length; i++) {
                currImage[i] = bitmap[i];
            }
            mItemButtonImage.put(itemId, currImage);

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_BUTTON_IMAGE);
                communicator.packIntParam(itemId, true);
                communicator.packBitmapArrayParam(resIds, bitmap, false);
                communicator.send();
            }
        }
    }

    /**
     * Selection is always sent, even when unchanged, and the local flag is set before sending.
     */
    private void setItemButtonSelected(int itemId, boolean selected,
            boolean force) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        data.selected = selected;
        // Selecting an item in a group clears the local selected flag of the other members,
        // mirroring radio behaviour. This is skipped during recovery (force), so restoring one
        // selected item does not wipe others. Deselecting never touches other members.
        if (force == false && data.groupId != -1 && selected) {
            for (int i = 0; i < mItemMapById.size(); i++) {
                ItemData item = mItemMapById.valueAt(i);
                if (item != null && item != data
                        && item.groupId == data.groupId) {
                    item.selected = false;
                }
            }
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            byte isSelected = (byte) ((selected == false) ? 0 : 1);
            communicator.packCommand(getDialogId(), getId(),
                    CLASS_ID, FUNC_SET_ITEM_BUTTON_SELECTION);
            communicator.packIntParam(itemId, true);
            communicator.packByteParam(isSelected, false);
            communicator.send();
        }
    }

    /**
     * Setting button text also switches the item's button type to ITEM_BUTTON_TEXT. A null text is
     * ignored when no text was stored before; otherwise it clears the text and is sent as an empty
     * string.
     */
    private void setItemButtonText(int itemId, String buttonText,
            boolean force) {
        ItemData data = mItemMapById.get(itemId);
        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        // Null on both sides means there is nothing to change and no type switch.
        if (buttonText == null && data.buttonText == null) {
            return;
        }

        setItemButtonType(itemId, ITEM_BUTTON_TEXT);

        // The text is sent whenever no text was stored yet, or when it differs or force is set.
        if (data.buttonText == null || data.buttonText != null
                && (force || buttonText == null || data.buttonText.compareTo(buttonText) != 0)) {
            data.buttonText = buttonText;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_BUTTON_TEXT);
                communicator.packIntParam(itemId, true);
                communicator.packStringParam(buttonText == null ? "" : buttonText, false);
                communicator.send();
            }
        }
    }

    /**
     * Type must be in 0 to ITEM_BUTTON_MAX - 1 (0 to 6). It is sent as a single byte.
     */
    private void setItemButtonType(int itemId, int type, boolean force) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        } else if (type < 0 || type >= ITEM_BUTTON_MAX) {
            throw new IllegalArgumentException("type is invalid");
        }

        if (force || data.buttonType != type) {
            data.buttonType = type;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_BUTTON_TYPE);
                communicator.packIntParam(itemId, true);
                communicator.packByteParam((byte) type, false);
                communicator.send();
            }
        }
    }

    private void setItemEnabled(int itemId, boolean enable, boolean force) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        if (force || data.enable != enable) {
            data.enable = enable;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                byte isEnable = (byte) ((enable == false) ? 0 : 1);
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_ENABLED);
                communicator.packIntParam(itemId, true);
                communicator.packByteParam(isEnable, false);
                communicator.send();
            }
        }
    }

    /**
     * The icon changes when the new bitmap is a different object from the stored one; no pixel
     * comparison is done. The key is recorded even before the send, so onRecovery replays this
     * item.
     */
    private void setItemIcon(int itemId, Bitmap bitmap, boolean force) {
        Bitmap prevBitmap = null;
        if (mItemMapById.get(itemId) == null) {
            throw new IllegalArgumentException("Invalid item ID");
        }

        if (mItemIconImage.containsKey(itemId)) {
            prevBitmap = mItemIconImage.get(itemId);
        } else {
            mItemIconImage.put(itemId, null);
        }

        long resId = getBitmapId(bitmap);
        if (prevBitmap != bitmap || force) {
            mItemIconImage.put(itemId, bitmap);
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_ICON);
                communicator.packIntParam(itemId, true);
                communicator.packBitmapParam(resId, bitmap, false);
                communicator.send();
            }
        }
    }

    /**
     * Main text may never be null, so every item keeps a text that addItem can resend during
     * recovery.
     */
    private void setItemMainText(int itemId, String mainText, boolean force) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        if (mainText == null) {
            throw new IllegalArgumentException("mainText can not be null");
        }

        if (data.mainText == null || data.mainText != null
                && (force || data.mainText.compareTo(mainText) != 0)) {
            data.mainText = mainText;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_MAIN_TEXT);
                communicator.packIntParam(itemId, true);
                communicator.packStringParam(mainText, false);
                communicator.send();
            }
        }
    }

    /**
     * Sets one main text color for all items. The per-item main color in ItemData is not updated
     * here.
     */
    private void setItemMainTextColor(int color, boolean force) {
        if (mItemMainTextColor != color || force) {
            mItemMainTextColor = color;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_MAIN_TEXT_COLOR_ALL);
                communicator.packIntParam(color, false);

                communicator.send();
            }
        }
    }

    /**
     * Sizes are stored in percent units. Accepted range is above 0 up to 70. Devices with version
     * code below 2 receive the value converted by percent2ScreenPoint under the older command id;
     * newer devices receive the raw percent value.
     */
    private void setItemMainTextSize(float pt, boolean force) {
        if (pt <= 0.0f || pt > 70.0f) {
            throw new IllegalArgumentException(
                    "size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }

        if (force || mItemMainTextSize != pt) {
            mItemMainTextSize = pt;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                if (getDeviceVersionCode() < 2) {
                    communicator.packCommand(getDialogId(), getId(),
                            CLASS_ID, FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL);
                    communicator.packFloatParam(percent2ScreenPoint(mItemMainTextSize),
                            false);
                } else {
                    communicator.packCommand(getDialogId(), getId(),
                            CLASS_ID, FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL_PERCENT);
                    communicator.packFloatParam(mItemMainTextSize, false);
                }
                communicator.send();
            }
        }
    }

    /**
     * Sub text may not be null once set; there is no way to clear it to null.
     */
    private void setItemSubText(int itemId, String subText, boolean force) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        if (subText == null) {
            throw new IllegalArgumentException("subText can not be null");
        }

        if (data.subText == null || data.subText != null
                && (force || data.subText.compareTo(subText) != 0)) {
            data.subText = subText;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_SUB_TEXT);
                communicator.packIntParam(itemId, true);
                communicator.packStringParam(subText, false);
                communicator.send();
            }
        }
    }

    private void setItemSubTextColor(int color, boolean force) {
        if (mItemSubTextColor != color || force) {
            mItemSubTextColor = color;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_SUB_TEXT_COLOR_ALL);
                communicator.packIntParam(color, false);

                communicator.send();
            }
        }
    }

    /**
     * Same range and device version split as setItemMainTextSize, applied to sub text.
     */
    private void setItemSubTextSize(float pt, boolean force) {
        if (pt <= 0.0f || pt > 70.0f) {
            throw new IllegalArgumentException(
                    "size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }

        if (force || mItemSubTextSize != pt) {
            mItemSubTextSize = pt;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                if (getDeviceVersionCode() < 2) {
                    communicator.packCommand(getDialogId(), getId(),
                            CLASS_ID, FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL);
                    communicator.packFloatParam(percent2ScreenPoint(mItemSubTextSize),
                            false);
                } else {
                    communicator.packCommand(getDialogId(), getId(),
                            CLASS_ID, FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL_PERCENT);
                    communicator.packFloatParam(mItemSubTextSize, false);
                }
                communicator.send();
            }
        }
    }

    /**
     * To add the List box item.
     * 
     * @param itemId is an indentifier of the item.
     * @param mainText is a text of the item.
     */
    public void addItem(int itemId, String mainText) {
        addItem(itemId, mainText, false);
    }

    /**
     * Drops bitmap references and the placeholder listener before the base teardown. After this,
     * the hashCode comparison for old devices in onCommand can no longer match.
     */
    @Override
    public void destroy() {
        int i;
        for (i = 0; i < mItemStateBgImageId.length; i++) {
            mItemStateBgImage[i] = null;
        }
        mItemBgImage = null;
        mDefaultItemButtonStateListener = null;

        super.destroy();
    }

    /*
     * package
     */
    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * To get the group identifier.
     * 
     * @param itemId is an indentifier of the item.
     * @return group identifier.
     */
    public int getItemButtonGroup(int itemId) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return data.groupId;
    }

    /**
     * To get the string of Button
     * 
     * @param itemId is an indentifier of the item.
     * @return the string of the item button.
     * @see #setItemButtonText(int, String)
     */
    public String getItemButtonText(int itemId) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return data.buttonText;
    }

    /**
     * To get the text color list of the item's buttons.
     * 
     * @return the text colors of the item buttons for each button state.
     */
    public int[] getItemButtonTextColor() {
        // Returns the internal array itself, so writes by the caller change the cached colors
        // without sending them.
        return mItemButtonTextColor;
    }

    /**
     * To get the type of the button.
     * 
     * @param itemId is an indentifier of the item.
     * @return buttion type.
     * @see #setItemButtonType(int, int)
     */
    public int getItemButtonType(int itemId) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return data.buttonType;
    }

    /**
     * To get the string of the item.
     * 
     * @param itemId is an indentifier of the item.
     * @return string of the item.
     * @see #setItemMainText(int, String)
     */
    public String getItemMainText(int itemId) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return data.mainText;
    }

    /**
     * To get text color of the item's main string.
     * 
     * @return text color.
     * @see #setItemMainTextColor(int)
     */
    public int getItemMainTextColor() {
        return mItemMainTextColor;
    }

    /**
     * To get font size of the item's main string.
     * 
     * @return text font size.
     * @see #setItemMainTextSize(float)
     */
    public float getItemMainTextSize() {
        return mItemMainTextSize;
    }

    /**
     * To get the sub string of the item.
     * 
     * @param itemId is an indentifier of the item.
     * @return sub string of the item.
     * @see #setItemSubText(int, String)
     */
    public String getItemSubText(int itemId) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return data.subText;
    }

    /**
     * To get the text color of the item's sub string.
     * 
     * @return sub text color.
     * @see #setItemSubTextColor(int)
     */
    public int getItemSubTextColor() {
        return mItemSubTextColor;
    }

    /**
     * To get the font size of the item's sub string.
     * 
     * @return sub string font size.
     * @see #setItemSubTextSize(float)
     */
    public float getItemSubTextSize() {
        return mItemSubTextSize;
    }

    /**
     * To insert the List box item.
     * 
     * @param index is an index of list view
     * @param itemId is an indentifier of the item.
     * @param mainText is a text of the item.
     */
    public void insertItem(int index, int itemId, String mainText) {
        // Same checks as addItem, plus 0 <= index <= current item count, so index equal to the
        // count appends. The index is only sent to the remote side; local storage is keyed by id
        // and has no order.
        if (mItemMapById.size() >= ITEM_MAX) {
            throw new IllegalArgumentException(
                    "total item count can not be over than " + ITEM_MAX);
        }

        if (index < 0) {
            throw new IllegalArgumentException("index can not be negative");
        }

        if (index > mItemMapById.size()) {
            throw new IndexOutOfBoundsException(
                    "index can not be over than number of total item.");
        }

        if (itemId < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        if (mainText == null) {
            throw new IllegalArgumentException("mainText can not be null");
        }

        if (mItemMapById.get(itemId) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }
        ItemData data = mItemMapById.get(itemId);
        if (data == null) {
            data = new ItemData();
            data.mainText = mainText;
            mItemMapById.put(itemId, data);

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_INSERT_ITEM);
                communicator.packIntParam(index, true);
                communicator.packIntParam(itemId, true);
                communicator.packStringParam(mainText, false);

                communicator.send();
            }
        }
    }

    /**
     * To get whether the item's button is enabled or not.
     * 
     * @param itemId is an indentifier of the item.
     * @return button enable state.
     * @see {@link #setItemButtonEnabled(int, boolean)}
     */
    public boolean isItemButtonEnabled(int itemId) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return data.buttonEnabled;
    }

    /**
     * To get the button's pressed state.
     * 
     * @param itemId is an indentifier of button.
     * @return button's pressed state.
     * @see #setItemButtonSelected(int, boolean)
     */
    public boolean isItemButtonSelected(int itemId) {
        ItemData data = mItemMapById.get(itemId);
        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return data.selected;
    }

    /**
     * To get the enable state of the list item.
     * 
     * @param itemId is an indentifier of the item.
     * @return enable state.
     * @see {@link #setItemEnabled(int, boolean)}
     */
    public boolean isItemEnabled(int itemId) {
        ItemData data = mItemMapById.get(itemId);

        if (data == null) {
            throw new IllegalArgumentException("Invalid item id");
        }

        return data.enable;
    }

    /**
     * this method is called by internally dispatched user event. this method is not supposed to used
     * by CUP user.
     * 
     * @return the offset following the command data.
     */
    @Override
    int onCommand(int instanceId, int classId, int funcId, ByteBuffer buffer, int offset) {
        // Only handled when instanceId equals this widget's id; otherwise the offset is returned
        // unchanged.
        if (instanceId == getId()) {
            if (classId != CLASS_ID) {
                Log.e("CUP", "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = "
                        + classId);
            } else {
                boolean isSelected;
                byte type;

                switch (funcId) {
                    // Sync payload is an int item id and a byte selection flag, where 0 means not
                    // selected. Only the local selected flag is updated; no listener is called.
                    case RECV_SYNC_DATA:
                        // sync data check box state
                        int dataType = ScupCommunicator
                                .unpackDataType(buffer, offset++);
                        if (dataType != ScupCommunicator.DATA_TYPE_INT) {
                            Log.e("CUP", "Command interpreter error. " + classId
                                    + ", " + funcId);
                            break;
                        }
                        int id = ScupCommunicator.unpackIntParam(buffer,
                                offset);
                        offset += 4;
                        dataType = ScupCommunicator
                                .unpackDataType(buffer, offset++);
                        if (dataType != ScupCommunicator.DATA_TYPE_BYTE) {
                            Log.e("CUP", "Command interpreter error. " + classId
                                    + ", " + funcId);
                            break;
                        }
                        type = ScupCommunicator.unpackByteParam(buffer,
                                offset++);
                        isSelected = true;
                        if (type == 0) {
                            isSelected = false;
                        }

                        // Ids not present locally, such as already removed items, are ignored.
                        ItemData data = mItemMapById.get(id);
                        if (data != null) {
                            data.selected = isSelected;
                        }
                        break;

                    // Both events share one layout: listener id (int), kind (byte), item id (int),
                    // button type (int), selected flag (byte).
                    case FUNC_ON_ITEM_CLICK:
                    case FUNC_SET_ITEM_BUTTON_STATE_LISTENER:
                        dataType = ScupCommunicator
                                .unpackDataType(buffer, offset++);
                        if (dataType != ScupCommunicator.DATA_TYPE_INT) {
                            Log.e("CUP", "Command interpreter error. " + classId
                                    + ", " + funcId);
                            break;
                        }
                        int listenerId = ScupCommunicator.unpackIntParam(buffer,
                                offset);
                        offset += 4;
                        dataType = ScupCommunicator
                                .unpackDataType(buffer, offset++);
                        if (dataType != ScupCommunicator.DATA_TYPE_BYTE) {
                            Log.e("CUP", "Command interpreter error. " + classId
                                    + ", " + funcId);
                            break;
                        }
                        byte kind = ScupCommunicator.unpackByteParam(buffer,
                                offset++);
                        dataType = ScupCommunicator
                                .unpackDataType(buffer, offset++);
                        if (dataType != ScupCommunicator.DATA_TYPE_INT) {
                            Log.e("CUP", "Command interpreter error. " + classId
                                    + ", " + funcId);
                            break;
                        }

                        int itemId = ScupCommunicator.unpackIntParam(buffer,
                                offset);
                        offset += 4;
                        dataType = ScupCommunicator
                                .unpackDataType(buffer, offset++);
                        if (dataType != ScupCommunicator.DATA_TYPE_INT) {
                            Log.e("CUP", "Command interpreter error. " + classId
                                    + ", " + funcId);
                            break;
                        }
                        int buttonType = ScupCommunicator.unpackIntParam(buffer,
                                offset);
                        offset += 4;
                        dataType = ScupCommunicator
                                .unpackDataType(buffer, offset++);
                        if (dataType != ScupCommunicator.DATA_TYPE_BYTE) {
                            Log.e("CUP", "Command interpreter error. " + classId
                                    + ", " + funcId);
                            break;
                        }
                        type = ScupCommunicator.unpackByteParam(buffer,
                                offset++);
                        isSelected = true;
                        if (type == 0) {
                            isSelected = false;
                        }
                        
                        // A click reaches the listener only if its hashCode matches the id the
                        // remote side echoed and kind is 0. After setItemClickListener replaces
                        // the listener, events tagged with the old id are dropped.
                        if (funcId == FUNC_ON_ITEM_CLICK) {
                            if (mItemClickListener != null
                                    && mItemClickListener.hashCode() == listenerId && kind == 0) {
                                mItemClickListener
                                        .onClick(this, itemId, buttonType, isSelected);
                            }
                        } else {
                            // The local selected flag is updated from the event before any
                            // listener runs, so isItemButtonSelected reflects the new state inside
                            // the callback.
                            data = mItemMapById.get(itemId);
                            if (data != null) {
                                data.selected = isSelected;
                            }
                            // Old devices tag events with the placeholder listener's id (see
                            // setDefaultListener), while newer ones use the user listener's own
                            // hashCode. kind must be 1 in both cases.
                            if (getDeviceVersionCode() <= 1) {
                                if ((mDefaultItemButtonStateListener != null
                                        && mDefaultItemButtonStateListener.hashCode() == listenerId)
                                        && kind == 1) {
                                    if (mItemButtonStateListener != null)
                                        mItemButtonStateListener.onStateChange(this, itemId,
                                                buttonType, isSelected);
                                }
                            } else {
                                if ((mItemButtonStateListener != null
                                        && mItemButtonStateListener.hashCode() == listenerId)
                                        && kind == 1) {
                                    if (mItemButtonStateListener != null)
                                        mItemButtonStateListener.onStateChange(this, itemId,
                                                buttonType, isSelected);
                                }
                            }
                        }
                        break;

                    default:
                        Log.e("CUP", "Command interpreter error.(func id is invalid) " + classId
                                + ", " + funcId);
                }
            }
        }

        return offset;
    }

    /*
     * package
     */
    @Override
    void onRecovery() {
        super.onRecovery();

        setItemMainTextColor(mItemMainTextColor, true);
        setItemSubTextColor(mItemSubTextColor, true);
        setItemBackgroundImage(mItemBgImage, true);
        setItemMainTextSize(mItemMainTextSize, true);
        setItemSubTextSize(mItemSubTextSize, true);
        setItemBackgroundColor(mItemBgColor);
        setItemClickListener(mItemClickListener);
        // Old devices get the placeholder registered again; newer ones get the user listener's
        // hashCode.
        if(getDeviceVersionCode()<=1){
            setDefaultListener();
        }else{
            setItemButtonStateChangeListener(mItemButtonStateListener);
        }

        for (int i = 0; i < mItemMapById.size(); i++) {
            ItemData data = mItemMapById.valueAt(i);
            int itemId = mItemMapById.keyAt(i);

            if (data != null) {
                addItem(itemId, data.mainText, true);
                if (data.subText != null) {
                    setItemSubText(itemId, data.subText, true);
                }
                // Only non-default values are resent: enabled, ITEM_BUTTON_NONE and null text are
                // assumed to be the remote defaults after an add.
                if (!data.enable) {
                    setItemEnabled(itemId, data.enable, true);
                }
                if (data.buttonType != ITEM_BUTTON_NONE) {
                    setItemButtonType(itemId, data.buttonType, true);
                }
                if (data.buttonText != null) {
                    setItemButtonText(itemId, data.buttonText, true);
                }
            }
        }

        for (Integer i : mItemIconImage.keySet()) {
            setItemIcon(i, mItemIconImage.get(i), true);
        }

        // Second pass after icons. Selection, button state, type, text and group are set again;
        // type and text repeat the first pass.
        for (int i = 0; i < mItemMapById.size(); i++) {
            ItemData data = mItemMapById.valueAt(i);
            int itemId = mItemMapById.keyAt(i);
            if (data != null) {
                if (data.selected) {
                    // Uses force, so other members of the same group are not cleared while each
                    // selected item is restored.
                    setItemButtonSelected(itemId, data.selected, true);
                }
                if (!data.buttonEnabled) {
                    setItemButtonEnabled(itemId, data.buttonEnabled,
                            true);
                }
                if (data.buttonType != ITEM_BUTTON_NONE) {
                    setItemButtonType(itemId, data.buttonType, true);
                }
                if (data.buttonText != null) {
                    setItemButtonText(itemId, data.buttonText, true);
                }
                if (data.groupId != -1) {
                    setItemButtonGroup(itemId, data.groupId, true);
                }
            }
        }
        // Button images go last because setItemButtonImage sets the type to ITEM_BUTTON_USER,
        // which overrides any earlier type replay for those items.
        for (Integer i : mItemButtonImage.keySet()) {
            setItemButtonImage(i, mItemButtonImage.get(i), true);
        }
    }

    /**
     * To remove the List box item.
     * 
     * @param itemId is an indentifier of the item.
     */
    public void removeItem(int itemId) {
        // The icon and button images stored for this id go with it, so recovery does not replay
        // them for an item that is gone.
        if (mItemMapById.get(itemId) == null) {
            throw new IllegalArgumentException("Invalid item ID");
        }

        mItemMapById.remove(itemId);
        mItemIconImage.remove(itemId);
        mItemButtonImage.remove(itemId);

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(),
                    CLASS_ID, FUNC_REMOVE_ITEM);
            communicator.packIntParam(itemId, false);
            communicator.send();
        }
    }

    /**
     * To remove the all items of List.
     */
    public void removeItemAll() {
        // Clears item entries with their icons and button images.
        mItemMapById.clear();
        mItemIconImage.clear();
        mItemButtonImage.clear();

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                    FUNC_REMOVE_ITEM_ALL);
            communicator.packVoidParam();
            communicator.send();
        }
    }

    /**
     * To set the color of the item background.
     * 
     * @param color is the color of the item background.
     */
    public void setItemBackgroundColor(int color) {
        int i;
        for (i = 0; i < mItemBgColor.length; i++) {
            mItemBgColor[i] = color;
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                    FUNC_SET_ITEM_BACKGROUND_COLOR_ALL);
            communicator.packIntParam(color, false);

            communicator.send();
        }
    }

    /**
     * To set the color of the item background. This value is applied depending on the item's state.
     * 
     * @param color is an array of the background color of the list view item. The array size must
     *            be 2
     * @see #ITEM_STATE_NORMAL
     * @see #ITEM_STATE_PUSH
     */
    public void setItemBackgroundColor(int[] color) {
        // Exactly ITEM_STATE_MAX (2) colors: index 0 for normal, 1 for push. Values are copied, so
        // later changes to the caller's array have no effect locally.
        if (color == null || color != null && color.length != ITEM_STATE_MAX) {
            throw new IllegalArgumentException(
                    "Array size of color must be 2");
        }

        System.arraycopy(color, 0, mItemBgColor, 0,
                mItemBgColor.length);

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                    FUNC_SET_ITEM_BACKGROUND_COLOR_STATE);
            communicator.packIntArrayParam(color, false);
            communicator.send();
        }
    }

    /**
     * To set the background image of the List box item. This image is not related to item's state.
     * Current item data is overlapped with this image.
     * 
     * @param resId is a resource ID of the backgound image.
     */
    public void setItemBackgroundImage(int resId) {
        setItemBackgroundImage(getBitmap(resId));
    }

    /**
     * To set the background image of the List box item. This image is not related to item's state.
     * Current item data is overlapped with this image.
     * 
     * @param bitmap is the bitmap of the backgound image.
     */
    public void setItemBackgroundImage(Bitmap bitmap) {
        setItemBackgroundImage(bitmap, false);
    }

    /**
     * To set the background image of the List box item. This value is applied depending on the
     * item's state.
     * 
     * @param resId is an array of the resource IDs for background image list. The array size must
     *            be 2
     * @see #ITEM_STATE_NORMAL
     * @see #ITEM_STATE_PUSH
     */
    public void setItemBackgroundImage(int[] resId) {
        // Each resource id is resolved to a bitmap before the bitmap array overload runs the same
        // size check.
        if (resId == null || resId != null && resId.length != ITEM_STATE_MAX) {
            throw new IllegalArgumentException(
                    "Array size of bitmap must be " + ITEM_STATE_MAX);
        }
        Bitmap[] bitmap = new Bitmap[resId.length];
        int i;
        for (i = 0; i < bitmap.length; i++) {
            bitmap[i] = getBitmap(resId[i]);
        }
        setItemBackgroundImage(bitmap);
    }

    /**
     * To set the background image of the List box item. This value is applied depending on the
     * item's state.
     * 
     * @param bitmap is an array of the background image. The array size must be 2
     * @see #ITEM_STATE_NORMAL
     * @see #ITEM_STATE_PUSH
     */
    public void setItemBackgroundImage(Bitmap[] bitmap) {
        setItemBackgroundImage(bitmap, false);
    }

    /**
     * To set the enabled state of the ItemButton.
     * 
     * @param id is an identifier of the item
     * @param enable is the enabled state of the item button.
     */
    public void setItemButtonEnabled(int id, boolean enable) {
        setItemButtonEnabled(id, enable, false);
    }

    /**
     * To set the group identifier.
     * 
     * @param itemId is an indentifier of the item.
     * @param groupId is a group ID for checking a related radio button which is selected or not.
     */
    public void setItemButtonGroup(int itemId, int groupId) {
        setItemButtonGroup(itemId, groupId, false);
    }

    /**
     * To set the button image of the List box item. This value is applied depending on the item's
     * state.
     * 
     * @param itemId is an identifier of the item
     * @param resId is the resource IDs of the button image list. The array size must be
     *            ITEM_BUTTON_STATE_MAX
     * @see #ITEM_BUTTON_STATE_NORMAL
     * @see #ITEM_BUTTON_STATE_PUSH
     * @see #ITEM_BUTTON_STATE_DISABLE
     * @see #ITEM_BUTTON_STATE_SELECT_NORMAL
     * @see #ITEM_BUTTON_STATE_SELECT_PUSH
     * @see #ITEM_BUTTON_STATE_SELECT_DISABLE
     */
    public void setItemButtonImage(int itemId, int[] resId) {
        // Each resource id is resolved to a bitmap. The array must hold ITEM_BUTTON_STATE_MAX (6)
        // entries, one per button state.
        if (resId == null || resId != null
                && resId.length != ITEM_BUTTON_STATE_MAX) {
            throw new IllegalArgumentException(
                    "Array size of bitmap must be " + ITEM_BUTTON_STATE_MAX);
        }

        Bitmap[] bitmap = new Bitmap[resId.length];
        int i, length = resId.length;
        for (i = 0; i < length; i++) {
            bitmap[i] = getBitmap(resId[i]);
        }
        setItemButtonImage(itemId, bitmap);
    }

    /**
     * To set the ItemButton's images, one for each button state.
     * 
     * @param itemId is an identifier of the item
     * @param bitmap is the array of button images. The array size must be ITEM_BUTTON_STATE_MAX
     */
    public void setItemButtonImage(int itemId, Bitmap[] bitmap) {
        setItemButtonImage(itemId, bitmap, false);
    }

    /**
     * To set the pressed state of the button.
     * 
     * @param itemId is an indentifier of button.
     * @param selected is button's pressed state.
     * @see #isItemButtonSelected(int)
     */
    public void setItemButtonSelected(int itemId, boolean selected) {
        setItemButtonSelected(itemId, selected, false);
    }

    /**
     * To set button state change listener.
     * 
     * @param listener is the listener to be notified when an item button's state changes.
     * @see {@link ScupListBox.ItemButtonStateChangeListener#onStateChange(ScupListBox, int, int, boolean)}
     */
    public void setItemButtonStateChangeListener(
            ItemButtonStateChangeListener listener) {
        
        // On old devices the listener is only stored locally; the placeholder's registration from
        // the constructor stays in effect. Newer devices register the listener's hashCode, or 0
        // when cleared.
        if (getDeviceVersionCode() <= 1) {
            mItemButtonStateListener = listener;
        }else{
            mItemButtonStateListener = listener;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(),
                        CLASS_ID, FUNC_SET_ITEM_BUTTON_STATE_LISTENER);
                communicator.packIntParam(listener != null ? listener.hashCode() : 0, false);
                communicator.send();
            }
        }
    }

    /**
     * To set the string of the buttons.
     * 
     * @param itemId is an indentifier of the item.
     * @param resId is a resource id for the text for the item button.
     */
    public void setItemButtonText(int itemId, int resId) {
        setItemButtonText(itemId, getString(resId));
    }

    /**
     * To set the string of the button.
     * 
     * @param itemId is an indentifier of the item.
     * @param buttonText is a string for the item button.
     */
    public void setItemButtonText(int itemId, String buttonText) {
        setItemButtonText(itemId, buttonText, false);
    }

    /**
     * To set the text color of the item's buttons for all button states.
     * 
     * @param color is the text color of the item's button.
     * @see #ITEM_BUTTON_STATE_NORMAL
     * @see #ITEM_BUTTON_STATE_PUSH
     * @see #ITEM_BUTTON_STATE_DISABLE
     * @see #ITEM_BUTTON_STATE_SELECT_NORMAL
     * @see #ITEM_BUTTON_STATE_SELECT_PUSH
     * @see #ITEM_BUTTON_STATE_SELECT_DISABLE
     */
    public void setItemButtonTextColor(int color) {
        // Fills every button state with the same color and sends it as one value.
        int i;
        for (i = 0; i < mItemButtonTextColor.length; i++) {
            mItemButtonTextColor[i] = color;
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(),
                    CLASS_ID, FUNC_SET_ITEM_BUTTON_TEXT_COLOR_ALL);
            communicator.packIntParam(color, false);

            communicator.send();
        }
    }

    /**
     * To set the text color of the item's buttons. This value is applied depending on the button's
     * state.
     * 
     * @param color is an array of the text color of the item's buttons. The array size must be
     *            ITEM_BUTTON_STATE_MAX
     * @see #ITEM_BUTTON_STATE_NORMAL
     * @see #ITEM_BUTTON_STATE_PUSH
     * @see #ITEM_BUTTON_STATE_DISABLE
     * @see #ITEM_BUTTON_STATE_SELECT_NORMAL
     * @see #ITEM_BUTTON_STATE_SELECT_PUSH
     * @see #ITEM_BUTTON_STATE_SELECT_DISABLE
     */
    public void setItemButtonTextColor(int[] color) {
        // Exactly ITEM_BUTTON_STATE_MAX (6) colors, indexed by the ITEM_BUTTON_STATE_ constants.
        if (color == null || color != null
                && color.length != ITEM_BUTTON_STATE_MAX) {
            throw new IllegalArgumentException(
                    "Array size of color must be " + ITEM_BUTTON_STATE_MAX);
        }

        int i, length = mItemButtonTextColor.length;
        for (i = 0; i < length; i++) {
            mItemButtonTextColor[i] = color[i];
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                    FUNC_SET_ITEM_BUTTON_TEXT_COLOR_STATE);
            communicator.packIntArrayParam(color, false);

            communicator.send();
        }
    }

    /**
     * To set the button type of the item.
     * 
     * @param itemId is an indentifier of the item.
     * @param type is a button type.
     * @see #getItemButtonType(int)
     */
    public void setItemButtonType(int itemId, int type) {
        setItemButtonType(itemId, type, false);
    }

    /**
     * To set the item click listener.
     * 
     * @param listener is the listener to be notified when an item is clicked.
     * @see {@link ScupListBox.ItemClickListener#onClick(ScupListBox, int, int, boolean)} onClick
     */
    public void setItemClickListener(ItemClickListener listener) {
        // The listener is identified remotely by its hashCode, or 0 when null. onCommand only
        // delivers clicks tagged with the current listener's hashCode.
        mItemClickListener = listener;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(),
                    CLASS_ID, FUNC_SET_ITEM_LISTENER);
            communicator.packIntParam(listener != null ? listener.hashCode() : 0, false);
            communicator.send();
        }
    }

    /**
     * To set the enabled state of the item.
     * 
     * @param itemId is an indentifier of the item.
     * @param enable is the enable state.
     * @see #isItemEnabled(int)
     */
    public void setItemEnabled(int itemId, boolean enable) {
        setItemEnabled(itemId, enable, false);
    }

    /**
     * To set the icon of the item.
     * 
     * @param itemId is an indentifier of the item
     * @param resId is a resource ID of the item icon.
     */
    public void setItemIcon(int itemId, int resId) {
        setItemIcon(itemId, getBitmap(resId));
    }

    /**
     * To set the icon of the item. This image is not related to item's state. Current item data is
     * overlapped with this image.
     * 
     * @param itemId is an identifier of the item
     * @param bitmap is the bitmap of the item icon
     */
    public void setItemIcon(int itemId, Bitmap bitmap) {
        setItemIcon(itemId, bitmap, false);
    }

    /**
     * To set the text of the item.
     * 
     * @param itemId is an indentifier of the item.
     * @param resId is the resource id for the text of the item.
     */
    public void setItemMainText(int itemId, int resId) {
        setItemMainText(itemId, getString(resId));
    }

    /**
     * To set the text of the item.
     * 
     * @param itemId is an indentifier of the item.
     * @param mainText is a text of the item.
     */
    public void setItemMainText(int itemId, String mainText) {
        setItemMainText(itemId, mainText, false);
    }

    /**
     * To set the text color of the item's string.
     * 
     * @param color is the text color.
     * @see #getItemMainTextColor()
     */
    public void setItemMainTextColor(int color) {
        setItemMainTextColor(color, false);
    }

    /**
     * To set the font size of the item's main text.
     * 
     * @param size is the font size.
     * @see #getItemMainTextSize()
     */
    public void setItemMainTextSize(float size) {
        setItemMainTextSize(size, false);
    }

    /**
     * To set the sub string of the item.
     * 
     * @param itemId is an indentifier of the item.
     * @param resId is the resource id for the sub string of the item.
     */
    public void setItemSubText(int itemId, int resId) {
        setItemSubText(itemId, getString(resId));
    }
    
    /**
     * To set the sub string of the item.
     * 
     * @param itemId is an indentifier of the item.
     * @param subText is the sub string of the item.
     */
    public void setItemSubText(int itemId, String subText) {
        setItemSubText(itemId, subText, false);
    }

    /**
     * To set the text color of the list item's sub string.
     * 
     * @param color is the text color.
     * @see #getItemSubTextColor()
     */
    public void setItemSubTextColor(int color) {
        setItemSubTextColor(color, false);
    }

    /**
     * To set the font size of the item's sub text.
     * 
     * @param size is the font size.
     * @see #getItemSubTextSize()
     */
    public void setItemSubTextSize(float size) {
        setItemSubTextSize(size, false);
    }
}
