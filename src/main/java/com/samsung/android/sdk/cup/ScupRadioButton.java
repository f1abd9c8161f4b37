package com.samsung.android.sdk.cup;

import java.nio.ByteBuffer;

/**
 * A radio button. Of the radio buttons on a dialog that share a group id, the dialog keeps at
 * most one checked.
 */
public class ScupRadioButton extends ScupWidgetBase {
    static final int CLASS_ID = 8;

    private static final byte FUNC_SET_CHECKED = 0x10;

    private final int mGroupId;
    private boolean mChecked = false;

    public ScupRadioButton(ScupDialog dialog, int groupId) {
        super(dialog, CLASS_ID);
        // The group is fixed when the button is made.
        mGroupId = groupId;
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Clears the check here and on the hub with a byte 0. It is package-private, so only code in
     * the SDK package unchecks a button.
     */
    void setUnchecked() {
        mChecked = false;
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_CHECKED);
            communicator.packByteParam((byte) 0, false);
            communicator.send();
        }
    }

    /** The hub sends a radio button nothing of its own: the offset is handed back unread. */
    @Override
    int onCommand(int instanceId, int classId, int funcId, ByteBuffer data, int offset) {
        return offset;
    }
}
