/*
 * Lets Glide decode nine-patch images from a ByteBuffer by passing both the check and the decode
 * to a shared NinePatchDownsampler. handles is true only for a PNG whose npTc chunk comes before
 * its image data, so other buffers fall through to Glide's other decoders.
 */
package com.syvitia.imageshow.ninepatch;

import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Glide decoder that hands a ByteBuffer (e.g. cached source bytes) to NinePatchDownsampler to
 * decode a NinePatchDrawable; the twin of StreamNinePatchDrawableDecoder.
 */
public class ByteBufferNinePatchDrawableDecoder implements ResourceDecoder<ByteBuffer, NinePatchDrawable> {

    private final NinePatchDownsampler downsampler;

    public ByteBufferNinePatchDrawableDecoder(NinePatchDownsampler downsampler) {
        this.downsampler = downsampler;
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) throws IOException {
        return downsampler.handles(source);
    }

    @Nullable
    @Override
    public Resource<NinePatchDrawable> decode(@NonNull ByteBuffer source, int width, int height, @NonNull Options options)
            throws IOException {
        // The downsampler copies the buffer's bytes into an array, then decodes at the screen's
        // density.
        return downsampler.decode(source, width, height, options);
    }
}
