package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * This class represents a button. A button is a text-writable widget that is
 * typically used to get user interaction. When the user touches a button, the
 * execution code needed for the behavior of the button is executed.
 */
public class ScupButton extends ScupWidgetBase {
	static final int CLASS_ID = 0x04;

	/** Happens when the button is clicked. */
	private static final byte RECV_LISTENER = 0x02;

	private static final byte FUNC_SET_BACKGROUND_COLOR = 0x10;
	private static final byte FUNC_SET_BACKGROUND_IMAGE = 0x11;
	private static final byte FUNC_SET_TEXT             = 0x12;
	private static final byte FUNC_SET_TEXT_COLOR       = 0x13;
	private static final byte FUNC_SET_TEXT_SIZE        = 0x14;
	private static final byte FUNC_SET_LISTENER         = 0x15;
	private static final byte FUNC_SET_ICON             = 0x16;
	private static final byte FUNC_SET_TEXT_COLOR_ALL   = 0x17;
	private static final byte FUNC_SET_ALIGNMENT        = 0x18;
	private static final byte FUNC_SET_PADDING          = 0x19;
	private static final byte FUNC_SET_ICON_POSITION    = 0x1A;
	private static final byte FUNC_SET_ENABLED          = 0x1B;
	private static final byte FUNC_SET_CONTINUOUS_CLICK_ENABLED = 0x1C;
	private static final byte FUNC_SET_SINGLE_LINE      = 0x1D;
	private static final byte FUNC_SET_TEXT_SIZE_PERCENT = 0x1E;
	private static final byte FUNC_SET_PADDING_PERCENT   = 0x1F;

	/** The enumerations for button state */
	public static final int STATE_NORMAL = 0x00;
	public static final int STATE_PUSH = 0x01;
	public static final int STATE_DISABLE = 0x02;

	/**
	 * Every per-state array in this class has this length, currently 3; setters that take arrays
	 * reject any other length.
	 */
	public static final int STATE_MAX = STATE_DISABLE + 1;

	/**
	 * The enumerations for relative position of the icon and the text label on
	 * the button
	 */
	public static final int ICON_POSITION_LEFT = 0x01;
	public static final int ICON_POSITION_RIGHT = 0x02;
	public static final int ICON_POSITION_ABOVE = 0x03;
	public static final int ICON_POSITION_BELOW = 0x04;

	/**
	 * 0xF0 is the highest value setAlignment accepts.
	 */
	private int mAlign = 0xF0;
	private String mText = null;
	private final int[] mTextColor = new int[STATE_MAX];
	private final int[] mBgColor = new int[STATE_MAX];
	private final long[] mBgImageId = new long[STATE_MAX];
	private final Bitmap[] mBgImage = new Bitmap[STATE_MAX];
	private long mIconImageId;
	private Bitmap mIconImage;
	/**
	 * Text size is kept in percent; 5.5555 is the documented default.
	 */
	private float mTextSize = 5.5555F;

	/**
	 * Paddings are percentages in [0, 100]; each side starts at 0.5.
	 */
	private float mPaddingLeft = 0.5F;
	private float mPaddingTop = 0.5F;
	private float mPaddingRight = 0.5F;
	private float mPaddingBottom = 0.5F;
	private int mIconPosition = ICON_POSITION_LEFT;
	private boolean mEnabled = true;

	private boolean mContinuousClickEnabled = false;
	private boolean mSingleLine = false;

	private ClickListener mClickListener;
	private static final String TAG = ScupButton.class.getSimpleName();

	/**
	 * A listener that is called back when the button gets clicked.
	 */
	public interface ClickListener {
		/**
		 * Called when the button is clicked.
		 *
		 * @param button
		 *            The button that the user has clicked.
		 */
		void onClick(ScupButton button);
	}

	/**
	 * Creates a button. Dialog and global registration will be done
	 * automatically when creating the button and will be removed automatically
	 * when the button is destroyed.
	 *
	 * @param parent
	 *            The parent dialog of the button.
	 */
	public ScupButton(ScupDialog parent) {
		super(parent, CLASS_ID);

		// All three states start with opaque white text and opaque black background, indexed by
		// STATE_NORMAL, STATE_PUSH and STATE_DISABLE.
		mTextColor[STATE_DISABLE] = 0xFFFFFFFF;
		mTextColor[STATE_PUSH] = 0xFFFFFFFF;
		mTextColor[STATE_NORMAL] = 0xFFFFFFFF;
		mBgColor[STATE_DISABLE] = 0xFF000000;
		mBgColor[STATE_PUSH] = 0xFF000000;
		mBgColor[STATE_NORMAL] = 0xFF000000;
		mIconImageId = 0;

		// On devices below version code 2, sizes are sent in converted points rather than percent,
		// so the default padding is pushed in that form at creation.
		if (getDeviceVersionCode() < 2) {
			updatePercentValue();
		}
		// Forced because the field starts as false while the documented default is true; the force
		// makes the device receive the value even though the cache changes anyway.
		setSingleLineModeEnabled(true, true);
	}

	/**
	 * Call destroy() before removing any user's reference to this object . Once
	 * the button is destroyed, you cannot use the widget.
	 */
	@Override
	public void destroy() {
		int i;
		// Drops the bitmap references so the images can be collected once the button is destroyed;
		// the ids are left as they were.
		for (i = 0; i < mBgImageId.length; i++) {
			mBgImage[i] = null;
		}
		mIconImage = null;

		super.destroy();
	}

	/**
	 * Returns the alignment of the text label. The default value is 0xF0.
	 *
	 * @see ScupButton#setAlignment(int)
	 * @return The alignment of the button.
	 */
	public int getAlignment() {
		return mAlign;
	}

	@Override
	int getClassId() {
		return CLASS_ID;
	}

	/**
	 * Gets the position of the icon in the button. The default value is
	 * ICON_POSITION_LEFT.
	 *
	 * @see ScupButton#ICON_POSITION_LEFT
	 * @see ScupButton#ICON_POSITION_RIGHT
	 * @see ScupButton#ICON_POSITION_ABOVE
	 * @see ScupButton#ICON_POSITION_BELOW
	 * @return The type of icon position.
	 */
	public int getIconPosition() {
		return mIconPosition;
	}

	/**
	 * Returns the bottom padding of the button. The default padding for each
	 * direction is 0.5%. Valid padding value is in range [0, 100.0].
	 *
	 * @return The padding value of the bottom side of the button.
	 */
	public float getPaddingBottom() {
		return mPaddingBottom;
	}

	/**
	 * Returns the left padding of the button. The default padding for each
	 * direction is 0.5%. Valid padding value is in range [0, 100.0].
	 *
	 * @return The padding value of the left side of the button.
	 */
	public float getPaddingLeft() {
		return mPaddingLeft;
	}

	/**
	 * Returns the right padding of the button. The default padding for each
	 * direction is 0.5%. Valid padding value is in range [0, 100.0].
	 *
	 * @return The padding value of the right side of the button.
	 */
	public float getPaddingRight() {
		return mPaddingRight;
	}

	/**
	 * Returns the top padding of the button. The default padding for each
	 * direction is 0.5%. Valid padding value is in range [0, 100.0].
	 *
	 * @return The padding of the top side of the button.
	 */
	public float getPaddingTop() {
		return mPaddingTop;
	}

	/**
	 * Returns the text on the button. If there is no text, returns null.
	 *
	 * @return The text on the button. Returns null if no text is set.
	 */
	public String getText() {
		return mText;
	}

	/**
	 * Returns a copy of the text colors of all states on the button. Each
	 * color is in 0xAARRGGBB format. The default value is 0xFFFFFFFF.
	 *
	 * @return The text colors.
	 */
	public int[] getTextColor() {
		return mTextColor.clone();
	}

	/**
	 * Returns the text size on the button in percent. The default value is
	 * 5.5555%.
	 *
	 * @return The text size.
	 */
	public float getTextSize() {
		return mTextSize;
	}

	/**
	 * Returns the continuous click enabled state.
	 *
	 * @return true if this Button can be clicked continuously, false otherwise.
	 */
	public boolean isContinuousClickEnabled() {
		return mContinuousClickEnabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Returns single line mode to render text is enabled or disabled.
	 *
	 * @return true if single line mode to render text is enabled, false
	 *         otherwise.
	 */
	public boolean isSingleLineModeEnabled() {
		return mSingleLine;
	}

	@Override
	int onCommand(int instanceId, int classId, int funcId, ByteBuffer data, int offset) {
		if (classId != CLASS_ID) {
			Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
			return offset;
		}

		if (instanceId != getId()) {
			Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceId);
			return offset;
		}

		switch (funcId) {
		case RECV_LISTENER:
			int type;
			int listener;
			byte value;

			// Without a listener the payload is not parsed, so the returned offset stays at the
			// start of the payload.
			if (mClickListener == null) {
				Log.e(TAG, "Invalid command. Buttonlistener is not set.");
				break;
			}

			// Expects an int listener id followed by a byte value
			type = ScupCommunicator.unpackDataType(data, offset);
			if (type != ScupCommunicator.DATA_TYPE_INT) {
				Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
				++offset;
			} else {
				listener = ScupCommunicator.unpackIntParam(data, ++offset);
				offset += 4;
				type = ScupCommunicator.unpackDataType(data, offset);
				if (type != ScupCommunicator.DATA_TYPE_BYTE) {
					Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
					++offset;
				} else {
					value = ScupCommunicator.unpackByteParam(data, ++offset);
					offset++;
					// The id sent by the device is compared with the listener's hashCode, the same
					// number setClickListener sent, so a click meant for an earlier listener is
					// ignored; only a value of 0 counts as a click.
					if (mClickListener.hashCode() == listener && value == 0) {
						mClickListener.onClick(this);
					} else {
						Log.i(TAG, "Button Click Listener : Id isn't equal. " + mClickListener.hashCode() + "/"
								+ listener);
					}
				}
			}
			break;
		default:
			break;
		}

		return offset;
	}

	@Override
	void onRecovery() {
		super.onRecovery();

		setAlignment(mAlign, true);
		setIconPosition(mIconPosition, true);
		// The listener setter has no force flag because it always sends.
		setClickListener(mClickListener);
		setText(mText, true);
		setTextColor(mTextColor, true);
		setTextSize(mTextSize, true);
		setSingleLineModeEnabled(mSingleLine, true);
		setBackgroundColor(mBgColor, true);
		setBackgroundImage(mBgImage, true);
		// Icon position was already sent above; the icon itself is sent here from the stored
		// bitmap.
		setIcon(mIconImage, true);
		setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom, true);
		setEnabled(mEnabled, true);
		setContinuousClickEnabled(mContinuousClickEnabled, true);
	}

	/**
	 * Sets the alignment of the text label. The default value is 0xF0.
	 *
	 * @param align
	 *            The align constant for the text in the button. It must be a
	 *            multiple of 0x10 in range [0x10, 0xF0].
	 *
	 * @throws IllegalArgumentException
	 *             if specified 'align' value is invalid
	 */
	public void setAlignment(int align) {
		setAlignment(align, false);
	}

	@Override
	public void setBackgroundColor(int color) {
		int state;

		// The single color is stored for all three states here, but the base class sends it, so
		// the per-state cache and the device stay in step only through this override.
		for (state = 0; state < STATE_MAX; state++) {
			mBgColor[state] = color;
		}

		super.setBackgroundColor(color);
	}

	/**
	 * Sets the background color of a button. A button has 3 states for
	 * backgrounds, mainly for 'normal', 'touched', 'disabled' respectively. By
	 * default the background color of all states is 0xFF000000.
	 *
	 * @param color
	 *            Background colors of all states. The array size must be
	 *            ScupButton.STATE_MAX and each color must be specified in
	 *            0xAARRGGBB format. All states color code order in the array
	 *            follows ScupButton.STATE_NORMAL, ScupButton.STATE_PUSH and
	 *            ScupButton.STATE_DISABLE.
	 */
	public void setBackgroundColor(int[] color) {
		setBackgroundColor(color, false);
	}

	@Override
	public void setBackgroundImage(int imgResId) {
		// One resource id is spread to all three states and goes through the array overload, which
		// loads each bitmap.
		int imgResIds[] = new int[STATE_MAX];
		int state;

		for (state = 0; state < STATE_MAX; state++) {
			imgResIds[state] = imgResId;
		}

		setBackgroundImage(imgResIds);
	}

	@Override
	public void setBackgroundImage(Bitmap image) {
		Bitmap image_array[] = new Bitmap[STATE_MAX];
		int state;

		for (state = 0; state < STATE_MAX; state++) {
			image_array[state] = image;
		}
		setBackgroundImage(image_array, false);
	}

	/**
	 * Sets the background images of a button. A button has 3 states for
	 * backgrounds, mainly for 'normal', 'touched', 'disabled' respectively.
	 * There is no default background image.
	 *
	 * @param imgResIds
	 *            Background images of all states. The array size must be
	 *            ScupButton.STATE_MAX. All states image resource id order in
	 *            the array follows ScupButton.STATE_NORMAL,
	 *            ScupButton.STATE_PUSH and ScupButton.STATE_DISABLE.
	 */
	public void setBackgroundImage(int[] imgResIds) {
		Bitmap image_array[];
		int state;

		if (imgResIds == null
				|| (imgResIds != null && imgResIds.length != STATE_MAX)) {
			throw new IllegalArgumentException(
					"Array size of imgResIds must be " + STATE_MAX);
		}

		image_array = new Bitmap[STATE_MAX];
		// Each state loads its own bitmap, so repeating the same id loads it once per state.
		for (state = 0; state < imgResIds.length; state++) {
			image_array[state] = getBitmap(imgResIds[state]);
		}
		setBackgroundImage(image_array);
	}

	/**
	 * Sets the background images of a button. A button has 3 states for
	 * backgrounds, mainly for 'normal', 'touched', 'disabled' respectively.
	 * There is no default background image.
	 *
	 * @param bitmap
	 *            Background images of all states. The array size must be
	 *            ScupButton.STATE_MAX. All states bitmap image in the array
	 *            follow ScupButton.STATE_NORMAL, ScupButton.STATE_PUSH and
	 *            ScupButton.STATE_DISABLE.
	 */
	public void setBackgroundImage(Bitmap bitmap[]) {
		setBackgroundImage(bitmap, false);
	}

	/**
	 * Sets the listener that is called when the button is clicked.
	 *
	 * @param listener
	 *            that is called back when the button is clicked.
	 */
	public void setClickListener(ClickListener listener) {
		// Sent every time with no check for a repeated value, so onRecovery can pass the stored
		// listener to re-register it; a null listener is sent as id 0.
		mClickListener = listener;

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_LISTENER);
			// The hashCode is the id that onCommand later matches incoming clicks against, so
			// replacing the listener makes clicks for the old one be ignored.
			communicator
					.packIntParam(mClickListener != null ? mClickListener
							.hashCode() : 0, false);
			communicator.send();
		}
	}

	/**
	 * Sets whether the button can be clicked continuously when the button is
	 * pressed. The default value is false.
	 *
	 * @param enable
	 *            True: enable continuous click, false: otherwise.
	 */
	public void setContinuousClickEnabled(boolean enable) {
		setContinuousClickEnabled(enable, false);
	}

	/**
	 * Enables or disables the button. The default value is true.
	 *
	 * @param enable
	 *            True: enabled, false: otherwise
	 */
	public void setEnabled(boolean enable) {
		setEnabled(enable, false);
	}

	/**
	 * Sets the icon image of the button. If an icon image is already set, it
	 * will be overwritten.
	 *
	 * @param imgResId
	 *            The resource id of the icon image.
	 */
	public void setIcon(int imgResId) {
		setIcon(getBitmap(imgResId));
	}

	/**
	 * Sets the icon image of the button. If an icon image is already set, it
	 * will be overwritten.
	 *
	 * @param img
	 *            The icon image of the button.
	 */
	public void setIcon(Bitmap img) {
		setIcon(img, false);
	}

	/**
	 * Sets the position of the icon with respect to the text on the button. The
	 * default value is ScupButton.ICON_POSITION_LEFT.
	 *
	 * @param position
	 *            The position of the icon. ICON_POSITION_LEFT,
	 *            ICON_POSITION_RIGHT, ICON_POSITION_ABOVE, ICON_POSITION_BELOW
	 * @throws IllegalArgumentException
	 *             if the position is invalid
	 */
	public void setIconPosition(int position) {
		setIconPosition(position, false);
	}

	/**
	 * Sets the padding(unit - percentage) of the button. The default padding
	 * for each direction is 0.5%. Valid padding value is in range [0, 100.0].
	 *
	 * @param left
	 *            Left-side padding.
	 * @param top
	 *            Top-side padding.
	 * @param right
	 *            Right-side padding.
	 * @param bottom
	 *            Bottom-side padding.
	 *
	 * @throws IllegalArgumentException
	 *             if the padding value is out of range
	 */
	public void setPadding(float left, float top, float right, float bottom) {
		setPadding(left, top, right, bottom, false);
	}

	/**
	 * Sets whether a single line mode is enabled or disabled. In a single line
	 * mode, the text does not break into multiple lines and will be arranged in
	 * a single line. The single line mode is enabled by default.
	 *
	 * @param enable
	 *            True: The single line mode is enabled, the text stays in a
	 *            single line. False: otherwise.
	 */
	public void setSingleLineModeEnabled(boolean enable) {
		setSingleLineModeEnabled(enable, false);
	}

	/**
	 * Sets the text on the button from a string resource.
	 *
	 * @param strResId
	 *            A unique string resource id.
	 */
	public void setText(int strResId) {
		setText(getString(strResId));
	}

	/**
	 * Sets the text on the button.
	 *
	 * @param text
	 *            A String object to use as the displayed text. If the string is
	 *            null, the text is deleted.
	 */
	public void setText(String text) {
		setText(text, false);
	}

	/**
	 * Sets the text color on the button.
	 *
	 * @param color
	 *            The text color format is 0xAARRGGBB
	 */
	public void setTextColor(int color) {
		// Returns without sending when all three states already hold this color.
		if (mTextColor[STATE_DISABLE] == color
				&& mTextColor[STATE_PUSH] == color
				&& mTextColor[STATE_NORMAL] == color) {
			return;
		}
		mTextColor[STATE_DISABLE] = mTextColor[STATE_PUSH] = mTextColor[STATE_NORMAL] = color;

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_TEXT_COLOR_ALL);
			communicator.packIntParam(color, false);
			communicator.send();
		}
	}

	/**
	 * Sets the text color on the button. The default value is 0xFFFFFFFF.
	 *
	 * @param color
	 *            The text colors of all states.
	 */
	public void setTextColor(int[] color) {
		setTextColor(color, false);
	}

	/**
	 * Sets the text size on the button as percent.
	 *
	 * @param size
	 *            The text size (0.1 ~ {@link ScupWidgetBase#TEXT_SIZE_MAX}.)
	 */
	public void setTextSize(float size) {
		setTextSize(size, false);
	}

	private void setAlignment(int align, boolean force) {
		// Accepts only the fifteen values 0x10, 0x20 ... 0xF0; anything else throws before the
		// cache is touched.
		if (align < 0x10 || align > 0xF0 || align % 0x10 != 0) {
			throw new IllegalArgumentException("The align is invalid");
		}

		// An unchanged value is not resent unless force is set.
		if (mAlign != align || force) {
			mAlign = align;

			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID,
						FUNC_SET_ALIGNMENT);
				communicator.packIntParam(mAlign, false);
				communicator.send();
			}
		}
	}

	private void setBackgroundColor(int[] color, boolean force) {
		if (color == null || (color != null && color.length != STATE_MAX)) {
			throw new IllegalArgumentException(
					"Array size of color must be " + STATE_MAX);
		}

		// The cache is compared state by state, and only when force is off; with force, the same
		// colors are sent again.
		if (!force && mBgColor[STATE_NORMAL] == color[STATE_NORMAL]
				&& mBgColor[STATE_PUSH] == color[STATE_PUSH]
				&& mBgColor[STATE_DISABLE] == color[STATE_DISABLE]) {
			return;
		}
		// The caller's values are copied in, so later changes to the caller's array do not reach
		// the cache.
		System.arraycopy(color, 0, mBgColor, 0, color.length);

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_BACKGROUND_COLOR);
			communicator.packIntArrayParam(color, false);
			communicator.send();
		}
	}

	private void setBackgroundImage(Bitmap[] bitmap, boolean force) {
		int[] imgId;
		int state;
		boolean equal_id = true;

		if (bitmap == null
				|| (bitmap != null && bitmap.length != STATE_MAX)) {
			throw new IllegalArgumentException(
					"Array size of bitmap must be " + STATE_MAX);
		}

		// Ids come from getBitmapId and are narrowed to int before being compared with the stored
		// long ids and sent.
		imgId = new int[STATE_MAX];
		for (state = 0; state < bitmap.length; state++) {
			imgId[state] = (int) getBitmapId(bitmap[state]);
			if (mBgImageId[state] != imgId[state]) {
				equal_id = false;
			}
		}

		// A call is skipped only when all three ids match the stored ones; one differing state
		// sends all three.
		if (!force && equal_id) {
			return;
		}
		// The bitmaps are kept alongside their ids so onRecovery and destroy can use them.
		for (state = 0; state < bitmap.length; state++) {
			mBgImageId[state] = imgId[state];
			mBgImage[state] = bitmap[state];
		}

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_BACKGROUND_IMAGE);
			communicator.packBitmapArrayParam(imgId, bitmap, false);
			communicator.send();
		}
	}

	private void setContinuousClickEnabled(boolean enable, boolean force) {
		if (!force && mContinuousClickEnabled == enable) {
			return;
		}
		mContinuousClickEnabled = enable;

		byte click_enabled = (byte) (enable ? 1 : 0);

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_CONTINUOUS_CLICK_ENABLED);
			communicator.packByteParam(click_enabled, false);
			communicator.send();
		}
	}

	private void setEnabled(boolean enable, boolean force) {

		if (!force && mEnabled == enable) {
			return;
		}
		mEnabled = enable;

		byte state = (byte) (enable ? 1 : 0);

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_ENABLED);
			communicator.packByteParam(state, false);
			communicator.send();
		}
	}

	private void setIcon(Bitmap img, boolean force) {
		// Change detection goes by the bitmap id, not the Bitmap object, so a different Bitmap
		// with the same id is not resent without force.
		long imgId = getBitmapId(img);

		if (!force && mIconImageId == imgId) {
			return;
		}
		mIconImageId = imgId;
		mIconImage = img;

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_ICON);
			communicator.packBitmapParam(imgId, img, false);
			communicator.send();
		}
	}

	private void setIconPosition(int position, boolean force) {
		// Only the four ICON_POSITION constants, 1 through 4, are accepted.
		if (position < ICON_POSITION_LEFT || position > ICON_POSITION_BELOW) {
			throw new IllegalArgumentException("The position is invalid");
		}

		if (mIconPosition != position || force) {
			mIconPosition = position;

			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID,
						FUNC_SET_ICON_POSITION);
				communicator.packIntParam(mIconPosition, false);
				communicator.send();
			}
		}
	}

	private void setPadding(float left, float top, float right, float bottom,
			boolean force) {
		// Both range checks run before any field is written, so a rejected call leaves all four
		// paddings unchanged.
		if (left < 0 || top < 0 || right < 0 || bottom < 0) {
			throw new IllegalArgumentException(
					"padding value can not be negative");
		}
		if (left > 100 || top > 100 || right > 100 || bottom > 100) {
			throw new IllegalArgumentException(
					"padding value can not be greater than 100%");
		}
		// Exact float comparison: a value that differs only by rounding is treated as a change and
		// sent.
		if (!force && (mPaddingLeft == left && mPaddingTop == top
				&& mPaddingRight == right && mPaddingBottom == bottom)) {
			return;
		}
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			// Devices below version code 2 take padding in dialog points, converted from percent
			// on every send; newer ones take the percent values under a separate function id.
			if (getDeviceVersionCode() < 2) {
				communicator
						.packCommand(getDialogId(), getId(), CLASS_ID,
								FUNC_SET_PADDING);
				// The true flag on the first three values and false on the last marks the end of
				// the parameter list.
				communicator.packFloatParam(percent2DialogPoint(mPaddingLeft),
						true);
				communicator
						.packFloatParam(percent2DialogPoint(mPaddingTop), true);
				communicator.packFloatParam(
						percent2DialogPoint(mPaddingRight), true);
				communicator.packFloatParam(percent2DialogPoint(mPaddingBottom),
						false);
			} else {
				communicator
						.packCommand(getDialogId(), getId(), CLASS_ID,
								FUNC_SET_PADDING_PERCENT);
				communicator.packFloatParam(mPaddingLeft, true);
				communicator.packFloatParam(mPaddingTop, true);
				communicator.packFloatParam(mPaddingRight, true);
				communicator.packFloatParam(mPaddingBottom, false);
			}
			communicator.send();
		}
	}

	private void setSingleLineModeEnabled(boolean enable, boolean force) {
		if (!force && mSingleLine == enable) {
			return;
		}
		mSingleLine = enable;

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			byte state = (byte) (enable ? 1 : 0);
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_SINGLE_LINE);
			communicator.packByteParam(state, false);
			communicator.send();
		}
	}

	private void setText(String text, boolean force) {
		// Clearing text that is already empty returns at once, even when force is set.
		if (text == null && mText == null) {
			return;
		}
		// A null text is sent as an empty string, since the cache keeps null but the device is
		// given a value.
		if (text == null) {
			mText = text;

			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID,
						FUNC_SET_TEXT);
				communicator.packStringParam("", false);
				communicator.send();
			}
		} else if (mText == null || (mText != null && (force
				|| (!force && text.compareTo(mText) != 0)))) {
			mText = text;

			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID,
						FUNC_SET_TEXT);
				communicator.packStringParam(text, false);
				communicator.send();
			}
		}
	}

	private void setTextColor(int[] color, boolean force) {
		if (color == null || color.length != STATE_MAX) {
			throw new IllegalArgumentException(
					"Array size of color must be " + STATE_MAX);
		}

		// Sends when forced or when any state differs; the values are copied rather than the array
		// kept.
		if (!(force || mTextColor[STATE_NORMAL] != color[STATE_NORMAL]
				|| mTextColor[STATE_PUSH] != color[STATE_PUSH]
				|| mTextColor[STATE_DISABLE] != color[STATE_DISABLE])) {
			return;
		}
		mTextColor[STATE_NORMAL] = color[STATE_NORMAL];
		mTextColor[STATE_PUSH] = color[STATE_PUSH];
		mTextColor[STATE_DISABLE] = color[STATE_DISABLE];

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_TEXT_COLOR);
			communicator.packIntArrayParam(color, false);
			communicator.send();
		}
	}

	private void setTextSize(float size, boolean force) {
		// Accepts sizes above 0 and up to 70 percent; 0 and negatives throw.
		if (size <= 0 || size > 70.0F) {
			throw new IllegalArgumentException(
					"size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
		}
		if (!force && mTextSize == size) {
			return;
		}
		mTextSize = size;

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			// Below version code 2 the percent is converted to screen points, unlike padding,
			// which is converted to dialog points.
			if (getDeviceVersionCode() < 2) {
				communicator
						.packCommand(getDialogId(), getId(), CLASS_ID,
								FUNC_SET_TEXT_SIZE);
				communicator.packFloatParam(percent2ScreenPoint(mTextSize),
						false);
			} else {
				communicator
						.packCommand(getDialogId(), getId(), CLASS_ID,
								FUNC_SET_TEXT_SIZE_PERCENT);
				communicator.packFloatParam(mTextSize, false);
			}
			communicator.send();
		}
	}

	@Override
	void updatePercentValue() {
		super.updatePercentValue();

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			// When all four paddings are zero nothing is sent, and the device keeps whatever
			// padding it already has.
			if ((mPaddingLeft != 0) || (mPaddingTop != 0) || (mPaddingRight != 0) || (mPaddingBottom != 0)) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID,
						FUNC_SET_PADDING);
				communicator.packFloatParam(percent2DialogPoint(mPaddingLeft), true);
				communicator.packFloatParam(percent2DialogPoint(mPaddingTop), true);
				communicator.packFloatParam(percent2DialogPoint(mPaddingRight), true);
				communicator.packFloatParam(percent2DialogPoint(mPaddingBottom), false);
				communicator.send();
			}
		}
	}

}
