/*
 * A Glide ResourceDecoder that hands an InputStream to a NinePatchDownsampler to produce a
 * NinePatchDrawable resource. It keeps no state beyond the downsampler. handles asks the
 * downsampler whether it accepts the stream, passing no Glide options, while decode forwards the
 * stream, target size and options, and returns whatever resource comes back, which may be null.
 */
package com.syvitia.imageshow.ninepatch;

import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * 把 InputStream 交给 NinePatchDownsampler 解码为 NinePatchDrawable 的 Glide 解码器。
 */
public class StreamNinePatchDrawableDecoder implements ResourceDecoder<InputStream, NinePatchDrawable> {

    private final NinePatchDownsampler downsampler;

    public StreamNinePatchDrawableDecoder(NinePatchDownsampler downsampler) {
        this.downsampler = downsampler;
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        return downsampler.handles(source);
    }

    @Nullable
    @Override
    public Resource<NinePatchDrawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
            throws IOException {
        return downsampler.decode(source, width, height, options);
    }
}
