package com.samsung.android.sdk;

/**
 * Thrown when the SDK cannot run on this phone; the type tells why.
 */
public class SsdkUnsupportedException extends Exception {
    /** The phone is not made by Samsung. */
    public static final int VENDOR_NOT_SUPPORTED = 0;
    /** No hub service is installed. */
    public static final int LIBRARY_NOT_INSTALLED = 2;

    /**
     * The reason code, one of the constants above; callers branch on it rather than on the message
     * text.
     */
    private final int mType;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
