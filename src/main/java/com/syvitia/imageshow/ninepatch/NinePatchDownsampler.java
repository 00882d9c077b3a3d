/*
 * Decodes compiled nine-patch PNGs into drawables for Glide. handles walks the PNG chunk list from
 * a stream or buffer, looking for the npTc chunk. decode reads all the bytes into an array and
 * decodes the bitmap, scaled from the DENSITY option to the screen density. It takes the chunk
 * from the bitmap or, failing that, from the file, turned into native byte order. The resulting
 * NinePatchDrawableWithChunk is built with the chunk's padding and then given the chunk to parse;
 * the stream and buffer overloads only convert their input and share the rest.
 */
package com.syvitia.imageshow.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes a compiled nine-patch PNG (one that carries an "npTc" chunk) into a
 * NinePatchDrawableWithChunk. The bitmap is decoded from the DENSITY option (the density the
 * image was made for) to the screen's density.
 */
public class NinePatchDownsampler {

    /**
     * Per-request source density, defaulting to DisplayMetrics.DENSITY_DEFAULT (160 dpi); a memory
     * option, so it does not enter the disk cache key.
     */
    public static final Option<Integer> DENSITY =
            Option.memory("com.syvitia.imageshow.ninepatch.NinePatchDownsampler.Density", DisplayMetrics.DENSITY_DEFAULT);

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    /**
     * Chunk types as four ASCII letters packed big-endian, the same way findNinePatchChunk
     * assembles type from a chunk header.
     */
    private static final int CHUNK_NPTC = ('n' << 24) | ('p' << 16) | ('T' << 8) | 'c';
    private static final int CHUNK_IDAT = ('I' << 24) | ('D' << 16) | ('A' << 8) | 'T';
    private static final int CHUNK_IEND = ('I' << 24) | ('E' << 16) | ('N' << 8) | 'D';

    private final Resources resources;

    public NinePatchDownsampler(Resources resources) {
        this.resources = resources;
    }

    public boolean handles(InputStream source) throws IOException {
        // Consumes the stream up to and including the npTc chunk or the first image-data chunk;
        // the stream is not rewound here.
        return findNinePatchChunk(source) != null;
    }

    public boolean handles(ByteBuffer source) throws IOException {
        return handles(ByteBufferUtil.toStream(source));
    }

    public Resource<NinePatchDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        // The whole stream is kept in memory because the bitmap is decoded first and the chunk may
        // then be searched for again in the same bytes.
        return decode(readAll(source), options);
    }

    public Resource<NinePatchDrawable> decode(ByteBuffer source, int width, int height, Options options) throws IOException {
        return decode(ByteBufferUtil.toBytes(source), options);
    }

    private Resource<NinePatchDrawable> decode(byte[] data, Options options) throws IOException {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Scaled from the density the image was made for to the screen's, its dividers with it,
        // so the drawable's size is its bitmap's (the tiling cuts the bitmap by the dividers).
        decodeOptions.inDensity = options.get(DENSITY);
        // Example: DENSITY 160 and a 480 dpi screen turn a 30x20 source bitmap into 90x60.
        decodeOptions.inTargetDensity = resources.getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        // decodeByteArray gives null for data it cannot decode; the IOException makes Glide count
        // this as a failed decode.
        if (bitmap == null) {
            throw new IOException("cannot decode nine-patch image");
        }
        // The chunk BitmapFactory attached is already in native order and is preferred; when it is
        // missing or invalid, the raw PNG is searched and its 32-bit fields are swapped from file
        // order.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
            byte[] fileChunk = findNinePatchChunk(new java.io.ByteArrayInputStream(data));
            if (fileChunk == null) {
                throw new IOException("no nine-patch chunk");
            }
            chunk = NinePatchChunk.fileToNative(fileChunk);
        }
        // Copies the padding into a new Rect; a chunk that fails to parse leaves the padding at
        // zero.
        Rect padding = new Rect(NinePatchChunk.deserialize(chunk, NinePatchChunk.MODE_NATIVE).mPaddings);
        final NinePatchDrawableWithChunk drawable = new NinePatchDrawableWithChunk(resources, bitmap, chunk, padding, null);
        drawable.decodeChunk(chunk);
        // The reported size is the bitmap's byte count, which Glide uses for memory-cache
        // accounting.
        final int size = Util.getBitmapByteSize(bitmap);
        // The drawable itself is handed out (not a copy from its constant state), so callers get
        // the NinePatchDrawableWithChunk with its parsed chunk.
        return new Resource<NinePatchDrawable>() {
            @NonNull
            @Override
            public Class<NinePatchDrawable> getResourceClass() {
                return NinePatchDrawable.class;
            }

            @NonNull
            @Override
            public NinePatchDrawable get() {
                return drawable;
            }

            @Override
            public int getSize() {
                return size;
            }

            @Override
            public void recycle() {
            }
        };
    }

    /**
     * Walks the PNG's chunks up to the image data and returns the npTc chunk's bytes (file
     * order), or null when the stream is no PNG or has none.
     */
    private static byte[] findNinePatchChunk(InputStream in) throws IOException {
        byte[] signature = new byte[8];
        // A stream shorter than eight bytes, or one whose first eight bytes differ from the PNG
        // signature, is not a PNG.
        if (!readFully(in, signature)) {
            return null;
        }
        for (int i = 0; i < 8; i++) {
            if (signature[i] != PNG_SIGNATURE[i]) {
                return null;
            }
        }
        byte[] header = new byte[8];
        // Runs out with null when the stream ends between chunks.
        while (readFully(in, header)) {
            // Each chunk header is a big-endian length followed by a four-byte type; a length with
            // its top bit set reads as negative and ends the search.
            int length = ((header[0] & 0xff) << 24) | ((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
            int type = ((header[4] & 0xff) << 24) | ((header[5] & 0xff) << 16) | ((header[6] & 0xff) << 8) | (header[7] & 0xff);
            if (length < 0) {
                return null;
            }
            if (type == CHUNK_NPTC) {
                byte[] chunk = new byte[length];
                // A truncated npTc chunk yields null rather than partial bytes.
                return readFully(in, chunk) ? chunk : null;
            }
            // npTc must come before the image data, so reaching IDAT or IEND ends the search.
            if (type == CHUNK_IDAT || type == CHUNK_IEND) {
                return null;
            }
            // Skips the chunk data plus its four-byte CRC, summed as a long so that lengths near
            // the int maximum cannot overflow. Example: a 13-byte IHDR skips 17 bytes to the next
            // header.
            if (!skipFully(in, length + 4L)) {
                return null;
            }
        }
        return null;
    }

    /**
     * Loops because read may return fewer bytes than asked for; gives false when the stream ends
     * before the buffer is full.
     */
    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        while (off < buffer.length) {
            int n = in.read(buffer, off, buffer.length - off);
            if (n == -1) {
                return false;
            }
            off += n;
        }
        return true;
    }

    private static boolean skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            // When skip makes no progress, a single read tells the end of the stream apart from a
            // stream that merely skips nothing.
            if (skipped <= 0) {
                if (in.read() == -1) {
                    return false;
                }
                skipped = 1;
            }
            count -= skipped;
        }
        return true;
    }

    /**
     * Reads in 16 KiB blocks until end of stream; the stream is not closed here.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
