package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a bitmap for the hub. The image goes as a JPEG at the given quality.
 */
class ScupSpiCodec {

    /**
     * @return the encoded image, or null for a null or recycled bitmap or a failed compress
     */
    byte[] encode(Bitmap bitmap, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // compress returns false when the bitmap cannot be written; the partial stream is then
        // dropped.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
            return null;
        }
        return stream.toByteArray();
    }
}
