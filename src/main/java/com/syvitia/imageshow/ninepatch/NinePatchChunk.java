package com.syvitia.imageshow.ninepatch;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Android's serialized nine-patch chunk (Res_png_9patch, the "npTc" PNG chunk): the stretch
 * dividers on each axis, the content padding and the region colours.
 *
 * Layout: int8 wasDeserialized, int8 numXDivs, int8 numYDivs, int8 numColors, uint32 xDivsOffset,
 * uint32 yDivsOffset, int32 paddingLeft, paddingRight, paddingTop, paddingBottom,
 * uint32 colorsOffset, then numXDivs int32 x dividers, numYDivs int32 y dividers and numColors
 * uint32 colours.
 */
public class NinePatchChunk {

    /** The chunk's ints in the device's byte order, as Bitmap.getNinePatchChunk() gives them. */
    public static final int MODE_NATIVE = 0;
    /** The chunk's ints in network (big-endian) order, as aapt writes them into the PNG file. */
    public static final int MODE_FILE = 1;

    private static final int HEADER_SIZE = 32;
    public static final int NO_COLOR = 0x00000001;

    public int[] mDivX;
    public int[] mDivY;
    public int[] mColor;
    public final Rect mPaddings = new Rect();

    /**
     * Parses data read in the given mode (0 device order, 1 big-endian). On a chunk too short or
     * with impossible counts, the dividers stay null.
     */
    public static NinePatchChunk deserialize(byte[] data, int mode) {
        NinePatchChunk chunk = new NinePatchChunk();
        if (data == null || data.length < HEADER_SIZE) {
            return chunk;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(mode == MODE_FILE ? ByteOrder.BIG_ENDIAN : ByteOrder.nativeOrder());
        buffer.get(); // wasDeserialized
        int numXDivs = buffer.get() & 0xff;
        int numYDivs = buffer.get() & 0xff;
        int numColors = buffer.get() & 0xff;
        if (numXDivs == 0 || (numXDivs & 1) != 0 || numYDivs == 0 || (numYDivs & 1) != 0) {
            return chunk;
        }
        if (data.length < HEADER_SIZE + 4 * (numXDivs + numYDivs + numColors)) {
            return chunk;
        }
        buffer.getInt(); // xDivsOffset
        buffer.getInt(); // yDivsOffset
        chunk.mPaddings.left = buffer.getInt();
        chunk.mPaddings.right = buffer.getInt();
        chunk.mPaddings.top = buffer.getInt();
        chunk.mPaddings.bottom = buffer.getInt();
        buffer.getInt(); // colorsOffset
        int[] divX = new int[numXDivs];
        for (int i = 0; i < numXDivs; i++) {
            divX[i] = buffer.getInt();
        }
        int[] divY = new int[numYDivs];
        for (int i = 0; i < numYDivs; i++) {
            divY[i] = buffer.getInt();
        }
        int[] colors = new int[numColors];
        for (int i = 0; i < numColors; i++) {
            colors[i] = buffer.getInt();
        }
        chunk.mDivX = divX;
        chunk.mDivY = divY;
        chunk.mColor = colors;
        return chunk;
    }

    /**
     * The same chunk with its 32-bit fields turned from big-endian (file) order into the device's
     * order, which NinePatch and NinePatchDrawable expect; the four leading bytes stay as they are.
     */
    public static byte[] fileToNative(byte[] data) {
        byte[] out = data.clone();
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            return out;
        }
        for (int i = 4; i + 4 <= out.length; i += 4) {
            byte b0 = out[i];
            byte b1 = out[i + 1];
            out[i] = out[i + 3];
            out[i + 1] = out[i + 2];
            out[i + 2] = b1;
            out[i + 3] = b0;
        }
        return out;
    }
}
