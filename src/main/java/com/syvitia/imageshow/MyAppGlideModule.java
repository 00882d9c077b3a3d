/*
 * Configures Glide when it first initialises. It sets memory and disk cache sizes and the disk
 * cache folder from the values ImageShow.init stored, falling back to defaults. It routes network
 * image fetches through the OkHttp client from ProgressManager. It also adds nine-patch decoders
 * for stream and byte-buffer data that share one downsampler.
 */
package com.syvitia.imageshow;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.syvitia.util.StorageUtils;
import com.syvitia.imageshow.ninepatch.ByteBufferNinePatchDrawableDecoder;
import com.syvitia.imageshow.ninepatch.NinePatchDownsampler;
import com.syvitia.imageshow.ninepatch.StreamNinePatchDrawableDecoder;
import com.syvitia.imageshow.progress.ProgressManager;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 *GlideModule实现类，配置内存缓存、磁盘缓存，使用OkHttp加载网络图片并注册.9图解码器
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    private final String TAG = MyAppGlideModule.class.getSimpleName();
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // These values come from the ImageShow singleton, so they apply only if init ran before
        // Glide's first use.
        String cacheFilePath = ImageShow.getInstance().mCacheFilePath;
        int memoryCacheSize = ImageShow.getInstance().mMemoryCacheSize;
        int diskCacheSize = ImageShow.getInstance().mDiskCacheSize;

        if(memoryCacheSize == 0){
            // The default memory cache is 10 MiB, or 10,485,760 bytes.
            memoryCacheSize = 1024 * 1024 * 10;
        }
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));

        if(TextUtils.isEmpty(cacheFilePath)){
            cacheFilePath = StorageUtils.getImageCacheDir();
        }

        if(diskCacheSize == 0){
            // The default disk cache is 100 MiB, or 104,857,600 bytes, placed in the folder from
            // StorageUtils when no path was set.
            diskCacheSize = 1024 * 1024 * 100;
        }
        builder.setDiskCache(new DiskLruCacheFactory(cacheFilePath, diskCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        //使用OkHttpClient加载网络图片，并注册.9图解码器
        super.registerComponents(context, glide, registry);
        // replace swaps out Glide's default URL loader, so every GlideUrl is fetched through
        // ProgressManager's OkHttp client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(ProgressManager.getOkHttpClient()));
        // One downsampler, built with the app resources, is shared by both nine-patch decoders.
        NinePatchDownsampler ninePatchDownsampler = new NinePatchDownsampler(context.getResources());
        registry.append(InputStream.class, NinePatchDrawable.class, new StreamNinePatchDrawableDecoder(ninePatchDownsampler));
        registry.append(ByteBuffer.class, NinePatchDrawable.class, new ByteBufferNinePatchDrawableDecoder(ninePatchDownsampler));
    }

    /**
     * 设置成true 会来解析Manifest里面的GlideModule
     * 设置成false 不会来解析Manifest里面的GlideModule
     */
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for further modules.
        return false;
    }
}
