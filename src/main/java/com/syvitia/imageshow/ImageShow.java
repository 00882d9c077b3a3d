/*
 * Loads images through Glide for Android apps: it puts them into ImageViews, fetches them as
 * files, bitmaps or drawables, scales drawables, and downloads nine-patch drawables. A single
 * shared instance is reached through getInstance. It holds the cache path and sizes that init
 * stores and MyAppGlideModule reads when Glide configures itself. Several preset RequestOptions
 * are built on first use and then reused by every later display or download call. Display calls
 * build a request, add scale, placeholder, cache or listener settings and end with into(view). The
 * get, sync and checkExist calls instead block on a future until the load finishes.
 */
package com.syvitia.imageshow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.syvitia.imageshow.ninepatch.NinePatchDownsampler;
import com.syvitia.imageshow.progress.CircularProgressBar;
import com.syvitia.imageshow.progress.GlideImageLoader;
import com.syvitia.imageshow.progress.OnGlideImageViewListener;
import com.syvitia.imageshow.transform.GlideBlurTransForm;
import com.syvitia.imageshow.transform.GlideRoundTransform;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ImageShow {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile ImageShow mInstance;

    /**
     * Read directly by MyAppGlideModule in the same package. An empty path or a size of 0 there
     * means the module's own default is used.
     */
    protected String mCacheFilePath;
    protected int mMemoryCacheSize;
    protected int mDiskCacheSize;

    /**
     * Each of these option objects starts as null and is filled by its getter on first use, then
     * shared by every call that uses that preset.
     */
    private RequestOptions mCacheOption;
    private RequestOptions mCacheOptionNoIcon;
    private RequestOptions mBrowseCacheOption;

    private RequestOptions mNoCacheOption;
    private RequestOptions mBrowseNoCacheOption;

    /**
     * Cached nine-patch options for one screen density. They are rebuilt whenever a call asks for
     * a different density.
     */
    private RequestOptions ninePatchOption;
    private RequestOptions ninePatchOptionNoCache;

    /**
     * Blur size passed to GlideBlurTransForm by every displayImageByBlur overload.
     * ROUNDED_DEFAULT_SIZE is the corner radius for the displayImageByRound overload that takes no
     * radius.
     */
    public static final int MSG_FAST_BLUR_SIZE = 10;
    public static final int ROUNDED_DEFAULT_SIZE = 20;



    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static ImageShow getInstance() {
        if(mInstance == null){
            synchronized (ImageShow.class){
                if(mInstance == null) {
                    mInstance = new ImageShow();
                }
            }
        }

        return mInstance;
    }

    /**
     * Only stores the values. They take effect only if set before Glide first initialises, because
     * MyAppGlideModule reads them once in applyOptions.
     */
    public void init(String cacheFilePath, int memoryCacheSize, int diskCacheSize){
        mCacheFilePath = cacheFilePath;
        mMemoryCacheSize = memoryCacheSize;
        mDiskCacheSize = diskCacheSize;
    }

    /**
     * Glide requires clearMemory to be called on the main thread.
     */
    public void clearMemory(Context context){
        Glide.get(context).clearMemory();
    }

    /**
     * Glide requires clearDiskCache to be called on a background thread, since it deletes files.
     */
    public void clearDiskCache(Context context){
        Glide.get(context).clearDiskCache();
    }



//===========================================RequestOptions函数==================================================
    private RequestOptions getRequestOptionsByCache(){
        // Built once through RequestOptionsUtils. Later calls return the same object, so every
        // cached display shares these settings.
        if(mCacheOption == null){
            mCacheOption = RequestOptionsUtils.getRequestOptionsByCache();
        }
        return mCacheOption;
    }

    private RequestOptions getRequestOptionsByCacheNoDefaultIcon(){
        if(mCacheOptionNoIcon == null){
            mCacheOptionNoIcon = RequestOptionsUtils.getRequestOptionsNoDefaultIcon();
        }
        return mCacheOptionNoIcon;
    }

    private RequestOptions getRequestOptionsByNoCache(){
        if(mNoCacheOption == null){
            mNoCacheOption = RequestOptionsUtils.getRequestOptionsByNoCache();
        }
        return mNoCacheOption;
    }

    private RequestOptions getRequestOptionsByBrowseCache() {
        if (mBrowseCacheOption == null) {
            mBrowseCacheOption = RequestOptionsUtils.getRequestOptionsByBrowse(true);
        }
        return mBrowseCacheOption;
    }

    private RequestOptions getRequestOptionsByBrowseNoCache() {
        if (mBrowseNoCacheOption == null) {
            mBrowseNoCacheOption = RequestOptionsUtils.getRequestOptionsByBrowse(false);
        }
        return mBrowseNoCacheOption;
    }

    /**
     * Returns a new listener on each call. Both callbacks return false, so Glide still sets the
     * result or error drawable on the target itself.
     */
    private RequestListener<Drawable> getOriginalListener(){
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { return false; }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                //根据图片宽高比，判断图片显示模式
                if(resource != null && target != null && resource instanceof BitmapDrawable && target instanceof DrawableImageViewTarget){
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)resource;
                    int width = bitmapDrawable.getBitmap().getWidth();
                    int height = bitmapDrawable.getBitmap().getHeight();
                    // Images at least three times taller than wide fill the view by cropping. For
                    // example, 200×600 passes (600 >= 600) and switches to CENTER_CROP, while
                    // 200×599 keeps the view's scale type. Nothing here switches it back, so a
                    // reused view keeps CENTER_CROP for later images. Only a BitmapDrawable
                    // delivered to a DrawableImageViewTarget is checked.
                    if(height >= width * 3){
                        DrawableImageViewTarget imageViewTarget = (DrawableImageViewTarget) target;
                        ImageView view = imageViewTarget.getView();
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                return false;
            }

        };
    }

//===========================================displayImage================================================
    /**
     * 本地图片显示（不缓存）
     */
    public void displayLocalImage(Context context, String imagePath, ImageView imageView) {
        // Decodes as a Bitmap with the shared no-cache options.
        Glide.with(context)
             .asBitmap()
             .load(imagePath)
             .apply(getRequestOptionsByNoCache())
             .into(imageView);
    }

    /**
     * 适应屏幕
     */
    public void displayLocalImageByCenterInside(Context context, @DrawableRes int imagePath, ImageView imageView) {
        // Takes a drawable resource id, fits it inside the view with centerInside, and writes
        // nothing to the disk cache.
        GlideApp.with(context)
                .asBitmap()
                .centerInside()
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * 本地图片显示（不缓存）
     */
    public void displayLocalImage(Context context, String imagePath, ImageScaleType imageScaleType, ImageView imageView){
        // Disk caching is off for local paths. The scale type below picks one Glide transform.
        RequestBuilder<Bitmap> bitmapRequestBuilder = GlideApp.with(context)
                .asBitmap()
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // A null ImageScaleType adds no transform here, so Glide's into(ImageView) falls back to a
        // transform chosen from the view's own scale type.
        if (imageScaleType == ImageScaleType.SCALETYPE_CENTERCROP){
            bitmapRequestBuilder.centerCrop();
        } else if (imageScaleType == ImageScaleType.SCALETYPE_CENTERINSIDE){
            bitmapRequestBuilder.centerInside();
        } else if (imageScaleType == ImageScaleType.SCALETYPE_CIRCLECROP){
            bitmapRequestBuilder.circleCrop();
        } else if (imageScaleType == ImageScaleType.SCALETYPE_FITCENTER){
            bitmapRequestBuilder.fitCenter();
        }
        bitmapRequestBuilder.into(imageView);
    }

    public void displayLocalGif(Context context, String resource, ImageView imageView, int errorIcon) {
        // No asBitmap here, so Glide can decode an animated GIF as an animated drawable. The same
        // icon serves as placeholder and error image.
        GlideApp.with(context)
                .load(resource)
                .placeholder(errorIcon)
                .error(errorIcon)
                .into(imageView);
    }

    /**
     * 本地图片显示（不缓存）
     */
    public void displayLocalImage(Context context, String imagePath, ImageView imageView, int errorIcon){
        // The same icon is used while loading and on failure. Disk caching is off.
        GlideApp.with(context)
                .asBitmap()
                .load(imagePath)
                .placeholder(errorIcon)
                .error(errorIcon)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }


    /**
     * 本地图片显示（不缓存）
     */
    public void displayLocalImage(Context context, String imagePath, ImageView imageView, RequestListener<Bitmap> listener){
        // Uses the shared browse options built without cache, and reports the Bitmap result or
        // failure to the caller's listener.
        Glide.with(context)
             .asBitmap()
             .load(imagePath)
             .apply(getRequestOptionsByBrowseNoCache())
             .listener(listener)
             .into(imageView);
    }

    /**
     * 本地图片显示（不缓存）
     */
    public void displayLocalImageByNoMemoryCache(Context context, String imagePath, ImageView imageView, RequestListener<Bitmap> listener){
        // Takes options straight from RequestOptionsUtils rather than from the cached browse
        // field. skipMemoryCache is then set on that object, so the bitmap is neither read from
        // nor kept in the memory cache.
        RequestOptions requestOption = RequestOptionsUtils.getRequestOptionsByBrowse(false);
        //不用内存缓存
        requestOption.skipMemoryCache(true);
        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .apply(requestOption)
                .listener(listener)
                .into(imageView);
    }

    /**
     * 本地图片显示（不缓存）
     */
    public void displayLocalImageByBrowse(Context context, String imagePath, ImageView imageView){
        // Loads as a Drawable so into(imageView) yields a DrawableImageViewTarget. That is the
        // only target type getOriginalListener inspects when deciding on CENTER_CROP for tall
        // images.
        Glide.with(context)
                .load(imagePath)
                .apply(getRequestOptionsByBrowseNoCache())
                .listener(getOriginalListener())
                .into(imageView);
    }

    /**
     * 网络图片显示（缓存）
     */
    public void displayImage(Context context, String imagePath, ImageView imageView){
        // Uses the shared cached options, which also supply any default placeholder or error
        // image.
        Glide.with(context)
                .load(imagePath)
                .apply(getRequestOptionsByCache())
                .into(imageView);
    }

    /**
     * 本地文件图片显示（不缓存）
     */
    public void displayImageLocal(Context context, String imagePath, ImageView imageView){
        // Wraps the path in a File so Glide loads it as a file rather than parsing the string as a
        // URL or URI.
        Glide.with(context)
                .load(new File(imagePath))
                .apply(getRequestOptionsByNoCache())
                .into(imageView);
    }

    /**
     * 图片显示（特殊显示需求）
     */
    public void displayImage(Context context, String imagePath, ImageScaleType imageScaleType, ImageView imageView){
        // Same scale-type choice as the local overload, but Glide's default disk caching stays on.
        GlideRequest<Bitmap> builder = GlideApp.with(context)
                .asBitmap()
                .load(imagePath);
        if (imageScaleType == ImageScaleType.SCALETYPE_CENTERCROP){
            builder.centerCrop();
        } else if (imageScaleType == ImageScaleType.SCALETYPE_CENTERINSIDE){
            builder.centerInside();
        } else if (imageScaleType == ImageScaleType.SCALETYPE_CIRCLECROP){
            builder.circleCrop();
        } else if (imageScaleType == ImageScaleType.SCALETYPE_FITCENTER){
            builder.fitCenter();
        }

        builder.into(imageView);
    }

    /**
     *图片显示
     * @param options 需要显示参数配置
     */
    public void displayImage(Context context, String imagePath, ImageView imageView, RequestOptions options){
        // The caller's options are applied as given. Nothing from the cached presets is added.
        Glide.with(context)
                .load(imagePath)
                .apply(options)
                .into(imageView);
    }

    /**
     *图片显示
     * @param options 需要显示参数配置
     */
    public void displayImage(Context context, String imagePath, ImageView imageView, RequestOptions options, RequestListener<Bitmap> listener){
        // Bitmap load with the caller's options, and the caller's listener for results and
        // failures.
        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .apply(options)
                .listener(listener)
                .into(imageView);
    }

    /**
     * 网络图片显示（缓存）
     */
    public void displayImage(Context context, String imagePath, ImageView imageView, RequestListener<Bitmap> listener){
        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .apply(getRequestOptionsByCache())
                .listener(listener)
                .into(imageView);
    }

    /**
     * 网络图片显示（缓存,无默认图）
     */
    public void displayImageByNoIcon(Context context, String imagePath, ImageView imageView){
        // Cached options without a default icon, so the view keeps its current content while
        // loading.
        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .apply(getRequestOptionsByCacheNoDefaultIcon())
                .into(imageView);
    }

    /**
     * 网络图片显示（缓存,无默认图）
     */
    public void displayImageByNoIcon(Context context, String imagePath, ImageView imageView, RequestListener<Bitmap> listener){
        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .apply(getRequestOptionsByCacheNoDefaultIcon())
                .listener(listener)
                .into(imageView);
    }


    /**
     * 网络图片显示（缓存）
     */
    public void displayImage(Context context, String imagePath, ImageView imageView, int errorIcon){
        // Glide's default caching, with errorIcon used both as placeholder and as error image.
        GlideApp.with(context)
                .load(imagePath)
                .placeholder(errorIcon)
                .error(errorIcon)
                .into(imageView);
    }

    public void displayImageSkipMemory(Context context, String imagePath, ImageView imageView, int errorIcon){
        // Skips both memory and disk caches, so every call fetches and decodes the image again.
        GlideApp.with(context)
                .load(imagePath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(errorIcon)
                .error(errorIcon)
                .into(imageView);
    }

    /**
     * 网络图片显示（缓存）
     */
    public void displayImage(Context context, String imagePath, ImageView imageView, int placeHolder, int errorIcon){
        // Separate drawables for loading and for failure. Caching stays at Glide's defaults.
        GlideApp.with(context)
                .load(imagePath)
                .placeholder(placeHolder)
                .error(errorIcon)
                .into(imageView);
    }

    /**
     * 网络图片显示（缓存）
     */
    public void displayImage(Context context, String imagePath, ImageView imageView, int errorIcon, RequestListener<Bitmap> listener){
            GlideApp.with(context)
                    .asBitmap()
                    .load(imagePath)
                    .placeholder(errorIcon)
                    .error(errorIcon)
                    .listener(listener)
                    .into(imageView);
    }

    /**
     * 网络图片显示（缓存）
     */
    public void displayImage(Context context, String imagePath, ImageView imageView, int placeHolder, int errorIcon, RequestListener<Bitmap> listener){
        GlideApp.with(context)
                .asBitmap()
                .load(imagePath)
                .placeholder(placeHolder)
                .error(errorIcon)
                .listener(listener)
                .into(imageView);
    }
    /**
     * 网络图片显示（缓存）(centerCrop)
     */
    public void displayImageBySize(Context context, ImageView imageView, String origin, String large, int width, int height, int placeholder) {
        // Loads origin with centerCrop and a placeholder. If large is non-empty and differs from
        // origin, it is requested alongside origin as a thumbnail, which shows until origin
        // arrives. If large is empty or equal to origin, no second request is made.
        RequestBuilder<Bitmap> builder = GlideApp.with(context)
                .asBitmap()
                .load(origin)
                .centerCrop()
                .placeholder(placeholder);
        if (!TextUtils.isEmpty(large) && !large.equals(origin)) {
            RequestBuilder<Bitmap> thumb = GlideApp.with(context)
                    .asBitmap()
                    .load(large);
            builder.thumbnail(thumb);
        }
        // The override applies only when both sizes are positive. For example, 300×0 skips it, and
        // Glide sizes the load from the view instead.
        if (width > 0 && height > 0){
            builder.override(width,height);
        }
        builder.into(imageView);
    }

    /**
     *图片显示（缓存）
     */
    public void displayImageByBrowse(Context context, String imagePath, ImageView imageView, RequestListener<Bitmap> listener){
        Glide.with(context)
            .asBitmap()
            .load(imagePath)
            .apply(getRequestOptionsByBrowseCache())
            .listener(listener)
            .into(imageView);
    }

    /**
     * 网络图片显示（缓存）
     */
    public void displayImageByBrowse(Context context, String originUrl, ImageView imageView, String thumbUrl, CircularProgressBar progressBar){
        // Loading and progress display are handed to GlideImageLoader, which receives the shared
        // browse-cache options and the thumbnail URL.
        GlideImageLoader glideImageLoader = GlideImageLoader.create(context, imageView, progressBar);
        glideImageLoader.load(originUrl, getRequestOptionsByBrowseCache(), thumbUrl);
    }

    /**
     * 网络图片显示（缓存）
     */
    public void displayImageByBrowse(Context context, String originUrl, ImageView imageView, String thumbUrl, int position, CircularProgressBar progressBar, OnGlideImageViewListener listener){
        GlideImageLoader glideImageLoader = GlideImageLoader.create(context, imageView, progressBar);
        // Position and listener are set on the object that load returns, after the load call.
        glideImageLoader.load(originUrl, getRequestOptionsByBrowseCache(), thumbUrl)
                .setPosition(position)
                .setOnGlideImageViewListener(listener);
    }

    /**
     * 图片显示，圆形效果
     * @param context
     * @param imagePath network path
     * @param imageView image view
     */
    public void displayImageByCircle(Context context, String imagePath, ImageView imageView) {
        // Glide's built-in circle crop, applied through a static RequestOptions.
        GlideApp.with(context)
                .load(imagePath)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * 图片显示，圆形效果
     * @param context
     * @param resourceId drawable resourceId
     * @param imageView image view
     */
    public void displayImageByCircle(Context context, int resourceId, ImageView imageView) {
        // Same circle crop for a drawable resource id.
        GlideApp.with(context)
                .load(resourceId)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * 图片显示，圆形效果
     * @param context
     * @param bitmap bitmap
     * @param imageView image view
     */
    public void displayImageByCircle(Context context, Bitmap bitmap, ImageView imageView) {
        // Same circle crop for a Bitmap already in memory.
        GlideApp.with(context)
                .load(bitmap)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * 图片显示，圆形效果
     * @param context
     * @param imagePath network path
     * @param imageView image view
     */
    public void displayImageByCircle(Context context, String imagePath, ImageView imageView, int placeHolder, int errorIcon) {
        // Circle crop with separate placeholder and error drawables.
        GlideApp.with(context)
                .load(imagePath)
                .placeholder(placeHolder)
                .error(errorIcon)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * 图片显示，圆角效果
     * @param context
     * @param imagePath network path
     * @param imageView image view
     */
    public void displayImageByRound(Context context, String imagePath, ImageView imageView) {
        RequestOptions options = new RequestOptions().centerCrop();
        // Rounded corners with the default radius of ROUNDED_DEFAULT_SIZE (20), passed to
        // GlideRoundTransform.
        GlideApp.with(context)
                .load(imagePath)
                .apply(options.transform(new GlideRoundTransform(context,ROUNDED_DEFAULT_SIZE)))
                .into(imageView);
    }

    /**
     * 图片显示，圆角效果
     * @param context
     * @param imagePath network path
     * @param imageView image view
     * @param radius
     */
    public void displayImageByRound(Context context, String imagePath, ImageView imageView, int radius, int placeHolder) {
        RequestOptions options = new RequestOptions().centerCrop();
        // The placeholder doubles as the error image. The radius is passed to GlideRoundTransform
        // unchanged.
        GlideApp.with(context)
                .load(imagePath)
                .placeholder(placeHolder)
                .error(placeHolder)
                .apply(options.transform(new GlideRoundTransform(context, radius)))
                .into(imageView);
    }


    /**
     * 图片显示，圆角效果
     * @param context
     * @param resourceId drawable resourceId
     * @param imageView image view
     */
    public void displayImageByRound(Context context, int resourceId, ImageView imageView, int radius, int placeHolder) {

        RequestOptions options = new RequestOptions().centerCrop();

        // Resource-id version of the rounded display. The placeholder again doubles as the error
        // image.
        GlideApp.with(context)
                .load(resourceId)
                .placeholder(placeHolder)
                .error(placeHolder)
                .apply(options.transform(new GlideRoundTransform(context, radius)))
                .into(imageView);
    }

    /**
     * 资源图片显示（centerCrop）
     * @param context
     * @param resourceId drawable resourceId
     * @param imageView image view
     */
    public void displayImage(Context context, int resourceId, ImageView imageView, int placeHolder) {

        // A drawable resource shown with centerCrop. The placeholder is also used on failure.
        GlideApp.with(context)
                .load(resourceId)
                .placeholder(placeHolder)
                .error(placeHolder)
                .apply( new RequestOptions().centerCrop())
                .into(imageView);
    }

    /**
     * 模糊效果
     * @param context
     * @param imagePath network path
     * @param imageView image view
     */
    public void displayImageByBlur(Context context, String imagePath, ImageView imageView) {
        RequestOptions options = new RequestOptions().centerCrop();
        // Blurs the decoded bitmap through GlideBlurTransForm, with MSG_FAST_BLUR_SIZE as its
        // size.
        GlideApp.with(context)
                .asBitmap()
                .load(imagePath)
                .apply(options.transform(new GlideBlurTransForm(context,MSG_FAST_BLUR_SIZE)))
                .into(imageView);
    }

    /**
     * 模糊效果
     * @param context
     * @param imagePath network path
     * @param imageView image view
     */
    public void displayImageByBlur(Context context, String imagePath, ImageView imageView, RequestListener<Bitmap> listener) {
        // Blurred display that also passes the Bitmap result or failure to the caller's listener.
        GlideApp.with(context)
                .asBitmap()
                .load(imagePath)
                .centerCrop()
                .transform(new GlideBlurTransForm(context,MSG_FAST_BLUR_SIZE))
                .listener(listener)
                .into(imageView);
    }

    /**
     * 模糊效果
     * @param context
     * @param imagePath network path
     * @param imageView image view
     */
    public void displayImageByBlur(Context context, String imagePath, ImageView imageView, int placeHolder) {
        // A second request for the same path is passed as thumbnail, and placeHolder is used both
        // while loading and on failure.
        GlideApp.with(context)
                .asBitmap()
                .load(imagePath)
                .centerCrop()
                .placeholder(placeHolder)
                .error(placeHolder)
                .thumbnail(GlideApp.with(context).asBitmap().load(imagePath))
                .transform(new GlideBlurTransForm(context,MSG_FAST_BLUR_SIZE))
                .into(imageView);
    }

    /**
     * 模糊效果
     * @param context
     * @param imagePath network path
     * @param imageView image view
     */
    public void displayImageByBlur(Context context, String imagePath, ImageView imageView, int placeHolder, int errorIcon) {
        // Same as the previous overload, but with separate placeholder and error drawables.
        GlideApp.with(context)
                .asBitmap()
                .load(imagePath)
                .centerCrop()
                .placeholder(placeHolder)
                .error(errorIcon)
                .thumbnail(GlideApp.with(context).asBitmap().load(imagePath))
                .transform(new GlideBlurTransForm(context,MSG_FAST_BLUR_SIZE))
                .into(imageView);
    }
//=====================================downloadImage===========================================
    /**
     * 图片下载
     */
    public void downloadImage(Context context, String imagePath){
        // The returned future is dropped. The only lasting effect is whatever the browse-cache
        // options let Glide keep in its caches.
        Glide.with(context)
             .download(imagePath)
             .apply(getRequestOptionsByBrowseCache())
             .submit();
    }

    /**
     * 图片下载
     */
    public void downloadImage(Context context, String imagePath, int position, OnGlideImageViewListener listener){
        // A loader created without a view or progress bar. Position and listener are set on the
        // object download returns.
        GlideImageLoader glideImageLoader = GlideImageLoader.create(context);
        glideImageLoader.download(imagePath, getRequestOptionsByBrowseCache())
                .setPosition(position)
                .setOnGlideImageViewListener(listener);
    }

    /**
     * 图片下载
     */
    public void downloadImage(Context context, String imagePath, RequestListener<Drawable> listener){
        // submit binds the load to no view, so the caller sees the drawable only through the
        // listener. Glide's default options apply.
        Glide.with(context)
                .asDrawable()
                .load(imagePath)
                .listener(listener)
                .submit();
    }

    /**
     * 图片下载
     */
    public void downloadImageByFile(Context context, String imagePath, RequestListener<File> listener){
        // Downloads to a File using the browse-cache options. The result reaches the caller only
        // through the listener.
        Glide.with(context)
             .download(imagePath)
             .apply(getRequestOptionsByBrowseCache())
             .listener(listener)
             .submit();
    }

    /**
     * 图片下载
     */
    public File downloadImageSyncAsFile(Context context, String imagePath){
        // Blocks the calling thread until Glide finishes. Any exception, including a failed load,
        // is printed and produces null.
        try {
            RequestBuilder<File> requestBuilder = Glide.with(context)
                                                       .asFile()
                                                       .load(imagePath);
            Future<File> future = requestBuilder.submit();
            return future.get();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    public void downloadImageByBitmap(Context context, String imagePath, RequestListener<Bitmap> listener){
        // Fetches a Bitmap with the shared cached options without binding it to a view. The
        // listener receives the result.
        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .apply(getRequestOptionsByCache())
                .listener(listener)
                .submit();
    }

//==================================APP控制生命周期机制===============================================
    /**
     * pauseRequests
     */
    public void pauseRequests(Context context){
        // Pauses the requests of the request manager that Glide ties to this context.
        // resumeRequests restarts them.
        Glide.with(context).pauseRequests();
    }

    /**
     * resumeRequests
     */
    public void resumeRequests(Context context){
        Glide.with(context).resumeRequests();
    }

    /**
     * Forwards a lifecycle start to that request manager by hand. onStop forwards the matching
     * stop.
     */
    public void onStart(Context context){
        Glide.with(context).onStart();
    }

    public void onStop(Context context){
        Glide.with(context).onStop();
    }
//==================================资源获取===========================================================
    public File getFile(Context context, String imagePath){
        // A null or empty path returns null without starting a load. Otherwise the call blocks
        // until the file is ready, and null is returned on interruption or a failed load.
        File file = null;
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                FutureTarget<File> future = Glide.with(context)
                        .asFile()
                        .load(imagePath)
                        .submit();
                file = future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
//==================================获取bitmap=======================================================
    public Bitmap getBitmap(Context context, String imagePath){
        // Same blocking pattern as getFile, returning a decoded Bitmap at Glide's default size.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                FutureTarget<Bitmap> future = Glide.with(context)
                        .asBitmap()
                        .load(imagePath)
                        .submit();
                bitmap = future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 根据指定的图像大小缩放图片
     *
     * @param drawable drawable
     * @param pxSize 图像大小
     */
    public Drawable zoomDrawable(Drawable drawable, int pxSize) {
        // A drawable with no intrinsic size (0, or -1 as a colour reports) is returned unchanged,
        // so drawableToBitmap never gets a size below 1 from here.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return drawable;
        }
        //以短边为基准计算缩放比例
        float ratio = w < h ? (float) w / pxSize : (float) h / pxSize;
        // The shorter side becomes pxSize and the longer side keeps the aspect. For example,
        // w=200, h=400, pxSize=100 gives ratio 2.0 and a target of 100×200. The int casts truncate
        // any fraction.
        drawable = zoomDrawable(drawable, (int) (w / ratio), (int) (h / ratio));
        return drawable;
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        // Renders the drawable into a bitmap at its intrinsic size. Opaque drawables get RGB_565,
        // at 2 bytes per pixel instead of 4.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // A drawable draws into its bounds, so they are set to cover the whole new bitmap before
        // drawing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Drawable zoomDrawable(Drawable drawable, int w, int h) {
        // Scale factors are target over intrinsic size. For example, 200×400 scaled to 100×200
        // gives 0.5 on both axes.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        // The true flag filters while scaling, which smooths the resized pixels.
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
        // The intermediate bitmap's pixels are freed here. Only newbmp is used from this point on.
        oldbmp.recycle();
        return new BitmapDrawable(newbmp);
    }

    /**
     * 检测图片缓存文件是否存在
     * @param url
     * @return 图片已缓存返回缓存的文件，没有返回空
     */
    public static File checkExist(Context context,String url) {
        // Static and blocking. With onlyRetrieveFromCache the load fails instead of fetching when
        // nothing is cached, and that failure, like any other exception, is caught and yields
        // null.
        File result = null;
        try {
            RequestBuilder requestBuilder = Glide.with(context).downloadOnly().load(url).apply(new RequestOptions().onlyRetrieveFromCache(true));
            Future<File> future = requestBuilder.submit();
            result = future.get();
        } catch (Exception ex) {
          result = null;
        }
        return result;
    }

    public void downloadNinePatch(Context context, String url, int density, RequestListener<NinePatchDrawable> listener) {
        // The stored density is an Integer, unboxed for the comparison. For example, calls with
        // 480 then 320 rebuild the options, while a repeated 320 reuses them.
        if (ninePatchOption == null || ninePatchOption.getOptions().get(NinePatchDownsampler.DENSITY) != density) {
            // DATA caches the downloaded bytes on disk rather than the decoded result.
            // Downsampling is off and the size is SIZE_ORIGINAL, so the image is decoded at its
            // own pixel size.
            ninePatchOption = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .downsample(DownsampleStrategy.NONE)
                    .set(NinePatchDownsampler.DENSITY, density)
                    .override(Target.SIZE_ORIGINAL);
        }

        // Glide.with rejects a destroyed Activity, so the load is skipped when the Activity is
        // destroyed or finishing.
        if(context instanceof Activity){
            Activity ac = ((Activity) context);
            if(ac.isDestroyed() || ac.isFinishing()){
                return;
            }
        }

        // Requests a NinePatchDrawable, which the decoders registered in MyAppGlideModule produce.
        // submit means the result arrives only through the listener.
        Glide.with(context)
                .as(NinePatchDrawable.class)
                .load(url)
                .apply(ninePatchOption)
                .listener(listener)
                .submit();
    }

    public void downloadNinePatchNoCache(Context context, String url, int density, RequestListener<NinePatchDrawable> listener){
        // Same density-keyed rebuilding as downloadNinePatch, plus skipMemoryCache. DATA disk
        // caching stays on, so downloaded bytes may still come from disk.
        if(ninePatchOptionNoCache == null || ninePatchOptionNoCache.getOptions().get(NinePatchDownsampler.DENSITY) != density){
            ninePatchOptionNoCache =new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .downsample(DownsampleStrategy.NONE)
                    .set(NinePatchDownsampler.DENSITY, density)
                    .override(Target.SIZE_ORIGINAL)
                    .skipMemoryCache(true);
        }
        Glide.with(context)
                .as(NinePatchDrawable.class)
                .load(url)
                .apply(ninePatchOptionNoCache)
                .listener(listener)
                .submit();
    }


    /**
     * Receives a downloaded nine-patch on the main thread.
     */
    public interface NinePatchCallback {
        void onLoaded(Drawable drawable);
    }

    /**
     * Like the RequestListener variant, but hands the drawable to callback on the main thread.
     * A failed load does not call back.
     */
    public void downloadNinePatch(Context context, String url, int density, final NinePatchCallback callback) {
        // Posting through a main-looper Handler makes onLoaded run on the main thread, whatever
        // thread Glide uses to call the listener.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        downloadNinePatch(context, url, density, new RequestListener<NinePatchDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<NinePatchDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide pass the failure on to the submitted future target.
                return false;
            }

            @Override
            public boolean onResourceReady(final NinePatchDrawable resource, Object model, Target<NinePatchDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // The drawable is passed as delivered. The callback runs later, once the main
                // thread reaches the posted message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(resource);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Chooses one Glide transform in the displayLocalImage and displayImage overloads that take a
     * scale type.
     */
    public enum ImageScaleType {
        SCALETYPE_CENTERCROP,
        SCALETYPE_CENTERINSIDE,
        SCALETYPE_CIRCLECROP,
        SCALETYPE_FITCENTER,
    }
}
